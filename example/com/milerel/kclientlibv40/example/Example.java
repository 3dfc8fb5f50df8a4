package com.milerel.kclientlibv40.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mellerix.barcode.ReaderManager;
import com.milerel.kclientlibv40.CDadosCarregados;
import com.milerel.kclientlibv40.CMyFormDlg;
import com.milerel.kclientlibv40.CipherLabScanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The application's part, run under Robolectric with the stand-in reader: mvn -q -Pexample test
 * <p>
 * It opens a form, sets the scanner going, scans one barcode and prints what the form received.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    private CMyFormDlg form;
    private CipherLabScanner scanner;

    @Test
    public void run() {
        openForm();
        if (!startScanner()) {
            return;
        }
        scan("Code 128", "KCL-000123");
        System.out.println("Scanned code: " + form.lastBarcode + " (symbology " + form.lastSymbology + ")");
        scanner.release();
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
