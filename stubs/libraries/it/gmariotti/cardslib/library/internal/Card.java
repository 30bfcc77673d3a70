/*
 * Stand-in for the card library's Card, which no registry serves here: written from its callers in
 * com.wellaren.forum.account.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

public class Card {
    /** The Context the card was made with. */
    protected final Context mContext;

    public Card(Context context) {
        mContext = context;
    }

    /** Whether the card can be swiped away. Cards of this stand-in never are, so nothing is kept. */
    public void setSwipeable(boolean swipeable) {
    }
}
