/*
 * imageLoaded ignores the url argument and sets whatever drawable it receives on the ImageView
 * fixed at construction.
 */
package com.melraro.base.utils;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/** Shows a loaded image in its ImageView. */
public class CallbackImplements implements SyncImageLoader.ImageCallback {

    private final ImageView imageView;

    public CallbackImplements(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void imageLoaded(Drawable drawable, String url) {
        // A null drawable clears the view's image.
        imageView.setImageDrawable(drawable);
    }
}
