/*
 * Stand-in for the card library's card with a list of rows (this build names it prototypes.a_2,
 * with its row types a_3, c_2 and d_2), which no registry serves here: written from its callers in
 * com.wellaren.forum.account. It declares no member that the cards' inner classes take from
 * their fragment (context, forumState, getString, getActivity).
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
    private i header;
    private List<c_2> children;

    public a_2(Context context) {
        super(context);
    }

    /** Builds the card: its header, its settings, then its rows. */
    public void w() {
        header = a();
        b();
        children = c();
    }

    public i getHeader() {
        return header;
    }

    public List<c_2> getChildren() {
        return children;
    }

    /** Makes the header. */
    protected abstract i a();

    /** Sets the card up. */
    protected abstract void b();

    /** Makes the rows. */
    protected abstract List<c_2> c();

    /** The layout of one row. */
    public abstract int d();

    /** Binds a row to its inflated layout and returns the view to show. */
    public abstract View a(c_2 row, View view);

    /** A row of the list. */
    public interface c_2 {
        d_2 getOnItemClickListener();
    }

    /** Told of a tap on a row. */
    public interface d_2 {
        void a(c_2 row);
    }

    /** A row that sends a tap to the listener given to a(listener). */
    public static class a_3 implements c_2 {
        private d_2 listener;

        public a_3(b_2 card) {
        }

        public void a(d_2 listener) {
            this.listener = listener;
        }

        @Override
        public d_2 getOnItemClickListener() {
            return listener;
        }
    }
}
