// Stand-in for the native Code 93 encoder, handing work to ZXing.
package com.milerel.kclientlibv40;

import com.google.zxing.oned.Code93Writer;

/** Code 93 (it has no wide elements, so ratio is not used). */
public class Code93Encoder extends LinearBarcode {
    public void render(String data, int module, int height, Object reserved, BitmapHolder holder, int format,
            int x, int y, int angle, int totalHeight, int option, double ratio) {
        draw(new Code93Writer(), data, module, height, 0, holder);
    }
}
