/*
 * Checks the plain-text output of ReportPrinter.printItem for printer types -1 and -21. setUp sets
 * the static CDadosCarregados connection fields and creates 0.db with an items table of two rows
 * (Apple 3, Pear 12), which the formats query. A non-empty output path makes the job write the
 * text to that file. An empty one sends it to the connection chosen by connectionType and
 * printerAddress, tested here over loopback TCP (type 4), Robolectric Bluetooth (type 5) and a
 * file path used as a serial port (type 0). Each test compares the exact ISO-8859-1 bytes or, on
 * failure, the coded errorLog; jobs that could hang run through inTime.
 */
package com.milerel.kclientlibv40;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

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
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/** J4: a format file printed by printItem on a plain-text line printer (printer types -1 and -21). */
@RunWith(RobolectricTestRunner.class)
public class TextPrinterJobTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private CMyFormDlg form;
    /**
     * Rebuilt on every printItem call, so errorLog belongs to the latest job.
     */
    private ReportPrinter printer;

    /** Two records of the table items; a list with left, right (2 decimals) and centred fields, MM and IF/EL. */
    private static final String INVOICE = "<NI 1><PR 1><PP 24 0 0 0 0 0><NL 13 10>\n"
            + "<SQ 1>SELECT name, qty FROM items ORDER BY id</SQ>\n"
            + "<MM 1 1 0>\n"
            + "<CT C 0 -1 20>ITEMS</CT>\n"
            + "<LP 1 1><CA 1 0 N L 0 -2 10 -1><CA 1 1 N R 0 -1 6 2></LP>\n"
            + "<IF 0 1 G 'Apple'><CT L 0 -2 6>first</CT><EL><CT L 0 -2 6>other</CT></IF>\n"
            + "<CA 0 1 N R 0 -2 20 -1>\n"
            + "<EF>\n";
    /**
     * ITEMS centred in 20 columns gets 7 spaces before and 8 after. Apple fills 10 columns
     * left-aligned, and 3 right-aligned in 6 with 2 decimals gives 3.00. The IF branch prints
     * first padded to 6, and the last field right-aligns Apple in 20. Lines end in the 13 10 of
     * NL, and the job ends with endOfJob instead of a line end.
     */
    private static final String INVOICE_TEXT = "       ITEMS        \r\n"
            + "Apple       3.00\r\n"
            + "Pear       12.00\r\n"
            + "first \r\n"
            + "               Apple\f";

    @Before
    public void setUp() {
        form = Robolectric.buildActivity(CMyFormDlg.class).setup().get();
        CDadosCarregados.currentForm = form;
        CDadosCarregados.printerType = -1;
        CDadosCarregados.connectionType = 0;
        CDadosCarregados.printerAddress = "";
        CDadosCarregados.printerPort = "";
        CDadosCarregados.sendDelay = 1;
        // Appended once at the end of the job, which is why INVOICE_TEXT ends in \f.
        CDadosCarregados.endOfJob = "\f";
        // The table lives in 0.db in the activity's database folder; mkdirs creates that folder if
        // it is not there yet.
        File db = form.getDatabasePath("0.db");
        db.getParentFile().mkdirs();
        SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(db, null);
        d.execSQL("CREATE TABLE items(id INTEGER, name TEXT, qty INTEGER)");
        d.execSQL("INSERT INTO items VALUES(1, 'Apple', 3), (2, 'Pear', 12)");
        d.close();
    }

    /** printItem as an application calls it; outputPath "" sends to the printer connection. */
    private boolean print(String format, String outputPath) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), format.getBytes(StandardCharsets.ISO_8859_1));
        return printItem(f.getPath(), outputPath);
    }

    private boolean printItem(String formatFile, String outputPath) {
        // A new ReportPrinter per job with no printer object, so the output follows printerType
        // and the connection fields.
        printer = new ReportPrinter(new File(tmp.getRoot(), "temp.tmp").getPath(), false, null, form);
        // An empty outputPath sends to the printer connection; any other value names the file
        // written.
        return printer.printItem(formatFile, "", "", "", "", null, false, false, "", outputPath);
    }

    private String printToFile(String format) throws Exception {
        File out = new File(tmp.getRoot(), "out.txt");
        assertTrue(print(format, out.getPath()));
        return new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1);
    }

    private static String readAll(InputStream in) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Reads to the end of the stream, so it returns only after the sender closes.
        for (int c; (c = in.read()) >= 0; ) b.write(c);
        return b.toString("ISO-8859-1");
    }

    @Test
    public void printsTheRecordsToAFileAndToATcpPrinter() throws Exception {
        assertEquals(INVOICE_TEXT, printToFile(INVOICE));

        ExecutorService pool = Executors.newSingleThreadExecutor();
        // Port 0 picks a free port; the backlog is 1 because only one connection is expected.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Accepts on the pool thread while printItem runs on the test thread; readAll ends
            // only when the job closes the socket.
            Future<String> received = pool.submit(() -> {
                try (Socket s = listener.accept()) {
                    return readAll(s.getInputStream());
                }
            });
            CDadosCarregados.connectionType = 4;
            CDadosCarregados.printerAddress = listener.getInetAddress().getHostAddress();
            CDadosCarregados.printerPort = String.valueOf(listener.getLocalPort());
            assertTrue(printer.errorLog, print(INVOICE, ""));
            // The 10 s bound turns a job that never closes the connection into a failure rather
            // than a hang.
            assertEquals(INVOICE_TEXT, received.get(10, TimeUnit.SECONDS));
        } finally {
            // Runs after try-with-resources has closed the listener, which also ends any pending
            // accept.
            pool.shutdownNow();
        }
    }

    @Test
    public void theMinus21TextPrinterAlignsAsMinus1() throws Exception {
        CDadosCarregados.printerType = -21;
        // right alignment measured nothing for -21 and looped for ever
        assertEquals(INVOICE_TEXT, inTime(() -> printToFile(INVOICE)));
    }

    /** Runs a job that used to loop for ever on a thread that may be left behind. */
    private static String inTime(Callable<String> job) throws Exception {
        // A daemon thread, so a job still looping after the timeout does not keep the JVM from
        // exiting.
        ExecutorService pool = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        });
        // get throws TimeoutException after 30 s, failing the test while the job thread is left
        // running.
        return pool.submit(job).get(30, TimeUnit.SECONDS);
    }

    @Test
    public void anEmptyFieldWrappedWithoutALineLimitPrintsNothing() throws Exception {
        String text = inTime(() -> printToFile("<NL 13 10><SQ 1>SELECT '' AS note</SQ>"
                + "<CM 1 0 N L 0 -2 10 -1 -1><CT L 0 -2 3>End</CT><EF>"));
        // One empty line where the empty note stands, then End filling its 3 columns, then
        // endOfJob.
        assertEquals("\r\nEnd\f", text);
    }

    @Test
    public void pageBreaksEndThePageWithTheFooterAndStartTheNextWithTheHeader() throws Exception {
        // No end-of-job bytes, so the text ends right after the last footer.
        CDadosCarregados.endOfJob = "";
        String text = printToFile("<PP 20 8 2 1 0 1><PH><CT L 0 -1 6>HEAD</CT><PN R 0 -1 2></PH>"
                + "<SQ 1>SELECT name FROM items ORDER BY id</SQ>"
                + "<LP 1 1><CA 1 0 N L 0 -2 5 -1></LP>"
                + "<CT L 0 -2 5>A</CT><CT L 0 -2 5>B</CT><EP><CT L 0 -2 5>C</CT>"
                + "<PF 4><CT L 0 -2 4>FOOT</CT></PF><EF>");
        // 8 lines a page: top margin, body lines 1-4, footer from line 5, bottom margin; B breaks, EP ends page 2
        String foot = "  FOOT\r\n";
        // Each line starts with two spaces of left margin; HEAD in 6 columns plus the page number
        // right-aligned in 2 makes HEAD   1. Every page but the last ends with a line end after
        // the footer.
        assertEquals(" \r\n  HEAD   1\r\n  Apple\r\n  Pear \r\n  A    \r\n  \r\n" + foot + "\r\n"
                + " \r\n  HEAD   2\r\n  B    \r\n  \r\n  \r\n  \r\n" + foot + "\r\n"
                + " \r\n  HEAD   3\r\n  C    \r\n  \r\n  \r\n  \r\n" + foot, text);
    }

    @Test
    public void bluetoothPrinterGetsTheText() throws Exception {
        // Both permissions are granted so that the job's Bluetooth calls are allowed on recent API
        // levels.
        shadowOf(form.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = ((BluetoothManager) form.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        // The job uses the adapter stored here; the address is given in lower case.
        CDadosCarregados.bluetoothAdapter = adapter;
        CDadosCarregados.connectionType = 5;
        CDadosCarregados.printerAddress = "00:11:22:aa:bb:cc";
        assertTrue(print(INVOICE, ""));
        // Robolectric hands the same socket to every RFCOMM request
        InputStream sink = shadowOf(adapter.getRemoteDevice("00:11:22:AA:BB:CC")
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getOutputStreamSink();
        assertEquals(INVOICE_TEXT, readAll(sink));
    }

    @Test
    public void serialPortGetsEveryCopyWithTheLineEndOfNl() throws Exception {
        File port = tmp.newFile("ttyS1");
        CDadosCarregados.printerAddress = port.getPath();
        // NI 2 prints two copies, and NL 0 10 leaves only the 10 as the line end, so every \r\n
        // becomes \n.
        assertTrue(print(INVOICE.replace("<NI 1>", "<NI 2>").replace("<NL 13 10>", "<NL 0 10>"), ""));
        String copy = INVOICE_TEXT.replace("\r\n", "\n");
        // Both copies land one after the other in the same file.
        assertEquals(copy + copy, new String(Files.readAllBytes(port.toPath()), StandardCharsets.ISO_8859_1));
    }

    @Test
    public void aFailedSerialSendLogsTheReason() throws Exception {
        // On Linux, writes to /dev/full fail with no space left on device.
        CDadosCarregados.printerAddress = "/dev/full";
        assertFalse(print(INVOICE, ""));
        // Code 603, then message 21 of CDadosCarregados, a CRLF and the exception text.
        assertEquals("603:" + CDadosCarregados.getMessage(21) + "\r\nNo space left on device", printer.errorLog);
    }

    @Test
    public void missingOrUnfinishedFormatFileFailsWithItsError() throws Exception {
        File out = new File(tmp.getRoot(), "out.txt");
        String missing = new File(tmp.getRoot(), "missing.kpf").getPath();
        // Code 697, with the missing path in the message.
        assertFalse(printItem(missing, out.getPath()));
        assertEquals("697:Error opening file " + missing + "!", printer.errorLog);

        // Without EF the format never finishes: the job fails with code 211 and leaves no output
        // file.
        assertFalse(print(INVOICE.replace("<EF>", ""), out.getPath()));
        assertEquals("211:Error executing the report command!", printer.errorLog);
        assertFalse(out.exists());
    }
}
