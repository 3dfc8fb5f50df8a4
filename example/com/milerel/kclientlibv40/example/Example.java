package com.milerel.kclientlibv40.example;

import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.mellerix.barcode.ReaderManager;
import com.milerel.kclientlibv40.CDadosCarregados;
import com.milerel.kclientlibv40.CMyFormDlg;
import com.milerel.kclientlibv40.CipherLabScanner;
import com.milerel.kclientlibv40.ReportPrinter;
import com.milerel.kclientlibv40.ShadowPdfDocument;
import com.milerel.kclientlibv40.StringHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The application's part, run under Robolectric with the stand-in reader: mvn -q -Pexample test
 * <p>
 * It opens a form, sets the scanner going, scans one barcode and prints what the form received.
 * Then it prints a small report of two records on a text printer (to a file, shown here) and
 * writes a small card to a PDF file and draws it through the application's own printer object.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfDocument.class)
public class Example {
    private CMyFormDlg form;
    private CipherLabScanner scanner;

    /** A text report: a title, then one line for each record of the SQL query. */
    private static final String REPORT = "<NI 1><PR 1><PP 24 0 0 0 0 0><NL 13 10>\n"
            + "<SQ 1>SELECT name, qty FROM items ORDER BY id</SQ>\n"
            + "<CT C 0 -1 20>ITEMS</CT>\n"
            + "<LP 1 1><CA 1 0 N L 0 -2 10 -1><CA 1 1 N R 0 -1 6 2></LP>\n"
            + "<EF>\n";
    /** A PDF page of 100 x 40 mm: a title, a line and a box. */
    private static final String CARD = "<PP 100 40 10 10 10 10>\n<FS 12>\n<CT L 0 0 80>Hello PDF</CT>\n"
            + "<LN 0 8 80 8 0>\n<CX 0 12 80 18 1>\n<EF>\n";

    @Test
    public void run() throws Exception {
        openForm();
        if (startScanner()) {
            scan("Code 128", "KCL-000123");
            System.out.println("Scanned code: " + form.lastBarcode + " (symbology " + form.lastSymbology + ")");
            scanner.release();
        }
        File dir = Files.createTempDirectory("kclientlib").toFile();
        fillDatabase();
        printTextReport(dir);
        writePdf(dir);
        printThroughPrinter(dir);
    }

    /** The report data: table items in the application's database 0.db. */
    private void fillDatabase() {
        File db = form.getDatabasePath("0.db");
        db.getParentFile().mkdirs();
        SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(db, null);
        d.execSQL("CREATE TABLE IF NOT EXISTS items(id INTEGER, name TEXT, qty INTEGER)");
        d.execSQL("DELETE FROM items");
        d.execSQL("INSERT INTO items VALUES(1, 'Apple', 3), (2, 'Pear', 12)");
        d.close();
    }

    /** Printer type -1, a plain-text printer; the last argument writes the text to a file instead of sending it. */
    private void printTextReport(File dir) throws Exception {
        CDadosCarregados.printerType = -1;
        File format = write(dir, "report.kpf", REPORT);
        File out = new File(dir, "report.txt");
        ReportPrinter printer = new ReportPrinter(dir.getPath(), false, null, form);
        if (printer.printItem(format.getPath(), "", "", "", "", null, false, false, "", out.getPath())) {
            System.out.println("Text report:\n" + new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1));
        }
    }

    /** Printer type -7: a PDF file named from the pattern, its placeholders filled. */
    private void writePdf(File dir) throws Exception {
        CDadosCarregados.printerType = -7;
        File format = write(dir, "card.kpf", CARD);
        StringHolder name = new StringHolder(new File(dir, "card_[<NUM>].pdf").getPath());
        ReportPrinter printer = new ReportPrinter(dir.getPath(), false, null, form);
        if (printer.printItem(format.getPath(), "", "", "", "42", name, false, false, "", "")) {
            System.out.println("PDF written to " + name.value + " (" + new File(name.value).length() + " bytes)");
        }
    }

    /** The application's own printer object: the report is drawn through its calls, which it notes. */
    private void printThroughPrinter(File dir) throws Exception {
        LoggingPrinter device = new LoggingPrinter();
        File format = write(dir, "card.kpf", CARD);
        ReportPrinter printer = new ReportPrinter(dir.getPath(), false, device, form);
        // the ninth argument is the device key handed to selectDevice
        printer.printItem(format.getPath(), "", "", "", "", null, false, false, "Office", "");
        System.out.println("Printer calls:");
        device.calls.forEach(call -> System.out.println("  " + call));
    }

    private static File write(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
        return f;
    }

    /** The application's form; it receives the codes scanned while it is open. */
    private void openForm() {
        form = Robolectric.buildActivity(CMyFormDlg.class).setup().get();
        CDadosCarregados.currentForm = form;
    }

    /** Connects the scanner and switches the reader on. */
    private boolean startScanner() {
        scanner = new CipherLabScanner();
        if (scanner.init(form) != 0 || scanner.setActive(true) != 0) {
            System.out.println("Scanner error: " + scanner.errorMessage);
            return false;
        }
        return true;
    }

    /** The user holds a barcode in front of the reader; the main loop hands it to the form. */
    private void scan(String codeType, String data) {
        ReaderManager.present(codeType, data);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
