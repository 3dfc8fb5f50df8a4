package com.milerel.kclientlibv40;

/**
 * An external printer supplied by the application. Each method returns 0 on success; any other value
 * is an error whose text is put in err.value. Coordinates and sizes are in the printer's device units.
 */
public interface PrinterConfig {
    /** Selects the device of the job; keyName "K_DETERMINE_HEIGHT_K" asks for a measuring pass only. */
    int selectDevice(String keyName, StringHolder err);

    /** Reports the resolution (dpi) and the left and top margins; reserved is not used by the report. */
    int getPageMetrics(IntRef reserved, IntRef resolution, IntRef leftMargin, IntRef topMargin, StringHolder err);

    int setFont(double size, boolean bold, boolean italic, boolean underline, String fontName, StringHolder err);

    /** rgb is nine digits, three each for red, green and blue, e.g. "255000000". */
    int setTextColor(String rgb, StringHolder err);

    /** Height of text; flags 1056 (DT_CALCRECT|DT_SINGLELINE) as in Win32 DrawText. */
    int getTextHeight(String text, int flags, IntRef height, StringHolder err);

    /** Width of text; flags as in getTextHeight. */
    int measureText(String text, int flags, IntRef width, StringHolder err);

    /** Draws one line of text in box; flags 32 left, 33 centred, 34 right aligned. */
    int drawText(String text, BoxF box, int flags, StringHolder err);

    int drawLine(int x1, int y1, int x2, int y2, int width, StringHolder err);

    int drawRectangle(BoxF box, StringHolder err);

    int drawEllipse(BoxF box, StringHolder err);

    int drawImage(String path, int x, int y, int width, int height, StringHolder err);

    int endPage(StringHolder err);

    int endDocument(StringHolder err);
}
