/*
 * Creates the app-wide objects once per process, before any activity: Fresco's image pipeline, the
 * theme read from resources, the forum cache aimed at the configured server address, and the
 * credential store. Screens reach them by casting getApplicationContext, so this class must be the
 * application the app runs with.
 */
package com.wellaren.context;

import android.app.Application;

import com.car.diagnostic.repairsouj.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.wellaren.manager.CredentialStore;
import com.wellaren.manager.ForumCache;
import com.wellaren.manager.ThemeManager;

/**
 * The application: holds the theme, the forum cache and the stored credentials that every screen
 * reads.
 */
public class ApplicationContext extends Application {
    /**
     * Public and mutable: tests assign theme values directly before starting a screen.
     */
    public ThemeManager themeManager;
    public ForumCache forumCache;
    public CredentialStore credentialStore;

    @Override
    public void onCreate() {
        super.onCreate();
        // Images are decoded in Java: the pipeline's native code is left out.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true)
                .build(), null, false);
        themeManager = new ThemeManager(this);
        forumCache = new ForumCache(getString(R.string.forum_server_url));
        credentialStore = new CredentialStore(this);
    }
}
