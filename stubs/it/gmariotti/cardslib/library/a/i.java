/*
 * Stand-in for the cards library's card header, under the obfuscated name that the code calls:
 * a layout, a title A, and a(View), which fills the inflated layout.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;
import android.view.View;

public class i {
    public final int layoutResId;
    public String A;

    public i(Context context, int layoutResId) {
        this.layoutResId = layoutResId;
    }

    public void a(View view) {
    }
}
