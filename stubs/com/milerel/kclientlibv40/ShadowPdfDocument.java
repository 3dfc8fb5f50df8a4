// Stand-in for the Android PDF renderer (android.graphics.pdf.PdfDocument) on the Robolectric host,
// which has no native PDF library. Tests and the example install it with
// @Config(shadows = ShadowPdfDocument.class). Each page gets a real Canvas on a Bitmap of the page
// size (1 px per point); writeTo writes a PDF (OpenPDF) with each finished page as an image, plus the
// drawText strings as invisible text at their places so that text extractors find them.
package com.milerel.kclientlibv40;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Pages must go through startPage and finishPage one at a time; finishPage appends the page's info
 * and its PageCanvas to two lists kept in step by index, and writeTo walks both lists to lay out
 * each page. Unlike the real class, the whole PDF is built in memory and written to out in one
 * write, and each page is flattened to a raster image with alpha blended over white.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    @RealObject
    private PdfDocument realDocument;
    private final List<PdfDocument.PageInfo> pages = new ArrayList<>();
    private final List<PageCanvas> canvases = new ArrayList<>();
    private PdfDocument.Page currentPage;
    private PageCanvas currentCanvas;
    private boolean closed;

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        throwIfClosed();
        if (currentPage != null) throw new IllegalStateException("Previous page not finished!");
        if (pageInfo == null) throw new IllegalArgumentException("page cannot be null");
        Bitmap bitmap = Bitmap.createBitmap(pageInfo.getPageWidth(), pageInfo.getPageHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        PageCanvas canvas = new PageCanvas(bitmap);
        Rect content = pageInfo.getContentRect();
        if (content != null) {
            canvas.clipRect(content);
            canvas.translate(content.left, content.top);
        }
        try {
            Constructor<PdfDocument.Page> c = PdfDocument.Page.class.getDeclaredConstructor(Canvas.class, PdfDocument.PageInfo.class);
            c.setAccessible(true);
            currentPage = c.newInstance(canvas, pageInfo);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        currentCanvas = canvas;
        return currentPage;
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        throwIfClosed();
        if (page == null) throw new IllegalArgumentException("page cannot be null");
        if (page != currentPage) throw new IllegalStateException("invalid page");
        pages.add(page.getInfo());
        canvases.add(currentCanvas);
        // as on a device, a finished page has no canvas any more
        try {
            Field f = PdfDocument.Page.class.getDeclaredField("mCanvas");
            f.setAccessible(true);
            f.set(page, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        currentPage = null;
        currentCanvas = null;
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        throwIfClosed();
        if (currentPage != null) throw new IllegalStateException("Current page not finished!");
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        Document document = new Document();
        try {
            PdfWriter writer = PdfWriter.getInstance(document, pdf);
            BaseFont font = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, BaseFont.NOT_EMBEDDED);
            for (int i = 0; i < pages.size(); i++) {
                float w = pages.get(i).getPageWidth(), h = pages.get(i).getPageHeight();
                document.setPageSize(new Rectangle(w, h));
                if (i == 0) document.open();
                else document.newPage();
                PdfContentByte cb = writer.getDirectContent();
                Image image = pageImage(canvases.get(i).bitmap);
                image.scaleAbsolute(w, h);
                image.setAbsolutePosition(0, 0);
                cb.addImage(image);
                for (TextRun t : canvases.get(i).texts) {
                    cb.beginText();
                    cb.setTextRenderingMode(PdfContentByte.TEXT_RENDER_MODE_INVISIBLE);
                    cb.setFontAndSize(font, t.size > 0 ? t.size : 1);
                    cb.showTextAligned(t.align, t.text, t.x, h - t.y, 0);
                    cb.endText();
                }
            }
            document.close();
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
        // A null out is not rejected up front, as the real writeTo does with
        // IllegalArgumentException; here the PDF is built first, and the write then fails with
        // NullPointerException.
        out.write(pdf.toByteArray());
        out.flush();
    }

    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        return Collections.unmodifiableList(pages);
    }

    @Implementation
    protected void close() {
        if (currentPage != null) throw new IllegalStateException("Current page not finished!");
        closed = true;
        // the real constructor opened the document's CloseGuard; close it as the real close does
        try {
            Field f = PdfDocument.class.getDeclaredField("mCloseGuard");
            f.setAccessible(true);
            ((dalvik.system.CloseGuard) f.get(realDocument)).close();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void throwIfClosed() {
        if (closed) throw new IllegalStateException("document is closed!");
    }

    /** The page bitmap as an RGB image (white where nothing was drawn). */
    private static Image pageImage(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        byte[] rgb = new byte[w * h * 3];
        for (int i = 0; i < px.length; i++) {
            int a = Color.alpha(px[i]);
            rgb[3 * i] = (byte) (255 - a + a * Color.red(px[i]) / 255);
            rgb[3 * i + 1] = (byte) (255 - a + a * Color.green(px[i]) / 255);
            rgb[3 * i + 2] = (byte) (255 - a + a * Color.blue(px[i]) / 255);
        }
        return Image.getInstance(w, h, 3, 8, rgb);
    }

    private static class TextRun {
        String text;
        float x, y, size;
        int align;
    }

    /** A page's canvas: draws on the page bitmap and notes each drawText with its page position. */
    private static class PageCanvas extends Canvas {
        final Bitmap bitmap;
        final List<TextRun> texts = new ArrayList<>();
        private float dx, dy;

        PageCanvas(Bitmap bitmap) {
            super(bitmap);
            this.bitmap = bitmap;
        }

        @Override
        public void translate(float x, float y) {
            super.translate(x, y);
            dx += x;
            dy += y;
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            super.drawText(text, x, y, paint);
            TextRun t = new TextRun();
            t.text = text;
            t.x = x + dx;
            t.y = y + dy;
            t.size = paint.getTextSize();
            Paint.Align a = paint.getTextAlign();
            t.align = a == Paint.Align.RIGHT ? Element.ALIGN_RIGHT : a == Paint.Align.CENTER ? Element.ALIGN_CENTER : Element.ALIGN_LEFT;
            texts.add(t);
        }
    }
}
