package com.milerel.kclientlibv40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * J3 image files (-11..-14), rasterised jobs J6 (-15..-17), J7 (-26), J8 (-24). LEGACY graphics
 * draw no text or lines and fill a CX box: pixels are checked on box edges and outside boxes.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** 40 x 20 mm, no margins: "Hi" at the top left, a 1-unit box from (2,10) to (38,18). */
    static final String FORMAT = "<PP 40 20 0 0 0 0>\n<FS 12>\n<CT L 2 1 30>Hi</CT>\n<CX 2 10 38 18 1>\n<EF>\n";

    CMyFormDlg form;

    @Before
    public void setUp() {
        form = Robolectric.buildActivity(CMyFormDlg.class).setup().get();
        CDadosCarregados.connectionType = 4;
        CDadosCarregados.printerAddress = "127.0.0.1";
        CDadosCarregados.sendDelay = 1;
    }

    @After
    public void tearDown() {
        CDadosCarregados.printerType = 0;
        CDadosCarregados.connectionType = 0;
        CDadosCarregados.printerAddress = "";
        CDadosCarregados.printerPort = "";
        CDadosCarregados.sendDelay = 0;
    }

    String format(String text) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
        return f.getPath();
    }

    ReportPrinter printer() {
        // the first argument is the folder that gets KPrinter_Temp
        return new ReportPrinter(tmp.getRoot().getPath(), false, null, form);
    }

    /** Runs an image-file job and returns the name that came back in the holder. */
    String imageJob(int type, String pattern) throws Exception {
        CDadosCarregados.printerType = type;
        StringHolder name = new StringHolder(new File(tmp.getRoot(), pattern).getPath());
        assertTrue(printer().printItem(format(FORMAT), "E", "T", "S", "7", name, false, false, "", ""));
        return name.value;
    }

    /** Runs a printer job against a TCP listener on localhost and returns every byte it received. */
    String sendJob(int type, String text) throws Exception {
        CDadosCarregados.printerType = type;
        try (ServerSocket server = new ServerSocket(0, 5, java.net.InetAddress.getLoopbackAddress())) {
            CDadosCarregados.printerPort = String.valueOf(server.getLocalPort());
            ByteArrayOutputStream got = new ByteArrayOutputStream();
            Thread reader = new Thread(() -> {
                try {
                    while (true) {
                        try (Socket s = server.accept(); InputStream in = s.getInputStream()) {
                            byte[] b = new byte[4096];
                            for (int n; (n = in.read(b)) > 0; ) synchronized (got) { got.write(b, 0, n); }
                        }
                    }
                } catch (Exception closed) {
                    // the listener was closed
                }
            });
            reader.start();
            assertTrue(printer().printItem(format(text), "", "", "", "", null, false, false, "", ""));
            Thread.sleep(200);
            server.close();
            reader.join(2000);
            synchronized (got) { return got.toString(StandardCharsets.ISO_8859_1); }
        }
    }

    String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(tmp.getRoot(), path).toPath()), StandardCharsets.ISO_8859_1);
    }

    static int le16(String s, int i) {
        return s.charAt(i) | s.charAt(i + 1) << 8;
    }

    static boolean dark(Bitmap b, int x, int y) {
        return CUtil.IsBlackPixel(b.getPixel(x, y));
    }

    /** The page at 4 px/unit: the box's top edge at y 40..43, its left edge at x 8..11. */
    static void assertPage(String file) throws Exception {
        Bitmap b = BitmapFactory.decodeFile(file);
        assertEquals("160x80", b.getWidth() + "x" + b.getHeight());
        assertTrue(dark(b, 80, 42) && dark(b, 10, 56));
        assertFalse(dark(b, 120, 20) || dark(b, 80, 76) || dark(b, 156, 56));
    }

    @Test
    public void imageFilesAreNamedFromThePatternAndHoldThePage() throws Exception {
        String bmp = imageJob(-11, "page_[<NUM>]_[<PRINTER_TYPE>].bmp");
        assertEquals(new File(tmp.getRoot(), "page_7_-11.bmp").getPath(), bmp);
        String b = read("page_7_-11.bmp");
        // 24-bit (the image keeps its colours): 54-byte header, rows of 480 bytes
        assertTrue(b.startsWith("BM") && le16(b, 28) == 24 && b.length() == 54 + 480 * 80);
        assertPage(bmp);
        String jpg = imageJob(-12, "page_[<SER>].jpg");
        assertTrue(jpg.endsWith("page_S.jpg") && read("page_S.jpg").startsWith("\u00FF\u00D8"));
        assertPage(jpg);
        String gif = read(new File(imageJob(-13, "p_[<EXR>].gif")).getName());
        assertTrue(gif.startsWith("GIF87a") && le16(gif, 6) == 160 && le16(gif, 8) == 80);
        String pcx = read(new File(imageJob(-14, "p_[<TIP>].pcx")).getName());
        assertTrue(pcx.charAt(0) == 10 && le16(pcx, 8) == 159 && le16(pcx, 10) == 79);
    }

    static final String ZPL_HEAD = "^XA^MNN^MUD^PON^LL160^GFB,6400,6400,40,";
    static final int LABEL = ZPL_HEAD.length() + 6400 + 3;

    /** ^GFB of label n: rows of 40 bytes, top row first, bit 1 = black. */
    static boolean gfbBlack(String out, int n, int x, int y) {
        return (out.charAt(n * LABEL + ZPL_HEAD.length() + y * 40 + x / 8) & (0x80 >> (x % 8))) != 0;
    }

    @Test
    public void zplLabelSendsTheOneBitPageAsGraphicRows() throws Exception {
        String s = sendJob(-16, FORMAT);
        assertTrue(s.startsWith(ZPL_HEAD) && s.endsWith("^XZ") && s.length() == LABEL);
        // 8 px/unit: the box's top edge at y 80..87, its left edge at x 16..23
        assertTrue(gfbBlack(s, 0, 160, 84) && gfbBlack(s, 0, 20, 112));
        assertFalse(gfbBlack(s, 0, 160, 60) || gfbBlack(s, 0, 160, 150) || gfbBlack(s, 0, 310, 112));
    }

    @Test
    public void twoPagesGiveTwoImagesAndTwoLabels() throws Exception {
        String s = sendJob(-16, "<PP 40 20 0 0 0 0>\n<CX 2 10 38 18 1>\n<EP>\n<CT L 2 1 30>Hi</CT>\n<EF>\n");
        assertEquals(2 * LABEL, s.length());
        assertEquals(ZPL_HEAD, s.substring(LABEL, LABEL + ZPL_HEAD.length()));
        assertTrue(gfbBlack(s, 0, 160, 84));
        assertFalse("page 2 starts blank", gfbBlack(s, 1, 160, 84));
        assertTrue(new File(tmp.getRoot(), "KPrinter_Temp/KPrinter_ZEBRA_002.BMP").exists());
    }

    @Test
    public void cpclAndEplWrapTheSamePcxPage() throws Exception {
        String cpcl = sendJob(-15, FORMAT);
        String image = read("KPrinter_Temp/KPrinter_ZEBRA_001.PCX");
        assertEquals("! 0 200 200 160 1\r\nPCX 0 0\r\n" + image + "PRINT\r\n", cpcl);
        String epl = sendJob(-17, FORMAT);
        assertEquals("\nN\nGK\"MIS_TEMP\"\nGK\"MIS_TEMP\"\nGM\"MIS_TEMP\"" + image.length() + "\n" + image
                + "q320\nQ1,0\nR0,0\nGG0,0,\"MIS_TEMP\"\nP1\nGK\"MIS_TEMP\"\nGK\"MIS_TEMP\"\n", epl);
        // 320 x 160 px, 40 bytes a row
        assertTrue(image.charAt(0) == 10 && le16(image, 8) == 319 && le16(image, 10) == 159 && le16(image, 66) == 40);
    }

    @Test
    public void tsplDownloadsThePcxAndPrintsIt() throws Exception {
        // PP height 0: the page ends below the box (18 units), and the label has no gap
        String s = sendJob(-26, FORMAT.replace("PP 40 20", "PP 40 0"));
        String image = read("KPrinter_Temp/KPrinter_ZEBRA_001.PCX");
        assertEquals("DOWNLOAD F,\"KalipsoT.PCX\"," + image.length() + "," + image
                + "SIZE 40 mm,18 mm\r\nGAP 0,0\r\nCLS\r\nPUTPCX 0,0,\"KalipsoT.PCX\"\r\nPRINT 1,1\r\n", s);
        assertEquals(143, le16(image, 10));
    }

    @Test
    public void pclSendsTheRasterRows() throws Exception {
        // 80 x 20 mm at 150 dpi: 472 x 118 px; the box, and a 1-mm box at x 401 from y 29 down
        String s = sendJob(-24, "<PP 80 20 0 0 0 0>\n<CX 2 10 38 18 1>\n<CX 68 5 69 20 0>\n<EF>\n");
        String head = "\033E\033&l0O\033&l0U\033&l0Z\033&a0L\033&a0M\033&l0E\033&a0H\033&a0V\033*r0F\033*t150R\033*r118T\033*r472S\033*r1A\033*r1U";
        assertTrue(s.startsWith(head));
        // mode-1 rows: pairs of (repeat - 1, byte), bit 1 = black; b1Y skips a white row
        java.util.List<byte[]> rows = new java.util.ArrayList<>();
        int i = head.length();
        for (; s.startsWith("\033*b", i); i++) {
            ByteArrayOutputStream row = new ByteArrayOutputStream();
            if (s.startsWith("\033*b1Y", i)) {
                row.write(new byte[59], 0, 59);
                i += 4;
            } else {
                int w = s.indexOf('W', i);
                int n = Integer.parseInt(s.substring(i + 5, w));
                for (int k = w + 1; k < w + 1 + n; k += 2) for (int r = 0; r <= s.charAt(k); r++) row.write(s.charAt(k + 1));
                i = w + n;
            }
            assertEquals(59, row.size());
            rows.add(row.toByteArray());
        }
        assertEquals("\033*rC\033E", s.substring(i));
        assertEquals(118, rows.size());
        // the box's top edge at y 59..63, its left edge at x 11..15
        assertTrue(bit(rows.get(62), 100) && bit(rows.get(85), 14));
        assertFalse(bit(rows.get(20), 100) || bit(rows.get(85), 300) || bit(rows.get(20), 401));
        // 401 white pixels before the thin box: the row is still sent
        assertTrue(bit(rows.get(40), 401) && bit(rows.get(117), 401));
    }

    static boolean bit(byte[] row, int x) {
        return (row[x / 8] & (0x80 >> (x % 8))) != 0;
    }
}
