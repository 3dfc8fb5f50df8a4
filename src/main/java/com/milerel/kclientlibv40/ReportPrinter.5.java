package com.milerel.kclientlibv40;

import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.pdf.PdfDocument;

import java.io.File;
import java.io.FileInputStream;

public class ReportPrinter {

    boolean debugMode;
    CMyFormDlg formDlg = null;

    String basePath;
    BluetoothSocket bluetoothSocket2;
    double cursorX;
    String dateFormat;
    boolean ready;
    boolean underline;

    String buffer2 = "";
    /**
     * Vertical position in layout units. TP and EP reset it, and feeds and y -2 placement advance
     * it.
     */
    double currentY;
    boolean bold;

    int lineIndex;

    int columnIndex;

    boolean suppressed;
    double leftMargin;
    boolean wrapEnabled;
    /**
     * Height recorded by IM or IB for the next BR check; -1 means none.
     */
    double lastHeight;
    boolean isInverted;
    String dText;
    String cText;
    StringBuilder listBuffer;
    StringHolder listIdHolder;

    StringBuilder pageBuffer;
    StringHolder lineTextBuffer;
    StringBuilder builder2;
    StringBuilder builder;
    boolean appendMode;
    String accumulatedText;
    /**
     * Added to absolute y positions by IB and LN, grown by CM, and reset by PF.
     */
    double offsetX;
    int bitmapCount;

    double listValues[];
    String fieldDefaults[];
    int tempFileCounter;
    boolean listOpen[];
    String fieldLabels[];

    boolean printEnabled;
    boolean pageOpen[];
    PdfDocument.Page page;
    boolean inFrame;
    double marginLeft;
    String fontName;
    double lastHeight3;
    int pageNumber;
    String timeFormat;
    int pageTotal;
    double fontSize;
    String tipCode;

    int copies;
    int currentPage;

    boolean inPlaceholder;

    String pendingText;
    PdfDocument pdfDocument = null;
    String appDir;
    String statusText;
    double scaleFactor;
    double lineSpacing;


    // Handles one layout tag with its parameters; returns false when the tag fails
    boolean processCommand(StringHolder token, String[] params, CommandArgs cmdArgs) {

        StringHolder line = new StringHolder("");


        // The tag's inline text is read into line, and a read failure fails the whole tag.
        if (!readTag(token, params, cmdArgs, line)) {
            return (false);
        }


        // /IF and EL are evaluated before the printEnabled check, so a false branch can still be
        // closed or switched and printing turned back on.
        if (token.value.equalsIgnoreCase("/IF") || token.value.equalsIgnoreCase("EL")) {
            return (evaluateCondition(token, params, cmdArgs));
        } else {

            // While printing is disabled, every other tag is accepted without effect, including
            // the block tags PH, PD and LP.
            if (!printEnabled) {
                return (true);
            }

            // ESC (27) prefixes the printer commands below. ESC '3' followed by a value sets line
            // spacing, and ESC '2' restores the default spacing.
            String escChar = String.valueOf((char) 27);


            // While suppressed, or while a LP block is still open, no drawing tags run. Control
            // falls through to the block-capture tags below, and any other tag is ignored with
            // true.
            if (!suppressed && !hasStaticFields()) {


                if (token.value.equalsIgnoreCase("IF") || token.value.equalsIgnoreCase("IA") || token.value.equalsIgnoreCase("IO")) {

                    return (evaluateCondition(token, params, cmdArgs));


                } else if (token.value.equalsIgnoreCase("SQ") || token.value.equalsIgnoreCase("DM") || token.value.equalsIgnoreCase("HM")
                        || token.value.equalsIgnoreCase("DS") || token.value.equalsIgnoreCase("TS") || token.value.equalsIgnoreCase("NL")
                        || token.value.equalsIgnoreCase("MM") || token.value.equalsIgnoreCase("SP") || token.value.equalsIgnoreCase("CR")
                        || token.value.equalsIgnoreCase("PI")) {

                    return (processExtendedCommand(token, params, cmdArgs, line));
                } else if (token.value.equalsIgnoreCase("TP")) {


                    if (cmdArgs.count != 0) {
                        logError(980, CDadosCarregados.formatMessage(5, "TP", -1, ""));
                        return (false);
                    }

                    // A new page resets currentY to the top and advances pageNumber before
                    // layoutSegmentsJ runs.
                    writeString("\n");
                    currentY = 0;
                    pageNumber = pageNumber + 1;


                    if (!layoutSegmentsJ()) {
                        return (false);
                    }


                    return (true);
                } else if (token.value.equalsIgnoreCase("NC")) {


                    if (cmdArgs.count != 0) {
                        logError(978, CDadosCarregados.formatMessage(5, "NC", -1, ""));
                        return (false);
                    }


                    // The inline text is written raw, without replaceCharacters, unlike CT, CA and
                    // DN.
                    writeString(line.value);
                    return (true);
                } else if (token.value.equalsIgnoreCase("PN")) {


                    String s;
                    if (cmdArgs.count != 4) {
                        logError(976, CDadosCarregados.formatMessage(5, "PN", -1, ""));
                        return (false);
                    }

                    s = CUtil.IntToString(pageNumber);

                    if (appendMode) {
                        accumulatedText = accumulatedText + s;
                        return (true);
                    } else {


                        return (printBlockField(s, params[0], params[1], params[2], params[3]));
                    }
                } else if (token.value.equalsIgnoreCase("PT")) {


                    String s;
                    if (cmdArgs.count != 4) {
                        logError(977, CDadosCarregados.formatMessage(5, "PT", -1, ""));
                        return (false);
                    }

                    s = CUtil.IntToString(pageTotal);

                    // String concatenation never yields null, so append mode returns true here,
                    // the same as PN.
                    return (appendMode ? (accumulatedText = accumulatedText + s) != null : printBlockField(s, params[0], params[1], params[2], params[3]));
                } else if (token.value.equalsIgnoreCase("HA")) {

                    StringHolder date;
                    StringHolder time;

                    if (cmdArgs.count != 4) {
                        logError(975, CDadosCarregados.formatMessage(5, "HA", -1, ""));
                        return (false);
                    }

                    date = new StringHolder("");
                    time = new StringHolder("");
                    CUtil.getCurrentDateTime(date, time);

                    time.value = CUtil.formatTime(time.value, timeFormat);

                    if (appendMode) {
                        accumulatedText = accumulatedText + time.value;
                        return (true);
                    } else {


                        return (printBlockField(time.value, params[0], params[1], params[2], params[3]));
                    }
                } else if (token.value.equalsIgnoreCase("DA")) {

                    StringHolder date;


                    if (cmdArgs.count != 4) {
                        logError(974, CDadosCarregados.formatMessage(5, "DA", -1, ""));
                        return (false);
                    }


                    date = new StringHolder("");
                    CUtil.getCurrentDateTime(date, new StringHolder(""));

                    date.value = CUtil.formatDate(date.value, dateFormat);


                    if (appendMode) {
                        accumulatedText = accumulatedText + date.value;
                        return (true);
                    } else {


                        return (printBlockField(date.value, params[0], params[1], params[2], params[3]));
                    }
                } else if (token.value.equalsIgnoreCase("BR")) {

                    double x;
                    int z;


                    if (cmdArgs.count != 0 && cmdArgs.count != 1) {
                        logError(973, CDadosCarregados.formatMessage(5, "BR", -1, ""));
                        return (false);
                    }


                    z = 1;
                    if (cmdArgs.count == 1) {
                        x = CUtil.StringToDouble(params[0]);
                        z = (int) x;
                    }


                    // A BR whose count equals the height just stored by IM or IB is swallowed
                    // without output. lastHeight is reset to -1 either way, so only the first BR
                    // after that IM or IB is affected.
                    if (lastHeight >= 0) {
                        if (z == (int) lastHeight) {
                            lastHeight = -1;
                            return (true);
                        }
                        lastHeight = -1;
                    }

                    if (appendMode) {
                        for (x = 0; x < z; x++) {
                            accumulatedText = accumulatedText + "\n";
                        }
                        return (true);
                    } else {

                        // With no count, one newline is written and currentY is not changed. A
                        // count of zero or less writes nothing.
                        if (cmdArgs.count == 0) {
                            writeString("\n");
                        } else {
                            x = z;
                            if (x < 0) {
                                x = 0;
                            }
                            if (x > 0) {
                                double scale, y;
                                // feed in steps of at most 255 dots
                                while (x > 0) {
                                    // Each step is capped at floor(255 / scaleFactor) units, so
                                    // the dot count sent with ESC '3' never exceeds 255. For
                                    // example, scaleFactor 8 gives steps of 31 units (248 dots),
                                    // and a 70-unit feed goes out as 31, 31 and 8, advancing
                                    // currentY by 70. ESC '2' then restores the default line
                                    // spacing.
                                    scale = scaleFactor;
                                    y = 255 / scale;
                                    y = Math.floor(y);
                                    y = Math.min(y, x);
                                    writeString(escChar + "3" + toTwoBytes((int) (y * scaleFactor)) + "\n");
                                    x = x - y;
                                    currentY = currentY + y;
                                }
                                writeString(escChar + "2");
                            }
                        }
                        return (true);
                    }
                } else if (token.value.equalsIgnoreCase("AP")) {


                    if (cmdArgs.count != 0) {
                        logError(971, CDadosCarregados.formatMessage(5, "AP", -1, ""));
                        return (false);
                    }

                    // A second AP discards any text collected so far.
                    accumulatedText = "";
                    appendMode = true;
                    return (true);
                } else if (token.value.equalsIgnoreCase("/AP")) {


                    if (cmdArgs.count != 4) {
                        logError(972, CDadosCarregados.formatMessage(5, "/AP", -1, ""));
                        return (false);
                    }

                    // appendMode is cleared only when the parameter count is right. A bad /AP
                    // leaves text accumulating.
                    appendMode = false;
                    return (printBlockField(accumulatedText, params[0], params[1], params[2], params[3]));
                } else if (token.value.equalsIgnoreCase("DN")) {


                    if (cmdArgs.count != 5) {
                        logError(967, CDadosCarregados.formatMessage(5, "DN", -1, ""));
                        return (false);
                    }


                    // The text is printed only for the copy number given in params[0].
                    if (copies != CUtil.StringToInt(params[0])) {
                        return (true);
                    }


                    line.value = replaceCharacters(line.value);


                    if (appendMode) {
                        accumulatedText = accumulatedText + line.value;
                        return (true);
                    } else {


                        return (printBlockField(line.value, params[1], params[2], params[3], params[4]));
                    }
                } else if (token.value.equalsIgnoreCase("CM")) {
                    double dy;
                    boolean firstLine;


                    StringHolder text;
                    if (cmdArgs.count != 9) {
                        logError(966, CDadosCarregados.formatMessage(5, "CM", -1, ""));
                        return (false);
                    }

                    text = new StringHolder(formatField(params[0], params[1], params[2], params[7]));
                    dy = CUtil.StringToDouble(params[8]);
                    text.value = replaceCharacters(text.value);
                    if (appendMode) {
                        accumulatedText = accumulatedText + text.value;
                        return (true);
                    }
                    if (dy >= 0) {
                        String s;
                        String newY;


                        // print lines only while they fit into the given height
                        dy = currentY + dy;


                        text.value = normalizeNewlines(text.value);

                        // With a non-negative height, lines are printed only while currentY +
                        // lineSpacing stays below bottom. For example, currentY 10 and height 20
                        // give bottom 30, so lines print while currentY < 26. The first line uses
                        // the y from params[5], and later lines use -2.
                        s = takeLineByFontWidth(text, (int) CUtil.StringToDouble(params[6]));
                        newY = params[5];
                        // When nothing fits or the text is empty, an empty field is still printed
                        // at the given position.
                        if (s.equals("") || currentY + lineSpacing >= dy) {

                            return (printBlockField("", params[3], params[4], params[5], params[6]));

                        } else {
                            while (!s.equals("") && currentY + lineSpacing < dy) {
                                if (!s.equals("")) {
                                    if (!printBlockField(s, params[3], params[4], newY, params[6])) {
                                        return (false);
                                    }
                                }
                                s = takeLineByFontWidth(text, (int) CUtil.StringToDouble(params[6]));
                                newY = "-2";
                            }
                            return (true);
                        }
                    } else {


                        text.value = normalizeNewlines(text.value);


                        firstLine = true;
                        String s = takeLineByFontWidth(text,
                                (int) CUtil.StringToDouble(params[6]));
                        // The loop runs while either the taken line or the remaining text is
                        // non-empty, so blank lines inside the text are printed as empty fields.
                        while (!s.equals("") || !text.value.equals("")) {

                            if (firstLine) {
                                firstLine = false;

                            } else {

                                // This changes the caller's params array: after the first line, a
                                // y of -1 becomes -2.
                                if (params[5].equals("-1")) {
                                    params[5] = "-2";
                                }


                                // For an absolute y, each further line shifts offsetX by one line
                                // height. offsetX is later added to absolute y positions in IB and
                                // LN.
                                if (CUtil.StringToDouble(params[5]) >= 0) {
                                    offsetX += computeLineHeight();
                                }
                            }


                            if (!printBlockField(s, params[3], params[4], params[5], params[6])) {
                                return (false);
                            }
                            s = takeLineByFontWidth(text, (int) CUtil.StringToDouble(params[6]));
                        }


                        return (true);
                    }
                } else if (token.value.equalsIgnoreCase("CA")) {


                    String s;
                    if (cmdArgs.count != 8) {
                        logError(965, CDadosCarregados.formatMessage(5, "CA", -1, ""));
                        return (false);
                    }

                    s = formatField(params[0], params[1], params[2], params[7]);

                    s = replaceCharacters(s);


                    if (appendMode) {
                        accumulatedText = accumulatedText + s;
                        return (true);
                    } else {


                        return (printBlockField(s, params[3], params[4], params[5], params[6]));
                    }
                } else if (token.value.equalsIgnoreCase("CT")) {


                    if (cmdArgs.count != 4) {
                        logError(964, CDadosCarregados.formatMessage(5, "CT", -1, ""));
                        return (false);
                    }

                    line.value = replaceCharacters(line.value);


                    if (appendMode) {
                        accumulatedText = accumulatedText + line.value;
                        return (true);
                    } else {


                        return (printBlockField(line.value, params[0], params[1], params[2], params[3]));
                    }
                } else if (token.value.equalsIgnoreCase("BD")) {

                    if (cmdArgs.count != 1) {
                        logError(957, CDadosCarregados.formatMessage(5, "BD", -1, ""));
                        return (false);
                    }
                    // Any non-zero integer turns the style on. sendPrintMode sends the combined
                    // current style.
                    bold = ((CUtil.StringToInt(params[0]) != 0));
                    sendPrintMode();
                    return (true);
                } else if (token.value.equalsIgnoreCase("UN")) {


                    if (cmdArgs.count != 1) {
                        logError(958, CDadosCarregados.formatMessage(5, "UN", -1, ""));
                        return (false);
                    }
                    underline = ((CUtil.StringToInt(params[0]) != 0));
                    sendPrintMode();
                    return (true);
                } else if (token.value.equalsIgnoreCase("FN")) {

                    if (cmdArgs.count != 1) {
                        logError(959, CDadosCarregados.formatMessage(5, "FN", -1, ""));
                        return (false);
                    }

                    fontName = params[0];
                    sendPrintMode();
                    return (true);
                } else if (token.value.equalsIgnoreCase("FS")) {


                    if (cmdArgs.count != 1) {
                        logError(960, CDadosCarregados.formatMessage(5, "FS", -1, ""));
                        return (false);
                    }
                    fontSize = CUtil.StringToDouble(params[0]);
                    sendPrintMode();
                    return (true);
                } else if (token.value.equalsIgnoreCase("IM")) {

                    String imagePath;
                    String fitMode = "0";
                    double xDbl;
                    int w;
                    int h;
                    Bitmap bitmap;
                    double ty;


                    if (cmdArgs.count != 5) {
                        logError(961, CDadosCarregados.formatMessage(5, "IM", -1, ""));
                        return (false);
                    }


                    imagePath = CUtil.fixPath(line.value);

                    if (!imagePath.startsWith("/")) {
                        imagePath = appDir + "/" + imagePath;
                    }


                    String rotation = params[4];

                    // modes 2 and 3 silently skip a missing image
                    if (rotation.equals("2") || rotation.equals("3")) {

                        if (line.value.length() == 0) {
                            return (true);
                        }
                        if (!CUtil.fileExists(imagePath)) {
                            return (true);
                        }
                    }

                    try {
                        FileInputStream fis = new FileInputStream(imagePath);
                        bitmap = BitmapFactory.decodeStream(fis);
                    } catch (Exception e) {
                        logError(810, "Error opening image file for printing!\r\n" + e.getMessage());
                        return (false);
                    }


                    ty = CUtil.StringToDouble(params[1]);
                    w = CUtil.StringToInt(params[2]);
                    h = CUtil.StringToInt(params[3]);
                    // This stores the raw h parameter before any fitting, so a following BR with
                    // the same count is skipped.
                    lastHeight = h;


                    // modes 1 and 3 fit the image into the given size
                    if ((!rotation.equals("1") && !rotation.equals("3")) || w != 0 || h != 0) {
                        fitMode = rotation;
                    }
                    if (fitMode.equals("1") || fitMode.equals("3")) {
                        DoubleHolder w2 = new DoubleHolder(w);
                        DoubleHolder h2 = new DoubleHolder(h);
                        // Bitmap pixels divided by scaleFactor give layout units. For example, a
                        // 400-pixel-wide image at scaleFactor 8 is 50 units wide.
                        computeScale(bitmap.getWidth() / this.scaleFactor, bitmap.getHeight() / this.scaleFactor, w2.value, h2.value, w2, h2);

                        w = (int) w2.value;
                        h = (int) h2.value;
                    }


                    if (w == 0) {
                        w = (int) (bitmap.getWidth() / this.scaleFactor);
                    }
                    if (h == 0) {
                        h = (int) (bitmap.getHeight() / this.scaleFactor);
                    }


                    if (w != bitmap.getWidth() / this.scaleFactor || h != bitmap.getHeight() / this.scaleFactor) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, (int) (w * this.scaleFactor), (int) (h * this.scaleFactor), true);
                    }

                    // A non-negative y only feeds forward from currentY and never moves back up. A
                    // y of -1 stays on the current line. Any other negative y writes one newline,
                    // which does not change currentY.
                    if (ty >= 0) {
                        xDbl = Math.floor(ty - currentY);
                        if (xDbl < 0) {
                            xDbl = 0;
                        }
                        if (xDbl > 0) {
                            double scale, y;
                            // feed in steps of at most 255 dots
                            while (xDbl > 0) {
                                scale = scaleFactor;
                                y = 255 / scale;
                                y = Math.floor(y);
                                y = Math.min(y, xDbl);
                                writeString(escChar + "3" + toTwoBytes((int) (y * scaleFactor)) + "\n");
                                xDbl = xDbl - y;
                                currentY = currentY + y;
                            }
                            writeString(escChar + "2");
                        }
                    } else if (ty != -1) {
                        writeString("\n");
                    }


                    // This is the final height after fitting or defaulting. IB and LN use it to
                    // stack an element at y -2 directly below this image.
                    lastHeight3 = h;

                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    Math.ceil(width / 8.0);
                    if (width != 0 && height != 0 && bitmap != null) {
                        // The scaled bitmap is written to a single fixed temp file that is
                        // overwritten on every IM, and save errors are ignored. If the bitmap has
                        // zero width or height, imagePath still points at the source file.
                        imagePath = appDir + "/K_PRINT_TEMP.BMP";
                        try {
                            CUtil.saveBitmap(bitmap, CDadosCarregados.printImageFormat, true, imagePath, false);
                        } catch (Exception ignored) {
                        }
                    }

                    // Line spacing is set to 24 dots while the bitmap is sent. ESC '2' restores
                    // the default even when printBitmap fails, because the result is returned only
                    // after the restore.
                    writeString(escChar + "3" + (char) 24);


                    // The horizontal offset is converted to dots: (x + marginLeft) * scaleFactor.
                    boolean result = printBitmap(imagePath, (CUtil.StringToDouble(params[0]) + this.marginLeft) * this.scaleFactor);


                    writeString(escChar + "2");


                    return (result);
                } else if (token.value.equalsIgnoreCase("IB")) {
                    int orient;
                    int margin;
                    double lastY;
                    double lineX;
                    double thickness;
                    int height;
                    double widthCm;
                    boolean agc;
                    int wide;
                    double narrowWide;

                    if (cmdArgs.count != 14) {
                        logError(962, CDadosCarregados.formatMessage(5, "IB", -1, ""));
                        return (false);
                    }

                    String valor = formatField(params[0], params[1], "N", "-1");

                    valor = replaceCharacters(valor);

                    // An empty value prints nothing and leaves lastHeight and lastHeight3
                    // untouched.
                    if (valor.equals("")) {
                        return (true);
                    }

                    orient = CUtil.StringToInt(params[2]);
                    margin = CUtil.StringToInt(params[3]);
                    lineX = CUtil.StringToDouble(params[4]);
                    thickness = CUtil.StringToDouble(params[5]);
                    widthCm = CUtil.StringToDouble(params[6]);
                    agc = params[7].equals("1") || params[7].equals("Y");
                    wide = CUtil.StringToInt(params[8]);
                    narrowWide = CUtil.StringToDouble(params[9]);
                    height = CUtil.StringToInt(params[10]);
                    boolean largura = params[11].equals("1") || params[11].equals("Y");
                    int lastX = CUtil.StringToInt(params[12]);
                    boolean useStyledCommand = params[13].equals("1") || params[13].equals("Y");


                    lastHeight = widthCm;

                    // A non-negative y is absolute plus offsetX, and -1 means the current line.
                    // Any other negative y places the barcode below the last image or barcode and
                    // moves currentY there.
                    if (lineX >= 0) {
                        lastY = lineX + offsetX;

                    } else if (lineX == -1) {
                        lastY = currentY;
                    } else {

                        lastY = currentY + lastHeight3;
                        currentY = lastY;
                    }
                    // This stacks the next -2 element below this barcode.
                    lastHeight3 = widthCm;


                    // A non-empty styled command is written as is, and no bitmap is rendered.
                    if (useStyledCommand) {
                        String styledCommand = buildStyledCommand(valor, orient, (int) (margin + this.marginLeft), (int) lastY, (int) thickness, (int) widthCm, agc, wide, (int) narrowWide, height, largura, lastX);
                        if (styledCommand != "") {
                            writeString(styledCommand);
                            return (true);
                        }
                    }

                    try {
                        File dir = new File(CUtil.withTrailingSlash(basePath, false) + "KPrinter_Temp");
                        dir.mkdirs();
                    } catch (Exception ignored) {
                    }

                    String imagePath = CUtil.fixPath(CUtil.withTrailingSlash(basePath, false) + "KPrinter_Temp\\KPrinter_TempFile_" + CUtil.IntToString(tempFileCounter) + ".bmp");


                    // The counter gives each barcode its own temp file name.
                    tempFileCounter++;
                    int bpp;

                    // params[10] is passed on only when it is 90, 180 or 270; any other value
                    // becomes 0.
                    if (height == 90 || height == 180 || height == 270) {
                        bpp = height;
                    } else {
                        bpp = 0;
                    }


                    String strError = renderBarcodeImage(imagePath, valor, orient, (int) (thickness * this.scaleFactor), (int) (widthCm * this.scaleFactor), agc, wide, narrowWide, bpp, lastX, largura, 1, this.scaleFactor);


                    // A non-empty error string from rendering fails the tag with error 963.
                    if (!(strError.equals(""))) {
                        logError(963, CDadosCarregados.getMessage(23) + "\r\n" + strError);
                        return (false);
                    }

                    //print Bitmap

                    writeString(escChar + "3" + (char) 24);


                    boolean result = printBitmap(imagePath, (margin + this.marginLeft) * this.scaleFactor);


                    writeString(escChar + "2");


                    return (result);
                } else if (token.value.equalsIgnoreCase("LN")) {

                    double dx;
                    double dy;
                    double dlx;
                    double dly;
                    double dty;
                    double x;
                    double width;
                    String s;


                    if (cmdArgs.count != 5) {
                        logError(1008, CDadosCarregados.formatMessage(5, "LN", -1, ""));
                        return (false);
                    }

                    dx = CUtil.StringToDouble(params[0]);
                    dy = CUtil.StringToDouble(params[1]);
                    dlx = CUtil.StringToDouble(params[2]);
                    dly = CUtil.StringToDouble(params[3]);


                    if (dy >= 0) {
                        // With a non-negative y, both ends are shifted by offsetX. With a negative
                        // y, the end y is relative to the resolved start y.
                        dty = dy + offsetX;
                        dly = dly + offsetX;

                    } else {
                        if (dy == -1) {
                            dty = currentY;
                        } else {

                            dty = currentY + lastHeight3;
                            currentY = dty;
                        }
                        dly = dly + dty;
                    }


                    // only horizontal lines can be printed
                    if (dty != dly) {
                        // A line whose ends have different y values is skipped with true.
                        return (true);
                    }


                    // After the swap, dlx is the left end and width is not negative. For example,
                    // dx 10 and dlx 2 print 8 dashes starting at x 2.
                    if (!(dlx < dx)) {
                        x = dx;

                        dx = dlx;
                        dlx = x;


                    }

                    width = dx - dlx;
                    s = "";

                    // One dash is drawn per unit, rounded up. A width of 5.5 gives 6 dashes.
                    for (int i = 0; i < width; i++) {
                        s = s + "-";
                    }

                    // The original y parameter, not dty, is passed on.
                    return (printBlockField(s, "L", CUtil.DoubleToString(dlx, 12, 0), params[1], CUtil.DoubleToString(width, 12, 0)));
                } else if (token.value.equalsIgnoreCase("EP")) {


                    if (cmdArgs.count != 0) {
                        logError(956, CDadosCarregados.formatMessage(5, "EP", -1, ""));
                        return (false);
                    }


                    // beginPage is called only outside a frame when columnIndex is negative.
                    if (!inFrame && columnIndex < 0 && !beginPage()) {
                        return (false);
                    }

                    writeString("\n");
                    currentY = 0;
                    pageNumber++;


                    if (!layoutSegmentsJ()) {
                        return (false);
                    }


                    return (true);
                }
            }


            if (token.value.equalsIgnoreCase("PH")) {
                inPlaceholder = true;
                builder2 = new StringBuilder();
                return (true);
            } else if (token.value.equalsIgnoreCase("/PH")) {
                inPlaceholder = false;
                pendingText = builder2.toString();
                builder2 = null;
                if (pendingText.equals("")) {
                    return (true);
                }
                // drop the trailing closing tag
                while (!pendingText.endsWith("<")) {
                    pendingText = CUtil.deleteCharAt(pendingText, pendingText.length() - 1);
                }
                pendingText = CUtil.deleteCharAt(pendingText, pendingText.length() - 1);
                return (true);
            } else if (token.value.equalsIgnoreCase("PF")) {
                // PF resets offsetX. /PF leaves inFrame set.
                inFrame = true;
                offsetX = 0;
                return (true);
            } else if (token.value.equalsIgnoreCase("/PF")) {

                return (true);
            } else if (token.value.equalsIgnoreCase("PD")) {

                double d;
                int z;
                if (cmdArgs.count != 1) {
                    logError(981, CDadosCarregados.formatMessage(5, "PD", -1, ""));
                    return (false);
                }
                // The tag number is 1-based, and ensureFieldCapacity may adjust the resulting
                // index.
                d = CUtil.StringToInt(params[0]);
                d = d - 1;
                z = (int) d;
                z = ensureFieldCapacity(z);

                // A fresh buffer is started only for the outermost PD block.
                if (!hasDynamicFields()) {
                    pageBuffer = new StringBuilder();
                }
                pageOpen[z] = true;
                fieldLabels[z] = "";
                // The index goes onto a stack, so /PD closes the innermost open PD.
                CUtil.pushToken(lineTextBuffer, CUtil.IntToString(z));
                return (true);
            } else if (token.value.equalsIgnoreCase("/PD")) {
                StringHolder index = new StringHolder("0");
                CUtil.popToken(lineTextBuffer, index);
                int z = CUtil.StringToInt(index.value);
                pageOpen[z] = false;
                // Captured text is stored only when the outermost block closes. Inner blocks keep
                // an empty label.
                if (!hasDynamicFields()) {
                    if (pageBuffer == null) {
                        fieldLabels[z] = "";
                    } else {
                        fieldLabels[z] = pageBuffer.toString();
                    }
                    pageBuffer = null;
                }
                if (fieldLabels[z].equals("")) {
                    return (true);
                }
                while (!fieldLabels[z].endsWith("<")) {
                    fieldLabels[z] = CUtil.deleteCharAt(fieldLabels[z], fieldLabels[z].length() - 1);
                }
                fieldLabels[z] = CUtil.deleteCharAt(fieldLabels[z], fieldLabels[z].length() - 1);
                return (true);
            } else if (token.value.equalsIgnoreCase("LP")) {

                double d;
                int z;
                if (cmdArgs.count != 2) {
                    logError(177, CDadosCarregados.formatMessage(5, "LP", -1, ""));
                    return (false);
                }
                d = CUtil.StringToInt(params[0]);
                d = d - 1;
                z = (int) d;
                z = ensureFieldCapacity(z);


                listValues[z] = CUtil.StringToDouble(params[1]);
                // A fresh buffer is started only for the outermost LP block. The value from
                // params[1] is kept per index.
                if (!hasStaticFields()) {
                    listBuffer = new StringBuilder();
                }
                listOpen[z] = true;
                fieldDefaults[z] = "";
                CUtil.pushToken(listIdHolder, CUtil.IntToString(z));
                return (true);
            } else if (token.value.equalsIgnoreCase("/LP")) {

                StringHolder index = new StringHolder("0");
                CUtil.popToken(listIdHolder, index);
                int z = CUtil.StringToInt(index.value);
                listOpen[z] = false;
                if (!hasStaticFields()) {
                    if (listBuffer == null) {
                        fieldDefaults[z] = "";
                    } else {
                        fieldDefaults[z] = listBuffer.toString();
                    }
                    listBuffer = null;
                }
                if (fieldDefaults[z].equals("")) {
                    return (true);
                }
                while (!fieldDefaults[z].endsWith("<") && !fieldDefaults[z].equals("")) {
                    fieldDefaults[z] = CUtil.deleteCharAt(fieldDefaults[z], fieldDefaults[z].length() - 1);
                }
                fieldDefaults[z] = CUtil.deleteCharAt(fieldDefaults[z], fieldDefaults[z].length() - 1);
                // Only closing the outermost LP prints the collected section. A nested /LP just
                // returns.
                if (!hasStaticFields()) {
                    return (printSectionPlain(z));
                } else {
                    return (true);
                }
            } else {
                // Unknown tags are ignored and return true.
                return (true);
            }
        }

    }


}
