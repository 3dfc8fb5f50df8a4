/*
 * Checks the scanner wrapper against the barcode reader library under Robolectric, reading the
 * reader's state back through a second ReaderManager handle from the same InitInstance. setUp
 * resets the reader to defaults, switches it on and calls init; tearDown calls release, so every
 * test runs between one init and one release. Scans arrive as broadcasts on the main looper, so
 * the scan tests idle that looper for them to be delivered.
 */
package com.milerel.kclientlibv40;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.mellerix.barcode.ReaderManager;
import com.mellerix.barcode.decoder.Enable_State;
import com.mellerix.barcode.decoder.InterCharacterGapSize;
import com.mellerix.barcode.decoder.ScanAngleType;
import com.mellerix.barcode.decoder.TriggerType;
import com.mellerix.barcode.decoderparams.Code128;
import com.mellerix.barcode.decoderparams.GS1128;
import com.mellerix.barcode.decoderparams.ISBT128;
import com.mellerix.barcode.decoderparams.ReaderOutputConfiguration;
import com.mellerix.barcode.decoderparams.UserPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class CipherLabScannerTest {
    private Context ctx;
    /** Second handle on the stand-in reader, to see the device state the scanner leaves. */
    private ReaderManager device;
    private CipherLabScanner scanner;
    /**
     * Out-parameters that scanWithTimeout fills with the scanned text and its symbology code.
     */
    private final StringHolder data = new StringHolder("");
    private final IntRef code = new IntRef(0);

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        device = ReaderManager.InitInstance(ctx);
        device.ResetReaderToDefault(); // the device outlives each test
        // Switched on before init, so the init test can see init switch the reader off and release
        // switch it back on.
        device.SetActive(true);
        scanner = new CipherLabScanner();
        assertEquals(0, scanner.init(ctx));
    }

    @After
    public void tearDown() {
        scanner.release();
    }

    /**
     * Only the first count.value entries of the holder's array are reported, so the copy trims the
     * array to that count.
     */
    private int[] enabledSymbologies() {
        SymbologyArrayHolder codes = new SymbologyArrayHolder();
        IntRef count = new IntRef(0);
        assertEquals(0, scanner.getEnabledSymbologies(codes, count));
        return Arrays.copyOf(codes.value, count.value);
    }

    /**
     * After init the reader is off and prefixes each code with its type, using ':' as the
     * delimiter; release turns the prefix off again and reactivates the reader.
     */
    @Test
    public void initSetsUpReaderAndReleaseRestoresIt() {
        ReaderOutputConfiguration cfg = new ReaderOutputConfiguration();
        device.Get_ReaderOutputConfiguration(cfg);
        assertFalse(device.GetActive());
        assertEquals(Enable_State.TRUE, cfg.showCodeType);
        assertEquals(':', cfg.useDelim);

        assertEquals(0, scanner.release());
        device.Get_ReaderOutputConfiguration(cfg);
        assertTrue(device.GetActive());
        assertEquals(Enable_State.FALSE, cfg.showCodeType);
    }

    @Test
    public void enabledSymbologiesReadBackAsSet() {
        assertEquals(0, scanner.setEnabledSymbologies(new int[] {23, 13, 1, 41}, 4));
        // 13 and 23 come back swapped, so the expected array pins the order the reader reports
        // rather than the order passed in.
        assertArrayEquals(new int[] {13, 23, 1, 41}, enabledSymbologies());
    }

    @Test
    public void userPreferencesReachReaderAndMinusOneKeepsValue() {
        assertEquals(0, scanner.setUserPreferences(50, 1, 20, 3, 4, 2, 2));
        // Only the first argument changes (70); every -1 keeps the value from the first call, such
        // as 20 for the timeout between equal symbols.
        assertEquals(0, scanner.setUserPreferences(70, -1, -1, -1, -1, -1, -1));
        UserPreference up = new UserPreference();
        device.Get_UserPreferences(up);
        assertEquals(70, up.laserOnTime);
        assertEquals(20, up.timeoutBetweenSameSymbol);
        assertEquals(ScanAngleType.Narrow, up.scanAngle);
        assertEquals(TriggerType.ContinuousMode, up.triggerMode);
        assertEquals(InterCharacterGapSize.Large, up.interCharGapSize);
    }

    @Test
    public void applyConfigurationSetsSymbologiesFromTokens() {
        CMyFormDlg form = Robolectric.buildActivity(CMyFormDlg.class).get();
        // The token string splits on ';' into "0", "2-1" and an empty last field; the assertions
        // expect Code 128 off, GS1-128 on and ISBT 128 left at its default.
        assertEquals(0, scanner.applyConfiguration(11, new CMyToken("0;2-1;", ';'), new TempVars(), form));
        Code128 code128 = new Code128();
        GS1128 gs1128 = new GS1128();
        ISBT128 isbt128 = new ISBT128();
        device.Get_Symbology(code128);
        device.Get_Symbology(gs1128);
        device.Get_Symbology(isbt128);
        assertEquals(Enable_State.FALSE, code128.enable);
        assertEquals(Enable_State.TRUE, gs1128.enable);
        assertEquals(new ISBT128().enable, isbt128.enable); // empty token: left as it was
    }

    @Test
    public void setActiveSwitchesReader() {
        assertEquals(0, scanner.setActive(true));
        assertTrue(device.GetActive());
        assertEquals(0, scanner.setActive(false));
        assertFalse(device.GetActive());
    }

    @Test
    public void resetReaderRestoresFactorySettings() {
        assertEquals(0, scanner.setEnabledSymbologies(new int[] {74}, 1));
        // Code 74 is on only because of the line above, so its absence shows the reset; 23 shows a
        // default that comes back.
        scanner.resetReader();
        int[] enabled = enabledSymbologies();
        assertFalse(Arrays.toString(enabled), Arrays.stream(enabled).anyMatch(c -> c == 74));
        assertTrue(Arrays.toString(enabled), Arrays.stream(enabled).anyMatch(c -> c == 23));
    }

    @Test
    public void readerTypeOfTheEngine() {
        assertEquals(2, scanner.getReaderType());
    }

    @Test
    public void scanWithTimeoutReturnsPresentedCode() throws Exception {
        // The presented Code 128 text is expected back unchanged, with symbology code 23.
        ReaderManager.present("Code 128", "ABC:123");
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            // The reader's broadcast arrives on the main looper, so the scan waits on another thread
            Future<Integer> scan = worker.submit(() -> scanner.scanWithTimeout(5000, true, data, code, null));
            // Polls every 5 ms, idling the main looper each time; without the idling the broadcast
            // would not be delivered and the scan would run to its 5 s timeout.
            while(!scan.isDone()) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            assertEquals(0, (int) scan.get());
        } finally {
            // shutdownNow interrupts the worker when an assertion fails, so no scan is left
            // waiting.
            worker.shutdownNow();
        }
        assertEquals("ABC:123", data.value);
        assertEquals(23, code.value);
        assertFalse(device.GetActive());
    }

    @Test
    public void scanWithTimeoutTimesOutWithNothingPresented() {
        // With nothing presented, the 100 ms wait ends in -903 and the error message, and the
        // reader is switched off again.
        assertEquals(-903, scanner.scanWithTimeout(100, true, data, code, null));
        assertEquals("Timeout waiting for scan!", scanner.errorMessage);
        assertFalse(device.GetActive());
    }

    @Test
    public void codeScannedWhileNobodyWaitsReachesCurrentForm() {
        CMyFormDlg form = Robolectric.buildActivity(CMyFormDlg.class).get();
        // currentForm is static and is not reset here; with no scan waiting, the broadcast is
        // passed to this form, which gets the symbology as the string "1" for EAN13.
        CDadosCarregados.currentForm = form;
        assertEquals(0, scanner.setActive(true));
        ReaderManager.present("EAN13", "5601234567890");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5601234567890", form.lastBarcode);
        assertEquals("1", form.lastSymbology);
    }
}
