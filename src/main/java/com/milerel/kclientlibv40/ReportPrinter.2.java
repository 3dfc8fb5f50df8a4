package com.milerel.kclientlibv40;

import android.graphics.pdf.PdfDocument;
import java.util.Arrays;

public class ReportPrinter {
    PrintSettings printer = null;
    PdfDocument pdfDocument = null;
    String basePath;
    BmpFileReader reader;
    String[] variables;
    String serialNumber;
    int lineIndex;
    String decimalSeparator;
    String cText;
    String dText;
    int tempFileCounter;
    boolean printEnabled;
    String fontName;
    double lastHeight;
    int bufferLength;

    /**
     * Prints a 1-bit BMP as bands of 24 lines, three component bytes per column. The header must
     * start with "BM" and have a bit count of exactly 1. Every failure return logs, closes the
     * file and happens before bufferLength is touched.
     */
    boolean printBitmap(String fileName, double intensity) {
        // open the bitmap file
        BmpFileReader file = new BmpFileReader(1000);
        if(!file.open(fileName))
        {
            logError(823, "Error opening temporary image file for printing!");
            return false;
        }
        ByteHolder byteHolder = new ByteHolder((byte) 0);
        StringHolder reserved = new StringHolder("");
        StringHolder pictureDataOffset = new StringHolder("");
        StringHolder bitmapInfoSize = new StringHolder("");
        StringHolder widthHolder = new StringHolder("");
        StringHolder heightHolder = new StringHolder("");
        // check the bitmap file header
        // check the 'BM' signature
        if(file.read(2, reserved) != 2)
        {
            logError(824, "Invalid BMP file format!");
            file.close();
            return false;
        }
        if(!reserved.value.equals("BM"))
        {
            logError(825, "Invalid BMP file format!");
            file.close();
            return false;
        }
        // skip the file size and the reserved bytes
        if(file.read(8, reserved) != 8)
        {
            logError(826, "Invalid BMP file format!");
            file.close();
            return false;
        }
        // read the picture data offset
        if(file.read(4, pictureDataOffset) != 4)
        {
            logError(827, "Invalid BMP file format!");
            file.close();
            return false;
        }
        // read the bitmap info header size
        if(file.read(4, bitmapInfoSize) != 4)
        {
            logError(828, "Invalid BMP file format!");
            file.close();
            return false;
        }
        // read the bitmap width
        if(file.read(4, widthHolder) != 4)
        {
            logError(829, "Invalid BMP file format!");
            file.close();
            return false;
        }
        // read the bitmap height
        if(file.read(4, heightHolder) != 4)
        {
            logError(830, "Invalid BMP file format!");
            file.close();
            return false;
        }
        // check the number of color layers
        if(file.read(2, reserved) != 2)
        {
            logError(831, "Invalid BMP file format!");
            file.close();
            return false;
        }
        // check the bits-per-pixel value
        if(file.read(2, reserved) != 2 ||
                !reserved.value.equals(String.valueOf((char)1)+String.valueOf((char)0)))
        {
            logError(832, "Invalid BMP file format!");
            file.close();
            return false;
        }
        // The info header's size, width, height, planes and bit-count fields (4+4+4+2+2 = 16
        // bytes) have already been read. Only the remainder is skipped, so infoSize 40 skips 24
        // bytes.
        int infoSize = (int)packBytes(bitmapInfoSize.value, 4);
        // read the rest of the bitmap header
        if(file.read(infoSize-16, reserved) != infoSize-16)
        {
            logError(833, "Invalid BMP file format!");
            file.close();
            return false;
        }
        // read the first byte after the info header
        if(file.read(1, reserved) != 1)
        {
            logError(834, "Invalid BMP file format!");
            file.close();
            return false;
        }
        // If the first byte after the info header is zero, a clear pixel bit sets a dot. Otherwise
        // a set bit does.
        boolean invertedColors = (reserved.value.charAt(0)==(char)0);
        // The 14 bytes of the file header, the info header and the one palette byte just read are
        // already consumed. The rest up to the data offset is skipped: offset 62 with infoSize 40
        // skips 62-14-40-1 = 7 bytes.
        int paddingSize = (int)packBytes(pictureDataOffset.value, 4)
                - 14 - infoSize - 1;
        // skip any bytes before the picture data
        if(file.read(paddingSize, reserved) != paddingSize)
        {
            logError(835, "Invalid BMP file format!");
            file.close();
            return false;
        }
        // Each row occupies width/8 bytes rounded up, then padded to a multiple of 4. Width 100
        // gives ceil(100/8) = 13 and then 16 bytes, so 3 padding bytes are read and discarded per
        // row.
        int width = (int)packBytes(widthHolder.value, 4);
        int height = (int)packBytes(heightHolder.value, 4);
        // calculate the number of bytes in a line, padding included
        int paddingBytes = (int)(4*Math.ceil(Math.ceil(width/8.0)/4.0));
        // calculate the number of lines read in one step
        int vertStep = 24;
        // calculate the number of horizontal steps
        int horStep = (int)Math.ceil(height/(double)vertStep);
        // Each band emits 12 control bytes (the 9-byte ESC $ / ESC * header plus the 3-byte ESC J)
        // and 3 bytes per column. bufferLength is raised by (horStep-1) bands, lowered by 2 bands
        // per emitted band and raised by (horStep+1) at the end. Because i advances by 24 per
        // band, exactly horStep bands are emitted, so the net change is zero: with horStep 3 it is
        // +2, -6, +4 steps. The value dips while bands are being written.
        int stepLength = 12 + 3*width;
        // increase the buffer length...
        ensureBufferCapacity(horStep*stepLength+stepLength);
        // initialize the temporary storage for bitmap bits
        int[] bitsR = new int[width];
        int[] bitsG = new int[width];
        int[] bitsB = new int[width];
        int[][] bits = new int[3][];
        bits[0] = bitsR;
        bits[1] = bitsG;
        bits[2] = bitsB;
        // the ESCape character
        String escape = String.valueOf((char)27);
        // the length of the bits array to print
        short outputChars = (short)width;
        // increase the print buffer length...
        bufferLength += (horStep-1)*stepLength;
        // find the initial color component and dot
        int mask, colorComponent;
        // When the height is not a multiple of 24, the first band starts part-way through a
        // component instead of at component 2, bit 0. For example, height 50 leaves 2 spare lines,
        // which gives component 2 and mask 4; height 34 leaves 10, which gives component 1 and
        // mask 4.
        if(height%24>0)
        {
            colorComponent = 3-(height%24)/8 - 1;
            mask = (1 << ((height%24)%8));
        }
        else
        {
            colorComponent = 2;
            mask = 1;
        }
        // for all steps
        int i = 0;
        // The band arrays are cleared so that bits from the previous band do not carry over, since
        // bits are only ever ORed in.
        while(i < height)
        {
            // zero the temporary bits array
            Arrays.fill(bits[0], 0);
            Arrays.fill(bits[1], 0);
            Arrays.fill(bits[2], 0);
            // for all lines of the current step
            while(true)
            {
                // for all of the bits on the line
                int bitsInCurrentByte;
                int charsInLine = 0;
                int j, k, l;
                // The most significant bit of each byte is the leftmost pixel. Bits beyond width
                // in the last byte of a row are ignored, and k tracks the pixel column across
                // bytes.
                for(j=0,k=0; j<width; j+=8)
                {
                    // read 8 bits = 1 byte from the current line
                    file.readByte(byteHolder);
                    ++charsInLine;
                    // tranfer the bits into the temporary array
                    for(bitsInCurrentByte = 0, l = 128;
                        bitsInCurrentByte < 8 && j+bitsInCurrentByte < width;
                        ++bitsInCurrentByte, l >>= 1, ++k)
                    {
                        if((invertedColors))
                        {
                            if((CUtil.UnsignedByte(byteHolder.value) & l)==0)
                                bits[colorComponent][k] |= mask;
                        }
                        else
                        {
                            if((CUtil.UnsignedByte(byteHolder.value) & l)!=0)
                                bits[colorComponent][k] |= mask;
                        }
                    }
                }
                // skip padding bytes
                for(; charsInLine < paddingBytes; ++charsInLine)
                    file.readByte(byteHolder);
                // calculate the next color component and next mask
                if(mask == 128)
                {
                    // Each line lands one bit higher in the current component byte. After bit 128
                    // it moves to the next component toward bits[0]. So one band fills bits[2],
                    // then bits[1], then bits[0], eight lines each, 24 in all.
                    --colorComponent;
                    mask = 1;
                }
                else
                    mask <<= 1;
                // the step is not complete;
                // proceed to the next line
                if(colorComponent >= 0 && ((2-colorComponent)*8)+i<=height)
                    continue;
                // all of the lines of the step have been read
                // print the line
                // begin running in the 24nn mode
                writeString(escape+"$"+toTwoBytes((int)intensity)+escape
                    +"*!"+String.valueOf((char)(outputChars%256))+String.valueOf((char)(outputChars/256)));
                // Each column goes out as three bytes, bits[0] first and bits[2] last. No value
                // exceeds 255 because only masks up to 128 are ORed in.
                for(k=0; k<outputChars; ++k)
                {
                    writeChar((char)bits[0][k]);
                    writeChar((char)bits[1][k]);
                    writeChar((char)bits[2][k]);
                }
                writeString(escape+"J"+String.valueOf((char)0));
                // compensate for the test printing buffer
                bufferLength -= 2*stepLength;
                // skip to the next step
                i+=24;
                // The next band always starts at component 2, bit 0. Only the first band can start
                // part-way.
                colorComponent = 3-1;
                mask = 1;
                break;
            }
        }
        // compensate for the test printing buffer length
        bufferLength += (horStep+1)*stepLength;
        // close the Bitmap file
        file.close();
        return true;
    }

    /**
     * Handles the conditional print commands IF, IA (and), IO (or), EL (else) and /IF (end). A
     * wrong argument count logs an error and returns false without changing printEnabled. An
     * unknown command returns true and changes nothing.
     */
    boolean evaluateCondition(StringHolder condition, String[] parameters, CommandArgs argCount)
    {
        // execute the logical operation
        if(condition.value.equalsIgnoreCase("IF"))
        {
            int firstFieldValue;
            // IF command; check the number of parameters
            if(argCount.value != 4)
            {
                logError(19, CDadosCarregados.getMessage(5,
                        "IF", -1, ""));
                return false;
            }
            // The left operand is a field formatted from parameters 0 and 1. Parameter 2 is the
            // operator code and parameter 3 is the right operand.
            String leftVal = formatField(parameters[0], parameters[1], "N", "-1");
            String rightVal = parameters[3];

            // A value starting with a quote loses its first and last characters, whatever the last
            // one is.
            if(rightVal.startsWith("'"))
            {
                rightVal = CUtil.Left(rightVal, rightVal.length()-1);
                rightVal = CUtil.Right(rightVal, rightVal.length()-1);
            }
            // The right operand is resolved in a fixed order. A quoted value is stripped first,
            // then "[MM", "[<MM" and "[<RVAR" are tried in turn on the current value. A quoted
            // marker or a variable whose text starts with a later marker is therefore resolved
            // again.
            if(CUtil.Left(rightVal, 3).equalsIgnoreCase("[MM"))
            {
                rightVal = CUtil.Left(rightVal, rightVal.length()-1);
                firstFieldValue = CUtil.StringToInt(CUtil.Right(rightVal, rightVal.length()-3));
                // "[MM5]" yields index 5. Any index outside 0-99, including a non-numeric one as
                // StringToInt reads it, makes the operand empty.
                if(firstFieldValue>=0 && firstFieldValue<100)
                    rightVal = variables[firstFieldValue];
                else
                    rightVal = "";
            }
            // "[<MM12>]" loses its last two and first four characters, giving index 12.
            if(CUtil.Left(rightVal, 4).equalsIgnoreCase("[<MM"))
            {
                rightVal = CUtil.Left(rightVal, rightVal.length()-2);
                firstFieldValue = CUtil.StringToInt(CUtil.Right(rightVal, rightVal.length()-4));
                if(firstFieldValue>=0 && firstFieldValue<100)
                    rightVal = variables[firstFieldValue];
                else
                    rightVal = "";
            }
            // "[<RVAR(7)>]" loses three trailing and seven leading characters. "[<RVAR7>]" loses
            // two and six. Both give index 7.
            if(CUtil.Left(rightVal, 6).equalsIgnoreCase("[<RVAR"))
            {
                if(CUtil.Left(rightVal, 7).equalsIgnoreCase("[<RVAR("))
                {
                    rightVal = CUtil.Left(rightVal, rightVal.length()-3);
                    firstFieldValue = CUtil.StringToInt(CUtil.Right(rightVal, rightVal.length()-7));
                }
                else
                {
                    rightVal = CUtil.Left(rightVal, rightVal.length()-2);
                    firstFieldValue = CUtil.StringToInt(CUtil.Right(rightVal, rightVal.length()-6));
                }
                if(firstFieldValue>=0 && firstFieldValue<100)
                    rightVal = variables[firstFieldValue];
                else
                    rightVal = "";
            }
            // Codes A to F compare both sides as numbers through StringToDouble. G and H compare
            // the exact strings, case-sensitively.
            if(parameters[2].equalsIgnoreCase("A"))//greater than
                printEnabled = CUtil.StringToDouble(leftVal) >
                        CUtil.StringToDouble(rightVal);
            else if(parameters[2].equalsIgnoreCase("B"))//less than
                printEnabled = CUtil.StringToDouble(leftVal) <
                        CUtil.StringToDouble(rightVal);
            else if(parameters[2].equalsIgnoreCase("C"))//equal to
                printEnabled = CUtil.StringToDouble(leftVal) ==
                        CUtil.StringToDouble(rightVal);
            else if(parameters[2].equalsIgnoreCase("D"))//great than or equal to
                printEnabled = CUtil.StringToDouble(leftVal) >=
                        CUtil.StringToDouble(rightVal);
            else if(parameters[2].equalsIgnoreCase("E"))//less than or equal to
                printEnabled = CUtil.StringToDouble(leftVal) <=
                        CUtil.StringToDouble(rightVal);
            else if(parameters[2].equalsIgnoreCase("F"))//not equal to
                printEnabled = CUtil.StringToDouble(leftVal) !=
                        CUtil.StringToDouble(rightVal);
            else if(parameters[2].equalsIgnoreCase("G"))//string equality
                printEnabled = leftVal.equals(rightVal);
            else if(parameters[2].equalsIgnoreCase("H"))//string not equal
                printEnabled = !leftVal.equals(rightVal);
            // An unrecognized operator code leaves printEnabled as it was and still reports
            // success.
            return true;
        }
        else if(condition.value.equalsIgnoreCase("IA"))
        {
            int firstFieldValue, secondFieldValue;
            // Both halves default to true, so an unrecognized operator code counts as a met
            // condition.
            boolean first = true;
            // IAnd command; check the number of parameters
            if(argCount.value != 8)
            {
                logError(20, CDadosCarregados.getMessage(5,
                        "IA", -1, ""));
                return false;
            }
            String leftVal = formatField(parameters[0], parameters[1], "N", "-1");
            String rightVal = parameters[3];

            if(rightVal.startsWith("'"))
            {
                rightVal = CUtil.Left(rightVal, rightVal.length()-1);
                rightVal = CUtil.Right(rightVal, rightVal.length()-1);
            }
            if(CUtil.Left(rightVal, 3).equalsIgnoreCase("[MM"))
            {
                rightVal = CUtil.Left(rightVal, rightVal.length()-1);
                firstFieldValue = CUtil.StringToInt(CUtil.Right(rightVal, rightVal.length()-3));
                if(firstFieldValue>=0 && firstFieldValue<100)
                    rightVal = variables[firstFieldValue];
                else
                    rightVal = "";
            }
            if(CUtil.Left(rightVal, 4).equals("[<MM"))
            {
                rightVal = CUtil.Left(rightVal, rightVal.length()-2);
                firstFieldValue = CUtil.StringToInt(CUtil.Right(rightVal, rightVal.length()-4));
                if(firstFieldValue>=0 && firstFieldValue<100)
                    rightVal = variables[firstFieldValue];
                else
                    rightVal = "";
            }
            if(CUtil.Left(rightVal, 6).equals("[<RVAR"))
            {
                if(CUtil.Left(rightVal, 7).equals("[<RVAR("))
                {
                    rightVal = CUtil.Left(rightVal, rightVal.length()-3);
                    firstFieldValue = CUtil.StringToInt(CUtil.Right(rightVal, rightVal.length()-7));
                }
                else
                {
                    rightVal = CUtil.Left(rightVal, rightVal.length()-2);
                    firstFieldValue = CUtil.StringToInt(CUtil.Right(rightVal, rightVal.length()-6));
                }
                if(firstFieldValue>=0 && firstFieldValue<100)
                    rightVal = variables[firstFieldValue];
                else
                    rightVal = "";
            }
            if(parameters[2].equalsIgnoreCase("A"))//greater than
                first = CUtil.StringToDouble(leftVal) >
                        CUtil.StringToDouble(rightVal);
            else if(parameters[2].equalsIgnoreCase("B"))//less than
                first = CUtil.StringToDouble(leftVal) <
                        CUtil.StringToDouble(rightVal);
            else if(parameters[2].equalsIgnoreCase("C"))//equal to
                first = CUtil.StringToDouble(leftVal) ==
                        CUtil.StringToDouble(rightVal);
            else if(parameters[2].equalsIgnoreCase("D"))//greater than or equal to
                first = CUtil.StringToDouble(leftVal) >=
                        CUtil.StringToDouble(rightVal);
            else if(parameters[2].equalsIgnoreCase("E"))//less than or equal to
                first = CUtil.StringToDouble(leftVal) <=
                        CUtil.StringToDouble(rightVal);
            else if(parameters[2].equalsIgnoreCase("F"))//not equal to
                first = CUtil.StringToDouble(leftVal) !=
                        CUtil.StringToDouble(rightVal);
            else if(parameters[2].equalsIgnoreCase("G"))//string equality
                first = leftVal.equals(rightVal);
            else if(parameters[2].equalsIgnoreCase("H"))//string not equal
                first = !leftVal.equals(rightVal);

            boolean second = true;

            // The second condition uses parameters 4 to 7 in the same layout as the first.
            leftVal = formatField(parameters[4], parameters[5], "N", "-1");
            rightVal = parameters[7];
            if(rightVal.startsWith("'"))
            {
                rightVal = CUtil.Left(rightVal, rightVal.length()-1);
                rightVal = CUtil.Right(rightVal, rightVal.length()-1);
            }
            if(CUtil.Left(rightVal, 3).equalsIgnoreCase("[MM"))
            {
                rightVal = CUtil.Left(rightVal, rightVal.length()-1);
                secondFieldValue = CUtil.StringToInt(CUtil.Right(rightVal, rightVal.length()-3));
                if(secondFieldValue>=0 && secondFieldValue<100)
                    rightVal = variables[secondFieldValue];
                else
                    rightVal = "";
            }
            if(CUtil.Left(rightVal, 4).equalsIgnoreCase("[<MM"))
            {
                rightVal = CUtil.Left(rightVal, rightVal.length()-2);
                secondFieldValue = CUtil.StringToInt(CUtil.Right(rightVal, rightVal.length()-4));
                if(secondFieldValue>=0 && secondFieldValue<100)
                    rightVal = variables[secondFieldValue];
                else
                    rightVal = "";
            }
            if(CUtil.Left(rightVal, 6).equalsIgnoreCase("[<RVAR"))
            {
                if(CUtil.Left(rightVal, 7).equalsIgnoreCase("[<RVAR("))
                {
                    rightVal = CUtil.Left(rightVal, rightVal.length()-3);
                    secondFieldValue = CUtil.StringToInt(CUtil.Right(rightVal, rightVal.length()-7));
                }
                else
                {
                    rightVal = CUtil.Left(rightVal, rightVal.length()-2);
                    secondFieldValue = CUtil.StringToInt(CUtil.Right(rightVal, rightVal.length()-6));
                }
                if(secondFieldValue>=0 && secondFieldValue<100)
                    rightVal = variables[secondFieldValue];
                else
                    rightVal = "";
            }
            if(parameters[6].equalsIgnoreCase("A"))//greater than
                second = CUtil.StringToDouble(leftVal) >
                        CUtil.StringToDouble(rightVal);
            else if(parameters[6].equalsIgnoreCase("B"))//less than
                second = CUtil.StringToDouble(leftVal) <
                        CUtil.StringToDouble(rightVal);
            else if(parameters[6].equalsIgnoreCase("C"))//equal to
                second = CUtil.StringToDouble(leftVal) ==
                        CUtil.StringToDouble(rightVal);
            else if(parameters[6].equalsIgnoreCase("D"))//greater than or equal to
                second = CUtil.StringToDouble(leftVal) >=
                        CUtil.StringToDouble(rightVal);
            else if(parameters[6].equalsIgnoreCase("E"))//less than or equal to
                second = CUtil.StringToDouble(leftVal) <=
                        CUtil.StringToDouble(rightVal);
            else if(parameters[6].equalsIgnoreCase("F"))//not equal to
                second = CUtil.StringToDouble(leftVal) !=
                        CUtil.StringToDouble(rightVal);
            else if(parameters[6].equalsIgnoreCase("G"))//string equality
                second = leftVal.equals(rightVal);
            else if(parameters[6].equalsIgnoreCase("H"))//string not equal
                second = !leftVal.equals(rightVal);

            // Both halves are always evaluated before they are combined.
            printEnabled = first&second;
            return true;
        }
        else if(condition.value.equalsIgnoreCase("IO"))
        {
            int firstFieldValue, secondFieldValue;
            boolean first = true;

            // IOr command; check the number of parameters
            if(argCount.value != 8)
            {
                logError(21, CDadosCarregados.getMessage(5,
                        "IO", -1, ""));
                return false;
            }
            String leftVal = formatField(parameters[0], parameters[1], "N", "-1");
            String rightVal = parameters[3];

            if(rightVal.startsWith("'"))
            {
                rightVal = CUtil.Left(rightVal, rightVal.length()-1);
                rightVal = CUtil.Right(rightVal, rightVal.length()-1);
            }
            if(CUtil.Left(rightVal, 3).equalsIgnoreCase("[MM"))
            {
                rightVal = CUtil.Left(rightVal, rightVal.length()-1);
                firstFieldValue = CUtil.StringToInt(CUtil.Right(rightVal, rightVal.length()-3));
                if(firstFieldValue>=0 && firstFieldValue<100)
                    rightVal = variables[firstFieldValue];
                else
                    rightVal = "";
            }
            if(CUtil.Left(rightVal, 4).equals("[<MM"))
            {
                rightVal = CUtil.Left(rightVal, rightVal.length()-2);
                firstFieldValue = CUtil.StringToInt(CUtil.Right(rightVal, rightVal.length()-4));
                if(firstFieldValue>=0 && firstFieldValue<100)
                    rightVal = variables[firstFieldValue];
                else
                    rightVal = "";
            }
            if(CUtil.Left(rightVal, 6).equals("[<RVAR"))
            {
                if(CUtil.Left(rightVal, 7).equals("[<RVAR("))
                {
                    rightVal = CUtil.Left(rightVal, rightVal.length()-3);
                    firstFieldValue = CUtil.StringToInt(CUtil.Right(rightVal, rightVal.length()-7));
                }
                else
                {
                    rightVal = CUtil.Left(rightVal, rightVal.length()-2);
                    firstFieldValue = CUtil.StringToInt(CUtil.Right(rightVal, rightVal.length()-6));
                }
                if(firstFieldValue>=0 && firstFieldValue<100)
                    rightVal = variables[firstFieldValue];
                else
                    rightVal = "";
            }
            if(parameters[2].equalsIgnoreCase("A"))//greater than
                first = CUtil.StringToDouble(leftVal)>CUtil.StringToDouble(rightVal);
            else if(parameters[2].equalsIgnoreCase("B"))//less than
                first = CUtil.StringToDouble(leftVal)<CUtil.StringToDouble(rightVal);
            else if(parameters[2].equalsIgnoreCase("C"))//equal to
                first = CUtil.StringToDouble(leftVal)==CUtil.StringToDouble(rightVal);
            else if(parameters[2].equalsIgnoreCase("D"))//greater than or equal to
                first = CUtil.StringToDouble(leftVal)>=CUtil.StringToDouble(rightVal);
            else if(parameters[2].equalsIgnoreCase("E"))//less than or equal to
                first = CUtil.StringToDouble(leftVal)<=CUtil.StringToDouble(rightVal);
            else if(parameters[2].equalsIgnoreCase("F"))//not equal to
                first = CUtil.StringToDouble(leftVal)!=CUtil.StringToDouble(rightVal);
            else if(parameters[2].equalsIgnoreCase("G"))//string equality
                first = leftVal.equals(rightVal);
            else if(parameters[2].equalsIgnoreCase("H"))//string not equal
                first = !leftVal.equals(rightVal);

            boolean second = true;
            leftVal = formatField(parameters[4], parameters[5], "N", "-1");
            rightVal = parameters[7];
            if(rightVal.startsWith("'"))
            {
                rightVal = CUtil.Left(rightVal, rightVal.length()-1);
                rightVal = CUtil.Right(rightVal, rightVal.length()-1);
            }
            if(CUtil.Left(rightVal, 3).equalsIgnoreCase("[MM"))
            {
                rightVal = CUtil.Left(rightVal, rightVal.length()-1);
                secondFieldValue = CUtil.StringToInt(CUtil.Right(rightVal, rightVal.length()-3));
                if(secondFieldValue>=0 && secondFieldValue<100)
                    rightVal = variables[secondFieldValue];
                else
                    rightVal = "";
            }
            if(CUtil.Left(rightVal, 4).equalsIgnoreCase("[<MM"))
            {
                rightVal = CUtil.Left(rightVal, rightVal.length()-2);
                secondFieldValue = CUtil.StringToInt(CUtil.Right(rightVal, rightVal.length()-4));
                if(secondFieldValue>=0 && secondFieldValue<100)
                    rightVal = variables[secondFieldValue];
                else
                    rightVal = "";
            }
            if(CUtil.Left(rightVal, 6).equalsIgnoreCase("[<RVAR"))
            {
                if(CUtil.Left(rightVal, 7).equalsIgnoreCase("[<RVAR("))
                {
                    rightVal = CUtil.Left(rightVal, rightVal.length()-3);
                    secondFieldValue = CUtil.StringToInt(CUtil.Right(rightVal, rightVal.length()-7));
                }
                else
                {
                    rightVal = CUtil.Left(rightVal, rightVal.length()-2);
                    secondFieldValue = CUtil.StringToInt(CUtil.Right(rightVal, rightVal.length()-6));
                }
                if(secondFieldValue>=0 && secondFieldValue<100)
                    rightVal = variables[secondFieldValue];
                else
                    rightVal = "";
            }
            if(parameters[6].equalsIgnoreCase("A"))//greater than
                second = CUtil.StringToDouble(leftVal)>CUtil.StringToDouble(rightVal);
            else if(parameters[6].equalsIgnoreCase("B"))//less than
                second = CUtil.StringToDouble(leftVal) <CUtil.StringToDouble(rightVal);
            else if(parameters[6].equalsIgnoreCase("C"))//equal to
                second = CUtil.StringToDouble(leftVal)==CUtil.StringToDouble(rightVal);
            else if(parameters[6].equalsIgnoreCase("D"))//greater than or equal to
                second = CUtil.StringToDouble(leftVal)>=CUtil.StringToDouble(rightVal);
            else if(parameters[6].equalsIgnoreCase("E"))//less than or equal to
                second = CUtil.StringToDouble(leftVal)<=CUtil.StringToDouble(rightVal);
            else if(parameters[6].equalsIgnoreCase("F"))//not equal to
                second = CUtil.StringToDouble(leftVal)!=CUtil.StringToDouble(rightVal);
            else if(parameters[6].equalsIgnoreCase("G"))//string equality
                second = leftVal.equals(rightVal);
            else if(parameters[6].equalsIgnoreCase("H"))//string not equal
                second = !leftVal.equals(rightVal);

            // Printing is enabled if either condition holds.
            printEnabled = first|second;
            return true;
        }
        else if(condition.value.equalsIgnoreCase("EL"))
        {
            if(argCount.value != 0)
            {
                logError(1005, CDadosCarregados.getMessage(5,
                        "EL", -1, ""));
                return false;
            }
            // ELse command - toggle the printEnabled state
            printEnabled = !printEnabled;
            return true;
        }
        else if(condition.value.equalsIgnoreCase("/IF"))
        {
            if(argCount.value != 0)
            {
                logError(22, CDadosCarregados.getMessage(5,
                        "/IF", -1, ""));
                return false;
            }
            // close the IF block;
            // re-enable printing
            printEnabled = true;
            // This sets true regardless of any enclosing block, so a nested /IF also re-enables
            // printing for the outer block.
            return true;
        }
        return true;
    }
}
