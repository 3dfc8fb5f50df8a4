package com.milerel.kclientlibv40;

import android.util.Log;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * The PDF writer of the report's PDF path on Android before API 19 (no PdfDocument there), built on
 * OpenPDF. It holds one document at a time. Units are PDF points, with the origin at the bottom left
 * of the page and y upwards.
 */
public class HPDFDOC {
    private static Document document;
    private static PdfWriter writer;
    private static ByteArrayOutputStream output;
    /** Size of the page to come; the first page starts with the first thing drawn on it. */
    private static float pageWidth, pageHeight;
    private static BaseFont font;
    private static float fontSize;
    private static int red, green, blue;

    /** Starts a new document: A4, Times-Roman 10, black. */
    public static boolean Init() {
        Free();
        try {
            document = new Document();
            output = new ByteArrayOutputStream();
            writer = PdfWriter.getInstance(document, output);
            pageWidth = 595.2756f;
            pageHeight = 841.8898f;
            font = BaseFont.createFont(BaseFont.TIMES_ROMAN, BaseFont.CP1252, BaseFont.NOT_EMBEDDED);
            fontSize = 10;
            red = green = blue = 0;
            return true;
        } catch (Exception e) {
            Log.e("HPDFDOC", "Init", e);
            Free();
            return false;
        }
    }

    /** The first page; its size may still be changed by SetPageSize until something is drawn. */
    public static boolean CreateFirstPage() {
        return document != null && !document.isOpen();
    }

    public static void SetPageSize(double width, double height) {
        pageWidth = (float) width;
        pageHeight = (float) height;
    }

    /** Ends the current page and starts one of the given size, keeping the font (at fontSize) and colour. */
    public static boolean NewPDFPage(double width, double height, double fontSize) {
        if (content() == null) return false;
        writer.setPageEmpty(false);
        document.setPageSize(new Rectangle((float) width, (float) height));
        HPDFDOC.fontSize = (float) fontSize;
        return document.newPage();
    }

    /**
     * A standard PDF font (Helvetica, Times-Roman, Courier and their styles, Symbol, ZapfDingbats),
     * else the TrueType file fontName(.ttf) in appDir, else Helvetica.
     */
    public static void SetPDFFont(String appDir, String fontName, double size) {
        fontSize = (float) size;
        try {
            font = BaseFont.createFont(fontName, BaseFont.CP1252, BaseFont.NOT_EMBEDDED);
            return;
        } catch (Exception notStandard) {
            // try a font file
        }
        File file = new File(appDir, fontName.toLowerCase().endsWith(".ttf") ? fontName : fontName + ".ttf");
        try {
            font = BaseFont.createFont(file.getPath(), BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
        } catch (Exception e) {
            try {
                font = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, BaseFont.NOT_EMBEDDED);
            } catch (Exception e2) {
                Log.e("HPDFDOC", "SetPDFFont", e2);
            }
        }
    }

    public static void SetForeColor(int r, int g, int b) {
        red = r;
        green = g;
        blue = b;
    }

    /** Width of text in points in the current font and size. */
    public static double GetTextWidth(String text) {
        return font == null ? 0 : font.getWidthPoint(text, fontSize);
    }

    /** One line of text with its baseline starting at (x, y); cText is the same text as a C string. */
    public static void DrawText(String text, byte[] cText, double x, double y) {
        PdfContentByte cb = content();
        if (cb == null) return;
        cb.setRGBColorFill(red, green, blue);
        cb.beginText();
        cb.setFontAndSize(font, fontSize);
        cb.setTextMatrix((float) x, (float) y);
        cb.showText(text);
        cb.endText();
    }

    /**
     * Text wrapped into a box (top above bottom), aligned "R" right, "C" centred, else left; lines
     * are 1.15 font sizes apart, the first baseline one line below top, and what does not fit is cut.
     */
    public static void DrawText2(String text, byte[] cText, double left, double top, double right, double bottom, String align) {
        PdfContentByte cb = content();
        if (cb == null) return;
        int alignment = "R".equalsIgnoreCase(align) ? Element.ALIGN_RIGHT
                : "C".equalsIgnoreCase(align) ? Element.ALIGN_CENTER : Element.ALIGN_LEFT;
        Font f = new Font(font, fontSize, Font.NORMAL, new java.awt.Color(red, green, blue));
        ColumnText column = new ColumnText(cb);
        column.setSimpleColumn(new Phrase(text.replace("\r\n", "\n").replace('\r', '\n'), f),
                (float) left, (float) bottom, (float) right, (float) top, fontSize * 1.15f, alignment);
        try {
            column.go();
        } catch (Exception e) {
            Log.e("HPDFDOC", "DrawText2", e);
        }
    }

    public static void DrawLine(double width, double x1, double y1, double x2, double y2) {
        PdfContentByte cb = stroke(width);
        if (cb == null) return;
        cb.moveTo((float) x1, (float) y1);
        cb.lineTo((float) x2, (float) y2);
        cb.stroke();
    }

    /** Outline of the rectangle whose lower left corner is (x, y). */
    public static void DrawRectangle(double width, double x, double y, double w, double h) {
        PdfContentByte cb = stroke(width);
        if (cb == null) return;
        cb.rectangle((float) x, (float) y, (float) w, (float) h);
        cb.stroke();
    }

    public static void DrawCircle(double width, double x, double y, double radius) {
        PdfContentByte cb = stroke(width);
        if (cb == null) return;
        cb.circle((float) x, (float) y, (float) radius);
        cb.stroke();
    }

    /** The image file (JPEG, PNG, GIF, BMP) scaled to w by h with its lower left corner at (x, y). */
    public static void DrawImage(String path, double x, double y, double w, double h) {
        PdfContentByte cb = content();
        if (cb == null) return;
        try {
            cb.addImage(Image.getInstance(path), (float) w, 0, 0, (float) h, (float) x, (float) y);
        } catch (Exception e) {
            Log.e("HPDFDOC", "DrawImage " + path, e);
        }
    }

    public static boolean Save(String path) {
        if (content() == null) return false;
        try (FileOutputStream out = new FileOutputStream(path)) {
            writer.setPageEmpty(false);
            document.close();
            output.writeTo(out);
            return true;
        } catch (Exception e) {
            Log.e("HPDFDOC", "Save " + path, e);
            return false;
        }
    }

    /** Drops the document, saved or not; safe to call at any time. */
    public static void Free() {
        document = null;
        writer = null;
        output = null;
    }

    /** The current page's content, starting the first page when needed; null without a document. */
    private static PdfContentByte content() {
        if (document == null) return null;
        if (!document.isOpen()) {
            document.setPageSize(new Rectangle(pageWidth, pageHeight));
            document.open();
        }
        return writer.getDirectContent();
    }

    private static PdfContentByte stroke(double width) {
        PdfContentByte cb = content();
        if (cb != null) {
            cb.setLineWidth((float) width);
            cb.setRGBColorStroke(red, green, blue);
        }
        return cb;
    }
}
