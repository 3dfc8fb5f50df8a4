/*
 * Exercises two output routes of ReportPrinter.printItem. When a PrinterConfig is passed to the
 * constructor, the job drives it call by call. Recorder answers with fixed metrics (254 dpi, so 10
 * px per mm, and device offsets of 20 px left and 30 px top) and logs each call as one line, so a
 * test compares the whole call sequence with the expected lines. With printerType -18 and no
 * printer object, printItem hands a PrintDocumentAdapter to PrintManager; ShadowPrintManager keeps
 * it so the test can run onWrite itself and read the PDF back. printerType and the shadow's fields
 * are static, so setUp resets the type and the adapter.
 */
package com.milerel.kclientlibv40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** J1: printItem through the application's PrinterConfig; J10: printDocument through Android's print service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPdfDocument.class, PrinterObjectJobTest.ShadowPrintManager.class})
public class PrinterObjectJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The application's printer: 254 dpi (10 px/mm), device margins 20/30 px; records each call. */
    static class Recorder implements PrinterConfig {
        /**
         * Lines in call order; refused selectDevice calls, getTextHeight and measureText are not
         * logged.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * selectDevice fails with code 1 and a message for any key equal to this.
         */
        String refusedKey = "";

        /**
         * Returns 0, so each logged call reports success to the job.
         */
        private int log(String call) {
            calls.add(call);
            return 0;
        }

        private static String box(BoxF b) {
            return b.getLeft() + "," + b.getTop() + "," + b.getRight() + "," + b.getBottom();
        }

        /**
         * A refused key sets err and returns 1 without logging, so an empty calls list shows that
         * nothing after it was reached.
         */
        public int selectDevice(String key, StringHolder err) {
            if (key.equals(refusedKey)) {
                err.value = "no device " + key;
                return 1;
            }
            return log("selectDevice " + key);
        }

        /**
         * The expected coordinates follow from these values: x = mm x 10 + left margin x 10 - 20,
         * and y = mm x 10 + top margin x 10 - 30.
         */
        public int getPageMetrics(IntRef reserved, IntRef dpi, IntRef left, IntRef top, StringHolder err) {
            dpi.value = 254;
            left.value = 20;
            top.value = 30;
            return log("getPageMetrics");
        }

        public int setFont(double size, boolean bold, boolean italic, boolean underline, String name, StringHolder err) {
            return log("setFont " + size + " " + bold + " " + italic + " " + underline + " " + name);
        }

        public int setTextColor(String rgb, StringHolder err) { return log("setTextColor " + rgb); }

        /** Text is 40 px high (4 mm at 10 px/mm). */
        public int getTextHeight(String text, int flags, IntRef height, StringHolder err) {
            height.value = 40;
            return 0;
        }

        /**
         * At 20 px a character, 25 mm (250 px) holds 12 characters, which the CM wrapping test
         * relies on.
         */
        public int measureText(String text, int flags, IntRef width, StringHolder err) {
            width.value = 20 * text.length();
            return 0;
        }

        public int drawText(String text, BoxF b, int flags, StringHolder err) { return log("drawText " + text + " " + box(b) + " " + flags); }

        public int drawLine(int x1, int y1, int x2, int y2, int w, StringHolder err) { return log("drawLine " + x1 + "," + y1 + "," + x2 + "," + y2 + " " + w); }

        public int drawRectangle(BoxF b, StringHolder err) { return log("drawRectangle " + box(b)); }

        public int drawEllipse(BoxF b, StringHolder err) { return log("drawEllipse " + box(b)); }

        public int drawImage(String path, int x, int y, int w, int h, StringHolder err) { return log("drawImage " + x + "," + y + " " + w + "x" + h); }

        public int endPage(StringHolder err) { return log("endPage"); }

        public int endDocument(StringHolder err) { return log("endDocument"); }
    }

    /** Stand-in for Android's print spooler: keeps the job name and adapter that print() is handed. */
    @Implements(PrintManager.class)
    public static class ShadowPrintManager {
        static String jobName;
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            jobName = name;
            adapter = documentAdapter;
            return null;
        }
    }

    private final Recorder printer = new Recorder();

    @Before
    public void setUp() {
        CDadosCarregados.printerType = 0;
        // jobName is not cleared; only the -18 test reads it, after its own print call has set it.
        ShadowPrintManager.adapter = null;
    }

    private String format(String text) throws IOException {
        File f = tmp.newFile();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
        return f.getPath();
    }

    private boolean print(ReportPrinter rp, String text, String key) throws IOException {
        // No output holder; the key is what printItem passes to selectDevice.
        return rp.printItem(format(text), "", "", "", "", null, false, false, key, "");
    }

    private static String lines(String... calls) {
        return String.join("\n", calls);
    }

    @Test
    public void printItemDrawsTheDocumentThroughThePrinterObject() throws IOException {
        // The Recorder is the printer object, so every drawing step shows up as a logged
        // PrinterConfig call.
        ReportPrinter rp = new ReportPrinter(tmp.getRoot() + "/x", false, printer, null);
        assertTrue(rp.errorLog, print(rp, "<PP 100 50 10 5 10 5>\n<FS 10>\n<BD 1>\n<FC 255000000>\n<CT L 0 0 80>Hello</CT>\n"
                + "<LN 0 8 80 8 0>\n<CX 0 10 80 20 0>\n<CF 40 30 5 0>\n<EP>\n<CT R 0 0 80>Two</CT>\n<EF>\n", "LPT1"));
        // FS 10 gives 10 x 254 / 72 = 35.3, logged as 35.0. Hello spans x 100 - 20 = 80 to 80 +
        // 800 = 880 and y 50 - 30 = 20 to 20 + 40 text height. LN at 8 mm lands at 100, CX 10 to
        // 20 mm at 120 to 220, and CF 40 30 5 is a 5 mm circle around (40, 30), giving 430..530 by
        // 270..370. L text uses flags 32 and R uses 34; endPage only separates pages, and the last
        // page is closed by endDocument alone.
        assertEquals(lines("selectDevice LPT1", "getPageMetrics", "setFont 35.0 false false false Courier New",
                "setFont 35.0 true false false Courier New", "setTextColor 255000000", "drawText Hello 80,20,880,60 32",
                "drawLine 80,100,880,100 1", "drawRectangle 80,120,880,220", "drawEllipse 430,270,530,370", "endPage",
                "drawText Two 80,20,880,60 34", "endDocument"), String.join("\n", printer.calls));
    }

    /** CM wraps by measureText widths (20 px a char, 25 mm = 12 chars), its 2nd line moving later tops down; IB goes as an image. */
    @Test
    public void dataFieldsWrapByThePrintersWidthsAndBarcodesGoAsImages() throws IOException {
        CMyFormDlg form = Robolectric.buildActivity(CMyFormDlg.class).setup().get();
        CDadosCarregados.currentForm = form;
        // An empty 1.db is created first; the SELECT reads only literals, so it needs no table.
        File db = form.getDatabasePath("1.db");
        db.getParentFile().mkdirs();
        SQLiteDatabase.openOrCreateDatabase(db, null).close();
        ReportPrinter rp = new ReportPrinter(tmp.getRoot() + "/x", false, printer, form);
        assertTrue(rp.errorLog, print(rp, "<PP 100 50 10 5 10 5>\n<SQ 1 1>SELECT 'alpha beta gamma' AS t, 'Z1' AS c</SQ>\n"
                + "<CM 1 0 N L 0 0 25 -1 -1>\n<IB 1 1 8 0 12 20 20 0 0 0 0 0 0 0>\n<EF>\n", "K"));
        // alpha beta is 10 chars = 200 px and fits in 250; adding gamma makes 16 chars = 320 px,
        // so gamma wraps 56 px lower (20 to 76). That extra line pushes the IB at 12 mm (140 px)
        // down to 196, and its 20 x 20 mm become 200 x 200 px.
        assertEquals(lines("selectDevice K", "getPageMetrics", "drawText alpha beta 80,20,330,60 32", "drawText gamma 80,76,330,116 32",
                "drawImage 80,196 200x200", "endDocument"), String.join("\n", printer.calls));
    }

    @Test
    public void aDeviceKeyThePrinterRefusesFailsTheJobBeforeDrawing() throws IOException {
        printer.refusedKey = "LPT9";
        ReportPrinter rp = new ReportPrinter(tmp.getRoot() + "/x", false, printer, null);
        // Refused before any drawing: printItem returns false.
        assertFalse(print(rp, "<PP 100 50 10 5 10 5>\n<CT L 0 0 80>Hello</CT>\n<EF>\n", "LPT9"));
        // errorLog is code 727, a colon, then the message selectDevice put in err.
        assertEquals("727:no device LPT9", rp.errorLog);
        assertTrue(printer.calls.isEmpty());
    }

    /** Body limit 17 (PF): each page gets the header, as many rows as fit, the footer; the body font comes back after the header. */
    @Test
    public void aFullPageEndsWithTheFooterAndTheNextStartsWithTheHeader() throws IOException {
        ReportPrinter rp = new ReportPrinter(tmp.getRoot() + "/x", false, printer, null);
        assertTrue(rp.errorLog, print(rp, "<PP 100 35 10 5 10 5>\n<PH>\n<FS 14>\n<CT C 0 0 80>Head</CT>\n</PH>\n<FS 10>\n"
                + "<CT L 0 -2 80>A</CT>\n<CT L 0 -2 80>B</CT>\n<CT L 0 -2 80>C</CT>\n<PF 17>\n<CT R 0 18 80>Foot</CT>\n</PF>\n<EF>\n", "K"));
        // FS 14 gives 14 x 254 / 72 = 49.4, logged as 49.0; after each header the body font goes
        // back to 35.0.
        String head = lines("setFont 49.0 false false false Courier New", "drawText Head 80,20,880,60 33", "setFont 35.0 false false false Courier New");
        // Rows advance 56 px (76, 132); C would occupy 188 to 228 px, past 190 px, where the 17 mm
        // limit lies, so it moves to page 2. Foot at 18 mm is drawn at 200 on both pages.
        assertEquals(lines("selectDevice K", "getPageMetrics", head, "drawText A 80,76,880,116 32", "drawText B 80,132,880,172 32",
                "drawText Foot 80,200,880,240 34", "endPage", head, "drawText C 80,76,880,116 32", "drawText Foot 80,200,880,240 34",
                "endDocument"), String.join("\n", printer.calls));
    }

    /** Each item on one ReportPrinter reads its own NI. */
    @Test
    public void eachCopyIsAWholeDocument() throws IOException {
        ReportPrinter rp = new ReportPrinter(tmp.getRoot() + "/x", false, printer, null);
        String copy = lines("selectDevice K", "getPageMetrics", "drawText Copy 80,20,880,60 32", "endDocument");
        // Three items on one ReportPrinter must each produce two complete documents again, so no
        // copy count carries over between items.
        for (int item = 1; item <= 3; item++) {
            printer.calls.clear();
            assertTrue(rp.errorLog, print(rp, "<NI 2>\n<PP 100 50 10 5 10 5>\n<CT L 0 0 80>Copy</CT>\n<EF>\n", "K"));
            assertEquals("item " + item, lines(copy, copy), String.join("\n", printer.calls));
        }
    }

    @Test
    public void aFailedPageCountingPassLeavesTheNextItemWhole() throws IOException {
        ReportPrinter rp = new ReportPrinter(tmp.getRoot() + "/x", false, printer, null);
        // This CT has one field fewer than the other CT tags, and printItem fails on the format.
        assertFalse(print(rp, "<PP 100 50 10 5 10 5>\n<PT L 0 0 80>\n<CT L 0 0>Bad</CT>\n<EF>\n", "K"));
        printer.calls.clear();
        // The same ReportPrinter must then print the next format completely, from selectDevice to
        // endDocument.
        assertTrue(rp.errorLog, print(rp, "<PP 100 50 10 5 10 5>\n<CT L 0 0 80>Good</CT>\n<EF>\n", "K"));
        assertEquals(lines("selectDevice K", "getPageMetrics", "drawText Good 80,20,880,60 32", "endDocument"),
                String.join("\n", printer.calls));
    }

    @Test
    public void printerTypeMinus18HandsThePdfToThePrintService() throws Exception {
        CMyFormDlg form = Robolectric.buildActivity(CMyFormDlg.class).setup().get();
        // -18 with a null printer object sends the job to Android's PrintManager.
        CDadosCarregados.printerType = -18;
        ReportPrinter rp = new ReportPrinter(tmp.getRoot() + "/x", false, null, form);
        File f = tmp.newFile("sales.kpf");
        Files.write(f.toPath(), "<PP 100 50 10 5 10 5>\n<FS 12>\n<CT L 0 0 80>Hello print</CT>\n<EP>\n<CT L 0 0 80>Two</CT>\n<EF>\n".getBytes(StandardCharsets.ISO_8859_1));
        assertTrue(rp.errorLog, rp.printItem(f.getPath(), "", "", "", "", null, false, false, "", ""));
        // The job name is the format file's base name followed by " Document".
        assertEquals("sales Document", ShadowPrintManager.jobName);
        File pdf = tmp.newFile("job.pdf");
        String[] result = {"none"};
        ParcelFileDescriptor out = ParcelFileDescriptor.open(pdf, ParcelFileDescriptor.MODE_WRITE_ONLY);
        // closed through a stream: the host JVM does not let Robolectric close a ParcelFileDescriptor
        ReflectionHelpers.<android.util.CloseGuard>getField(out, "mGuard").close();
        // Closing this stream when the try ends closes the descriptor that onWrite wrote to.
        try (FileOutputStream closer = new FileOutputStream(out.getFileDescriptor())) {
            // The test plays the print framework: it asks for all pages into job.pdf and records
            // which callback fires.
            ShadowPrintManager.adapter.onWrite(new PageRange[] {PageRange.ALL_PAGES}, out, null, new PrintDocumentAdapter.WriteResultCallback() {
                @Override
                public void onWriteFinished(PageRange[] pages) { result[0] = "written"; }

                @Override
                public void onWriteFailed(CharSequence error) { result[0] = error.toString(); }
            });
        }
        // onFinish ends the adapter's lifecycle after writing, as the framework would.
        ShadowPrintManager.adapter.onFinish();
        assertEquals("written", result[0]);
        PdfReader reader = new PdfReader(pdf.getPath());
        assertEquals(2, reader.getNumberOfPages());
        // 50 mm is 141.73 pt, yet 141 is expected, so the page sizes come out cut down to whole
        // points; 100 mm likewise gives 283.
        assertEquals(283, reader.getPageSize(1).getWidth(), 0.01);
        assertEquals(141, reader.getPageSize(1).getHeight(), 0.01);
        assertTrue(new PdfTextExtractor(reader).getTextFromPage(1).contains("Hello print"));
        assertTrue(new PdfTextExtractor(reader).getTextFromPage(2).contains("Two"));
    }
}
