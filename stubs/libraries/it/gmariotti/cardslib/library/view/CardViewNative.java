/*
 * Stand-in for the card library's card view, which no registry serves here: written from its
 * callers in com.wellaren.forum.account. It shows the card's header layout, then one row layout per
 * row, each bound through the card, and sends a row tap to the row's listener.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;

/**
 * The header and rows are direct children of this LinearLayout in this stub, whereas the library's
 * card view nests them inside its own inner layouts.
 */
public class CardViewNative extends LinearLayout {
    private CardWithList card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public CardWithList getCard() {
        return card;
    }

    /** Shows the card, built with init(). */
    public void setCard(CardWithList card) {
        this.card = card;
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        CardHeader header = card.getHeader();
        View headerView = inflater.inflate(header.layoutResId, this, false);
        header.setupInnerViewElements(headerView);
        addView(headerView);
        for (final CardWithList.ListObject row : card.getChildren()) {
            View rowView = card.setupChildView(row, inflater.inflate(card.getChildLayoutId(), this, false));
            final CardWithList.OnItemClickListener listener = row.getOnItemClickListener();
            if (listener != null)
                rowView.setOnClickListener(view -> listener.onItemClick(row));
            addView(rowView);
        }
    }

    /** Shows a new card in place of the one shown. */
    public void replaceCard(CardWithList card) {
        setCard(card);
    }
}
