package com.milerel.kclientlibv40;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.EnumMap;
import java.util.Map;

public class ReportPrinter
{
    PdfDocument.Page page;
    PdfDocument pdfDocument = null;
    boolean enabled;
    int counter;
    String[] variables;
    String[] values;
    String name;
    int mode;
    int[][] table;
    String path;
    String text;
    String format;
    double fontHeight;
    double scaleFactor;
    int index;
    double offset;

    // Evaluates a left-to-right expression of +, -, * and / over record columns,
    // memory variables ([MMn], [<MMn>], [<RVARn>], [<RVAR(n)>]), the record count ([RC]) and literals.
    String evaluateExpression(DataRecord record, String expression)
    {
        double result = 0.0;
        double current = 0.0;
        String pendingOperator = "";
        int operatorPos = -1;
        boolean firstOperand = true;
        do
        {
            int start = operatorPos + 1;
            operatorPos = expression.indexOf('+', start);
            int minusPos = expression.indexOf('-', start);
            int timesPos = expression.indexOf('*', start);
            int dividePos = expression.indexOf('/', start);
            if (operatorPos == -1)
            {
                operatorPos = 100000;
            }
            if (minusPos == -1)
            {
                minusPos = 100000;
            }
            if (timesPos == -1)
            {
                timesPos = 100000;
            }
            if (dividePos == -1)
            {
                dividePos = 100000;
            }
            String nextOperator;
            if (operatorPos < minusPos && operatorPos < timesPos && operatorPos < dividePos)
            {
                nextOperator = "+";
            }
            else if (minusPos < timesPos && minusPos < dividePos)
            {
                operatorPos = minusPos;
                nextOperator = "-";
            }
            else if (timesPos < dividePos)
            {
                operatorPos = timesPos;
                nextOperator = "*";
            }
            else
            {
                operatorPos = dividePos;
                nextOperator = "/";
            }
            if (operatorPos == 100000)
            {
                operatorPos = -1;
            }
            String term;
            if (operatorPos != -1)
            {
                term = CUtil.mid(expression, start, operatorPos - start);
            }
            else
            {
                term = CUtil.mid(expression, start, expression.length());
            }

            double operand = 1.0;
            if (CUtil.left(term, 4).equalsIgnoreCase("[RC]"))
            {
                operand = record.recordCount;
            }
            else if (term.startsWith("["))
            {
                String withoutClose = CUtil.left(term, term.length() - 1);
                String variableName = CUtil.right(withoutClose, withoutClose.length() - 1);
                if (CUtil.left(variableName, 2).equalsIgnoreCase("MM"))
                {
                    int variableIndex = CUtil.StringToInt(CUtil.midFrom(variableName, 2));
                    if (variableIndex >= 0 && variableIndex < 100)
                    {
                        operand = CUtil.StringToDouble(variables[variableIndex]);
                    }
                }
                else if (CUtil.left(variableName, 3).equalsIgnoreCase("<MM"))
                {
                    int variableIndex = CUtil.StringToInt(CUtil.between("<MM", variableName, ">", false));
                    if (variableIndex >= 0 && variableIndex < 100)
                    {
                        operand = CUtil.StringToDouble(variables[variableIndex]);
                    }
                }
                else if (CUtil.left(variableName, 5).equalsIgnoreCase("<RVAR"))
                {
                    int variableIndex;
                    if (CUtil.left(variableName, 6).equalsIgnoreCase("<RVAR("))
                    {
                        variableIndex = CUtil.StringToInt(CUtil.between("<RVAR(", variableName, ")>", false));
                    }
                    else
                    {
                        variableIndex = CUtil.StringToInt(CUtil.between("<RVAR", variableName, ">", false));
                    }
                    if (variableIndex >= 0 && variableIndex < 100)
                    {
                        operand = CUtil.StringToDouble(variables[variableIndex]);
                    }
                }
                else
                {
                    operand = CUtil.StringToDouble(variableName);
                }
            }
            else
            {
                // "column.subfield" selects a BEL-separated part of the column value
                String subField;
                if (term.indexOf('.') > 0)
                {
                    subField = CUtil.getField(term, 1, '.');
                    term = CUtil.getField(term, 0, '.');
                }
                else
                {
                    subField = "";
                }
                String value;
                if (record != null)
                {
                    value = CUtil.columnValue(record, CUtil.StringToInt(term));
                }
                else if (CUtil.StringToInt(term) >= 0 && CUtil.StringToInt(term) <= 9)
                {
                    value = variables[CUtil.StringToInt(term)];
                }
                else
                {
                    value = "1";
                }
                if (!subField.equals(""))
                {
                    value = CUtil.getField(value, CUtil.StringToInt(subField), '\u0007');
                }
                operand = CUtil.StringToDouble(value);
            }

            if (firstOperand)
            {
                current = operand;
                result = current;
                pendingOperator = nextOperator;
                firstOperand = false;
                continue;
            }
            if (pendingOperator.equals("+"))
            {
                current += operand;
            }
            else if (pendingOperator.equals("-"))
            {
                current -= operand;
            }
            else if (pendingOperator.equals("*"))
            {
                current *= operand;
            }
            else if (pendingOperator.equals("/"))
            {
                current /= operand;
            }
            else
            {
                current = result;
            }
            result = current;
            pendingOperator = nextOperator;
        }
        while (operatorPos != -1);
        return CUtil.DoubleToString(result, 12, 5);
    }

    String scaleValue(String value)
    {
        return CUtil.DoubleToString(CUtil.StringToDouble(value) * scaleFactor, 12, 3);
    }

    // Renders a barcode into a bitmap and saves it to the given path
    // (format 1 and 4 through CUtil, 2 JPEG, 3 GIF unsupported, 5 PNG).
    String createBarcodeImage(String path, String data, int barcodeType, int width, int height, boolean stretch,
            int moduleSize, double ratio, int rotation, int reserved, boolean reservedFlag,
            int format, double qrScale)
    {
        int barHeight;
        if (rotation != 90 && rotation != 270)
        {
            barHeight = height;
        }
        else
        {
            barHeight = width;
            width = height;
        }
        BitmapHolder holder = new BitmapHolder(null);
        int targetHeight;
        int imageWidth;
        int imageHeight;
        boolean linear;
        boolean keepAspect;
        if (barcodeType == 1 || barcodeType == 11)
        {
            Code128Encoder encoder = new Code128Encoder();
            targetHeight = barHeight;
            encoder.render(data, moduleSize, targetHeight, null, holder, format, 0, 0, 0, targetHeight,
                    barcodeType == 11, '\u001d');
            imageWidth = encoder.getWidth();
            encoder.release();
            imageHeight = targetHeight;
            linear = true;
            keepAspect = false;
        }
        else if (barcodeType == 2)
        {
            Code39Encoder encoder = new Code39Encoder();
            targetHeight = barHeight;
            encoder.render(data, moduleSize, barHeight, null, holder, format, 0, 0, 0, barHeight, -1, ratio);
            imageWidth = encoder.getWidth();
            encoder.release();
            imageHeight = targetHeight;
            linear = true;
            keepAspect = false;
        }
        else if (barcodeType == 3)
        {
            Code93Encoder encoder = new Code93Encoder();
            targetHeight = barHeight;
            encoder.render(data, moduleSize, targetHeight, null, holder, format, 0, 0, 0, targetHeight, -1, 3.0);
            imageWidth = encoder.getWidth();
            encoder.release();
            imageHeight = targetHeight;
            linear = true;
            keepAspect = false;
        }
        else if (barcodeType == 4)
        {
            Interleaved25Encoder encoder = new Interleaved25Encoder();
            imageHeight = barHeight;
            encoder.render(data, moduleSize, barHeight, null, holder, format, 0, 0, 0, barHeight, -1, ratio);
            imageWidth = encoder.getWidth();
            encoder.release();
            linear = true;
            keepAspect = false;
            targetHeight = imageHeight;
        }
        else if (barcodeType == 5)
        {
            CodabarEncoder encoder = new CodabarEncoder();
            targetHeight = barHeight;
            encoder.render(data, moduleSize, targetHeight, null, holder, format, 0, 0, 0, targetHeight, -1, ratio);
            imageWidth = encoder.getWidth();
            encoder.release();
            imageHeight = targetHeight;
            linear = true;
            keepAspect = false;
        }
        else if (barcodeType == 6)
        {
            PDF417Writer writer = new PDF417Writer();
            imageWidth = 0;
            imageHeight = 0;
            pdf417:
            {
                int matrixWidth;
                int matrixHeight;
                Bitmap barcode;
                try
                {
                    BitMatrix minimal = writer.encode(data, BarcodeFormat.PDF_417, 0, 0, null);
                    BitMatrix matrix = writer.encode(data, BarcodeFormat.PDF_417, minimal.getWidth() * moduleSize,
                            minimal.getHeight() * moduleSize, null);
                    matrixWidth = matrix.getWidth();
                    matrixHeight = matrix.getHeight();
                    int[] pixels = new int[matrixWidth * matrixHeight];
                    for (int y = 0; y < matrixHeight; y++)
                    {
                        int rowOffset = y * matrixWidth;
                        for (int x = 0; x < matrixWidth; x++)
                        {
                            pixels[rowOffset + x] = matrix.get(x, y) ? -16777216 : -1;
                        }
                    }
                    barcode = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
                    barcode.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
                    imageWidth = matrixWidth + 0;
                    imageHeight = matrixHeight + 0;
                }
                catch (Exception e)
                {
                    imageWidth = 0;
                    imageHeight = 0;
                    break pdf417;
                }
                try
                {
                    Bitmap output = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                    holder.bitmap = output;
                    output.eraseColor(-1);
                    new Canvas(holder.bitmap).drawBitmap(barcode, new Rect(0, 0, matrixWidth, matrixHeight),
                            new Rect(0, 0, matrixWidth + 0, matrixHeight + 0), null);
                }
                catch (Exception e)
                {
                }
            }
            targetHeight = barHeight;
            linear = false;
            keepAspect = false;
        }
        else if (barcodeType == 7 || barcodeType == 10)
        {
            DataMatrixWriter writer = new DataMatrixWriter();
            imageHeight = 0;
            dataMatrix:
            {
                int matrixWidth;
                int matrixHeight;
                Bitmap barcode;
                int scaledWidth;
                int scaledHeight;
                try
                {
                    Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
                    if (barcodeType == 10)
                    {
                        hints.put(EncodeHintType.DATA_MATRIX_SHAPE, SymbolShapeHint.FORCE_RECTANGLE);
                    }
                    else
                    {
                        hints.put(EncodeHintType.DATA_MATRIX_SHAPE, SymbolShapeHint.FORCE_SQUARE);
                    }
                    BitMatrix matrix = writer.encode(data, BarcodeFormat.DATA_MATRIX, 0, 0, hints);
                    matrixWidth = matrix.getWidth();
                    matrixHeight = matrix.getHeight();
                    int[] pixels = new int[matrixWidth * matrixHeight];
                    for (int y = 0; y < matrixHeight; y++)
                    {
                        int rowOffset = y * matrixWidth;
                        for (int x = 0; x < matrixWidth; x++)
                        {
                            pixels[rowOffset + x] = matrix.get(x, y) ? -16777216 : -1;
                        }
                    }
                    barcode = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
                    barcode.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
                    scaledWidth = matrixWidth * moduleSize;
                    imageWidth = scaledWidth + 0;
                    scaledHeight = moduleSize * matrixHeight;
                    imageHeight = scaledHeight + 0;
                }
                catch (Exception e)
                {
                    imageWidth = 0;
                    break dataMatrix;
                }
                try
                {
                    (holder.bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888)).eraseColor(-1);
                    new Canvas(holder.bitmap).drawBitmap(barcode, new Rect(0, 0, matrixWidth, matrixHeight),
                            new Rect(0, 0, scaledWidth + 0, scaledHeight + 0), null);
                }
                catch (Exception e)
                {
                }
            }
            targetHeight = barHeight;
            linear = false;
            keepAspect = true;
        }
        else if (barcodeType == 8)
        {
            QRCodeWriter writer = new QRCodeWriter();
            imageHeight = 0;
            qrCode:
            {
                int matrixWidth;
                int matrixHeight;
                Bitmap barcode;
                try
                {
                    BitMatrix minimal = writer.encode(data, BarcodeFormat.QR_CODE, 0, 0, null);
                    BitMatrix matrix = writer.encode(data, BarcodeFormat.QR_CODE, minimal.getWidth() * moduleSize,
                            minimal.getHeight() * moduleSize, null);
                    matrixWidth = matrix.getWidth();
                    matrixHeight = matrix.getHeight();
                    int[] pixels = new int[matrixWidth * matrixHeight];
                    for (int y = 0; y < matrixHeight; y++)
                    {
                        int rowOffset = y * matrixWidth;
                        for (int x = 0; x < matrixWidth; x++)
                        {
                            pixels[rowOffset + x] = matrix.get(x, y) ? -16777216 : -1;
                        }
                    }
                    barcode = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
                    barcode.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
                    imageWidth = matrixWidth + 0;
                    imageHeight = matrixHeight + 0;
                }
                catch (Exception e)
                {
                    imageWidth = 0;
                    break qrCode;
                }
                try
                {
                    (holder.bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888)).eraseColor(-1);
                    new Canvas(holder.bitmap).drawBitmap(barcode, new Rect(0, 0, matrixWidth, matrixHeight),
                            new Rect(0, 0, matrixWidth + 0, matrixHeight + 0), null);
                }
                catch (Exception e)
                {
                }
            }
            targetHeight = barHeight;
            linear = false;
            keepAspect = true;
        }
        else if (barcodeType == 9)
        {
            String digits = CUtil.left(data, 12);
            Ean13Encoder encoder = new Ean13Encoder();
            imageHeight = barHeight;
            encoder.render(digits, moduleSize, barHeight, 0, null, holder, format, 0, 0, 0, barHeight, -1, ratio);
            imageWidth = encoder.getWidth();
            encoder.release();
            linear = true;
            keepAspect = false;
            targetHeight = imageHeight;
        }
        else
        {
            if (barcodeType != -1001)
            {
                return "Invalid barcode type or barcode type not supported in current printer engine!";
            }
            int qrSize = (int) Math.ceil(2.5 * qrScale);
            byte[] bytes = CUtil.stringToBytes(data);
            if (bytes != null)
            {
                // The native encoder expects a zero-terminated buffer
                byte[] terminated = new byte[bytes.length + 1];
                System.arraycopy(bytes, 0, terminated, 0, bytes.length);
                terminated[bytes.length] = 0;
                bytes = terminated;
            }
            byte[] modules = NativeQRencode.QREncode(bytes, 0, 1, qrSize, width, 9);
            if (modules == null)
            {
                return "Error generating QRCode";
            }
            if (modules.length <= 0)
            {
                return "Error generating QRCode";
            }
            imageWidth = (int) Math.sqrt(modules.length);
            int[] pixels = new int[imageWidth * imageWidth];
            for (int k = 0; k < modules.length; k++)
            {
                pixels[k] = modules[k] != 0 ? -16777216 : -1;
            }
            (holder.bitmap = Bitmap.createBitmap(imageWidth, imageWidth, Bitmap.Config.ARGB_8888))
                    .setPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageWidth);
            imageHeight = imageWidth;
            linear = false;
            keepAspect = true;
            targetHeight = barHeight;
        }

        Bitmap generated = holder.bitmap;
        if (generated == null)
        {
            return "Image was not generated!";
        }
        if (linear)
        {
            if (stretch && width > 0)
            {
                holder.bitmap = Bitmap.createScaledBitmap(generated, width, targetHeight, false);
            }
        }
        else if (keepAspect)
        {
            if (width > 0 && targetHeight > 0)
            {
                double widthScale = (double) width / (double) imageWidth;
                double heightScale = (double) targetHeight / (double) imageHeight;
                double scale = widthScale < heightScale ? widthScale : heightScale;
                holder.bitmap = Bitmap.createScaledBitmap(holder.bitmap, (int) (imageWidth * scale),
                        (int) (imageHeight * scale), false);
            }
        }
        else
        {
            int scaledWidth = stretch ? width : imageWidth;
            holder.bitmap = Bitmap.createScaledBitmap(holder.bitmap, scaledWidth, targetHeight, false);
        }
        if (rotation != 0)
        {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            Bitmap unrotated = holder.bitmap;
            holder.bitmap = Bitmap.createBitmap(unrotated, 0, 0, unrotated.getWidth(), holder.bitmap.getHeight(),
                    matrix, false);
        }
        try
        {
            switch (format)
            {
                case 1:
                {
                    CUtil.saveBmp(holder.bitmap, path, true, false);
                    return "";
                }
                case 2:
                {
                    File file = new File(path);
                    file.createNewFile();
                    FileOutputStream stream = new FileOutputStream(file);
                    holder.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    stream.flush();
                    stream.close();
                    return "";
                }
                case 3:
                {
                    return "Unable to save destination file image or conversion error!\r\nUnsupported file format GIF on Android!";
                }
                case 4:
                {
                    CUtil.saveTiff(holder.bitmap, path);
                    return "";
                }
                case 5:
                {
                    File file = new File(path);
                    file.createNewFile();
                    FileOutputStream stream = new FileOutputStream(file);
                    holder.bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    stream.flush();
                    stream.close();
                    return "";
                }
                default:
                {
                    return "";
                }
            }
        }
        catch (Exception e)
        {
            return "Unable to save destination file image or conversion error!\r\n" + e.getMessage();
        }
        catch (OutOfMemoryError e)
        {
            return "Unable to save destination file image or conversion error!\r\nOut of memory!\r\n" + e.getMessage();
        }
    }

    void drawText(double left, double top, double right, double bottom, String options, String text)
    {
        byte[] bytes = CUtil.stringToPdfBytes(text);
        byte[] terminated = new byte[bytes.length + 1];
        System.arraycopy(bytes, 0, terminated, 0, bytes.length);
        terminated[bytes.length] = 0;
        double fontHeight = this.fontHeight;
        HPDFDOC.DrawText2(text, terminated, left, top + fontHeight * 0.15, right, bottom + fontHeight * 0.15, options);
    }
}
