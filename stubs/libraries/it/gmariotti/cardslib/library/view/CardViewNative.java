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

import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;

public class CardViewNative extends LinearLayout {
    private a_2 card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public a_2 getCard() {
        return card;
    }

    /** Shows the card, built with w(). */
    public void setCard(a_2 card) {
        this.card = card;
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        i header = card.getHeader();
        View headerView = inflater.inflate(header.layoutResId, this, false);
        header.a(headerView);
        addView(headerView);
        for (final a_2.c_2 row : card.getChildren()) {
            View rowView = card.a(row, inflater.inflate(card.d(), this, false));
            final a_2.d_2 listener = row.getOnItemClickListener();
            if (listener != null)
                rowView.setOnClickListener(view -> listener.a(row));
            addView(rowView);
        }
    }

    /** Shows a new card in place of the one shown. */
    public void a(a_2 card) {
        setCard(card);
    }
}
