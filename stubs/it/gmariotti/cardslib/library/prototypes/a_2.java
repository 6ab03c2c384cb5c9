/*
 * Stand-in for the cards library's card with a list, under the obfuscated names that the code
 * calls. w() builds the card: the header from a(), then b(), then the rows from c(). Each row is
 * drawn from the layout d() by a(child, view); a click on it calls the row's d_2 listener.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
    /** A row of the list. */
    public interface c_2 {
        d_2 getOnItemClickListener();
    }

    /** Called with the row that was clicked. */
    public interface d_2 {
        void a(c_2 child);
    }

    /** A row that belongs to a card and takes a click listener. */
    public static class a_3 implements c_2 {
        private d_2 onItemClickListener;

        public a_3(b_2 parentCard) {
        }

        public void a(d_2 listener) {
            onItemClickListener = listener;
        }

        @Override
        public d_2 getOnItemClickListener() {
            return onItemClickListener;
        }
    }

    public i header;
    public List<c_2> children;

    public a_2(Context context) {
        super(context);
    }

    protected abstract i a();

    protected abstract void b();

    protected abstract List<c_2> c();

    public abstract View a(c_2 child, View view);

    public abstract int d();

    /** A display option of the library's that this replacement does not draw. */
    protected void a(boolean enabled) {
    }

    public void w() {
        header = a();
        b();
        children = c();
    }
}
