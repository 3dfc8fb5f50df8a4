// Stand-in for the native EAN-13 encoder, handing work to ZXing.
package com.milerel.kclientlibv40;

import com.google.zxing.oned.EAN13Writer;

/** EAN-13 from 12 digits (the check digit is added) or 13 (the check digit is verified); it has no wide elements. */
public class Ean13Encoder extends LinearBarcode {
    public void render(String data, int module, int height, int extra, Object reserved, BitmapHolder holder, int format,
            int x, int y, int angle, int totalHeight, int option, double ratio) {
        draw(new EAN13Writer(), data, module, height, 0, holder);
    }
}
