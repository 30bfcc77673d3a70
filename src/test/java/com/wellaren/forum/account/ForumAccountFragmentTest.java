/*
 * Exercises the account screen against three server modules that differ in config. Module 1 is
 * open, module 2 is restricted with no guest people or sign-up, and module 3 is open but shows
 * people only to members. The tests check which rows each card shows to guests and members, which
 * screen each row opens and with which extras, sign-out, the search menu item, refresh and reload,
 * and the dark theme.
 */
package com.wellaren.forum.account;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.SearchView;
import android.widget.TextView;

import com.car.diagnostic.repairsouj.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.wellaren.ForumTestBase;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.data.model.ForumState;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

public class ForumAccountFragmentTest extends ForumTestBase {
    /**
     * Header text followed by the row labels of the account card; the header reads "Account" for a
     * guest and the member's name otherwise.
     */
    private static List<String> account(MainActivity activity) {
        return texts(activity.findViewById(R.id.card_account));
    }

    private static List<String> forum(MainActivity activity) {
        return texts(activity.findViewById(R.id.card_forum));
    }

    private static ForumAccountFragment fragment(MainActivity activity) {
        // showFragment places the fragment in android.R.id.content, so it is looked up there.
        return (ForumAccountFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private void tap(MainActivity activity, int card, String label) {
        row(activity.findViewById(card), label).performClick();
    }

    private Intent started(Class<?> screen, long moduleId) {
        // Takes the next plain start recorded on the application and checks its target and module
        // id; the -1 default makes a missing extra fail the check.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(moduleId, intent.getLongExtra("ARG_MODULE_ID", -1));
        return intent;
    }

    @Test
    public void mainActivityShowsTheGuestRowsOfTheForumConfig() throws Exception {
        // Without extras the module comes from the resource, which the search test shows is module
        // 1, so these are module 1's guest rows.
        MainActivity launched = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> loaded(launched));
        assertEquals(asList("Account", "Sign in", "Sign up"), account(launched));
        assertEquals(asList("Forum", "People", "Statistics"), forum(launched));
        // restricted, no guest people or sign-up
        MainActivity activity = start(2);
        assertEquals(asList("Account", "Sign in"), account(activity));
        assertEquals(asList("Forum", "Statistics"), forum(activity));
        // open, but people only for members
        activity = start(3);
        assertEquals(asList("Account", "Sign in", "Sign up"), account(activity));
        assertEquals(asList("Forum", "Statistics"), forum(activity));
    }

    @Test
    public void unreachableServerStillShowsTheCards() throws Exception {
        // With the server down the config never loads, so every config check reads as off and only
        // the rows that need no config remain.
        server.stop();
        MainActivity activity = start(1);
        assertEquals(asList("Account", "Sign in"), account(activity));
        assertEquals(asList("Forum", "Statistics"), forum(activity));
    }

    @Test
    public void storedCredentialsShowTheMembersRows() throws Exception {
        // Member rows differ by module: module 1 offers messages, module 2 conversations but no
        // people, module 3 both.
        storeCredentials(1, "alice", "brakes42");
        MainActivity activity = start(1);
        assertEquals(asList("alice", "Messages", "Profile", "Sign out"), account(activity));
        assertEquals(asList("Forum", "People", "Statistics"), forum(activity));
        SimpleDraweeView avatar = activity.findViewById(R.id.card_header_ico);
        waitUntil(() -> avatar.getHierarchy().hasImage());
        // The controller's description includes the image address, which shows that the avatar URL
        // from the login answer was used.
        assertTrue(avatar.getController().toString().contains("/avatar/avatar-alice.png"));

        storeCredentials(2, "dave", "torque5");
        activity = start(2);
        assertEquals(asList("dave", "Conversations", "Profile", "Sign out"), account(activity));
        assertEquals(asList("Forum", "Statistics"), forum(activity));

        storeCredentials(3, "frank", "chrome1");
        activity = start(3);
        assertEquals(asList("frank", "Messages", "Conversations", "Profile", "Sign out"), account(activity));
        assertEquals(asList("Forum", "People", "Statistics"), forum(activity));
    }

    @Test
    public void rowTapsOpenTheirScreens() throws Exception {
        MainActivity activity = start(1);
        tap(activity, R.id.card_account, "Sign in");
        IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ForumSignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
        // 3 is the request code on which MainActivity.onActivityResult reloads; sign-up uses 7.
        assertEquals(3, signIn.requestCode);
        assertEquals(1, signIn.intent.getLongExtra("ARG_MODULE_ID", -1));
        tap(activity, R.id.card_account, "Sign up");
        IntentForResult signUp = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ForumSignUpActivity.class.getName(), signUp.intent.getComponent().getClassName());
        assertEquals(7, signUp.requestCode);
        tap(activity, R.id.card_forum, "People");
        // People and Statistics are plain starts, not for result, so they come from the
        // application's record.
        started(ForumPeopleActivity.class, 1);
        tap(activity, R.id.card_forum, "Statistics");
        started(ForumStatisticsActivity.class, 1);

        storeCredentials(3, "frank", "chrome1");
        activity = start(3);
        tap(activity, R.id.card_account, "Messages");
        started(ForumMessageActivity.class, 3);
        tap(activity, R.id.card_account, "Conversations");
        started(ForumConversationActivity.class, 3);
        tap(activity, R.id.card_account, "Profile");
        Intent profile = started(ForumProfileActivity.class, 3);
        // The profile row passes the signed-in user's name and id taken from the login answer.
        assertEquals("frank", profile.getStringExtra("ARG_USER_NAME"));
        assertEquals("31", profile.getStringExtra("ARG_USER_ID"));
    }

    @Test
    public void signOutForgetsTheUserHereAndAtTheServer() throws Exception {
        storeCredentials(1, "alice", "brakes42");
        MainActivity activity = start(1);
        tap(activity, R.id.card_account, "Sign out");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // the server waits until the reloaded screen has started its load, as a slow network would
        synchronized (server) {
            // The click and one second of looper time both run while the lock is held, so
            // everything the click starts on the main thread is underway before the server can
            // answer.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Waits for the header to read "Account", not just for the load to end, since the member
        // card may still be on screen.
        waitUntil(() -> loaded(activity) && account(activity).get(0).equals("Account"));
        assertEquals(asList("Account", "Sign in", "Sign up"), account(activity));
        ForumState forumState = app.forumCache.getForumState(1);
        assertNull(app.credentialStore.getUserName(forumState));
        assertNull(app.credentialStore.getPassword(forumState));
        assertFalse(app.forumCache.hasCredentials());
        // the server counts this client as a guest again
        ForumStatistics statistics = app.forumCache.getStatistics(1).data;
        // One guest and one online in total mean this client, sending the cookie left by the
        // logout, is the only one online and counts as a guest.
        assertEquals(Long.valueOf(1), statistics.guestOnline);
        assertEquals(Long.valueOf(1), statistics.totalOnline);
    }

    @Test
    public void searchShowsWhereGuestsMaySearchOrTheUserIsSignedIn() throws Exception {
        MainActivity activity;
        // the server waits until the menu is built, so that the load ends after it, as on a device
        synchronized (server) {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        ForumAccountFragment fragment = fragment(activity);
        waitUntil(() -> loaded(fragment.getActivity()));
        // Module 1 allows guest search, so the item shows for a guest.
        assertTrue(fragment.searchMenuItem.isVisible());
        // white icons on the dark action bar
        assertEquals(R.drawable.ic_search_white_24dp, shadowOf(fragment.searchMenuItem.getIcon()).getCreatedFromResId());
        fragment.searchMenuItem.expandActionView();
        ((SearchView) fragment.searchMenuItem.getActionView()).setQuery("brakes", true);
        assertEquals("brakes", started(ForumSearchActivity.class, 1).getStringExtra("ARG_SEARCH_QUERY"));

        // Module 2 hides search from a guest, but the member started next sees it.
        assertFalse(fragment(start(2)).searchMenuItem.isVisible());
        storeCredentials(2, "dave", "torque5");
        // Changed before start(2), since BaseActivity reads the theme when a screen is created; a
        // white bar calls for the black icon.
        app.themeManager.theme.ActionBarBgColor = "#FFFFFF";
        ForumAccountFragment member = fragment(start(2));
        assertTrue(member.searchMenuItem.isVisible());
        assertEquals(R.drawable.ic_search_black_24dp, shadowOf(member.searchMenuItem.getIcon()).getCreatedFromResId());
    }

    @Test
    public void refreshReloadsUnlessALoadRunsAndResult111Reloads() throws Exception {
        MainActivity activity = start(1);
        // Listens from here on, so the first load is not counted and each later load adds one.
        int[] loads = countCards(activity.findViewById(R.id.card_account));
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        // The second refresh arrives while the first reload still runs and must be ignored, so
        // exactly one load is counted.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        waitUntil(() -> loads[0] == 1 && loaded(activity));
        // Request code 111 reloads even with result code 0 and no data, giving the second counted
        // load.
        fragment(activity).onActivityResult(111, 0, null);
        waitUntil(() -> loads[0] == 2 && loaded(activity));
    }

    @Test
    public void darkThemeSelectsTheDarkLayouts() throws Exception {
        int light = app.getResources().getColor(R.color.theme_light_title);
        MainActivity activity = start(1);
        assertEquals(light, ((TextView) activity.findViewById(R.id.card_header_title)).getCurrentTextColor());
        // findViewById returns the first match, so the header title and the first row label are
        // checked.
        assertEquals(light, ((TextView) activity.findViewById(R.id.row_label)).getCurrentTextColor());
        // Only the exact value "DARK" selects the dark layouts, and only screens started
        // afterwards are checked.
        app.themeManager.theme.PrimaryBgColor = "DARK";
        int dark = app.getResources().getColor(R.color.theme_dark_title);
        activity = start(1);
        assertEquals(dark, ((TextView) activity.findViewById(R.id.card_header_title)).getCurrentTextColor());
        assertEquals(dark, ((TextView) activity.findViewById(R.id.row_label)).getCurrentTextColor());
    }
}
