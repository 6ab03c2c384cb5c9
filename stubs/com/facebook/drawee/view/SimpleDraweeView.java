/*
 * Stand-in for the image library's SimpleDraweeView: an ImageView that shows its controller's
 * image request.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.a.a.a_2.a;

public class SimpleDraweeView extends ImageView {
    private a controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public a getController() {
        return controller;
    }

    public void setController(a controller) {
        this.controller = controller;
        // Shows the image at once on the calling thread, while Fresco loads images in the
        // background.
        controller.getImageRequest().showIn(this);
    }
}
