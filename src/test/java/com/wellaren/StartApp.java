/*
 * Drives one full launch in a 360 by 640 dp xhdpi window: waits for the account load and then the
 * avatar image, prints every visible non-empty text in view-tree order, and renders the window to
 * a PNG. It starts MainActivity without extras, so the module comes from the forum_module_id
 * resource.
 */
package com.wellaren;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.car.diagnostic.repairsouj.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.wellaren.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The start (the README's start command, not part of the test run): runs the app in its host,
 * Robolectric, against the forum server stand-in. It starts MainActivity, waits for the load to
 * end and the avatar to show, prints the texts the screen shows and writes target/start/main.png.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends ForumTestBase {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> loaded(activity));
        SimpleDraweeView avatar = activity.findViewById(R.id.card_header_ico);
        // The avatar arrives after the card, so an ended load does not mean the image is in.
        waitUntil(() -> avatar.getHierarchy().hasImage());
        View root = activity.getWindow().getDecorView();
        print(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // the first drawing starts the image's fade-in; draw again once it has ended
        root.draw(new Canvas(bitmap));
        // One second of looper time covers the fade-in before the second draw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        root.draw(new Canvas(bitmap));
        File png = new File("target/start/main.png");
        // Creates target/start if absent; the path is relative to the working directory.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // compress returns false when encoding fails, which fails the run.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("window " + root.getWidth() + "x" + root.getHeight() + " -> " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // A hidden or gone view hides its whole subtree, so the walk stops there.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
