/*
 * Stand-in for the card library's card header (this build names it a.i), which no registry serves
 * here: written from its callers in com.wellaren.forum.account.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
    /** The header's title. */
    public String A;
    /** The layout the card view inflates for this header. */
    public final int layoutResId;

    public i(Context context, int layoutResId) {
        this.layoutResId = layoutResId;
    }

    /** Binds the inflated header layout; subclasses fill in its views. */
    public void a(View view) {
    }
}
