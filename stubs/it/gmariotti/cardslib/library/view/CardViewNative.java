/*
 * Stand-in for the cards library's card view, under the obfuscated names that the code calls. It
 * draws a built card: the header's layout, then one row per child.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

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

    public void setCard(a_2 card) {
        a(card);
    }

    /** Draws card in place of the one shown. */
    public void a(a_2 card) {
        this.card = card;
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View header = inflater.inflate(card.header.layoutResId, this, false);
        card.header.a(header);
        addView(header);
        for (final a_2.c_2 child : card.children) {
            View row = card.a(child, inflater.inflate(card.d(), this, false));
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    child.getOnItemClickListener().a(child);
                }
            });
            addView(row);
        }
    }
}
