/*
 * Wraps the barcode library's ReaderManager so the rest of the program can connect to the reader
 * service, choose which symbologies it decodes, tune its scan preferences and receive scans either
 * on request or as they arrive. init must run first: it creates the manager, registers
 * scanReceiver, leaves the reader inactive and switches its output to broadcasts of the form
 * "name:data", saving the prior active flag and output settings that release writes back. A scan
 * broadcast goes one of two ways. While scanWithTimeout is waiting, the broadcast is handed over
 * through shared fields and a monitor. Otherwise the PASS_DATA_2_APP path forwards it directly to
 * the current form. Symbology names from broadcasts and the int code lists exchanged by
 * getEnabledSymbologies and setEnabledSymbologies use the numeric codes that getSymbologyCode
 * derives. Apart from getReaderType, the int-returning methods return 0 on success or a negative
 * code with the reason left in errorMessage.
 */
package com.milerel.kclientlibv40;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.mellerix.barcode.ReaderManager;
import com.mellerix.barcode.decoder.AddonsType;
import com.mellerix.barcode.decoder.BcReaderType;
import com.mellerix.barcode.decoder.ClResult;
import com.mellerix.barcode.decoder.Enable_State;
import com.mellerix.barcode.decoder.InterCharacterGapSize;
import com.mellerix.barcode.decoder.KeyboardEmulationType;
import com.mellerix.barcode.decoder.Preamble;
import com.mellerix.barcode.decoder.RedundancyLevel;
import com.mellerix.barcode.decoder.ScanAngleType;
import com.mellerix.barcode.decoder.SecurityLevel;
import com.mellerix.barcode.decoder.TriggerType;
import com.mellerix.barcode.decoder.UpcMode;
import com.mellerix.barcode.decoderparams.AustralianPostal;
import com.mellerix.barcode.decoderparams.Aztec;
import com.mellerix.barcode.decoderparams.Chinese2Of5;
import com.mellerix.barcode.decoderparams.Codabar;
import com.mellerix.barcode.decoderparams.Code11;
import com.mellerix.barcode.decoderparams.Code128;
import com.mellerix.barcode.decoderparams.Code39;
import com.mellerix.barcode.decoderparams.Code93;
import com.mellerix.barcode.decoderparams.Composite;
import com.mellerix.barcode.decoderparams.DataMatrix;
import com.mellerix.barcode.decoderparams.DutchPostal;
import com.mellerix.barcode.decoderparams.Ean13;
import com.mellerix.barcode.decoderparams.Ean8;
import com.mellerix.barcode.decoderparams.GS1128;
import com.mellerix.barcode.decoderparams.GS1DataBar14;
import com.mellerix.barcode.decoderparams.GS1DataBarExpanded;
import com.mellerix.barcode.decoderparams.GS1DataBarLimited;
import com.mellerix.barcode.decoderparams.ISBT128;
import com.mellerix.barcode.decoderparams.Industrial2Of5;
import com.mellerix.barcode.decoderparams.Interleaved2Of5;
import com.mellerix.barcode.decoderparams.JapanPostal;
import com.mellerix.barcode.decoderparams.Korean3Of5;
import com.mellerix.barcode.decoderparams.Matrix2Of5;
import com.mellerix.barcode.decoderparams.MaxiCode;
import com.mellerix.barcode.decoderparams.MicroPDF417;
import com.mellerix.barcode.decoderparams.MicroQR;
import com.mellerix.barcode.decoderparams.Msi;
import com.mellerix.barcode.decoderparams.PDF417;
import com.mellerix.barcode.decoderparams.QRCode;
import com.mellerix.barcode.decoderparams.ReaderOutputConfiguration;
import com.mellerix.barcode.decoderparams.SymbologyInterface;
import com.mellerix.barcode.decoderparams.TriopticCode39;
import com.mellerix.barcode.decoderparams.UKPostal;
import com.mellerix.barcode.decoderparams.USPSPostal;
import com.mellerix.barcode.decoderparams.USPostal;
import com.mellerix.barcode.decoderparams.UccCoupon;
import com.mellerix.barcode.decoderparams.UpcA;
import com.mellerix.barcode.decoderparams.UpcE;
import com.mellerix.barcode.decoderparams.UpcE1;
import com.mellerix.barcode.decoderparams.UserPreference;

import java.util.concurrent.atomic.AtomicBoolean;

public class CipherLabScanner {
    /**
     * Static, so every instance shares it. init resets it to 0 and the receiver sets it to 1. init
     * only polls it for about a second and then continues whether or not it changed.
     */
    public static volatile int serviceConnected = 0; // Must be volatile - will be modified by receiver

    /**
     * Null until init succeeds, and null again after release or a failed init. Each method that
     * talks to the reader checks it first, then either fails with its own code (-912 or -909),
     * returns 0 or does nothing.
     */
    private ReaderManager readerManager = null;
    /**
     * Holds the text of the last failure, with \r\n between lines. Only setEnabledSymbologies
     * clears it on entry. The other methods write it only when they fail, so after a success it
     * can still hold an older message.
     */
    public String errorMessage = "";

    /**
     * Copy of the reader's output settings taken in init before this class changes them; release
     * writes it back unchanged.
     */
    private ReaderOutputConfiguration outputConfig = new ReaderOutputConfiguration();
    /**
     * Whether the reader was active when init ran. init switches the reader off if it was on, and
     * release puts this value back.
     */
    boolean previouslyActive = true;

    /**
     * Wrapped around the data only on the unsolicited PASS_DATA_2_APP path, because init clears
     * the reader's own prefix and suffix; scanWithTimeout hands back the bare data without either.
     */
    public String prefixCode = "";
    public String suffixCode = "";

    /**
     * Kept so release can unregister scanReceiver from the same context init registered it with.
     */
    private Context context = null;

    /**
     * Raised by scanWithTimeout for the length of one wait. While it is true, the receiver stores
     * incoming scans in scanData and scanCodeType instead of sending them to the form.
     */
    boolean waitingForScan = false;
    /**
     * Monitor for the wait/notify hand-off between scanWithTimeout and the receiver;
     * scanWithTimeout creates a new one for each call.
     */
    private Object scanLock = null;
    /**
     * Set by the receiver before it notifies. A scan that lands before scanWithTimeout reaches
     * wait() is therefore still seen by the check that scanWithTimeout makes under the lock.
     */
    private AtomicBoolean scanDone = null;
    /**
     * Result slots filled by the receiver: scanData gets the text after the first ':' and
     * scanCodeType the symbology name before it.
     */
    private String scanData = "";
    private String scanCodeType = "";

    /**
     * Handles the three actions init registers for. Both data actions carry "Decoder_Data" in the
     * "name:data" shape that init configures. SERVICE_CONNECTED only marks the service as ready.
     */
    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Soft-trigger data is used only by a waiting scanWithTimeout. When nobody is waiting
            // it is dropped, not forwarded to the form.
            if(intent.getAction().equals("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA")) {
                if(waitingForScan == true) {
                    scanData = intent.getStringExtra("Decoder_Data");
                    scanCodeType = "";
                    // Only the first ':' splits the text, so any later colons stay in the data.
                    // For "Code 128:AB:CD", i is 8: 8 goes to CUtil.Left for the name and 9 to
                    // CUtil.Mid for the data. With no ':', the whole text stays as data and the
                    // name stays empty, which getSymbologyCode maps to 0.
                    int i = scanData.indexOf(':');
                    if(i >= 0) {
                        scanCodeType = CUtil.Left(scanData, i);
                        scanData = CUtil.Mid(scanData, i + 1);
                    }
                    // Both results are stored before scanDone is set and before the notify. A
                    // waiter that wakes up and sees scanDone true therefore reads finished values.
                    scanDone.set(true);
                    // notify needs the monitor, and the waiter holds it from its scanDone check
                    // until wait() releases it. So this notify cannot fall between that check and
                    // the wait, and the wakeup cannot be lost.
                    synchronized(scanLock) {
                        scanLock.notify();
                    }
                }
            } else if(intent.getAction().equals("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP")) {
                if(waitingForScan == true) {
                    scanData = intent.getStringExtra("Decoder_Data");
                    scanCodeType = "";
                    int i = scanData.indexOf(':');
                    if(i >= 0) {
                        scanCodeType = CUtil.Left(scanData, i);
                        scanData = CUtil.Mid(scanData, i + 1);
                    }
                    scanDone.set(true);
                    synchronized(scanLock) {
                        scanLock.notify();
                    }
                } else {
                    // Not waiting for a scan: hand the data over to the current form
                    String scan = intent.getStringExtra("Decoder_Data");
                    // Local variables are used here so the unsolicited path never overwrites
                    // scanData or scanCodeType, which may belong to a later wait.
                    String codeType = "";
                    int i = scan.indexOf(':');
                    if(i >= 0) {
                        codeType = CUtil.Left(scan, i);
                        scan = CUtil.Mid(scan, i + 1);
                    }
                    // Sends prefixCode, the data, suffixCode and the numeric symbology converted
                    // with CUtil.IntToString to CDadosCarregados.currentForm. For example, "EAN13"
                    // gives 1 before conversion; a name getSymbologyCode does not know gives 0.
                    CDadosCarregados.currentForm.ProcessBarcode(prefixCode, scan, suffixCode, CUtil.IntToString(getSymbologyCode(codeType)));
                }
            } else if(intent.getAction().equals("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED")) {
                // Read by the startup poll in init, which stops waiting as soon as this becomes
                // non-zero.
                serviceConnected = 1;
            }
        }
    };

    /**
     * Maps a symbology name from a broadcast prefix to the numeric code used throughout this
     * class. Names are compared case-insensitively in a fixed order and the first match wins. A
     * name that matches nothing, including the empty name, gives 0.
     */
    private int getSymbologyCode(String type) {
        if(type.equalsIgnoreCase("Composite CC A")) {
            return 43;
        }
        if(type.equalsIgnoreCase("Composite CC B")) {
            return 51;
        }
        if(type.equalsIgnoreCase("Korean 3 of 5")) {
            return 69;
        }
        if(type.equalsIgnoreCase("ISSN")) {
            return 73;
        }
        // Both ISBT 128 names give 35, and "Code 39" and "Code 39 Full ASCII" both give 13, so the
        // code alone cannot tell those pairs apart.
        if(type.equalsIgnoreCase("ISBT 128 Concatenation")) {
            return 35;
        }
        if(type.equalsIgnoreCase("ISBT 128")) {
            return 35;
        }
        if(type.equalsIgnoreCase("Code 39")) {
            return 13;
        }
        // -1 is returned for names this table recognises but gives no code: the two pharmacodes,
        // Industrial 2 of 5 and UPU FICS Postal. That differs from the 0 returned for names it
        // does not recognise at all.
        if(type.equalsIgnoreCase("Italian Pharmacode")) {
            return -1;
        }
        if(type.equalsIgnoreCase("French Pharmacode")) {
            return -1;
        }
        if(type.equalsIgnoreCase("Interleaved 2 of 5")) {
            return 15;
        }
        if(type.equalsIgnoreCase("Matrix 2 of 5")) {
            return 17;
        }
        if(type.equalsIgnoreCase("Codabar")) {
            return 19;
        }
        if(type.equalsIgnoreCase("Code 93")) {
            return 25;
        }
        if(type.equalsIgnoreCase("Code 128")) {
            return 23;
        }
        // Addon variants add 4 and 8 to the base code: UPC E0 is 4, 8 and 12; EAN13 is 1, 5 and 9;
        // EAN8 is 2, 6 and 10; UPC A is 3, 7 and 11.
        if(type.equalsIgnoreCase("UPC E0")) {
            return 4;
        }
        if(type.equalsIgnoreCase("UPC E0 with Addon 2")) {
            return 8;
        }
        if(type.equalsIgnoreCase("UPC E0 with Addon 5")) {
            return 12;
        }
        if(type.equalsIgnoreCase("EAN8")) {
            return 2;
        }
        if(type.equalsIgnoreCase("EAN8 with Addon 2")) {
            return 6;
        }
        if(type.equalsIgnoreCase("EAN8 with Addon 5")) {
            return 10;
        }
        if(type.equalsIgnoreCase("EAN13")) {
            return 1;
        }
        if(type.equalsIgnoreCase("EAN13 with Addon 2")) {
            return 5;
        }
        if(type.equalsIgnoreCase("EAN13 with Addon 5")) {
            return 9;
        }
        if(type.equalsIgnoreCase("MSI")) {
            return 21;
        }
        if(type.equalsIgnoreCase("Plessey")) {
            return 22;
        }
        // "EAN 128" gives 34, the same value getEnabledSymbologies lists for the GS1128 settings
        // object (0x22).
        if(type.equalsIgnoreCase("EAN 128")) {
            return 34;
        }
        if(type.equalsIgnoreCase("Telepen")) {
            return 27;
        }
        if(type.equalsIgnoreCase("GS1 DataBar14")) {
            return 37;
        }
        if(type.equalsIgnoreCase("GS1 DataBarLimited")) {
            return 38;
        }
        if(type.equalsIgnoreCase("GS1 DataBarExpanded")) {
            return 39;
        }
        if(type.equalsIgnoreCase("UPC A")) {
            return 3;
        }
        if(type.equalsIgnoreCase("UPC A with Addon 2")) {
            return 7;
        }
        if(type.equalsIgnoreCase("UPC A with Addon 5")) {
            return 11;
        }
        // UPC E1 does not follow the plus-4 step of the other EAN/UPC codes; its base, Addon 2 and
        // Addon 5 names give 108, 109 and 110.
        if(type.equalsIgnoreCase("UPC E1")) {
            return 108;
        }
        if(type.equalsIgnoreCase("UPC E1 with Addon 2")) {
            return 109;
        }
        if(type.equalsIgnoreCase("UPC E1 with Addon 5")) {
            return 110;
        }
        if(type.equalsIgnoreCase("TLC 39")) {
            return 70;
        }
        if(type.equalsIgnoreCase("Trioptic Code 39")) {
            return 71;
        }
        if(type.equalsIgnoreCase("Bookland")) {
            return 60;
        }
        if(type.equalsIgnoreCase("Code 11")) {
            return 26;
        }
        if(type.equalsIgnoreCase("Code 39 Full ASCII")) {
            return 13;
        }
        if(type.equalsIgnoreCase("IATA25")) {
            return 101;
        }
        if(type.equalsIgnoreCase("Industrial 2 of 5")) {
            return -1;
        }
        if(type.equalsIgnoreCase("PDF417")) {
            return 33;
        }
        if(type.equalsIgnoreCase("Micro PDF")) {
            return 36;
        }
        if(type.equalsIgnoreCase("Data Matrix")) {
            return 40;
        }
        if(type.equalsIgnoreCase("Maxicode")) {
            return 42;
        }
        if(type.equalsIgnoreCase("QR Code")) {
            return 41;
        }
        if(type.equalsIgnoreCase("US Postnet")) {
            return 61;
        }
        if(type.equalsIgnoreCase("US Planet")) {
            return 62;
        }
        if(type.equalsIgnoreCase("UK Postal")) {
            return 106;
        }
        if(type.equalsIgnoreCase("Japan Postal")) {
            return 66;
        }
        if(type.equalsIgnoreCase("Australian Postal")) {
            return 65;
        }
        if(type.equalsIgnoreCase("Dutch Postal")) {
            return 67;
        }
        if(type.equalsIgnoreCase("Composite CC C")) {
            return 59;
        }
        if(type.equalsIgnoreCase("Macro PDF")) {
            return 104;
        }
        if(type.equalsIgnoreCase("Coupon Code")) {
            return 102;
        }
        if(type.equalsIgnoreCase("Chinese 2 of 5")) {
            return 68;
        }
        if(type.equalsIgnoreCase("Aztec")) {
            return 74;
        }
        if(type.equalsIgnoreCase("Micro QR Code")) {
            return 107;
        }
        if(type.equalsIgnoreCase("USPS 4CB One Code Intelligent Mail")) {
            return 79;
        }
        if(type.equalsIgnoreCase("UPU FICS Postal")) {
            return -1;
        }

        // 105 is also the code getEnabledSymbologies lists and setEnabledSymbologies accepts for
        // the MicroPDF417 settings object (0x69). "Micro PDF" gives 36 above.
        if(type.equalsIgnoreCase("Macro Micro PDF417")) {
            return 105;
        }
        // 0 is the result for a name with no match.
        return 0;
    }

    /**
     * Reads each symbology's settings from the reader and writes the codes of the enabled ones, in
     * fixed order, into codes.value, with the count in count.value. The hex constants equal the
     * decimal codes from getSymbologyCode; for example, 0x13 is 19 for Codabar. Counting every
     * check below, at most 50 codes can be added, so the 128-slot array always has room.
     */
    int getEnabledSymbologies(SymbologyArrayHolder codes, IntRef count) {
        int n;

        if(readerManager == null) {
            errorMessage = "Not connected to scanner!";
            return -912;
        }

        int[] enabled = new int[128];
        n = 0;

        // Codabar
        Codabar codabar = new Codabar();
        // Each single-flag block fills a new settings object from the reader and adds one code
        // only when its enable field is Enable_State.TRUE.
        readerManager.Get_Symbology(codabar);
        if(codabar.enable == Enable_State.TRUE) {
            enabled[n++] = 0x13;
        }

        // Code 11
        Code11 code11 = new Code11();
        readerManager.Get_Symbology(code11);
        if(code11.enable == Enable_State.TRUE) {
            enabled[n++] = 0x1A;
        }

        // Code 39
        Code39 code39 = new Code39();
        readerManager.Get_Symbology(code39);
        if(code39.enable == Enable_State.TRUE) {
            enabled[n++] = 0xD;
        }

        // Trioptic Code 39
        TriopticCode39 triopticCode39 = new TriopticCode39();
        readerManager.Get_Symbology(triopticCode39);
        if(triopticCode39.enable == Enable_State.TRUE) {
            enabled[n++] = 0x47;
        }

        // Korean 3 of 5
        Korean3Of5 korean3of5 = new Korean3Of5();
        readerManager.Get_Symbology(korean3of5);
        if(korean3of5.enable == Enable_State.TRUE) {
            enabled[n++] = 0x45;
        }

        // Code 93
        Code93 code93 = new Code93();
        readerManager.Get_Symbology(code93);
        if(code93.enable == Enable_State.TRUE) {
            enabled[n++] = 0x19;
        }

        // Code 128
        Code128 code128 = new Code128();
        readerManager.Get_Symbology(code128);
        if(code128.enable == Enable_State.TRUE) {
            enabled[n++] = 0x17;
        }

        // GS1 128 (EAN 128)
        GS1128 gs1128 = new GS1128();
        readerManager.Get_Symbology(gs1128);
        if(gs1128.enable == Enable_State.TRUE) {
            enabled[n++] = 0x22; // 34
        }

        // ISBT 128
        ISBT128 isbt128 = new ISBT128();
        readerManager.Get_Symbology(isbt128);
        if(isbt128.enable == Enable_State.TRUE) {
            enabled[n++] = 0x23;
        }

        // Chinese 2 of 5
        Chinese2Of5 chinese2of5 = new Chinese2Of5();
        readerManager.Get_Symbology(chinese2of5);
        if(chinese2of5.enable == Enable_State.TRUE) {
            enabled[n++] = 0x44;
        }

        // Interleaved 2 of 5
        Interleaved2Of5 i25 = new Interleaved2Of5();
        readerManager.Get_Symbology(i25);
        if(i25.enable == Enable_State.TRUE) {
            enabled[n++] = 0x0F;
        }

        // Matrix 2 of 5
        Matrix2Of5 m25 = new Matrix2Of5();
        readerManager.Get_Symbology(m25);
        if(m25.enable == Enable_State.TRUE) {
            enabled[n++] = 0x11;
        }

        // UCC Coupon
        UccCoupon uccCoupon = new UccCoupon();
        readerManager.Get_Symbology(uccCoupon);
        if(uccCoupon.enable == Enable_State.TRUE) {
            enabled[n++] = 0x66;
        }

        // GS1 DataBar
        GS1DataBar14 gs1db14 = new GS1DataBar14();
        // The three GS1 DataBar variants are separate settings objects with consecutive codes
        // 0x25, 0x26 and 0x27 (37, 38 and 39).
        readerManager.Get_Symbology(gs1db14);
        if(gs1db14.enable == Enable_State.TRUE) {
            enabled[n++] = 0x25;
        }

        GS1DataBarLimited gs1dbl = new GS1DataBarLimited();
        readerManager.Get_Symbology(gs1dbl);
        if(gs1dbl.enable == Enable_State.TRUE) {
            enabled[n++] = 0x26;
        }

        GS1DataBarExpanded gs1dbe = new GS1DataBarExpanded();
        readerManager.Get_Symbology(gs1dbe);
        if(gs1dbe.enable == Enable_State.TRUE) {
            enabled[n++] = 0x27;
        }

        // MSI (Modified Plessey)
        Msi msi = new Msi();
        readerManager.Get_Symbology(msi);
        if(msi.enable == Enable_State.TRUE) {
            enabled[n++] = 0x15;
        }

        // EAN-8
        Ean8 ean8 = new Ean8();
        readerManager.Get_Symbology(ean8);
        if(ean8.enable == Enable_State.TRUE) {
            // EAN-8 is listed even when its enable flag is off if either addon is
            // AutoDiscriminate, so the base code 0x02 appears whenever 0x06 or 0x0A does. Example:
            // enable FALSE with addon5 AutoDiscriminate lists 0x02 and then 0x0A.
            enabled[n++] = 0x02;
        } else if(ean8.addon2 == AddonsType.AutoDiscriminate || ean8.addon5 == AddonsType.AutoDiscriminate) {
            enabled[n++] = 0x02;
        }

        // Addon codes depend only on the addon fields, not on enable: 0x06 is listed for addon2
        // and 0x0A for addon5.
        if(ean8.addon2 == AddonsType.AutoDiscriminate) {
            enabled[n++] = 0x06;
        }
        if(ean8.addon5 == AddonsType.AutoDiscriminate) {
            enabled[n++] = 0x0A;
        }

        // EAN-13
        Ean13 ean13 = new Ean13();
        readerManager.Get_Symbology(ean13);
        if(ean13.enable == Enable_State.TRUE) {
            // Same rule as EAN-8, with codes 1, 5 and 9.
            enabled[n++] = 0x01;
        } else if(ean13.addon2 == AddonsType.AutoDiscriminate || ean13.addon5 == AddonsType.AutoDiscriminate) {
            enabled[n++] = 0x01;
        }

        if(ean13.addon2 == AddonsType.AutoDiscriminate) {
            enabled[n++] = 0x05;
        }
        if(ean13.addon5 == AddonsType.AutoDiscriminate) {
            enabled[n++] = 0x09;
        }

        // UPC-A
        UpcA upcA = new UpcA();
        readerManager.Get_Symbology(upcA);
        if(upcA.enable == Enable_State.TRUE) {
            // Same rule, with UPC-A codes 3, 7 and 11.
            enabled[n++] = 0x03;
        } else if(upcA.addon2 == AddonsType.AutoDiscriminate || upcA.addon5 == AddonsType.AutoDiscriminate) {
            enabled[n++] = 0x03;
        }

        if(upcA.addon2 == AddonsType.AutoDiscriminate) {
            enabled[n++] = 0x07;
        }
        if(upcA.addon5 == AddonsType.AutoDiscriminate) {
            enabled[n++] = 0x0B;
        }

        // UPC-E0
        UpcE upcE = new UpcE();
        readerManager.Get_Symbology(upcE);
        if(upcE.enable == Enable_State.TRUE) {
            // Same rule, with UPC-E0 codes 4, 8 and 12.
            enabled[n++] = 0x04;
        } else if(upcE.addon2 == AddonsType.AutoDiscriminate || upcE.addon5 == AddonsType.AutoDiscriminate) {
            enabled[n++] = 0x04;
        }

        if(upcE.addon2 == AddonsType.AutoDiscriminate) {
            enabled[n++] = 0x08;
        }
        if(upcE.addon5 == AddonsType.AutoDiscriminate) {
            enabled[n++] = 0x0C;
        }

        // UPC-E1
        UpcE1 upce1 = new UpcE1();
        readerManager.Get_Symbology(upce1);
        if(upce1.enable == Enable_State.TRUE) {
            // Same rule, with UPC-E1 codes 0x6C, 0x6D and 0x6E (108, 109 and 110).
            enabled[n++] = 0x6C;
        } else if(upce1.addon2 == AddonsType.AutoDiscriminate || upce1.addon5 == AddonsType.AutoDiscriminate) {
            enabled[n++] = 0x6C;
        }

        if(upce1.addon2 == AddonsType.AutoDiscriminate) {
            enabled[n++] = 0x6D;
        }
        if(upce1.addon5 == AddonsType.AutoDiscriminate) {
            enabled[n++] = 0x6E;
        }

        // Composite
        Composite composite = new Composite();
        readerManager.Get_Symbology(composite);
        // The reader has one CC-A/B switch, so when it is on both 0x2B (43, CC A) and 0x33 (51, CC
        // B) are listed. setEnabledSymbologies turns the switch on when either code is requested.
        if(composite.enableCc_AB == Enable_State.TRUE) {
            enabled[n++] = 0x2B;
        }
        if(composite.enableCc_AB == Enable_State.TRUE) {
            enabled[n++] = 0x33;
        }
        if(composite.enableCc_C == Enable_State.TRUE) {
            enabled[n++] = 0x3B;
        }
        // TLC 39 (0x46, 70) is a flag on the Composite settings, not a settings object of its own.
        if(composite.enableTlc39 == Enable_State.TRUE) {
            enabled[n++] = 0x46;
        }

        // US Postal
        USPostal usPostal = new USPostal();
        readerManager.Get_Symbology(usPostal);
        // Postnet (0x3D, 61) and Planet (0x3E, 62) are two flags on one USPostal settings object,
        // each listed on its own.
        if(usPostal.enablePostnet == Enable_State.TRUE) {
            enabled[n++] = 0x3D;
        }
        if(usPostal.enablePlanet == Enable_State.TRUE) {
            enabled[n++] = 0x3E;
        }

        // UK Postal
        UKPostal ukPostal = new UKPostal();
        readerManager.Get_Symbology(ukPostal);
        if(ukPostal.enable == Enable_State.TRUE) {
            enabled[n++] = 0x6A;
        }

        // Japan Postal
        JapanPostal japanPostal = new JapanPostal();
        readerManager.Get_Symbology(japanPostal);
        if(japanPostal.enable == Enable_State.TRUE) {
            enabled[n++] = 0x42;
        }

        // Australian Postal
        AustralianPostal aussiePostal = new AustralianPostal();
        readerManager.Get_Symbology(aussiePostal);
        if(aussiePostal.enable == Enable_State.TRUE) {
            enabled[n++] = 0x41;
        }

        // Dutch Postal
        DutchPostal dutchPostal = new DutchPostal();
        readerManager.Get_Symbology(dutchPostal);
        if(dutchPostal.enable == Enable_State.TRUE) {
            enabled[n++] = 0x43;
        }

        // USPS Postal
        USPSPostal uspsPostal = new USPSPostal();
        readerManager.Get_Symbology(uspsPostal);
        if(uspsPostal.enable == Enable_State.TRUE) {
            enabled[n++] = 0x4F;
        }

        // PDF417
        PDF417 pdf417 = new PDF417();
        // The 2D codes are: PDF417 0x21 (33), MicroPDF417 0x69 (105), Data Matrix 0x28 (40),
        // MaxiCode 0x2A (42), QR Code 0x29 (41), Micro QR 0x6B (107) and Aztec 0x4A (74).
        readerManager.Get_Symbology(pdf417);
        if(pdf417.enable == Enable_State.TRUE) {
            enabled[n++] = 0x21;
        }

        // Micro PDF
        MicroPDF417 microPdf = new MicroPDF417();
        readerManager.Get_Symbology(microPdf);
        if(microPdf.enable == Enable_State.TRUE) {
            enabled[n++] = 0x69;
        }

        // Data Matrix
        DataMatrix dataMat = new DataMatrix();
        readerManager.Get_Symbology(dataMat);
        if(dataMat.enable == Enable_State.TRUE) {
            enabled[n++] = 0x28;
        }

        // Maxicode
        MaxiCode maxiCode = new MaxiCode();
        readerManager.Get_Symbology(maxiCode);
        if(maxiCode.enable == Enable_State.TRUE) {
            enabled[n++] = 0x2A;
        }

        // QR Code
        QRCode qrCode = new QRCode();
        readerManager.Get_Symbology(qrCode);
        if(qrCode.enable == Enable_State.TRUE) {
            enabled[n++] = 0x29;
        }

        // Micro QR Code
        MicroQR microQr = new MicroQR();
        readerManager.Get_Symbology(microQr);
        if(microQr.enable == Enable_State.TRUE) {
            enabled[n++] = 0x6B;
        }

        // Aztec Code
        Aztec aztec = new Aztec();
        readerManager.Get_Symbology(aztec);
        if(aztec.enable == Enable_State.TRUE) {
            enabled[n++] = 0x4A;
        }

        // The whole 128-slot array is handed over. Only the first count.value entries are
        // meaningful; the rest stay 0.
        codes.value = enabled;
        count.value = n;
        return 0;
    }

    /**
     * Translates the reader model into this program's numbering. Four known models map to fixed
     * numbers, and any other model maps to its library value negated. 0 means no manager exists
     * yet.
     */
    public int getReaderType() {
        if(readerManager == null) {
            return 0;
        }

        BcReaderType brt = readerManager.GetReaderType();

        if(brt == BcReaderType.CL_1D_SM1) {
            return 8;
        } else if(brt == BcReaderType.Moto_1D_SE955) {
            return 3;
        } else if(brt == BcReaderType.Moto_1D_SE965) {
            return 7;
        } else if(brt == BcReaderType.Moto_2D_4500) {
            return 2;
        } else {
            return brt.value() * -1;
        }
    }

    /**
     * Linear search over the first count entries only. A count of 0 or less gives false, and a
     * count larger than codes.length throws ArrayIndexOutOfBoundsException.
     */
    boolean containsCode(int[] codes, int count, int what) {
        int i;

        for(i = 0; i < count; i++) {
            if(codes[i] == what) {
                return true;
            }
        }

        return false;
    }

    /**
     * Connects to the reader and prepares it for use by this class. Returns 0, or -908 with
     * errorMessage set when the manager cannot be created or any setup step throws.
     */
    public int init(Context ctx) {
        IntentFilter intentFilter;

        // Releasing first restores and drops any earlier connection. A second init therefore does
        // not leave two receivers registered, and it saves the state that release has just
        // restored.
        release();

        context = ctx;

        // Create the ReaderManager class
        serviceConnected = 0;
        try {
            // A null manager is treated as failure before anything is registered, so there is
            // nothing to undo on this path.
            readerManager = ReaderManager.InitInstance(ctx);
            if(readerManager == null) {
                errorMessage = "Error creating ReaderManager object!";
                return -908;
            }

            intentFilter = new IntentFilter();
            // These three actions are the only ones scanReceiver tests for; any other action it
            // receives does nothing.
            intentFilter.addAction("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA");
            intentFilter.addAction("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP");
            intentFilter.addAction("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED");
            // Registered before the poll, because the SERVICE_CONNECTED notice that ends the poll
            // arrives through this receiver.
            ctx.registerReceiver(scanReceiver, intentFilter);

            // Give it 1 second...
            for(int i = 0; i < 4; i++) {
                // If the flag is still 0 after four 250 ms sleeps, setup carries on without it; a
                // missing connection notice does not make init fail.
                if(serviceConnected != 0) {
                    break;
                }
                CUtil.Sleep(250);
            }

            // init leaves the reader inactive. scanWithTimeout activates it for each scan, and
            // setActive can turn it on for unsolicited scanning.
            previouslyActive = readerManager.GetActive();
            if(previouslyActive == true) {
                readerManager.SetActive(false);
            }

            // Save the existing output configuration, then modify in a way that we can read standard barcode
            ReaderOutputConfiguration cfg = new ReaderOutputConfiguration();
            // The same settings are read twice into separate objects: cfg is edited and written
            // back, while outputConfig stays as read so release can restore it.
            readerManager.Get_ReaderOutputConfiguration(cfg);
            readerManager.Get_ReaderOutputConfiguration(outputConfig);

            // No keyboard emulation, the symbology name shown, no length field, empty reader
            // prefix and suffix and ':' as delimiter together give the "name:data" text that the
            // receiver splits at its first ':'.
            cfg.enableKeyboardEmulation = KeyboardEmulationType.None;
            cfg.showCodeType = Enable_State.TRUE;
            cfg.showCodeLen = Enable_State.FALSE;
            cfg.szPrefixCode = "";
            cfg.szSuffixCode = "";
            cfg.useDelim = ':';
            readerManager.Set_ReaderOutputConfiguration(cfg);
        } catch(Exception ex) {
            try {
                ctx.unregisterReceiver(scanReceiver);
            } catch(Exception ignored) {
            }
            if(readerManager != null) {
                try {
                    readerManager.Release();
                } catch(Exception ignored) {
                }
                readerManager = null;
            }
            // The exception text from CUtil.GetExceptionMessage follows a line break, so the
            // caller sees both the general and the specific reason.
            errorMessage = "Error creating ReaderManager object!\r\n" + CUtil.GetExceptionMessage(ex);
            return -908;
        }

        return 0;
    }

    /**
     * Writes one symbology's settings and returns a line of error text, or an empty string on
     * success, so callers can append results straight to errorMessage. The enable argument only
     * decides whether Err_NotSupport counts as an error. readerManager must already be set;
     * callers check it.
     */
    String applySymbology(SymbologyInterface sy, Enable_State enable) {
        ClResult result;

        result = readerManager.Set_Symbology(sy);
        if(result == ClResult.S_ERR) {
            return "Error enabling symbology (" + sy.GetSymbologyType().toString() + ")!\r\n";
        }

        // Invalid parameter
        if(result == ClResult.Err_InvalidParameter) {
            return "Error enabling symbology (" + sy.GetSymbologyType().toString() + ")! Invalid parameter.\r\n";
        }

        // Not supported... ignore this if we're asking to deactivate it...
        if(result == ClResult.Err_NotSupport) {
            // Switching off a symbology the reader does not support is not reported, so disabling
            // everything never fails on unsupported types.
            if(enable == Enable_State.FALSE) {
                return "";
            }

            return "Error enabling symbology (" + sy.GetSymbologyType().toString() + ")! Not supported.\r\n";
        }

        // Any other non-OK result gets the same generic message as S_ERR, without the result name.
        if(result != ClResult.S_OK) {
            return "Error enabling symbology (" + sy.GetSymbologyType().toString() + ")!\r\n";
        }

        return "";
    }

    /**
     * Puts the reader back to its library defaults and does nothing before init. This class does
     * not reapply its own output settings or saved state afterwards.
     */
    public void resetReader() {
        if(readerManager != null) {
            readerManager.ResetReaderToDefault();
        }
    }

    /**
     * Blocks the calling thread for up to timeoutMillis while the receiver delivers one scan.
     * Returns 0 with data.value and codeType.value set, -903 on timeout, or -912 before init. The
     * receiver runs on the thread that delivers broadcasts, so calling this on that same thread
     * leaves the receiver unable to run until the wait ends.
     */
    int scanWithTimeout(int timeoutMillis, boolean sendTrigger, StringHolder data, IntRef codeType, Handler hdl) {
        boolean wasActive;

        if(readerManager == null) {
            errorMessage = "Not connected to scanner!";
            return -912;
        }

        // Records whether this call is the one that activates the reader, so both exit paths can
        // put the same state back.
        wasActive = readerManager.GetActive();
        if(wasActive == false) {
            readerManager.SetActive(true);
        }
        // A new lock and flag are created for each call, before waitingForScan is raised, because
        // the receiver uses them only once that flag is true.
        scanLock = new Object();
        scanDone = new AtomicBoolean(false);
        waitingForScan = true;

        if(sendTrigger) {
            // The soft trigger fires only after the flag is raised, so even a very fast result
            // finds waitingForScan true. Without sendTrigger, the call just waits for a scan
            // started some other way.
            readerManager.SoftScanTrigger();
        }

        synchronized(scanLock) {
            // The wait is skipped if the scan has already arrived. wait(0) waits with no time
            // limit. A negative timeout makes wait throw IllegalArgumentException, which is
            // swallowed and ends in the timeout return.
            if(!scanDone.get()) {
                try {
                    scanLock.wait(timeoutMillis);
                } catch(Exception ignored) {
                }
            }

            // Any return from wait without scanDone set, whether from timeout, interruption or a
            // wakeup with no scan, is reported as -903.
            if(!scanDone.get()) {
                // The reader is switched off, then back on only if it was active before the call.
                // A reader that this call turned on therefore ends inactive.
                readerManager.SetActive(false);
                if(wasActive == true) {
                    readerManager.SetActive(true);
                }
                waitingForScan = false;
                errorMessage = "Timeout waiting for scan!";
                return -903;
            }
        }

        // The numeric code comes from the broadcast name. For example, "QR Code" gives 41, and an
        // unknown name gives 0.
        data.value = scanData;
        codeType.value = getSymbologyCode(scanCodeType);

        waitingForScan = false;
        // Undoes only this call's activation; a reader that was already active is left on.
        if(wasActive == false) {
            readerManager.SetActive(false);
        }

        return 0;
    }

    /**
     * Sets the reader's active state and returns 0, -912 before init, or -915 with the ClResult
     * name when the library refuses.
     */
    public int setActive(boolean active) {
        if(readerManager == null) {
            errorMessage = "Not connected to scanner!";
            return -912;
        }

        // The library is called only when the state actually changes, so repeated calls with the
        // same value make no write.
        if(readerManager.GetActive() != active) {
            ClResult r = readerManager.SetActive(active);
            if(r != ClResult.S_OK) {
                errorMessage = "Error setting enabled state!\r\n" + r.name();
                return -915;
            }
        }

        return 0;
    }

    /**
     * Makes the reader's enabled set match the first count entries of codes. Each symbology is
     * read from the reader. It is enabled if its code is listed, disabled if unlisted but
     * currently on, and otherwise not written. Error lines collect in errorMessage, and any text
     * there gives -905 only after every symbology has been tried.
     */
    int setEnabledSymbologies(int[] codes, int count) {
        if(readerManager == null) {
            errorMessage = "Not connected to scanner!";
            return -912;
        }

        // Cleared here because the return value depends on whether this text is still empty at the
        // end.
        errorMessage = "";

        // Codabar
        Codabar codabar = new Codabar();
        // Reading first keeps every other field as the reader has it; only enable, and for some
        // types addon or full-ASCII fields, is changed before the write.
        readerManager.Get_Symbology(codabar);
        // 19 is the Codabar code from getSymbologyCode. Each block below accepts the same code
        // that its counterpart in getEnabledSymbologies lists, so reading the list and passing it
        // back changes nothing.
        if(containsCode(codes, count, 19) == true) {
            codabar.enable = Enable_State.TRUE;
            errorMessage += applySymbology(codabar, codabar.enable);
        } else if(codabar.enable == Enable_State.TRUE) {
            codabar.enable = Enable_State.FALSE;
            errorMessage += applySymbology(codabar, codabar.enable);
        }

        // Code 11
        Code11 code11 = new Code11();
        readerManager.Get_Symbology(code11);
        if(containsCode(codes, count, 26) == true) {
            code11.enable = Enable_State.TRUE;
            errorMessage += applySymbology(code11, code11.enable);
        } else if(code11.enable == Enable_State.TRUE) {
            code11.enable = Enable_State.FALSE;
            errorMessage += applySymbology(code11, code11.enable);
        }

        // Code 39
        Code39 code39 = new Code39();
        readerManager.Get_Symbology(code39);
        if(containsCode(codes, count, 13) == true) {
            code39.enable = Enable_State.TRUE;
            // Enabling Code 39 also turns full ASCII on; disabling it leaves full ASCII as read.
            code39.fullASCII = Enable_State.TRUE;
            errorMessage += applySymbology(code39, code39.enable);
        } else if(code39.enable == Enable_State.TRUE) {
            code39.enable = Enable_State.FALSE;
            errorMessage += applySymbology(code39, code39.enable);
        }

        // Trioptic Code 39
        TriopticCode39 triopticCode39 = new TriopticCode39();
        readerManager.Get_Symbology(triopticCode39);
        if(containsCode(codes, count, 71) == true) {
            triopticCode39.enable = Enable_State.TRUE;
            errorMessage += applySymbology(triopticCode39, triopticCode39.enable);
        } else if(triopticCode39.enable == Enable_State.TRUE) {
            triopticCode39.enable = Enable_State.FALSE;
            errorMessage += applySymbology(triopticCode39, triopticCode39.enable);
        }

        // Korean 3 of 5
        Korean3Of5 korean3of5 = new Korean3Of5();
        readerManager.Get_Symbology(korean3of5);
        if(containsCode(codes, count, 69) == true) {
            korean3of5.enable = Enable_State.TRUE;
            errorMessage += applySymbology(korean3of5, korean3of5.enable);
        } else if(korean3of5.enable == Enable_State.TRUE) {
            korean3of5.enable = Enable_State.FALSE;
            errorMessage += applySymbology(korean3of5, korean3of5.enable);
        }

        // Code 93
        Code93 code93 = new Code93();
        readerManager.Get_Symbology(code93);
        if(containsCode(codes, count, 25) == true) {
            code93.enable = Enable_State.TRUE;
            errorMessage += applySymbology(code93, code93.enable);
        } else if(code93.enable == Enable_State.TRUE) {
            code93.enable = Enable_State.FALSE;
            errorMessage += applySymbology(code93, code93.enable);
        }

        // Code 128
        Code128 code128 = new Code128();
        readerManager.Get_Symbology(code128);
        if(containsCode(codes, count, 23) == true) {
            code128.enable = Enable_State.TRUE;
            errorMessage += applySymbology(code128, code128.enable);
        } else if(code128.enable == Enable_State.TRUE) {
            code128.enable = Enable_State.FALSE;
            errorMessage += applySymbology(code128, code128.enable);
        }

        // GS1 128 (EAN 128)
        GS1128 gs1128 = new GS1128();
        readerManager.Get_Symbology(gs1128);
        if(containsCode(codes, count, 34) == true) {
            gs1128.enable = Enable_State.TRUE;
            errorMessage += applySymbology(gs1128, gs1128.enable);
        } else if(gs1128.enable == Enable_State.TRUE) {
            gs1128.enable = Enable_State.FALSE;
            errorMessage += applySymbology(gs1128, gs1128.enable);
        }

        // ISBT 128
        ISBT128 isbt128 = new ISBT128();
        readerManager.Get_Symbology(isbt128);
        if(containsCode(codes, count, 35) == true) {
            isbt128.enable = Enable_State.TRUE;
            errorMessage += applySymbology(isbt128, isbt128.enable);
        } else if(isbt128.enable == Enable_State.TRUE) {
            isbt128.enable = Enable_State.FALSE;
            errorMessage += applySymbology(isbt128, isbt128.enable);
        }

        // Chinese 2 of 5
        Chinese2Of5 chinese2of5 = new Chinese2Of5();
        readerManager.Get_Symbology(chinese2of5);
        if(containsCode(codes, count, 68) == true) {
            chinese2of5.enable = Enable_State.TRUE;
            errorMessage += applySymbology(chinese2of5, chinese2of5.enable);
        } else if(chinese2of5.enable == Enable_State.TRUE) {
            chinese2of5.enable = Enable_State.FALSE;
            errorMessage += applySymbology(chinese2of5, chinese2of5.enable);
        }

        // Interleaved 2 of 5
        Interleaved2Of5 i25 = new Interleaved2Of5();
        readerManager.Get_Symbology(i25);
        if(containsCode(codes, count, 15) == true) {
            i25.enable = Enable_State.TRUE;
            errorMessage += applySymbology(i25, i25.enable);
        } else if(i25.enable == Enable_State.TRUE) {
            i25.enable = Enable_State.FALSE;
            errorMessage += applySymbology(i25, i25.enable);
        }

        // Matrix 2 of 5
        Matrix2Of5 m25 = new Matrix2Of5();
        readerManager.Get_Symbology(m25);
        if(containsCode(codes, count, 17) == true) {
            m25.enable = Enable_State.TRUE;
            errorMessage += applySymbology(m25, m25.enable);
        } else if(m25.enable == Enable_State.TRUE) {
            m25.enable = Enable_State.FALSE;
            errorMessage += applySymbology(m25, m25.enable);
        }

        // UCC Coupon
        UccCoupon uccCoupon = new UccCoupon();
        readerManager.Get_Symbology(uccCoupon);
        if(containsCode(codes, count, 102) == true) {
            uccCoupon.enable = Enable_State.TRUE;
            errorMessage += applySymbology(uccCoupon, uccCoupon.enable);
        } else if(uccCoupon.enable == Enable_State.TRUE) {
            uccCoupon.enable = Enable_State.FALSE;
            errorMessage += applySymbology(uccCoupon, uccCoupon.enable);
        }

        // GS1 DataBar 14
        GS1DataBar14 gs1dbar14 = new GS1DataBar14();
        readerManager.Get_Symbology(gs1dbar14);
        if(containsCode(codes, count, 37) == true) {
            gs1dbar14.enable = Enable_State.TRUE;
            errorMessage += applySymbology(gs1dbar14, gs1dbar14.enable);
        } else if(gs1dbar14.enable == Enable_State.TRUE) {
            gs1dbar14.enable = Enable_State.FALSE;
            errorMessage += applySymbology(gs1dbar14, gs1dbar14.enable);
        }

        // GS1 DataBar Limited
        GS1DataBarLimited gs1dbarLimited = new GS1DataBarLimited();
        readerManager.Get_Symbology(gs1dbarLimited);
        if(containsCode(codes, count, 38) == true) {
            gs1dbarLimited.enable = Enable_State.TRUE;
            errorMessage += applySymbology(gs1dbarLimited, gs1dbarLimited.enable);
        } else if(gs1dbarLimited.enable == Enable_State.TRUE) {
            gs1dbarLimited.enable = Enable_State.FALSE;
            errorMessage += applySymbology(gs1dbarLimited, gs1dbarLimited.enable);
        }

        // GS1 DataBar Expanded
        GS1DataBarExpanded gs1dbarExpanded = new GS1DataBarExpanded();
        readerManager.Get_Symbology(gs1dbarExpanded);
        if(containsCode(codes, count, 39) == true) {
            gs1dbarExpanded.enable = Enable_State.TRUE;
            errorMessage += applySymbology(gs1dbarExpanded, gs1dbarExpanded.enable);
        } else if(gs1dbarExpanded.enable == Enable_State.TRUE) {
            gs1dbarExpanded.enable = Enable_State.FALSE;
            errorMessage += applySymbology(gs1dbarExpanded, gs1dbarExpanded.enable);
        }

        // MSI (Modified Plessey)
        Msi msi = new Msi();
        readerManager.Get_Symbology(msi);
        if(containsCode(codes, count, 21) == true) {
            msi.enable = Enable_State.TRUE;
            errorMessage += applySymbology(msi, msi.enable);
        } else if(msi.enable == Enable_State.TRUE) {
            msi.enable = Enable_State.FALSE;
            errorMessage += applySymbology(msi, msi.enable);
        }

        // EAN-8
        Ean8 ean8 = new Ean8();
        readerManager.Get_Symbology(ean8);
        // The base code or either addon code enables EAN-8. Each addon field becomes
        // AutoDiscriminate only if its own code is listed, and IgnoresAddons otherwise. Example:
        // codes {2, 10} give enable TRUE, addon2 IgnoresAddons and addon5 AutoDiscriminate.
        if(containsCode(codes, count, 2) == true || containsCode(codes, count, 6) == true || containsCode(codes, count, 10) == true) {
            ean8.enable = Enable_State.TRUE;
            ean8.addon2 = containsCode(codes, count, 6) ? AddonsType.AutoDiscriminate : AddonsType.IgnoresAddons;
            ean8.addon5 = containsCode(codes, count, 10) ? AddonsType.AutoDiscriminate : AddonsType.IgnoresAddons;
            errorMessage += applySymbology(ean8, ean8.enable);
        } else if(ean8.enable == Enable_State.TRUE) {
            ean8.enable = Enable_State.FALSE;
            ean8.addon2 = containsCode(codes, count, 6) ? AddonsType.AutoDiscriminate : AddonsType.IgnoresAddons;
            ean8.addon5 = containsCode(codes, count, 10) ? AddonsType.AutoDiscriminate : AddonsType.IgnoresAddons;
            errorMessage += applySymbology(ean8, ean8.enable);
        } else {
            ean8.addon2 = containsCode(codes, count, 6) ? AddonsType.AutoDiscriminate : AddonsType.IgnoresAddons;
            ean8.addon5 = containsCode(codes, count, 10) ? AddonsType.AutoDiscriminate : AddonsType.IgnoresAddons;
            errorMessage += applySymbology(ean8, ean8.enable);
        }

        // EAN-13
        Ean13 ean13 = new Ean13();
        readerManager.Get_Symbology(ean13);
        // EAN-13 follows the EAN-8 rule with codes 1, 5 and 9, including the write in every
        // branch.
        if(containsCode(codes, count, 1) == true || containsCode(codes, count, 5) == true || containsCode(codes, count, 9) == true) {
            ean13.enable = Enable_State.TRUE;
            ean13.addon2 = containsCode(codes, count, 5) ? AddonsType.AutoDiscriminate : AddonsType.IgnoresAddons;
            ean13.addon5 = containsCode(codes, count, 9) ? AddonsType.AutoDiscriminate : AddonsType.IgnoresAddons;
            errorMessage += applySymbology(ean13, ean13.enable);
        } else if(ean13.enable == Enable_State.TRUE) {
            ean13.enable = Enable_State.FALSE;
            ean13.addon2 = containsCode(codes, count, 5) ? AddonsType.AutoDiscriminate : AddonsType.IgnoresAddons;
            ean13.addon5 = containsCode(codes, count, 9) ? AddonsType.AutoDiscriminate : AddonsType.IgnoresAddons;
            errorMessage += applySymbology(ean13, ean13.enable);
        } else {
            ean13.addon2 = containsCode(codes, count, 5) ? AddonsType.AutoDiscriminate : AddonsType.IgnoresAddons;
            ean13.addon5 = containsCode(codes, count, 9) ? AddonsType.AutoDiscriminate : AddonsType.IgnoresAddons;
            errorMessage += applySymbology(ean13, ean13.enable);
        }

        // UPC-A
        UpcA upcA = new UpcA();
        readerManager.Get_Symbology(upcA);
        // UPC-A follows the same rule with codes 3, 7 and 11.
        if(containsCode(codes, count, 3) == true || containsCode(codes, count, 7) == true || containsCode(codes, count, 11) == true) {
            upcA.enable = Enable_State.TRUE;
            upcA.addon2 = containsCode(codes, count, 7) ? AddonsType.AutoDiscriminate : AddonsType.IgnoresAddons;
            upcA.addon5 = containsCode(codes, count, 11) ? AddonsType.AutoDiscriminate : AddonsType.IgnoresAddons;
            errorMessage += applySymbology(upcA, upcA.enable);
        } else if(upcA.enable == Enable_State.TRUE) {
            upcA.enable = Enable_State.FALSE;
            upcA.addon2 = containsCode(codes, count, 7) ? AddonsType.AutoDiscriminate : AddonsType.IgnoresAddons;
            upcA.addon5 = containsCode(codes, count, 11) ? AddonsType.AutoDiscriminate : AddonsType.IgnoresAddons;
            errorMessage += applySymbology(upcA, upcA.enable);
        } else {
            upcA.addon2 = containsCode(codes, count, 7) ? AddonsType.AutoDiscriminate : AddonsType.IgnoresAddons;
            upcA.addon5 = containsCode(codes, count, 11) ? AddonsType.AutoDiscriminate : AddonsType.IgnoresAddons;
            errorMessage += applySymbology(upcA, upcA.enable);
        }

        // UPC-E0
        UpcE upcE = new UpcE();
        readerManager.Get_Symbology(upcE);
        // UPC-E0 follows the same rule with codes 4, 8 and 12.
        if(containsCode(codes, count, 4) == true || containsCode(codes, count, 8) == true || containsCode(codes, count, 12) == true) {
            upcE.enable = Enable_State.TRUE;
            upcE.addon2 = containsCode(codes, count, 8) ? AddonsType.AutoDiscriminate : AddonsType.IgnoresAddons;
            upcE.addon5 = containsCode(codes, count, 12) ? AddonsType.AutoDiscriminate : AddonsType.IgnoresAddons;
            errorMessage += applySymbology(upcE, upcE.enable);
        } else if(upcE.enable == Enable_State.TRUE) {
            upcE.enable = Enable_State.FALSE;
            upcE.addon2 = containsCode(codes, count, 8) ? AddonsType.AutoDiscriminate : AddonsType.IgnoresAddons;
            upcE.addon5 = containsCode(codes, count, 12) ? AddonsType.AutoDiscriminate : AddonsType.IgnoresAddons;
            errorMessage += applySymbology(upcE, upcE.enable);
        } else {
            upcE.addon2 = containsCode(codes, count, 8) ? AddonsType.AutoDiscriminate : AddonsType.IgnoresAddons;
            upcE.addon5 = containsCode(codes, count, 12) ? AddonsType.AutoDiscriminate : AddonsType.IgnoresAddons;
            errorMessage += applySymbology(upcE, upcE.enable);
        }

        // UPC-E1
        UpcE1 upcE1 = new UpcE1();
        readerManager.Get_Symbology(upcE1);
        // UPC-E1 follows the same rule with codes 108, 109 and 110.
        if(containsCode(codes, count, 108) == true || containsCode(codes, count, 109) == true || containsCode(codes, count, 110) == true) {
            upcE1.enable = Enable_State.TRUE;
            upcE1.addon2 = containsCode(codes, count, 109) ? AddonsType.AutoDiscriminate : AddonsType.IgnoresAddons;
            upcE1.addon5 = containsCode(codes, count, 110) ? AddonsType.AutoDiscriminate : AddonsType.IgnoresAddons;
            errorMessage += applySymbology(upcE1, upcE1.enable);
        } else if(upcE1.enable == Enable_State.TRUE) {
            upcE1.enable = Enable_State.FALSE;
            upcE1.addon2 = containsCode(codes, count, 109) ? AddonsType.AutoDiscriminate : AddonsType.IgnoresAddons;
            upcE1.addon5 = containsCode(codes, count, 110) ? AddonsType.AutoDiscriminate : AddonsType.IgnoresAddons;
            errorMessage += applySymbology(upcE1, upcE1.enable);
        } else {
            upcE1.addon2 = containsCode(codes, count, 109) ? AddonsType.AutoDiscriminate : AddonsType.IgnoresAddons;
            upcE1.addon5 = containsCode(codes, count, 110) ? AddonsType.AutoDiscriminate : AddonsType.IgnoresAddons;
            errorMessage += applySymbology(upcE1, upcE1.enable);
        }

        // Composite
        Composite composite = new Composite();
        readerManager.Get_Symbology(composite);
        // CC-A and CC-B share one switch, so either 0x2B or 0x33 turns it on. Composite changes
        // are only collected here and are written once, after the EAN/UPC rule below.
        if(containsCode(codes, count, 0x2B) == true || containsCode(codes, count, 0x33) == true) {
            composite.enableCc_AB = Enable_State.TRUE;
        } else if(composite.enableCc_AB == Enable_State.TRUE) {
            composite.enableCc_AB = Enable_State.FALSE;
        }

        if(containsCode(codes, count, 0x3B) == true) {
            composite.enableCc_C = Enable_State.TRUE;
        } else if(composite.enableCc_C == Enable_State.TRUE) {
            composite.enableCc_C = Enable_State.FALSE;
        }

        if(containsCode(codes, count, 0x46) == true) {
            composite.enableTlc39 = Enable_State.TRUE;
        } else if(composite.enableTlc39 == Enable_State.TRUE) {
            composite.enableTlc39 = Enable_State.FALSE;
        }

        // CC-A/B stays off while any EAN/UPC symbology is requested
        if(containsCode(codes, count, 2) == true || containsCode(codes, count, 6) == true || containsCode(codes, count, 10) == true) {
            if(composite.enableCc_AB == Enable_State.TRUE) {
                composite.enableCc_AB = Enable_State.FALSE;
            }
        } else if(containsCode(codes, count, 1) == true || containsCode(codes, count, 5) == true || containsCode(codes, count, 9) == true) {
            if(composite.enableCc_AB == Enable_State.TRUE) {
                composite.enableCc_AB = Enable_State.FALSE;
            }
        } else if(containsCode(codes, count, 3) == true || containsCode(codes, count, 7) == true || containsCode(codes, count, 11) == true) {
            if(composite.enableCc_AB == Enable_State.TRUE) {
                composite.enableCc_AB = Enable_State.FALSE;
            }
        } else if(containsCode(codes, count, 4) == true || containsCode(codes, count, 8) == true || containsCode(codes, count, 12) == true) {
            if(composite.enableCc_AB == Enable_State.TRUE) {
                composite.enableCc_AB = Enable_State.FALSE;
            }
        } else if(containsCode(codes, count, 108) == true || containsCode(codes, count, 109) == true || containsCode(codes, count, 110) == true) {
            if(composite.enableCc_AB == Enable_State.TRUE) {
                composite.enableCc_AB = Enable_State.FALSE;
            }
        }

        // Composite is written on every call, and passing TRUE means an Err_NotSupport reply is
        // reported even when all its flags are off.
        errorMessage += applySymbology(composite, Enable_State.TRUE);

        // US Postal
        Enable_State enable;
        // USPostal holds two flags, so it is written at most once. The write happens only if
        // either flag was switched on, or was on and switched off here.
        boolean needToSet;

        needToSet = false;

        USPostal usPostal = new USPostal();
        readerManager.Get_Symbology(usPostal);
        enable = containsCode(codes, count, 0x3D) ? Enable_State.TRUE : Enable_State.FALSE;
        if(enable == Enable_State.TRUE) {
            usPostal.enablePostnet = enable;
            needToSet = true;
        } else if(usPostal.enablePostnet == Enable_State.TRUE) {
            usPostal.enablePostnet = enable;
            needToSet = true;
        }

        enable = containsCode(codes, count, 0x3E) ? Enable_State.TRUE : Enable_State.FALSE;
        if(enable == Enable_State.TRUE) {
            usPostal.enablePlanet = enable;
            needToSet = true;
        } else if(usPostal.enablePlanet == Enable_State.TRUE) {
            usPostal.enablePlanet = enable;
            needToSet = true;
        }

        if(needToSet == true) {
            // Passing TRUE means an unsupported USPostal is reported whenever it is written,
            // including when both flags are being switched off.
            errorMessage += applySymbology(usPostal, Enable_State.TRUE);
        }

        // UK Postal
        UKPostal ukPostal = new UKPostal();
        readerManager.Get_Symbology(ukPostal);
        // The remaining blocks keep the same rule through the enable variable: write when the code
        // is listed, or when the symbology was on and must go off.
        enable = containsCode(codes, count, 0x6A) ? Enable_State.TRUE : Enable_State.FALSE;
        if(enable == Enable_State.TRUE) {
            ukPostal.enable = enable;
            errorMessage += applySymbology(ukPostal, ukPostal.enable);
        } else if(ukPostal.enable == Enable_State.TRUE) {
            ukPostal.enable = enable;
            errorMessage += applySymbology(ukPostal, ukPostal.enable);
        }

        JapanPostal japanPostal = new JapanPostal();
        readerManager.Get_Symbology(japanPostal);
        enable = containsCode(codes, count, 0x42) ? Enable_State.TRUE : Enable_State.FALSE;
        if(enable == Enable_State.TRUE) {
            japanPostal.enable = enable;
            errorMessage += applySymbology(japanPostal, japanPostal.enable);
        } else if(japanPostal.enable == Enable_State.TRUE) {
            japanPostal.enable = enable;
            errorMessage += applySymbology(japanPostal, japanPostal.enable);
        }

        AustralianPostal aussiePost = new AustralianPostal();
        readerManager.Get_Symbology(aussiePost);
        enable = containsCode(codes, count, 0x41) ? Enable_State.TRUE : Enable_State.FALSE;
        if(enable == Enable_State.TRUE) {
            aussiePost.enable = enable;
            errorMessage += applySymbology(aussiePost, aussiePost.enable);
        } else if(aussiePost.enable == Enable_State.TRUE) {
            aussiePost.enable = enable;
            errorMessage += applySymbology(aussiePost, aussiePost.enable);
        }

        DutchPostal dutchPostal = new DutchPostal();
        readerManager.Get_Symbology(dutchPostal);
        enable = containsCode(codes, count, 0x43) ? Enable_State.TRUE : Enable_State.FALSE;
        if(enable == Enable_State.TRUE) {
            dutchPostal.enable = enable;
            errorMessage += applySymbology(dutchPostal, dutchPostal.enable);
        } else if(dutchPostal.enable == Enable_State.TRUE) {
            dutchPostal.enable = enable;
            errorMessage += applySymbology(dutchPostal, dutchPostal.enable);
        }

        USPSPostal uspsPostal = new USPSPostal();
        readerManager.Get_Symbology(uspsPostal);
        enable = containsCode(codes, count, 0x4F) ? Enable_State.TRUE : Enable_State.FALSE;
        if(enable == Enable_State.TRUE) {
            uspsPostal.enable = enable;
            errorMessage += applySymbology(uspsPostal, uspsPostal.enable);
        } else if(uspsPostal.enable == Enable_State.TRUE) {
            uspsPostal.enable = enable;
            errorMessage += applySymbology(uspsPostal, uspsPostal.enable);
        }

        // PDF417
        PDF417 pdf417 = new PDF417();
        readerManager.Get_Symbology(pdf417);
        enable = containsCode(codes, count, 0x21) ? Enable_State.TRUE : Enable_State.FALSE;
        if(enable == Enable_State.TRUE) {
            pdf417.enable = enable;
            errorMessage += applySymbology(pdf417, pdf417.enable);
        } else if(pdf417.enable == Enable_State.TRUE) {
            pdf417.enable = enable;
            errorMessage += applySymbology(pdf417, pdf417.enable);
        }

        // PDF-Micro
        MicroPDF417 microPDF417 = new MicroPDF417();
        readerManager.Get_Symbology(microPDF417);
        enable = containsCode(codes, count, 0x69) ? Enable_State.TRUE : Enable_State.FALSE;
        if(enable == Enable_State.TRUE) {
            microPDF417.enable = enable;
            errorMessage += applySymbology(microPDF417, microPDF417.enable);
        } else if(microPDF417.enable == Enable_State.TRUE) {
            microPDF417.enable = enable;
            errorMessage += applySymbology(microPDF417, microPDF417.enable);
        }

        // Data Matrix
        DataMatrix dataMatrix = new DataMatrix();
        readerManager.Get_Symbology(dataMatrix);
        enable = containsCode(codes, count, 0x28) ? Enable_State.TRUE : Enable_State.FALSE;
        if(enable == Enable_State.TRUE) {
            dataMatrix.enable = enable;
            errorMessage += applySymbology(dataMatrix, dataMatrix.enable);
        } else if(dataMatrix.enable == Enable_State.TRUE) {
            dataMatrix.enable = enable;
            errorMessage += applySymbology(dataMatrix, dataMatrix.enable);
        }

        // MaxiCode
        MaxiCode maxicode = new MaxiCode();
        readerManager.Get_Symbology(maxicode);
        enable = containsCode(codes, count, 0x2A) ? Enable_State.TRUE : Enable_State.FALSE;
        if(enable == Enable_State.TRUE) {
            maxicode.enable = enable;
            errorMessage += applySymbology(maxicode, maxicode.enable);
        } else if(maxicode.enable == Enable_State.TRUE) {
            maxicode.enable = enable;
            errorMessage += applySymbology(maxicode, maxicode.enable);
        }

        // QRCode
        QRCode qrCode = new QRCode();
        readerManager.Get_Symbology(qrCode);
        enable = containsCode(codes, count, 0x29) ? Enable_State.TRUE : Enable_State.FALSE;
        if(enable == Enable_State.TRUE) {
            qrCode.enable = enable;
            errorMessage += applySymbology(qrCode, qrCode.enable);
        } else if(qrCode.enable == Enable_State.TRUE) {
            qrCode.enable = enable;
            errorMessage += applySymbology(qrCode, qrCode.enable);
        }

        // MicroQRCode
        MicroQR microQr = new MicroQR();
        readerManager.Get_Symbology(microQr);
        enable = containsCode(codes, count, 0x6B) ? Enable_State.TRUE : Enable_State.FALSE;
        if(enable == Enable_State.TRUE) {
            microQr.enable = enable;
            errorMessage += applySymbology(microQr, microQr.enable);
        } else if(microQr.enable == Enable_State.TRUE) {
            microQr.enable = enable;
            errorMessage += applySymbology(microQr, microQr.enable);
        }

        // AztecCode
        Aztec aztec = new Aztec();
        readerManager.Get_Symbology(aztec);
        enable = containsCode(codes, count, 0x4A) ? Enable_State.TRUE : Enable_State.FALSE;
        if(enable == Enable_State.TRUE) {
            aztec.enable = enable;
            errorMessage += applySymbology(aztec, aztec.enable);
        } else if(aztec.enable == Enable_State.TRUE) {
            aztec.enable = enable;
            errorMessage += applySymbology(aztec, aztec.enable);
        }

        // Each error line names its symbology through GetSymbologyType, so errorMessage can be
        // shown as is.
        if(errorMessage.equals("") == false) {
            return -905;
        }

        return 0;
    }

    /**
     * Reads the reader's user preferences, changes each one whose argument is 0 or more and writes
     * them all back. A negative argument leaves that setting as read. Returns -909 before init, or
     * -905 with the ClResult name when the write fails.
     */
    public int setUserPreferences(int laserOnTime, int angle, int timeoutBetweenSameSymbol, int redundancy, int trigger,int security, int gapSize) {
        ClResult result;

        if(readerManager == null) {
            errorMessage = "Reader Manager not initialized!";
            return -909;
        }

        UserPreference up = new UserPreference();
        // Reading first means every setting not changed below goes back to the reader with its
        // current value.
        readerManager.Get_UserPreferences(up);

        // laserOnTime and timeoutBetweenSameSymbol are copied as given, with no range check here;
        // the other arguments are mapped to library enums.
        if(laserOnTime >= 0) {
            up.laserOnTime = laserOnTime;
        }

        if(angle >= 0) {
            // 1 selects Narrow; any other non-negative value, such as 0 or 2, selects Wide.
            if(angle == 1) {
                up.scanAngle = ScanAngleType.Narrow;
            } else {
                up.scanAngle = ScanAngleType.Wide;
            }
        }

        if(timeoutBetweenSameSymbol >= 0) {
            up.timeoutBetweenSameSymbol = timeoutBetweenSameSymbol;
        }

        if(redundancy >= 0) {
            // Only 1 to 4 map to a level. 0 or 5 pass the sign test but leave the level unchanged.
            if(redundancy == 1) {
                up.redundancyLevel = RedundancyLevel.One;
            } else if(redundancy == 2) {
                up.redundancyLevel = RedundancyLevel.Two;
            } else if(redundancy == 3) {
                up.redundancyLevel = RedundancyLevel.Three;
            } else if(redundancy == 4) {
                up.redundancyLevel = RedundancyLevel.Four;
            }
        }

        if(trigger >= 0) {
            // 4 selects ContinuousMode; any other non-negative value selects LevelMode.
            if(trigger == 4) {
                up.triggerMode = TriggerType.ContinuousMode;
            } else {
                up.triggerMode = TriggerType.LevelMode;
            }
        }

        if(security >= 0) {
            // 0 to 3 map to a level; larger values leave it unchanged.
            if(security == 0) {
                up.securityLevel = SecurityLevel.Zero;
            } else if(security == 1) {
                up.securityLevel = SecurityLevel.One;
            } else if(security == 2) {
                up.securityLevel = SecurityLevel.Two;
            } else if(security == 3) {
                up.securityLevel = SecurityLevel.Three;
            }
        }

        if(gapSize >= 0) {
            // 2 selects Large; any other non-negative value selects Normal.
            if(gapSize == 2) {
                up.interCharGapSize = InterCharacterGapSize.Large;
            } else {
                up.interCharGapSize = InterCharacterGapSize.Normal;
            }
        }

        result = readerManager.Set_UserPreferences(up);
        if(result != ClResult.S_OK) {
            errorMessage = "Error configuring scanner!\r\n" + result.name();
            return -905;
        }

        return 0;
    }

    /**
     * Applies one group of settings, chosen by id, from positional arguments read off token. Each
     * group reads its settings objects, takes a fixed number of tokens and writes the objects back
     * in order. An empty token leaves its field as read. A non-empty token is passed through
     * dlg.CalculaExpressaoNum with vars and then CUtil.StringToInt; 1 means TRUE and any other
     * number FALSE. Id 16 and unknown ids take no tokens and return 0.
     */
    public int applyConfiguration(int id, CMyToken token, TempVars vars, CMyFormDlg dlg) {
        int k;
        ClResult result;
        String s;

        if(readerManager == null) {
            errorMessage = "Reader Manager not initialized!";
            return -909;
        }

        // Id 1 is the UPC group: UPC-A, UPC-E and UPC-E1 together.
        if(id == 1) {
            UpcA upcA = new UpcA();
            UpcE upcE = new UpcE();
            UpcE1 upcE1 = new UpcE1();

            // Reads fail fast: the first non-OK result returns -905 before any token is taken or
            // any setting written.
            result = readerManager.Get_Symbology(upcA);
            if(result != ClResult.S_OK) {
                errorMessage = "Error reading scanner configuration!\r\n" + result.name();
                return -905;
            }

            result = readerManager.Get_Symbology(upcE);
            if(result != ClResult.S_OK) {
                errorMessage = "Error reading scanner configuration!\r\n" + result.name();
                return -905;
            }

            result = readerManager.Get_Symbology(upcE1);
            if(result != ClResult.S_OK) {
                errorMessage = "Error reading scanner configuration!\r\n" + result.name();
                return -905;
            }

            // Id 1 takes 15 tokens in this order: UPC-A, UPC-E and UPC-E1 enable; one shared addon
            // mode; a skipped slot; three transmit-check-digit flags; three system-number modes;
            // two convert-to-UPC-A flags; and two skipped slots.
            s = token.GetNextToken();
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                upcA.enable = CUtil.StringToInt(s) == 1 ? Enable_State.TRUE : Enable_State.FALSE;
            }

            s = token.GetNextToken();
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                upcE.enable = CUtil.StringToInt(s) == 1 ? Enable_State.TRUE : Enable_State.FALSE;
            }

            s = token.GetNextToken();
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                upcE1.enable = CUtil.StringToInt(s) == 1 ? Enable_State.TRUE : Enable_State.FALSE;
            }

            s = token.GetNextToken();
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                // 1 sets both addon fields of all three UPC types to IgnoresAddons; any other
                // value sets them all to AutoDiscriminate.
                if(CUtil.StringToInt(s) == 1) {
                    upcA.addon2 = upcE.addon2 = upcE1.addon2 = AddonsType.IgnoresAddons;
                    upcA.addon5 = upcE.addon5 = upcE1.addon5 = AddonsType.IgnoresAddons;
                } else {
                    upcA.addon2 = upcE.addon2 = upcE1.addon2 = AddonsType.AutoDiscriminate;
                    upcA.addon5 = upcE.addon5 = upcE1.addon5 = AddonsType.AutoDiscriminate;
                }
            }

            // Skipped slots are still read, so every later token stays in its position.
            s = token.GetNextToken(); // Not used

            s = token.GetNextToken();
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                upcA.transmitCheckDigit = CUtil.StringToInt(s) == 1 ? Enable_State.TRUE : Enable_State.FALSE;
            }

            s = token.GetNextToken();
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                upcE.transmitCheckDigit = CUtil.StringToInt(s) == 1 ? Enable_State.TRUE : Enable_State.FALSE;
            }

            s = token.GetNextToken();
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                upcE1.transmitCheckDigit = CUtil.StringToInt(s) == 1 ? Enable_State.TRUE : Enable_State.FALSE;
            }

            s = token.GetNextToken();
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                k = CUtil.StringToInt(s);
                // 0 gives Preamble.None and 2 gives SysNumAndCtyCode; any other value, such as 1
                // or 5, gives SysNumOnly.
                if(k == 0) {
                    upcA.transmitSystemNumber = Preamble.None;
                } else if(k == 2) {
                    upcA.transmitSystemNumber = Preamble.SysNumAndCtyCode;
                } else {
                    upcA.transmitSystemNumber = Preamble.SysNumOnly;
                }
            }

            s = token.GetNextToken();
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                k = CUtil.StringToInt(s);
                if(k == 0) {
                    upcE.transmitSystemNumber = Preamble.None;
                } else if(k == 2) {
                    upcE.transmitSystemNumber = Preamble.SysNumAndCtyCode;
                } else {
                    upcE.transmitSystemNumber = Preamble.SysNumOnly;
                }
            }

            s = token.GetNextToken();
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                k = CUtil.StringToInt(s);
                if(k == 0) {
                    upcE1.transmitSystemNumber = Preamble.None;
                } else if(k == 2) {
                    upcE1.transmitSystemNumber = Preamble.SysNumAndCtyCode;
                } else {
                    upcE1.transmitSystemNumber = Preamble.SysNumOnly;
                }
            }

            s = token.GetNextToken();
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                upcE.convertToUpcA = CUtil.StringToInt(s) == 1 ? Enable_State.TRUE : Enable_State.FALSE;
            }

            s = token.GetNextToken();
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                upcE1.convertToUpcA = CUtil.StringToInt(s) == 1 ? Enable_State.TRUE : Enable_State.FALSE;
            }

            s = token.GetNextToken(); // Not used
            s = token.GetNextToken(); // Not used

            // Writes stop at the first failure, and earlier writes in the group stay applied. For
            // example, if UPC-E fails, UPC-A has already been written and UPC-E1 is never written.
            result = readerManager.Set_Symbology(upcA);
            if(result != ClResult.S_OK) {
                errorMessage = "Error setting scanner configuration!\r\n" + result.name();
                return -905;
            }

            result = readerManager.Set_Symbology(upcE);
            if(result != ClResult.S_OK) {
                errorMessage = "Error setting scanner configuration!\r\n" + result.name();
                return -905;
            }

            result = readerManager.Set_Symbology(upcE1);
            if(result != ClResult.S_OK) {
                errorMessage = "Error setting scanner configuration!\r\n" + result.name();
                return -905;
            }
        } else if(id == 2) {
            // Id 2 is the EAN group: EAN-13 and EAN-8.
            Ean13 ean13 = new Ean13();
            Ean8 ean8 = new Ean8();

            result = readerManager.Get_Symbology(ean13);
            if(result != ClResult.S_OK) {
                errorMessage = "Error reading scanner configuration!\r\n" + result.name();
                return -905;
            }

            result = readerManager.Get_Symbology(ean8);
            if(result != ClResult.S_OK) {
                errorMessage = "Error reading scanner configuration!\r\n" + result.name();
                return -905;
            }

            // Id 2 takes 9 tokens: EAN-8 enable, EAN-13 enable, a skipped slot, the shared addon
            // mode, four skipped slots and one check-digit flag for both. EAN-8 comes first among
            // the tokens even though EAN-13 is read and written first.
            s = token.GetNextToken();
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                ean8.enable = CUtil.StringToInt(s) == 1 ? Enable_State.TRUE : Enable_State.FALSE;
            }

            s = token.GetNextToken();
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                ean13.enable = CUtil.StringToInt(s) == 1 ? Enable_State.TRUE : Enable_State.FALSE;
            }

            s = token.GetNextToken(); // Not used

            s = token.GetNextToken();
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                // Same addon rule as id 1: 1 ignores addons on both EAN types, and any other value
                // sets AutoDiscriminate.
                if(CUtil.StringToInt(s) == 1) {
                    ean13.addon2 = ean8.addon2 = AddonsType.IgnoresAddons;
                    ean13.addon5 = ean8.addon5 = AddonsType.IgnoresAddons;
                } else {
                    ean13.addon2 = ean8.addon2 = AddonsType.AutoDiscriminate;
                    ean13.addon5 = ean8.addon5 = AddonsType.AutoDiscriminate;
                }
            }

            s = token.GetNextToken(); // Not used
            s = token.GetNextToken(); // Not used
            s = token.GetNextToken(); // Not used
            s = token.GetNextToken(); // Not used

            s = token.GetNextToken();
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                if(CUtil.StringToInt(s) == 1) {
                    ean13.transmitCheckDigit = ean8.transmitCheckDigit = Enable_State.TRUE;
                } else {
                    ean13.transmitCheckDigit = ean8.transmitCheckDigit = Enable_State.FALSE;
                }
            }

            // Same ordering as the reads: EAN-13 is written before EAN-8, so an EAN-13 failure
            // leaves EAN-8 unwritten.
            result = readerManager.Set_Symbology(ean13);
            if(result != ClResult.S_OK) {
                errorMessage = "Error setting scanner configuration!\r\n" + result.name();
                return -905;
            }

            result = readerManager.Set_Symbology(ean8);
            if(result != ClResult.S_OK) {
                errorMessage = "Error setting scanner configuration!\r\n" + result.name();
                return -905;
            }
        } else if(id == 3) {
            // Ids 3 to 9, 12 and 17 each configure one symbology from a single enable token.
            Code39 code39 = new Code39();

            result = readerManager.Get_Symbology(code39);
            if(result != ClResult.S_OK) {
                errorMessage = "Error reading scanner configuration!\r\n" + result.name();
                return -905;
            }

            s = token.GetNextToken(); // Enabled
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                code39.enable = CUtil.StringToInt(s) == 1 ? Enable_State.TRUE : Enable_State.FALSE;
            }

            // Full ASCII is set on every id 3 call, whatever the enable token says. This matches
            // what setEnabledSymbologies does when it enables Code 39.
            code39.fullASCII = Enable_State.TRUE;

            result = readerManager.Set_Symbology(code39);
            if(result != ClResult.S_OK) {
                errorMessage = "Error setting scanner configuration!\r\n" + result.name();
                return -905;
            }
        } else if(id == 4) {
            Code93 code93 = new Code93();

            result = readerManager.Get_Symbology(code93);
            if(result != ClResult.S_OK) {
                errorMessage = "Error reading scanner configuration!\r\n" + result.name();
                return -905;
            }

            s = token.GetNextToken(); // Enabled
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                code93.enable = CUtil.StringToInt(s) == 1 ? Enable_State.TRUE : Enable_State.FALSE;
            }

            result = readerManager.Set_Symbology(code93);
            if(result != ClResult.S_OK) {
                errorMessage = "Error setting scanner configuration!\r\n" + result.name();
                return -905;
            }
        } else if(id == 5) {
            Interleaved2Of5 i25 = new Interleaved2Of5();

            result = readerManager.Get_Symbology(i25);
            if(result != ClResult.S_OK) {
                errorMessage = "Error reading scanner configuration!\r\n" + result.name();
                return -905;
            }

            s = token.GetNextToken();
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                i25.enable = CUtil.StringToInt(s) == 1 ? Enable_State.TRUE : Enable_State.FALSE;
            }

            result = readerManager.Set_Symbology(i25);
            if(result != ClResult.S_OK) {
                errorMessage = "Error setting scanner configuration!\r\n" + result.name();
                return -905;
            }
        } else if(id == 6) {
            // Industrial 2 of 5 can be configured only through this id. setEnabledSymbologies and
            // getEnabledSymbologies do not touch it, and getSymbologyCode maps its name to -1.
            Industrial2Of5 i25 = new Industrial2Of5();

            result = readerManager.Get_Symbology(i25);
            if(result != ClResult.S_OK) {
                errorMessage = "Error reading scanner configuration!\r\n" + result.name();
                return -905;
            }

            s = token.GetNextToken();
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                i25.enable = CUtil.StringToInt(s) == 1 ? Enable_State.TRUE : Enable_State.FALSE;
            }

            result = readerManager.Set_Symbology(i25);
            if(result != ClResult.S_OK) {
                errorMessage = "Error setting scanner configuration!\r\n" + result.name();
                return -905;
            }
        } else if(id == 7) {
            Chinese2Of5 c25 = new Chinese2Of5();

            result = readerManager.Get_Symbology(c25);
            if(result != ClResult.S_OK) {
                errorMessage = "Error reading scanner configuration!\r\n" + result.name();
                return -905;
            }

            s = token.GetNextToken();
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                c25.enable = CUtil.StringToInt(s) == 1 ? Enable_State.TRUE : Enable_State.FALSE;
            }

            result = readerManager.Set_Symbology(c25);
            if(result != ClResult.S_OK) {
                errorMessage = "Error setting scanner configuration!\r\n" + result.name();
                return -905;
            }
        } else if(id == 8) {
            Codabar cb = new Codabar();

            result = readerManager.Get_Symbology(cb);
            if(result != ClResult.S_OK) {
                errorMessage = "Error reading scanner configuration!\r\n" + result.name();
                return -905;
            }

            s = token.GetNextToken(); // Enabled
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                cb.enable = CUtil.StringToInt(s) == 1 ? Enable_State.TRUE : Enable_State.FALSE;
            }

            result = readerManager.Set_Symbology(cb);
            if(result != ClResult.S_OK) {
                errorMessage = "Error setting scanner configuration!\r\n" + result.name();
                return -905;
            }
        } else if(id == 9) {
            Msi msi = new Msi();

            result = readerManager.Get_Symbology(msi);
            if(result != ClResult.S_OK) {
                errorMessage = "Error reading scanner configuration!\r\n" + result.name();
                return -905;
            }

            s = token.GetNextToken(); // Enabled
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                msi.enable = CUtil.StringToInt(s) == 1 ? Enable_State.TRUE : Enable_State.FALSE;
            }

            result = readerManager.Set_Symbology(msi);
            if(result != ClResult.S_OK) {
                errorMessage = "Error setting scanner configuration!\r\n" + result.name();
                return -905;
            }
        } else if(id == 10) {
            // Id 10 is the GS1 DataBar group, taking three enable tokens in the same order as the
            // objects.
            GS1DataBar14 dbar14 = new GS1DataBar14();
            GS1DataBarLimited dbarlt = new GS1DataBarLimited();
            GS1DataBarExpanded dbarex = new GS1DataBarExpanded();

            result = readerManager.Get_Symbology(dbar14);
            if(result != ClResult.S_OK) {
                errorMessage = "Error reading scanner configuration!\r\n" + result.name();
                return -905;
            }

            result = readerManager.Get_Symbology(dbarlt);
            if(result != ClResult.S_OK) {
                errorMessage = "Error reading scanner configuration!\r\n" + result.name();
                return -905;
            }

            result = readerManager.Get_Symbology(dbarex);
            if(result != ClResult.S_OK) {
                errorMessage = "Error reading scanner configuration!\r\n" + result.name();
                return -905;
            }

            s = token.GetNextToken(); // GS1 DataBar-14
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                dbar14.enable = CUtil.StringToInt(s) == 1 ? Enable_State.TRUE : Enable_State.FALSE;
            }

            s = token.GetNextToken(); // GS1 DataBar Limited
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                dbarlt.enable = CUtil.StringToInt(s) == 1 ? Enable_State.TRUE : Enable_State.FALSE;
            }

            s = token.GetNextToken(); // GS1 DataBar Expanded
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                dbarex.enable = CUtil.StringToInt(s) == 1 ? Enable_State.TRUE : Enable_State.FALSE;
            }

            result = readerManager.Set_Symbology(dbar14);
            if(result != ClResult.S_OK) {
                errorMessage = "Error setting scanner configuration!\r\n" + result.name();
                return -905;
            }

            result = readerManager.Set_Symbology(dbarlt);
            if(result != ClResult.S_OK) {
                errorMessage = "Error setting scanner configuration!\r\n" + result.name();
                return -905;
            }

            result = readerManager.Set_Symbology(dbarex);
            if(result != ClResult.S_OK) {
                errorMessage = "Error setting scanner configuration!\r\n" + result.name();
                return -905;
            }
        } else if(id == 11) {
            // Id 11 is the 128 group: Code 128, GS1-128 and ISBT 128, taking three enable tokens
            // in that order.
            Code128 code128 = new Code128();
            GS1128 gs1128 = new GS1128();
            ISBT128 isbt128 = new ISBT128();

            result = readerManager.Get_Symbology(code128);
            if(result != ClResult.S_OK) {
                errorMessage = "Error reading scanner configuration!\r\n" + result.name();
                return -905;
            }

            result = readerManager.Get_Symbology(gs1128);
            if(result != ClResult.S_OK) {
                errorMessage = "Error reading scanner configuration!\r\n" + result.name();
                return -905;
            }

            result = readerManager.Get_Symbology(isbt128);
            if(result != ClResult.S_OK) {
                errorMessage = "Error reading scanner configuration!\r\n" + result.name();
                return -905;
            }

            s = token.GetNextToken(); // Code 128
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                code128.enable = CUtil.StringToInt(s) == 1 ? Enable_State.TRUE : Enable_State.FALSE;
            }

            s = token.GetNextToken(); // GS1 128
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                gs1128.enable = CUtil.StringToInt(s) == 1 ? Enable_State.TRUE : Enable_State.FALSE;
            }

            s = token.GetNextToken(); // ISBT 128
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                isbt128.enable = CUtil.StringToInt(s) == 1 ? Enable_State.TRUE : Enable_State.FALSE;
            }

            result = readerManager.Set_Symbology(code128);
            if(result != ClResult.S_OK) {
                errorMessage = "Error setting scanner configuration!\r\n" + result.name();
                return -905;
            }

            result = readerManager.Set_Symbology(gs1128);
            if(result != ClResult.S_OK) {
                errorMessage = "Error setting scanner configuration!\r\n" + result.name();
                return -905;
            }

            result = readerManager.Set_Symbology(isbt128);
            if(result != ClResult.S_OK) {
                errorMessage = "Error setting scanner configuration!\r\n" + result.name();
                return -905;
            }
        } else if(id == 12) {
            Code11 code11 = new Code11();

            result = readerManager.Get_Symbology(code11);
            if(result != ClResult.S_OK) {
                errorMessage = "Error reading scanner configuration!\r\n" + result.name();
                return -905;
            }

            s = token.GetNextToken();
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                code11.enable = CUtil.StringToInt(s) == 1 ? Enable_State.TRUE : Enable_State.FALSE;
            }

            result = readerManager.Set_Symbology(code11);
            if(result != ClResult.S_OK) {
                errorMessage = "Error setting scanner configuration!\r\n" + result.name();
                return -905;
            }
        } else if(id == 13) {
            UKPostal ukPostal = new UKPostal();
            JapanPostal japanPostal = new JapanPostal();
            AustralianPostal aussiePost = new AustralianPostal();
            DutchPostal dutchPostal = new DutchPostal();
            USPostal usPostal = new USPostal();

            // USPostal is read first because its two flags are the first tokens. This group takes
            // 8 tokens, with the USPostal check-digit flag last. USPSPostal is not part of this
            // group.
            result = readerManager.Get_Symbology(usPostal);
            if(result != ClResult.S_OK) {
                errorMessage = "Error reading scanner configuration!\r\n" + result.name();
                return -905;
            }

            result = readerManager.Get_Symbology(ukPostal);
            if(result != ClResult.S_OK) {
                errorMessage = "Error reading scanner configuration!\r\n" + result.name();
                return -905;
            }

            result = readerManager.Get_Symbology(japanPostal);
            if(result != ClResult.S_OK) {
                errorMessage = "Error reading scanner configuration!\r\n" + result.name();
                return -905;
            }

            result = readerManager.Get_Symbology(aussiePost);
            if(result != ClResult.S_OK) {
                errorMessage = "Error reading scanner configuration!\r\n" + result.name();
                return -905;
            }

            result = readerManager.Get_Symbology(dutchPostal);
            if(result != ClResult.S_OK) {
                errorMessage = "Error reading scanner configuration!\r\n" + result.name();
                return -905;
            }

            // Postnet and Planet are separate tokens but go into the one USPostal object written
            // below.
            s = token.GetNextToken(); // US Postnet
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                usPostal.enablePostnet = CUtil.StringToInt(s) == 1 ? Enable_State.TRUE : Enable_State.FALSE;
            }

            s = token.GetNextToken(); // US Planet
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                usPostal.enablePlanet = CUtil.StringToInt(s) == 1 ? Enable_State.TRUE : Enable_State.FALSE;
            }

            s = token.GetNextToken(); // UK Postal
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                ukPostal.enable = CUtil.StringToInt(s) == 1 ? Enable_State.TRUE : Enable_State.FALSE;
            }

            s = token.GetNextToken(); // Transmit check character (UK Postal)
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                ukPostal.transmitCheckDigit = CUtil.StringToInt(s) == 1 ? Enable_State.TRUE : Enable_State.FALSE;
            }

            s = token.GetNextToken(); // Japan Postal
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                japanPostal.enable = CUtil.StringToInt(s) == 1 ? Enable_State.TRUE : Enable_State.FALSE;
            }

            s = token.GetNextToken(); // Aussie Postal
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                aussiePost.enable = CUtil.StringToInt(s) == 1 ? Enable_State.TRUE : Enable_State.FALSE;
            }

            s = token.GetNextToken(); // Dutch Postal
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                dutchPostal.enable = CUtil.StringToInt(s) == 1 ? Enable_State.TRUE : Enable_State.FALSE;
            }

            s = token.GetNextToken(); // Transmit check character (US Postal)
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                usPostal.transmitCheckDigit = CUtil.StringToInt(s) == 1 ? Enable_State.TRUE : Enable_State.FALSE;
            }

            result = readerManager.Set_Symbology(usPostal);
            if(result != ClResult.S_OK) {
                errorMessage = "Error setting scanner configuration!\r\n" + result.name();
                return -905;
            }

            result = readerManager.Set_Symbology(ukPostal);
            if(result != ClResult.S_OK) {
                errorMessage = "Error setting scanner configuration!\r\n" + result.name();
                return -905;
            }

            result = readerManager.Set_Symbology(japanPostal);
            if(result != ClResult.S_OK) {
                errorMessage = "Error setting scanner configuration!\r\n" + result.name();
                return -905;
            }

            result = readerManager.Set_Symbology(aussiePost);
            if(result != ClResult.S_OK) {
                errorMessage = "Error setting scanner configuration!\r\n" + result.name();
                return -905;
            }

            result = readerManager.Set_Symbology(dutchPostal);
            if(result != ClResult.S_OK) {
                errorMessage = "Error setting scanner configuration!\r\n" + result.name();
                return -905;
            }
        } else if(id == 14) {
            // Id 14 configures the single Composite settings object, including the CC-A/B and TLC
            // 39 flags that setEnabledSymbologies also manages.
            Composite composite = new Composite();

            result = readerManager.Get_Symbology(composite);
            if(result != ClResult.S_OK) {
                errorMessage = "Error reading scanner configuration!\r\n" + result.name();
                return -905;
            }

            // Id 14 takes 6 tokens: CC-C, CC-A/B, TLC 39, the UPC link mode, a skipped slot and
            // the emulation mode. CC-C comes before CC-A/B.
            s = token.GetNextToken();
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                composite.enableCc_C = CUtil.StringToInt(s) == 1 ? Enable_State.TRUE : Enable_State.FALSE;
            }

            s = token.GetNextToken();
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                composite.enableCc_AB = CUtil.StringToInt(s) == 1 ? Enable_State.TRUE : Enable_State.FALSE;
            }

            s = token.GetNextToken();
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                composite.enableTlc39 = CUtil.StringToInt(s) == 1 ? Enable_State.TRUE : Enable_State.FALSE;
            }

            s = token.GetNextToken();
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                k = CUtil.StringToInt(s);
                // 0 gives NeverLinksUPC and 2 gives Auto; any other value, such as 1, gives
                // AlwaysLinksUPC.
                if(k == 0) {
                    composite.enableUpcMode = UpcMode.NeverLinksUPC;
                } else if(k == 2) {
                    composite.enableUpcMode = UpcMode.Auto;
                } else {
                    composite.enableUpcMode = UpcMode.AlwaysLinksUPC;
                }
            }

            s = token.GetNextToken(); // Not used
            s = token.GetNextToken();
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                composite.enableEmulationMode = CUtil.StringToInt(s) == 1 ? Enable_State.TRUE : Enable_State.FALSE;
            }

            result = readerManager.Set_Symbology(composite);
            if(result != ClResult.S_OK) {
                errorMessage = "Error setting scanner configuration!\r\n" + result.name();
                return -905;
            }
        } else if(id == 15) {
            // Id 15 is the 2D group with seven settings objects, all read before any token is
            // taken.
            PDF417 pdf417 = new PDF417();
            MicroPDF417 microPDF417 = new MicroPDF417();
            DataMatrix dataMatrix = new DataMatrix();
            MaxiCode maxiCode = new MaxiCode();
            QRCode qrCode = new QRCode();
            MicroQR microQr = new MicroQR();
            Aztec aztec = new Aztec();

            result = readerManager.Get_Symbology(pdf417);
            if(result != ClResult.S_OK) {
                errorMessage = "Error reading scanner configuration!\r\n" + result.name();
                return -905;
            }

            result = readerManager.Get_Symbology(microPDF417);
            if(result != ClResult.S_OK) {
                errorMessage = "Error reading scanner configuration!\r\n" + result.name();
                return -905;
            }

            result = readerManager.Get_Symbology(dataMatrix);
            if(result != ClResult.S_OK) {
                errorMessage = "Error reading scanner configuration!\r\n" + result.name();
                return -905;
            }

            result = readerManager.Get_Symbology(maxiCode);
            if(result != ClResult.S_OK) {
                errorMessage = "Error reading scanner configuration!\r\n" + result.name();
                return -905;
            }

            result = readerManager.Get_Symbology(qrCode);
            if(result != ClResult.S_OK) {
                errorMessage = "Error reading scanner configuration!\r\n" + result.name();
                return -905;
            }

            result = readerManager.Get_Symbology(microQr);
            if(result != ClResult.S_OK) {
                errorMessage = "Error reading scanner configuration!\r\n" + result.name();
                return -905;
            }

            result = readerManager.Get_Symbology(aztec);
            if(result != ClResult.S_OK) {
                errorMessage = "Error reading scanner configuration!\r\n" + result.name();
                return -905;
            }

            // Id 15 takes 13 tokens: PDF417, MicroPDF417 enable and its Code 128 emulation, Data
            // Matrix, three skipped slots, MaxiCode, QR Code, one skipped slot, Micro QR, Aztec
            // and a final skipped slot.
            s = token.GetNextToken();
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                pdf417.enable = CUtil.StringToInt(s) == 1 ? Enable_State.TRUE : Enable_State.FALSE;
            }
            s = token.GetNextToken();
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                microPDF417.enable = CUtil.StringToInt(s) == 1 ? Enable_State.TRUE : Enable_State.FALSE;
            }
            s = token.GetNextToken();
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                microPDF417.code128Emulation = CUtil.StringToInt(s) == 1 ? Enable_State.TRUE : Enable_State.FALSE;
            }
            s = token.GetNextToken();
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                dataMatrix.enable = CUtil.StringToInt(s) == 1 ? Enable_State.TRUE : Enable_State.FALSE;
            }
            // These three reads only step past slots this group does not use; the fourth read
            // supplies MaxiCode.
            s = token.GetNextToken();
            s = token.GetNextToken();
            s = token.GetNextToken();
            s = token.GetNextToken();
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                maxiCode.enable = CUtil.StringToInt(s) == 1 ? Enable_State.TRUE : Enable_State.FALSE;
            }
            s = token.GetNextToken();
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                qrCode.enable = CUtil.StringToInt(s) == 1 ? Enable_State.TRUE : Enable_State.FALSE;
            }
            // Skipped slot between QR Code and Micro QR.
            s = token.GetNextToken();
            s = token.GetNextToken();
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                microQr.enable = CUtil.StringToInt(s) == 1 ? Enable_State.TRUE : Enable_State.FALSE;
            }
            s = token.GetNextToken();
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                aztec.enable = CUtil.StringToInt(s) == 1 ? Enable_State.TRUE : Enable_State.FALSE;
            }
            s = token.GetNextToken(); // Not used

            result = readerManager.Set_Symbology(pdf417);
            if(result != ClResult.S_OK) {
                errorMessage = "Error setting scanner configuration!\r\n" + result.name();
                return -905;
            }

            result = readerManager.Set_Symbology(microPDF417);
            if(result != ClResult.S_OK) {
                errorMessage = "Error setting scanner configuration!\r\n" + result.name();
                return -905;
            }

            result = readerManager.Set_Symbology(dataMatrix);
            if(result != ClResult.S_OK) {
                errorMessage = "Error setting scanner configuration!\r\n" + result.name();
                return -905;
            }

            result = readerManager.Set_Symbology(maxiCode);
            if(result != ClResult.S_OK) {
                errorMessage = "Error setting scanner configuration!\r\n" + result.name();
                return -905;
            }

            result = readerManager.Set_Symbology(qrCode);
            if(result != ClResult.S_OK) {
                errorMessage = "Error setting scanner configuration!\r\n" + result.name();
                return -905;
            }

            result = readerManager.Set_Symbology(microQr);
            if(result != ClResult.S_OK) {
                errorMessage = "Error setting scanner configuration!\r\n" + result.name();
                return -905;
            }

            result = readerManager.Set_Symbology(aztec);
            if(result != ClResult.S_OK) {
                errorMessage = "Error setting scanner configuration!\r\n" + result.name();
                return -905;
            }
        } else if(id == 16) {
            // Nothing to configure
        } else if(id == 17) {
            // Id 17 configures Matrix 2 of 5 from one enable token.
            Matrix2Of5 m25 = new Matrix2Of5();

            result = readerManager.Get_Symbology(m25);
            if(result != ClResult.S_OK) {
                errorMessage = "Error reading scanner configuration!\r\n" + result.name();
                return -905;
            }

            s = token.GetNextToken();
            if(s.length() > 0) {
                s = dlg.CalculaExpressaoNum(s, vars);
                m25.enable = CUtil.StringToInt(s) == 1 ? Enable_State.TRUE : Enable_State.FALSE;
            }

            result = readerManager.Set_Symbology(m25);
            if(result != ClResult.S_OK) {
                errorMessage = "Error setting scanner configuration!\r\n" + result.name();
                return -905;
            }
        }

        // OK
        return 0;
    }

    /**
     * Restores the reader state saved by init, unregisters the receiver and frees the manager.
     * Returns 0, including when nothing is connected, or -911 when unregistering or Release
     * throws. readerManager is null afterwards either way.
     */
    public int release() {
        if(readerManager != null) {
            // Try and restore reader state
            try {
                // Restore errors are ignored, so the receiver and manager are still released after
                // a failed restore.
                readerManager.SetActive(previouslyActive);
                readerManager.Set_ReaderOutputConfiguration(outputConfig);
            } catch(Exception ignored) {
            }

            try {
                // The receiver is registered in init only after the manager exists, so this
                // non-null path is where it needs removing. If unregisterReceiver throws, Release
                // is skipped but the manager reference is still dropped below.
                if(context != null) {
                    context.unregisterReceiver(scanReceiver);
                }

                readerManager.Release();
                readerManager = null;
            } catch(Exception e) {
                // The exception text follows a line break, as in init's failure message.
                errorMessage = "Error releasing ReaderManager resources!\r\n" + CUtil.GetExceptionMessage(e);
                readerManager = null;
                return -911;
            }
        }

        // OK
        return 0;
    }
}
