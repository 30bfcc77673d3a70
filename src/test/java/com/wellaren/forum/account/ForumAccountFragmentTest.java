package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;
import static java.util.Arrays.asList;

import com.car.diagnostic.repairsouj.R;
import com.wellaren.ForumTestBase;
import com.wellaren.activity.MainActivity;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ForumAccountFragmentTest extends ForumTestBase {
    @Test
    public void openShowsGuestRowsFromTheForumConfig() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> loaded(activity));
        assertEquals(asList("Account", "Sign in", "Sign up"), texts(activity.findViewById(R.id.card_account)));
        assertEquals(asList("Forum", "People", "Statistics"), texts(activity.findViewById(R.id.card_forum)));
    }
}
