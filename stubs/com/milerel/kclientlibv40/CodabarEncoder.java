// Stand-in for the native Codabar encoder, handing work to ZXing.
package com.milerel.kclientlibv40;

import com.google.zxing.oned.CodaBarWriter;

/** Codabar; wide elements are ratio modules wide. */
public class CodabarEncoder extends LinearBarcode {
    public void render(String data, int module, int height, Object reserved, BitmapHolder holder, int format,
            int x, int y, int angle, int totalHeight, int option, double ratio) {
        draw(new CodaBarWriter(), data, module, height, ratio, holder);
    }
}
