/*
 * A PrinterConfig that draws nothing. It appends one text line to calls for each device-selection,
 * font, colour, drawing and page- or document-ending call, and returns 0, so the example can print
 * the order in which a report drove the printer. Text height and width are answered with fixed
 * sizes and are not logged.
 */
package com.milerel.kclientlibv40.example;

import com.milerel.kclientlibv40.BoxF;
import com.milerel.kclientlibv40.IntRef;
import com.milerel.kclientlibv40.PrinterConfig;
import com.milerel.kclientlibv40.StringHolder;

import java.util.ArrayList;
import java.util.List;

/** The application's printer: 254 dpi (10 px a mm), no device margins; it notes each call the report makes. */
class LoggingPrinter implements PrinterConfig {
    /**
     * Filled in call order and never cleared, so a reused instance keeps earlier jobs' calls.
     */
    final List<String> calls = new ArrayList<>();

    /**
     * Returns 0 so each logging method can return its result straight from this call.
     */
    private int log(String call) { calls.add(call); return 0; }

    private static String box(BoxF b) { return "(" + b.getLeft() + "," + b.getTop() + ")-(" + b.getRight() + "," + b.getBottom() + ")"; }

    public int selectDevice(String key, StringHolder err) { return log("selectDevice " + key); }

    /**
     * Only dpi is written; reserved, left and top keep whatever values the caller passed in.
     */
    public int getPageMetrics(IntRef reserved, IntRef dpi, IntRef left, IntRef top, StringHolder err) { dpi.value = 254; return log("getPageMetrics"); }

    public int setFont(double size, boolean bold, boolean italic, boolean underline, String name, StringHolder err) {
        return log("setFont " + name + " " + size + (bold ? " bold" : "") + (italic ? " italic" : "") + (underline ? " underline" : ""));
    }

    public int setTextColor(String rgb, StringHolder err) { return log("setTextColor " + rgb); }

    /**
     * Every text is 24 px high, whatever its font or flags.
     */
    public int getTextHeight(String text, int flags, IntRef height, StringHolder err) { height.value = 24; return 0; }

    /**
     * Width depends only on length: "Hello PDF" (9 chars) measures 9 * 12 = 108 px.
     */
    public int measureText(String text, int flags, IntRef width, StringHolder err) { width.value = 12 * text.length(); return 0; }

    public int drawText(String text, BoxF b, int flags, StringHolder err) { return log("drawText \"" + text + "\" " + box(b) + " flags " + flags); }

    public int drawLine(int x1, int y1, int x2, int y2, int w, StringHolder err) { return log("drawLine (" + x1 + "," + y1 + ")-(" + x2 + "," + y2 + ") width " + w); }

    public int drawRectangle(BoxF b, StringHolder err) { return log("drawRectangle " + box(b)); }

    public int drawEllipse(BoxF b, StringHolder err) { return log("drawEllipse " + box(b)); }

    public int drawImage(String path, int x, int y, int w, int h, StringHolder err) { return log("drawImage " + path + " (" + x + "," + y + ") " + w + "x" + h); }

    public int endPage(StringHolder err) { return log("endPage"); }

    public int endDocument(StringHolder err) { return log("endDocument"); }
}
