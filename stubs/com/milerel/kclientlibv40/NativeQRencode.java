// Stand-in for the native QR code encoder, handing work to ZXing.
package com.milerel.kclientlibv40;

import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

/** QR code of a zero-terminated ISO-8859-1 text. */
public class NativeQRencode {
    /**
     * version 0 picks the smallest that fits; level 0-3 is L, M, Q, H; scale is pixels per module
     * (0 or less: as many as fit in width). Returns the square image row by row, one byte per pixel
     * (non-zero = dark), with a quiet zone of 4 modules; null when the data cannot be encoded.
     */
    public static byte[] QREncode(byte[] data, int version, int level, int scale, int width, int mode) {
        if (data == null) return null;
        int length = data.length > 0 && data[data.length - 1] == 0 ? data.length - 1 : data.length;
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");
        if (version > 0) hints.put(EncodeHintType.QR_VERSION, version);
        try {
            ByteMatrix matrix = Encoder.encode(new String(data, 0, length, StandardCharsets.ISO_8859_1),
                    ErrorCorrectionLevel.values()[level], hints).getMatrix();
            int modules = matrix.getWidth() + 8;
            int pixels = scale > 0 ? scale : Math.max(1, width / modules);
            int side = modules * pixels;
            byte[] image = new byte[side * side];
            for (int y = 0; y < side; y++)
                for (int x = 0; x < side; x++) {
                    int mx = x / pixels - 4, my = y / pixels - 4;
                    if (mx >= 0 && my >= 0 && mx < matrix.getWidth() && my < matrix.getHeight() && matrix.get(mx, my) == 1)
                        image[y * side + x] = 1;
                }
            return image;
        } catch (Exception e) {
            return null;
        }
    }
}
