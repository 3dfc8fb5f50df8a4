// Stand-in for the native Code 128 encoder, handing work to ZXing.
package com.milerel.kclientlibv40;

import com.google.zxing.oned.Code128Writer;

/** Code 128, or GS1-128 when gs1 is set: it then starts with FNC1, and each fnc1 char of the data becomes FNC1. */
public class Code128Encoder extends LinearBarcode {
    public void render(String data, int module, int height, Object reserved, BitmapHolder holder, int format,
            int x, int y, int angle, int totalHeight, boolean gs1, char fnc1) {
        String text = gs1 ? "\u00f1" + data.replace(fnc1, '\u00f1') : data;  // U+00F1 is ZXing's FNC1
        draw(new Code128Writer(), text, module, height, 0, holder);
    }
}
