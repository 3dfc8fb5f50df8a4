package com.milerel.kclientlibv40;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.pdf.PdfDocument;

import android_serialport_api.SerialPort;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Renders report formats to printers, PDF or image files. It holds the job state, the output byte
 * buffer and the open Bluetooth or serial connection.
 */
public class ReportPrinter
{
    PdfDocument.Page        page;
    CMyFormDlg              formDialog          = null;
    PrinterConfig           printer             = null;
    PdfDocument             pdfDocument         = null;
    String                  buffer2             = "";
    boolean                 ready;
    String                  basePath;
    BmpFileReader           fileReader;
    String                  appDir;
    int                     count;
    HPDFDOC                 hpdfDoc;
    String                  exrValue;
    String                  tipCode;
    String                  serialNumber;
    String                  numberValue;
    int                     lineCount;
    String                  fontName;
    /**
     * cr and lf terminate lines of the non-ZPL printer commands.
     */
    String                  cr;
    String                  lf;
    String                  imageFileName;
    int                     imageMode;
    boolean                 isBold;
    int                     currentPage;
    int                     pageNumber;
    boolean                 printEnabled;
    boolean                 isInverted;
    int                     columnCount;
    int                     rowCount;
    String                  printerName;
    String                  headerText;
    String                  footerText;
    double                  fontSize;
    double                  lineSpacing;
    double                  scaleFactor;
    double                  pageWidth;
    double                  offsetX;
    double                  offsetY;
    double                  marginLeft;
    double                  marginBottom;
    double                  currentX;
    double                  currentLine;
    double                  footerLines;
    double                  pageHeight;
    boolean                 isCompressed;
    boolean                 deferred;
    /**
     * 1 for a normal job. 99 as a placeholder during a deferred counting run, then the counted
     * page number.
     */
    int                     pageTotal;
    boolean                 aborted;
    int []                  fieldAlign;
    char []                 charBuffer;
    /**
     * Next free index in buffer. sendBmpGraphic moves it backwards while filling rows and restores
     * it at the end.
     */
    int                     bufferLength;
    byte [ ]                buffer;
    OutputStream            outputStream;
    InputStream             inputStream;
    BluetoothSocket         bluetoothSocket2;
    OutputStream            bluetoothOutput;
    SerialPort              serialPort;
    String                  bmpPath;

    // Sends a monochrome BMP file as a ZPL ^GFB graphic
    boolean sendBmpGraphic(String path)
    {
        BmpFileReader reader;
        int width, height;
        int headerLength;
        int skipCount;
        int rowStride;
        int rowStart;
        int endPosition;
        int rowBytes;
        int column;
        double widthBytes;
        double graphicCount;
        ByteHolder readByteHolder;
        StringHolder fileReady;
        StringHolder offBits;
        StringHolder headerSize;
        StringHolder bitWidth;
        StringHolder bitHeight;
        boolean convertOne;

        reader = new BmpFileReader(1000);

        if (!reader.open(path))
        {
            logError(819, "Error opening temporary image file for printing!");
            return false;
        }

        readByteHolder = new ByteHolder((byte)0);
        fileReady = new StringHolder("");
        offBits = new StringHolder("");
        headerSize = new StringHolder("");
        bitWidth = new StringHolder("");
        bitHeight = new StringHolder("");

        // A BMP file must start with the two bytes "BM".
        if (reader.read(2, fileReady) != 2)
        {
            logError(135, "Invalid BMP file format!");
            reader.close();
            return false;
        }

        if (!fileReady.value.equals("BM"))
        {
            logError(136, "Invalid BMP file format!");
            reader.close();
            return false;
        }

        // File size and reserved fields, which are not used.
        if (reader.read(8, fileReady) != 8)
        {
            logError(137, "Invalid BMP file format!");
            reader.close();
            return false;
        }

        if (reader.read(4, offBits) != 4)
        {
            logError(138, "Invalid BMP file format!");
            reader.close();
            return false;
        }

        if (reader.read(4, headerSize) != 4)
        {
            logError(139, "Invalid BMP file format!");
            reader.close();
            return false;
        }

        if (reader.read(4, bitWidth) != 4)
        {
            logError(140, "Invalid BMP file format!");
            reader.close();
            return false;
        }

        if (reader.read(4, bitHeight) != 4)
        {
            logError(141, "Invalid BMP file format!");
            reader.close();
            return false;
        }

        // Plane count, read and discarded. The next read is the bit count.
        if (reader.read(2, fileReady) != 2)
        {
            logError(142, "Invalid BMP file format!");
            reader.close();
            return false;
        }

        if (reader.read(2, fileReady) != 2)
        {
            logError(143, "Invalid BMP file format!");
            reader.close();
            return false;
        }

        // Only 1 bit per pixel images are supported
        if ( !fileReady.value.equals("" + (char)1 + (char)0) )
        {
            logError(143, "Invalid BMP file format!");
            reader.close();
            return false;
        }

        // Skip the rest of the info header (16 bytes of it were already read)
        headerLength = (int) packBytes(headerSize.value, 4);
        // The size, width, height, planes and bit count fields make up those 16 bytes. A 40 byte
        // header leaves 24 to skip.
        skipCount = headerLength - 16;

        if (reader.read(skipCount, fileReady) != skipCount)
        {
            logError(144, "Invalid BMP file format!");
            reader.close();
            return false;
        }

        // Only the first byte of palette entry 0 is read here. The rest of the palette is skipped
        // below.
        if (reader.read(1, fileReady) != 1)
        {
            logError(143, "Invalid BMP file format!");
            reader.close();
            return false;
        }

        // A black first palette entry means the bits have to be inverted
        convertOne = fileReady.value.charAt(0) == 0;

        // Skips the rest of the palette up to the pixel data. 14 is the file header and 1 is the
        // palette byte already read. With offBits 62 and a 40 byte header that is 62-14-40-1 = 7
        // bytes.
        skipCount = (int) packBytes(offBits.value, 4) - 14 - headerLength - 1;

        if (reader.read(skipCount, fileReady) != skipCount)
        {
            logError(144, "Invalid BMP file format!");
            reader.close();
            return false;
        }

        width = (int) packBytes(bitWidth.value, 4);
        height = (int) packBytes(bitHeight.value, 4);

        // Width 100 gives 13 bytes per row. Its padded file stride is 16.
        widthBytes = Math.ceil(width / 8.0);
        graphicCount = height * widthBytes;

        // BMP rows are padded to a multiple of 4 bytes
        rowStride = (int) Math.ceil(widthBytes / 4.0) * 4;

        byte [ ]  aa =
        {
            (byte)0b11111111,
            (byte)0b11111110,
            (byte)0b11111100,
            (byte)0b11111000,
            (byte)0b11110000,
            (byte)0b11100000,
            (byte)0b11000000,
            (byte)0b10000000,
            (byte)0
        };

        // ZPL ^GFB takes binary data: the total byte count twice (binary byte count and graphic
        // field count), then the bytes per row.
        writeString("^GFB," + CUtil.DoubleToString(graphicCount, 12, 0) + "," + CUtil.DoubleToString(graphicCount, 12, 0) + "," + CUtil.DoubleToString(widthBytes, 12, 0) + ",");

        // Room for the whole graphic is reserved up front because the rows are written below
        // endPosition, not appended.
        ensureBufferCapacity((int) graphicCount);

        // BMP rows are stored bottom-up, so the buffer is filled from the last row backwards
        endPosition = (int) (bufferLength + graphicCount);
        rowStart = (int) (endPosition - widthBytes);
        bufferLength = rowStart;

        rowBytes = 0;
        column = 0;

        while (reader.readByte(readByteHolder))
        {
            // Bytes past widthBytes in a row are BMP padding and are read but not written.
            if (column < widthBytes - 1)
            {
                // The complement is taken on the unsigned value and cast back, so only the low 8
                // bits are kept.
                if (convertOne) readByteHolder.value = (byte)~CUtil.unsignedByte(readByteHolder.value);
                writeByte(readByteHolder.value);
            }
            else
                if (column == widthBytes - 1)
                {
                    if (convertOne) readByteHolder.value = (byte)~CUtil.unsignedByte(readByteHolder.value);
                    // Clears the padding bits past the image width in the last byte of a row.
                    // Width 100 gives 13 bytes and index 13*8-100 = 4, so the mask is 0b11110000.
                    readByteHolder.value = (byte) (CUtil.unsignedByte(readByteHolder.value) & CUtil.unsignedByte(aa[(int) widthBytes * 8 - width]));

                    writeByte(readByteHolder.value);
                }

            rowBytes++;
            column++;

            // After a full padded row of the file, the write position moves back one row.
            if (rowBytes >= rowStride)
            {
                rowStart = (int) (rowStart - widthBytes);
                bufferLength = rowStart;
                rowBytes = 0;
                column = 0;
            }
        }

        // Puts the write position after the graphic so later output is appended behind it.
        bufferLength = endPosition;

        reader.close();

        return true;
    }

    /**
     * Runs every command of the format, then lays out each field with a non-negative alignment.
     * Returns false on the first layout that fails.
     */
    boolean allFieldsValid()
    {
        boolean     moreLines;
        int         index;
        StringHolder inputLine;
        String []  tokens;
        CommandArgs  args;


        inputLine = new StringHolder("");
        tokens = new String[60];
        args = new CommandArgs(0);

        // currentPage is 0 while commands are processed and -1 while fields are laid out
        // afterwards.
        currentPage = 0;
        moreLines = processCommand2(inputLine, tokens, args);
        while (moreLines)
        {
            if (!printEnabled)
            {
                moreLines = processCommand2(inputLine, tokens, args);
            }
            else
            {
                moreLines = processCommand2(inputLine, tokens, args);
            }
        }

        currentPage = -1;
        for (index = 0; index < count; index++)
        {
            // Fields with a negative alignment are skipped.
            if (fieldAlign[index] >= 0)
            {
                if (!layoutSegmentM(index))
                {
                    return (false);
                }
            }
        }
        return true;
    }

    /**
     * Builds the command for one barcode. For printerType -4 the result is ZPL with no line
     * terminator. Otherwise it is a line-based command ending in cr lf. Unsupported types give ""
     * in both modes.
     */
    String  buildBarcodeCommand(String barcodeData, int barCode, int x, int y, int tipoBarras, int widths,
                              boolean noSpaces, int height1, double height2, int angle, boolean checkDigit, int factor)
    {
        String msg;
        String barType;
        String text;
        String temp;
        String ratio;

        text = barcodeData;

        if (CDadosCarregados.printerType == -4)
        {
            // ZPL
            if ( angle == 90 )
            {
                barType = "R";
            }
            else
                if ( angle == 180 )
                {
                    barType = "I";
                }
                else
                    if ( angle == 270 )
                    {
                        barType = "B";
                    }
                    else
                    {
                        barType = "N";
                    }

            // Positions and module widths are scaled and then truncated toward zero.
            msg = "^FO" + CUtil.intToString( (int)((double)x * scaleFactor) ) + "," + CUtil.intToString( (int)((double)y * scaleFactor) );
            // The ZPL ratio is limited to 2.0..3.0 and then truncated, so 2.5 is sent as 2.
            if ( height2 < 2.0 )
            {
                height2 = 2.0;
            }
            else
                if ( height2 > 3.0 )
                {
                    height2 = 3.0;
                }

            switch ( barCode )
            {
                case 1:
                    msg += "^BY" + CUtil.intToString( height1 ) + ","
                           + CUtil.intToString( (int)height2 ) + ","
                           + CUtil.intToString( (int)((double)widths * scaleFactor) );
                    msg += "^BC" + barType + ","
                           + CUtil.intToString( (int)((double)widths * scaleFactor) )
                           + ",N,N,"
                           + (checkDigit ? "Y" : "N")
                           + ",A";
                    break;

                case 2:
                    text = copyString( barCode, barcodeData );
                    msg += "^BY" + CUtil.intToString( height1 ) + ","
                           + CUtil.intToString( (int)height2 ) + ","
                           + CUtil.intToString( (int)((double)widths * scaleFactor) );
                    msg += "^B3" + barType + ","
                                 + (checkDigit ? "Y" : "N") + ","
                                 + CUtil.intToString( (int)((double)widths * scaleFactor) )
                                 + ",N,N";
                    break;

                case 3:
                    text = copyString( barCode, barcodeData );
                    msg += "^BY" + CUtil.intToString( height1 ) + ","
                           + CUtil.intToString( (int)height2 ) + ","
                           + CUtil.intToString( (int)((double)widths * scaleFactor) );
                    msg += "^BA" + barType + ","
                           + CUtil.intToString( (int)((double)widths * scaleFactor) )
                           + ",N,N,"
                           + (checkDigit ? "Y" : "N");
                    break;

                case 4:
                    msg += "^BY" + CUtil.intToString( height1 ) + ","
                           + CUtil.intToString( (int)height2 ) + ","
                           + CUtil.intToString( (int)((double)widths * scaleFactor) );
                    msg += "^B2" + barType + ","
                           + CUtil.intToString( (int)((double)widths * scaleFactor) )
                           + ",N,N,"
                           + (checkDigit ? "Y" : "N");
                    break;

                case 5:
                    msg += "^BY" + CUtil.intToString( height1 ) + ","
                           + CUtil.intToString( (int)height2 ) + ","
                           + CUtil.intToString( (int)((double)widths * scaleFactor) );
                    msg += "^BK" + barType + ","
                           + (checkDigit ? "Y" : "N") + ","
                           + CUtil.intToString( (int)((double)widths * scaleFactor) )
                           + ",N,N";
                    break;

                case 6:
                    // factor is forced into 0..8, and a negative value becomes 4.
                    if ( factor < 0 )
                    {
                        factor = 4;
                    }
                    else
                        if ( factor > 8 )
                        {
                            factor = 8;
                        }

                    msg += "^BY" + CUtil.intToString( height1 ) + ","
                           + CUtil.intToString( (int)height2 ) + ","
                           + CUtil.intToString( (int)((double)widths * scaleFactor) );
                    msg += "^B7" + barType + ",," + CUtil.intToString( factor ) + ",,,";
                    break;

                case 7:
                    msg += "^BY" + CUtil.intToString( height1 ) + ","
                           + CUtil.intToString( (int)height2 ) + ","
                           + CUtil.intToString( (int)((double)widths * scaleFactor) );
                    msg += "^BX" + barType + ","
                                 + CUtil.intToString( height1 ) + ","
                                 + "200" + ","
                                 + ","
                                 + ","
                                 + ",";
                    break;

                case 8:
                    // QR error correction level
                    switch (factor)
                    {
                        case 0:
                            temp = "L";
                            break;

                        case 2:
                            temp = "Q";
                            break;

                        case 3:
                            temp = "H";
                            break;

                        default:
                            temp = "M";
                    }

                    msg += "^BQ,2," + CUtil.intToString( height1 );
                    // The error correction letter and "A," are put in front of the data in the
                    // field itself.
                    text = temp + "A," + barcodeData;
                    break;

                case 9:
                    text = copyString( barCode, barcodeData );
                    msg += "^BY" + CUtil.intToString( height1 ) + ","
                           + CUtil.intToString( (int)height2 ) + ","
                           + CUtil.intToString( (int)((double)widths * scaleFactor) );
                    msg += "^BE" + barType + ","
                           + CUtil.intToString( (int)((double)widths * scaleFactor) )
                           + ",N,N";
                    break;

                default:
                    return "";
            }

            msg += "^FD" + text + "^FS";
        }
        else
        {
            if ( (barCode == 1) || (barCode == 2) || (barCode == 3) || (barCode == 4) || (barCode == 5) || (barCode == 9) )
            {
                switch ( barCode )
                {
                    case 1:
                        barType = "128";
                        break;

                    case 2:
                        barType = "F39";
                        if ( checkDigit )
                        {
                            barType += "C";
                        }
                        break;

                    case 3:
                        barType = "93";
                        break;

                    case 4:
                        barType = "I2OF5";
                        break;

                    case 5:
                        barType = "CODABAR";
                        if ( checkDigit )
                        {
                            barType += "16";
                        }

                        // Codabar needs start and stop characters
                        if ( !barcodeData.startsWith( "A" ) && !barcodeData.startsWith( "B" ) &&
                             !barcodeData.startsWith( "C" ) && !barcodeData.startsWith( "D" ) )
                        {
                            // The start check uses the caller's data while the stop check below
                            // uses text, which may already start with "A".
                            text = "A" + barcodeData;
                        }

                        if ( !text.endsWith( "A" ) && !text.endsWith( "B" ) &&
                             !text.endsWith( "C" ) && !text.endsWith( "D" ) )
                        {
                            text += "B";
                        }
                        break;

                    default:
                        barType = "EAN13";
                }

                // Exact ratios are checked first, so 2.0 maps to "1" and not to "20".
                if ( height2 == 1.5 )
                {
                    ratio = "0";
                }
                else
                    if ( height2 == 2.0 )
                    {
                        ratio = "1";
                    }
                    else
                        if ( height2 == 2.5 )
                        {
                            ratio = "2";
                        }
                        else
                            if ( height2 == 3.0 )
                            {
                                ratio = "3";
                            }
                            else
                                if ( height2 == 3.5 )
                                {
                                    ratio = "4";
                                }
                                else
                                    if ( (height2 >= 2.0) && (height2 <= 3.0) )
                                    {
                                        // Other values from 2.0 to 3.0 are sent as tenths, so 2.2
                                        // becomes "22". Anything outside that range falls back to
                                        // "3".
                                        ratio = CUtil.intToString( (int)(10.0 * height2) );
                                    }
                                    else
                                    {
                                        ratio = "3";
                                    }

                msg = "B " + barType + " "
                    + CUtil.intToString( height1 ) + " "
                    + ratio + " "
                    + CUtil.intToString( (int)((double)widths * scaleFactor) ) + " "
                    + CUtil.intToString( (int)((double)x * scaleFactor) ) + " "
                    + CUtil.intToString( (int)((double)y * scaleFactor) ) + " "
                    + text;

                // Only 90 and 270 give a vertical command. 180 prints unrotated in this mode.
                if ( (angle == 90) || (angle == 270) )
                {
                    msg = "V" + msg;
                }
            }
            else
                if ( barCode == 6 )
                {
                    if ( factor < 0 )
                    {
                        factor = 4;
                    }
                    else
                        if ( factor > 8 )
                        {
                            factor = 8;
                        }

                    msg = "B PDF-417 " + CUtil.intToString( (int)((double)x * scaleFactor) ) + " "
                        + CUtil.intToString( (int)((double)y * scaleFactor) ) + " "
                        + CUtil.intToString( height1 ) + " "
                        + CUtil.intToString( height1 ) + " "
                        + "3 "
                        + CUtil.intToString( factor ) + " ";

                    // PDF417 data goes on its own line and is closed by an ENDPDF line.
                    msg += cr + lf + barcodeData;
                    msg += cr + lf + "ENDPDF";

                    if ( (angle == 90) || (angle == 270) )
                    {
                        msg = "V" + msg;
                    }
                }
                else
                    if ( barCode == 8 )
                    {
                        // QR error correction level
                        switch (factor)
                        {
                            case 0:
                                temp = "L";
                                break;

                            case 2:
                                temp = "Q";
                                break;

                            case 3:
                                temp = "H";
                                break;

                            default:
                                temp = "M";
                        }

                        msg = "B QR " + CUtil.intToString( (int)((double)x * scaleFactor) ) + " "
                            + CUtil.intToString( (int)((double)y * scaleFactor) ) + " "
                            + "2 "
                            + CUtil.intToString( height1 ) + " ";

                        msg += cr + lf;
                        msg += (temp + "A," + barcodeData);
                        // QR data is closed by an ENDQR line.
                        msg += cr + lf + "ENDQR";

                        if ( (angle == 90) || (angle == 270) )
                        {
                            msg = "V" + msg;
                        }
                    }
                    else
                    {
                        msg = "";
                    }

            // An empty result from an unsupported type gets no terminator, so the caller can test
            // for "".
            if ( !msg.equals( "" ) )
            {
                msg += cr + lf;
            }
        }

        return msg;
    }

    /**
     * Connection types 4 and 5 have their own disconnect. Otherwise the Bluetooth socket and then
     * the serial port are closed. If a close throws, false is returned at once, that field keeps
     * its object, and any later close is not attempted.
     */
    boolean closeConnection()
    {
        if ( (CDadosCarregados.connectionType == 4) || (CDadosCarregados.connectionType == 5) )
        {
            return disconnect();
        }

        if ( bluetoothSocket2 != null )
        {
            try
            {
                bluetoothSocket2.close();
            }
            catch ( Exception e )
            {
                return false;
            }

            bluetoothSocket2 = null;
        }

        if ( serialPort != null )
        {
            try
            {
                serialPort.close();
            }
            catch ( Exception e )
            {
                return false;
            }

            serialPort = null;
        }

        return true;
    }

    /**
     * bufferLength is the next free index. The capacity check comes first so the store cannot run
     * past the array.
     */
    void writeByte(byte byteValue)
    {
        ensureBufferCapacity(1);
        buffer[bufferLength++] = byteValue;
    }

    /**
     * Prints one item using the format file. Output goes to the configured printer, a PDF, an
     * image file or a printer language chosen by printerType. Returns false when parsing or output
     * fails. For unknown printer types it returns true without output.
     */
    boolean printItem(String formatFile, String exrId, String tipId, String serialNo, String number, StringHolder outputFile,
                      boolean testPrint, boolean printPDF, String margin, String schedDateTime)
    {
        // buffer2 is cleared on every call, including the nested deferred call.
        buffer2 = "";

        if (!deferred)
        {
            ready = false;
            aborted = false;

            pageTotal = 1;
            if (!parseFormat(formatFile))
            {
                return false;
            }

            // A parse that sets aborted cannot know its page count up front. The nested call runs
            // the whole job once with deferred set, so it skips parsing, and with a placeholder
            // total of 99. The page number it reaches then becomes pageTotal for this call's own
            // run.
            if (aborted)
            {
                deferred = true;
                pageTotal = 99;

                if (!printItem(formatFile, exrId, tipId, serialNo, number, outputFile, testPrint, printPDF, margin, schedDateTime))
                {
                    return false;
                }

                // deferred must be cleared again, or the next item would skip parsing.
                deferred = false;
                pageTotal = pageNumber;
            }
        }

        exrValue = exrId;
        this.tipCode = tipId;
        this.serialNumber = serialNo;
        this.numberValue = number;
        pageHeight = 0.0d;

        // appDir is the directory part of the format file, or empty when the path has no '/'.
        int i = formatFile.lastIndexOf('/');
        if (i < 0)
        {
            appDir = "";
        }
        else
        {
            appDir = CUtil.left(formatFile, i);
        }

        // An assigned printer config takes precedence over printerType and testPrint.
        if (printer != null)
        {
            return renderDocument(formatFile, false, false, false, 0.0d, true, margin);
        }

        // A test print always goes to PDF, whatever the printer type.
        if (CDadosCarregados.printerType == -7 || testPrint)
        {
            return generatePdf(formatFile, outputFile, testPrint, printPDF);
        }

        switch (CDadosCarregados.printerType)
        {
            case -1:
            case -21:
                return runPrintJob(0, formatFile, schedDateTime);

            case -11:
            case -12:
            case -13:
            case -14:
            {
                // Output to an image file whose name may hold placeholders
                imageMode = 1;
                StringHolder date = new StringHolder("");
                StringHolder time = new StringHolder("");
                CUtil.getDateAndTime(date, time);

                if (outputFile != null)
                {
                    imageFileName = outputFile.value;
                }
                else
                    if (CDadosCarregados.printerType == -11)
                    {
                        imageFileName = "UNDEFINED.BMP";
                    }
                    else
                        if (CDadosCarregados.printerType == -12)
                        {
                            imageFileName = "UNDEFINED.JPG";
                        }
                        else
                            if (CDadosCarregados.printerType == -13)
                            {
                                imageFileName = "UNDEFINED.GIF";
                            }
                            else
                                if (CDadosCarregados.printerType == -14)
                                {
                                    imageFileName = "UNDEFINED.PCX";
                                }

                // String.replace throws NullPointerException on a null replacement, so exrId,
                // tipId, serialNo and number must not be null for image output.
                imageFileName = imageFileName.replace("[<DATE>]", date.value);
                imageFileName = imageFileName.replace("[<TIME>]", time.value);
                imageFileName = imageFileName.replace("[<EXR>]", exrValue);
                imageFileName = imageFileName.replace("[<TIP>]", this.tipCode);
                // Both [<TIP>] and [<TPD>] take the same tipId value.
                imageFileName = imageFileName.replace("[<TPD>]", this.tipCode);
                imageFileName = imageFileName.replace("[<SER>]", this.serialNumber);
                imageFileName = imageFileName.replace("[<NUM>]", this.numberValue);
                imageFileName = CUtil.cleanFileName(imageFileName.replace("[<PRINTER_TYPE>]", CUtil.intToString(CDadosCarregados.printerType)));

                // The caller gets back the final cleaned file name, not the pattern it passed in.
                if (outputFile != null)
                {
                    outputFile.value = imageFileName;
                }

                return renderDocument(formatFile, false, false, false, 0.0d, false, "");
            }

            case -3:
            case -4:
            case -5:
                return printLabel(formatFile, schedDateTime);

            case -15:
            case -16:
            case -17:
                return printZebraLabel(formatFile);

            case -18:
                return printWithMargin(formatFile, margin);

            case -20:
                return printSpacedEsc(formatFile);

            case -23:
                return printAsura(formatFile);

            case -24:
                return printPclImage(formatFile);

            case -25:
            case -29:
                return printBitmapFileCheck(formatFile);

            case -26:
                return printZebraImage(formatFile);

            case -27:
                return printSavedBitmap(formatFile);

            case -30:
                return printLabelData(formatFile, schedDateTime);

            case -31:
                return printRawText(formatFile);

            default:
                return true;
        }
    }

    /**
     * Opens the printer connection. On failure a message is left in outputFile.value and false is
     * returned.
     */
    boolean openConnection(StringHolder outputFile)
    {
        if ( (CDadosCarregados.connectionType == 4) || (CDadosCarregados.connectionType == 5) )
        {
            return openConnection2(outputFile);
        }

        // Any earlier connection is dropped first. Its result is ignored, so a failed close does
        // not stop the new open.
        closeConnection();
        String address = CDadosCarregados.portAddress;

        // A MAC address selects Bluetooth, anything else a serial port
        if ( CUtil.countChar(address, ':') == 5 )
        {
            if ( bluetoothSocket2 != null )
            {
                try
                {
                    bluetoothSocket2.close();
                }
                catch ( Exception es ) {}

                bluetoothSocket2 = null;
            }

            BluetoothAdapter bluetoothAdapter = CDadosCarregados.bluetoothAdapter;
            if (bluetoothAdapter == null)
            {
                outputFile.value = "Error retrieving Bluetooth Adapter instance!";
                return false;
            }

            if (!bluetoothAdapter.isEnabled())
            {
                outputFile.value = "Bluetooth Adapter is disabled!";
                return false;
            }

            // checkBluetoothAddress only accepts upper case hex pairs separated by ':', hence the
            // normalising.
            address = address.toUpperCase().replace('-', ':').toUpperCase().trim();
            if (!BluetoothAdapter.checkBluetoothAddress(address))
            {
                outputFile.value = "Invalid Bluetooth MAC address!";
                return false;
            }

            BluetoothDevice bluetoothDevice2 = bluetoothAdapter.getRemoteDevice(address);
            if (bluetoothDevice2 == null)
            {
                outputFile.value = "Error connecting to Bluetooth device!";
                return false;
            }

            StringHolder statusHolder = new StringHolder("");
            BluetoothSocket bluetoothSocket = CUtil.connectBluetooth(bluetoothAdapter, bluetoothDevice2, CDadosCarregados.bluetoothConnectOption, statusHolder);
            if (bluetoothSocket == null)
            {
                outputFile.value = "Error connecting to Bluetooth device!\r\n" +
                                      statusHolder.value;
                return false;
            }

            bluetoothOutput = null;
            try
            {
                bluetoothOutput = bluetoothSocket.getOutputStream();
            }
            catch ( Exception es )
            {
                outputFile.value = "Port not open or not available\r\n" +
                                      es.getMessage();

                try
                {
                    bluetoothSocket.close();
                }
                catch ( Exception es2 )
                {}

                return false;
            }

            // The socket is kept only once its output stream is available. On failure it is closed
            // above.
            this.bluetoothSocket2 = bluetoothSocket;

            return true;
        }
        else
        {
            int baud;

            // 9600 is used for index 4 and for any index not listed.
            baud = 9600;

            if ( CDadosCarregados.baudRateIndex == 1 )
            {
                baud = 1200;
            }
            else
                if ( CDadosCarregados.baudRateIndex == 2 )
                {
                    baud = 2400;
                }
                else
                    if ( CDadosCarregados.baudRateIndex == 3 )
                    {
                        baud = 4800;
                    }
                    else
                        if ( CDadosCarregados.baudRateIndex == 5 )
                        {
                            baud = 14400;
                        }
                        else
                            if ( CDadosCarregados.baudRateIndex == 6 )
                            {
                                baud = 19200;
                            }
                            else
                                if ( CDadosCarregados.baudRateIndex == 7 )
                                {
                                    baud = 38400;
                                }
                                else
                                    if ( CDadosCarregados.baudRateIndex == 8 )
                                    {
                                        baud = 57600;
                                    }
                                    else
                                        if ( CDadosCarregados.baudRateIndex == 9 )
                                        {
                                            baud = 115200;
                                        }

            String port = address;
            // With no address, the port name is built from the configured port number.
            if ( port.equals( "" ) )
            {
                port = CUtil.serialPortName( CUtil.StringToInt( CDadosCarregados.portNumber ) );
            }

            try
            {
                serialPort = new SerialPort(new File(port), baud, 0);
            }
            catch ( Exception e )
            {
                outputFile.value = "Error opening port!\r\n" +
                                      e.getMessage();

                serialPort = null;

                return false;
            }
            return true;
        }
    }
}
