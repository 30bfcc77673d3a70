/*
 * Stand-in for the card library's card (this build names it a.b_2), which no registry serves here:
 * written from its callers in com.wellaren.forum.account.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {
    /** The Context the card was made with. */
    protected final Context v;

    public b_2(Context context) {
        v = context;
    }

    /** Whether the card can be swiped away. Cards of this stand-in never are, so nothing is kept. */
    public void a(boolean swipeable) {
    }
}
