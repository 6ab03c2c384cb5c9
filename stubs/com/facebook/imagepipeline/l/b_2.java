/*
 * Stand-in for the image pipeline's image request builder, under the obfuscated names that the
 * code calls. A request names a Uri or a resource; the builder is itself the built request.
 */
package com.facebook.imagepipeline.l;

import android.net.Uri;
import android.widget.ImageView;

public final class b_2 {
    private final Uri uri;
    private final int resId;

    private b_2(Uri uri, int resId) {
        this.uri = uri;
        this.resId = resId;
    }

    public static b_2 a(Uri uri) {
        return new b_2(uri, 0);
    }

    public static b_2 a(int resId) {
        return new b_2(null, resId);
    }

    public b_2 a() {
        return this;
    }

    /** Shows the resource, or hands the Uri to the view. */
    public void showIn(ImageView view) {
        if (uri != null) {
            view.setImageURI(uri);
        } else {
            view.setImageResource(resId);
        }
    }
}
