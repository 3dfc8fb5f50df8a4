package com.milerel.kclientlibv40;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;


import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** ESC/POS receipts (-30), the raw BMP senders and the printer types routed to them. */
@RunWith(RobolectricTestRunner.class)
public class EscPosJobTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private CMyFormDlg form;

    @Before
    public void setUp() {
        form = Robolectric.buildActivity(CMyFormDlg.class).setup().get();
        CDadosCarregados.currentForm = form;
        CDadosCarregados.connectionType = 4;
        CDadosCarregados.printerAddress = "127.0.0.1";
        CDadosCarregados.sendDelay = 1;
        CDadosCarregados.printerBufferSize = 0;
        CDadosCarregados.printImageFormat = 1;
        CDadosCarregados.endOfJob = "";
    }

    private ReportPrinter printer() {
        return new ReportPrinter(new File(tmp.getRoot(), "job.tmp").getPath(), false, null, form);
    }

    private String format(String text) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
        return f.getPath();
    }

    /** The database that SQ opens: "0.db" in the app's database folder. */
    private void database(String... sql) {
        File db = form.getDatabasePath("0.db");
        db.getParentFile().mkdirs();
        SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(db, null);
        for (String s : sql) d.execSQL(s);
        d.close();
    }

    private static boolean print(ReportPrinter p, int type, String format, String out) {
        CDadosCarregados.printerType = type;
        return p.printItem(format, "", "", "", "", null, false, false, "", out);
    }

    /** Runs the job against a printer listening on localhost and returns what it received. */
    private static byte[] received(Callable<Boolean> job) throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CDadosCarregados.printerPort = String.valueOf(server.getLocalPort());
            FutureTask<byte[]> reader = new FutureTask<>(() -> {
                try (Socket s = server.accept(); InputStream in = s.getInputStream()) {
                    return in.readAllBytes();
                }
            });
            new Thread(reader).start();
            assertTrue(job.call());
            return reader.get(20, TimeUnit.SECONDS);
        }
    }

    private static byte[] b(String latin1) {
        return latin1.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] hex(String hex) {
        String[] parts = hex.trim().split("\\s+");
        byte[] out = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) out[i] = (byte) Integer.parseInt(parts[i], 16);
        return out;
    }

    private static byte[] output(ReportPrinter p) {
        return Arrays.copyOf(p.buffer, p.bufferLength);
    }

    /** A 1-bit BMP (palette black, white) of the given rows, top row first, a set bit meaning black. */
    private String bmp(int width, byte[]... rows) throws Exception {
        int stride = (width + 31) / 32 * 4, size = 62 + stride * rows.length;
        ByteBuffer d = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        d.put((byte) 'B').put((byte) 'M').putInt(size).putInt(0).putInt(62).putInt(40).putInt(width).putInt(rows.length)
                .putShort((short) 1).putShort((short) 1).putInt(0).putInt(stride * rows.length).putInt(2835).putInt(2835)
                .putInt(2).putInt(0).putInt(0).putInt(0xFFFFFF);
        for (int r = rows.length - 1; r >= 0; r--) {
            for (byte v : rows[r]) d.put((byte) ~v);
            d.position(d.position() + stride - rows[r].length); // padding stays 0
        }
        File f = tmp.newFile();
        Files.write(f.toPath(), d.array());
        return f.getPath();
    }

    @Test
    public void receiptGoesToFileAndToPrinter() throws Exception {
        database("CREATE TABLE item(name TEXT, code TEXT)", "INSERT INTO item VALUES('Coffee','12345')");
        String f = format("<PP 48 0 1 0 0 0>\n<SQ 1>SELECT name, code FROM item</SQ>\n"
                + "<CT L 0 0 40>HELLO</CT>\n<BD 1><FS 2><CT L 0 -2 40>BIG</CT><BD 0><FS 1>\n"
                + "<CA 1 0 N L 2 -2 40 -1>\n<BR>\n<IB 1 1 2 0 -2 40 5 0 2 2 0 0 0 1>\n<EF>\n");
        byte[] expected = b("\u001b@" + "\u001b$\u0008\u0000HELLO" + "\u001b!\u0008" + "\u001b!\u0038"
                + "\n\u001b$\u0008\u0000BIG" + "\u001b!\u0030" + "\u001b!\u0000" + "\n\u001b$\u0018\u0000Coffee" + "\n"
                + "\u001b$\u0008\u0000\u001dh\u0028\u001dw\u0002\u001dkE\u000512345" + "\n");

        File out = new File(tmp.getRoot(), "receipt.bin");
        assertTrue(print(printer(), -30, f, out.getPath()));
        assertArrayEquals(expected, Files.readAllBytes(out.toPath()));
        assertArrayEquals(expected, received(() -> print(printer(), -30, f, "")));
    }

    @Test
    public void listBlockPrintsOnceARecord() throws Exception {
        database("CREATE TABLE item(name TEXT)", "INSERT INTO item VALUES('Coffee'),('Tea')");
        String f = format("<PP 48 0 0 0 0 0><SQ 1>SELECT name FROM item ORDER BY name</SQ>"
                + "<LP 1 5><CA 1 0 N L 0 0 40 -1></LP><CT L 0 -2 40>END</CT><EF>");
        ReportPrinter p = printer();
        assertTrue(print(p, -30, f, new File(tmp.getRoot(), "o.bin").getPath()));
        assertArrayEquals(b("\u001b@" + "\u001b$\u0000\u0000Coffee" + "\u001b3\u0028\u0000\n\u001b2\u001b$\u0000\u0000Tea"
                + "\n\u001b$\u0000\u0000END\n"), output(p));
    }

    @Test
    public void textIsFittedAndPlacedInDots() throws Exception {
        // width 3 units at 8 dots and 12 dots a character holds 2 characters; R and C shift by the free dots
        String f = format("<PP 48 0 0 0 0 0><CT L 0 10 3>ABCDEFG</CT><CT R 0 -1 10>TOTAL</CT>"
                + "<CT C 20 -1 10>MID</CT><BR 40><EF>");
        ReportPrinter p = printer();
        assertTrue(print(p, -30, f, new File(tmp.getRoot(), "o.bin").getPath()));
        assertArrayEquals(b("\u001b@" + "\u001b3\u0050\u0000\n\u001b2" + "\u001b$\u0000\u0000AB"
                + "\u001b$\u0014\u0000TOTAL" + "\u001b$\u00b6\u0000MID"
                + "\u001b3\u00f8\u0000\n\u001b3\u0048\u0000\n\u001b2" + "\n"), output(p));
    }

    @Test
    public void imageBandsKeepTheRowsInOrder() throws Exception {
        // 8 x 26 pixels: column 0 and the bottom row black; 26 rows are one full band and a band of 2
        Bitmap img = Bitmap.createBitmap(8, 26, Bitmap.Config.ARGB_8888);
        img.eraseColor(Color.WHITE);
        for (int y = 0; y < 26; y++) img.setPixel(0, y, Color.BLACK);
        for (int x = 0; x < 8; x++) img.setPixel(x, 25, Color.BLACK);
        File png = tmp.newFile("img.png");
        try (FileOutputStream o = new FileOutputStream(png)) {
            img.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        String f = format("<PR 1><PP 48 0 0 0 0 0><IM 0 -1 0 0 0>img.png</IM><EF>");
        ReportPrinter p = printer();
        assertTrue(print(p, -30, f, new File(tmp.getRoot(), "o.bin").getPath()));
        StringBuilder full = new StringBuilder("FF FF FF"), part = new StringBuilder("C0 00 00");
        for (int x = 1; x < 8; x++) {
            full.append(" 00 00 00");
            part.append(" 40 00 00");
        }
        String band = "1B 24 00 00 1B 2A 21 08 00 ";
        assertArrayEquals(hex("1B 40 1B 33 18 " + band + full + " 1B 4A 00 " + band + part + " 1B 4A 00 1B 32 0A"),
                output(p));

        // a file that does not decode as an image (null, as on a device) fails the job with its error
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Files.write(png.toPath(), b("not an image"));
        p = printer();
        assertFalse(print(p, -30, f, new File(tmp.getRoot(), "o.bin").getPath()));
        assertTrue(p.errorLog, p.errorLog.startsWith("810:Error opening image file for printing!\r\nError loading image file!"));
    }

    @Test
    public void bmpSendersGiveRasterData() throws Exception {
        // 24 x 3 pixels: rows are 3 bytes, padded to 4 in the file
        String f = bmp(24, hex("FF FF FF"), hex("81 00 18"), hex("AA AA 55"));
        CDadosCarregados.printerType = -25;
        ReportPrinter p = printer();
        assertTrue(p.printBmpFile(f));
        assertArrayEquals(hex("1D 76 30 00 03 00 03 00 FF FF FF 81 00 18 AA AA 55 0D"), output(p));

        CDadosCarregados.printerBufferSize = 108; // 8 bytes after the reserve: two rows a block
        p = printer();
        assertTrue(p.printBmpFile(f));
        assertArrayEquals(hex("1D 76 30 00 03 00 01 00 FF FF FF 1D 76 30 00 03 00 02 00 81 00 18 AA AA 55 0D"), output(p));

        CDadosCarregados.printerType = -29;
        p = printer();
        assertTrue(p.printBmpFile(f));
        assertArrayEquals(hex("1B 58 33 03 03 83 AA AA 55 83 81 00 18 C3 FF 1B 58 32 03 0D"), output(p));

        p = printer();
        assertTrue(p.printBmpRunLength(f));
        assertArrayEquals(hex("1B 76 03 03 FF AA 03 55 81 00 18 FE FF"), output(p));

        // 129 equal bytes: one count holds at most 128 of them
        byte[][] blank = new byte[43][];
        Arrays.fill(blank, hex("00 00 00"));
        p = printer();
        assertTrue(p.printBmpRunLength(bmp(24, blank)));
        assertArrayEquals(hex("1B 76 2B 03 81 00 00 00"), output(p));

        p = printer();
        assertTrue(p.printBmpPackBits(f));
        assertArrayEquals(hex("1B 69 7A 86 0A 66 00 03 00 00 00 00 00 1B 69 64 00 00 4D 02"
                + " 67 00 04 FF AA 00 55 67 00 04 02 81 00 18 67 00 02 FE FF"), output(p));
    }

    private static String rep(String s, int n) {
        return String.join("", java.util.Collections.nCopies(n, s));
    }

    @Test
    public void rasterPrinterTypesSendThePage() throws Exception {
        // a 4 x 2 unit page at 8 dots a unit (32 x 16 dots); the box's 4-unit border fills its 8 x 8 dots
        String f = format("<PP 4 2 0 0 0 0><CX 0 0 1 1 4><EF>");
        assertArrayEquals(hex("1D 76 30 00 04 00 10 00 " + rep("FF 00 00 00 ", 8) + rep("00 00 00 00 ", 8) + "0D"),
                received(() -> print(printer(), -25, f, "")));
        // -29, -20/-23 and -27 send the rows as the BMP file holds them, bottom row first
        assertArrayEquals(hex("1B 58 33 04 10 " + rep("C4 00 ", 8) + rep("81 FF C3 00 ", 8) + "1B 58 32 10 0D"),
                received(() -> print(printer(), -29, f, "")));
        for (int type : new int[] {-20, -23}) {
            assertArrayEquals(hex("1B 76 10 04 E1 00 " + rep("00 FF FE 00 ", 8)),
                    received(() -> print(printer(), type, f, "")));
        }
        // -27 widens the page to 72 units and moves the spare width into the left margin: 38 x 8 dots wide
        assertArrayEquals(hex("1B 69 7A 86 0A 66 00 10 00 00 00 00 00 1B 69 64 00 00 4D 02 "
                + rep("67 00 02 DB 00 ", 8) + rep("67 00 04 00 FF DC 00 ", 8)), received(() -> print(printer(), -27, f, "")));
    }

    @Test
    public void rawTextTypeSendsText() throws Exception {
        // -31 runs the text printer's job: the field is padded to its 10 characters
        String f = format("<NL 13 10><CT L 0 -2 10>Hi</CT><EF>");
        assertArrayEquals(b("\r\nHi        "), received(() -> print(printer(), -31, f, "")));
    }
}
