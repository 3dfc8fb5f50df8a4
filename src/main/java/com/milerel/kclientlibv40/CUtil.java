package com.milerel.kclientlibv40;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/** Static helpers shared by ReportPrinter and CipherLabScanner. */
public class CUtil {

    /** Serial Port Profile service UUID. */
    static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // ---- strings ----

    /** First n chars; n past the end gives s, n < 0 gives "". */
    public static String Left(String s, int n) {
        if (n <= 0) return "";
        return n >= s.length() ? s : s.substring(0, n);
    }

    /** Last n chars; n past the end gives s, n < 0 gives "". */
    public static String Right(String s, int n) {
        if (n <= 0) return "";
        return n >= s.length() ? s : s.substring(s.length() - n);
    }

    /** Up to count chars from the 0-based start; a start past the end gives "". */
    public static String Mid(String s, int start, int count) {
        if (start < 0) start = 0;
        if (start >= s.length() || count <= 0) return "";
        return s.substring(start, (int) Math.min((long) start + count, s.length()));
    }

    /** Everything from the 0-based start on. */
    public static String Mid(String s, int start) {
        if (start < 0) start = 0;
        return start >= s.length() ? "" : s.substring(start);
    }

    /** atoi-like: optional blanks and sign, then the leading digits; nothing parsed gives 0. */
    public static int StringToInt(String s) {
        if (s == null) return 0;
        int i = 0, n = s.length();
        while (i < n && Character.isWhitespace(s.charAt(i))) i++;
        boolean neg = false;
        if (i < n && (s.charAt(i) == '-' || s.charAt(i) == '+')) neg = s.charAt(i++) == '-';
        long v = 0;
        while (i < n && s.charAt(i) >= '0' && s.charAt(i) <= '9') {
            v = v * 10 + (s.charAt(i++) - '0');
            if (v > Integer.MAX_VALUE) { v = Integer.MAX_VALUE + 1L; break; }
        }
        v = neg ? -v : v;
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, v));
    }

    /** Decimal number with '.' separator; invalid text reads its leading number, or 0. */
    public static double StringToDouble(String s) {
        if (s == null) return 0;
        String t = s.trim();
        try {
            return Double.parseDouble(t);
        } catch (NumberFormatException e) {
            int i = 0, n = t.length();
            if (i < n && (t.charAt(i) == '-' || t.charAt(i) == '+')) i++;
            boolean dot = false;
            while (i < n && (Character.isDigit(t.charAt(i)) || (!dot && t.charAt(i) == '.'))) {
                if (t.charAt(i) == '.') dot = true;
                i++;
            }
            try {
                return Double.parseDouble(t.substring(0, i));
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    /** Rounded half-up to decimals, no padding, no trailing zeros or '.'; width is not used. */
    public static String DoubleToString(double v, int width, int decimals) {
        if (Double.isNaN(v) || Double.isInfinite(v)) return String.valueOf(v);
        BigDecimal d = BigDecimal.valueOf(v).setScale(Math.max(decimals, 0), RoundingMode.HALF_UP);
        if (d.signum() == 0) return "0";
        return d.stripTrailingZeros().toPlainString();
    }

    public static String IntToString(long v) {
        return Long.toString(v);
    }

    /** Rounds half-up to digits decimals (10*1.15/2 gives 5.75 with 3). */
    public static double Round(double v, int digits) {
        if (Double.isNaN(v) || Double.isInfinite(v)) return v;
        return BigDecimal.valueOf(v).setScale(digits, RoundingMode.HALF_UP).doubleValue();
    }

    public static int UnsignedByte(byte b) {
        return b & 0xFF;
    }

    public static byte ToByte(char c) {
        return (byte) c;
    }

    /** One byte per char (ISO-8859-1); null for null. */
    public static byte[] StringToBytes(String s) {
        return s == null ? null : s.getBytes(StandardCharsets.ISO_8859_1);
    }

    /** 0-based field of s split on sep; out of range gives "". */
    public static String GetField(String s, int index, char sep) {
        if (index < 0) return "";
        int start = 0;
        for (int i = 0; i < index; i++) {
            start = s.indexOf(sep, start);
            if (start < 0) return "";
            start++;
        }
        int end = s.indexOf(sep, start);
        return end < 0 ? s.substring(start) : s.substring(start, end);
    }

    /** Text of s between the markers start and end; markers match ignoring case unless caseSensitive. */
    public static String Between(String start, String s, String end, boolean caseSensitive) {
        String hay = caseSensitive ? s : s.toUpperCase(Locale.ROOT);
        int p = hay.indexOf(caseSensitive ? start : start.toUpperCase(Locale.ROOT));
        if (p < 0) return "";
        p += start.length();
        int q = hay.indexOf(caseSensitive ? end : end.toUpperCase(Locale.ROOT), p);
        return q < 0 ? s.substring(p) : s.substring(p, q);
    }

    /** v zero-padded on the left to width digits (1 gives "001"). */
    public static String ZeroPad(int v, int width) {
        String s = Long.toString(Math.abs((long) v));
        StringBuilder b = new StringBuilder();
        for (int i = s.length() + (v < 0 ? 1 : 0); i < width; i++) b.append('0');
        return (v < 0 ? "-" : "") + b + s;
    }

    public static String Repeat(String s, int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(s);
        return b.toString();
    }

    /** Pads s on the left with padChar up to len chars; a longer s is kept whole. */
    public static String PadString(String s, int len, String padChar) {
        if (padChar.isEmpty()) return s;
        StringBuilder b = new StringBuilder();
        while (b.length() + s.length() < len) b.append(padChar);
        return b + s;
    }

    /** The first n chars (at least one) are all digits 0-9. */
    public static boolean IsNumeric(String s, int n) {
        n = Math.min(n, s.length());
        if (n <= 0) return false;
        for (int i = 0; i < n; i++) {
            if (s.charAt(i) < '0' || s.charAt(i) > '9') return false;
        }
        return true;
    }

    public static int CountChar(String s, char c) {
        int count = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == c) count++;
        }
        return count;
    }

    /** Drops everything from the last sep on ("sales.rpt" gives "sales"). */
    public static String RemoveExtension(String s, String sep) {
        int p = s.lastIndexOf(sep);
        return p < 0 ? s : s.substring(0, p);
    }

    /** Message text of an exception, or its class name when it has none. */
    public static String GetExceptionMessage(Throwable e) {
        String m = e.getMessage();
        return m != null && !m.isEmpty() ? m : e.toString();
    }

    // ---- stack of values kept in a StringHolder ("top,next,...,") ----

    public static void PushValue(StringHolder stack, String value) {
        stack.value = value + "," + (stack.value == null ? "" : stack.value);
    }

    /** Pops the top value into out; an empty stack leaves out unchanged. */
    public static void PopValue(StringHolder stack, StringHolder out) {
        if (stack.value == null || stack.value.isEmpty()) return;
        int p = stack.value.indexOf(',');
        if (p < 0) p = stack.value.length();
        out.value = stack.value.substring(0, p);
        stack.value = p < stack.value.length() ? stack.value.substring(p + 1) : "";
    }

    // ---- dates ----

    /** Current date as YYYYMMDD and time as HHMMSS; either holder may be null. */
    public static void GetCurrentDateTime(StringHolder date, StringHolder time) {
        Date now = new Date();
        if (date != null) date.value = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
        if (time != null) time.value = new SimpleDateFormat("HHmmss", Locale.US).format(now);
    }

    /** Formats a YYYYMMDD date with the tokens YYYY, YY, MM, DD (any case); shorter input is returned as is. */
    public static String FormatDate(String date, String fmt) {
        if (date.length() < 8) return date;
        return applyFormat(fmt, new String[] {"YYYY", "YY", "MM", "DD"},
                new String[] {date.substring(0, 4), date.substring(2, 4), date.substring(4, 6), date.substring(6, 8)});
    }

    /** Formats an HHMMSS (or HHMM) time with the tokens HH, MM (minutes), SS (any case). */
    public static String FormatTime(String time, String fmt) {
        if (time.length() < 4) return time;
        String ss = time.length() >= 6 ? time.substring(4, 6) : "00";
        return applyFormat(fmt, new String[] {"HH", "MM", "SS"}, new String[] {time.substring(0, 2), time.substring(2, 4), ss});
    }

    private static String applyFormat(String fmt, String[] tokens, String[] values) {
        StringBuilder b = new StringBuilder();
        int i = 0;
        scan:
        while (i < fmt.length()) {
            for (int t = 0; t < tokens.length; t++) {
                if (fmt.regionMatches(true, i, tokens[t], 0, tokens[t].length())) {
                    b.append(values[t]);
                    i += tokens[t].length();
                    continue scan;
                }
            }
            b.append(fmt.charAt(i++));
        }
        return b.toString();
    }

    // ---- files and paths ----

    public static boolean FileExists(String path) {
        return new File(path).exists();
    }

    public static long GetFileSize(String path) {
        return new File(path).length();
    }

    /** Windows-style path to Android: '\\' becomes '/'. */
    public static String FixPath(String path) {
        return path.replace('\\', '/');
    }

    /** The directory with a trailing '/' ("" stays ""); the flag is not used. */
    public static String AddTrailingSeparator(String dir, boolean flag) {
        if (dir.isEmpty() || dir.endsWith("/") || dir.endsWith("\\")) return dir;
        return dir + "/";
    }

    /** Device path of serial port n. */
    public static String SerialPortName(int portNo) {
        return "/dev/ttyS" + portNo;
    }

    // ---- records (see ElementDef) ----

    /** Steps to the next row of the record set; eof is set past the last row. */
    public static void MoveNext(ElementDef record) {
        Cursor cursor = record.dataCursor;
        int rows = cursor == null ? 0 : record.rowCount;
        record.currentRow = Math.min(record.currentRow + 1, rows);
        record.eof = record.currentRow >= rows;
        if (!record.eof) cursor.moveToPosition(record.currentRow);
    }

    /** Value of 0-based column col of the current row, "" when there is none. */
    public static String GetRecordField(ElementDef record, int col) {
        Cursor cursor = record.dataCursor;
        if (cursor == null || record.eof || record.currentRow < 0 || record.currentRow >= record.rowCount
                || col < 0 || col >= cursor.getColumnCount() || !cursor.moveToPosition(record.currentRow)) return "";
        String v = cursor.getString(col);
        return v == null ? "" : v;
    }

    // ---- Android ----

    /** Sleeps ms milliseconds; an interrupt ends the wait early. */
    public static void Sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Opens an RFCOMM (SPP) socket: mode 1 insecure, else secure. Null on failure, detail in err. */
    public static BluetoothSocket ConnectBluetooth(BluetoothAdapter adapter, BluetoothDevice device, int mode, StringHolder err) {
        BluetoothSocket socket = null;
        try {
            try {
                adapter.cancelDiscovery();
            } catch (SecurityException ignored) {
                // no BLUETOOTH_SCAN permission: connect anyway
            }
            socket = mode == 1 ? device.createInsecureRfcommSocketToServiceRecord(SPP_UUID)
                    : device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            return socket;
        } catch (Exception e) {
            err.value = GetExceptionMessage(e);
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        }
    }

    /** Shows msg in an alert on the form's UI thread; logged when there is no form. */
    public static void ShowErrorMessage(final String msg, final CMyFormDlg dlg) {
        Log.e("KClientLib", msg);
        if (dlg == null) return;
        dlg.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    new AlertDialog.Builder(dlg).setTitle("Error").setMessage(msg).setPositiveButton("OK", null).show();
                } catch (RuntimeException e) {
                    Log.e("KClientLib", "Unable to show error: " + e);
                }
            }
        });
    }

    public static Typeface GetTypeface(String name, int style) {
        return Typeface.create(name, style);
    }

    /** Dots per millimetre for a dpi. */
    public static double ResolutionToScale(double dpi) {
        return dpi / 25.4;
    }

    /** Dpi for a dots-per-millimetre scale (rounded to 6 decimals). */
    public static double ScaleToDpi(double scale) {
        return Math.round(scale * 25.4 * 1e6) / 1e6;
    }

    /** Point size to a device pixel height, negative as a Win32 font height (-MulDiv(size, dpi, 72)). */
    public static int ConvertFontSize(int size, int dpi) {
        return -(int) Math.round(size * (double) dpi / 72.0);
    }

    /** The pixel counts as black: mostly opaque and darker than mid grey. */
    public static boolean IsBlackPixel(int argb) {
        if (Color.alpha(argb) < 128) return false;
        return Color.red(argb) * 299 + Color.green(argb) * 587 + Color.blue(argb) * 114 < 128000;
    }

    // ---- image files ----

    /** Writes bmp as 1 BMP, 2 JPEG, 3 GIF, 4 TIFF or 5 PNG; monochrome applies to BMP and GIF. */
    public static void SaveBitmap(Bitmap bmp, int format, boolean monochrome, String path, boolean flag) throws IOException {
        switch (format) {
            case 1:
                SaveBmp(bmp, path, monochrome, flag);
                return;
            case 2:
            case 5:
                try (OutputStream out = new FileOutputStream(path)) {
                    if (!bmp.compress(format == 2 ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 100, out))
                        throw new IOException("Image compression failed!");
                }
                return;
            case 3:
                saveGif(bmp, path, monochrome);
                return;
            case 4:
                SaveTiff(bmp, path);
                return;
            default:
                throw new IOException("Unsupported image format " + format + "!");
        }
    }

    /** BMP file: 1 bit per pixel (palette black, white) when monochrome, else 24-bit; the last flag is not used. */
    public static void SaveBmp(Bitmap bmp, String path, boolean monochrome, boolean flag) throws IOException {
        int w = bmp.getWidth(), h = bmp.getHeight();
        int rowBytes = monochrome ? ((w + 31) / 32) * 4 : ((w * 3 + 3) / 4) * 4;
        int offset = 14 + 40 + (monochrome ? 8 : 0);
        int[] px = new int[w];
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(path))) {
            out.write('B');
            out.write('M');
            le32(out, offset + rowBytes * h);
            le32(out, 0);
            le32(out, offset);
            le32(out, 40);
            le32(out, w);
            le32(out, h);
            le16(out, 1);
            le16(out, monochrome ? 1 : 24);
            le32(out, 0);
            le32(out, rowBytes * h);
            le32(out, 2835); // 72 dpi
            le32(out, 2835);
            le32(out, monochrome ? 2 : 0);
            le32(out, 0);
            if (monochrome) {
                le32(out, 0x00000000);
                le32(out, 0x00FFFFFF);
            }
            byte[] row = new byte[rowBytes];
            for (int y = h - 1; y >= 0; y--) { // bottom-up
                bmp.getPixels(px, 0, w, 0, y, w, 1);
                java.util.Arrays.fill(row, (byte) 0);
                for (int x = 0; x < w; x++) {
                    if (monochrome) {
                        if (!IsBlackPixel(px[x])) row[x >> 3] |= (byte) (0x80 >> (x & 7));
                    } else {
                        int c = flatten(px[x]);
                        row[x * 3] = (byte) Color.blue(c);
                        row[x * 3 + 1] = (byte) Color.green(c);
                        row[x * 3 + 2] = (byte) Color.red(c);
                    }
                }
                out.write(row);
            }
        }
    }

    /** Baseline TIFF: uncompressed 8-bit RGB in one strip, little-endian. */
    public static void SaveTiff(Bitmap bmp, String path) throws IOException {
        int w = bmp.getWidth(), h = bmp.getHeight();
        int dataLen = w * h * 3;
        int ifd = 8 + dataLen + (dataLen & 1);
        int entries = 12;
        int extra = ifd + 2 + entries * 12 + 4; // BitsPerSample values, then the two resolutions
        int[] px = new int[w];
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(path))) {
            out.write('I');
            out.write('I');
            le16(out, 42);
            le32(out, ifd);
            byte[] row = new byte[w * 3];
            for (int y = 0; y < h; y++) {
                bmp.getPixels(px, 0, w, 0, y, w, 1);
                for (int x = 0; x < w; x++) {
                    int c = flatten(px[x]);
                    row[x * 3] = (byte) Color.red(c);
                    row[x * 3 + 1] = (byte) Color.green(c);
                    row[x * 3 + 2] = (byte) Color.blue(c);
                }
                out.write(row);
            }
            if ((dataLen & 1) != 0) out.write(0);
            le16(out, entries);
            tiffEntry(out, 256, 4, 1, w);              // ImageWidth
            tiffEntry(out, 257, 4, 1, h);              // ImageLength
            tiffEntry(out, 258, 3, 3, extra);          // BitsPerSample 8,8,8
            tiffEntry(out, 259, 3, 1, 1);              // no compression
            tiffEntry(out, 262, 3, 1, 2);              // RGB
            tiffEntry(out, 273, 4, 1, 8);              // StripOffsets
            tiffEntry(out, 277, 3, 1, 3);              // SamplesPerPixel
            tiffEntry(out, 278, 4, 1, h);              // RowsPerStrip
            tiffEntry(out, 279, 4, 1, dataLen);        // StripByteCounts
            tiffEntry(out, 282, 5, 1, extra + 6);      // XResolution
            tiffEntry(out, 283, 5, 1, extra + 14);     // YResolution
            tiffEntry(out, 296, 3, 1, 2);              // inches
            le32(out, 0);
            le16(out, 8);
            le16(out, 8);
            le16(out, 8);
            le32(out, 72);
            le32(out, 1);
            le32(out, 72);
            le32(out, 1);
        }
    }

    /** 1-bit PCX (version 5, run-length coded, bit 1 = white), as read back by printPclImage/printZebraLabel. */
    public static void SavePcx(Bitmap bmp, String path) throws IOException {
        int w = bmp.getWidth(), h = bmp.getHeight();
        int rowBytes = ((w + 15) / 16) * 2; // PCX rows have an even byte count
        byte[] header = new byte[128];
        header[0] = 10;
        header[1] = 5;
        header[2] = 1;
        header[3] = 1;
        putLe16(header, 8, w - 1);
        putLe16(header, 10, h - 1);
        putLe16(header, 12, 200);
        putLe16(header, 14, 200);
        header[19] = header[20] = header[21] = (byte) 0xFF; // palette: 0 black, 1 white
        header[65] = 1;
        putLe16(header, 66, rowBytes);
        putLe16(header, 68, 1);
        int[] px = new int[w];
        byte[] row = new byte[rowBytes];
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(path))) {
            out.write(header);
            for (int y = 0; y < h; y++) {
                bmp.getPixels(px, 0, w, 0, y, w, 1);
                java.util.Arrays.fill(row, (byte) 0xFF);
                for (int x = 0; x < w; x++) {
                    if (IsBlackPixel(px[x])) row[x >> 3] &= (byte) ~(0x80 >> (x & 7));
                }
                for (int i = 0; i < rowBytes; ) { // runs never cross a row
                    int run = 1;
                    while (i + run < rowBytes && run < 63 && row[i + run] == row[i]) run++;
                    if (run > 1 || (row[i] & 0xC0) == 0xC0) out.write(0xC0 | run);
                    out.write(row[i]);
                    i += run;
                }
            }
        }
    }

    /** GIF87a with a 256-entry palette (6x6x6 cube, or black/white when monochrome), LZW kept at 9-bit codes. */
    private static void saveGif(Bitmap bmp, String path, boolean monochrome) throws IOException {
        int w = bmp.getWidth(), h = bmp.getHeight();
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(path))) {
            out.write("GIF87a".getBytes(StandardCharsets.US_ASCII));
            le16(out, w);
            le16(out, h);
            out.write(0xF7); // global table of 256 colours
            out.write(0);
            out.write(0);
            for (int i = 0; i < 256; i++) {
                int r = i < 216 ? i / 36 * 51 : 0, g = i < 216 ? i / 6 % 6 * 51 : 0, b = i < 216 ? i % 6 * 51 : 0;
                out.write(r);
                out.write(g);
                out.write(b);
            }
            out.write(',');
            le16(out, 0);
            le16(out, 0);
            le16(out, w);
            le16(out, h);
            out.write(0);
            out.write(8); // LZW minimum code size
            GifBits bits = new GifBits(out);
            int[] px = new int[w];
            int sinceClear = 0;
            bits.put(256);
            for (int y = 0; y < h; y++) {
                bmp.getPixels(px, 0, w, 0, y, w, 1);
                for (int x = 0; x < w; x++) {
                    if (sinceClear == 250) { // clear before the decoder's table reaches 512 codes
                        bits.put(256);
                        sinceClear = 0;
                    }
                    int c = flatten(px[x]);
                    int index;
                    if (monochrome) index = IsBlackPixel(px[x]) ? 0 : 215;
                    else index = (Color.red(c) + 25) / 51 * 36 + (Color.green(c) + 25) / 51 * 6 + (Color.blue(c) + 25) / 51;
                    bits.put(index);
                    sinceClear++;
                }
            }
            bits.put(257);
            bits.finish();
            out.write(0);
            out.write(';');
        }
    }

    /** 9-bit LZW code writer packing into GIF sub-blocks. */
    private static final class GifBits {
        final OutputStream out;
        final byte[] block = new byte[255];
        int count, acc, nbits;

        GifBits(OutputStream out) {
            this.out = out;
        }

        void put(int code) throws IOException {
            acc |= code << nbits;
            nbits += 9;
            while (nbits >= 8) {
                add(acc & 0xFF);
                acc >>>= 8;
                nbits -= 8;
            }
        }

        void add(int b) throws IOException {
            block[count++] = (byte) b;
            if (count == 255) flush();
        }

        void flush() throws IOException {
            if (count == 0) return;
            out.write(count);
            out.write(block, 0, count);
            count = 0;
        }

        void finish() throws IOException {
            if (nbits > 0) add(acc & 0xFF);
            flush();
        }
    }

    /** The colour over a white background (transparent pixels become white). */
    private static int flatten(int argb) {
        int a = Color.alpha(argb);
        if (a == 255) return argb;
        int r = (Color.red(argb) * a + 255 * (255 - a)) / 255;
        int g = (Color.green(argb) * a + 255 * (255 - a)) / 255;
        int b = (Color.blue(argb) * a + 255 * (255 - a)) / 255;
        return Color.rgb(r, g, b);
    }

    private static void tiffEntry(OutputStream out, int tag, int type, int count, int value) throws IOException {
        le16(out, tag);
        le16(out, type);
        le32(out, count);
        if (type == 3 && count == 1) {
            le16(out, value);
            le16(out, 0);
        } else {
            le32(out, value);
        }
    }

    private static void le16(OutputStream out, int v) throws IOException {
        out.write(v & 0xFF);
        out.write((v >> 8) & 0xFF);
    }

    private static void le32(OutputStream out, int v) throws IOException {
        le16(out, v & 0xFFFF);
        le16(out, (v >>> 16) & 0xFFFF);
    }

    private static void putLe16(byte[] b, int pos, int v) {
        b[pos] = (byte) v;
        b[pos + 1] = (byte) (v >> 8);
    }
}
