package com.zalribex.android.widgets.imageviewtouch;

import android.graphics.Bitmap;

/**
 * The bitmap an ImageViewTouch shows. dispose drops the reference without recycling the bitmap,
 * which its owner (e.g. an adapter's cache) may still use.
 */
public class DisplayBitmap implements IDisposable {

    private Bitmap bitmap;

    public DisplayBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void dispose() {
        bitmap = null;
    }
}
