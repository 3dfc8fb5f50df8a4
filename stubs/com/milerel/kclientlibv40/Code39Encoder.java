// Stand-in for the native Code 39 encoder, handing work to ZXing.
package com.milerel.kclientlibv40;

import com.google.zxing.oned.Code39Writer;

/** Code 39; wide elements are ratio modules wide. */
public class Code39Encoder extends LinearBarcode {
    public void render(String data, int module, int height, Object reserved, BitmapHolder holder, int format,
            int x, int y, int angle, int totalHeight, int option, double ratio) {
        draw(new Code39Writer(), data, module, height, ratio, holder);
    }
}
