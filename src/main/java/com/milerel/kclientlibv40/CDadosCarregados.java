package com.milerel.kclientlibv40;

import android.bluetooth.BluetoothAdapter;

import java.util.Hashtable;

/** The application's settings and message texts, set by the application before printing or scanning. */
public class CDadosCarregados {
    /** Printer type, which is also the printer language: -3 CPCL, -4 ZPL, -7 PDF, -11..-14 image files... */
    public static int printerType;
    /** 4 TCP/IP, 5 Bluetooth, anything else a Bluetooth MAC or serial device in printerAddress. */
    public static int connectionType;
    /** MAC address, host name or IP address, or serial device path of the printer. */
    public static String printerAddress = "";
    /** TCP port, or serial port number when printerAddress is empty. */
    public static String printerPort = "";
    /** 1=1200, 2=2400, 3=4800, 5=14400, 6=19200, 7=38400, 8=57600, 9=115200, else 9600 baud. */
    public static int baudRateIndex;
    /** Pause in ms between the blocks sent to the printer. */
    public static int sendDelay;
    /** Bluetooth socket mode for CUtil.ConnectBluetooth: 1 insecure, else secure. */
    public static int bluetoothMode;
    public static BluetoothAdapter bluetoothAdapter;
    /** Printer buffer in bytes for raster data; 0 sends it in one block. */
    public static int printerBufferSize;
    /** CUtil.SaveBitmap format of the image printed with ESC/POS (1 = BMP). */
    public static int printImageFormat = 1;
    /** The printer name that PI maps to the default printer. */
    public static String defaultPrinterName = "";
    /** Appended at the end of a text job. */
    public static String endOfJob = "";
    /** The form that receives the codes scanned while no scan is awaited. */
    public static CMyFormDlg currentForm;

    /** The numeric and string variable stores of each project, by sub-project prefix ("" for the main one). */
    public static final Hashtable<String, Object> projectVariables = new Hashtable<>();
    public static final Hashtable<String, Object> projectStringVariables = new Hashtable<>();

    /** Message texts by id; %1 and %3 take the texts, %2 the number of getMessage(int,String,int,String). */
    public static final String[] messages = new String[24];

    static {
        messages[0] = "Error opening file %1!";
        messages[4] = "Error reading the report header!";
        messages[5] = "Invalid number of parameters in tag <%1>!";
        messages[7] = "Error filling in the references of the SQL query!";
        messages[8] = "Error executing the SQL query!";
        messages[10] = "Error executing the report command!";
        messages[15] = "Error opening the printer connection!";
        messages[16] = "Error creating the page image!";
        messages[18] = "Error opening the database!";
        messages[21] = "Error sending data to the printer!";
        messages[23] = "Error generating the barcode image!";
    }

    public static String getMessage(int id) {
        String text = id >= 0 && id < messages.length ? messages[id] : null;
        return text != null ? text : "Error " + id + "!";
    }

    /** The message with its placeholders filled in; a negative number leaves %2 empty. */
    public static String getMessage(int id, String text1, int number, String text3) {
        return getMessage(id).replace("%1", text1).replace("%2", number < 0 ? "" : String.valueOf(number)).replace("%3", text3);
    }

    /** Hands over the variable stores of the project with the given sub-project prefix (null if it has none). */
    public static void loadProjectVariables(String prefix, VariablesHolder vars, StringVariablesHolder stringVars) {
        String key = prefix == null ? "" : prefix;
        vars.value = projectVariables.get(key);
        stringVars.value = projectStringVariables.get(key);
    }
}
