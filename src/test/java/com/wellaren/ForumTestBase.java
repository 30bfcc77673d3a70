/*
 * Gives every test the Robolectric application and a fresh ForumServer on the port of the
 * configured server address, stopped after the test. Helpers start MainActivity for a module, seed
 * stored credentials, run the main looper until a condition holds, and read or count what the
 * account cards show. Background loads run on a real thread while Robolectric drives the main
 * looper, so tests must wait with waitUntil instead of assuming a load has ended.
 */
package com.wellaren;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.car.diagnostic.repairsouj.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.model.ForumState;
import com.wellaren.forumserver.ForumServer;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs each test against a fresh forum server stand-in on the port of the app's setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumTestBase {
    protected ApplicationContext app;
    protected ForumServer server;

    @Before
    public void startServer() throws Exception {
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // Uri.getPort gives -1 when the address names no port, so forum_server_url must carry an
        // explicit one.
        server = new ForumServer(Uri.parse(app.getString(R.string.forum_server_url)).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts MainActivity on the module, as the launcher does, and waits for its load to end. */
    public static MainActivity start(long moduleId) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("ARG_MODULE_ID", moduleId);
        // setup drives the activity to resumed, which runs onCreate and so reload.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitUntil(() -> loaded(activity));
        return activity;
    }

    /** Stores a member's credentials for the module, as a sign-in does. */
    public void storeCredentials(long moduleId, String userName, String password) {
        ForumState forumState = app.forumCache.getForumState(moduleId);
        app.credentialStore.setUserName(forumState, userName);
        app.credentialStore.setPassword(forumState, password);
        // Clears the in-memory pair, so the screen must take the credentials from the store, as
        // after a restart.
        app.forumCache.setCredentials(null, null);
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Each round gives 10 ms of main-looper time and then 10 ms of real sleep; the sleep lets
        // the background thread progress, since idling only moves the main looper's clock.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean())
                return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** The header title, then each row's label, of a card view. */
    public static List<String> texts(CardViewNative card) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < card.getChildCount(); i++) {
            View child = card.getChildAt(i);
            // Expects child 0 to be the header and every later child to be a row.
            TextView text = child.findViewById(i == 0 ? R.id.card_header_title : R.id.row_label);
            texts.add(text.getText().toString());
        }
        return texts;
    }

    /** The row of a card view with the given label. */
    public static View row(CardViewNative card, String label) {
        // Starts at 1 to skip the header.
        for (int i = 1; i < card.getChildCount(); i++)
            if (((TextView) card.getChildAt(i).findViewById(R.id.row_label)).getText().toString().equals(label))
                return card.getChildAt(i);
        throw new AssertionError("no row " + label);
    }

    /** Counts the cards the card view shows from now on: one a load. */
    public static int[] countCards(ViewGroup card) {
        // An array, so the anonymous listener can increment a value the caller still holds.
        int[] cards = {0};
        card.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // Rows lack the header title, so only the header view added by each load is
                // counted.
                if (child.findViewById(R.id.card_header_title) != null)
                    cards[0]++;
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        return cards;
    }

    /** Whether a load has ended on the activity's screen: its progress bar has faded out. */
    public static boolean loaded(Activity activity) {
        View progress = activity.findViewById(R.id.progress);
        // null while no progress view is laid out, so a screen still being built counts as not
        // loaded.
        return progress != null && progress.getVisibility() == View.GONE;
    }
}
