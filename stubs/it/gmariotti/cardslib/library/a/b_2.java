/*
 * Stand-in for the cards library's card base class, under the obfuscated name that the code
 * calls. No registry serves the library under these names. It holds the card's context as v.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public abstract class b_2 {
    protected final Context v;

    protected b_2(Context context) {
        v = context;
    }
}
