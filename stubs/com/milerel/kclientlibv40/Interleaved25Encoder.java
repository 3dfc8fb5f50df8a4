// Stand-in for the native Interleaved 2 of 5 encoder, handing work to ZXing.
package com.milerel.kclientlibv40;

import com.google.zxing.oned.ITFWriter;

/** Interleaved 2 of 5 (an even count of digits); wide elements are ratio modules wide. */
public class Interleaved25Encoder extends LinearBarcode {
    public void render(String data, int module, int height, Object reserved, BitmapHolder holder, int format,
            int x, int y, int angle, int totalHeight, int option, double ratio) {
        draw(new ITFWriter(), data, module, height, ratio, holder);
    }
}
