package com.milerel.kclientlibv40;

import android.bluetooth.BluetoothSocket;
import android.graphics.pdf.PdfDocument;
import android.os.PowerManager;

import java.io.InputStream;
import java.io.OutputStream;

public class ReportPrinter {

    PdfDocument.Page currentPage;

    CMyFormDlg formDialog = null;

    PrintSource printSource = null;

    PdfDocument pdfDocument = null;

    boolean stateFlag;

    boolean modeFlag;

    String basePath;

    boolean optionFlag;

    String fontName;

    int lineIndex;

    int[][] table;

    String workText;

    String bText;

    String cText;

    String dText;

    String bmpPath;

    int pageCount;

    boolean inFrame;

    int copies;

    String docText;

    double currentLine;

    double measureValue;

    double pageHeight;

    double marginLeft;

    double pageWidth;

    double leftMargin;

    double scaleFactor2;

    boolean aborted;

    int bufferLength;

    byte[] buffer;

    int bitmapCount;

    OutputStream outputStream;

    InputStream inputStream;

    BluetoothSocket bluetoothSocket;

    OutputStream socketOutputStream;

    String pendingText;

    /**
     * For the listed printer types, width is the character count. The text is cut from the right
     * until it fits, or padded on the left until it reaches maxWidth. Example: "12" with maxWidth
     * 5 gives "   12". A fractional maxWidth such as 5.5 pads to 6 characters. Types -3 and -30
     * use fitTextBasic, and type -4 returns the text unchanged.
     */
    String padOrTrimText(String text, double maxWidth) {
        // A negative width is treated as 0, so trimming can reduce the text to an empty string.
        if (maxWidth < 0.0) maxWidth = 0.0;
        double len = 0.0;
        if (CDadosCarregados.printerType == -1 || CDadosCarregados.printerType == -2 ||
            CDadosCarregados.printerType == -6 || CDadosCarregados.printerType == -22 || CDadosCarregados.printerType == -9 || CDadosCarregados.printerType == -1) {
            len = text.length();
        } else if (CDadosCarregados.printerType == -3) {
            return fitTextBasic(text, maxWidth);
        } else if (CDadosCarregados.printerType == -4) {
            return text;
        } else if (CDadosCarregados.printerType == -30) {
            return fitTextBasic(text, maxWidth);
        }
        if (len > maxWidth) {
            while (len > maxWidth) {
                text = CUtil.left(text, text.length() - 1);
                if (CDadosCarregados.printerType == -1 || CDadosCarregados.printerType == -2 ||
                    CDadosCarregados.printerType == -6 || CDadosCarregados.printerType == -22 || CDadosCarregados.printerType == -9 || CDadosCarregados.printerType == -1) {
                    len = text.length();
                }
            }
        } else if (len < maxWidth) {
            while (len < maxWidth) {
                text = " " + text;
                if (CDadosCarregados.printerType == -1 || CDadosCarregados.printerType == -2 ||
                    CDadosCarregados.printerType == -6 || CDadosCarregados.printerType == -22 || CDadosCarregados.printerType == -9 || CDadosCarregados.printerType == -1) {
                    len = text.length();
                }
            }
            if (CDadosCarregados.printerType != -1 && CDadosCarregados.printerType != -2 && CDadosCarregados.printerType != -6 && CDadosCarregados.printerType != -22 && CDadosCarregados.printerType != -9 && CDadosCarregados.printerType != -1)
                text = CUtil.right(text, text.length() - 1);
        }
        return text;
    }

    /**
     * Width is measured as the PDF text width divided by scaleFactor2. The text is only shortened,
     * from the right, and never padded.
     */
    String truncateToWidth(String text, float maxWidth) {
        if (maxWidth < 0.0) maxWidth = 0;
        double len = HPDFDOC.GetTextWidth(text) / scaleFactor2;
        if (len > maxWidth) {
            while (len > maxWidth) {
                text = CUtil.left(text, text.length() - 1);
                len = HPDFDOC.GetTextWidth(text) / scaleFactor2;
            }
        }
        return text;
    }

    /**
     * The result is right-aligned and never wider than maxWidth. Empty text is returned as is.
     */
    String fitTextToWidth(String text, float maxWidth) {
        if (text.length() <= 0) return text;
        if (maxWidth < 0.0) maxWidth = 0;
        double len = HPDFDOC.GetTextWidth(text) / scaleFactor2;
        if (len > maxWidth) {
            while (len > maxWidth) {
                text = CUtil.left(text, text.length() - 1);
                len = HPDFDOC.GetTextWidth(text) / scaleFactor2;
            }
        } else if (len < maxWidth) {
            while (len < maxWidth) {
                text = " " + text;
                len = HPDFDOC.GetTextWidth(text) / scaleFactor2;
            }
            // Padding stops at the first space that reaches maxWidth. Dropping that one leading
            // space brings the width back to at most maxWidth and never removes real text.
            text = CUtil.right(text, text.length() - 1);
        }
        return text;
    }

    boolean printPclImage(String srcFile) {
        new java.io.File(CUtil.folderPath(basePath, false) + "KPrinter_Temp").mkdirs();
        bmpPath = CUtil.convertPath(CUtil.folderPath(basePath, false) + "KPrinter_Temp\\KPrinter_PCL.PCX");
        pageCount = 1;

        if (!renderDocument(srcFile, false, true, true, CUtil.scaleResolution(150.0), false, "")) return false;
        // When aborted is set, the job ends with success and nothing is sent.
        if (aborted) return true;

        String ESC = String.valueOf((char) 27);

        // The loop treats pageCount as one past the last page number, so the rendered files are
        // read as _001 up to _(pageCount-1).
        for (int pg = 1; pg < pageCount; pg++) {
            bufferLength = 0;

            String imgFile = CUtil.convertPath(CUtil.folderPath(basePath, false) + "KPrinter_Temp\\KPrinter_PCL_" + CUtil.zeroPad(pg, 3) + ".PCX");

            long fileSize = CUtil.getFileSize(imgFile);
            java.io.FileInputStream fs;
            try {
                fs = new java.io.FileInputStream(imgFile);
            } catch (Exception e) {
                logError(813, "Error opening image file for printing!");
                return false;
            }
            byte[] header = new byte[128];
            int bytesRead;
            try {
                bytesRead = fs.read(header, 0, 128);
            } catch (Exception e) {
                logError(814, "Error reading image file header for printing!\r\n" + e.getMessage());
                return false;
            }
            if (bytesRead != 128) {
                logError(817, "Error reading image file header for printing!");
                return false;
            }

            // Fields from the 128-byte PCX header, little-endian: bytes 8-9 and 10-11 hold the
            // maximum X and Y, so one is added to get the pixel size. Bytes 66-67 hold the bytes
            // per row.
            int width = CUtil.toUnsigned(header[9]) * 256 + CUtil.toUnsigned(header[8]) + 1;
            int height = CUtil.toUnsigned(header[11]) * 256 + CUtil.toUnsigned(header[10]) + 1;
            int bytesPerRow = CUtil.toUnsigned(header[67]) * 256 + CUtil.toUnsigned(header[66]);

            writeString(ESC + "E");
            writeString(ESC + "&l0O");
            writeString(ESC + "&l0U");
            writeString(ESC + "&l0Z");
            writeString(ESC + "&a0L");
            writeString(ESC + "&a0M");
            writeString(ESC + "&l0E");
            writeString(ESC + "&a0H");
            writeString(ESC + "&a0V");
            writeString(ESC + "*r0F");
            // The raster resolution must match the 150 dpi used for rendering above, or the
            // printed image is scaled.
            writeString(ESC + "*t150R");
            writeString(ESC + "*r" + CUtil.LongToString(height) + "T");
            writeString(ESC + "*r" + CUtil.LongToString(width) + "S");
            writeString(ESC + "*r1A");
            writeString(ESC + "*r1U");

            // Sized for up to two output bytes per decoded row byte, because each input byte
            // becomes at least one count/value pair.
            byte[] lineBuf = new byte[bytesPerRow * 2];
            byte[] oneByte = new byte[1];

            try {
                bytesRead = fs.read(oneByte, 0, 1);
            } catch (Exception e) {
                logError(815, "Error reading image file for printing!\r\n" + e.getMessage());
                return false;
            }
            if (bytesRead != 1) {
                logError(818, "Error reading image file for printing!");
                return false;
            }

            // Decodes the PCX run-length rows into inverted PCL mode 1 (run-length) raster rows,
            // masking the bits that lie beyond the image width.
            int bytesConsumed = 128;
            // The PCX body is run-length coded: a byte with both top bits set gives a repeat count
            // in its low 6 bits, and the next byte is the value to repeat. oneByte always holds
            // the next unread byte, and bytesConsumed tracks the file position, so both must
            // advance together.
            while (bytesConsumed < fileSize) {
                int numBytes = 0;
                int totBytes = 0;
                int k = 0;
                int pos = 0;

                while (numBytes < bytesPerRow && bytesConsumed < fileSize) {
                    int c = CUtil.toUnsigned(oneByte[0]);

                    if ((c & 0xC0) != 0 && (c & 0xC0) == 0xC0) {
                        byte runLen = CUtil.toByte((char) (c & 0x3F));
                        numBytes += CUtil.toUnsigned(runLen);

                        bytesConsumed++;
                        try {
                            fs.read(oneByte, 0, 1);
                        } catch (Exception e) {
                        }

                        byte runValue = CUtil.toByte((char) ~CUtil.toUnsigned(oneByte[0]));

                        bytesConsumed++;
                        try {
                            fs.read(oneByte, 0, 1);
                        } catch (Exception e) {
                        }

                        pos += CUtil.toUnsigned(runLen) * 8;

                        int excessBytes;
                        if (pos > width) {
                            excessBytes = (int) Math.ceil((pos - width) / 8.0);
                        } else {
                            excessBytes = 0;
                        }

                        // PCL mode 1 stores each run as a pair, count then value, where the count
                        // byte is one less than the number of repeats. Example: width 1001 and a
                        // 5-byte run ending at pos 1008 gives excessBytes 1, so count 3 repeats 4
                        // whole bytes, and the last byte follows as its own masked pair.
                        if (excessBytes < CUtil.toUnsigned(runLen)) {
                            lineBuf[k] = CUtil.toByte((char) (CUtil.toUnsigned(runLen) - 1 - excessBytes));
                            k++;
                            lineBuf[k] = runValue;
                            k++;
                            totBytes += 2;
                        }

                        // The last byte that crosses the image width is sent as a literal pair
                        // (count 0) with the bits past the width cleared. If (pos - width) is a
                        // multiple of 8, no partial byte exists and no pair is kept.
                        if (pos > width) {
                            lineBuf[k] = 0;
                            int last = k + 1;
                            lineBuf[last] = runValue;
                            int excess = (pos - width) % 8;

                            if (excess == 1)
                                lineBuf[last] = CUtil.toByte((char) (CUtil.toUnsigned(lineBuf[last]) & 0xFE));
                            else if (excess == 2)
                                lineBuf[last] = CUtil.toByte((char) (CUtil.toUnsigned(lineBuf[last]) & 0xFC));
                            else if (excess == 3)
                                lineBuf[last] = CUtil.toByte((char) (CUtil.toUnsigned(lineBuf[last]) & 0xF8));
                            else if (excess == 4)
                                lineBuf[last] = CUtil.toByte((char) (CUtil.toUnsigned(lineBuf[last]) & 0xF0));
                            else if (excess == 5)
                                lineBuf[last] = CUtil.toByte((char) (CUtil.toUnsigned(lineBuf[last]) & 0xE0));
                            else if (excess == 6)
                                lineBuf[last] = CUtil.toByte((char) (CUtil.toUnsigned(lineBuf[last]) & 0xC0));
                            else if (excess == 7)
                                lineBuf[last] = CUtil.toByte((char) (CUtil.toUnsigned(lineBuf[last]) & 0x80));
                            else
                                continue;

                            k += 2;
                            totBytes += 2;
                        }
                    } else {
                        // Literal bytes are inverted too, so every pixel value is flipped between
                        // the PCX file and the PCL raster.
                        byte inverted = CUtil.toByte((char) ~c);
                        lineBuf[k] = 0;
                        int last = k + 1;
                        lineBuf[last] = inverted;

                        bytesConsumed++;
                        try {
                            fs.read(oneByte, 0, 1);
                        } catch (Exception e) {
                        }

                        numBytes++;
                        pos += 8;

                        // Bits past the image width are cleared. Example: width 1001 with pos 1008
                        // gives excess 7, so only the top bit survives (mask 0x80). An excess of 8
                        // or more means the byte lies wholly past the width, so it is dropped
                        // without advancing k.
                        if (pos > width) {
                            int excess = pos - width;

                            if (excess == 1)
                                lineBuf[last] = CUtil.toByte((char) (CUtil.toUnsigned(lineBuf[last]) & 0xFE));
                            else if (excess == 2)
                                lineBuf[last] = CUtil.toByte((char) (CUtil.toUnsigned(lineBuf[last]) & 0xFC));
                            else if (excess == 3)
                                lineBuf[last] = CUtil.toByte((char) (CUtil.toUnsigned(lineBuf[last]) & 0xF8));
                            else if (excess == 4)
                                lineBuf[last] = CUtil.toByte((char) (CUtil.toUnsigned(lineBuf[last]) & 0xF0));
                            else if (excess == 5)
                                lineBuf[last] = CUtil.toByte((char) (CUtil.toUnsigned(lineBuf[last]) & 0xE0));
                            else if (excess == 6)
                                lineBuf[last] = CUtil.toByte((char) (CUtil.toUnsigned(lineBuf[last]) & 0xC0));
                            else if (excess == 7)
                                lineBuf[last] = CUtil.toByte((char) (CUtil.toUnsigned(lineBuf[last]) & 0x80));
                            else
                                continue;
                        }

                        k += 2;
                        totBytes += 2;
                    }
                }

                if (lineBuf[0] == '1' && lineBuf[1] == 0)
                    writeString(ESC + "*b1Y");

                else {
                    writeString(ESC + "*b1m" + CUtil.LongToString(totBytes) + "W");
                    for (int i = 0; i < totBytes; i++)
                        writeByte(lineBuf[i]);
                }
            }

            try {
                fs.close();
            } catch (Exception e) {
            }

            writeString(ESC + "*rC");
            writeString(ESC + "E");

            buffer[bufferLength] = 0;
            if (!flushBuffer(512, CDadosCarregados.sendDelay)) return false;
        }

        copies -= 1;
        // Each extra copy re-renders and re-sends the whole document through recursion, so the
        // stack depth grows with copies. A copies value of 0 or less still prints once.
        if (copies > 0) return printPclImage(srcFile);
        return true;
    }

    boolean printZebraImage(String srcFile) {
        new java.io.File(CUtil.folderPath(basePath, false) + "KPrinter_Temp").mkdirs();
        bmpPath = CUtil.convertPath(CUtil.folderPath(basePath, false) + "KPrinter_Temp\\KPrinter_ZEBRA.PCX");
        pageCount = 1;

        if (!renderDocument(srcFile, false, true, true, 8.0, false, "")) return false;
        if (aborted) return true;

        for (int n = 1; n < pageCount; n++) {
            bufferLength = 0;
            String imgFile = CUtil.convertPath(CUtil.folderPath(basePath, false) + "KPrinter_Temp\\KPrinter_ZEBRA_" + CUtil.zeroPad(n, 3) + ".PCX");
            long fileSize = CUtil.getFileSize(imgFile);

            // The raw file bytes are appended right after this header. The declared length is the
            // file size, so nothing may be written between the header and the file data.
            writeString("DOWNLOAD F,\"KalipsoT.PCX\"," + CUtil.LongToString(fileSize) + ",");
            buffer[bufferLength] = 0;

            java.io.FileInputStream fs;
            try {
                fs = new java.io.FileInputStream(imgFile);
            } catch (Exception e) {
                logError(259, "Error opening image file for printing!\r\n" + e.getMessage());
                return false;
            }

            int bytesRead;
            while (true) {
                // This grows the buffer before every read so the next 8192 bytes fit at offset
                // bufferLength.
                ensureBufferCapacity(8192);
                try {
                    bytesRead = fs.read(buffer, bufferLength, 8192);
                } catch (Exception e) {
                    logError(260, "Error reading image file for printing!");
                    try { fs.close(); } catch (Exception e2) {}
                    return false;
                }
                if (bytesRead <= 0) break;
                bufferLength += bytesRead;
            }

            try { fs.close(); } catch (Exception e) {}

            writeString("SIZE " + CUtil.DoubleToString(pageWidth, 12, 0) + " mm," +
                                 CUtil.DoubleToString(pageHeight, 12, 0) + " mm" + dText);
            // GAP 0,0 is sent only when marginLeft is exactly zero. Otherwise the printer keeps
            // its own gap setting.
            if (marginLeft == 0.0) writeString("GAP 0,0" + dText);
            writeString("CLS" + dText);
            writeString("PUTPCX 0,0,\"KalipsoT.PCX\"" + dText);
            writeString("PRINT 1,1" + dText);

            if (!flushBuffer(512, CDadosCarregados.sendDelay)) return false;
        }

        copies -= 1;
        if (copies > 0) return printZebraImage(srcFile);
        return true;
    }

    boolean printZebraLabel(String srcFile) {
        new java.io.File(CUtil.folderPath(basePath, false) + "KPrinter_Temp").mkdirs();

        // Only these four printer types take PCX output. Every other type gets BMP output sent
        // through sendBmpGraphic.
        if (CDadosCarregados.printerType == -3 || CDadosCarregados.printerType == -15 || CDadosCarregados.printerType == -5 || CDadosCarregados.printerType == -17)
            bmpPath = CUtil.convertPath(CUtil.folderPath(basePath, false) + "KPrinter_Temp\\KPrinter_ZEBRA.PCX");
        else
            bmpPath = CUtil.convertPath(CUtil.folderPath(basePath, false) + "KPrinter_Temp\\KPrinter_ZEBRA.BMP");

        pageCount = 1;
        if (!renderDocument(srcFile, false, true, true, 8.0, false, "")) return false;
        if (aborted) return true;

        for (int n = 1; n < pageCount; n++) {
            bufferLength = 0;

            if (CDadosCarregados.printerType == -3 || CDadosCarregados.printerType == -15 || CDadosCarregados.printerType == -5 || CDadosCarregados.printerType == -17) {
                String imgFile = CUtil.convertPath(CUtil.folderPath(basePath, false) + "KPrinter_Temp\\" + "KPrinter_ZEBRA_" + CUtil.zeroPad(n, 3) + ".PCX");

                if (CDadosCarregados.printerType == -3 || CDadosCarregados.printerType == -15) {
                    writeString("! " + CUtil.DoubleToString(leftMargin * scaleFactor2, 12, 0) + " 200 200 " +
                                        CUtil.DoubleToString(pageHeight * scaleFactor2, 12, 0) + " 1" + bText + cText);
                    writeString("PCX 0 0" + bText + cText);
                } else {
                    writeString(cText + "N" + cText);
                    writeString("GK\"MIS_TEMP\"" + cText);
                    writeString("GK\"MIS_TEMP\"" + cText);
                    // The announced size must equal the file size, because the raw PCX bytes are
                    // appended to the buffer next.
                    writeString("GM\"MIS_TEMP\"" + CUtil.LongToString(CUtil.getFileSize(imgFile)) + cText);
                }

                buffer[bufferLength] = 0;

                java.io.FileInputStream fs;
                try {
                    fs = new java.io.FileInputStream(imgFile);
                } catch (Exception e) {
                    logError(259, "Error opening image file for printing!" + e.getMessage());
                    return false;
                }

                int bytesRead;
                while (true) {
                    ensureBufferCapacity(8192);
                    try {
                        bytesRead = fs.read(buffer, bufferLength, 8192);
                    } catch (Exception e) {
                        logError(811, "Error reading image file for printing!");
                        try { fs.close(); } catch (Exception e2) {}
                        return false;
                    }
                    if (bytesRead <= 0) break;
                    bufferLength += bytesRead;
                }

                try { fs.close(); } catch (Exception e) {}

                if (CDadosCarregados.printerType == -3 || CDadosCarregados.printerType == -15) {
                    writeString("PRINT" + bText + cText);
                } else {
                    writeString("q" + CUtil.DoubleToString(pageWidth * scaleFactor2, 12, 0) + cText);
                    writeString("Q1,0" + cText);
                    writeString("R0,0" + cText);
                    writeString("GG0,0,\"MIS_TEMP\"" + cText);
                    writeString("P1" + cText);
                    writeString("GK\"MIS_TEMP\"" + cText);
                    writeString("GK\"MIS_TEMP\"" + cText);
                }
            } else {
                String bmpFile = CUtil.convertPath(CUtil.folderPath(basePath, false) + "KPrinter_Temp\\KPrinter_ZEBRA_" + CUtil.zeroPad(n, 3) + ".BMP");
                // Label length is given in dots: the page height multiplied by scaleFactor2.
                writeString("^XA^MNN^MUD^PON^LL" + CUtil.DoubleToString(pageHeight * scaleFactor2, 12, 0));
                if (!sendBmpGraphic(bmpFile)) return false;
                writeString("^XZ");
            }

            if (!flushBuffer(512, CDadosCarregados.sendDelay)) return false;
        }

        copies -= 1;
        if (copies > 0) return printZebraLabel(srcFile);
        return true;
    }

    boolean writeBytes(byte[] data, int offset, int count) {
        try {
            outputStream.write(data, offset, count);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    boolean writeStringDirect(String text) {
        // The byte count is text.length(), so this assumes stringToBytes produces one byte per
        // character.
        return writeBytes(CUtil.stringToBytes(text), 0, text.length());
    }

    /**
     * Holds a wake lock while sending when a dialog is available. Every return path below releases
     * it.
     */
    boolean flushBuffer(int chunkSize, int chunkDelay) {
        PowerManager.WakeLock wlCpu = null;
        try {
            if (formDialog != null) {
                PowerManager pm = (PowerManager) formDialog.getSystemService("power");
                if (pm != null) {
                    PowerManager.WakeLock newLock = pm.newWakeLock(536870918, "Print");
                    newLock.acquire();
                    wlCpu = newLock;
                }
            }
        } catch (Exception e) {
        }

        // Only one of the two open loops runs, chosen by connectionType: types 4 and 5 use
        // openConnection2, writeBytes and disconnect, and the rest use the port calls. Each loop
        // retries bitmapCount times with 3 s pauses. Example: a bitmapCount of 2 gives 3 attempts
        // and about 6 s of waiting.
        int retries = 0;
        while (CDadosCarregados.connectionType == 4 || CDadosCarregados.connectionType == 5) {
            StringHolder errMsg = new StringHolder("");
            if (!openConnection2(errMsg)) {
                if (retries >= bitmapCount) {
                    if (wlCpu != null) wlCpu.release();
                    logError(195, CDadosCarregados.getMessage(15) + "\r\n" + errMsg.value);
                    return false;
                }
                CUtil.sleep(3000);
                retries++;
            } else {
                break;
            }
        }
        retries = 0;
        while (CDadosCarregados.connectionType != 4 && CDadosCarregados.connectionType != 5) {
            StringHolder errMsg = new StringHolder("");
            if (!openConnection(errMsg)) {
                if (retries >= bitmapCount) {
                    if (wlCpu != null) wlCpu.release();
                    logError(601, CDadosCarregados.getMessage(15) + "\r\n" + errMsg);
                    return false;
                }
                CUtil.sleep(3000);
                retries++;
            } else {
                break;
            }
        }

        buffer[bufferLength] = 0;

        int sent = 0;
        // Data goes out in chunks of at most chunkSize bytes, with chunkDelay ms after each chunk,
        // or 10 ms when chunkDelay is not positive. A failed write closes the link and fails the
        // whole job.
        while (sent < bufferLength) {
            int toSend = Math.min(chunkSize, bufferLength - sent);
            boolean ok;
            if (CDadosCarregados.connectionType == 4 || CDadosCarregados.connectionType == 5) {
                ok = writeBytes(buffer, sent, toSend);
                if (!ok) {
                    if (wlCpu != null) wlCpu.release();
                    logError(198, CDadosCarregados.getMessage(21));
                    disconnect();
                    return false;
                }
            } else {
                StringHolder errMsg = new StringHolder("");
                ok = writeBytesToPort(buffer, sent, toSend, errMsg);
                if (!ok) {
                    if (wlCpu != null) wlCpu.release();
                    logError(602, CDadosCarregados.getMessage(21) + "\r\n" + errMsg.value);
                    closeConnection();
                    return false;
                }
            }
            if (chunkDelay > 0) CUtil.sleep(chunkDelay);
            else CUtil.sleep(10);
            sent += toSend;
        }

        // After the last chunk the link stays open for sendDelay ms, or 5 s when sendDelay is not
        // positive, before it is closed.
        if (CDadosCarregados.connectionType == 4 || CDadosCarregados.connectionType == 5) {
            if (CDadosCarregados.sendDelay > 0) CUtil.sleep(CDadosCarregados.sendDelay);
            else CUtil.sleep(5000);
            disconnect();
        } else {
            if (CDadosCarregados.sendDelay > 0) CUtil.sleep(CDadosCarregados.sendDelay);
            else CUtil.sleep(5000);
            closeConnection();
        }

        if (wlCpu != null) wlCpu.release();
        return true;
    }

}
