/*
 * Drives the forum statistics screen under Robolectric against the test forum server. Each test
 * builds ForumStatisticsActivity and waits until the base class reports the load as done. It then
 * reads the statistics card view, whose first child is the header and whose later children are one
 * row per figure. The figures follow from the server's counting: every client session that touched
 * the forum recently is online, and the ones not signed in are also guests. Forum 1 is expected to
 * answer guests, while forum 2 refuses them and, once signed in, leaves one figure out.
 */
package com.wellaren.forum.account;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.car.diagnostic.repairsouj.R;
import com.wellaren.ForumTestBase;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.data.StatisticEntry;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ForumStatisticsFragmentTest extends ForumTestBase {
    /**
     * setup() takes the activity through create, start and resume, which starts the fragment's
     * load; the wait keeps callers from asserting on a screen that is still loading.
     */
    private static ForumStatisticsActivity open(Intent intent) throws InterruptedException {
        ForumStatisticsActivity activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
        waitUntil(() -> loaded(activity));
        return activity;
    }

    /**
     * The screen learns which forum to show only from the long extra ARG_MODULE_ID.
     */
    private ForumStatisticsActivity open(long moduleId) throws InterruptedException {
        return open(new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", moduleId));
    }

    private static CardViewNative card(Activity activity) {
        return activity.findViewById(R.id.card_statistics_stats);
    }

    private static List<String> values(Activity activity) {
        List<String> values = new ArrayList<>();
        // Starts at 1 to skip the header the card view adds first: a header and six rows give
        // seven children and six values.
        for (int i = 1; i < card(activity).getChildCount(); i++)
            values.add(((TextView) card(activity).getChildAt(i).findViewById(R.id.row_value)).getText().toString());
        return values;
    }

    private static ForumStatisticsFragment fragment(ForumStatisticsActivity activity) {
        // The cast holds only while the fragment is the one placed in android.R.id.content.
        return (ForumStatisticsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void statisticsRowOpensTheForumsFigures() throws Exception {
        row(start(1).findViewById(R.id.card_forum), "Statistics").performClick();
        // The row click only records the started intent, so open builds the activity from it for
        // real.
        ForumStatisticsActivity activity = open(shadowOf(app).getNextStartedActivity());
        assertEquals(asList("Statistics", "Threads", "Posts", "Members", "Active members", "Online", "Guests online"),
                texts(card(activity)));
        // Only this test's own session is online, and it is not signed in, so it is also the one
        // guest.
        assertEquals(asList("3", "6", "3", "2", "1", "1"), values(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(app.getResources().getColor(R.color.theme_light_title),
                ((TextView) activity.findViewById(R.id.card_header_title)).getCurrentTextColor());
    }

    @Test
    public void aRefusedLoadShowsTheEmptyViewAndTheServersMessage() throws Exception {
        ForumStatisticsActivity activity = open(2);
        // The config is expected in the cache even though the statistics were refused.
        assertNotNull(app.forumCache.getForumState(2).config);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(View.GONE, card(activity).getVisibility());
        // The toast carries the message from the server's 403 answer.
        assertEquals("Statistics are for members only.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void figuresTheForumLeavesOutAreSkipped() throws Exception {
        // The credentials are stored and start(2) is run before opening, so the statistics request
        // comes from a signed-in member.
        storeCredentials(2, "dave", "torque5");
        start(2);
        ForumStatisticsActivity activity = open(2);
        // Forum 2 leaves Active members out, and the card is expected to drop that row rather than
        // show it empty.
        assertEquals(asList("Statistics", "Threads", "Posts", "Members", "Online", "Guests online"), texts(card(activity)));
        // The only online session is signed in, so there are 0 guests.
        assertEquals(asList("2", "3", "2", "1", "0"), values(activity));
    }

    @Test
    public void unreachableServerShowsTheEmptyViewWithoutAToast() throws Exception {
        // A stopped server sends no answer body, so no message is there to toast; only the empty
        // view is expected.
        server.stop();
        ForumStatisticsActivity activity = open(1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void tappingARowToastsItsFullValueAndLongValuesAreCut() throws Exception {
        ForumStatisticsActivity activity = open(1);
        row(card(activity), "Posts").performClick();
        assertEquals("6", ShadowToast.getTextOfLatestToast());

        StatisticEntry entry = new StatisticEntry();
        entry.label = "Posts";
        entry.value = "1234567890123456789012345";
        // StatisticsCard is an inner class, so it needs a fragment instance as its outer object.
        ForumStatisticsFragment.StatisticsCard card = fragment(activity).new StatisticsCard(activity);
        // The entries must be set before init, because init builds the rows from them.
        card.entries = asList(entry);
        card.init();
        card(activity).replaceCard(card);
        // The 25 characters are cut to the first 19 plus "...", 22 in all.
        assertEquals(asList("1234567890123456789..."), values(activity));
        row(card(activity), "Posts").performClick();
        assertEquals(entry.value, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshAndResult111ShowNewFigures() throws Exception {
        ForumStatisticsActivity activity = open(1);
        int[] loads = countCards(card(activity));
        // this client signs in: no guest online
        app.forumCache.setCredentials("alice", "brakes42");
        app.forumCache.loadUser(1);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        // loads counts the cards shown since countCards was called, so each wait is for one more
        // card than the last.
        waitUntil(() -> loads[0] == 1 && loaded(activity));
        assertEquals(asList("3", "6", "3", "2", "1", "0"), values(activity));
        // another client comes as a guest
        new URL(app.getString(R.string.forum_server_url) + "forum/1/config").openStream().close();
        // Request code 111 is expected to reload the figures even with result code 0 and no data.
        fragment(activity).onActivityResult(111, 0, null);
        waitUntil(() -> loads[0] == 2 && loaded(activity));
        assertEquals(asList("3", "6", "3", "2", "2", "1"), values(activity));
    }

    @Test
    public void darkThemeSelectsTheDarkLayouts() throws Exception {
        // This is set before the activity is built, because the layouts are picked when the screen
        // is made.
        app.themeManager.theme.PrimaryBgColor = "DARK";
        ForumStatisticsActivity activity = open(1);
        int dark = app.getResources().getColor(R.color.theme_dark_title);
        assertEquals(dark, ((TextView) activity.findViewById(R.id.card_header_title)).getCurrentTextColor());
        // findViewById returns the first row_label in the tree, so the first row stands for all of
        // them.
        assertEquals(dark, ((TextView) activity.findViewById(R.id.row_label)).getCurrentTextColor());
    }
}
