/*
 * Prints format files through ReportPrinter as label printer commands, with printerType -4 giving
 * ZPL, -3 CPCL and -5 CPCL without alignment or underline commands, and compares the output one
 * command at a time. Output goes either to a file or, with an empty path, over TCP to a listener
 * on localhost. Printer settings live in static fields of CDadosCarregados shared by every test,
 * so each must be set before printItem runs; setUp, tcpPrinter and tearDown set and reset them. SQ
 * queries select constants from an empty database.
 */
package com.milerel.kclientlibv40;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/** Label printers (printerType -3, -4, -5): a format file printed as ZPL or CPCL commands. */
@RunWith(RobolectricTestRunner.class)
public class LabelPrinterJobTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private CMyFormDlg form;

    @Before
    public void setUp() {
        form = Robolectric.buildActivity(CMyFormDlg.class).setup().get();
        CDadosCarregados.currentForm = form;
        // the SQ data comes from database 1.db of the application
        File db = form.getDatabasePath("1.db");
        db.getParentFile().mkdirs();
        // Creates the database file empty so that the SQ queries, which select only constants,
        // have a database to open.
        SQLiteDatabase.openOrCreateDatabase(db, null).close();
        CDadosCarregados.sendDelay = 1;
        CDadosCarregados.connectionType = 0;
    }

    @After
    public void tearDown() {
        // The static settings outlive this class, so the form and the connection type are reset
        // for tests that run later.
        CDadosCarregados.connectionType = 0;
        CDadosCarregados.currentForm = null;
    }

    /** Prints the layout with the given printer type to outPath ("" sends it) and returns what was written. */
    private String print(int type, String layout, String outPath) throws Exception {
        CDadosCarregados.printerType = type;
        File f = tmp.newFile();
        Files.write(f.toPath(), layout.getBytes(StandardCharsets.ISO_8859_1));
        ReportPrinter rp = new ReportPrinter(new File(tmp.getRoot(), "app.tmp").getPath(), false, null, form);
        boolean ok = rp.printItem(f.getPath(), "", "", "", "", null, false, false, "", outPath);
        // Passing errorLog as the message makes a failed job show the printer's own error.
        assertTrue(rp.errorLog, ok);
        // With an empty path the bytes went to the socket, so there is no file to read back.
        return outPath.isEmpty() ? "" : new String(Files.readAllBytes(new File(outPath).toPath()), StandardCharsets.ISO_8859_1);
    }

    private String print(int type, String layout) throws Exception {
        return print(type, layout, tmp.newFile().getPath());
    }

    /** ZPL split before each ^ command, CPCL split into its CR LF terminated lines. */
    private static String[] commands(String out) {
        // The lookahead keeps each '^' at the start of its command and the lookbehind keeps CR LF
        // at the end of each line; output starting with '^' is taken as ZPL.
        return out.split(out.startsWith("^") ? "(?=\\^)" : "(?<=\r\n)");
    }

    /** A printer on localhost that takes the given number of connections and keeps what each one sent. */
    private List<Future<String>> tcpPrinter(ServerSocket server, int connections) {
        // One thread serves the accepts one after another, so the futures hold the connections in
        // the order they arrived; shutdown still lets the queued accepts run.
        ExecutorService ex = Executors.newSingleThreadExecutor();
        List<Future<String>> got = new ArrayList<>();
        for (int i = 0; i < connections; i++)
            got.add(ex.submit(() -> {
                try (Socket s = server.accept(); InputStream in = s.getInputStream()) {
                    return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
                }
            }));
        ex.shutdown();
        // Connection type 4 with this address and the listener's ephemeral port sends the job over
        // TCP instead of writing a file.
        CDadosCarregados.connectionType = 4;
        CDadosCarregados.printerAddress = "127.0.0.1";
        CDadosCarregados.printerPort = String.valueOf(server.getLocalPort());
        return got;
    }

    /**
     * At PR 8 every unit is 8 dots: the 30-unit height gives ^LL240, the 2-unit margins give
     * ^LH16,16 and the 40-unit width gives ^FB320.
     */
    private static final String LABEL = "<NI 2>\n<PR 8>\n<PP 50 30 2 2 2 2>\n"
            + "<SQ 1 1>SELECT '12345678' AS code</SQ>\n<FS 2>\n"
            + "<CT C 0 0 40>ABC</CT>\n"
            + "<IB 1 0 1 0 8 40 10 1 2 2.5 0 0 0 1>\n"
            + "<CX 0 18 40 22 0>\n<EF>\n";

    @Test
    public void labelIsWrittenAsZplOrCpclToAFileAndSentToTheTcpPrinterPerCopy() throws Exception {
        // ZPL leaves the margins to ^LH: the box at y 18 is ^FO0,144 (18 * 8), and its 4-unit
        // height is 32 dots.
        String[] zplLabel = {"^XA", "^MNN", "^MUD", "^PON", "^LL240", "^LH16,16", "^CFD,,10", "^CFD,,10",
                "^FO0,0", "^FB320,1,0,C", "^FDABC", "^FS",
                "^FO0,64", "^BY2,2,80", "^BCN,80,N,N,N,A", "^FD12345678", "^FS",
                "^FO0,144", "^GB320,32,1", "^FS", "^XZ"};
        // CPCL adds the 16-dot top margin to every y: the text at 0 lands at 16, and the box from
        // 18 to 22 units lands at 160 to 192 (144 + 16, 176 + 16).
        String[] cpclLabel = {"! 16 200 200 240 1\r\n", "CENTER 336\r\n", "TEXT 0 2 0 16 ABC\r\n", "LEFT\r\n",
                "B 128 2 2 80 0 80 12345678\r\n", "BOX 0 160 320 192 1\r\n", "PRINT\r\n"};
        assertArrayEquals(zplLabel, commands(print(-4, LABEL)));
        assertArrayEquals(cpclLabel, commands(print(-3, LABEL)));

        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            // Keeps accept from blocking for ever if a copy is never sent.
            server.setSoTimeout(20000);
            List<Future<String>> copies = tcpPrinter(server, 2);
            print(-4, LABEL, "");
            // Both connections must each receive the complete label.
            for (Future<String> copy : copies) assertArrayEquals(zplLabel, commands(copy.get(20, TimeUnit.SECONDS)));
            copies = tcpPrinter(server, 2);
            print(-3, LABEL, "");
            for (Future<String> copy : copies) assertArrayEquals(cpclLabel, commands(copy.get(20, TimeUnit.SECONDS)));
        }
    }

    @Test
    public void plainCpclHasNoUnderlineOrJustifyCommandsButKeepsTheTopMargin() throws Exception {
        String layout = "<PP 50 30 2 2 2 2>\n<UN 1>\n<CT R 0 0 10>AB</CT>\n<IM 1 -1 5 5 0>[LOADED]LOGO.PCX</IM>\n<EF>\n";
        // -3 keeps UNDERLINE ON and right-aligns with RIGHT; -5 emits neither, as the next
        // assertion shows.
        assertArrayEquals(new String[] {"! 16 200 200 240 1\r\n", "UNDERLINE ON\r\n", "RIGHT 96\r\n",
                "TEXT 0 3 0 16 AB\r\n", "LEFT\r\n", "PCX 8 16 !<LOGO.PCX\r\n", "PRINT\r\n"}, commands(print(-3, layout)));
        // -5 right-aligns by padding to the width in characters
        assertArrayEquals(new String[] {"! 16 200 200 240 1\r\n", "TEXT 0 3 0 16         AB\r\n",
                "PCX 8 16 !<LOGO.PCX\r\n", "PRINT\r\n"}, commands(print(-5, layout)));
    }

    @Test
    public void labelWithoutHeightIsAsLongAsItsContent() throws Exception {
        String layout = "<PP 50 0 2 2 2 2>\n<CT L 0 10 40>X</CT>\n<EF>\n";
        // ZPL: (top margin + last y + line spacing 2.475) * 8 + 1; CPCL: (last y with the top margin + 3.25 + 1) * 8
        assertEquals("^XA^MNN^MUD^PON^LL117^LH16,16^CFD,,10^FO0,80^FB320,1,0,L^FDX^FS^XZ", print(-4, layout));
        // The CPCL text y of 96 is the 10-unit y plus the 2-unit top margin, times 8; ZPL's
        // ^FO0,80 leaves the margin to ^LH.
        assertEquals("! 16 200 200 130 1\r\nTEXT 0 3 0 96 X\r\nPRINT\r\n", print(-3, layout));
    }

    /** Both copies take CPCL font 0 size 3 (26 dots) at the label's PR 13 as a 2 mm line. */
    @Test
    public void cpclLineHeightFollowsTheLabelsOwnResolution() throws Exception {
        String layout = "<NI 2>\n<PR 13>\n<PP 60 0 2 2 2 2>\n<CT L 0 -2 40>One</CT>\n<CT L 0 -2 40>Two</CT>\n<EF>\n";
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            server.setSoTimeout(20000);
            List<Future<String>> copies = tcpPrinter(server, 2);
            print(-3, layout, "");
            for (Future<String> copy : copies)
                assertEquals("! 26 200 200 65 1\r\nTEXT 0 3 0 0 One\r\nTEXT 0 3 0 26 Two\r\nPRINT\r\n", copy.get(20, TimeUnit.SECONDS));
        }
    }

    /** Barcodes drawn as images: one at y -2 right below the first, a PDF417 stretched with no width; a circle's own thickness. */
    @Test
    public void barcodeImagesStackAndCirclesTakeTheirThickness() throws Exception {
        String layout = "<PR 8>\n<PP 50 60 2 2 2 2>\n<SQ 1 1>SELECT '12345678' AS code</SQ>\n"
                + "<IB 1 0 1 0 0 40 10 0 2 2.5 0 0 0 0>\n<IB 1 0 1 0 -2 40 10 0 2 2.5 0 0 0 0>\n"
                + "<CF 10 10 5 1>\n<IB 1 0 6 0 -1 0 10 1 2 2.5 0 0 0 0>\n<EF>\n";
        // Collects each field origin together with the graphic command right after it, a ^GC
        // circle or a ^GFB image.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\^FO[^^]*\\^G(C[^^]*|FB)").matcher(print(-4, layout));
        List<String> placed = new ArrayList<>();
        while (m.find()) placed.add(m.group());
        // The second barcode sits 80 dots down, the first one's 10-unit height; the circle at
        // (10,10) with radius 5 is placed at (10 - 5) * 8 = 40, with diameter 80 and thickness 8,
        // all at 8 dots a unit.
        assertEquals(List.of("^FO0,0^GFB", "^FO0,80^GFB", "^FO40,40^GC80,8,B", "^FO0,80^GFB"), placed);
    }

    @Test
    public void overflowAndEpStartANewLabelWithThePageHeader() throws Exception {
        // On a 20-unit label, B at y 15 starts a second label and keeps its own y there (^FO0,120
        // = 15 * 8); EP starts the third; each label repeats the PH header.
        String layout = "<PP 50 20 2 2 2 2>\n<PH>\n<CT L 0 0 40>Head</CT>\n</PH>\n"
                + "<CT L 0 5 40>A</CT>\n<CT L 0 15 40>B</CT>\n<EP>\n<CT L 0 5 40>C</CT>\n<EF>\n";
        String head = "^XA^MNN^MUD^PON^LL160^LH16,16";
        String headText = "^FO0,0^FB320,1,0,L^FDHead^FS";
        assertEquals(head + "^CFD,,10" + headText + "^FO0,40^FB320,1,0,L^FDA^FS^XZ"
                + head + headText + "^FO0,120^FB320,1,0,L^FDB^FS^XZ"
                + head + headText + "^FO0,40^FB320,1,0,L^FDC^FS^XZ", print(-4, layout));
        // The CPCL y values add the 16-dot top margin: 56 = 5 * 8 + 16 and 136 = 15 * 8 + 16.
        assertEquals("! 16 200 200 160 1\r\nTEXT 0 3 0 16 Head\r\nTEXT 0 3 0 56 A\r\nPRINT\r\n"
                + "! 16 200 200 160 1\r\nTEXT 0 3 0 16 Head\r\nTEXT 0 3 0 136 B\r\nPRINT\r\n"
                + "! 16 200 200 160 1\r\nTEXT 0 3 0 16 Head\r\nTEXT 0 3 0 56 C\r\nPRINT\r\n", print(-3, layout));
    }
}
