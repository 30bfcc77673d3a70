/*
 * Stand-in for the card library's CardWithList, with its row types, which no registry serves here:
 * written from its callers in com.wellaren.forum.account. It declares no member that the cards'
 * inner classes take from their fragment (context, forumState, getString, getActivity).
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

public abstract class CardWithList extends Card {
    private CardHeader header;
    private List<ListObject> children;

    public CardWithList(Context context) {
        super(context);
    }

    /** Builds the card: its header, its settings, then its rows. */
    public void init() {
        header = initCardHeader();
        initCard();
        // A null from initChildren stays null in this stub, whereas the library's CardWithList
        // puts an empty list in its place.
        children = initChildren();
    }

    public CardHeader getHeader() {
        return header;
    }

    public List<ListObject> getChildren() {
        return children;
    }

    /** Makes the header. */
    protected abstract CardHeader initCardHeader();

    /** Sets the card up. */
    protected abstract void initCard();

    /** Makes the rows. */
    protected abstract List<ListObject> initChildren();

    /** The layout of one row. */
    public abstract int getChildLayoutId();

    /** Binds a row to its inflated layout and returns the view to show. */
    public abstract View setupChildView(ListObject row, View view);

    /** A row of the list. */
    public interface ListObject {
        OnItemClickListener getOnItemClickListener();
    }

    /** Told of a tap on a row. */
    public interface OnItemClickListener {
        void onItemClick(ListObject row);
    }

    /** A row that sends a tap to the listener given to setOnItemClickListener. */
    public static class DefaultListObject implements ListObject {
        private OnItemClickListener listener;

        /**
         * The card is ignored in this stub, whereas the library's DefaultListObject keeps it as
         * the row's parent card.
         */
        public DefaultListObject(Card card) {
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public OnItemClickListener getOnItemClickListener() {
            return listener;
        }
    }
}
