/*
 * Stand-in for the card library's CardHeader, which no registry serves here: written from its
 * callers in com.wellaren.forum.account.
 */
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;

public class CardHeader {
    /** The header's title. */
    public String mTitle;
    /** The layout the card view inflates for this header. */
    public final int layoutResId;

    /**
     * The context is dropped in this stub, whereas the library's CardHeader keeps it for its
     * subclasses.
     */
    public CardHeader(Context context, int layoutResId) {
        this.layoutResId = layoutResId;
    }

    /** Binds the inflated header layout; subclasses fill in its views. */
    public void setupInnerViewElements(View view) {
    }
}
