/*
 * Checks that ReportPrinter.printItem turns a format file into a PDF when
 * CDadosCarregados.printerType is -7, and also for a test print on API 18 with type -1. Each test
 * writes its format text to card.kpf in a temporary folder. It then calls printItem with a
 * StringHolder whose bracketed placeholders the job replaces with the final file name, and opens
 * that file with the com.lowagie PdfReader to check page count, page size in points and extracted
 * text. printerType and Build.VERSION.SDK_INT are static, so setUp sets the type for every test
 * and tearDown puts back the SDK level that one test lowers.
 */
package com.milerel.kclientlibv40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Pattern;

/** Job #7: printerType -7 (or a test print) renders the format file to a PDF file. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPdfDocument.class})
public class PdfJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File dir;
    private ReportPrinter printer;
    // Real SDK level read in setUp; tearDown writes it back into Build.VERSION after
    // testPrintBelowApi19 has set it to 18.
    private int sdk;

    /** Two pages (EP) of 100 x 40 mm: text, a line and a box on page 1, text on page 2. */
    private static final String CARD = "<PP 100 40 10 10 10 10>\n<FS 12>\n<CT L 0 0 80>Hello PDF</CT>\n"
            + "<LN 0 8 80 8 0>\n<CX 0 12 80 18 1>\n<EP>\n<CT L 0 0 80>Second page</CT>\n<EF>\n";

    @Before
    public void setUp() throws Exception {
        dir = tmp.newFolder("job");
        sdk = Build.VERSION.SDK_INT;
        CDadosCarregados.printerType = -7;
        // The third argument, the application's printer object, is null here, so the output
        // follows printerType; the built activity is passed as the fourth.
        printer = new ReportPrinter(new File(dir, "base.tmp").getPath(), false, null,
                Robolectric.buildActivity(CMyFormDlg.class).setup().get());
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    private String format(String text) throws Exception {
        File f = new File(dir, "card.kpf");
        // ISO-8859-1 stores each character as one byte, as every test class here writes its
        // formats.
        Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
        return f.getPath();
    }

    /** Runs the job as an application would; returns the holder with the resolved file name. */
    private StringHolder print(String text, boolean testPrint) throws Exception {
        // With printItem's arguments E1, T1, S9, 42 and type -7, the pattern resolves to 8 digits,
        // a dash, 6 digits, then _E1T1T1_S9_42_-7.pdf, so both TIP and TPD give T1.
        StringHolder out = new StringHolder(dir.getPath() + "/[<DATE>]-[<TIME>]_[<EXR>][<TIP>][<TPD>]_[<SER>]_[<NUM>]_[<PRINTER_TYPE>].pdf");
        // printItem returns false on failure; on success out.value holds the resolved name, which
        // the callers open.
        assertTrue(printer.printItem(format(text), "E1", "T1", "S9", "42", out, testPrint, false, "", ""));
        return out;
    }

    private static String text(PdfReader pdf, int page) throws Exception {
        return new PdfTextExtractor(pdf).getTextFromPage(page);
    }

    @Test
    public void printerTypeMinus7WritesTwoPagePdfAtTheResolvedName() throws Exception {
        StringHolder out = print(CARD, false);
        assertTrue(out.value, out.value.matches(Pattern.quote(dir.getPath()) + "/\\d{8}-\\d{6}_E1T1T1_S9_42_-7\\.pdf"));
        // 100 x 40 mm is 283.46 x 113.39 pt (mm x 72 / 25.4); the -7 path is expected to give
        // whole points, 283 x 113.
        assertCard(out.value, 283, 113);
    }

    @Test
    public void testPrintBelowApi19GoesThroughHpdfdoc() throws Exception {
        // SDK 18 with testPrint true: a PDF is still produced although printerType is -1, and its
        // name ends in -1.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 18);
        CDadosCarregados.printerType = -1;
        StringHolder out = print(CARD, true);
        assertTrue(out.value, out.value.endsWith("_E1T1T1_S9_42_-1.pdf"));
        // Here the exact conversions are expected, unlike the whole points of the -7 path.
        assertCard(out.value, 283.46, 113.39);
    }

    /** CARD as a PDF: two pages of the given size in points, each with its text. */
    private static void assertCard(String path, double width, double height) throws Exception {
        PdfReader pdf = new PdfReader(path);
        assertEquals(2, pdf.getNumberOfPages());
        // Only page 2 is measured, showing that the page started by EP keeps the PP size.
        Rectangle size = pdf.getPageSize(2);
        assertEquals(width, size.getWidth(), 0.01);
        assertEquals(height, size.getHeight(), 0.01);
        assertTrue(text(pdf, 1).contains("Hello PDF"));
        assertTrue(text(pdf, 2).contains("Second page"));
    }

    @Test
    public void pageBreakEndsPageWithFooterAndRepeatsHeader() throws Exception {
        // body limit 40 mm (PF): the third 15 mm box does not fit under the header and two boxes
        StringHolder out = print("<PP 100 60 5 5 5 5>\n<PH><CT L 0 0 80>Header</CT></PH>\n"
                + "<CX 0 -2 80 15 0>\n<CX 0 -2 80 15 0>\n<CX 0 -2 80 15 0>\n<CT L 0 -2 80>Tail</CT>\n"
                + "<PF 40><CT L 0 42 80>Footer</CT></PF>\n<EF>\n", false);
        // With 60 mm pages and a 40 mm body limit, page 1 holds the header and two boxes and still
        // gets the footer; the third box and Tail go to page 2.
        PdfReader pdf = new PdfReader(out.value);
        assertEquals(2, pdf.getNumberOfPages());
        String one = text(pdf, 1), two = text(pdf, 2);
        assertTrue(one, one.contains("Header") && one.contains("Footer") && !one.contains("Tail"));
        assertTrue(two, two.contains("Header") && two.contains("Tail") && two.contains("Footer"));
    }

    @Test
    public void zeroPageHeightIsMeasuredBeforeThePageStarts() throws Exception {
        // content ends with a box from 20 to 50 mm; with 5 + 5 mm margins the page is 60 mm
        StringHolder out = print("<PP 100 0 5 5 5 5>\n<CT L 0 0 80>Tall</CT>\n<CX 0 20 80 50 1>\n<EF>\n", false);
        PdfReader pdf = new PdfReader(out.value);
        assertEquals(1, pdf.getNumberOfPages());
        // 60 mm is 170.08 pt; as in the -7 card test, the whole-point value is expected.
        assertEquals(170, pdf.getPageSize(1).getHeight(), 0.01);
        assertTrue(text(pdf, 1).contains("Tall"));
    }

    @Test
    public void missingImageIsSkippedInMode2AndFailsTheJobInMode0() throws Exception {
        // The last IM field is 2: the missing nothere.png is skipped and the following text still
        // lands on page 1.
        StringHolder out = print("<PP 100 40 0 0 0 0>\n<IM 0 0 20 20 2>nothere.png</IM>\n<CT L 0 -2 80>After</CT>\n<EF>\n", false);
        assertTrue(text(new PdfReader(out.value), 1).contains("After"));
        // as on a device, a file that does not exist decodes to null (not to Robolectric's dummy)
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        StringHolder failed = new StringHolder(dir.getPath() + "/failed.pdf");
        // The same missing image with last field 0 must fail the job, log the reason and leave no
        // file at the target name.
        assertFalse(printer.printItem(format("<PP 100 40 0 0 0 0>\n<IM 0 0 20 20 0>nothere.png</IM>\n<EF>\n"),
                "", "", "", "", failed, false, false, "", ""));
        assertTrue(printer.errorLog, printer.errorLog.contains("Unable to load image file"));
        assertFalse(new File(failed.value).exists());
    }
}
