/*
 * Checks the sign-in round trip from the account screen. A good login finishes with RESULT_OK and
 * stores the credentials, and once the result is handed back to MainActivity the card shows the
 * member's rows. A bad login toasts the server's message and leaves nothing in the store, the
 * cache or the forum state.
 */
package com.wellaren.activity.forum;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.car.diagnostic.repairsouj.R;
import com.wellaren.ForumTestBase;
import com.wellaren.activity.MainActivity;
import com.wellaren.data.model.ForumState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class ForumSignInActivityTest extends ForumTestBase {
    /**
     * Kept so the successful test can hand the same request back to MainActivity as its result.
     */
    private IntentForResult signInRequest;

    private ForumSignInActivity signIn(MainActivity main, String userName, String password) {
        row(main.findViewById(R.id.card_account), "Sign in").performClick();
        signInRequest = shadowOf(main).getNextStartedActivityForResult();
        // Robolectric records the start but launches nothing, so the recorded intent is built into
        // a new ForumSignInActivity.
        ForumSignInActivity activity = Robolectric.buildActivity(ForumSignInActivity.class, signInRequest.intent).setup().get();
        ((EditText) activity.findViewById(R.id.user_name)).setText(userName);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.sign_in_button).performClick();
        return activity;
    }

    @Test
    public void signingInShowsTheMemberOnTheAccountScreen() throws Exception {
        MainActivity main = start(1);
        ForumSignInActivity activity = signIn(main, "alice", "brakes42");
        // finish runs in onPostExecute on the main looper, so waiting on isFinishing also covers
        // the background login.
        waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ForumState forumState = app.forumCache.getForumState(1);
        assertEquals("alice", app.credentialStore.getUserName(forumState));
        assertEquals("brakes42", app.credentialStore.getPassword(forumState));

        // MainActivity reloads only for request code 3 with RESULT_OK, which this hands back.
        shadowOf(main).receiveResult(signInRequest.intent, Activity.RESULT_OK, null);
        // The header shows the member's name only after the reload, so waiting on it avoids
        // reading the guest card still on screen.
        waitUntil(() -> loaded(main) && texts(main.findViewById(R.id.card_account)).get(0).equals("alice"));
        assertEquals(asList("alice", "Messages", "Profile", "Sign out"), texts(main.findViewById(R.id.card_account)));
    }

    @Test
    public void aRefusedSignInSaysSoAndKeepsNothing() throws Exception {
        ForumSignInActivity activity = signIn(start(1), "alice", "wrong");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong user name or password.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(app.credentialStore.getUserName(app.forumCache.getForumState(1)));
        // Proves doInBackground cleared the in-memory pair after the refusal.
        assertFalse(app.forumCache.hasCredentials());
        assertFalse(app.forumCache.getForumState(1).isSignedIn());
    }
}
