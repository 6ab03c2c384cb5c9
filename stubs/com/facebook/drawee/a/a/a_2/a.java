/*
 * Stand-in for the image library's controller builder, under the obfuscated names that the code
 * calls: b() starts one, a(request) sets the image, and c() builds the controller, which is the
 * builder itself. Retry taps and controller reuse are not drawn here, so a(boolean) and a(old)
 * change nothing.
 */
package com.facebook.drawee.a.a.a_2;

import com.facebook.imagepipeline.l.b_2;

public final class a {
    private b_2 imageRequest;

    public static a b() {
        return new a();
    }

    public a a(b_2 imageRequest) {
        this.imageRequest = imageRequest;
        return this;
    }

    public a a(boolean tapToRetry) {
        return this;
    }

    public a a(a oldController) {
        return this;
    }

    public a c() {
        return this;
    }

    public b_2 getImageRequest() {
        return imageRequest;
    }
}
