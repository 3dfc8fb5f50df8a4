// Stand-in for the drawing shared by the native 1D barcode encoders, handing the encoding to ZXing.
package com.milerel.kclientlibv40;

import android.graphics.Bitmap;

import com.google.zxing.oned.OneDimensionalCodeWriter;

/** Draws the bar pattern that a ZXing writer gives for the data into a black-on-white bitmap. */
abstract class LinearBarcode {
    private int width;

    /**
     * Bars height pixels high, one module module pixels wide. With a ratio above 1 a wide element
     * (a run of more than one module) is ratio modules wide; otherwise a run of n modules is n wide.
     * Data the symbology cannot encode leaves holder.bitmap null.
     */
    void draw(OneDimensionalCodeWriter writer, String data, int module, int height, double ratio, BitmapHolder holder) {
        width = 0;
        try {
            boolean[] pattern = writer.encode(data);
            int narrow = Math.max(module, 1);
            int wide = (int) Math.round(ratio * narrow);
            int[] row = new int[pattern.length * Math.max(narrow, wide)];
            for (int i = 0; i < pattern.length; ) {
                int run = i;
                while (run < pattern.length && pattern[run] == pattern[i]) run++;
                int pixels = ratio > 1 && run - i > 1 ? wide : (run - i) * narrow;
                for (int k = 0; k < pixels; k++) row[width++] = pattern[i] ? 0xFF000000 : 0xFFFFFFFF;
                i = run;
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            for (int y = 0; y < height; y++) bitmap.setPixels(row, 0, width, 0, y, width, 1);
            holder.bitmap = bitmap;
        } catch (IllegalArgumentException e) {
            width = 0;
        }
    }

    /** Width in pixels of the last rendered barcode. */
    public int getWidth() {
        return width;
    }

    public void release() {
        width = 0;
    }
}
