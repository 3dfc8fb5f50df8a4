package com.milerel.kclientlibv40;

import android.graphics.Bitmap;

/** Holds the bitmap a barcode encoder renders. */
public class BitmapHolder {
    public Bitmap bitmap;

    public BitmapHolder(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
