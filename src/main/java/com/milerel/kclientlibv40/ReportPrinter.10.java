package com.milerel.kclientlibv40;

import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import java.net.Socket;
import java.util.Hashtable;

public class ReportPrinter
{
    PrintSettings printer = null;
    PdfDocument pdfDocument = null;
    boolean ready;
    boolean debugMode;
    String basePath;
    boolean centered;
    BmpFileReader reader;
    int count;
    String tipCode;
    int[][] cellMatrix;
    String decimalSeparator;
    String bText;
    String padText;
    int tempFileCounter;
    StringBuilder builder;
    StringBuilder outputBuffer;
    StringBuilder pageBuffer;
    StringBuilder listBuffer;
    boolean appendMode;
    boolean inPlaceholder;
    boolean suppressed;
    double lastHeight2;
    String pendingText;
    String lineRemainder;
    int currentPage;
    int columnIndex;
    int pageNumber;
    double currentY;
    double offsetX;
    boolean printEnabled;
    int blankLines;
    String lineBuffer;
    String fontName;
    double fontSize;
    double scaleFactor;
    double currentLine;
    double pageHeight;
    double leftMargin;
    double marginBottom;
    double scaleFactor2;
    int[] fieldTypes;
    String[] fieldLabels;
    int[] fieldAlign;
    String[] fieldDefaults;
    boolean[] listOpen;
    boolean[] pageOpen;
    ElementDef[] sections;
    int bufferLen;
    int bufferCap;
    char[] charBuffer;
    StringHolder lineTextBuffer;
    StringHolder listIdHolder;
    int bufferCapacity;
    int bufferLength;
    byte[] buffer;
    Hashtable<String, Bitmap> bitmapCache;
    int bitmapCount;
    Socket tcpSocket;
    BluetoothSocket bluetoothClientSocket;
    BluetoothSocket bluetoothSocket;
    String printerName;

    boolean layoutPassK() {
        // When lastHeight2 is zero the pass is skipped and still reports success.
        if (this.lastHeight2 == 0.0) {
            return true;
        }

        StringHolder text = new StringHolder("");
        String[] args = new String[60];
        CommandArgs commandArgs = new CommandArgs(0);
        // Setting columnIndex to 0 makes nextChar read lineRemainder from its start during this
        // pass. The -1 set afterwards hands reading back to the other sources.
        this.columnIndex = 0;
        this.offsetX = 0.0;

        for (boolean more = this.execute(text, args, commandArgs); more; more = !this.printEnabled ? this.execute(text, args, commandArgs) : this.execute(text, args, commandArgs)) {
        }

        this.columnIndex = -1;
        return true;
    }

    boolean layoutSegmentK(int level) {
        StringHolder text = new StringHolder("");
        String[] args = new String[60];
        CommandArgs commandArgs = new CommandArgs(0);
        // Index 0 opens fieldLabels[level] for nextChar, but an open lower level is still read
        // first. Setting it back to -1 closes the label.
        this.fieldTypes[level] = 0;

        for (boolean more = this.execute(text, args, commandArgs); more; more = !this.printEnabled ? this.execute(text, args, commandArgs) : this.execute(text, args, commandArgs)) {
        }

        this.fieldTypes[level] = -1;
        return true;
    }

    double measureTextHeight(BitmapCanvasPair canvasPair, String text) {
        Rect bounds = new Rect();
        // The height is measured from a fixed sample string rather than from text, so every line
        // gets the same height whatever its content.
        canvasPair.paint.getTextBounds("XI1|", 0, "XI1|".length(), bounds);
        return bounds.height();
    }

    boolean layoutSegmentL(int level) {
        StringHolder text = new StringHolder("");
        String[] args = new String[60];
        CommandArgs commandArgs = new CommandArgs(0);
        this.fieldTypes[level] = 0;

        for (boolean more = this.runSection2(text, args, commandArgs); more; more = !this.printEnabled ? this.runSection2(text, args, commandArgs) : this.runSection2(text, args, commandArgs)) {
        }

        this.fieldTypes[level] = -1;
        return true;
    }

    // Positions the printer, then builds the GS h / GS w / GS k sequence that prints the barcode
    String buildStyledCommand(String text, int type, int x, int y, int areaWidth, int height, boolean showText, int moduleWidth, float textSize, int rotation, boolean bold, int alignment) {
        String escape = String.valueOf('\u001b');
        String groupSeparator = String.valueOf('\u001d');
        // GS h and GS w each take a single byte, so the scaled height and module width are limited
        // to 255. Negative heights become 1, and module widths below 1 become 1.
        int scaledHeight = (int) (height * this.scaleFactor);
        if (scaledHeight < 0) {
            scaledHeight = 1;
        } else if (scaledHeight > 255) {
            scaledHeight = 255;
        }

        if (moduleWidth < 1) {
            moduleWidth = 1;
        } else if (moduleWidth > 255) {
            moduleWidth = 255;
        }

        // The position is written before the type is checked, so it goes out even when an
        // unsupported type returns "". Example: x 10, leftMargin 5 and scaleFactor 8 give a
        // position of 120.
        this.writeCommand(escape + "$" + this.toTwoBytes((int) ((x + this.leftMargin) * this.scaleFactor)));
        String command = groupSeparator + "h" + String.valueOf((char) scaledHeight);
        command = command + groupSeparator + "w" + String.valueOf((char) moduleWidth);
        // The data length is sent as one byte, so characters past the 255th are dropped.
        if (text.length() > 255) {
            text = CUtil.left(text, 255);
        }

        if (type == 1) {
            return command + groupSeparator + "k" + String.valueOf('I') + String.valueOf((char) text.length()) + text;
        } else if (type == 2) {
            return command + groupSeparator + "k" + String.valueOf('E') + String.valueOf((char) text.length()) + text;
        } else if (type == 3) {
            return command + groupSeparator + "k" + String.valueOf('H') + String.valueOf((char) text.length()) + text;
        } else if (type == 4) {
            return command + groupSeparator + "k" + String.valueOf('F') + String.valueOf((char) text.length()) + text;
        } else if (type == 5) {
            return command + groupSeparator + "k" + String.valueOf('G') + String.valueOf((char) text.length()) + text;
        } else if (type == 9) {
            return command + groupSeparator + "k" + String.valueOf('C') + String.valueOf((char) text.length()) + text;
        }

        return "";
    }

    boolean layoutSegmentM(int level) {
        StringHolder text = new StringHolder("");
        String[] args = new String[60];
        CommandArgs commandArgs = new CommandArgs(0);
        this.fieldTypes[level] = 0;

        for (boolean more = this.processCommand2(text, args, commandArgs); more; more = !this.printEnabled ? this.processCommand2(text, args, commandArgs) : this.processCommand2(text, args, commandArgs)) {
        }

        this.fieldTypes[level] = -1;
        return true;
    }

    double measureTextWidth(String text) {
        double width;
        if (!this.fontName.startsWith("1") && !this.fontName.startsWith("b") && !this.fontName.startsWith("B")) {
            // Each character counts 12 units, or 9 when fontName starts with 1, b or B. Example:
            // 10 characters in font "A" with scaleFactor 8 and fontSize 1 give 10 * 12 / 8 = 15.
            width = (double) text.length() * 12.0 / this.scaleFactor * this.fontSize;
        } else {
            width = (double) text.length() * 9.0 / this.scaleFactor * this.fontSize;
        }

        return width;
    }

    boolean layoutLinePass(BitmapCanvasPair canvasPair, boolean printerFonts, boolean measureOnly) {
        if (this.lastHeight2 == 0.0) {
            return true;
        }

        StringHolder text = new StringHolder("");
        String[] args = new String[60];
        CommandArgs commandArgs = new CommandArgs(0);
        this.columnIndex = 0;
        this.offsetX = 0.0;

        for (boolean more = this.executeCommand(text, args, commandArgs, canvasPair, printerFonts, measureOnly, false); more; more = !this.printEnabled
                ? this.executeCommand(text, args, commandArgs, canvasPair, printerFonts, measureOnly, false)
                : this.executeCommand(text, args, commandArgs, canvasPair, printerFonts, measureOnly, false)) {
        }

        this.columnIndex = -1;
        return true;
    }

    // Reads the next character from the active text source, copying it to any open capture buffers
    boolean nextChar(CharCursor cursor) {
        // Sources are tried in a fixed order: pendingText while currentPage is at least 0, then
        // lineRemainder while columnIndex is at least 0, then field labels, then field defaults,
        // then the reader. An index of -1 switches a source off. Once the active source runs out
        // this returns false and does not fall through to the next source.
        if (this.currentPage >= 0) {
            if (this.currentPage >= this.pendingText.length()) {
                return false;
            }

            cursor.ch = this.pendingText.charAt(this.currentPage);
            ++this.currentPage;
            return true;
        } else if (this.columnIndex >= 0) {
            if (this.columnIndex >= this.lineRemainder.length()) {
                return false;
            }

            cursor.ch = this.lineRemainder.charAt(this.columnIndex);
            ++this.columnIndex;
            return true;
        } else {
            // The lowest level whose fieldTypes entry is at least 0 wins. That entry is used as
            // the read index into fieldLabels[level].
            for (int level = 0; level < this.count; ++level) {
                if (this.fieldTypes[level] >= 0) {
                    if (this.fieldTypes[level] >= this.fieldLabels[level].length()) {
                        return false;
                    }

                    cursor.ch = this.fieldLabels[level].charAt(this.fieldTypes[level]);
                    this.fieldTypes[level]++;
                    return true;
                }
            }

            // Defaults are searched from the innermost level outward, so a nested segment is read
            // before the segment enclosing it.
            for (int level = this.count - 1; level >= 0; --level) {
                if (this.fieldAlign[level] >= 0) {
                    if (this.fieldAlign[level] >= this.fieldDefaults[level].length()) {
                        return false;
                    }

                    cursor.ch = this.fieldDefaults[level].charAt(this.fieldAlign[level]);
                    this.fieldAlign[level]++;

                    // A character replayed from a default at this level is captured only by the
                    // levels inside it. Copying stops after the first level with an open list, so
                    // outer levels do not receive the same character twice.
                    for (int inner = level + 1; inner < this.count; ++inner) {
                        if (this.listOpen[inner]) {
                            this.listBuffer.append(cursor.ch);
                        }

                        if (this.pageOpen[inner]) {
                            this.pageBuffer.append(cursor.ch);
                        }

                        if (this.listOpen[inner]) {
                            break;
                        }
                    }

                    return true;
                }
            }

            boolean read = this.reader.readChar(cursor);
            if (read) {
                // Capture into outputBuffer and builder happens only for characters from the
                // reader, never for replayed text.
                if (this.suppressed) {
                    this.outputBuffer.append(cursor.ch);
                }

                if (this.inPlaceholder) {
                    this.builder.append(cursor.ch);
                }

                // Reader characters are captured from level 0 inward, again stopping after the
                // first level whose list is open.
                for (int level = 0; level < this.count; ++level) {
                    if (this.listOpen[level]) {
                        this.listBuffer.append(cursor.ch);
                    }

                    if (this.pageOpen[level]) {
                        this.pageBuffer.append(cursor.ch);
                    }

                    if (this.listOpen[level]) {
                        break;
                    }
                }
            }

            return read;
        }
    }

    boolean layoutPassJ() {
        if (this.lastHeight2 == 0.0) {
            return true;
        }

        StringHolder text = new StringHolder("");
        String[] args = new String[60];
        CommandArgs commandArgs = new CommandArgs(0);
        this.columnIndex = 0;
        this.offsetX = 0.0;

        for (boolean more = this.processCommand(text, args, commandArgs); more; more = !this.printEnabled ? this.processCommand(text, args, commandArgs) : this.processCommand(text, args, commandArgs)) {
        }

        this.columnIndex = -1;
        return true;
    }

    // Takes from the holder the longest run of words that fits in maxWidth, or up to the next CR
    String takeLineByWidth(boolean printerFonts, BitmapCanvasPair canvasPair, StringHolder text, double maxWidth) {
        // Empty input returns "". A CR ends the line only if the text before it fits. Otherwise
        // wrapping goes by spaces and the CR stays inside a word.
        if (text.value.equals("")) {
            return "";
        }

        int breakIndex = text.value.indexOf('\r');
        if (breakIndex >= 0 && this.measureStringWidth(printerFonts, canvasPair, CUtil.left(text.value, breakIndex)) <= maxWidth) {
            String line = CUtil.left(text.value, breakIndex);
            text.value = CUtil.fromIndex(text.value, breakIndex + 1);
            return line;
        }

        int spaceIndex = text.value.indexOf(' ');
        if (spaceIndex < 0) {
            // Text with no space is returned whole, even if it is too wide, and the holder is
            // emptied.
            String line = text.value;
            text.value = "";
            return line;
        }

        String line = CUtil.left(text.value, spaceIndex);
        text.value = CUtil.fromIndex(text.value, spaceIndex + 1);
        // The first word is always taken, even when it is wider than maxWidth, so a call on
        // non-empty text always consumes some input.
        if (this.measureStringWidth(printerFonts, canvasPair, line) > maxWidth) {
            return line;
        }

        while (true) {
            int nextSpace = text.value.indexOf(' ');
            if ((nextSpace < 0
                    ? this.measureStringWidth(printerFonts, canvasPair, line + " " + text.value)
                    : this.measureStringWidth(printerFonts, canvasPair, line + " " + CUtil.left(text.value, nextSpace))) > maxWidth) {
                return line;
            }

            if (nextSpace < 0) {
                break;
            }

            // The space between two words is consumed here and never starts the next line.
            line = line + " " + CUtil.left(text.value, nextSpace);
            text.value = CUtil.fromIndex(text.value, nextSpace + 1);
        }

        line = line + " " + text.value;
        text.value = "";
        return line;
    }

    boolean layoutPassI(BitmapCanvasPair canvasPair, boolean printerFonts, boolean measureOnly) {
        StringHolder text = new StringHolder("");
        String[] args = new String[60];
        CommandArgs commandArgs = new CommandArgs(0);
        // With currentPage at 0, nextChar replays pendingText first. Afterwards each level with a
        // pending default runs in order from level 0, and the first failure ends the pass with
        // false.
        this.currentPage = 0;

        for (boolean more = this.executeCommand(text, args, commandArgs, canvasPair, printerFonts, measureOnly, false); more; more = !this.printEnabled
                ? this.executeCommand(text, args, commandArgs, canvasPair, printerFonts, measureOnly, false)
                : this.executeCommand(text, args, commandArgs, canvasPair, printerFonts, measureOnly, false)) {
        }

        this.currentPage = -1;

        for (int level = 0; level < this.count; ++level) {
            if (this.fieldAlign[level] >= 0 && !this.runSectionWithFlags(level, canvasPair, printerFonts, measureOnly)) {
                return false;
            }
        }

        return true;
    }

    // Width is measured with getTextWidth in metric mode -3, otherwise as a character count
    String takeLineByMixedWidth(StringHolder text, int maxWidth) {
        if (text.value.equals("")) {
            return "";
        }

        int breakIndex = text.value.indexOf('\r');
        if (breakIndex >= 0
                && (CDadosCarregados.fontMetricMode == -3 ? this.getTextWidth(CUtil.left(text.value, breakIndex)) : CUtil.left(text.value, breakIndex).length()) <= maxWidth) {
            String line = CUtil.left(text.value, breakIndex);
            text.value = CUtil.fromIndex(text.value, breakIndex + 1);
            return line;
        }

        int spaceIndex = text.value.indexOf(' ');
        if (spaceIndex < 0) {
            // Text with no space is cut by fitTextBasic, and anything beyond the cut is discarded
            // because the holder is emptied.
            String line = this.fitTextBasic(text.value, maxWidth);
            text.value = "";
            return line;
        }

        String line = CUtil.left(text.value, spaceIndex);
        text.value = CUtil.fromIndex(text.value, spaceIndex + 1);
        double lineWidth = CDadosCarregados.fontMetricMode == -3 ? this.getTextWidth(line) : line.length();
        double limit = maxWidth;
        if (lineWidth > limit) {
            // An over-wide first word is cut to fit. Its remainder has already left text and will
            // not come back on a later call.
            return this.fitTextBasic(line, limit);
        }

        while (true) {
            int nextSpace = text.value.indexOf(' ');
            double candidateWidth;
            if (nextSpace < 0) {
                if (CDadosCarregados.fontMetricMode == -3) {
                    candidateWidth = this.getTextWidth(line + " " + text.value);
                } else {
                    candidateWidth = (line + " " + text.value).length();
                }
            } else if (CDadosCarregados.fontMetricMode == -3) {
                candidateWidth = this.getTextWidth(line + " " + CUtil.left(text.value, nextSpace));
            } else {
                candidateWidth = (line + " " + CUtil.left(text.value, nextSpace)).length();
            }

            if (candidateWidth > limit) {
                return line;
            }

            if (nextSpace < 0) {
                break;
            }

            line = line + " " + CUtil.left(text.value, nextSpace);
            text.value = CUtil.fromIndex(text.value, nextSpace + 1);
        }

        line = line + " " + text.value;
        text.value = "";
        return line;
    }

    boolean layoutSegmentsJ() {
        StringHolder text = new StringHolder("");
        String[] args = new String[60];
        CommandArgs commandArgs = new CommandArgs(0);
        this.currentPage = 0;

        for (boolean more = this.processCommand(text, args, commandArgs); more; more = !this.printEnabled ? this.processCommand(text, args, commandArgs) : this.processCommand(text, args, commandArgs)) {
        }

        this.currentPage = -1;

        for (int level = 0; level < this.count; ++level) {
            if (this.fieldAlign[level] >= 0 && !this.layoutSegmentJ(level)) {
                return false;
            }
        }

        return true;
    }

    double measureStringWidth(boolean printerFonts, BitmapCanvasPair canvasPair, String text) {
        double width;
        if (printerFonts) {
            CommandArgs measured = new CommandArgs(0);
            StringHolder detail = new StringHolder("");
            // A non-zero result from measureText makes the string count as zero width, so the
            // wrapping code treats it as fitting.
            if (this.printer.measureText(text, 1056, measured, detail) != 0) {
                return 0.0;
            }

            width = measured.value;
        } else {
            width = canvasPair.paint.measureText(text);
        }

        // Both measuring paths divide by scaleFactor2, giving the same unit that measureHpdfWidth
        // uses.
        return width / this.scaleFactor2;
    }

    boolean layoutSegmentsK() {
        StringHolder text = new StringHolder("");
        String[] args = new String[60];
        CommandArgs commandArgs = new CommandArgs(0);
        this.currentPage = 0;

        for (boolean more = this.execute(text, args, commandArgs); more; more = !this.printEnabled ? this.execute(text, args, commandArgs) : this.execute(text, args, commandArgs)) {
        }

        this.currentPage = -1;

        for (int level = 0; level < this.count; ++level) {
            if (this.fieldAlign[level] >= 0 && !this.layoutSegmentK(level)) {
                return false;
            }
        }

        return true;
    }

    String takeLineByFontWidth(StringHolder text, int maxWidth) {
        if (text.value.equals("")) {
            return "";
        }

        int breakIndex = text.value.indexOf('\r');
        if (breakIndex >= 0 && this.measureTextWidth(CUtil.left(text.value, breakIndex)) <= maxWidth) {
            String line = CUtil.left(text.value, breakIndex);
            text.value = CUtil.fromIndex(text.value, breakIndex + 1);
            return line;
        }

        int spaceIndex = text.value.indexOf(' ');
        if (spaceIndex < 0) {
            // Text with no space is cut by fitTextBasic, and the remainder is lost when the holder
            // is emptied.
            String line = this.fitTextBasic(text.value, maxWidth);
            text.value = "";
            return line;
        }

        String line = CUtil.left(text.value, spaceIndex);
        text.value = CUtil.fromIndex(text.value, spaceIndex + 1);
        double lineWidth = this.measureTextWidth(line);
        double limit = maxWidth;
        if (lineWidth > limit) {
            // Only the first word can be cut. Later words that do not fit stay in text for the
            // next call.
            return this.fitTextBasic(line, limit);
        }

        while (true) {
            int nextSpace = text.value.indexOf(' ');
            if ((nextSpace < 0
                    ? this.measureTextWidth(line + " " + text.value)
                    : this.measureTextWidth(line + " " + CUtil.left(text.value, nextSpace))) > limit) {
                return line;
            }

            if (nextSpace < 0) {
                break;
            }

            line = line + " " + CUtil.left(text.value, nextSpace);
            text.value = CUtil.fromIndex(text.value, nextSpace + 1);
        }

        line = line + " " + text.value;
        text.value = "";
        return line;
    }

    boolean layoutPassL() {
        if (this.lastHeight2 == 0.0) {
            return true;
        }

        StringHolder text = new StringHolder("");
        String[] args = new String[60];
        CommandArgs commandArgs = new CommandArgs(0);
        this.columnIndex = 0;
        this.offsetX = 0.0;

        for (boolean more = this.runSection2(text, args, commandArgs); more; more = !this.printEnabled ? this.runSection2(text, args, commandArgs) : this.runSection2(text, args, commandArgs)) {
        }

        this.columnIndex = -1;

        // Pad with filler lines down to the bottom margin
        while (this.currentLine < this.pageHeight - this.marginBottom) {
            this.lineBuffer = this.lineBuffer + this.padText;
            this.currentLine += 1.0;
        }

        return true;
    }

    boolean layoutSegmentsL() {
        StringHolder text = new StringHolder("");
        String[] args = new String[60];
        CommandArgs commandArgs = new CommandArgs(0);
        // The blank lines and margin padding are appended to lineBuffer before the section runs,
        // so they come before its output.
        this.currentPage = 0;

        for (int line = 0; line < this.blankLines; ++line) {
            this.lineBuffer = this.lineBuffer + " " + this.padText;
        }

        if (this.marginBottom > 0.0) {
            // The count is compared as a double, so a fractional margin rounds up: a marginBottom
            // of 2.5 adds three padding entries.
            for (int line = 0; line < this.marginBottom; ++line) {
                this.lineBuffer = this.lineBuffer + " " + this.padText;
            }
        }

        if (this.leftMargin > 0.0) {
            // The margin is truncated to whole spaces: a leftMargin of 3.7 adds 3 spaces.
            this.lineBuffer = this.lineBuffer + CUtil.repeat(" ", (int) this.leftMargin);
        }

        for (boolean more = this.runSection2(text, args, commandArgs); more; more = !this.printEnabled ? this.runSection2(text, args, commandArgs) : this.runSection2(text, args, commandArgs)) {
        }

        this.currentPage = -1;

        for (int level = 0; level < this.count; ++level) {
            if (this.fieldAlign[level] >= 0 && !this.layoutSegmentL(level)) {
                return false;
            }
        }

        return true;
    }

    float measureHpdfWidth(String text) {
        return (float) (HPDFDOC.GetTextWidth(text) / this.scaleFactor2);
    }

    String takeLineByScale(StringHolder text, float maxWidth) {
        if (text.value.equals("")) {
            return "";
        }

        int breakIndex = text.value.indexOf('\r');
        if (breakIndex >= 0 && this.measureHpdfWidth(CUtil.left(text.value, breakIndex)) <= maxWidth) {
            String line = CUtil.left(text.value, breakIndex);
            text.value = CUtil.fromIndex(text.value, breakIndex + 1);
            return line;
        }

        int spaceIndex = text.value.indexOf(' ');
        if (spaceIndex < 0) {
            // Text with no space is truncated to maxWidth, and the holder is emptied.
            String line = this.truncateToWidth(text.value, maxWidth);
            text.value = "";
            return line;
        }

        String line = CUtil.left(text.value, spaceIndex);
        text.value = CUtil.fromIndex(text.value, spaceIndex + 1);
        if (this.measureHpdfWidth(line) > maxWidth) {
            // An over-wide first word is truncated, and its tail is not returned later.
            return this.truncateToWidth(line, maxWidth);
        }

        while (true) {
            int nextSpace = text.value.indexOf(' ');
            if ((nextSpace < 0
                    ? this.measureHpdfWidth(line + " " + text.value)
                    : this.measureHpdfWidth(line + " " + CUtil.left(text.value, nextSpace))) > maxWidth) {
                return line;
            }

            if (nextSpace < 0) {
                break;
            }

            line = line + " " + CUtil.left(text.value, nextSpace);
            text.value = CUtil.fromIndex(text.value, nextSpace + 1);
        }

        line = line + " " + text.value;
        text.value = "";
        return line;
    }

    boolean layoutPassM() {
        if (this.lastHeight2 == 0.0) {
            return true;
        }

        StringHolder text = new StringHolder("");
        String[] args = new String[60];
        CommandArgs commandArgs = new CommandArgs(0);
        this.columnIndex = 0;
        this.offsetX = 0.0;

        for (boolean more = this.processCommand2(text, args, commandArgs); more; more = !this.printEnabled ? this.processCommand2(text, args, commandArgs) : this.processCommand2(text, args, commandArgs)) {
        }

        this.columnIndex = -1;
        return true;
    }

    // Same word wrapping as the other takeLine methods, measured in characters
    String takeLineByLength(StringHolder text, int maxLength) {
        if (text.value.equals("")) {
            return "";
        }

        int breakIndex = text.value.indexOf('\r');
        // Example: with "ab cd ef" and maxLength 5, the call returns "ab cd" and leaves "ef".
        if (breakIndex >= 0 && CUtil.left(text.value, breakIndex).length() <= maxLength) {
            String line = CUtil.left(text.value, breakIndex);
            text.value = CUtil.fromIndex(text.value, breakIndex + 1);
            return line;
        }

        int spaceIndex = text.value.indexOf(' ');
        if (spaceIndex < 0) {
            // Text with no space is cut to maxLength characters, and the rest is discarded.
            String line = CUtil.left(text.value, maxLength);
            text.value = "";
            return line;
        }

        String line = CUtil.left(text.value, spaceIndex);
        text.value = CUtil.fromIndex(text.value, spaceIndex + 1);
        if (line.length() > maxLength) {
            // An over-long first word is cut to maxLength characters. Its tail has already been
            // removed from text.
            return CUtil.left(line, maxLength);
        }

        while (true) {
            int nextSpace = text.value.indexOf(' ');
            if ((nextSpace < 0
                    ? (line + " " + text.value).length()
                    : (line + " " + CUtil.left(text.value, nextSpace)).length()) > maxLength) {
                return line;
            }

            if (nextSpace < 0) {
                break;
            }

            line = line + " " + CUtil.left(text.value, nextSpace);
            text.value = CUtil.fromIndex(text.value, nextSpace + 1);
        }

        line = line + " " + text.value;
        text.value = "";
        return line;
    }

}
