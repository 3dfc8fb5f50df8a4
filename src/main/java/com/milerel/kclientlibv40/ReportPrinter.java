package com.milerel.kclientlibv40;

import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfDocument;
import android_serialport_api.SerialPort;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Arrays;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import java.io.File;
import java.io.FileInputStream;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.PowerManager;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.print.PrintManager;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import android.graphics.Matrix;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.datamatrix.DataMatrixWriter;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import java.util.EnumMap;
import java.util.Map;
import java.nio.ByteBuffer;

public class ReportPrinter {
	  PdfDocument.PageInfo pageInfo;
	  PdfDocument.Page page;
	  /** Parent dialog */
	  CMyFormDlg formDialog       = null;
	  /** The printer information */
	  PrinterConfig printer       = null;
	  /** PDF document we are writing data into */
	  PdfDocument pdfDocument = null;
	  String errorLog = "";

	  boolean ready         = false;

	  boolean debugMode   = false;

	  String basePath           = "";
	  boolean centered          = true;

	  String  appDir  = "";

	  /** Current number of field slots */
	  int      count = 20;

	  String         variables[] = new String[100];
	  String         fieldValues[] = new String[100];

	  HPDFDOC  hpdfDoc = null;

	  String  exrValue    = "";
	  String  tipCode     = "";
	  String  serialNumber = "";
	  String  numberValue  = "";

	  int lineIndex       = 0;
	  int[][] cellMatrix = new int[2][260];

	  String dateFormat ="YYYY-MM-DD";
	  String timeFormat = "HH:MM:SS";
	  String decimalSeparator = ".";
	  String groupSep = "";

	  String crString = "\r";
	  String lfString = "\n";
	  String crlfString = "\r\n";
	  String newLineString = "\r\n";

	  int tempFileCounter = 0;
	  String bmpPath = "";
	  int pageCount = 1;

	  StringBuilder  pageBuffer = null;
	  StringBuilder  listBuffer = null;
	  StringBuilder builder = null;
	  StringBuilder outputBuffer = null;
	  boolean appendMode = false;
	  boolean inPlaceholder = false;
	  boolean suppressed = false;
	  double currentLine = 0.0;
	  String headerText = "";
	  String footerText = "";
	  int headerReadPos = -1;
	  int footerReadPos = -1;
	  int pageNumber = 1;
	  double currentY = 0.0;
	  double offsetX = 0.0;
	  boolean printEnabled = true;
	  boolean inFrame = false;
	  int blankLines = 0;
	  int copies = -1;
	  String lineBuffer = "";
	  String accumulatedText = "";
	  /** Current font; "0".."7" select built-in width tables */
	  String fontName = "";
	  double fontSize = 10.0;
	  double lineSpacing = 10.0;
	  /** Default character width and width divisor */
	  double scaleFactor = 8.0;
	  double pageHeight = 0.0;
	  double ppPageHeight = 0.0;
	  double pageWidth = 0.0;
	  double marginLeft = 0.0;
	  double marginTop = 0.0;
	  double marginRight = 0.0;
	  double marginBottom = 0.0;
	  double originX = 0.0;
	  double originY = 0.0;
	  boolean underline = false;
	  boolean bold = false;
	  boolean italic = false;
	  boolean strikeOut = false;
	  int  foreColor = 0xFF000000;
	  /** Page units (pixels, or PDF points) per millimetre */
	  double   pageScale   = 8.0;
	  double  baseY  = 0.0;
	  boolean busy     = false;
	  int     pageTotal = 0;
	  boolean ptSeen = false;
	  boolean aborted = false;
	  double lastGraphicHeight = -1.0;

	  int       pageReadPos[]  = new int[count];
	  String    pageTexts[] = new String[count];
	  int       listReadPos[]  = new int[count];
	  String    listTexts[] = new String[count];
	  double listSteps[] = new double[count];
	  boolean listOpen[] = new boolean[count];
	  boolean     pageOpen[]      = new boolean[count];
	  ElementDef []sections= new ElementDef[count];

	  int bufferLen = 0;
	  int bufferCap = 8192;
	  char charBuffer[] = new char[8192];
	  StringHolder lineTextBuffer  = new StringHolder("");
	  StringHolder listIdHolder    = new StringHolder("");

	  int  bufferCapacity = 8192;
	  int  bufferLength = 0;
	  byte buffer[] = new byte[8192];

	  Hashtable<String, Bitmap> bitmapCache = new Hashtable<>();
	  int bitmapCount = 3;

	  /** TCP/IP socket */
	  Socket tcpSocket = null;

	  /** Bluetooth connection */
	  BluetoothSocket  bluetoothSocket = null;
	  OutputStream    outputStream = null;
	  InputStream     inputStream  = null;

	  BluetoothSocket portBluetoothSocket = null;
	  OutputStream    portBluetoothOutput  = null;

	  /** Serial port connection */
	  SerialPort            serialPort = null;

	  String printerName;

	  /** Format file being read */
	  BmpFileReader reader = null;
	  double footerLine = 0.0;
	  double lastItemHeight = 0.0;

	  private static final double DOT_OVERLAP = 0.15;
	  private static final int BUFFER_SIZE = 1000;

	  public ReportPrinter( String fileName, boolean centered, PrinterConfig printer, CMyFormDlg formDlg ) {
	    this.basePath = fileName ;
	    this.centered = centered ;
	    this.printer  = printer  ;
	    this.formDialog = formDlg;
	    printerName = "";
	    for( int i = 0 ; i < count ; i++ ) {
	      sections[i] = new ElementDef() ;
	      sections[i].dataCursor = null;
	      listReadPos[i] = -1;
	      listSteps[i] = 0.0;
	      listOpen[i] = false;
	      listTexts[i] = "";
	      pageReadPos[i] = -1;
	      pageOpen[i] = false;
	      pageTexts[i] = "";
	    }
	    for( int i = 0 ; i < 100 ; i++ ) {
	      variables[i] = "";
	      fieldValues[i] = "";
	    }
	  }

	  /** Scales w x h to fit the available size; a zero available dimension is ignored */
	  public static void computeScale( double w, double h, double availW, double availH, DoubleHolder scX, DoubleHolder scY) {
		    double scaleBasedOnW = (w - availW) / w;
		    double scaleBasedOnH = (h - availH) / h;
		    boolean useH;
		    if( availW == 0.0 ) {
		      useH = true;
		    } else if( availH == 0.0 ) {
		      useH = false;
		    } else if( scaleBasedOnW < 0.0 ) {
		      useH = !(scaleBasedOnH < 0.0) || !(scaleBasedOnW > scaleBasedOnH);
		    } else {
		      useH = !(scaleBasedOnH < 0.0) && !(scaleBasedOnW > scaleBasedOnH);
		    }
		    double netScale = 1.0 - (useH ? scaleBasedOnH : scaleBasedOnW);
		    scX.value = w * netScale;
		    scY.value = h * netScale;
		  }

		  /** Returns the width of a character for the current font */
		  double getCharWidth( char ch ) {
		    if( fontName.equals("0") ) {
		      double scaleWidths = 8.0;
		      if( this.fontSize == 1.0 )
		        scaleWidths = 16.0;
		      if( this.fontSize == 2.0 )
		        scaleWidths = 8.0;
		      if( this.fontSize == 3.0 )
		        scaleWidths = 16.0;
		      if( this.fontSize == 4.0 )
		        scaleWidths = 32.0;
		      if( this.fontSize == 5.0 )
		        scaleWidths = 16.0;
		      if( this.fontSize == 6.0 )
		        scaleWidths = 32.0;
		      return scaleWidths;
		    } else if( fontName.equals("1") ) {
		      if( ch == '\u009b' )
		        return 14.0;
		      switch (ch) {
		        case ' ':
		        case 'c':
		        case 'o':
		        case 'p':
		        case 'q':
		          return 15.0;
		        case '!':
		        case '*':
		        case '/':
		        case 'L':
		        case 'a':
		        case 'g':
		        case 'n':
		        case 'z':
		          return 17.0;
		        case '"':
		        case ')':
		        case '0':
		        case '9':
		        case '<':
		        case '?':
		        case 'd':
		          return 19.0;
		        case '#':
		        case '$':
		        case '6':
		        case '8':
		        case '=':
		        case 'J':
		          return 21.0;
		        case '%':
		        case '&':
		        case '2':
		        case '5':
		        case 'H':
		        case 'O':
		        case 'S':
		        case 'V':
		        case 'w':
		          return 23.0;
		        case '\'':
		        case ',':
		        case '.':
		          return 10.0;
		        case '(':
		        case 'e':
		        case '|':
		          return 14.0;
		        case '+':
		        case '>':
		        case 'G':
		        case 'u':
		        case 'y':
		          return 18.0;
		        case '-':
		        case '3':
		        case '4':
		        case 'C':
		        case 'F':
		        case 'Y':
		          return 20.0;
		        case '1':
		        case 'I':
		        case '[':
		        case 'b':
		        case 'h':
		        case 'k':
		        case 's':
		        case 'v':
		        case 'x':
		          return 16.0;
		        case '7':
		        case '@':
		        case 'E':
		          return 22.0;
		        case ':':
		        case 'j':
		          return 8.0;
		        case ';':
		        case '{':
		        case '}':
		        case '~':
		          return 13.0;
		        case 'A':
		        case 'B':
		        case 'N':
		        case 'P':
		        case 'Q':
		        case 'R':
		        case '\\':
		        case 'm':
		          return 26.0;
		        case 'D':
		        case 'U':
		        case 'X':
		        case 'Z':
		          return 25.0;
		        case 'M':
		        case 'T':
		        case 'W':
		          return 28.0;
		        case ']':
		        case 'f':
		        case 't':
		          return 12.0;
		        case '^':
		          return 27.0;
		        case '`':
		          return 29.0;
		        case 'i':
		          return 9.0;
		        case 'l':
		        case 'r':
		          return 11.0;
		        default:
		          return 24.0;
		      }
		    } else if( fontName.equals("2") ) {
		      return 20.0;
		    } else if (fontName.equals("4")) {
		      if( this.fontSize != 0.0 && this.fontSize != 1.0 ) {
		        switch (ch) {
		          case '$':
		          case '\u009b':
		            return 40.0;
		          case '%':
		            return 82.0;
		          case '`':
		          case '!':
		          case '(':
		          case ')':
		          case '-':
		          case ':':
		          case ';':
		            return 31.0;
		          case '|':
		          case ' ':
		          case ',':
		          case '.':
		          case '/':
		            return 26.0;
		          case '"':
		            return 44.0;
		          case '\'':
		            return 22.0;
		          case '*':
		            return 36.0;
		          case '+':
		          case '<':
		          case '=':
		          case '>':
		            return 54.0;
		          case '?':
		            return 56.0;
		          default:
		            return 51.0;
		        }
		      }
		      switch (ch) {
		        case ' ':
		        case '/':
		        case 'I':
		        case '[':
		        case '\\':
		        case ']':
		        case '|':
		          return 12.0;
		        case '!':
		        case 'f':
		        case 't':
		          return 13.0;
		        case '"':
		        case 'r':
		          return 15.0;
		        case '%':
		          return 37.0;
		        case '&':
		        case 'A':
		        case 'E':
		        case 'K':
		        case 'P':
		        case 'Y':
		          return 28.0;
		        case '\'':
		          return 8.0;
		        case '(':
		        case ')':
		        case '-':
		        case '`':
		        case '{':
		        case '}':
		          return 14.0;
		        case '*':
		          return 17.0;
		        case '+':
		        case '<':
		        case '=':
		        case '>':
		        case 'Z':
		        case '~':
		          return 25.0;
		        case ',':
		        case '.':
		        case ':':
		        case ';':
		          return 11.0;
		        case '?':
		        case 'a':
		        case 'b':
		        case 'g':
		        case 'o':
		        case 'p':
		        case 'q':
		          return 24.0;
		        case '@':
		          return 43.0;
		        case 'B':
		        case 'U':
		          return 29.0;
		        case 'C':
		        case 'D':
		        case 'H':
		        case 'R':
		        case 'w':
		          return 30.0;
		        case 'F':
		        case 'T':
		          return 26.0;
		        case 'G':
		        case 'O':
		        case 'Q':
		          return 32.0;
		        case 'J':
		        case '^':
		        case 'd':
		        case 's':
		        case 'v':
		        case 'x':
		        case 'y':
		          return 21.0;
		        case 'M':
		        case 'm':
		          return 35.0;
		        case 'N':
		          return 31.0;
		        case 'S':
		        case 'V':
		        case 'X':
		          return 27.0;
		        case 'W':
		          return 39.0;
		        case 'c':
		        case 'k':
		          return 22.0;
		        case 'i':
		        case 'j':
		        case 'l':
		          return 10.0;
		        case 'z':
		          return 20.0;
		        default:
		          return 23.0;
		      }
		    } else if (fontName.equals("5")) {
		      if( this.fontSize != 0.0 && this.fontSize != 1.0 ) {
		        switch (ch) {
		          case ' ':
		          case '/':
		          case ':':
		          case ';':
		          case '\\':
		          case 'i':
		          case 'j':
		            return 12.0;
		          case '!':
		          case '(':
		          case ')':
		          case '-':
		          case '[':
		          case ']':
		          case '`':
		          case 'f':
		            return 14.0;
		          case '"':
		          case 'J':
		            return 17.0;
		          case '%':
		            return 35.0;
		          case '&':
		          case 'm':
		            return 33.0;
		          case '\'':
		            return 10.0;
		          case '+':
		          case '<':
		          case '=':
		          case '>':
		            return 24.0;
		          case ',':
		          case '.':
		          case 'l':
		            return 11.0;
		          case '?':
		          case 'e':
		            return 19.0;
		          case '@':
		            return 39.0;
		          case 'A':
		          case 'D':
		          case 'G':
		          case 'K':
		          case 'N':
		          case 'O':
		          case 'Q':
		          case 'U':
		          case 'V':
		          case 'X':
		          case 'Y':
		          case 'w':
		            return 30.0;
		          case 'B':
		          case 'C':
		          case 'R':
		            return 28.0;
		          case 'E':
		          case 'L':
		          case 'Z':
		            return 26.0;
		          case 'F':
		          case 'P':
		          case 'S':
		            return 23.0;
		          case 'H':
		            return 31.0;
		          case 'I':
		          case 'r':
		            return 15.0;
		          case 'M':
		            return 37.0;
		          case 'T':
		            return 25.0;
		          case 'W':
		            return 40.0;
		          case '^':
		          case 'a':
		          case 'g':
		          case '{':
		          case '}':
		            return 20.0;
		          case 'b':
		          case 'd':
		          case 'h':
		          case 'n':
		          case 'p':
		          case 'q':
		          case 'u':
		          case '~':
		            return 22.0;
		          case 'c':
		          case 'z':
		            return 18.0;
		          case 's':
		            return 16.0;
		          case 't':
		            return 13.0;
		          case '|':
		            return 8.0;
		          default:
		            return 21.0;
		        }
		      }
		      if( ch == '\u009b' )
		        return 14.0;
		      switch (ch) {
		        case ' ':
		          return 6.0;
		        case '!':
		        case '(':
		        case ')':
		        case ':':
		        case ';':
		        case '[':
		        case ']':
		        case '`':
		        case 'f':
		        case 't':
		          return 8.0;
		        case '"':
		        case '$':
		        case '0':
		        case '1':
		        case '2':
		        case '3':
		        case '4':
		        case '5':
		        case '6':
		        case '7':
		        case '8':
		        case '9':
		        case '?':
		        case 'J':
		        case '_':
		        case 'a':
		        case 'g':
		        case 'v':
		        case 'x':
		        case 'y':
		          return 12.0;
		        case '#':
		        case '*':
		        case 'b':
		        case 'o':
		          return 13.0;
		        case '%':
		        case 'G':
		        case 'H':
		        case 'K':
		        case 'O':
		        case 'Q':
		          return 19.0;
		        case '&':
		        case 'm':
		          return 21.0;
		        case '\'':
		        case '/':
		        case '\\':
		        case 'i':
		        case 'j':
		        case 'l':
		          return 7.0;
		        case '+':
		        case '<':
		        case '=':
		        case '>':
		        case 'S':
		        case 'd':
		        case 'h':
		        case 'n':
		        case 'p':
		        case 'q':
		        case 'u':
		          return 14.0;
		        case ',':
		        case '.':
		        case 'I':
		        case '^':
		        case 's':
		        case '{':
		        case '}':
		          return 10.0;
		        case '@':
		          return 23.0;
		        case 'A':
		        case 'C':
		        case 'D':
		        case 'N':
		        case 'R':
		        case 'U':
		        case 'V':
		        case 'X':
		        case 'Y':
		        case 'w':
		          return 18.0;
		        case 'E':
		        case 'Z':
		          return 17.0;
		        case 'F':
		        case 'P':
		        case 'k':
		          return 15.0;
		        case 'M':
		        case 'W':
		          return 24.0;
		        case 'c':
		        case 'e':
		        case 'r':
		        case 'z':
		          return 11.0;
		        case '|':
		          return 5.0;
		        case '~':
		          return 20.0;
		        default:
		          return 16.0;
		      }
		    } else if (fontName.equals("6")) {
		      return 28.0;
		    } else if (fontName.equals("7")) {
		      return 12.0;
		    }

		    // Generic character width
		    return scaleFactor;
		  }    /* getCharWidth */

		  /** Starts a new PDF page with the current page size */
		  boolean newPdfPage() {
		    return HPDFDOC.NewPDFPage ( pageWidth * pageScale, pageHeight * pageScale , fontSize ) ;
		  }

		  /** Returns the width of a string for the current font */
		  double getTextWidth( String s ) {
		    if( fontName.equals("0") || fontName.equals("2") || fontName.equals("6") || fontName.equals("7") ) {
		      // Fixed-width fonts
		      return s.length() * getCharWidth(' ') / this.scaleFactor;
		    }
		    double width = 0.0;
		    for( int i = 0; i < s.length(); i++ ) {
		      width += getCharWidth( s.charAt(i) );
		    }
		    return width / this.scaleFactor;
		  }

		  String normalizeNewlines( String value) {
		    return value.replace( "\r\n", "\r" ).replace( '\n', '\r' ) ;
		  }     /* normalizeNewlines */

		  /**
		   * Returns the formatted value of a field.
		   * @param source "0" for a variable, otherwise the 1-based section number
		   * @param field field spec, optionally prefixed by D, H, M, Y or A and suffixed by ".n" for a sub-field
		   * @param type "C" to look the field up by column name
		   * @param decimals number of decimals, negative for none
		   */
		  String formatFieldValue( String source, String field, String type, String decimals ) {
		    String fieldName = field;
		    String prefix = CUtil.Left( field, 1 );
		    if( prefix.equalsIgnoreCase("D") || prefix.equalsIgnoreCase("H") || prefix.equalsIgnoreCase("M") || prefix.equalsIgnoreCase("Y")
		        || prefix.equalsIgnoreCase("A") ) {
		      fieldName = CUtil.Mid( field, 1 );
		    }
		    int sectionIndex = CUtil.StringToInt( source );
		    String subField;
		    if( !type.equalsIgnoreCase("C") && fieldName.indexOf('.') > 0 ) {
		      subField = CUtil.GetField( fieldName, 1, '.' );
		      fieldName = CUtil.GetField( fieldName, 0, '.' );
		    } else {
		      subField = "";
		    }
		    int fieldIndex = CUtil.StringToInt( fieldName );
		    String value;
		    if( sectionIndex == 0 ) {
		      if( fieldIndex >= 0 && fieldIndex < 100 ) {
		        value = variables[ fieldIndex ];
		      } else {
		        value = "";
		      }
		    } else {
		      sectionIndex--;
		      int slot = ensureFieldCapacity( sectionIndex );
		      if( type.equalsIgnoreCase("C") ) {
		        value = evaluateExpression( sections[slot], fieldName );
		      } else {
		        value = CUtil.GetRecordField( sections[slot], fieldIndex );
		      }
		    }
		    if( !subField.equals("") ) {
		      value = CUtil.GetField( value, CUtil.StringToInt( subField ), '\u0007' );
		    }
		    int digits = CUtil.StringToInt( decimals );
		    if( digits >= 0 ) {
		      value = formatThousands( padDecimals( CUtil.DoubleToString( CUtil.Round( CUtil.StringToDouble( value ), digits ), 12, digits ), digits ).replace( ".", decimalSeparator ) );
		    }
		    if( prefix.equalsIgnoreCase("D") ) {
		      if( !value.equals("") ) {
		        value = CUtil.FormatDate( value, dateFormat );
		      }
		    } else if( prefix.equalsIgnoreCase("H") ) {
		      if( !value.equals("") ) {
		        value = CUtil.FormatTime( value, timeFormat );
		      }
		    } else if( prefix.equalsIgnoreCase("M") ) {
		      value = CUtil.Left( value, 4 ) + "-" + CUtil.Mid( value, 4, 2 );
		    } else if( prefix.equalsIgnoreCase("Y") ) {
		      value = CUtil.Left( value, 4 );
		    } else if( prefix.equalsIgnoreCase("A") ) {
		      value = CUtil.Mid( value, 0, 1 ) + CUtil.Mid( value, 10, 1 ) + CUtil.Mid( value, 20, 1 ) + CUtil.Mid( value, 30, 1 );
		    }
		    return value;
		  }

		  /** Maps the current font name and style to a standard PDF font name */
		  void selectPdfFontName() {
		    String name = fontName.toUpperCase();
		    if( name.indexOf("COURIER") >= 0 ) {
		      if( bold ) {
		        if( italic ) {
		          fontName = "Courier-BoldOblique";
		        } else {
		          fontName = "Courier-Bold";
		        }
		      } else if( italic ) {
		        fontName = "Courier-Oblique";
		      } else {
		        fontName = "Courier";
		      }
		    } else if( name.indexOf("HELVETICA") < 0 && name.indexOf("ARIAL") < 0 ) {
		      if( name.indexOf("TIMES") >= 0 ) {
		        if( bold ) {
		          if( italic ) {
		            fontName = "Times-BoldItalic";
		          } else {
		            fontName = "Times-Bold";
		          }
		        } else if( italic ) {
		          fontName = "Times-Italic";
		        } else {
		          fontName = "Times-Roman";
		        }
		      } else if( name.indexOf("SYMBOL") >= 0 ) {
		        fontName = "Symbol";
		      } else if( name.indexOf("ZAP") >= 0 || name.indexOf("DINGBATS") >= 0 ) {
		        fontName = "ZapfDingbats";
		      }
		    } else if( bold ) {
		      if( italic ) {
		        fontName = "Helvetica-BoldOblique";
		      } else {
		        fontName = "Helvetica-Bold";
		      }
		    } else if( italic ) {
		      fontName = "Helvetica-Oblique";
		    } else {
		      fontName = "Helvetica";
		    }
		  }


    /**
     * Prints a 1-bit BMP as bands of 24 lines, three component bytes per column. The header must
     * start with "BM" and have a bit count of exactly 1. Every failure return logs, closes the
     * file and happens before bufferLength is touched.
     */
    boolean printBitmap(String fileName, double intensity) {
        // open the bitmap file
        BmpFileReader file = new BmpFileReader(BUFFER_SIZE);
        if(!file.open(fileName))
        {
            logError(823, "Error opening temporary image file for printing!");
            return false;
        }
        ByteHolder byteHolder = new ByteHolder((byte) 0);
        StringHolder reserved = new StringHolder("");
        StringHolder pictureDataOffset = new StringHolder("");
        StringHolder bitmapInfoSize = new StringHolder("");
        StringHolder widthHolder = new StringHolder("");
        StringHolder heightHolder = new StringHolder("");
        // check the bitmap file header
        // check the 'BM' signature
        if(file.read(2, reserved) != 2)
        {
            logError(824, "Invalid BMP file format!");
            file.close();
            return false;
        }
        if(!reserved.value.equals("BM"))
        {
            logError(825, "Invalid BMP file format!");
            file.close();
            return false;
        }
        // skip the file size and the reserved bytes
        if(file.read(8, reserved) != 8)
        {
            logError(826, "Invalid BMP file format!");
            file.close();
            return false;
        }
        // read the picture data offset
        if(file.read(4, pictureDataOffset) != 4)
        {
            logError(827, "Invalid BMP file format!");
            file.close();
            return false;
        }
        // read the bitmap info header size
        if(file.read(4, bitmapInfoSize) != 4)
        {
            logError(828, "Invalid BMP file format!");
            file.close();
            return false;
        }
        // read the bitmap width
        if(file.read(4, widthHolder) != 4)
        {
            logError(829, "Invalid BMP file format!");
            file.close();
            return false;
        }
        // read the bitmap height
        if(file.read(4, heightHolder) != 4)
        {
            logError(830, "Invalid BMP file format!");
            file.close();
            return false;
        }
        // check the number of color layers
        if(file.read(2, reserved) != 2)
        {
            logError(831, "Invalid BMP file format!");
            file.close();
            return false;
        }
        // check the bits-per-pixel value
        if(file.read(2, reserved) != 2 ||
                !reserved.value.equals(String.valueOf((char)1)+String.valueOf((char)0)))
        {
            logError(832, "Invalid BMP file format!");
            file.close();
            return false;
        }
        // The info header's size, width, height, planes and bit-count fields (4+4+4+2+2 = 16
        // bytes) have already been read. Only the remainder is skipped, so infoSize 40 skips 24
        // bytes.
        int infoSize = (int)packBytes(bitmapInfoSize.value, 4);
        // read the rest of the bitmap header
        if(file.read(infoSize-16, reserved) != infoSize-16)
        {
            logError(833, "Invalid BMP file format!");
            file.close();
            return false;
        }
        // read the first byte after the info header
        if(file.read(1, reserved) != 1)
        {
            logError(834, "Invalid BMP file format!");
            file.close();
            return false;
        }
        // If the first byte after the info header is zero, a clear pixel bit sets a dot. Otherwise
        // a set bit does.
        boolean invertedColors = (reserved.value.charAt(0)==(char)0);
        // The 14 bytes of the file header, the info header and the one palette byte just read are
        // already consumed. The rest up to the data offset is skipped: offset 62 with infoSize 40
        // skips 62-14-40-1 = 7 bytes.
        int paddingSize = (int)packBytes(pictureDataOffset.value, 4)
                - 14 - infoSize - 1;
        // skip any bytes before the picture data
        if(file.read(paddingSize, reserved) != paddingSize)
        {
            logError(835, "Invalid BMP file format!");
            file.close();
            return false;
        }
        // Each row occupies width/8 bytes rounded up, then padded to a multiple of 4. Width 100
        // gives ceil(100/8) = 13 and then 16 bytes, so 3 padding bytes are read and discarded per
        // row.
        int width = (int)packBytes(widthHolder.value, 4);
        int height = (int)packBytes(heightHolder.value, 4);
        // calculate the number of bytes in a line, padding included
        int paddingBytes = (int)(4*Math.ceil(Math.ceil(width/8.0)/4.0));
        // calculate the number of lines read in one step
        int vertStep = 24;
        // calculate the number of horizontal steps
        int horStep = (int)Math.ceil(height/(double)vertStep);
        // Each band emits 12 control bytes (the 9-byte ESC $ / ESC * header plus the 3-byte ESC J)
        // and 3 bytes per column. bufferLength is raised by (horStep-1) bands, lowered by 2 bands
        // per emitted band and raised by (horStep+1) at the end. Because i advances by 24 per
        // band, exactly horStep bands are emitted, so the net change is zero: with horStep 3 it is
        // +2, -6, +4 steps. The value dips while bands are being written.
        int stepLength = 12 + 3*width;
        // increase the buffer length...
        ensureBufferCapacity(horStep*stepLength+stepLength);
        // initialize the temporary storage for bitmap bits
        int[] bitsR = new int[width];
        int[] bitsG = new int[width];
        int[] bitsB = new int[width];
        int[][] bits = new int[3][];
        bits[0] = bitsR;
        bits[1] = bitsG;
        bits[2] = bitsB;
        // the ESCape character
        String escape = String.valueOf((char)27);
        // the length of the bits array to print
        short outputChars = (short)width;
        // increase the print buffer length...
        bufferLength += (horStep-1)*stepLength;
        // find the initial color component and dot
        int mask, colorComponent;
        // When the height is not a multiple of 24, the first band read (the bottom of the image)
        // holds only the height%24 remaining lines, in the top dots of the band: it starts at dot
        // 24-height%24 counted from the bottom. For example, height 50 leaves 2 lines, which start
        // at component 0 and mask 64; height 34 leaves 10, which start at component 1 and mask 64.
        // i starts that many lines below 0, so each later band ends with a whole 24 lines.
        int i = 0;
        if(height%24>0)
        {
            colorComponent = 2-(24-height%24)/8;
            mask = (1 << ((24-height%24)%8));
            i = height%24-24;
        }
        else
        {
            colorComponent = 2;
            mask = 1;
        }
        // for all steps
        // The band arrays are cleared so that bits from the previous band do not carry over, since
        // bits are only ever ORed in.
        while(i < height)
        {
            // zero the temporary bits array
            Arrays.fill(bits[0], 0);
            Arrays.fill(bits[1], 0);
            Arrays.fill(bits[2], 0);
            // for all lines of the current step
            while(true)
            {
                // for all of the bits on the line
                int bitsInCurrentByte;
                int charsInLine = 0;
                int j, k, l;
                // The most significant bit of each byte is the leftmost pixel. Bits beyond width
                // in the last byte of a row are ignored, and k tracks the pixel column across
                // bytes.
                for(j=0,k=0; j<width; j+=8)
                {
                    // read 8 bits = 1 byte from the current line
                    file.readByte(byteHolder);
                    ++charsInLine;
                    // tranfer the bits into the temporary array
                    for(bitsInCurrentByte = 0, l = 128;
                        bitsInCurrentByte < 8 && j+bitsInCurrentByte < width;
                        ++bitsInCurrentByte, l >>= 1, ++k)
                    {
                        if((invertedColors))
                        {
                            if((CUtil.UnsignedByte(byteHolder.value) & l)==0)
                                bits[colorComponent][k] |= mask;
                        }
                        else
                        {
                            if((CUtil.UnsignedByte(byteHolder.value) & l)!=0)
                                bits[colorComponent][k] |= mask;
                        }
                    }
                }
                // skip padding bytes
                for(; charsInLine < paddingBytes; ++charsInLine)
                    file.readByte(byteHolder);
                // calculate the next color component and next mask
                if(mask == 128)
                {
                    // Each line lands one bit higher in the current component byte. After bit 128
                    // it moves to the next component toward bits[0]. So one band fills bits[2],
                    // then bits[1], then bits[0], eight lines each, 24 in all.
                    --colorComponent;
                    mask = 1;
                }
                else
                    mask <<= 1;
                // the step is not complete;
                // proceed to the next line
                if(colorComponent >= 0 && ((2-colorComponent)*8)+i<=height)
                    continue;
                // all of the lines of the step have been read
                // print the line
                // begin running in the 24nn mode
                writeString(escape+"$"+toLittleEndianWord((int)intensity)+escape
                    +"*!"+String.valueOf((char)(outputChars%256))+String.valueOf((char)(outputChars/256)));
                // Each column goes out as three bytes, bits[0] first and bits[2] last. No value
                // exceeds 255 because only masks up to 128 are ORed in.
                for(k=0; k<outputChars; ++k)
                {
                    writeChar((char)bits[0][k]);
                    writeChar((char)bits[1][k]);
                    writeChar((char)bits[2][k]);
                }
                writeString(escape+"J"+String.valueOf((char)0));
                // compensate for the test printing buffer
                bufferLength -= 2*stepLength;
                // skip to the next step
                i+=24;
                // The next band always starts at component 2, bit 0. Only the first band can start
                // part-way.
                colorComponent = 3-1;
                mask = 1;
                break;
            }
        }
        // compensate for the test printing buffer length
        bufferLength += (horStep+1)*stepLength;
        // close the Bitmap file
        file.close();
        return true;
    }

    /**
     * Handles the conditional print commands IF, IA (and), IO (or), EL (else) and /IF (end). A
     * wrong argument count logs an error and returns false without changing printEnabled. An
     * unknown command returns true and changes nothing.
     */
    boolean evaluateCondition(StringHolder condition, String[] parameters, IntRef argCount)
    {
        // execute the logical operation
        if(condition.value.equalsIgnoreCase("IF"))
        {
            int firstFieldValue;
            // IF command; check the number of parameters
            if(argCount.value != 4)
            {
                logError(19, CDadosCarregados.getMessage(5,
                        "IF", -1, ""));
                return false;
            }
            // The left operand is a field formatted from parameters 0 and 1. Parameter 2 is the
            // operator code and parameter 3 is the right operand.
            String leftVal = formatFieldValue(parameters[0], parameters[1], "N", "-1");
            String rightVal = parameters[3];

            // A value starting with a quote loses its first and last characters, whatever the last
            // one is.
            if(rightVal.startsWith("'"))
            {
                rightVal = CUtil.Left(rightVal, rightVal.length()-1);
                rightVal = CUtil.Right(rightVal, rightVal.length()-1);
            }
            // The right operand is resolved in a fixed order. A quoted value is stripped first,
            // then "[MM", "[<MM" and "[<RVAR" are tried in turn on the current value. A quoted
            // marker or a variable whose text starts with a later marker is therefore resolved
            // again.
            if(CUtil.Left(rightVal, 3).equalsIgnoreCase("[MM"))
            {
                rightVal = CUtil.Left(rightVal, rightVal.length()-1);
                firstFieldValue = CUtil.StringToInt(CUtil.Right(rightVal, rightVal.length()-3));
                // "[MM5]" yields index 5. Any index outside 0-99, including a non-numeric one as
                // StringToInt reads it, makes the operand empty.
                if(firstFieldValue>=0 && firstFieldValue<100)
                    rightVal = variables[firstFieldValue];
                else
                    rightVal = "";
            }
            // "[<MM12>]" loses its last two and first four characters, giving index 12.
            if(CUtil.Left(rightVal, 4).equalsIgnoreCase("[<MM"))
            {
                rightVal = CUtil.Left(rightVal, rightVal.length()-2);
                firstFieldValue = CUtil.StringToInt(CUtil.Right(rightVal, rightVal.length()-4));
                if(firstFieldValue>=0 && firstFieldValue<100)
                    rightVal = variables[firstFieldValue];
                else
                    rightVal = "";
            }
            // "[<RVAR(7)>]" loses three trailing and seven leading characters. "[<RVAR7>]" loses
            // two and six. Both give index 7.
            if(CUtil.Left(rightVal, 6).equalsIgnoreCase("[<RVAR"))
            {
                if(CUtil.Left(rightVal, 7).equalsIgnoreCase("[<RVAR("))
                {
                    rightVal = CUtil.Left(rightVal, rightVal.length()-3);
                    firstFieldValue = CUtil.StringToInt(CUtil.Right(rightVal, rightVal.length()-7));
                }
                else
                {
                    rightVal = CUtil.Left(rightVal, rightVal.length()-2);
                    firstFieldValue = CUtil.StringToInt(CUtil.Right(rightVal, rightVal.length()-6));
                }
                if(firstFieldValue>=0 && firstFieldValue<100)
                    rightVal = variables[firstFieldValue];
                else
                    rightVal = "";
            }
            // Codes A to F compare both sides as numbers through StringToDouble. G and H compare
            // the exact strings, case-sensitively.
            if(parameters[2].equalsIgnoreCase("A"))//greater than
                printEnabled = CUtil.StringToDouble(leftVal) >
                        CUtil.StringToDouble(rightVal);
            else if(parameters[2].equalsIgnoreCase("B"))//less than
                printEnabled = CUtil.StringToDouble(leftVal) <
                        CUtil.StringToDouble(rightVal);
            else if(parameters[2].equalsIgnoreCase("C"))//equal to
                printEnabled = CUtil.StringToDouble(leftVal) ==
                        CUtil.StringToDouble(rightVal);
            else if(parameters[2].equalsIgnoreCase("D"))//great than or equal to
                printEnabled = CUtil.StringToDouble(leftVal) >=
                        CUtil.StringToDouble(rightVal);
            else if(parameters[2].equalsIgnoreCase("E"))//less than or equal to
                printEnabled = CUtil.StringToDouble(leftVal) <=
                        CUtil.StringToDouble(rightVal);
            else if(parameters[2].equalsIgnoreCase("F"))//not equal to
                printEnabled = CUtil.StringToDouble(leftVal) !=
                        CUtil.StringToDouble(rightVal);
            else if(parameters[2].equalsIgnoreCase("G"))//string equality
                printEnabled = leftVal.equals(rightVal);
            else if(parameters[2].equalsIgnoreCase("H"))//string not equal
                printEnabled = !leftVal.equals(rightVal);
            // An unrecognized operator code leaves printEnabled as it was and still reports
            // success.
            return true;
        }
        else if(condition.value.equalsIgnoreCase("IA"))
        {
            int firstFieldValue, secondFieldValue;
            // Both halves default to true, so an unrecognized operator code counts as a met
            // condition.
            boolean first = true;
            // IAnd command; check the number of parameters
            if(argCount.value != 8)
            {
                logError(20, CDadosCarregados.getMessage(5,
                        "IA", -1, ""));
                return false;
            }
            String leftVal = formatFieldValue(parameters[0], parameters[1], "N", "-1");
            String rightVal = parameters[3];

            if(rightVal.startsWith("'"))
            {
                rightVal = CUtil.Left(rightVal, rightVal.length()-1);
                rightVal = CUtil.Right(rightVal, rightVal.length()-1);
            }
            if(CUtil.Left(rightVal, 3).equalsIgnoreCase("[MM"))
            {
                rightVal = CUtil.Left(rightVal, rightVal.length()-1);
                firstFieldValue = CUtil.StringToInt(CUtil.Right(rightVal, rightVal.length()-3));
                if(firstFieldValue>=0 && firstFieldValue<100)
                    rightVal = variables[firstFieldValue];
                else
                    rightVal = "";
            }
            if(CUtil.Left(rightVal, 4).equals("[<MM"))
            {
                rightVal = CUtil.Left(rightVal, rightVal.length()-2);
                firstFieldValue = CUtil.StringToInt(CUtil.Right(rightVal, rightVal.length()-4));
                if(firstFieldValue>=0 && firstFieldValue<100)
                    rightVal = variables[firstFieldValue];
                else
                    rightVal = "";
            }
            if(CUtil.Left(rightVal, 6).equals("[<RVAR"))
            {
                if(CUtil.Left(rightVal, 7).equals("[<RVAR("))
                {
                    rightVal = CUtil.Left(rightVal, rightVal.length()-3);
                    firstFieldValue = CUtil.StringToInt(CUtil.Right(rightVal, rightVal.length()-7));
                }
                else
                {
                    rightVal = CUtil.Left(rightVal, rightVal.length()-2);
                    firstFieldValue = CUtil.StringToInt(CUtil.Right(rightVal, rightVal.length()-6));
                }
                if(firstFieldValue>=0 && firstFieldValue<100)
                    rightVal = variables[firstFieldValue];
                else
                    rightVal = "";
            }
            if(parameters[2].equalsIgnoreCase("A"))//greater than
                first = CUtil.StringToDouble(leftVal) >
                        CUtil.StringToDouble(rightVal);
            else if(parameters[2].equalsIgnoreCase("B"))//less than
                first = CUtil.StringToDouble(leftVal) <
                        CUtil.StringToDouble(rightVal);
            else if(parameters[2].equalsIgnoreCase("C"))//equal to
                first = CUtil.StringToDouble(leftVal) ==
                        CUtil.StringToDouble(rightVal);
            else if(parameters[2].equalsIgnoreCase("D"))//greater than or equal to
                first = CUtil.StringToDouble(leftVal) >=
                        CUtil.StringToDouble(rightVal);
            else if(parameters[2].equalsIgnoreCase("E"))//less than or equal to
                first = CUtil.StringToDouble(leftVal) <=
                        CUtil.StringToDouble(rightVal);
            else if(parameters[2].equalsIgnoreCase("F"))//not equal to
                first = CUtil.StringToDouble(leftVal) !=
                        CUtil.StringToDouble(rightVal);
            else if(parameters[2].equalsIgnoreCase("G"))//string equality
                first = leftVal.equals(rightVal);
            else if(parameters[2].equalsIgnoreCase("H"))//string not equal
                first = !leftVal.equals(rightVal);

            boolean second = true;

            // The second condition uses parameters 4 to 7 in the same layout as the first.
            leftVal = formatFieldValue(parameters[4], parameters[5], "N", "-1");
            rightVal = parameters[7];
            if(rightVal.startsWith("'"))
            {
                rightVal = CUtil.Left(rightVal, rightVal.length()-1);
                rightVal = CUtil.Right(rightVal, rightVal.length()-1);
            }
            if(CUtil.Left(rightVal, 3).equalsIgnoreCase("[MM"))
            {
                rightVal = CUtil.Left(rightVal, rightVal.length()-1);
                secondFieldValue = CUtil.StringToInt(CUtil.Right(rightVal, rightVal.length()-3));
                if(secondFieldValue>=0 && secondFieldValue<100)
                    rightVal = variables[secondFieldValue];
                else
                    rightVal = "";
            }
            if(CUtil.Left(rightVal, 4).equalsIgnoreCase("[<MM"))
            {
                rightVal = CUtil.Left(rightVal, rightVal.length()-2);
                secondFieldValue = CUtil.StringToInt(CUtil.Right(rightVal, rightVal.length()-4));
                if(secondFieldValue>=0 && secondFieldValue<100)
                    rightVal = variables[secondFieldValue];
                else
                    rightVal = "";
            }
            if(CUtil.Left(rightVal, 6).equalsIgnoreCase("[<RVAR"))
            {
                if(CUtil.Left(rightVal, 7).equalsIgnoreCase("[<RVAR("))
                {
                    rightVal = CUtil.Left(rightVal, rightVal.length()-3);
                    secondFieldValue = CUtil.StringToInt(CUtil.Right(rightVal, rightVal.length()-7));
                }
                else
                {
                    rightVal = CUtil.Left(rightVal, rightVal.length()-2);
                    secondFieldValue = CUtil.StringToInt(CUtil.Right(rightVal, rightVal.length()-6));
                }
                if(secondFieldValue>=0 && secondFieldValue<100)
                    rightVal = variables[secondFieldValue];
                else
                    rightVal = "";
            }
            if(parameters[6].equalsIgnoreCase("A"))//greater than
                second = CUtil.StringToDouble(leftVal) >
                        CUtil.StringToDouble(rightVal);
            else if(parameters[6].equalsIgnoreCase("B"))//less than
                second = CUtil.StringToDouble(leftVal) <
                        CUtil.StringToDouble(rightVal);
            else if(parameters[6].equalsIgnoreCase("C"))//equal to
                second = CUtil.StringToDouble(leftVal) ==
                        CUtil.StringToDouble(rightVal);
            else if(parameters[6].equalsIgnoreCase("D"))//greater than or equal to
                second = CUtil.StringToDouble(leftVal) >=
                        CUtil.StringToDouble(rightVal);
            else if(parameters[6].equalsIgnoreCase("E"))//less than or equal to
                second = CUtil.StringToDouble(leftVal) <=
                        CUtil.StringToDouble(rightVal);
            else if(parameters[6].equalsIgnoreCase("F"))//not equal to
                second = CUtil.StringToDouble(leftVal) !=
                        CUtil.StringToDouble(rightVal);
            else if(parameters[6].equalsIgnoreCase("G"))//string equality
                second = leftVal.equals(rightVal);
            else if(parameters[6].equalsIgnoreCase("H"))//string not equal
                second = !leftVal.equals(rightVal);

            // Both halves are always evaluated before they are combined.
            printEnabled = first&second;
            return true;
        }
        else if(condition.value.equalsIgnoreCase("IO"))
        {
            int firstFieldValue, secondFieldValue;
            boolean first = true;

            // IOr command; check the number of parameters
            if(argCount.value != 8)
            {
                logError(21, CDadosCarregados.getMessage(5,
                        "IO", -1, ""));
                return false;
            }
            String leftVal = formatFieldValue(parameters[0], parameters[1], "N", "-1");
            String rightVal = parameters[3];

            if(rightVal.startsWith("'"))
            {
                rightVal = CUtil.Left(rightVal, rightVal.length()-1);
                rightVal = CUtil.Right(rightVal, rightVal.length()-1);
            }
            if(CUtil.Left(rightVal, 3).equalsIgnoreCase("[MM"))
            {
                rightVal = CUtil.Left(rightVal, rightVal.length()-1);
                firstFieldValue = CUtil.StringToInt(CUtil.Right(rightVal, rightVal.length()-3));
                if(firstFieldValue>=0 && firstFieldValue<100)
                    rightVal = variables[firstFieldValue];
                else
                    rightVal = "";
            }
            if(CUtil.Left(rightVal, 4).equals("[<MM"))
            {
                rightVal = CUtil.Left(rightVal, rightVal.length()-2);
                firstFieldValue = CUtil.StringToInt(CUtil.Right(rightVal, rightVal.length()-4));
                if(firstFieldValue>=0 && firstFieldValue<100)
                    rightVal = variables[firstFieldValue];
                else
                    rightVal = "";
            }
            if(CUtil.Left(rightVal, 6).equals("[<RVAR"))
            {
                if(CUtil.Left(rightVal, 7).equals("[<RVAR("))
                {
                    rightVal = CUtil.Left(rightVal, rightVal.length()-3);
                    firstFieldValue = CUtil.StringToInt(CUtil.Right(rightVal, rightVal.length()-7));
                }
                else
                {
                    rightVal = CUtil.Left(rightVal, rightVal.length()-2);
                    firstFieldValue = CUtil.StringToInt(CUtil.Right(rightVal, rightVal.length()-6));
                }
                if(firstFieldValue>=0 && firstFieldValue<100)
                    rightVal = variables[firstFieldValue];
                else
                    rightVal = "";
            }
            if(parameters[2].equalsIgnoreCase("A"))//greater than
                first = CUtil.StringToDouble(leftVal)>CUtil.StringToDouble(rightVal);
            else if(parameters[2].equalsIgnoreCase("B"))//less than
                first = CUtil.StringToDouble(leftVal)<CUtil.StringToDouble(rightVal);
            else if(parameters[2].equalsIgnoreCase("C"))//equal to
                first = CUtil.StringToDouble(leftVal)==CUtil.StringToDouble(rightVal);
            else if(parameters[2].equalsIgnoreCase("D"))//greater than or equal to
                first = CUtil.StringToDouble(leftVal)>=CUtil.StringToDouble(rightVal);
            else if(parameters[2].equalsIgnoreCase("E"))//less than or equal to
                first = CUtil.StringToDouble(leftVal)<=CUtil.StringToDouble(rightVal);
            else if(parameters[2].equalsIgnoreCase("F"))//not equal to
                first = CUtil.StringToDouble(leftVal)!=CUtil.StringToDouble(rightVal);
            else if(parameters[2].equalsIgnoreCase("G"))//string equality
                first = leftVal.equals(rightVal);
            else if(parameters[2].equalsIgnoreCase("H"))//string not equal
                first = !leftVal.equals(rightVal);

            boolean second = true;
            leftVal = formatFieldValue(parameters[4], parameters[5], "N", "-1");
            rightVal = parameters[7];
            if(rightVal.startsWith("'"))
            {
                rightVal = CUtil.Left(rightVal, rightVal.length()-1);
                rightVal = CUtil.Right(rightVal, rightVal.length()-1);
            }
            if(CUtil.Left(rightVal, 3).equalsIgnoreCase("[MM"))
            {
                rightVal = CUtil.Left(rightVal, rightVal.length()-1);
                secondFieldValue = CUtil.StringToInt(CUtil.Right(rightVal, rightVal.length()-3));
                if(secondFieldValue>=0 && secondFieldValue<100)
                    rightVal = variables[secondFieldValue];
                else
                    rightVal = "";
            }
            if(CUtil.Left(rightVal, 4).equalsIgnoreCase("[<MM"))
            {
                rightVal = CUtil.Left(rightVal, rightVal.length()-2);
                secondFieldValue = CUtil.StringToInt(CUtil.Right(rightVal, rightVal.length()-4));
                if(secondFieldValue>=0 && secondFieldValue<100)
                    rightVal = variables[secondFieldValue];
                else
                    rightVal = "";
            }
            if(CUtil.Left(rightVal, 6).equalsIgnoreCase("[<RVAR"))
            {
                if(CUtil.Left(rightVal, 7).equalsIgnoreCase("[<RVAR("))
                {
                    rightVal = CUtil.Left(rightVal, rightVal.length()-3);
                    secondFieldValue = CUtil.StringToInt(CUtil.Right(rightVal, rightVal.length()-7));
                }
                else
                {
                    rightVal = CUtil.Left(rightVal, rightVal.length()-2);
                    secondFieldValue = CUtil.StringToInt(CUtil.Right(rightVal, rightVal.length()-6));
                }
                if(secondFieldValue>=0 && secondFieldValue<100)
                    rightVal = variables[secondFieldValue];
                else
                    rightVal = "";
            }
            if(parameters[6].equalsIgnoreCase("A"))//greater than
                second = CUtil.StringToDouble(leftVal)>CUtil.StringToDouble(rightVal);
            else if(parameters[6].equalsIgnoreCase("B"))//less than
                second = CUtil.StringToDouble(leftVal) <CUtil.StringToDouble(rightVal);
            else if(parameters[6].equalsIgnoreCase("C"))//equal to
                second = CUtil.StringToDouble(leftVal)==CUtil.StringToDouble(rightVal);
            else if(parameters[6].equalsIgnoreCase("D"))//greater than or equal to
                second = CUtil.StringToDouble(leftVal)>=CUtil.StringToDouble(rightVal);
            else if(parameters[6].equalsIgnoreCase("E"))//less than or equal to
                second = CUtil.StringToDouble(leftVal)<=CUtil.StringToDouble(rightVal);
            else if(parameters[6].equalsIgnoreCase("F"))//not equal to
                second = CUtil.StringToDouble(leftVal)!=CUtil.StringToDouble(rightVal);
            else if(parameters[6].equalsIgnoreCase("G"))//string equality
                second = leftVal.equals(rightVal);
            else if(parameters[6].equalsIgnoreCase("H"))//string not equal
                second = !leftVal.equals(rightVal);

            // Printing is enabled if either condition holds.
            printEnabled = first|second;
            return true;
        }
        else if(condition.value.equalsIgnoreCase("EL"))
        {
            if(argCount.value != 0)
            {
                logError(1005, CDadosCarregados.getMessage(5,
                        "EL", -1, ""));
                return false;
            }
            // ELse command - toggle the printEnabled state
            printEnabled = !printEnabled;
            return true;
        }
        else if(condition.value.equalsIgnoreCase("/IF"))
        {
            if(argCount.value != 0)
            {
                logError(22, CDadosCarregados.getMessage(5,
                        "/IF", -1, ""));
                return false;
            }
            // close the IF block;
            // re-enable printing
            printEnabled = true;
            // This sets true regardless of any enclosing block, so a nested /IF also re-enables
            // printing for the outer block.
            return true;
        }
        return true;
    }


	// Sends a monochrome (1 bit per pixel) BMP file to the printer as raster graphics
	boolean printBmpFile(String fileName)
	{
		BmpFileReader file = new BmpFileReader(BUFFER_SIZE);
		if (!file.open(fileName))
		{
			logError(849, "Error opening temporary image file for printing!");
			return false;
		}
		ByteHolder pixelByte = new ByteHolder((byte) 0);
		StringHolder data = new StringHolder("");
		StringHolder dataOffset = new StringHolder("");
		StringHolder headerSize = new StringHolder("");
		StringHolder imageWidth = new StringHolder("");
		StringHolder imageHeight = new StringHolder("");
		if (file.read(2, data) != 2)
		{
			logError(850, "Invalid BMP file format!");
			file.close();
			return false;
		}
		if (!data.value.equals("BM"))
		{
			logError(851, "Invalid BMP file format!");
			file.close();
			return false;
		}
		// file size and reserved fields
		if (file.read(8, data) != 8)
		{
			logError(852, "Invalid BMP file format!");
			file.close();
			return false;
		}
		if (file.read(4, dataOffset) != 4)
		{
			logError(853, "Invalid BMP file format!");
			file.close();
			return false;
		}
		if (file.read(4, headerSize) != 4)
		{
			logError(854, "Invalid BMP file format!");
			file.close();
			return false;
		}
		if (file.read(4, imageWidth) != 4)
		{
			logError(858, "Invalid BMP file format!");
			file.close();
			return false;
		}
		if (file.read(4, imageHeight) != 4)
		{
			logError(856, "Invalid BMP file format!");
			file.close();
			return false;
		}
		// color planes
		if (file.read(2, data) != 2)
		{
			logError(857, "Invalid BMP file format!");
			file.close();
			return false;
		}
		// bits per pixel must be 1
		if (file.read(2, data) == 2 && data.value.equals(String.valueOf('\u0001') + String.valueOf('\0')))
		{
			int headerLength = (int) packBytes(headerSize.value, 4);
			if (headerLength < 16)
			{
				logError(859, "Invalid BMP file format!");
				file.close();
				return false;
			}
			int remainingHeader = headerLength - 16;
			if (file.read(remainingHeader, data) != remainingHeader)
			{
				logError(859, "Invalid BMP file format!");
				file.close();
				return false;
			}
			// first byte of the palette: if color 0 is black the bits are inverted
			if (file.read(1, data) != 1)
			{
				logError(860, "Invalid BMP file format!");
				file.close();
				return false;
			}
			boolean invert;
			if (data.value.charAt(0) == '\0')
			{
				invert = true;
			}
			else
			{
				invert = false;
			}
			int gapLength = (int) packBytes(dataOffset.value, 4) - 14 - headerLength - 1;
			if (gapLength < 0 || file.read(gapLength, data) != gapLength)
			{
				logError(861, "Invalid BMP file format!");
				file.close();
				return false;
			}
			int width = (int) packBytes(imageWidth.value, 4);
			int height = (int) packBytes(imageHeight.value, 4);
			if (width <= 0 || height <= 0)
			{
				logError(858, "Invalid BMP file format!");
				file.close();
				return false;
			}
			double bytesPerRow = Math.ceil(width / 8.0);
			double imageSize = height * bytesPerRow;
			// rows in a BMP file are padded to 4 bytes
			int paddedRowLength = (int) Math.ceil(bytesPerRow / 4.0) * 4;
			if ((double) paddedRowLength * height + 8.0 * height + bufferLength > Integer.MAX_VALUE)
			{
				logError(858, "Invalid BMP file format!");
				file.close();
				return false;
			}
			// masks for the unused bits of the last byte of a row
			byte[] lastByteMasks = {-1, -2, -4, -8, -16, -32, -64, -128, 0};
			String esc = String.valueOf('\u001b');
			int bufferSize = CDadosCarregados.printerBufferSize;
			if (CDadosCarregados.printerType == -29)
			{
				int rowsPerBlock = 248;
				if (height > 248)
				{
					int blockCount = height / 248;
					int lastBlockRows = height % 248;
				}
				else
				{
					rowsPerBlock = height;
				}
				int row = 0;
				byte lastByte = 0;
				while (row < height)
				{
					int blockRows = Math.min(rowsPerBlock, height - row);
					int rowBytes = (int) bytesPerRow;
					String widthChar = String.valueOf((char) rowBytes);
					char blockRowsChar = (char) blockRows;
					writeString(esc + "X3" + widthChar + String.valueOf(blockRowsChar));
					// run-length compression of the block
					String run = "";
					int column = 0;
					int repeatCount = -1;
					int rowPosition = 0;
					int blockRow = 0;
					while (file.readByte(pixelByte))
					{
						double lastColumn = bytesPerRow - 1.0;
						if (column < lastColumn)
						{
							if (invert)
							{
								pixelByte.value = (byte) ~CUtil.UnsignedByte(pixelByte.value);
							}
						}
						else if (column == lastColumn)
						{
							if (invert)
							{
								pixelByte.value = (byte) ~CUtil.UnsignedByte(pixelByte.value);
							}
							pixelByte.value = (byte) (CUtil.UnsignedByte(pixelByte.value) & CUtil.UnsignedByte(lastByteMasks[(int) (bytesPerRow * 8.0 - width)]));
						}
						if (column >= bytesPerRow)
						{
							// the row's padding bytes are read but not sent
						}
						else if (repeatCount == -1)
						{
							run = String.valueOf((char) pixelByte.value);
							lastByte = pixelByte.value;
							repeatCount = 0;
						}
						else
						{
							if (lastByte == pixelByte.value)
							{
								repeatCount++;
								run = run + String.valueOf((char) pixelByte.value);
							}
							else
							{
								if (repeatCount >= 2)
								{
									int runLength = repeatCount + 1;
									if (run.length() > runLength)
									{
										writeString(String.valueOf((char) (run.length() + 128 - runLength))
												+ CUtil.Left(run, run.length() - runLength));
									}
									repeatCount += 192;
									writeString(String.valueOf((char) (repeatCount + 1)) + CUtil.Right(run, 1));
									run = String.valueOf((char) pixelByte.value);
									lastByte = pixelByte.value;
								}
								else
								{
									run = run + String.valueOf((char) pixelByte.value);
									lastByte = pixelByte.value;
								}
								repeatCount = 0;
							}
							if (run.length() >= 62 && repeatCount < 2 || repeatCount + 1 >= 62)
							{
								if (repeatCount >= 2)
								{
									int runLength = repeatCount + 1;
									if (run.length() > runLength)
									{
										writeString(String.valueOf((char) (run.length() + 128 - runLength))
												+ CUtil.Left(run, run.length() - runLength));
									}
									repeatCount += 192;
									writeString(String.valueOf((char) (repeatCount + 1)) + CUtil.Right(run, 1));
								}
								else
								{
									writeString(String.valueOf((char) (run.length() + 128)) + CUtil.Left(run, run.length()));
								}
								run = "";
								repeatCount = -1;
							}
						}
						rowPosition++;
						column++;
						if (rowPosition >= paddedRowLength)
						{
							if (run.length() > 0)
							{
								if (repeatCount >= 2)
								{
									int runLength = repeatCount + 1;
									if (run.length() > runLength)
									{
										writeString(String.valueOf((char) (run.length() + 128 - runLength))
												+ CUtil.Left(run, run.length() - runLength));
									}
									repeatCount += 192;
									writeString(String.valueOf((char) (repeatCount + 1)) + CUtil.Right(run, 1));
								}
								else
								{
									writeString(String.valueOf((char) (run.length() + 128)) + CUtil.Left(run, run.length()));
								}
								run = "";
								repeatCount = -1;
							}
							row++;
							blockRow++;
							column = 0;
							rowPosition = 0;
						}
						if (blockRow >= rowsPerBlock)
						{
							break;
						}
					}
					writeString(esc + "X2" + String.valueOf(blockRowsChar));
				}
			}
			else
			{
				int rowsPerBlock;
				boolean split;
				if (bufferSize > 0)
				{
					bufferSize -= 100;
					rowsPerBlock = Math.max(1, (bufferSize <= 0 ? 1028 : bufferSize) / paddedRowLength);
					split = height > rowsPerBlock;
				}
				else
				{
					split = false;
					rowsPerBlock = 0;
				}
				int blockCount;
				if (split)
				{
					blockCount = height / rowsPerBlock;
					if (height % rowsPerBlock > 0)
					{
						blockCount++;
					}
				}
				else
				{
					rowsPerBlock = height;
					blockCount = 1;
				}
				int headerBytes = blockCount * 8;
				ensureBufferCapacity((int) (headerBytes + imageSize));
				// BMP rows are stored bottom-up, so blocks and rows are placed backwards in the buffer
				int blockEnd;
				int imageEnd = blockEnd = headerBytes + (bufferLength + (int) imageSize);
				int row = 0;
				while (row < height)
				{
					int blockRows = Math.min(rowsPerBlock, height - row);
					int blockBytes = (int) (blockRows * bytesPerRow);
					blockEnd = bufferLength = blockEnd - (blockBytes + 8);
					String gs = String.valueOf('\u001d');
					String zero = String.valueOf('\0');
					int rowBytes = (int) bytesPerRow;
					writeString(gs + "v0" + zero + String.valueOf((char) (rowBytes % 256)) + String.valueOf((char) (rowBytes / 256))
							+ String.valueOf((char) (blockRows % 256)) + String.valueOf((char) (blockRows / 256)));
					int rowStart = bufferLength = bufferLength + blockBytes - rowBytes;
					int rowPosition = 0;
					int column = 0;
					int blockRow = 0;
					while (file.readByte(pixelByte))
					{
						double lastColumn = bytesPerRow - 1.0;
						if (column < lastColumn)
						{
							if (invert)
							{
								pixelByte.value = (byte) ~CUtil.UnsignedByte(pixelByte.value);
							}
						}
						else if (column == lastColumn)
						{
							if (invert)
							{
								pixelByte.value = (byte) ~CUtil.UnsignedByte(pixelByte.value);
							}
							pixelByte.value = (byte) (CUtil.UnsignedByte(pixelByte.value) & CUtil.UnsignedByte(lastByteMasks[(int) (bytesPerRow * 8.0 - width)]));
						}
						// the row's padding bytes are read but not sent
						if (column < bytesPerRow)
							writeByte(pixelByte.value);
						rowPosition++;
						column++;
						if (rowPosition >= paddedRowLength)
						{
							rowStart = bufferLength = (int) (rowStart - bytesPerRow);
							row++;
							blockRow++;
							rowPosition = 0;
							column = 0;
						}
						if (blockRow >= rowsPerBlock)
						{
							break;
						}
					}
				}
				bufferLength = imageEnd;
			}
			writeString("\r");
			file.close();
			return true;
		}
		logError(858, "Invalid BMP file format!");
		file.close();
		return false;
	}

	boolean printListCanvas(int section, BitmapCanvasPair job, boolean toPreview, boolean toPdf)
	{
		StringHolder line = new StringHolder("");
		String[] fields = new String[60];
		IntRef position = new IntRef(0);
		listReadPos[section] = 0;
		while (!sections[section].eof)
		{
			if (listSteps[section] > 0.0)
			{
				ensureRoomCanvas(-2.0, listSteps[section], job, toPreview, toPdf);
			}
			double startPosition = currentY;
			int startPage = pageNumber;
			while (processCanvasCommand(line, fields, position, job, toPreview, toPdf, false))
			{
			}
			double usedHeight = currentY - startPosition;
			offsetX += listSteps[section];
			// fill up to the section's height when it stayed on the same page
			if (usedHeight < listSteps[section] && usedHeight > 0.0 && startPage == pageNumber)
			{
				currentY += listSteps[section] - usedHeight;
			}
			listReadPos[section] = 0;
			CUtil.MoveNext(sections[section]);
		}
		offsetX -= listSteps[section];
		listReadPos[section] = -1;
		return true;
	}

	// two-byte little-endian value
	String toLittleEndianWord(int value)
	{
		return String.valueOf((char) (value % 256)) + String.valueOf((char) (value / 256));
	}

	boolean printListPlain(int section)
	{
		StringHolder line = new StringHolder("");
		String[] fields = new String[60];
		IntRef position = new IntRef(0);
		listReadPos[section] = 0;
		while (!sections[section].eof)
		{
			while (processPlainCommand(line, fields, position))
			{
			}
			offsetX += listSteps[section];
			listReadPos[section] = 0;
			CUtil.MoveNext(sections[section]);
		}
		offsetX -= listSteps[section];
		listReadPos[section] = -1;
		return true;
	}

	double getCharacterWidth()
	{
		double width = 24.0;
		if (fontName.startsWith("1") || fontName.startsWith("b") || fontName.startsWith("B") || !fontName.startsWith("2") && fontName.startsWith("3"))
		{
			width = 17.0;
		}
		if (fontSize < 1.0)
		{
			fontSize = 1.0;
		}
		else if (fontSize > 8.0)
		{
			fontSize = 1.0;
		}
		fontSize = Math.floor(fontSize);
		if (fontSize == 2.0)
		{
			width *= 2.0;
		}
		else if (fontSize == 3.0)
		{
			width *= 2.0;
		}
		else if (fontSize == 4.0)
		{
			width *= 3.0;
		}
		else if (fontSize == 5.0)
		{
			width *= 4.0;
		}
		else if (fontSize == 6.0)
		{
			width *= 5.0;
		}
		else if (fontSize == 7.0)
		{
			width *= 6.0;
		}
		else if (fontSize == 8.0)
		{
			width *= 7.0;
		}
		return width / scaleFactor + 1.0;
	}

	boolean printListHpdf(int section)
	{
		StringHolder line = new StringHolder("");
		String[] fields = new String[60];
		IntRef position = new IntRef(0);
		listReadPos[section] = 0;
		busy = false;
		while (!sections[section].eof)
		{
			if (listSteps[section] > 0.0)
			{
				ensureRoomHpdf(-2.0, listSteps[section], headerText.equals(""));
			}
			double startPosition = currentY;
			int startPage = pageNumber;
			while (processHpdfCommand(line, fields, position))
			{
			}
			double usedHeight = currentY - startPosition;
			offsetX += listSteps[section];
			// fill up to the section's height when it stayed on the same page
			if (usedHeight < listSteps[section] && usedHeight > 0.0 && startPage == pageNumber)
			{
				currentY += listSteps[section] - usedHeight;
			}
			listReadPos[section] = 0;
			CUtil.MoveNext(sections[section]);
		}
		busy = false;
		offsetX -= listSteps[section];
		listReadPos[section] = -1;
		return true;
	}

	double getLineHeight()
	{
		if (CDadosCarregados.printerType == -4)
		{
			return -1.0;
		}
		double height;
		if (fontName.equals("0"))
		{
			height = 450.0;
			if (fontSize == 0.0 || fontSize == 1.0)
			{
				height = 9.0;
			}
			else if (fontSize == 2.0 || fontSize == 3.0 || fontSize == 4.0)
			{
				height = 18.0;
			}
			else if (fontSize == 5.0 || fontSize == 6.0)
			{
				height = 36.0;
			}
			height += 8.0;
		}
		else if (fontName.equals("1"))
		{
			height = 48.0;
		}
		else if (fontName.equals("2"))
		{
			height = 450.0;
			if (fontSize == 0.0)
			{
				height = 12.0;
			}
			else if (fontSize == 1.0)
			{
				height = 24.0;
			}
		}
		else if (fontName.equals("4"))
		{
			height = fontSize == 0.0 ? 47.0 : 450.0;
			if (fontSize == 1.0)
			{
				height = 94.0;
			}
			if (fontSize == 2.0)
			{
				height = 45.0;
			}
			if (fontSize == 3.0)
			{
				height = 90.0;
			}
			if (fontSize == 4.0)
			{
				height = 180.0;
			}
			if (fontSize == 5.0)
			{
				height = 270.0;
			}
			if (fontSize == 6.0)
			{
				height = 360.0;
			}
			if (fontSize == 7.0)
			{
				height = 450.0;
			}
		}
		else if (fontName.equals("5"))
		{
			height = 450.0;
			if (fontSize == 0.0)
			{
				height = 28.0;
			}
			else if (fontSize == 1.0)
			{
				height = 52.0;
			}
			else if (fontSize == 2.0)
			{
				height = 46.0;
			}
			else if (fontSize == 3.0)
			{
				height = 92.0;
			}
		}
		else if (fontName.equals("6"))
		{
			height = 27.0;
		}
		else if (fontName.equals("7"))
		{
			height = fontSize == 0.0 ? 24.0 : 450.0;
			if (fontSize == 1.0)
			{
				height = 48.0;
			}
		}
		else
		{
			height = scaleFactor;
		}
		return height / scaleFactor;
	}

	boolean printListEscPos(int section)
	{
		StringHolder line = new StringHolder("");
		String[] fields = new String[60];
		IntRef position = new IntRef(0);
		listReadPos[section] = 0;
		while (!sections[section].eof)
		{
			while (processEscPosCommand(line, fields, position))
			{
			}
			offsetX += listSteps[section];
			listReadPos[section] = 0;
			CUtil.MoveNext(sections[section]);
		}
		offsetX -= listSteps[section];
		listReadPos[section] = -1;
		return true;
	}


	/**
	 * Runs one parsed report command and reports success; every failure path calls setError before
	 * returning false. measureOnly and aborted both suppress drawing, but positions, lastItemHeight
	 * and font state still change, so a measuring pass follows the same layout as a printing pass.
	 */
	boolean processCanvasCommand(StringHolder command, String[] args, IntRef argCount, BitmapCanvasPair canvasPair, boolean measureOnly, boolean secondPass, boolean beforePageSetup) {
		StringHolder argText = new StringHolder("");
		StringHolder printerError = new StringHolder("");
		if (!readTag(command, args, argCount, argText)) {
			return false;
		}
		// /IF and EL are handled before the printEnabled check, so a conditional's else and end
		// are still processed while output is off.
		if (command.value.equalsIgnoreCase("/IF") || command.value.equalsIgnoreCase("EL")) {
			return evaluateCondition(command, args, argCount);
		}
		// While printEnabled is false, every other command is skipped and counts as success.
		if (!this.printEnabled) {
			return true;
		}
		// Before page setup only NI, PR and PP are accepted, though the message names only the
		// first two.
		if (beforePageSetup && !command.value.equalsIgnoreCase("NI") && !command.value.equalsIgnoreCase("PR") && !command.value.equalsIgnoreCase("PP")) {
			logError(572, "Only \"NI\" or \"PR\" can be executed before the \"PP\"!");
			return false;
		}
		// After an abort the printer is no longer used, and the aborted checks below also skip
		// canvas drawing.
		boolean usePrinter = this.printer != null;
		if (this.aborted) {
			usePrinter = false;
		}
		// Drawing and data commands run only when not suppressed and hasStaticFields is false. PH,
		// PF, PD and LP below run regardless, and unknown commands return true.
		if (!this.suppressed && !hasStaticFields()) {
			if (command.value.equalsIgnoreCase("IF") || command.value.equalsIgnoreCase("IA") || command.value.equalsIgnoreCase("IO")) {
				return evaluateCondition(command, args, argCount);
			}
			if (command.value.equalsIgnoreCase("SQ") || command.value.equalsIgnoreCase("DM") || command.value.equalsIgnoreCase("HM")
					|| command.value.equalsIgnoreCase("DS") || command.value.equalsIgnoreCase("TS") || command.value.equalsIgnoreCase("NL")
					|| command.value.equalsIgnoreCase("MM") || command.value.equalsIgnoreCase("SP") || command.value.equalsIgnoreCase("CR")
					|| command.value.equalsIgnoreCase("PI")) {
				return processDataCommand(command, args, argCount, argText);
			}
			if (command.value.equalsIgnoreCase("EP")) {
				if (argCount.value != 0) {
					logError(670, CDadosCarregados.getMessage(5, "EP", -1, ""));
					return false;
				}
				// The first page is prepared on demand when nothing has started it yet: not in a
				// frame and footerReadPos negative.
				if (!this.inFrame && this.footerReadPos < 0 && !printFooterCanvas(canvasPair, measureOnly, secondPass)) {
					return false;
				}
				if (usePrinter) {
					if (this.printer.endPage(printerError) != 0) {
						logError(729, printerError.value);
						return false;
					}
				} else if (!renderPage(canvasPair, measureOnly, secondPass, true)) {
					return false;
				}
				// The next page starts from the top: offsetX and currentY are reset and pageNumber
				// advances before startPage.
				this.offsetX = 0.0;
				this.currentY = 0.0;
				this.pageNumber++;
				if (!printHeaderCanvas(canvasPair, measureOnly, secondPass)) {
					return false;
				}
				return true;
			}
			if (command.value.equalsIgnoreCase("BD")) {
				if (argCount.value != 1) {
					logError(573, CDadosCarregados.getMessage(5, "BD", -1, ""));
					return false;
				}
				// Any non-zero number turns the style on.
				boolean enabled = CUtil.StringToInt(args[0]) != 0;
				this.bold = enabled;
				if (usePrinter) {
					if (this.printer.setFont(this.fontSize, enabled, this.italic, this.underline, this.fontName, printerError) != 0) {
						logError(730, printerError.value);
						return false;
					}
				} else {
					// On the canvas, bold is simulated with fake bold text.
					canvasPair.paint.setFakeBoldText(enabled);
				}
				return true;
			}
			if (command.value.equalsIgnoreCase("IT")) {
				if (argCount.value != 1) {
					logError(574, CDadosCarregados.getMessage(5, "IT", -1, ""));
					return false;
				}
				boolean enabled = CUtil.StringToInt(args[0]) != 0;
				this.italic = enabled;
				if (usePrinter) {
					if (this.printer.setFont(this.fontSize, this.bold, enabled, this.underline, this.fontName, printerError) != 0) {
						logError(731, printerError.value);
						return false;
					}
				} else {
					// On the canvas, italic is simulated with skewed text.
					canvasPair.paint.setTextSkewX(enabled ? -0.25f : 0);
				}
				return true;
			}
			if (command.value.equalsIgnoreCase("UN")) {
				if (argCount.value != 1) {
					logError(575, CDadosCarregados.getMessage(5, "UN", -1, ""));
					return false;
				}
				boolean enabled = CUtil.StringToInt(args[0]) != 0;
				this.underline = enabled;
				if (usePrinter) {
					if (this.printer.setFont(this.fontSize, this.bold, this.italic, enabled, this.fontName, printerError) != 0) {
						logError(732, printerError.value);
						return false;
					}
				} else {
					canvasPair.paint.setUnderlineText(enabled);
				}
				return true;
			}
			if (command.value.equalsIgnoreCase("ST")) {
				if (argCount.value != 1) {
					logError(576, CDadosCarregados.getMessage(5, "ST", -1, ""));
					return false;
				}
				boolean enabled = CUtil.StringToInt(args[0]) != 0;
				this.strikeOut = enabled;
				if (usePrinter) {
					if (this.printer.setFont(this.fontSize, this.bold, this.italic, this.underline, this.fontName, printerError) != 0) {
						logError(733, printerError.value);
						return false;
					}
				} else {
					canvasPair.paint.setStrikeThruText(enabled);
				}
				return true;
			}
			if (command.value.equalsIgnoreCase("FN")) {
				if (argCount.value != 1) {
					logError(577, CDadosCarregados.getMessage(5, "FN", -1, ""));
					return false;
				}
				String name = args[0];
				this.fontName = name;
				if (usePrinter) {
					if (this.printer.setFont(this.fontSize, this.bold, this.italic, this.underline, name, printerError) != 0) {
						logError(734, printerError.value);
						return false;
					}
				} else {
					Typeface typeface = CUtil.GetTypeface(name, 0);
					canvasPair.paint.setTypeface(typeface);
				}
				return true;
			}
			if (command.value.equalsIgnoreCase("FS")) {
				if (argCount.value != 1) {
					logError(578, CDadosCarregados.getMessage(5, "FS", -1, ""));
					return false;
				}
				// The size is converted with the DPI-derived scale and forced positive.
				double size = Math.abs(CUtil.ConvertFontSize((int) CUtil.StringToDouble(args[0]), (int) CUtil.ScaleToDpi(this.pageScale)));
				this.fontSize = size;
				if (usePrinter) {
					if (this.printer.setFont(size, this.bold, this.italic, this.underline, this.fontName, printerError) != 0) {
						logError(735, printerError.value);
						return false;
					}
				} else {
					canvasPair.paint.setTextSize((float) size);
				}
				return true;
			}
			if (command.value.equalsIgnoreCase("FC")) {
				if (argCount.value != 1) {
					logError(579, CDadosCarregados.getMessage(5, "FC", -1, ""));
					return false;
				}
				// color is given as nine digits: red, green and blue, three digits each
				int color = this.foreColor = Color.rgb(CUtil.StringToInt(CUtil.Left(args[0], 3)),
						CUtil.StringToInt(CUtil.Mid(args[0], 3, 3)), CUtil.StringToInt(CUtil.Mid(args[0], 6, 3)));
				if (usePrinter) {
					if (this.printer.setTextColor(args[0], printerError) != 0) {
						logError(736, printerError.value);
						return false;
					}
				} else {
					canvasPair.paint.setColor(color);
				}
				this.ready = true;
				return true;
			}
			if (command.value.equalsIgnoreCase("IM")) {
				if (argCount.value != 5) {
					logError(580, CDadosCarregados.getMessage(5, "IM", -1, ""));
					return false;
				}
				double top = CUtil.StringToDouble(args[1]);
				double width = CUtil.StringToDouble(args[2]);
				double height = CUtil.StringToDouble(args[3]);
				String mode = args[4];
				// argText holds the file name. Names not starting with "/" are taken relative to
				// appDir.
				String fileName = CUtil.FixPath(argText.value);
				String path;
				if (!fileName.startsWith("/")) {
					path = this.appDir + "/" + fileName;
				} else {
					path = fileName;
				}
				// modes 2 and 3 silently skip missing images
				if (mode.equals("2") || mode.equals("3")) {
					if (argText.value.length() == 0) {
						return true;
					}
					if (!CUtil.FileExists(path)) {
						return true;
					}
				}
				Bitmap bitmap = this.bitmapCache.get(path);
				int imageHeight;
				int imageWidth;
				if (bitmap == null) {
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						// Only the bounds are decoded first, so the size is known without loading
						// pixels. Pixels are loaded only for canvas drawing; for the printer or
						// when measuring, bitmap stays null and only its size is used.
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(path, options);
						imageHeight = options.outHeight;
						imageWidth = options.outWidth;
						if (!usePrinter && !measureOnly && !this.aborted) {
							options.inMutable = true;
							options.inJustDecodeBounds = false;
							bitmap = BitmapFactory.decodeFile(path, options);
							if (bitmap == null) {
								throw new Exception("Unable to decode image from " + path);
							}
							// The cache stops growing at 10 entries, so images beyond that are
							// decoded again each time.
							if (this.bitmapCache.size() < 10) {
								this.bitmapCache.put(path, bitmap);
							}
						}
					} catch (Exception e) {
						logError(581, "Unable to load image file!\r\n" + e.getMessage());
						return false;
					}
				} else {
					imageHeight = bitmap.getHeight();
					imageWidth = bitmap.getWidth();
				}
				// In modes 1 and 3, a zero width and height leaves no box to fit into, so the
				// image is drawn at its own size as in mode 0.
				if ((mode.equals("1") || mode.equals("3")) && width == 0.0 && height == 0.0) {
					mode = "0";
				}
				double scaledWidth = width * this.pageScale;
				double scaledHeight = height * this.pageScale;
				if (mode.equals("1") || mode.equals("3")) {
					DoubleHolder widthHolder = new DoubleHolder(scaledWidth);
					DoubleHolder heightHolder = new DoubleHolder(scaledHeight);
					computeScale(imageWidth, imageHeight, scaledWidth, scaledHeight, widthHolder, heightHolder);
					scaledWidth = widthHolder.value;
					scaledHeight = heightHolder.value;
				}
				// A zero width or height falls back to the image's pixel size.
				double drawWidth = scaledWidth == 0.0 ? imageWidth : scaledWidth;
				double drawHeight = scaledHeight == 0.0 ? imageHeight : scaledHeight;
				// Page space is checked before top is resolved, using the height in report units:
				// 60 pixels at pageScale 2 checks 30.
				if (!ensureRoomCanvas(top, drawHeight / this.pageScale, canvasPair, measureOnly, secondPass)) {
					return false;
				}
				// Top rules shared by the drawing commands: a value of 0 or more is shifted by
				// offsetX and becomes the new currentY. -1 reuses currentY, placing the element on
				// the same line as the previous one. -2 places it lastItemHeight below currentY and
				// moves currentY there. Here any other negative top is used unchanged and leaves
				// currentY alone.
				if (top >= 0.0) {
					top = top + this.offsetX;
					this.currentY = top;
				} else if (top == -1.0) {
					top = this.currentY;
				} else if (top == -2.0) {
					top = this.currentY + this.lastItemHeight;
					this.currentY = top;
				}
				if (usePrinter) {
					if (!measureOnly && !this.aborted) {
						int y = (int) (this.originY + top * this.pageScale);
						if (this.printer.drawImage(path, (int) (this.originX + CUtil.StringToInt(args[0]) * this.pageScale), y, (int) drawWidth, (int) drawHeight, printerError) != 0) {
							logError(737, printerError.value);
							return false;
						}
					}
				} else if (!measureOnly && !this.aborted) {
					Rect source = new Rect(0, 0, imageWidth, imageHeight);
					canvasPair.canvas.drawBitmap(bitmap, source,
							new Rect((int) (this.originX + CUtil.StringToInt(args[0]) * this.pageScale), (int) (this.originY + this.pageScale * top),
									(int) (this.originX + CUtil.StringToInt(args[0]) * this.pageScale + drawWidth), (int) (this.originY + top * this.pageScale + drawHeight)),
							canvasPair.paint);
				}
				// lastItemHeight is kept in report units: 60 pixels at pageScale 2 gives 30.
				this.lastItemHeight = drawHeight / this.pageScale;
				this.ready = true;
				return true;
			}
			if (command.value.equalsIgnoreCase("IB")) {
				if (argCount.value != 14) {
					logError(689, CDadosCarregados.getMessage(5, "IB", -1, ""));
					return false;
				}
				// An empty formatted value prints no barcode and leaves all positions unchanged.
				String text = replaceCharacters(formatFieldValue(args[0], args[1], "N", "-1"));
				if (text.equals("")) {
					return true;
				}
				String tempFolder = CUtil.AddTrailingSeparator(this.basePath, false) + "KPrinter_Temp";
				new File(tempFolder).mkdirs();
				// Each barcode gets its own file name from tempFileCounter; the backslash path
				// goes through normalizePath.
				String tempFile = CUtil.FixPath(CUtil.AddTrailingSeparator(this.basePath, false) + "KPrinter_Temp\\KPrinter_TempFile_" + CUtil.IntToString(this.tempFileCounter)
						+ ".bmp");
				this.tempFileCounter++;
				int barMode = 2;
				int barcodeType = CUtil.StringToInt(args[2]);
				CUtil.StringToInt(args[3]);
				double top = CUtil.StringToInt(args[4]);
				double width = CUtil.StringToDouble(args[5]);
				double height = CUtil.StringToDouble(args[6]);
				// fixedSize and showText accept "1" or "Y".
				boolean fixedSize = args[7].equals("1") || args[7].equals("Y");
				int barWidth = CUtil.StringToInt(args[8]);
				double ratio = CUtil.StringToDouble(args[9]);
				int rotation = CUtil.StringToInt(args[10]);
				boolean showText = args[11].equals("1") || args[11].equals("Y");
				int quietZone = CUtil.StringToInt(args[12]);
				if (!args[13].equals("1")) {
					args[13].equals("Y");
				}
				// The bar mode stays 2 only for a fixed size with a bar width of 0 or 1; otherwise
				// the given bar width is used.
				if (barWidth > 1 || !fixedSize) {
					barMode = barWidth;
				}
				// Any rotation other than 90, 180 or 270 is drawn unrotated.
				if (rotation != 90 && rotation != 180 && rotation != 270) {
					rotation = 0;
				}
				String error = createBarcodeImage(tempFile, text, barcodeType, (int) (width * this.pageScale), (int) (height * this.pageScale), fixedSize, barMode, ratio, rotation, quietZone, showText, 1, this.pageScale);
				// renderBarcodeImage returns an empty string on success and an error text
				// otherwise.
				if (!error.equals("")) {
					logError(690, CDadosCarregados.getMessage(23) + "\r\n" + error);
					return false;
				}
				Bitmap bitmap;
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inMutable = true;
					options.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeFile(tempFile, options);
				} catch (Exception e) {
					logError(691, "Unable to load image file!\r\n" + e.getMessage());
					return false;
				}
				int heightValue = (int) height;
				int widthValue = (int) width;
				double heightUnits = heightValue;
				double spaceHeight;
				// With a fixed size and a non-zero height, the given height reserves the page
				// space. Otherwise the rendered image height is used, converted back to report
				// units.
				if (heightUnits != 0.0 && fixedSize) {
					spaceHeight = heightUnits;
				} else {
					spaceHeight = bitmap.getHeight() / this.pageScale;
				}
				if (!ensureRoomCanvas(top, spaceHeight, canvasPair, measureOnly, secondPass)) {
					return false;
				}
				double y;
				if (top >= 0.0) {
					y = top + this.offsetX;
					this.currentY = y;
				} else if (top == -1.0) {
					y = this.currentY;
				} else if (top == -2.0) {
					y = this.currentY + this.lastItemHeight;
					this.currentY = y;
				} else {
					y = top;
				}
				int drawWidth;
				if (widthValue != 0 && fixedSize) {
					drawWidth = (int) (widthValue * this.pageScale);
				} else {
					drawWidth = bitmap.getWidth();
				}
				int drawHeight;
				if (heightValue != 0 && fixedSize) {
					drawHeight = (int) (heightUnits * this.pageScale);
				} else {
					drawHeight = bitmap.getHeight();
				}
				if (usePrinter) {
					if (!measureOnly && !this.aborted) {
						if (this.printer.drawImage(tempFile, (int) (this.originX + CUtil.StringToInt(args[3]) * this.pageScale), (int) (this.originY + y * this.pageScale), drawWidth, drawHeight, printerError) != 0) {
							logError(737, printerError.value);
							return false;
						}
					}
				} else if (!measureOnly && !this.aborted) {
					Rect source = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
					canvasPair.canvas.drawBitmap(bitmap, source,
							new Rect((int) (this.originX + CUtil.StringToInt(args[3]) * this.pageScale), (int) (this.originY + this.pageScale * y),
									(int) (this.originX + CUtil.StringToInt(args[3]) * this.pageScale + bitmap.getWidth()), (int) (this.originY + y * this.pageScale + bitmap.getHeight())),
							canvasPair.paint);
				}
				this.lastItemHeight = drawHeight / this.pageScale;
				return true;
			}
			if (command.value.equalsIgnoreCase("CX")) {
				if (argCount.value != 5) {
					logError(583, CDadosCarregados.getMessage(5, "CX", -1, ""));
					return false;
				}
				double top = CUtil.StringToDouble(args[1]);
				double bottom = CUtil.StringToDouble(args[3]);
				// For an absolute top, args[3] is the bottom, so the height is bottom - top. For a
				// relative top, args[3] already is the height.
				if (top >= 0.0) {
					if (!ensureRoomCanvas(top, bottom - top, canvasPair, measureOnly, secondPass)) {
						return false;
					}
				} else {
					if (!ensureRoomCanvas(top, bottom, canvasPair, measureOnly, secondPass)) {
						return false;
					}
				}
				// Any top below -1 counts as -2. With currentY 100, top -1 and args[3] 20, the box
				// spans 100 to 120.
				if (top >= 0.0) {
					double offset = this.offsetX;
					top = top + offset;
					bottom += offset;
					this.currentY = top;
				} else if (top == -1.0) {
					bottom = this.currentY + bottom;
					top = this.currentY;
				} else if (top < -1.0) {
					top = this.currentY + this.lastItemHeight;
					this.currentY = top;
					bottom = top + bottom;
				}
				BoxF box = new BoxF(this.originX + CUtil.StringToInt(args[0]) * this.pageScale, this.originY + this.pageScale * top,
						this.originX + CUtil.StringToInt(args[2]) * this.pageScale, this.originY + this.pageScale * bottom);
				Rect rect = new Rect((int) (this.originX + CUtil.StringToInt(args[0]) * this.pageScale), (int) (this.originY + this.pageScale * top),
						(int) (this.originX + CUtil.StringToInt(args[2]) * this.pageScale), (int) (this.originY + this.pageScale * bottom));
				if (!measureOnly && !this.aborted) {
					if (usePrinter) {
						if (this.printer.drawRectangle(box, printerError) != 0) {
							logError(739, printerError.value);
							return false;
						}
					} else {
						Paint.Style style = canvasPair.paint.getStyle();
						// Anti-aliasing is switched off so one-pixel edges stay sharp. Afterwards
						// it is set to true, not to its previous value.
						canvasPair.paint.setAntiAlias(false);
						canvasPair.paint.setStyle(Paint.Style.STROKE);
						canvasPair.canvas.drawRect(rect, canvasPair.paint);
						canvasPair.paint.setStyle(style);
						canvasPair.paint.setAntiAlias(true);
					}
				}
				// A width of 0 still draws one pixel; otherwise the width is scaled. For example,
				// 2 at pageScale 1.5 gives 3 pixels: the outer rectangle plus two more, each
				// shrunk by one pixel per side. The loop stops early once the box collapses.
				int lineWidth;
				if (CUtil.StringToInt(args[4]) == 0) {
					lineWidth = 1;
				} else {
					lineWidth = (int) (CUtil.StringToInt(args[4]) * this.pageScale);
				}
				// thicker borders are drawn as nested one-pixel rectangles
				for (int k = 1; k < lineWidth; k++) {
					box.deflate(1, 1, 1, 1);
					if (box.getHeight() <= 0 || box.getWidth() <= 0) {
						break;
					}
					if (!measureOnly && !this.aborted) {
						rect.set(box.getLeft(), box.getTop(), box.getRight(), box.getBottom());
						if (usePrinter) {
							if (this.printer.drawRectangle(box, printerError) != 0) {
								logError(740, printerError.value);
								return false;
							}
						} else {
							Paint.Style style = canvasPair.paint.getStyle();
							canvasPair.paint.setAntiAlias(false);
							canvasPair.paint.setStyle(Paint.Style.STROKE);
							canvasPair.canvas.drawRect(rect, canvasPair.paint);
							canvasPair.paint.setStyle(style);
							canvasPair.paint.setAntiAlias(true);
						}
					}
				}
				this.lastItemHeight = bottom - top;
				return true;
			}
			if (command.value.equalsIgnoreCase("CF")) {
				if (argCount.value != 4) {
					logError(584, CDadosCarregados.getMessage(5, "CF", -1, ""));
					return false;
				}
				double top = CUtil.StringToDouble(args[1]);
				double radius = CUtil.StringToInt(args[2]);
				// top is the circle's centre, and the oval spans one radius to each side of it.
				if (!ensureRoomCanvas(top, radius, canvasPair, measureOnly, secondPass)) {
					return false;
				}
				if (top >= 0.0) {
					top += this.offsetX;
					this.currentY = top;
				} else if (top == -1.0) {
					top = this.currentY;
				} else if (top < -1.0) {
					top = this.currentY + this.lastItemHeight;
					this.currentY = top;
				}
				double radiusValue = CUtil.StringToDouble(args[2]);
				BoxF box = new BoxF(this.originX + (CUtil.StringToDouble(args[0]) - radiusValue) * this.pageScale, this.originY + (top - radiusValue) * this.pageScale,
						this.originX + (CUtil.StringToDouble(args[0]) + radiusValue) * this.pageScale, this.originY + (top + radiusValue) * this.pageScale);
				RectF oval = new RectF(box.getLeft(), box.getTop(), box.getRight(), box.getBottom());
				if (!measureOnly && !this.aborted) {
					if (usePrinter) {
						if (this.printer.drawEllipse(box, printerError) != 0) {
							logError(741, printerError.value);
							return false;
						}
					} else {
						Paint.Style style = canvasPair.paint.getStyle();
						canvasPair.paint.setStyle(Paint.Style.STROKE);
						canvasPair.canvas.drawOval(oval, canvasPair.paint);
						canvasPair.paint.setStyle(style);
					}
				}
				int lineWidth = CUtil.StringToInt(args[3]) == 0 ? 1 : (int) (CUtil.StringToDouble(args[3]) * this.pageScale);
				for (int k = 1; k < lineWidth; k++) {
					box.deflate(1, 1, 1, 1);
					if (box.getHeight() <= 0 || box.getWidth() <= 0) {
						break;
					}
					if (!measureOnly && !this.aborted) {
						oval.set(box.getLeft(), box.getTop(), box.getRight(), box.getBottom());
						if (usePrinter) {
							if (this.printer.drawEllipse(box, printerError) != 0) {
								logError(741, printerError.value);
								return false;
							}
						} else {
							Paint.Style style = canvasPair.paint.getStyle();
							canvasPair.paint.setStyle(Paint.Style.STROKE);
							canvasPair.canvas.drawOval(oval, canvasPair.paint);
							canvasPair.paint.setStyle(style);
						}
					}
				}
				// The circle's diameter becomes the height for a following element placed below.
				this.lastItemHeight = radiusValue * 2.0;
				return true;
			}
			if (command.value.equalsIgnoreCase("LN")) {
				if (argCount.value != 5) {
					logError(585, CDadosCarregados.getMessage(5, "LN", -1, ""));
					return false;
				}
				double top = CUtil.StringToDouble(args[1]);
				double bottom = CUtil.StringToDouble(args[3]);
				// A leading "-" on the width asks for an inside line. The width itself is used as
				// its absolute value, with 0 meaning one pixel.
				boolean inside = CUtil.Left(args[4], 1).equals("-");
				double lineWidth = CUtil.StringToDouble(args[4]) == 0.0 ? 1.0
						: Math.abs(CUtil.StringToDouble(args[4])) * this.pageScale;
				if (top >= 0.0) {
					// For an absolute top, page space is checked from the smaller of the two y
					// values, so lines may be given bottom-up.
					if (top < bottom) {
						if (!ensureRoomCanvas(top, bottom - top, canvasPair, measureOnly, secondPass)) {
							return false;
						}
					} else {
						if (!ensureRoomCanvas(bottom, top - bottom, canvasPair, measureOnly, secondPass)) {
							return false;
						}
					}
					double offset = this.offsetX;
					top = top + offset;
					bottom += offset;
					this.currentY = top;
				} else if (top == -1.0) {
					// For a relative top, args[3] is an offset from the resolved top rather than
					// an absolute y.
					if (!ensureRoomCanvas(top, bottom, canvasPair, measureOnly, secondPass)) {
						return false;
					}
					bottom = this.currentY + bottom;
					top = this.currentY;
				} else if (top < -1.0) {
					if (!ensureRoomCanvas(top, bottom, canvasPair, measureOnly, secondPass)) {
						return false;
					}
					top = this.currentY + this.lastItemHeight;
					this.currentY = top;
					bottom = top + bottom;
				}
				if (!measureOnly && !this.aborted) {
					int x1 = (int) (CUtil.StringToDouble(args[0]) * this.pageScale);
					int y1 = (int) (this.pageScale * top);
					int x2 = (int) (CUtil.StringToDouble(args[2]) * this.pageScale);
					int y2 = (int) (bottom * this.pageScale);
					// a negative width keeps the line inside the given coordinate
					if (inside) {
						// Only vertical and horizontal lines are adjusted. With pageScale 2, x
						// 100 and width 1.5 (3 pixels), x1 = (100 + ceil(1.5)) * 2 - 3 = 201. With
						// a whole-unit width the result equals the plain position.
						if (x1 == x2) {
							x1 = (int) ((CUtil.StringToDouble(args[0]) + Math.ceil(lineWidth / this.pageScale)) * this.pageScale) - (int) lineWidth;
							x2 = x1;
						} else if (y1 == y2) {
							y1 = (int) ((top + Math.ceil(lineWidth / this.pageScale)) * this.pageScale) - (int) lineWidth;
							y2 = y1;
						}
					}
					if (usePrinter) {
						if (this.printer.drawLine((int) (x1 + this.originX), (int) (y1 + this.originY), (int) (this.originX + x2), (int) (this.originY + y2), (int) lineWidth, printerError)
								!= 0) {
							logError(742, printerError.value);
							return false;
						}
					} else {
						// The canvas centres a stroke on its path, so the line is moved by half
						// its width to start at the coordinate. A 4-pixel horizontal line at y 200
						// is drawn at 202 and covers 200 to 204.
						if (x1 == x2) {
							x1 += (int) Math.floor(lineWidth / 2.0);
							x2 = x1;
						} else if (y1 == y2) {
							y1 += (int) Math.floor(lineWidth / 2.0);
							y2 = y1;
						}
						Paint.Style style = canvasPair.paint.getStyle();
						canvasPair.paint.setAntiAlias(false);
						canvasPair.paint.setStyle(Paint.Style.STROKE);
						Paint.Cap strokeCap = canvasPair.paint.getStrokeCap();
						// Butt caps keep the stroke from reaching past the end points. Width, cap
						// and style are restored afterwards, and anti-aliasing is set to true.
						canvasPair.paint.setStrokeCap(Paint.Cap.BUTT);
						float strokeWidth = canvasPair.paint.getStrokeWidth();
						canvasPair.paint.setStrokeWidth((int) lineWidth);
						canvasPair.canvas.drawLine((float) (x1 + this.originX), (float) (y1 + this.originY), (float) (this.originX + x2), (float) (this.originY + y2),
								canvasPair.paint);
						canvasPair.paint.setStrokeWidth(strokeWidth);
						canvasPair.paint.setStrokeCap(strokeCap);
						canvasPair.paint.setStyle(style);
						canvasPair.paint.setAntiAlias(true);
					}
				}
				this.lastItemHeight = bottom - top;
				return true;
			}
			if (command.value.equalsIgnoreCase("CT")) {
				if (argCount.value != 4) {
					logError(586, CDadosCarregados.getMessage(5, "CT", -1, ""));
					return false;
				}
				argText.value = replaceCharacters(argText.value);
				// In append mode the text is only collected for /AP. Nothing is measured, placed
				// or drawn, and lastItemHeight is unchanged.
				if (this.appendMode) {
					this.accumulatedText = this.accumulatedText + argText.value;
					return true;
				}
				double top = CUtil.StringToDouble(args[2]);
				BoxF box = new BoxF();
				double textHeight;
				if (usePrinter) {
					IntRef heightRef = new IntRef(0);
					// Printer heights are in device units and, like the canvas measurement, are
					// divided by pageScale.
					if (this.printer.getTextHeight(argText.value, 1056, heightRef, printerError) != 0) {
						logError(743, printerError.value);
						return false;
					}
					textHeight = heightRef.value;
				} else {
					textHeight = measureTextHeight(canvasPair, argText.value);
				}
				double lineHeight = textHeight / this.pageScale;
				// Each text line reserves 1.4 times its measured height: 10 units of text take 14,
				// and that becomes lastItemHeight.
				double spaceHeight = lineHeight * 1.4;
				if (!ensureRoomCanvas(top, spaceHeight, canvasPair, measureOnly, secondPass)) {
					return false;
				}
				double y;
				// Any negative top other than -1 is treated as -2.
				if (top >= 0.0) {
					y = top + this.offsetX;
					this.currentY = y;
				} else if (top == -1.0) {
					y = this.currentY;
				} else {
					y = this.currentY + this.lastItemHeight;
					this.currentY = y;
				}
				// alignment flags: 2 = right, 1 = center
				int align;
				if (args[0].equalsIgnoreCase("R")) {
					align = 34;
				} else if (args[0].equalsIgnoreCase("C")) {
					align = 33;
				} else {
					align = 32;
				}
				box.setBounds(this.originX + CUtil.StringToDouble(args[1]) * this.pageScale, this.originY + this.pageScale * y,
						this.originX + (CUtil.StringToDouble(args[1]) + CUtil.StringToDouble(args[3])) * this.pageScale, this.originY + (y + lineHeight) * this.pageScale);
				if (!measureOnly && !this.aborted) {
					if (usePrinter) {
						if (this.printer.drawText(argText.value, box, align, printerError) != 0) {
							logError(744, printerError.value);
							return false;
						}
					} else {
						// The canvas cuts the text to what fits in the box width; the printer
						// receives the full text.
						int fitCount = canvasPair.paint.breakText(argText.value, true, box.getWidth(), null);
						argText.value = CUtil.Left(argText.value, fitCount);
						if ((align & 2) != 0) {
							canvasPair.paint.setTextAlign(Paint.Align.RIGHT);
							// The baseline sits one line height below the box top.
							canvasPair.canvas.drawText(argText.value, box.getRight(), (float) (box.getTop() + lineHeight * this.pageScale), canvasPair.paint);
						} else if ((align & 1) != 0) {
							canvasPair.paint.setTextAlign(Paint.Align.CENTER);
							canvasPair.canvas.drawText(argText.value, box.getLeft() + box.getWidth() / 2, (float) (box.getTop() + lineHeight * this.pageScale), canvasPair.paint);
						} else {
							canvasPair.paint.setTextAlign(Paint.Align.LEFT);
							canvasPair.canvas.drawText(argText.value, box.getLeft(), (float) (box.getTop() + lineHeight * this.pageScale), canvasPair.paint);
						}
					}
				}
				this.lastItemHeight = spaceHeight;
				return true;
			}
			if (command.value.equalsIgnoreCase("CA")) {
				if (argCount.value != 8) {
					logError(587, CDadosCarregados.getMessage(5, "CA", -1, ""));
					return false;
				}
				String text = replaceCharacters(formatFieldValue(args[0], args[1], args[2], args[7]));
				if (this.appendMode) {
					this.accumulatedText = this.accumulatedText + text;
					return true;
				}
				double top = CUtil.StringToDouble(args[5]);
				BoxF box = new BoxF();
				double lineHeight;
				if (usePrinter) {
					IntRef heightRef = new IntRef(0);
					if (this.printer.getTextHeight(text, 1056, heightRef, printerError) != 0) {
						logError(745, printerError.value);
						return false;
					}
					lineHeight = heightRef.value / this.pageScale;
				} else {
					lineHeight = measureTextHeight(canvasPair, text) / this.pageScale;
				}
				double spaceHeight = lineHeight * 1.4;
				if (!ensureRoomCanvas(top, spaceHeight, canvasPair, measureOnly, secondPass)) {
					return false;
				}
				double y;
				if (top >= 0.0) {
					y = top + this.offsetX;
					this.currentY = y;
				} else if (top == -1.0) {
					y = this.currentY;
				} else {
					y = this.currentY + this.lastItemHeight;
					this.currentY = y;
				}
				int align;
				if (args[3].equalsIgnoreCase("R")) {
					align = 34;
				} else if (args[3].equalsIgnoreCase("C")) {
					align = 33;
				} else {
					align = 32;
				}
				box.setBounds(this.originX + CUtil.StringToDouble(args[4]) * this.pageScale, this.originY + this.pageScale * y,
						this.originX + (CUtil.StringToDouble(args[4]) + CUtil.StringToDouble(args[6])) * this.pageScale, this.originY + (y + lineHeight) * this.pageScale);
				if (!measureOnly && !this.aborted) {
					if (usePrinter) {
						if (this.printer.drawText(text, box, align, printerError) != 0) {
							logError(746, printerError.value);
							return false;
						}
					} else {
						text = CUtil.Left(text, canvasPair.paint.breakText(text, true, box.getWidth(), null));
						if ((align & 2) != 0) {
							canvasPair.paint.setTextAlign(Paint.Align.RIGHT);
							canvasPair.canvas.drawText(text, box.getRight(), (float) (box.getTop() + lineHeight * this.pageScale), canvasPair.paint);
						} else if ((align & 1) != 0) {
							canvasPair.paint.setTextAlign(Paint.Align.CENTER);
							canvasPair.canvas.drawText(text, box.getLeft() + box.getWidth() / 2, (float) (box.getTop() + lineHeight * this.pageScale), canvasPair.paint);
						} else {
							canvasPair.paint.setTextAlign(Paint.Align.LEFT);
							canvasPair.canvas.drawText(text, box.getLeft(), (float) (box.getTop() + lineHeight * this.pageScale), canvasPair.paint);
						}
					}
				}
				// An empty value leaves lastItemHeight as it was, so a following element placed with
				// -2 uses the earlier height. On the canvas this includes text cut to nothing by
				// the box width.
				if (!text.equals("")) {
					this.lastItemHeight = spaceHeight;
				}
				return true;
			}
			if (command.value.equalsIgnoreCase("CM")) {
				if (argCount.value != 9) {
					logError(588, CDadosCarregados.getMessage(5, "CM", -1, ""));
					return false;
				}
				String formatted = formatFieldValue(args[0], args[1], args[2], args[7]);
				double boxHeight = CUtil.StringToDouble(args[8]);
				String text = replaceCharacters(formatted);
				if (this.appendMode) {
					this.accumulatedText = this.accumulatedText + text;
					return true;
				}
				// Any negative height, and also NaN, takes the flowing branch.
				if (!(boxHeight >= 0.0)) {
					// no fixed height: print line by line, each line flowing below the previous one
					StringHolder remaining = new StringHolder(normalizeNewlines(text));
					String line = takeLineByWidth(usePrinter, canvasPair, remaining, CUtil.StringToDouble(args[6]));
					boolean firstLine = true;
					// An empty line is still printed while text remains, so blank lines keep their
					// height; the loop ends only when both the line and the rest are empty.
					while (!line.equals("") || !remaining.value.equals("")) {
						double top = CUtil.StringToDouble(args[5]);
						// From the second line on, a same-line top (-1) becomes -2 so the lines
						// stack. An absolute top stays fixed while offsetX grows by the previous
						// line height. That growth of offsetX remains after the command returns,
						// so later absolute positions move down as well.
						if (!firstLine) {
							if (top == -1.0) {
								top = -2.0;
							}
							if (top >= 0.0) {
								this.offsetX += this.lastItemHeight;
							}
						}
						BoxF box = new BoxF();
						double lineHeight;
						if (usePrinter) {
							IntRef heightRef = new IntRef(0);
							if (this.printer.getTextHeight(line, 1056, heightRef, printerError) != 0) {
								logError(1007, printerError.value);
								return false;
							}
							lineHeight = heightRef.value / this.pageScale;
						} else {
							lineHeight = measureTextHeight(canvasPair, line) / this.pageScale;
						}
						double spaceHeight = lineHeight * 1.4;
						if (!ensureRoomCanvas(top, spaceHeight, canvasPair, measureOnly, secondPass)) {
							return false;
						}
						double y;
						if (top >= 0.0) {
							y = top + this.offsetX;
							this.currentY = y;
						} else if (top == -1.0) {
							y = this.currentY;
						} else {
							y = this.currentY + this.lastItemHeight;
							this.currentY = y;
						}
						int align;
						if (args[3].equalsIgnoreCase("R")) {
							align = 34;
						} else if (args[3].equalsIgnoreCase("C")) {
							align = 33;
						} else {
							align = 32;
						}
						box.setBounds(this.originX + CUtil.StringToDouble(args[4]) * this.pageScale, this.originY + this.pageScale * y,
								this.originX + (CUtil.StringToDouble(args[4]) + CUtil.StringToDouble(args[6])) * this.pageScale, this.originY + (y + lineHeight) * this.pageScale);
						if (!measureOnly && !this.aborted) {
							if (usePrinter) {
								if (this.printer.drawText(line, box, align, printerError) != 0) {
									logError(1006, printerError.value);
									return false;
								}
							} else {
								String fitted = CUtil.Left(line, canvasPair.paint.breakText(line, true, box.getWidth(), null));
								if ((align & 2) == 0) {
									if ((align & 1) != 0) {
										canvasPair.paint.setTextAlign(Paint.Align.CENTER);
										canvasPair.canvas.drawText(fitted, box.getLeft() + box.getWidth() / 2, (float) (box.getTop() + lineHeight * this.pageScale), canvasPair.paint);
									} else {
										canvasPair.paint.setTextAlign(Paint.Align.LEFT);
										canvasPair.canvas.drawText(fitted, box.getLeft(), (float) (box.getTop() + lineHeight * this.pageScale), canvasPair.paint);
									}
								} else {
									canvasPair.paint.setTextAlign(Paint.Align.RIGHT);
									canvasPair.canvas.drawText(fitted, box.getRight(), (float) (box.getTop() + lineHeight * this.pageScale), canvasPair.paint);
								}
							}
						}
						this.lastItemHeight = spaceHeight;
						line = takeLineByWidth(usePrinter, canvasPair, remaining, CUtil.StringToDouble(args[6]));
						firstLine = false;
					}
					return true;
				}
				double top = CUtil.StringToDouble(args[5]);
				if (!ensureRoomCanvas(top, boxHeight, canvasPair, measureOnly, secondPass)) {
					return false;
				}
				double y;
				if (top >= 0.0) {
					y = top + this.offsetX;
					this.currentY = y;
				} else if (top == -1.0) {
					y = this.currentY;
				} else {
					y = this.currentY + this.lastItemHeight;
					this.currentY = y;
				}
				// The fixed-height box uses 16, 17 and 18 instead of 32, 33 and 34. The canvas
				// path tests only the low bits, while the printer receives the whole value.
				int align;
				if (args[3].equalsIgnoreCase("R")) {
					align = 18;
				} else if (args[3].equalsIgnoreCase("C")) {
					align = 17;
				} else {
					align = 16;
				}
				BoxF box = new BoxF();
				box.setBounds(this.originX + CUtil.StringToDouble(args[4]) * this.pageScale, this.originY + this.pageScale * y,
						this.originX + (CUtil.StringToDouble(args[4]) + CUtil.StringToDouble(args[6])) * this.pageScale, this.originY + y * this.pageScale + boxHeight * this.pageScale);
				if (!measureOnly && !this.aborted) {
					if (!usePrinter) {
						double usedHeight = 0.0;
						while (!text.equals("")) {
							int fitCount = canvasPair.paint.breakText(text, true, box.getWidth(), null);
							int newLineIndex = text.indexOf("\r\n");
							String lineText;
							String rest;
							// A CRLF is tested before a lone CR or LF so the pair counts as one
							// break. A break is used only if it falls inside the part that fits;
							// otherwise the line is cut at the fitted length.
							if (newLineIndex >= 0 && newLineIndex < fitCount) {
								lineText = CUtil.Left(text, newLineIndex);
								rest = CUtil.Mid(text, newLineIndex + 2);
							} else {
								int carriageIndex = text.indexOf("\r");
								if (carriageIndex >= 0 && carriageIndex < fitCount) {
									lineText = CUtil.Left(text, carriageIndex);
									rest = CUtil.Mid(text, carriageIndex + 1);
								} else {
									int lineFeedIndex = text.indexOf("\n");
									if (lineFeedIndex >= 0 && lineFeedIndex < fitCount) {
										lineText = CUtil.Left(text, lineFeedIndex);
										rest = CUtil.Mid(text, lineFeedIndex + 1);
									} else {
										lineText = CUtil.Left(text, fitCount);
										rest = CUtil.Mid(text, fitCount);
									}
								}
							}
							double lineHeight = measureTextHeight(canvasPair, lineText) / this.pageScale;
							double nextHeight = lineHeight * 1.4 + usedHeight;
							if (nextHeight > boxHeight) {
								break;
							}
							if ((align & 2) != 0) {
								canvasPair.paint.setTextAlign(Paint.Align.RIGHT);
								canvasPair.canvas.drawText(lineText, box.getRight(), (float) (box.getTop() + (usedHeight + lineHeight) * this.pageScale), canvasPair.paint);
							} else if ((align & 1) != 0) {
								canvasPair.paint.setTextAlign(Paint.Align.CENTER);
								canvasPair.canvas.drawText(lineText, box.getLeft() + box.getWidth() / 2, (float) (box.getTop() + (usedHeight + lineHeight) * this.pageScale), canvasPair.paint);
							} else {
								canvasPair.paint.setTextAlign(Paint.Align.LEFT);
								canvasPair.canvas.drawText(lineText, box.getLeft(), (float) (box.getTop() + (usedHeight + lineHeight) * this.pageScale), canvasPair.paint);
							}
							text = rest;
							usedHeight = nextHeight;
						}
					} else if (this.printer.drawText(text, box, align, printerError) != 0) {
						logError(748, printerError.value);
						return false;
					}
				}
				// lastItemHeight is the full box height, however many lines were drawn.
				this.lastItemHeight = boxHeight;
				return true;
			}
			if (command.value.equalsIgnoreCase("DN")) {
				if (argCount.value != 5) {
					logError(589, CDadosCarregados.getMessage(5, "DN", -1, ""));
					return false;
				}
				// DN acts only on the line whose number matches lineIndex. On any other line it
				// does nothing, even in append mode.
				if (this.copies != CUtil.StringToInt(args[0])) {
					return true;
				}
				argText.value = replaceCharacters(argText.value);
				if (this.appendMode) {
					this.accumulatedText = this.accumulatedText + argText.value;
					return true;
				}
				double top = CUtil.StringToDouble(args[3]);
				BoxF box = new BoxF();
				double textHeight;
				if (usePrinter) {
					IntRef heightRef = new IntRef(0);
					if (this.printer.getTextHeight(argText.value, 1056, heightRef, printerError) != 0) {
						logError(749, printerError.value);
						return false;
					}
					textHeight = heightRef.value;
				} else {
					textHeight = measureTextHeight(canvasPair, argText.value);
				}
				double lineHeight = textHeight / this.pageScale;
				double spaceHeight = lineHeight * 1.4;
				if (!ensureRoomCanvas(top, spaceHeight, canvasPair, measureOnly, secondPass)) {
					return false;
				}
				double y;
				if (top >= 0.0) {
					y = top + this.offsetX;
					this.currentY = y;
				} else if (top == -1.0) {
					y = this.currentY;
				} else {
					y = this.currentY + this.lastItemHeight;
					this.currentY = y;
				}
				int align = args[1].equalsIgnoreCase("R") ? 34 : args[1].equalsIgnoreCase("C") ? 33 : 32;
				box.setBounds(this.originX + CUtil.StringToDouble(args[2]) * this.pageScale, this.originY + this.pageScale * y,
						CUtil.StringToInt(args[4]) * this.pageScale + (this.originX + CUtil.StringToInt(args[2]) * this.pageScale), this.originY + (y + lineHeight) * this.pageScale);
				if (!measureOnly && !this.aborted) {
					if (usePrinter) {
						if (this.printer.drawText(argText.value, box, align, printerError) != 0) {
							logError(750, printerError.value);
							return false;
						}
					} else {
						int fitCount = canvasPair.paint.breakText(argText.value, true, box.getWidth(), null);
						argText.value = CUtil.Left(argText.value, fitCount);
						if ((align & 2) != 0) {
							canvasPair.paint.setTextAlign(Paint.Align.RIGHT);
							canvasPair.canvas.drawText(argText.value, box.getRight(), (float) (box.getTop() + lineHeight * this.pageScale), canvasPair.paint);
						} else if ((align & 1) != 0) {
							canvasPair.paint.setTextAlign(Paint.Align.CENTER);
							canvasPair.canvas.drawText(argText.value, box.getLeft() + box.getWidth() / 2, (float) (box.getTop() + lineHeight * this.pageScale), canvasPair.paint);
						} else {
							canvasPair.paint.setTextAlign(Paint.Align.LEFT);
							canvasPair.canvas.drawText(argText.value, box.getLeft(), (float) (box.getTop() + lineHeight * this.pageScale), canvasPair.paint);
						}
					}
				}
				this.lastItemHeight = spaceHeight;
				return true;
			}
			if (command.value.equalsIgnoreCase("AP")) {
				if (argCount.value != 0) {
					logError(590, CDadosCarregados.getMessage(5, "AP", -1, ""));
					return false;
				}
				// Clears the collected text; until /AP, text commands add their text to it and BR
				// adds a CRLF.
				this.accumulatedText = "";
				this.appendMode = true;
				return true;
			}
			if (command.value.equalsIgnoreCase("/AP")) {
				if (argCount.value != 4) {
					logError(591, CDadosCarregados.getMessage(5, "/AP", -1, ""));
					return false;
				}
				// Draws everything collected since AP as one line, with arguments align, x, top
				// and width.
				this.appendMode = false;
				double top = CUtil.StringToDouble(args[2]);
				BoxF box = new BoxF();
				double textHeight;
				if (usePrinter) {
					IntRef heightRef = new IntRef(0);
					if (this.printer.getTextHeight(this.accumulatedText, 1056, heightRef, printerError) != 0) {
						logError(753, printerError.value);
						return false;
					}
					textHeight = heightRef.value;
				} else {
					textHeight = measureTextHeight(canvasPair, this.accumulatedText);
				}
				double lineHeight = textHeight / this.pageScale;
				String text = this.accumulatedText;
				double spaceHeight = lineHeight * 1.4;
				if (!ensureRoomCanvas(top, spaceHeight, canvasPair, measureOnly, secondPass)) {
					return false;
				}
				double y;
				if (top >= 0.0) {
					y = top + this.offsetX;
					this.currentY = y;
				} else if (top == -1.0) {
					y = this.currentY;
				} else {
					y = this.currentY + this.lastItemHeight;
					this.currentY = y;
				}
				int align;
				if (args[0].equalsIgnoreCase("R")) {
					align = 34;
				} else if (args[0].equalsIgnoreCase("C")) {
					align = 33;
				} else {
					align = 32;
				}
				box.setBounds(this.originX + CUtil.StringToDouble(args[1]) * this.pageScale, this.originY + this.pageScale * y,
						this.originX + (CUtil.StringToDouble(args[1]) + CUtil.StringToDouble(args[3])) * this.pageScale, this.originY + (y + lineHeight) * this.pageScale);
				if (!measureOnly && !this.aborted) {
					if (usePrinter) {
						if (this.printer.drawText(text, box, align, printerError) != 0) {
							logError(754, printerError.value);
							return false;
						}
					} else {
						String fitted = CUtil.Left(text, canvasPair.paint.breakText(text, true, box.getWidth(), null));
						if ((align & 2) != 0) {
							canvasPair.paint.setTextAlign(Paint.Align.RIGHT);
							canvasPair.canvas.drawText(fitted, box.getRight(), (float) (box.getTop() + lineHeight * this.pageScale), canvasPair.paint);
						} else if ((align & 1) != 0) {
							canvasPair.paint.setTextAlign(Paint.Align.CENTER);
							canvasPair.canvas.drawText(fitted, box.getLeft() + box.getWidth() / 2, (float) (box.getTop() + lineHeight * this.pageScale), canvasPair.paint);
						} else {
							canvasPair.paint.setTextAlign(Paint.Align.LEFT);
							canvasPair.canvas.drawText(fitted, box.getLeft(), (float) (box.getTop() + lineHeight * this.pageScale), canvasPair.paint);
						}
					}
				}
				this.lastItemHeight = spaceHeight;
				return true;
			}
			if (command.value.equalsIgnoreCase("BR")) {
				int count = argCount.value;
				if (count != 0 && count != 1) {
					logError(592, CDadosCarregados.getMessage(5, "BR", -1, ""));
					return false;
				}
				if (this.appendMode) {
					this.accumulatedText = this.accumulatedText + "\r\n";
					return true;
				}
				// Without an argument the break advances by the last element's height, checked
				// from currentY.
				double lineSpace = argCount.value == 0 ? this.lastItemHeight : CUtil.StringToDouble(args[0]);
				if (!ensureRoomCanvas(this.currentY, lineSpace, canvasPair, measureOnly, secondPass)) {
					return false;
				}
				this.currentY += lineSpace;
				// lastItemHeight then becomes one text line's height ("X"): on the canvas with the
				// 1.4 spacing, from the printer without it.
				if (usePrinter) {
					IntRef heightRef = new IntRef(0);
					if (this.printer.getTextHeight("X", 1056, heightRef, printerError) != 0) {
						logError(755, printerError.value);
						return false;
					}
					double textHeight = heightRef.value;
					this.lastItemHeight = textHeight;
					this.lastItemHeight = textHeight / this.pageScale;
				} else {
					this.lastItemHeight = measureTextHeight(canvasPair, "X") * 1.4 / this.pageScale;
				}
				return true;
			}
			if (command.value.equalsIgnoreCase("DA")) {
				if (argCount.value != 4) {
					logError(593, CDadosCarregados.getMessage(5, "DA", -1, ""));
					return false;
				}
				// Only the date part of the current date and time is used, formatted with
				// dateFormat.
				StringHolder dateText = new StringHolder("");
				CUtil.GetCurrentDateTime(dateText, new StringHolder(""));
				dateText.value = CUtil.FormatDate(dateText.value, this.dateFormat);
				if (this.appendMode) {
					this.accumulatedText = this.accumulatedText + dateText.value;
					return true;
				}
				double top = CUtil.StringToDouble(args[2]);
				BoxF box = new BoxF();
				double textHeight;
				if (usePrinter) {
					IntRef heightRef = new IntRef(0);
					if (this.printer.getTextHeight(dateText.value, 1056, heightRef, printerError) != 0) {
						logError(756, printerError.value);
						return false;
					}
					textHeight = heightRef.value;
				} else {
					textHeight = measureTextHeight(canvasPair, dateText.value);
				}
				double lineHeight = textHeight / this.pageScale;
				double spaceHeight = lineHeight * 1.4;
				if (!ensureRoomCanvas(top, spaceHeight, canvasPair, measureOnly, secondPass)) {
					return false;
				}
				double y;
				if (top >= 0.0) {
					y = top + this.offsetX;
					this.currentY = y;
				} else if (top == -1.0) {
					y = this.currentY;
				} else {
					y = this.currentY + this.lastItemHeight;
					this.currentY = y;
				}
				int align;
				if (args[0].equalsIgnoreCase("R")) {
					align = 34;
				} else if (args[0].equalsIgnoreCase("C")) {
					align = 33;
				} else {
					align = 32;
				}
				box.setBounds(this.originX + CUtil.StringToDouble(args[1]) * this.pageScale, this.originY + this.pageScale * y,
						this.originX + (CUtil.StringToDouble(args[1]) + CUtil.StringToDouble(args[3])) * this.pageScale, this.originY + (y + lineHeight) * this.pageScale);
				if (!measureOnly && !this.aborted) {
					if (usePrinter) {
						if (this.printer.drawText(dateText.value, box, align, printerError) != 0) {
							logError(757, printerError.value);
							return false;
						}
					} else {
						int fitCount = canvasPair.paint.breakText(dateText.value, true, box.getWidth(), null);
						dateText.value = CUtil.Left(dateText.value, fitCount);
						if ((align & 2) != 0) {
							canvasPair.paint.setTextAlign(Paint.Align.RIGHT);
							canvasPair.canvas.drawText(dateText.value, box.getRight(), (float) (box.getTop() + lineHeight * this.pageScale), canvasPair.paint);
						} else if ((align & 1) != 0) {
							canvasPair.paint.setTextAlign(Paint.Align.CENTER);
							canvasPair.canvas.drawText(dateText.value, box.getLeft() + box.getWidth() / 2, (float) (box.getTop() + lineHeight * this.pageScale), canvasPair.paint);
						} else {
							canvasPair.paint.setTextAlign(Paint.Align.LEFT);
							canvasPair.canvas.drawText(dateText.value, box.getLeft(), (float) (box.getTop() + lineHeight * this.pageScale), canvasPair.paint);
						}
					}
				}
				this.lastItemHeight = spaceHeight;
				return true;
			}
			if (command.value.equalsIgnoreCase("HA")) {
				if (argCount.value != 4) {
					logError(594, CDadosCarregados.getMessage(5, "HA", -1, ""));
					return false;
				}
				// Only the time part is used, formatted with timeFormat.
				StringHolder dateText = new StringHolder("");
				StringHolder timeText = new StringHolder("");
				CUtil.GetCurrentDateTime(dateText, timeText);
				timeText.value = CUtil.FormatTime(timeText.value, this.timeFormat);
				if (this.appendMode) {
					this.accumulatedText = this.accumulatedText + timeText.value;
					return true;
				}
				double top = CUtil.StringToDouble(args[2]);
				BoxF box = new BoxF();
				double textHeight;
				if (usePrinter) {
					IntRef heightRef = new IntRef(0);
					if (this.printer.getTextHeight(timeText.value, 1056, heightRef, printerError) != 0) {
						logError(758, printerError.value);
						return false;
					}
					textHeight = heightRef.value;
				} else {
					textHeight = measureTextHeight(canvasPair, timeText.value);
				}
				double lineHeight = textHeight / this.pageScale;
				double spaceHeight = lineHeight * 1.4;
				if (!ensureRoomCanvas(top, spaceHeight, canvasPair, measureOnly, secondPass)) {
					return false;
				}
				double y;
				if (top >= 0.0) {
					y = top + this.offsetX;
					this.currentY = y;
				} else if (top == -1.0) {
					y = this.currentY;
				} else {
					y = this.currentY + this.lastItemHeight;
					this.currentY = y;
				}
				int align;
				if (args[0].equalsIgnoreCase("R")) {
					align = 34;
				} else if (args[0].equalsIgnoreCase("C")) {
					align = 33;
				} else {
					align = 32;
				}
				box.setBounds(this.originX + CUtil.StringToDouble(args[1]) * this.pageScale, this.originY + this.pageScale * y,
						this.originX + (CUtil.StringToDouble(args[1]) + CUtil.StringToDouble(args[3])) * this.pageScale, this.originY + (y + lineHeight) * this.pageScale);
				if (!measureOnly && !this.aborted) {
					if (usePrinter) {
						if (this.printer.drawText(timeText.value, box, align, printerError) != 0) {
							logError(759, printerError.value);
							return false;
						}
					} else {
						int fitCount = canvasPair.paint.breakText(timeText.value, true, box.getWidth(), null);
						timeText.value = CUtil.Left(timeText.value, fitCount);
						if ((align & 2) != 0) {
							canvasPair.paint.setTextAlign(Paint.Align.RIGHT);
							canvasPair.canvas.drawText(timeText.value, box.getRight(), (float) (box.getTop() + lineHeight * this.pageScale), canvasPair.paint);
						} else if ((align & 1) != 0) {
							canvasPair.paint.setTextAlign(Paint.Align.CENTER);
							canvasPair.canvas.drawText(timeText.value, box.getLeft() + box.getWidth() / 2, (float) (box.getTop() + lineHeight * this.pageScale), canvasPair.paint);
						} else {
							canvasPair.paint.setTextAlign(Paint.Align.LEFT);
							canvasPair.canvas.drawText(timeText.value, box.getLeft(), (float) (box.getTop() + lineHeight * this.pageScale), canvasPair.paint);
						}
					}
				}
				this.lastItemHeight = spaceHeight;
				return true;
			}
			if (command.value.equalsIgnoreCase("PN")) {
				if (argCount.value != 4) {
					logError(595, CDadosCarregados.getMessage(5, "PN", -1, ""));
					return false;
				}
				// pageNumber as it stands when the command runs.
				String text = CUtil.IntToString(this.pageNumber);
				if (this.appendMode) {
					this.accumulatedText = this.accumulatedText + text;
					return true;
				}
				double top = CUtil.StringToDouble(args[2]);
				BoxF box = new BoxF();
				double textHeight;
				if (usePrinter) {
					IntRef heightRef = new IntRef(0);
					if (this.printer.getTextHeight(text, 1056, heightRef, printerError) != 0) {
						logError(760, printerError.value);
						return false;
					}
					textHeight = heightRef.value;
				} else {
					textHeight = measureTextHeight(canvasPair, text);
				}
				double lineHeight = textHeight / this.pageScale;
				double spaceHeight = lineHeight * 1.4;
				if (!ensureRoomCanvas(top, spaceHeight, canvasPair, measureOnly, secondPass)) {
					return false;
				}
				double y;
				if (top >= 0.0) {
					y = top + this.offsetX;
					this.currentY = y;
				} else if (top == -1.0) {
					y = this.currentY;
				} else {
					y = this.currentY + this.lastItemHeight;
					this.currentY = y;
				}
				int align;
				if (args[0].equalsIgnoreCase("R")) {
					align = 34;
				} else if (args[0].equalsIgnoreCase("C")) {
					align = 33;
				} else {
					align = 32;
				}
				box.setBounds(this.originX + CUtil.StringToDouble(args[1]) * this.pageScale, this.originY + this.pageScale * y,
						this.originX + (CUtil.StringToDouble(args[1]) + CUtil.StringToDouble(args[3])) * this.pageScale, this.originY + (y + lineHeight) * this.pageScale);
				if (!measureOnly && !this.aborted) {
					if (usePrinter) {
						if (this.printer.drawText(text, box, align, printerError) != 0) {
							logError(761, printerError.value);
							return false;
						}
					} else {
						String fitted = CUtil.Left(text, canvasPair.paint.breakText(text, true, box.getWidth(), null));
						if ((align & 2) != 0) {
							canvasPair.paint.setTextAlign(Paint.Align.RIGHT);
							canvasPair.canvas.drawText(fitted, box.getRight(), (float) (box.getTop() + lineHeight * this.pageScale), canvasPair.paint);
						} else if ((align & 1) != 0) {
							canvasPair.paint.setTextAlign(Paint.Align.CENTER);
							canvasPair.canvas.drawText(fitted, box.getLeft() + box.getWidth() / 2, (float) (box.getTop() + lineHeight * this.pageScale), canvasPair.paint);
						} else {
							canvasPair.paint.setTextAlign(Paint.Align.LEFT);
							canvasPair.canvas.drawText(fitted, box.getLeft(), (float) (box.getTop() + lineHeight * this.pageScale), canvasPair.paint);
						}
					}
				}
				this.lastItemHeight = spaceHeight;
				return true;
			}
			if (command.value.equalsIgnoreCase("PT")) {
				if (argCount.value != 4) {
					logError(880, CDadosCarregados.getMessage(5, "PT", -1, ""));
					return false;
				}
				// pageTotal as it stands when the command runs.
				String text = CUtil.IntToString(this.pageTotal);
				if (this.appendMode) {
					this.accumulatedText = this.accumulatedText + text;
					return true;
				}
				double top = CUtil.StringToDouble(args[2]);
				BoxF box = new BoxF();
				double textHeight;
				if (usePrinter) {
					IntRef heightRef = new IntRef(0);
					if (this.printer.getTextHeight(text, 1056, heightRef, printerError) != 0) {
						logError(760, printerError.value);
						return false;
					}
					textHeight = heightRef.value;
				} else {
					textHeight = measureTextHeight(canvasPair, text);
				}
				double lineHeight = textHeight / this.pageScale;
				double spaceHeight = lineHeight * 1.4;
				if (!ensureRoomCanvas(top, spaceHeight, canvasPair, measureOnly, secondPass)) {
					return false;
				}
				double y;
				if (top >= 0.0) {
					y = top + this.offsetX;
					this.currentY = y;
				} else if (top == -1.0) {
					y = this.currentY;
				} else {
					y = this.currentY + this.lastItemHeight;
					this.currentY = y;
				}
				int align;
				if (args[0].equalsIgnoreCase("R")) {
					align = 34;
				} else if (args[0].equalsIgnoreCase("C")) {
					align = 33;
				} else {
					align = 32;
				}
				box.setBounds(this.originX + CUtil.StringToDouble(args[1]) * this.pageScale, this.originY + this.pageScale * y,
						this.originX + (CUtil.StringToDouble(args[1]) + CUtil.StringToDouble(args[3])) * this.pageScale, this.originY + (y + lineHeight) * this.pageScale);
				if (!measureOnly && !this.aborted) {
					if (usePrinter) {
						if (this.printer.drawText(text, box, align, printerError) != 0) {
							logError(761, printerError.value);
							return false;
						}
					} else {
						String fitted = CUtil.Left(text, canvasPair.paint.breakText(text, true, box.getWidth(), null));
						if ((align & 2) != 0) {
							canvasPair.paint.setTextAlign(Paint.Align.RIGHT);
							canvasPair.canvas.drawText(fitted, box.getRight(), (float) (box.getTop() + lineHeight * this.pageScale), canvasPair.paint);
						} else if ((align & 1) != 0) {
							canvasPair.paint.setTextAlign(Paint.Align.CENTER);
							canvasPair.canvas.drawText(fitted, box.getLeft() + box.getWidth() / 2, (float) (box.getTop() + lineHeight * this.pageScale), canvasPair.paint);
						} else {
							canvasPair.paint.setTextAlign(Paint.Align.LEFT);
							canvasPair.canvas.drawText(fitted, box.getLeft(), (float) (box.getTop() + lineHeight * this.pageScale), canvasPair.paint);
						}
					}
				}
				this.lastItemHeight = spaceHeight;
				return true;
			}
			// Accepted with no arguments; it has no effect here.
			if (command.value.equalsIgnoreCase("TP")) {
				if (argCount.value != 0) {
					logError(596, CDadosCarregados.getMessage(5, "TP", -1, ""));
					return false;
				}
				return true;
			}
		}
		if (command.value.equalsIgnoreCase("PH")) {
			this.inPlaceholder = true;
			this.builder = new StringBuilder();
			return true;
		}
		if (command.value.equalsIgnoreCase("/PH")) {
			this.inPlaceholder = false;
			// headerText keeps the header without its closing tag; an empty capture stays empty.
			String header = this.headerText = this.builder.toString();
			this.builder = null;
			if (header.equals("")) {
				return true;
			}
			// drop the closing tag that was captured with the header
			while (!this.headerText.endsWith("<")) {
				this.headerText = CUtil.Left(this.headerText, this.headerText.length() - 1);
			}
			// Removes the '<' itself as well, so "text<x" becomes "text".
			this.headerText = CUtil.Left(this.headerText, this.headerText.length() - 1);
			return true;
		}
		// Frame content starts with offsetX at 0, and inFrame also stops EP from preparing the
		// first page.
		if (command.value.equalsIgnoreCase("PF")) {
			this.inFrame = true;
			this.offsetX = 0.0;
			return true;
		}
		if (command.value.equalsIgnoreCase("/PF")) {
			return true;
		}
		if (command.value.equalsIgnoreCase("PD")) {
			if (argCount.value != 1) {
				logError(724, CDadosCarregados.getMessage(5, "PD", -1, ""));
				return false;
			}
			// The argument is one-based.
			int index = ensureFieldCapacity(CUtil.StringToInt(args[0]) - 1);
			if (!hasDynamicFields()) {
				this.pageBuffer = new StringBuilder();
			}
			this.pageOpen[index] = true;
			this.pageTexts[index] = "";
			// The slot is pushed so that the matching /PD closes the innermost open PD.
			CUtil.PushValue(this.lineTextBuffer, CUtil.IntToString(index));
			return true;
		}
		if (command.value.equalsIgnoreCase("/PD")) {
			StringHolder indexText = new StringHolder("0");
			CUtil.PopValue(this.lineTextBuffer, indexText);
			int index = CUtil.StringToInt(indexText.value);
			this.pageOpen[index] = false;
			// Captured text is taken only when hasDynamicFields is false; otherwise
			// pageTexts[index] is left as it is.
			if (!hasDynamicFields()) {
				StringBuilder builder = this.pageBuffer;
				if (builder == null) {
					this.pageTexts[index] = "";
				} else {
					this.pageTexts[index] = builder.toString();
				}
				this.pageBuffer = null;
			}
			if (this.pageTexts[index].equals("")) {
				return true;
			}
			// Same trimming as /PH: everything from the last '<' onward is removed.
			while (!this.pageTexts[index].endsWith("<")) {
				this.pageTexts[index] = CUtil.Left(this.pageTexts[index], this.pageTexts[index].length() - 1);
			}
			this.pageTexts[index] = CUtil.Left(this.pageTexts[index], this.pageTexts[index].length() - 1);
			return true;
		}
		if (command.value.equalsIgnoreCase("LP")) {
			if (argCount.value != 2) {
				logError(597, CDadosCarregados.getMessage(5, "LP", -1, ""));
				return false;
			}
			int index = ensureFieldCapacity(CUtil.StringToInt(args[0]) - 1);
			// listSteps[index] is the vertical step added to offsetX after each record in
			// printListLabel.
			this.listSteps[index] = CUtil.StringToDouble(args[1]);
			if (!hasStaticFields()) {
				this.listBuffer = new StringBuilder();
			}
			this.listOpen[index] = true;
			this.listTexts[index] = "";
			CUtil.PushValue(this.listIdHolder, CUtil.IntToString(index));
			return true;
		}
		if (command.value.equalsIgnoreCase("/LP")) {
			StringHolder indexText = new StringHolder("0");
			CUtil.PopValue(this.listIdHolder, indexText);
			int index = CUtil.StringToInt(indexText.value);
			this.listOpen[index] = false;
			if (!hasStaticFields()) {
				StringBuilder builder = this.listBuffer;
				if (builder == null) {
					this.listTexts[index] = "";
				} else {
					this.listTexts[index] = builder.toString();
				}
				this.listBuffer = null;
			}
			if (this.listTexts[index].equals("")) {
				return true;
			}
			// Unlike the page header trimming, this loop also stops on an empty string.
			while (!this.listTexts[index].endsWith("<") && !this.listTexts[index].equals("")) {
				this.listTexts[index] = CUtil.Left(this.listTexts[index], this.listTexts[index].length() - 1);
			}
			this.listTexts[index] = CUtil.Left(this.listTexts[index], this.listTexts[index].length() - 1);
			if (!hasStaticFields()) {
				// Without static fields, the list is printed as soon as it is closed.
				return printListCanvas(index, canvasPair, measureOnly, secondPass);
			}
			return true;
		}
		return true;
	}

	/**
	 * Runs a list body once per record of sections[index]. After each record offsetX moves down by
	 * listSteps[index]; after the last record one step is taken back. From 0 with a step of 10,
	 * three records leave offsetX at 20 and an empty source leaves it at -10. listReadPos[index] is 0 while
	 * running and -1 afterwards, and the method always returns true.
	 */
	boolean printListLabel(int index) {
		StringHolder command = new StringHolder("");
		String[] args = new String[60];
		IntRef argCount = new IntRef(0);
		this.listReadPos[index] = 0;
		// run the list body once per record until the data source is exhausted
		while (!this.sections[index].eof) {
			// All the work happens in processLabelCommand; the loop only repeats it until it returns
			// false.
			for (boolean more = processLabelCommand(command, args, argCount); more; more = processLabelCommand(command, args, argCount)) {}
			this.offsetX += this.listSteps[index];
			this.listReadPos[index] = 0;
			CUtil.MoveNext(this.sections[index]);
		}
		this.offsetX -= this.listSteps[index];
		this.listReadPos[index] = -1;
		return true;
	}


    // Handles one layout tag with its parameters; returns false when the tag fails
    boolean processEscPosCommand(StringHolder token, String[] params, IntRef cmdArgs) {

        StringHolder line = new StringHolder("");


        // The tag's inline text is read into line, and a read failure fails the whole tag.
        if (!readTag(token, params, cmdArgs, line)) {
            return (false);
        }


        // /IF and EL are evaluated before the printEnabled check, so a false branch can still be
        // closed or switched and printing turned back on.
        if (token.value.equalsIgnoreCase("/IF") || token.value.equalsIgnoreCase("EL")) {
            return (evaluateCondition(token, params, cmdArgs));
        } else {

            // While printing is disabled, every other tag is accepted without effect, including
            // the block tags PH, PD and LP.
            if (!printEnabled) {
                return (true);
            }

            // ESC (27) prefixes the printer commands below. ESC '3' followed by a value sets line
            // spacing, and ESC '2' restores the default spacing.
            String escChar = String.valueOf((char) 27);


            // While suppressed, or while a LP block is still open, no drawing tags run. Control
            // falls through to the block-capture tags below, and any other tag is ignored with
            // true.
            if (!suppressed && !hasStaticFields()) {


                if (token.value.equalsIgnoreCase("IF") || token.value.equalsIgnoreCase("IA") || token.value.equalsIgnoreCase("IO")) {

                    return (evaluateCondition(token, params, cmdArgs));


                } else if (token.value.equalsIgnoreCase("SQ") || token.value.equalsIgnoreCase("DM") || token.value.equalsIgnoreCase("HM")
                        || token.value.equalsIgnoreCase("DS") || token.value.equalsIgnoreCase("TS") || token.value.equalsIgnoreCase("NL")
                        || token.value.equalsIgnoreCase("MM") || token.value.equalsIgnoreCase("SP") || token.value.equalsIgnoreCase("CR")
                        || token.value.equalsIgnoreCase("PI")) {

                    return (processDataCommand(token, params, cmdArgs, line));
                } else if (token.value.equalsIgnoreCase("TP")) {


                    if (cmdArgs.value != 0) {
                        logError(980, CDadosCarregados.getMessage(5, "TP", -1, ""));
                        return (false);
                    }

                    // A new page resets currentY to the top and advances pageNumber before
                    // printHeaderEscPos runs.
                    writeString("\n");
                    currentY = 0;
                    pageNumber = pageNumber + 1;


                    if (!printHeaderEscPos()) {
                        return (false);
                    }


                    return (true);
                } else if (token.value.equalsIgnoreCase("NC")) {


                    if (cmdArgs.value != 0) {
                        logError(978, CDadosCarregados.getMessage(5, "NC", -1, ""));
                        return (false);
                    }


                    // The inline text is written raw, without replaceCharacters, unlike CT, CA and
                    // DN.
                    writeString(line.value);
                    return (true);
                } else if (token.value.equalsIgnoreCase("PN")) {


                    String s;
                    if (cmdArgs.value != 4) {
                        logError(976, CDadosCarregados.getMessage(5, "PN", -1, ""));
                        return (false);
                    }

                    s = CUtil.IntToString(pageNumber);

                    if (appendMode) {
                        accumulatedText = accumulatedText + s;
                        return (true);
                    } else {


                        return (printBlockField(s, params[0], params[1], params[2], params[3]));
                    }
                } else if (token.value.equalsIgnoreCase("PT")) {


                    String s;
                    if (cmdArgs.value != 4) {
                        logError(977, CDadosCarregados.getMessage(5, "PT", -1, ""));
                        return (false);
                    }

                    s = CUtil.IntToString(pageTotal);

                    // String concatenation never yields null, so append mode returns true here,
                    // the same as PN.
                    return (appendMode ? (accumulatedText = accumulatedText + s) != null : printBlockField(s, params[0], params[1], params[2], params[3]));
                } else if (token.value.equalsIgnoreCase("HA")) {

                    StringHolder date;
                    StringHolder time;

                    if (cmdArgs.value != 4) {
                        logError(975, CDadosCarregados.getMessage(5, "HA", -1, ""));
                        return (false);
                    }

                    date = new StringHolder("");
                    time = new StringHolder("");
                    CUtil.GetCurrentDateTime(date, time);

                    time.value = CUtil.FormatTime(time.value, timeFormat);

                    if (appendMode) {
                        accumulatedText = accumulatedText + time.value;
                        return (true);
                    } else {


                        return (printBlockField(time.value, params[0], params[1], params[2], params[3]));
                    }
                } else if (token.value.equalsIgnoreCase("DA")) {

                    StringHolder date;


                    if (cmdArgs.value != 4) {
                        logError(974, CDadosCarregados.getMessage(5, "DA", -1, ""));
                        return (false);
                    }


                    date = new StringHolder("");
                    CUtil.GetCurrentDateTime(date, new StringHolder(""));

                    date.value = CUtil.FormatDate(date.value, dateFormat);


                    if (appendMode) {
                        accumulatedText = accumulatedText + date.value;
                        return (true);
                    } else {


                        return (printBlockField(date.value, params[0], params[1], params[2], params[3]));
                    }
                } else if (token.value.equalsIgnoreCase("BR")) {

                    double x;
                    int z;


                    if (cmdArgs.value != 0 && cmdArgs.value != 1) {
                        logError(973, CDadosCarregados.getMessage(5, "BR", -1, ""));
                        return (false);
                    }


                    z = 1;
                    if (cmdArgs.value == 1) {
                        x = CUtil.StringToDouble(params[0]);
                        z = (int) x;
                    }


                    // A BR whose count equals the height just stored by IM or IB is swallowed
                    // without output. lastGraphicHeight is reset to -1 either way, so only the first BR
                    // after that IM or IB is affected.
                    if (lastGraphicHeight >= 0) {
                        if (z == (int) lastGraphicHeight) {
                            lastGraphicHeight = -1;
                            return (true);
                        }
                        lastGraphicHeight = -1;
                    }

                    if (appendMode) {
                        for (x = 0; x < z; x++) {
                            accumulatedText = accumulatedText + "\n";
                        }
                        return (true);
                    } else {

                        // With no count, one newline is written and currentY is not changed. A
                        // count of zero or less writes nothing.
                        if (cmdArgs.value == 0) {
                            writeString("\n");
                        } else {
                            x = z;
                            if (x < 0) {
                                x = 0;
                            }
                            if (x > 0) {
                                double scale, y;
                                // feed in steps of at most 255 dots
                                while (x > 0) {
                                    // Each step is capped at floor(255 / scaleFactor) units, so
                                    // the dot count sent with ESC '3' never exceeds 255. For
                                    // example, scaleFactor 8 gives steps of 31 units (248 dots),
                                    // and a 70-unit feed goes out as 31, 31 and 8, advancing
                                    // currentY by 70. ESC '2' then restores the default line
                                    // spacing.
                                    scale = scaleFactor;
                                    y = 255 / scale;
                                    y = Math.floor(y);
                                    y = Math.min(y, x);
                                    writeString(escChar + "3" + toLittleEndianWord((int) (y * scaleFactor)) + "\n");
                                    x = x - y;
                                    currentY = currentY + y;
                                }
                                writeString(escChar + "2");
                            }
                        }
                        return (true);
                    }
                } else if (token.value.equalsIgnoreCase("AP")) {


                    if (cmdArgs.value != 0) {
                        logError(971, CDadosCarregados.getMessage(5, "AP", -1, ""));
                        return (false);
                    }

                    // A second AP discards any text collected so far.
                    accumulatedText = "";
                    appendMode = true;
                    return (true);
                } else if (token.value.equalsIgnoreCase("/AP")) {


                    if (cmdArgs.value != 4) {
                        logError(972, CDadosCarregados.getMessage(5, "/AP", -1, ""));
                        return (false);
                    }

                    // appendMode is cleared only when the parameter count is right. A bad /AP
                    // leaves text accumulating.
                    appendMode = false;
                    return (printBlockField(accumulatedText, params[0], params[1], params[2], params[3]));
                } else if (token.value.equalsIgnoreCase("DN")) {


                    if (cmdArgs.value != 5) {
                        logError(967, CDadosCarregados.getMessage(5, "DN", -1, ""));
                        return (false);
                    }


                    // The text is printed only for the copy number given in params[0].
                    if (copies != CUtil.StringToInt(params[0])) {
                        return (true);
                    }


                    line.value = replaceCharacters(line.value);


                    if (appendMode) {
                        accumulatedText = accumulatedText + line.value;
                        return (true);
                    } else {


                        return (printBlockField(line.value, params[1], params[2], params[3], params[4]));
                    }
                } else if (token.value.equalsIgnoreCase("CM")) {
                    double dy;
                    boolean firstLine;


                    StringHolder text;
                    if (cmdArgs.value != 9) {
                        logError(966, CDadosCarregados.getMessage(5, "CM", -1, ""));
                        return (false);
                    }

                    text = new StringHolder(formatFieldValue(params[0], params[1], params[2], params[7]));
                    dy = CUtil.StringToDouble(params[8]);
                    text.value = replaceCharacters(text.value);
                    if (appendMode) {
                        accumulatedText = accumulatedText + text.value;
                        return (true);
                    }
                    if (dy >= 0) {
                        String s;
                        String newY;


                        // print lines only while they fit into the given height
                        dy = currentY + dy;


                        text.value = normalizeNewlines(text.value);

                        // With a non-negative height, lines are printed only while currentY +
                        // lineSpacing stays below bottom. For example, currentY 10 and height 20
                        // give bottom 30, so lines print while currentY < 26. The first line uses
                        // the y from params[5], and later lines use -2.
                        s = takeLineByFontWidth(text, (int) CUtil.StringToDouble(params[6]));
                        newY = params[5];
                        // When nothing fits or the text is empty, an empty field is still printed
                        // at the given position.
                        if (s.equals("") || currentY + lineSpacing >= dy) {

                            return (printBlockField("", params[3], params[4], params[5], params[6]));

                        } else {
                            while (!s.equals("") && currentY + lineSpacing < dy) {
                                if (!s.equals("")) {
                                    if (!printBlockField(s, params[3], params[4], newY, params[6])) {
                                        return (false);
                                    }
                                }
                                s = takeLineByFontWidth(text, (int) CUtil.StringToDouble(params[6]));
                                newY = "-2";
                            }
                            return (true);
                        }
                    } else {


                        text.value = normalizeNewlines(text.value);


                        firstLine = true;
                        String s = takeLineByFontWidth(text,
                                (int) CUtil.StringToDouble(params[6]));
                        // The loop runs while either the taken line or the remaining text is
                        // non-empty, so blank lines inside the text are printed as empty fields.
                        while (!s.equals("") || !text.value.equals("")) {

                            if (firstLine) {
                                firstLine = false;

                            } else {

                                // This changes the caller's params array: after the first line, a
                                // y of -1 becomes -2.
                                if (params[5].equals("-1")) {
                                    params[5] = "-2";
                                }


                                // For an absolute y, each further line shifts offsetX by one line
                                // height. offsetX is later added to absolute y positions in IB and
                                // LN.
                                if (CUtil.StringToDouble(params[5]) >= 0) {
                                    offsetX += getCharacterWidth();
                                }
                            }


                            if (!printBlockField(s, params[3], params[4], params[5], params[6])) {
                                return (false);
                            }
                            s = takeLineByFontWidth(text, (int) CUtil.StringToDouble(params[6]));
                        }


                        return (true);
                    }
                } else if (token.value.equalsIgnoreCase("CA")) {


                    String s;
                    if (cmdArgs.value != 8) {
                        logError(965, CDadosCarregados.getMessage(5, "CA", -1, ""));
                        return (false);
                    }

                    s = formatFieldValue(params[0], params[1], params[2], params[7]);

                    s = replaceCharacters(s);


                    if (appendMode) {
                        accumulatedText = accumulatedText + s;
                        return (true);
                    } else {


                        return (printBlockField(s, params[3], params[4], params[5], params[6]));
                    }
                } else if (token.value.equalsIgnoreCase("CT")) {


                    if (cmdArgs.value != 4) {
                        logError(964, CDadosCarregados.getMessage(5, "CT", -1, ""));
                        return (false);
                    }

                    line.value = replaceCharacters(line.value);


                    if (appendMode) {
                        accumulatedText = accumulatedText + line.value;
                        return (true);
                    } else {


                        return (printBlockField(line.value, params[0], params[1], params[2], params[3]));
                    }
                } else if (token.value.equalsIgnoreCase("BD")) {

                    if (cmdArgs.value != 1) {
                        logError(957, CDadosCarregados.getMessage(5, "BD", -1, ""));
                        return (false);
                    }
                    // Any non-zero integer turns the style on. sendPrintMode sends the combined
                    // current style.
                    bold = ((CUtil.StringToInt(params[0]) != 0));
                    sendPrintMode();
                    return (true);
                } else if (token.value.equalsIgnoreCase("UN")) {


                    if (cmdArgs.value != 1) {
                        logError(958, CDadosCarregados.getMessage(5, "UN", -1, ""));
                        return (false);
                    }
                    underline = ((CUtil.StringToInt(params[0]) != 0));
                    sendPrintMode();
                    return (true);
                } else if (token.value.equalsIgnoreCase("FN")) {

                    if (cmdArgs.value != 1) {
                        logError(959, CDadosCarregados.getMessage(5, "FN", -1, ""));
                        return (false);
                    }

                    fontName = params[0];
                    sendPrintMode();
                    return (true);
                } else if (token.value.equalsIgnoreCase("FS")) {


                    if (cmdArgs.value != 1) {
                        logError(960, CDadosCarregados.getMessage(5, "FS", -1, ""));
                        return (false);
                    }
                    fontSize = CUtil.StringToDouble(params[0]);
                    sendPrintMode();
                    return (true);
                } else if (token.value.equalsIgnoreCase("IM")) {

                    String imagePath;
                    String fitMode = "0";
                    double xDbl;
                    int w;
                    int h;
                    Bitmap bitmap;
                    double ty;


                    if (cmdArgs.value != 5) {
                        logError(961, CDadosCarregados.getMessage(5, "IM", -1, ""));
                        return (false);
                    }


                    imagePath = CUtil.FixPath(line.value);

                    if (!imagePath.startsWith("/")) {
                        imagePath = appDir + "/" + imagePath;
                    }


                    String rotation = params[4];

                    // modes 2 and 3 silently skip a missing image
                    if (rotation.equals("2") || rotation.equals("3")) {

                        if (line.value.length() == 0) {
                            return (true);
                        }
                        if (!CUtil.FileExists(imagePath)) {
                            return (true);
                        }
                    }

                    try (FileInputStream fis = new FileInputStream(imagePath)) {
                        bitmap = BitmapFactory.decodeStream(fis);
                        if (bitmap == null)
                            throw new Exception("Error loading image file!");
                    } catch (Exception e) {
                        logError(810, "Error opening image file for printing!\r\n" + e.getMessage());
                        return (false);
                    }


                    ty = CUtil.StringToDouble(params[1]);
                    w = CUtil.StringToInt(params[2]);
                    h = CUtil.StringToInt(params[3]);
                    // This stores the raw h parameter before any fitting, so a following BR with
                    // the same count is skipped.
                    lastGraphicHeight = h;


                    // modes 1 and 3 fit the image into the given size
                    if ((!rotation.equals("1") && !rotation.equals("3")) || w != 0 || h != 0) {
                        fitMode = rotation;
                    }
                    if (fitMode.equals("1") || fitMode.equals("3")) {
                        DoubleHolder w2 = new DoubleHolder(w);
                        DoubleHolder h2 = new DoubleHolder(h);
                        // Bitmap pixels divided by scaleFactor give layout units. For example, a
                        // 400-pixel-wide image at scaleFactor 8 is 50 units wide.
                        computeScale(bitmap.getWidth() / this.scaleFactor, bitmap.getHeight() / this.scaleFactor, w2.value, h2.value, w2, h2);

                        w = (int) w2.value;
                        h = (int) h2.value;
                    }


                    if (w == 0) {
                        w = (int) (bitmap.getWidth() / this.scaleFactor);
                    }
                    if (h == 0) {
                        h = (int) (bitmap.getHeight() / this.scaleFactor);
                    }


                    if (w != bitmap.getWidth() / this.scaleFactor || h != bitmap.getHeight() / this.scaleFactor) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, (int) (w * this.scaleFactor), (int) (h * this.scaleFactor), true);
                    }

                    // A non-negative y only feeds forward from currentY and never moves back up. A
                    // y of -1 stays on the current line. Any other negative y writes one newline,
                    // which does not change currentY.
                    if (ty >= 0) {
                        xDbl = Math.floor(ty - currentY);
                        if (xDbl < 0) {
                            xDbl = 0;
                        }
                        if (xDbl > 0) {
                            double scale, y;
                            // feed in steps of at most 255 dots
                            while (xDbl > 0) {
                                scale = scaleFactor;
                                y = 255 / scale;
                                y = Math.floor(y);
                                y = Math.min(y, xDbl);
                                writeString(escChar + "3" + toLittleEndianWord((int) (y * scaleFactor)) + "\n");
                                xDbl = xDbl - y;
                                currentY = currentY + y;
                            }
                            writeString(escChar + "2");
                        }
                    } else if (ty != -1) {
                        writeString("\n");
                    }


                    // This is the final height after fitting or defaulting. IB and LN use it to
                    // stack an element at y -2 directly below this image.
                    lastItemHeight = h;

                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    Math.ceil(width / 8.0);
                    if (width != 0 && height != 0 && bitmap != null) {
                        // The scaled bitmap is written to a single fixed temp file that is
                        // overwritten on every IM, and save errors are ignored. If the bitmap has
                        // zero width or height, imagePath still points at the source file.
                        imagePath = appDir + "/K_PRINT_TEMP.BMP";
                        try {
                            CUtil.SaveBitmap(bitmap, CDadosCarregados.printImageFormat, true, imagePath, false);
                        } catch (Exception ignored) {
                        }
                    }

                    // Line spacing is set to 24 dots while the bitmap is sent. ESC '2' restores
                    // the default even when printBitmap fails, because the result is returned only
                    // after the restore.
                    writeString(escChar + "3" + (char) 24);


                    // The horizontal offset is converted to dots: (x + marginLeft) * scaleFactor.
                    boolean result = printBitmap(imagePath, (CUtil.StringToDouble(params[0]) + this.marginLeft) * this.scaleFactor);


                    writeString(escChar + "2");


                    return (result);
                } else if (token.value.equalsIgnoreCase("IB")) {
                    int orient;
                    int margin;
                    double lastY;
                    double lineX;
                    double thickness;
                    int height;
                    double widthCm;
                    boolean agc;
                    int wide;
                    double narrowWide;

                    if (cmdArgs.value != 14) {
                        logError(962, CDadosCarregados.getMessage(5, "IB", -1, ""));
                        return (false);
                    }

                    String valor = formatFieldValue(params[0], params[1], "N", "-1");

                    valor = replaceCharacters(valor);

                    // An empty value prints nothing and leaves lastGraphicHeight and lastItemHeight
                    // untouched.
                    if (valor.equals("")) {
                        return (true);
                    }

                    orient = CUtil.StringToInt(params[2]);
                    margin = CUtil.StringToInt(params[3]);
                    lineX = CUtil.StringToDouble(params[4]);
                    thickness = CUtil.StringToDouble(params[5]);
                    widthCm = CUtil.StringToDouble(params[6]);
                    agc = params[7].equals("1") || params[7].equals("Y");
                    wide = CUtil.StringToInt(params[8]);
                    narrowWide = CUtil.StringToDouble(params[9]);
                    height = CUtil.StringToInt(params[10]);
                    boolean largura = params[11].equals("1") || params[11].equals("Y");
                    int lastX = CUtil.StringToInt(params[12]);
                    boolean useStyledCommand = params[13].equals("1") || params[13].equals("Y");


                    lastGraphicHeight = widthCm;

                    // A non-negative y is absolute plus offsetX, and -1 means the current line.
                    // Any other negative y places the barcode below the last image or barcode and
                    // moves currentY there.
                    if (lineX >= 0) {
                        lastY = lineX + offsetX;

                    } else if (lineX == -1) {
                        lastY = currentY;
                    } else {

                        lastY = currentY + lastItemHeight;
                        currentY = lastY;
                    }
                    // This stacks the next -2 element below this barcode.
                    lastItemHeight = widthCm;


                    // A non-empty styled command is written as is, and no bitmap is rendered.
                    // buildStyledCommand adds the left margin itself.
                    if (useStyledCommand) {
                        String styledCommand = buildStyledCommand(valor, orient, margin, (int) lastY, (int) thickness, (int) widthCm, agc, wide, (int) narrowWide, height, largura, lastX);
                        if (styledCommand != "") {
                            writeString(styledCommand);
                            return (true);
                        }
                    }

                    try {
                        File dir = new File(CUtil.AddTrailingSeparator(basePath, false) + "KPrinter_Temp");
                        dir.mkdirs();
                    } catch (Exception ignored) {
                    }

                    String imagePath = CUtil.FixPath(CUtil.AddTrailingSeparator(basePath, false) + "KPrinter_Temp\\KPrinter_TempFile_" + CUtil.IntToString(tempFileCounter) + ".bmp");


                    // The counter gives each barcode its own temp file name.
                    tempFileCounter++;
                    int bpp;

                    // params[10] is passed on only when it is 90, 180 or 270; any other value
                    // becomes 0.
                    if (height == 90 || height == 180 || height == 270) {
                        bpp = height;
                    } else {
                        bpp = 0;
                    }


                    String strError = createBarcodeImage(imagePath, valor, orient, (int) (thickness * this.scaleFactor), (int) (widthCm * this.scaleFactor), agc, wide, narrowWide, bpp, lastX, largura, 1, this.scaleFactor);


                    // A non-empty error string from rendering fails the tag with error 963.
                    if (!(strError.equals(""))) {
                        logError(963, CDadosCarregados.getMessage(23) + "\r\n" + strError);
                        return (false);
                    }

                    //print Bitmap

                    writeString(escChar + "3" + (char) 24);


                    boolean result = printBitmap(imagePath, (margin + this.marginLeft) * this.scaleFactor);


                    writeString(escChar + "2");


                    return (result);
                } else if (token.value.equalsIgnoreCase("LN")) {

                    double dx;
                    double dy;
                    double dlx;
                    double dly;
                    double dty;
                    double x;
                    double width;
                    String s;


                    if (cmdArgs.value != 5) {
                        logError(1008, CDadosCarregados.getMessage(5, "LN", -1, ""));
                        return (false);
                    }

                    dx = CUtil.StringToDouble(params[0]);
                    dy = CUtil.StringToDouble(params[1]);
                    dlx = CUtil.StringToDouble(params[2]);
                    dly = CUtil.StringToDouble(params[3]);


                    if (dy >= 0) {
                        // With a non-negative y, both ends are shifted by offsetX. With a negative
                        // y, the end y is relative to the resolved start y.
                        dty = dy + offsetX;
                        dly = dly + offsetX;

                    } else {
                        if (dy == -1) {
                            dty = currentY;
                        } else {

                            dty = currentY + lastItemHeight;
                            currentY = dty;
                        }
                        dly = dly + dty;
                    }


                    // only horizontal lines can be printed
                    if (dty != dly) {
                        // A line whose ends have different y values is skipped with true.
                        return (true);
                    }


                    // After the swap, dlx is the left end and width is not negative. For example,
                    // dx 10 and dlx 2 print 8 dashes starting at x 2.
                    if (!(dlx < dx)) {
                        x = dx;

                        dx = dlx;
                        dlx = x;


                    }

                    width = dx - dlx;
                    s = "";

                    // One dash is drawn per unit, rounded up. A width of 5.5 gives 6 dashes.
                    for (int i = 0; i < width; i++) {
                        s = s + "-";
                    }

                    // The original y parameter, not dty, is passed on.
                    return (printBlockField(s, "L", CUtil.DoubleToString(dlx, 12, 0), params[1], CUtil.DoubleToString(width, 12, 0)));
                } else if (token.value.equalsIgnoreCase("EP")) {


                    if (cmdArgs.value != 0) {
                        logError(956, CDadosCarregados.getMessage(5, "EP", -1, ""));
                        return (false);
                    }


                    // beginPage is called only outside a frame when footerReadPos is negative.
                    if (!inFrame && footerReadPos < 0 && !printFooterEscPos()) {
                        return (false);
                    }

                    writeString("\n");
                    currentY = 0;
                    pageNumber++;


                    if (!printHeaderEscPos()) {
                        return (false);
                    }


                    return (true);
                }
            }


            if (token.value.equalsIgnoreCase("PH")) {
                inPlaceholder = true;
                builder = new StringBuilder();
                return (true);
            } else if (token.value.equalsIgnoreCase("/PH")) {
                inPlaceholder = false;
                headerText = builder.toString();
                builder = null;
                if (headerText.equals("")) {
                    return (true);
                }
                // drop the trailing closing tag
                while (!headerText.endsWith("<")) {
                    headerText = CUtil.Left(headerText, headerText.length() - 1);
                }
                headerText = CUtil.Left(headerText, headerText.length() - 1);
                return (true);
            } else if (token.value.equalsIgnoreCase("PF")) {
                // PF resets offsetX. /PF leaves inFrame set.
                inFrame = true;
                offsetX = 0;
                return (true);
            } else if (token.value.equalsIgnoreCase("/PF")) {

                return (true);
            } else if (token.value.equalsIgnoreCase("PD")) {

                double d;
                int z;
                if (cmdArgs.value != 1) {
                    logError(981, CDadosCarregados.getMessage(5, "PD", -1, ""));
                    return (false);
                }
                // The tag number is 1-based, and ensureFieldCapacity may adjust the resulting
                // index.
                d = CUtil.StringToInt(params[0]);
                d = d - 1;
                z = (int) d;
                z = ensureFieldCapacity(z);

                // A fresh buffer is started only for the outermost PD block.
                if (!hasDynamicFields()) {
                    pageBuffer = new StringBuilder();
                }
                pageOpen[z] = true;
                pageTexts[z] = "";
                // The index goes onto a stack, so /PD closes the innermost open PD.
                CUtil.PushValue(lineTextBuffer, CUtil.IntToString(z));
                return (true);
            } else if (token.value.equalsIgnoreCase("/PD")) {
                StringHolder index = new StringHolder("0");
                CUtil.PopValue(lineTextBuffer, index);
                int z = CUtil.StringToInt(index.value);
                pageOpen[z] = false;
                // Captured text is stored only when the outermost block closes. Inner blocks keep
                // an empty label.
                if (!hasDynamicFields()) {
                    if (pageBuffer == null) {
                        pageTexts[z] = "";
                    } else {
                        pageTexts[z] = pageBuffer.toString();
                    }
                    pageBuffer = null;
                }
                if (pageTexts[z].equals("")) {
                    return (true);
                }
                while (!pageTexts[z].endsWith("<")) {
                    pageTexts[z] = CUtil.Left(pageTexts[z], pageTexts[z].length() - 1);
                }
                pageTexts[z] = CUtil.Left(pageTexts[z], pageTexts[z].length() - 1);
                return (true);
            } else if (token.value.equalsIgnoreCase("LP")) {

                double d;
                int z;
                if (cmdArgs.value != 2) {
                    logError(177, CDadosCarregados.getMessage(5, "LP", -1, ""));
                    return (false);
                }
                d = CUtil.StringToInt(params[0]);
                d = d - 1;
                z = (int) d;
                z = ensureFieldCapacity(z);


                listSteps[z] = CUtil.StringToDouble(params[1]);
                // A fresh buffer is started only for the outermost LP block. The value from
                // params[1] is kept per index.
                if (!hasStaticFields()) {
                    listBuffer = new StringBuilder();
                }
                listOpen[z] = true;
                listTexts[z] = "";
                CUtil.PushValue(listIdHolder, CUtil.IntToString(z));
                return (true);
            } else if (token.value.equalsIgnoreCase("/LP")) {

                StringHolder index = new StringHolder("0");
                CUtil.PopValue(listIdHolder, index);
                int z = CUtil.StringToInt(index.value);
                listOpen[z] = false;
                if (!hasStaticFields()) {
                    if (listBuffer == null) {
                        listTexts[z] = "";
                    } else {
                        listTexts[z] = listBuffer.toString();
                    }
                    listBuffer = null;
                }
                if (listTexts[z].equals("")) {
                    return (true);
                }
                while (!listTexts[z].endsWith("<") && !listTexts[z].equals("")) {
                    listTexts[z] = CUtil.Left(listTexts[z], listTexts[z].length() - 1);
                }
                listTexts[z] = CUtil.Left(listTexts[z], listTexts[z].length() - 1);
                // Only closing the outermost LP prints the collected section. A nested /LP just
                // returns.
                if (!hasStaticFields()) {
                    return (printListEscPos(z));
                } else {
                    return (true);
                }
            } else {
                // Unknown tags are ignored and return true.
                return (true);
            }
        }

    }


    // Handles one report setup command
    boolean processDataCommand(StringHolder command, String[] fields, IntRef commandArgs, StringHolder lineText)
    {
		int section;
		//-----------------------
		if (command.value.equalsIgnoreCase("SQ"))  // SQ <Section> <;Offset>
		{
			StringHolder fetchRetstr=new StringHolder("");
			int offset;
			String sra;

			// Check num args
			if (commandArgs.value!=1 && commandArgs.value!=2)
			{
				logError(43, CDadosCarregados.getMessage(5, "SQ", -1, ""));
				return false;
			}
			
			// Get args
			section=CUtil.StringToInt(fields[0]) -1;	// -1 because convert A,B,C... to 0,1,2
			// The sections array is indexed with the value ensureFieldCapacity returns, not the
			// raw field value.
			section=ensureFieldCapacity(section);	
			// Tokens are expanded in a separate holder, so lineText.value stays as the caller
			// passed it.
			fetchRetstr.value=lineText.value;
			if (commandArgs.value==2)
				offset=CUtil.StringToInt(fields[1]);
			else
				offset=0;
			
			// Fill in references
		    if (!expandTokens( fetchRetstr))
		    {
		    	logError(44, CDadosCarregados.getMessage(7));
		    	return false;
		    }
		
			// Fetch 1st record
			sra=fetchRecord(sections[section], offset, fetchRetstr.value);
	        // fetchRecord signals success with an empty string; any other text is its error and is
	        // logged after the expanded query.
	        if (!sra.equals(""))
	        {
        		logError(46, CDadosCarregados.getMessage(8) + "\r\n" + fetchRetstr.value + "\r\n" +  sra);
	    		return false;
	        }
			CUtil.MoveNext(sections[section]);
	                	
		}
		
		//-----------------------
		else if (command.value.equalsIgnoreCase("DM"))  // DM <FormatDate> 
		{
			// Make sure we have the args we expect
			if (commandArgs.value!=1 )
			{
				logError(35, CDadosCarregados.getMessage(5, "DM", -1, ""));
				return false;
			}
			
			dateFormat=fields[0];	
		}
		
		//-----------------------
		else if (command.value.equalsIgnoreCase("HM"))  // HM <FormatTime> 
		{
			// Make sure we have the args we expect
			if (commandArgs.value!=1 )
			{
				logError(36, CDadosCarregados.getMessage(5, "HM", -1, ""));
				return false;
			}
			
			timeFormat=fields[0];	
		}

		//-----------------------
		else if (command.value.equalsIgnoreCase("DS"))  // DS <SeparatorDigits> 
		{
			// Make sure we have the args we expect
			if (commandArgs.value!=1 )
			{
				logError(37, CDadosCarregados.getMessage(5, "DS", -1, ""));
				return false;
			}
			decimalSeparator=fields[0];	
		}
		
		//-----------------------
		else if (command.value.equalsIgnoreCase("TS"))  // TS <SeparatorThousands> 
		{
			// Make sure we have the args we expect
			if (commandArgs.value!=1 )
			{
				logError(37, CDadosCarregados.getMessage(5, "TS", -1, ""));
				return false;
			}
			groupSep=fields[0];	
		}
		
		//-----------------------
		else if (command.value.equalsIgnoreCase("NL"))  // NL <eol1> <eol2> - Sets string to add at end of lines
		{
			char eol1, eol2;
			
			// Make sure we have the args we expect
			if (commandArgs.value!=2 )
			{
				logError(37, CDadosCarregados.getMessage(5, "NL", -1, ""));
				return false;
			}
			
			// A zero char is not added
			eol1=(char)CUtil.StringToInt(fields[0]);
			eol2=(char)CUtil.StringToInt(fields[1]);
			if (eol1>'\0')
			{
				if (eol2>'\0')
					newLineString=String.valueOf(eol1)+String.valueOf(eol2);
				else
					newLineString=String.valueOf(eol1);
			}
			else
			{
				if (eol2>'\0')
					newLineString=String.valueOf(eol2);
				else
					newLineString="";
			}
			
		}
		
		//-----------------------
		else if (command.value.equalsIgnoreCase("MM"))  //  MM <x> <y> <z> <;s> <;t>  - Stores in variable x either variable z (y==0) or field z of section y
		{
			if (commandArgs.value!=3 && commandArgs.value!=5)		
			{
				logError(42, CDadosCarregados.getMessage(5, "MM", -1, ""));
				return false;
			}
			int varNum, fromSection, start;
			int arg1;
			
			varNum=CUtil.StringToInt(fields[0]);
			// A variable number outside 0 to 99 is ignored, and the command still reports success.
			if (varNum>=0 && varNum<100)
			{
			    // The target is cleared before its source is read, so MM 5 0 5 leaves variable 5
			    // empty.
			    variables[varNum]="";
			    arg1=CUtil.StringToInt(fields[1]);
			    start=CUtil.StringToInt(fields[2]);
			    if (arg1==0)			// generated?
			    {
			    	// A source number outside 0 to 99 leaves the target empty.
			    	if (start>=0 && start<100) 
			    		variables[varNum]=variables[start];
			    }
			    else					// from data
			    {
				    fromSection=arg1 -1;				// -1 because convert A,B,C... to 0,1,2
				    fromSection=ensureFieldCapacity(fromSection);	
				    
			    	variables[varNum]=CUtil.GetRecordField(sections[fromSection], start);
			    }
			    
			    // Pad if required
			    if (commandArgs.value==5)
			    	variables[varNum]=CUtil.PadString(variables[varNum], CUtil.StringToInt(fields[3]), String.valueOf((char)CUtil.StringToInt( fields[4])));
			}
			
		}
		
		//-----------------------
		else if (command.value.equalsIgnoreCase("SP"))  // SP <PauseMilliSeconds>
		{
			if (commandArgs.value!=1 )
			{
				logError(61, CDadosCarregados.getMessage(5, "SP", -1, ""));
				return false;
			}
				
			CUtil.Sleep(  CUtil.StringToInt(fields[0]));
		}
		
		//-----------------------
		else if (command.value.equalsIgnoreCase("CR"))  // CR <w> <h> - Add new cell column width and height to cell columns
		{
							  // Make sure we have the args we expect
			if (commandArgs.value!=2 )
			{
				logError(34, CDadosCarregados.getMessage(5, "CR", -1, ""));
				return false;
			}
			// Row 0 holds widths and row 1 heights. Only CR advances lineIndex, so columns fill in
			// the order the CR commands arrive.
			cellMatrix[0][lineIndex]=CUtil.StringToInt(fields[0]);
			cellMatrix[1][lineIndex]=CUtil.StringToInt( fields[1]);
			lineIndex++;
		}
		
		//-----------------------
		else if (command.value.equalsIgnoreCase("PI"))  // PI <name> - Specify the printer to use.
		{
							  // Make sure we have the args we expect
			if (commandArgs.value!=1 )
			{
				logError(936, CDadosCarregados.getMessage(5, "PI", -1, ""));
				return false;
			}
			printerName=fields[0];
			
			if (!printerName.equals(""))		// Something provided?
			{
				// The default printer name maps to empty. Any other non-empty name gets a trailing
				// '.'.
				if (printerName.equals(CDadosCarregados.defaultPrinterName))
					printerName="";
				else
					printerName=printerName+'.';			
			}
		}
        
        // Commands not matched above fall through here and also return true.
        return true;
    }


	/**
	 * Runs one command tag. It returns false only when the tag can't be read, the argument count
	 * is wrong, or a step fails; tags it doesn't recognise are accepted and ignored.
	 */
	boolean processHpdfCommand(StringHolder command, String[] params, IntRef ca){
		// Runs one report command tag against the current PDF page

		StringHolder data=new StringHolder("");
		if(!readTag(command,params,ca,data))return(false);

		// end of IF and else clause go to the condition evaluator
		if( command.value.equalsIgnoreCase("/IF") || command.value.equalsIgnoreCase("EL") ) return(evaluateCondition(command,params,ca));
		// While printing is off, every other tag, including PH, PD and LP, is swallowed as a
		// success.
		if( !printEnabled ) return(true);

		// Drawing and formatting tags run only when output is not suppressed and no static field
		// is open. Otherwise control falls through to the placeholder, frame and field tags below.
		if( !suppressed && !hasStaticFields() ){
			if( command.value.equalsIgnoreCase("IF") || command.value.equalsIgnoreCase("IA") || command.value.equalsIgnoreCase("IO") ) return(evaluateCondition(command,params,ca));
			if( command.value.equalsIgnoreCase("SQ") || command.value.equalsIgnoreCase("DM") || command.value.equalsIgnoreCase("HM")
					|| command.value.equalsIgnoreCase("DS") || command.value.equalsIgnoreCase("TS") || command.value.equalsIgnoreCase("NL")
					|| command.value.equalsIgnoreCase("MM") || command.value.equalsIgnoreCase("SP") || command.value.equalsIgnoreCase("CR")
					|| command.value.equalsIgnoreCase("PI") ) return(processDataCommand(command,params,ca,data));

			if(command.value.equalsIgnoreCase("EP")){ // End Page
				if(ca.value!=0){
					logError(1004,CDadosCarregados.getMessage(5,"EP",-1,""));
					return(false);
				}
				// keep the font state across the page break
				boolean oldBold=bold;
				boolean oldItalic=italic;
				boolean oldUnderline=underline;
				boolean oldisInverted=strikeOut;
				String oldFontName=fontName;
				double oldFontSize=fontSize;
				int oldForeColor=foreColor;

				if(!newPdfPage()){
					logError(669,"ERROR: cannot create pdf page!");
					return(false);
				}
				// The new page starts at the top. The page number is raised before
				// printHeaderHpdf, so that step sees the new number.
				offsetX=0.0;
				currentY=0.0;
				pageNumber++;
				if(!printHeaderHpdf())return(false);

				if(bold!=oldBold){
					bold=oldBold;
					refreshFont();
				}
				if(italic!=oldItalic){
					italic=oldItalic;
					refreshFont();
				}
				// Underline and inverted are plain flags, so restoring them needs no refreshFont
				// call.
				if(underline!=oldUnderline)underline=oldUnderline;
				if(strikeOut!=oldisInverted) strikeOut=oldisInverted;
				if(!fontName.equals(oldFontName) || fontSize!=oldFontSize){
					fontName=oldFontName;
					fontSize=oldFontSize;
					refreshFont();
				}

				if(foreColor!=oldForeColor){
					foreColor=oldForeColor;
					HPDFDOC.SetForeColor(Color.red(foreColor),Color.green(foreColor),Color.blue(foreColor));
				}

				return(true);
			}
			else if(command.value.equalsIgnoreCase("BD")){ // BoLD on or off [1=true 0=false]'
				if(ca.value!=1){
					logError(324,CDadosCarregados.getMessage(5,"BD",-1,""));
					return(false);
				}
				bold=CUtil.StringToInt(params[0])!=0;
				refreshFont();
				return(true);
			}
			else if(command.value.equalsIgnoreCase("IT")){ // ItaliC on or off [1=true 0=false]'
				if(ca.value!=1){
					logError(325,CDadosCarregados.getMessage(5,"IT",-1,""));
					return(false);
				}
				italic=CUtil.StringToInt(params[0])!=0;
				refreshFont();
				return(true);
			}
			else if(command.value.equalsIgnoreCase("FN")){ // FoNt name
				if(ca.value!=1){
					logError(328,CDadosCarregados.getMessage(5,"FN",-1,""));
					return(false);
				}
				fontName=params[0];
				refreshFont();
				return(true);
			}
			else if(command.value.equalsIgnoreCase("FS")){ // Font Size
				if(ca.value!=1){
					logError(329,CDadosCarregados.getMessage(5,"FS",-1,""));
					return(false);
				}
				fontSize=CUtil.StringToDouble(params[0]);
				refreshFont();
				return(true);
			}
			else if(command.value.equalsIgnoreCase("FC")){ // Font Color   ### ### ###'
				if(ca.value!=1){
					logError(330,CDadosCarregados.getMessage(5,"FC",-1,""));
					return(false);
				}
				// The argument is nine digits, three each for red, green and blue. For example
				// "255000128" gives rgb(255,0,128).
				foreColor=Color.rgb(
						CUtil.StringToInt(CUtil.Left(params[0], 3)),
						CUtil.StringToInt(CUtil.Mid(params[0], 3, 3)),
						CUtil.StringToInt(CUtil.Mid(params[0], 6, 3)));

				HPDFDOC.SetForeColor(Color.red(foreColor),Color.green(foreColor),Color.blue(foreColor));
				return(true);
			}
			else if(command.value.equalsIgnoreCase("IM")){ // Imprime bitmap	recebe x,y,[param1,param2]
				double tempDouble=0;
				if(ca.value!=5){
					logError(331,CDadosCarregados.getMessage(5,"IM",-1,""));
					return(false);
				}
				tempDouble=CUtil.StringToDouble(params[1]);
				// While busy is set, the first positioned item subtracts its own y from offsetX
				// once. That item therefore lands at the old offsetX, and later items are placed
				// relative to it. For example, offsetX 100 and y 30 give offsetX 70, and the item
				// is drawn at 100.
				if(busy){offsetX-=tempDouble;busy=false;}
				String mode;

				DoubleHolder width=new DoubleHolder(CUtil.StringToDouble(params[2]));
				DoubleHolder height=new DoubleHolder(CUtil.StringToDouble(params[3]));
				mode=params[4];

				String fname=CUtil.FixPath(data.value);
				if(!fname.startsWith("/"))fname=appDir+"/"+fname;
				// Modes 2 and 3 skip an empty or missing image without error. Other modes still
				// try to decode it, and nothing is drawn if decoding fails.
				if(mode.equals("2") || mode.equals("3")){
					if(data.value.length()==0)return(true);
					if(!CUtil.FileExists(fname))return(true);
				}
				Bitmap b;
				b=null;
				try {
					try (FileInputStream in = new FileInputStream(fname)) { b=BitmapFactory.decodeStream(in); }
				} catch (Exception e) {
				} catch (Error e) {
				}
				if(b!=null){
					// Every IM rewrites this one fixed file, and DrawImage reads it from that
					// path.
					String tfn=appDir+"/K_PRINT_TEMP.JPG";
					try{
						CUtil.SaveBitmap(b,2,false,tfn,false);
					}catch(Exception e){
					}

					// modes 1 and 3 only fit the image when a size was given
					String scaleMode="0";
					// Modes 1 and 3 fit the image only when a width or height was given. Any other
					// mode is passed through unchanged.
					if(!(mode.equals("1") || mode.equals("3")) || width.value!=0 || height.value!=0)
						scaleMode=mode;
					width.value*=pageScale;
					height.value*=pageScale;

					if(scaleMode.equals("1") || scaleMode.equals("3"))
						computeScale(b.getWidth(),b.getHeight(), width.value, height.value, width, height);
					// A zero size falls back to the bitmap's pixel size, which is already in page
					// units and is not multiplied by pageScale.
					if(width.value==0)width.value=b.getWidth();
					if(height.value==0)height.value=b.getHeight();

					// ensureRoomHpdf works in template units, so the page-unit height is divided back.
					if(!ensureRoomHpdf(tempDouble,height.value/pageScale,false))return(false);
					// Rules for y: y >= 0 is relative to offsetX and becomes the new cursorX; -1
					// reuses cursorX, the same row; -2 goes below the previous item by
					// lastItemHeight.
					if(tempDouble>=0){tempDouble+=offsetX;currentY=tempDouble;}
					else if(tempDouble==-1)tempDouble=currentY;
					else if(tempDouble==-2){tempDouble=currentY+lastItemHeight;currentY=tempDouble;}
					try {
						// The template measures y downward and the page upward, so y is flipped.
						// Subtracting the height puts the image's top edge at y.
						HPDFDOC.DrawImage(tfn,(CUtil.StringToDouble(params[0])+marginLeft)*pageScale, (pageHeight-(tempDouble+marginTop))*pageScale-height.value, width.value, height.value);
					} catch (Exception e) {
					}
				}

				// lastItemHeight is updated even when no image was drawn.
				lastItemHeight=height.value/pageScale;
				return(true);
			}
			else if(command.value.equalsIgnoreCase("IB")){ // imprime código de barras - gera uma imagem em formato jpg
				double x,y,ratio;
				int barWidth;
				boolean fixedSize;
				int rotation,quietZone;
				boolean showText;

				if(ca.value!=14){
					logError(693, CDadosCarregados.getMessage(5,"IB",-1,""));
					return(false);
				}
				data=new StringHolder(replaceCharacters(formatFieldValue(params[0], params[1],"N","-1")));

				// Empty barcode data prints nothing and leaves the cursor and lastItemHeight
				// unchanged.
				if(data.value.equals(""))return(true);
				new File(CUtil.AddTrailingSeparator(basePath,false)+"KPrinter_Temp").mkdirs();
				// The counter gives each barcode its own file, so several barcodes in one document
				// don't overwrite each other.
				String tempFilePath=CUtil.FixPath(CUtil.AddTrailingSeparator(basePath, false)+"KPrinter_Temp\\KPrinter_TempFile_"+CUtil.IntToString(tempFileCounter)+".jpg");
				tempFileCounter++;
				int format=CUtil.StringToInt(params[2]);
				x=CUtil.StringToDouble(params[3]);
				y=CUtil.StringToDouble(params[4]);
				double newWidth=CUtil.StringToDouble(params[5]);
				double newHeight=CUtil.StringToDouble(params[6]);
				fixedSize=params[7].equals("1") || params[7].equalsIgnoreCase("Y");
				barWidth=CUtil.StringToInt(params[8]);
				ratio=CUtil.StringToDouble(params[9]);
				rotation=CUtil.StringToInt(params[10]);
				showText=params[11].equals("1") || params[11].equalsIgnoreCase("Y");
				quietZone=CUtil.StringToInt(params[12]);

				if(busy){offsetX-=y;busy=false;}
				ensureRoomHpdf(y,newHeight,false);
				if(y>=0){y+=offsetX;currentY=y;}
				else if(y==-1)y=currentY;
				else if(y==-2){y=currentY+lastItemHeight;currentY=y;}

				// Values of 1 or less are raised to 2. Any rotation other than 90, 180 or 270
				// becomes 0.
				if(barWidth<=1)barWidth=2;
				if(!(rotation==90 || rotation==180 || rotation==270))rotation=0;
				// The barcode is rendered at four times the page size and drawn at a quarter of
				// its pixel size. For example, width 50 with pageScale 2 gives 400 px, drawn
				// 100 units wide.
				String r=createBarcodeImage(tempFilePath, data.value, format, (int)(4*newWidth*pageScale), (int)(4*newHeight*pageScale),fixedSize,barWidth,ratio,rotation,quietZone,showText,2,4*pageScale);
				if(!r.equals("")){
					logError(694, CDadosCarregados.getMessage(23)+"\r\n"+r);
					return(false);
				}
				Bitmap b=null;
				try{
					try (FileInputStream in = new FileInputStream(tempFilePath)) { b=BitmapFactory.decodeStream(in); }
				}catch(Exception e){
				}catch(Error e){
				}
				if(b!=null){
					HPDFDOC.DrawImage(tempFilePath, (x+this.marginLeft)*pageScale, (pageHeight-(y+marginTop+b.getHeight()/4.0d/pageScale))*pageScale, b.getWidth()/4.0d, b.getHeight()/4.0d);
					lastItemHeight=b.getHeight()/4.0d/pageScale;
				}
				return(true);
			}
			else if(command.value.equalsIgnoreCase("CX")){ // CaiXa [x1],[y1],[x2],[y2],[thickness]'
				if(ca.value!=5){
					logError(333,CDadosCarregados.getMessage(5,"CX",-1,""));
					return(false);
				}
				double y1=CUtil.StringToDouble(params[1]),y2=CUtil.StringToDouble(params[3]);
				if(busy){offsetX-=Math.min(y1,y2);busy=false;}
				// With y1 >= 0, y2 is an absolute position, so the height is y2-y1. With a
				// negative y1, y2 is itself the height below the computed y1.
				if(y1>=0)ensureRoomHpdf(y1,y2-y1,false);
				else ensureRoomHpdf(y1,y2,false);

				if(y1>=0){y1=offsetX+y1;y2=offsetX+y2;currentY=y1;}
				else if(y1==-1){y1=currentY;y2=y1+y2;}
				else if(y1<-1){y1=currentY+lastItemHeight;currentY=y1;y2=y1+y2;}
				// The rectangle is anchored at its lower edge, the flipped y2. lastItemHeight becomes
				// the box height.
				double w=CUtil.StringToInt(params[4])*pageScale;

				HPDFDOC.DrawRectangle(w, ((CUtil.StringToInt(params[0])+marginLeft)*pageScale), (pageHeight-(marginTop+y2))*pageScale, (CUtil.StringToInt(params[2])-CUtil.StringToInt(params[0]))*pageScale, (y2-y1)*pageScale);
				lastItemHeight=(y2-y1);
				return(true);
			}
			else if(command.value.equalsIgnoreCase("CF")){ // CirCulo Fino [x1],[y1],[DIAMETRO],[thickness]'
				if(ca.value!=4){
					logError(335,CDadosCarregados.getMessage(5,"CF",-1,""));
					return(false);
				}
				double y1=CUtil.StringToDouble(params[1]);
				if(busy){offsetX-=y1-CUtil.StringToDouble(params[2]);busy=false;}
				ensureRoomHpdf(y1,CUtil.StringToDouble(params[2]),false);

				if(y1>=0){y1=offsetX+y1;currentY=y1;}
				else if(y1==-1)y1=currentY;
				else if(y1<-1){y1=currentY+lastItemHeight;currentY=y1;}

				HPDFDOC.DrawCircle(CUtil.StringToInt(params[3])*pageScale, (CUtil.StringToInt(params[0])+marginLeft)*pageScale, (pageHeight-(y1+marginTop))*pageScale, CUtil.StringToDouble(params[2])*pageScale);
				// The diameter is stored as a whole number.
				lastItemHeight=CUtil.StringToInt(params[2]);
				return(true);
			}
			else if(command.value.equalsIgnoreCase("LN")){ // LiNe [x1],[y1],[x2],[y2],[thickness]'
				if(ca.value!=5){
					logError(337,CDadosCarregados.getMessage(5,"LN",-1,""));
					return(false);
				}
				double y1=CUtil.StringToDouble(params[1]),y2=CUtil.StringToDouble(params[3]);
				if(busy){offsetX-=Math.min(y1,y2);busy=false;}
				if(y1>0){if(y1<=y2)ensureRoomHpdf(y1,y2-y1,false);
						else ensureRoomHpdf(y2,y1-y2,false);}
				else ensureRoomHpdf(y1,y2,false);

				if(y1>=0){y1=offsetX+y1;y2=offsetX+y2;currentY=y1;}
				else if(y1==-1){y1=currentY;y2=y1+y2;}
				else if(y1<-1){y1=currentY+lastItemHeight;currentY=y1;y2=y1+y2;}

				// a zero thickness is drawn as a hairline but still offset by a tiny width
				double w,lineWidth;
				// Zero thickness draws with a line width of 0. The 0.002 width is used only for
				// the edge offsets below.
				if(CUtil.StringToDouble(params[4])==0){w=0.002f;lineWidth=0;}
				else{lineWidth=Math.abs(CUtil.StringToDouble(params[4]))*pageScale;w=lineWidth;}

				// A leading '-' on the thickness is read from the raw text; Math.abs above drops
				// it for the width. It applies only to exactly vertical or horizontal lines.
				boolean posNeg=CUtil.Left(params[4],1).equals("-");

				double xx1=(CUtil.StringToDouble(params[0])+marginLeft)*pageScale;
				double yy1=(pageHeight-(marginTop+y1))*pageScale;
				double xx2=(CUtil.StringToDouble(params[2])+marginLeft)*pageScale;
				double yy2=(pageHeight-(marginTop+y2))*pageScale;

				if(posNeg){
					// With '-', the far edge of the stroke is moved to the next whole template
					// unit past the line's width. For example, pageScale 2, thickness -1.5 and
					// x 10 give a stroke spanning 21..24 instead of 20..23.
					if(xx1==xx2){xx2=(CUtil.StringToDouble(params[0])+Math.ceil(w/pageScale)+marginLeft)*pageScale-w;xx1=xx2;}
					else if(yy1==yy2){yy1=(pageHeight-(y1+Math.ceil(w/pageScale)+marginTop))*pageScale+w;yy2=yy1;}
				}

				// The stroke is shifted by half its width, so it lies to the right of x, or below
				// y, rather than centred on it.
				if(xx1==xx2){xx1+=w/2.0f;xx2=xx1;}
				else if(yy1==yy2){yy1-=w/2.0f;yy2=yy1;}

				HPDFDOC.DrawLine(lineWidth, xx1, yy1, xx2, yy2);
				lastItemHeight=(y2-y1);
				return(true);
			}
			else if(command.value.equalsIgnoreCase("CT")){ // print CompleText with next Text field    [ALINHAMENTO (R,C,L)],[X],[Y],[ROW_WIDTH]'
				if(ca.value!=4){
					logError(339,CDadosCarregados.getMessage(5,"CT",-1,""));
					return(false);
				}
				// In append mode the text is only gathered. Position and alignment come from /AP.
				if(appendMode){accumulatedText=accumulatedText+data.value;return(true);}

				// Alignment is R, C, or anything else for left.
				if(params[0].equalsIgnoreCase("R"))data.value=fitTextToWidth(data.value,CUtil.StringToInt(params[3]));
				else if(params[0].equalsIgnoreCase("C"))data.value=fitTextWidth(data.value,CUtil.StringToInt(params[3]));
				else data.value=truncateToWidth(data.value,CUtil.StringToInt(params[3]));

				double y1=CUtil.StringToDouble(params[2]);
				if(busy){offsetX-=y1;busy=false;}
				// One text row is fontSize*1.15 in template units, rounded to 3 decimals. For
				// example, fontSize 10 with pageScale 2 gives 5.75. The y passed to drawText is
				// the row's lower edge.
				double newFontSize=CUtil.Round(fontSize*1.15/pageScale,3);
				ensureRoomHpdf(y1,newFontSize,false);
				if(y1>=0)currentY=y1+offsetX;
				else if(y1==-1)currentY=currentY;
				else currentY+=lastItemHeight;

				drawText((CUtil.StringToInt(params[1])+marginLeft)*pageScale, ((pageHeight-(currentY+marginTop)-newFontSize)*pageScale), data.value);

				lastItemHeight=newFontSize;
				return(true);
			}
			else if(command.value.equalsIgnoreCase("CA")){ // completext at
				String t;
				if(ca.value!=8){
					logError(341,CDadosCarregados.getMessage(5,"CA",-1,""));
					return(false);
				}
				t=formatFieldValue(params[0], params[1], params[2], params[7]);
				if(appendMode){accumulatedText=accumulatedText+t;return(true);}

				if(params[3].equalsIgnoreCase("R"))t=fitTextToWidth(t,CUtil.StringToInt(params[6]));
				else if(params[3].equalsIgnoreCase("C"))t=fitTextWidth(t,CUtil.StringToInt(params[6]));
				else t=truncateToWidth(t,CUtil.StringToInt(params[6]));

				double y1=CUtil.StringToDouble(params[5]);
				if(busy){offsetX-=y1;busy=false;}
				double newFontSize=CUtil.Round(fontSize*1.15/pageScale,3);
				ensureRoomHpdf(y1,newFontSize,false);
				if(y1>=0)currentY=y1+offsetX;
				else if(y1==-1)currentY=currentY;
				else currentY+=lastItemHeight;

				drawText((CUtil.StringToInt(params[4])+marginLeft)*pageScale, ((pageHeight-(currentY+marginTop)-newFontSize)*pageScale), t);

				lastItemHeight=newFontSize;
				return(true);
			}
			else if(command.value.equalsIgnoreCase("CM")){ // print MULTIPLE LINES OF field    [ALINHAMENTO (R,C,L)],[X],[Y],[ROW_WIDTH],[ROW_HEIGHT]'
				String t;
				if(ca.value!=9){
					logError(786,CDadosCarregados.getMessage(5,"CM",-1,""));
					return(false);
				}
				t=formatFieldValue(params[0], params[1], params[2], params[7]);
				if(appendMode){accumulatedText=accumulatedText+t;return(true);}

				double y1=CUtil.StringToDouble(params[5]);
				if(busy){offsetX-=y1;busy=false;}

				double y3=CUtil.StringToDouble(params[8]);

				// A negative row height, or NaN, selects line-by-line printing.
				if(!(y3>=0)){
					// no row height given: print the text line by line
					StringHolder t2=new StringHolder(normalizeNewlines(t));
					String line=takeLineByScale(t2,CUtil.StringToInt(params[6]));
					boolean firstLine = true;
					// The loop runs while a line was taken or text remains, so blank lines in the
					// middle still use a row.
					while(!line.equals("") || !t2.value.equals("")){

						double nextY1 = CUtil.StringToInt(params[5]);
						if (firstLine) {
							firstLine = false;
						} else {
							// following lines go below the previous one
							if (nextY1 == -1)
								nextY1 = -2;
							if (nextY1 >= 0)
								offsetX += lastItemHeight;
						}

						if(busy){offsetX-=nextY1;busy=false;}

						if(params[3].equalsIgnoreCase("R"))t=fitTextToWidth(line,CUtil.StringToInt(params[6]));
						else if(params[3].equalsIgnoreCase("C"))t=fitTextWidth(line,CUtil.StringToInt(params[6]));
						else t=truncateToWidth(line,CUtil.StringToInt(params[6]));

						double newFontSize=CUtil.Round(fontSize*1.15/pageScale,3);
						ensureRoomHpdf(nextY1,newFontSize,false);
						if(nextY1>=0)currentY=nextY1+offsetX;
						else if(nextY1==-1)currentY=currentY;
						else currentY+=lastItemHeight;
						drawText((CUtil.StringToInt(params[4])+marginLeft)*pageScale, (pageHeight-(currentY+marginTop)-newFontSize)*pageScale, t);

						lastItemHeight=newFontSize;
						line=takeLineByScale(t2,CUtil.StringToInt(params[6]));
					}

					return(true);
				}

				// With a row height, the whole text is laid out in one box with width params[6]
				// and height y3, aligned by params[3].
				ensureRoomHpdf(y1,y3,false);
				if(y1>=0)currentY=y1+offsetX;
				else if(y1==-1)currentY=currentY;
				else currentY+=lastItemHeight;

				drawText(
						(CUtil.StringToInt(params[4])+ marginLeft) * pageScale,
						(pageHeight-(currentY+marginTop))*pageScale,
						(CUtil.StringToInt(params[4])+ CUtil.StringToInt(params[6])+ marginLeft) * pageScale,
						(pageHeight-(currentY+marginTop)-y3)*pageScale,
						params[3], t);

				lastItemHeight=y3;
				return(true);
			}
			else if(command.value.equalsIgnoreCase("DN")){ // copy to follow next text    [NUMBER_OF_THE_DUPLICATA],[ALINHAMENTO (R,C,L)],[X],[Y],[ROW_WIDTH]'
				if(ca.value!=5){
					logError(345,CDadosCarregados.getMessage(5,"DN",-1,""));
					return(false);
				}
				// Prints only on the copy whose number matches copies.
				if(copies!=CUtil.StringToInt(params[0]))return(true);
				if(appendMode){accumulatedText=accumulatedText+data.value;return(true);}

				if(params[1].equalsIgnoreCase("R"))data.value=fitTextToWidth(data.value,CUtil.StringToInt(params[4]));
				else if(params[1].equalsIgnoreCase("C"))data.value=fitTextWidth(data.value,CUtil.StringToInt(params[4]));
				else data.value=truncateToWidth(data.value,CUtil.StringToInt(params[4]));

				double y1=CUtil.StringToDouble(params[3]);
				if(busy){offsetX-=y1;busy=false;}
				double newFontSize=CUtil.Round(fontSize*1.15/pageScale,3);
				ensureRoomHpdf(y1,newFontSize,false);
				if(y1>=0)currentY=y1+offsetX;
				else if(y1==-1)currentY=currentY;
				else currentY+=lastItemHeight;

				drawText((CUtil.StringToInt(params[2])+marginLeft)*pageScale, (pageHeight-(currentY+marginTop)-newFontSize)*pageScale, data.value);

				lastItemHeight=newFontSize;

				return(true);
			}
			else if(command.value.equalsIgnoreCase("AP")){ // start append mode
				if(ca.value!=0){
					logError(360,CDadosCarregados.getMessage(5,"AP",-1,""));
					return(false);
				}
				accumulatedText="";
				appendMode=true;
				return(true);
			}
			else if(command.value.equalsIgnoreCase("/AP")){ // end append mode
				if(ca.value!=4){
					logError(361,CDadosCarregados.getMessage(5,"/AP",-1,""));
					return(false);
				}
				appendMode=false;
				if(params[0].equalsIgnoreCase("R"))accumulatedText=fitTextToWidth(accumulatedText,CUtil.StringToInt(params[3]));
				else if(params[0].equalsIgnoreCase("C"))accumulatedText=fitTextWidth(accumulatedText,CUtil.StringToInt(params[3]));
				else accumulatedText=truncateToWidth(accumulatedText,CUtil.StringToInt(params[3]));

				double y1=CUtil.StringToDouble(params[2]);
				if(busy){offsetX-=y1;busy=false;}
				double newFontSize=CUtil.Round(fontSize*1.15/pageScale,3);
				String text=accumulatedText;
				ensureRoomHpdf(y1,newFontSize,false);
				if(y1>=0)currentY=y1+offsetX;
				else if(y1==-1)currentY=currentY;
				else currentY+=lastItemHeight;

				drawText((CUtil.StringToInt(params[1])+marginLeft)*pageScale, (pageHeight-(currentY+marginTop)-newFontSize)*pageScale, text);

				lastItemHeight=newFontSize;

				return(true);
			}
			else if(command.value.equalsIgnoreCase("BR")){ // BReak  [line advance, or blank to use the last height]
				if(ca.value!=0 && ca.value!=1){
					logError(363,CDadosCarregados.getMessage(5,"BR",-1,""));
					return(false);
				}
				// In append mode a break becomes CRLF in the gathered text.
				if(appendMode){accumulatedText=accumulatedText+"\r\n";return(true);}

				double y1=0.0d;

				// With no argument, the cursor advances by the last item's height. Afterwards
				// lastItemHeight is one text row, so a following -2 item lands one row lower.
				if (ca.value==0)	// Use last know height
					y1=lastItemHeight;
				else
					y1=CUtil.StringToDouble(params[0]);

				ensureRoomHpdf(currentY,y1,false);

				currentY+=y1;
				lastItemHeight=CUtil.Round(fontSize*1.15/pageScale,3);

				return(true);
			}
			else if(command.value.equalsIgnoreCase("DA")){ // print current date    [ALINHAMENTO (R,C,L)],[X],[Y],[ROW_WIDTH]'
				if(ca.value!=4){
					logError(365,CDadosCarregados.getMessage(5,"DA",-1,""));
					return(false);
				}
				StringHolder aux=new StringHolder("");
				String t;
				CUtil.GetCurrentDateTime(aux, null);
				aux.value=CUtil.FormatDate(aux.value,dateFormat);
				t=aux.value;
				if(appendMode){accumulatedText=accumulatedText+t;return(true);}

				if(params[0].equalsIgnoreCase("R"))t=fitTextToWidth(t,CUtil.StringToInt(params[3]));
				else if(params[0].equalsIgnoreCase("C"))t=fitTextWidth(t,CUtil.StringToInt(params[3]));
				else t=truncateToWidth(t,CUtil.StringToInt(params[3]));

				double y1=CUtil.StringToDouble(params[2]);
				if(busy){offsetX-=y1;busy=false;}
				double newFontSize=CUtil.Round(fontSize*1.15/pageScale,3);
				ensureRoomHpdf(y1,newFontSize,false);
				if(y1>=0)currentY=y1+offsetX;
				else if(y1==-1)currentY=currentY;
				else currentY+=lastItemHeight;

				drawText((CUtil.StringToInt(params[1])+marginLeft)*pageScale, (pageHeight-(currentY+marginTop)-newFontSize)*pageScale, t);

				lastItemHeight=newFontSize;

				return(true);
			}
			else if(command.value.equalsIgnoreCase("HA")){ // print current time    [ALINHAMENTO (R,C,L)],[X],[Y],[ROW_WIDTH]'
				if(ca.value!=4){
					logError(367,CDadosCarregados.getMessage(5,"HA",-1,""));
					return(false);
				}
				StringHolder aux=new StringHolder("");
				String t;
				CUtil.GetCurrentDateTime(null,aux);
				aux.value=CUtil.FormatTime(aux.value,timeFormat);
				t=aux.value;
				if(appendMode){accumulatedText=accumulatedText+t;return(true);}

				if(params[0].equalsIgnoreCase("R"))t=fitTextToWidth(t,CUtil.StringToInt(params[3]));
				else if(params[0].equalsIgnoreCase("C"))t=fitTextWidth(t,CUtil.StringToInt(params[3]));
				else t=truncateToWidth(t,CUtil.StringToInt(params[3]));

				double y1=CUtil.StringToDouble(params[2]);
				if(busy){offsetX-=y1;busy=false;}
				double newFontSize=CUtil.Round(fontSize*1.15/pageScale,3);
				ensureRoomHpdf(y1,newFontSize,false);
				if(y1>=0)currentY=y1+offsetX;
				else if(y1==-1)currentY=currentY;
				else currentY+=lastItemHeight;

				drawText((CUtil.StringToInt(params[1])+marginLeft)*pageScale, (pageHeight-(currentY+marginTop)-newFontSize)*pageScale, t);

				lastItemHeight=newFontSize;

				return(true);
			}
			else if(command.value.equalsIgnoreCase("PN")){ // print current Page Number.    [ALINHAMENTO (R,C,L)],[X],[Y],[ROW_WIDTH]'
				if(ca.value!=4){
					logError(369,CDadosCarregados.getMessage(5,"PN",-1,""));
					return(false);
				}
				String t;
				t=CUtil.IntToString(pageNumber);
				if(appendMode){accumulatedText=accumulatedText+t;return(true);}

				if(params[0].equalsIgnoreCase("R"))t=fitTextToWidth(t,CUtil.StringToInt(params[3]));
				else if(params[0].equalsIgnoreCase("C"))t=fitTextWidth(t,CUtil.StringToInt(params[3]));
				else t=truncateToWidth(t,CUtil.StringToInt(params[3]));

				double y1=CUtil.StringToDouble(params[2]);
				if(busy){offsetX-=y1;busy=false;}
				double newFontSize=CUtil.Round(fontSize*1.15/pageScale,3);
				ensureRoomHpdf(y1,newFontSize,false);
				if(y1>=0)currentY=y1+offsetX;
				else if(y1==-1)currentY=currentY;
				else currentY+=lastItemHeight;

				drawText((CUtil.StringToInt(params[1])+marginLeft)*pageScale, (pageHeight-(currentY+marginTop)-newFontSize)*pageScale, t);

				lastItemHeight=newFontSize;

				return(true);
			}
			else if(command.value.equalsIgnoreCase("PT")){ // print total Page number.    [ALINHAMENTO (R,C,L)],[X],[Y],[ROW_WIDTH]'
				if(ca.value!=4){
					logError(882,CDadosCarregados.getMessage(5,"PT",-1,""));
					return(false);
				}
				String t=CUtil.IntToString(pageTotal);
				if(appendMode){accumulatedText=accumulatedText+t;return(true);}

				if(params[0].equalsIgnoreCase("R"))t=fitTextToWidth(t,CUtil.StringToInt(params[3]));
				else if(params[0].equalsIgnoreCase("C"))t=fitTextWidth(t,CUtil.StringToInt(params[3]));
				else t=truncateToWidth(t,CUtil.StringToInt(params[3]));

				double y1=CUtil.StringToDouble(params[2]);
				if(busy){offsetX-=y1;busy=false;}
				double newFontSize=CUtil.Round(fontSize*1.15/pageScale,3);
				ensureRoomHpdf(y1,newFontSize,false);
				if(y1>=0)currentY=y1+offsetX;
				else if(y1==-1)currentY=currentY;
				else currentY+=lastItemHeight;

				drawText((CUtil.StringToInt(params[1])+marginLeft)*pageScale, (pageHeight-(currentY+marginTop)-newFontSize)*pageScale, t);

				lastItemHeight=newFontSize;

				return(true);
			}
			else if(command.value.equalsIgnoreCase("TP")){ // totalize pages
				if(ca.value!=0){
					logError(372,CDadosCarregados.getMessage(5,"TP",-1,""));
					return(false);
				}
				// Only the argument count is checked here; nothing is drawn.
				return(true);
			}
		}

		if( command.value.equalsIgnoreCase("PH")){ // Place Holder start.
			inPlaceholder=true;
			builder=new StringBuilder();
			return(true);
		}
		else if( command.value.equalsIgnoreCase("/PH")){ // Place Holder end.
			inPlaceholder=false;
			// The gathered text is kept in headerText. Everything from its last '<' onward is
			// dropped.
			headerText=builder.toString();
			builder=null;
			if(headerText.equals(""))return(true);
			// Strip the trailing '<' and anything after it
			while(! CUtil.Right(headerText,1).equals("<")){
				headerText=CUtil.Left(headerText, headerText.length()-1);
			}
			headerText=CUtil.Left(headerText, headerText.length()-1);
			return(true);
		}
		if( command.value.equalsIgnoreCase("PF")){ // Place Frame start.
			inFrame=true;
			// Frame contents are positioned from offset 0.
			offsetX=0.0;
			return(true);
		}
		if( command.value.equalsIgnoreCase("/PF")){ // Place Frame end.

			return(true);
		}
		else if( command.value.equalsIgnoreCase("PD")){ // Begins loading values for field (PD [ID]
			if(ca.value!=1){
				logError(722,CDadosCarregados.getMessage(5,"PD",-1,""));
				return(false);
			}

			// Field ids are 1-based and arrays are 0-based: PD 3 uses index 2. The index is pushed
			// so that /PD closes the innermost open PD.
			int idx = ensureFieldCapacity(CUtil.StringToInt(params[0])-1);
			// This is checked before the field is marked open, so a new buffer is started only
			// when hasDynamicFields() reports false at this point.
			if (!hasDynamicFields())
				pageBuffer = new StringBuilder();
			pageOpen[idx] = true;
			pageTexts[idx] = "";
			CUtil.PushValue(lineTextBuffer, CUtil.IntToString(idx));
			return(true);
		}
		else if( command.value.equalsIgnoreCase("/PD")){ // end of PD
			StringHolder idh = new StringHolder("0");
			// If nothing was pushed, the default "0" gives index 0.
			CUtil.PopValue(lineTextBuffer, idh);
			int idx = CUtil.StringToInt(idh.value);
			pageOpen[idx] = false;
			// The buffer is copied into pageTexts only when hasDynamicFields() is false after
			// closing. Otherwise the label keeps the empty value set by PD.
			if (!hasDynamicFields()) {
				if (pageBuffer == null)
					pageTexts[idx] = "";
				else
					pageTexts[idx] = pageBuffer.toString();
				pageBuffer = null;
			}

			// Strip trailing '<' from the output
			if (pageTexts[idx].equals(""))
				return(true);
			while (!pageTexts[idx].endsWith("<"))
				pageTexts[idx] = CUtil.Left(pageTexts[idx], pageTexts[idx].length()-1);
			// And also the '<'
			pageTexts[idx] = CUtil.Left(pageTexts[idx], pageTexts[idx].length()-1);
			return(true);
		}
		else if( command.value.equalsIgnoreCase("LP")){ // begin (LP [ID],[value])

			if(ca.value!=2){
				logError(373,CDadosCarregados.getMessage(5,"LP",-1,""));
				return(false);
			}

			// Same 1-based id rule as PD. The numeric value is stored before the block opens.
			int idx = ensureFieldCapacity(CUtil.StringToInt(params[0])-1);
			listSteps[idx] = CUtil.StringToDouble(params[1]);
			if (!hasStaticFields())
				listBuffer = new StringBuilder();
			listOpen[idx] = true;
			listTexts[idx] = "";
			CUtil.PushValue(listIdHolder, CUtil.IntToString(idx));
			return(true);
		}
		else if( command.value.equalsIgnoreCase("/LP")){ // end of LP
			StringHolder idh = new StringHolder("0");
			CUtil.PopValue(listIdHolder, idh);
			int idx = CUtil.StringToInt(idh.value);
			listOpen[idx] = false;
			if (!hasStaticFields()) {
				if (listBuffer == null)
					listTexts[idx] = "";
				else
					listTexts[idx] = listBuffer.toString();
				listBuffer = null;
			}

			// Strip trailing '<' & anything AFTER, from the output
			if (listTexts[idx].equals(""))
				return(true);
			// The loop also stops on an empty string. The next line then removes the '<' itself.
			while (!listTexts[idx].endsWith("<") && !listTexts[idx].equals(""))
				listTexts[idx] = CUtil.Left(listTexts[idx], listTexts[idx].length()-1);
			listTexts[idx] = CUtil.Left(listTexts[idx], listTexts[idx].length()-1);

			// Once hasStaticFields() is false, the section for this id is printed immediately, and
			// its result is returned.
			if (!hasStaticFields()) {
				return (printListHpdf(idx));
			}

			return(true);
		}

		return(true);
	}


    /**
     * Runs the commands of a section until executeSectionCommand reports the end.
     */
    boolean printPageTextCanvas(int i, BitmapCanvasPair cc, boolean startNewPage,
                                 boolean canRepeat)
    {
        StringHolder command = new StringHolder("");
        String[] args = new String[60];
        IntRef argv = new IntRef(0);
        // pageReadPos[i] is 0 while this section runs and -1 after it, so i must be a valid index
        // into pageReadPos.
        pageReadPos[i] = 0;
        boolean b = processCanvasCommand(command, args, argv, cc, startNewPage, canRepeat, false);
        while (b) {
            if (!this.printEnabled)
                b = processCanvasCommand(command, args, argv, cc, startNewPage, canRepeat, false);
            else
                b = processCanvasCommand(command, args, argv, cc, startNewPage, canRepeat, false);
        }
        this.pageReadPos[i] = -1;
        // The result is always true. The value that ended the loop is not passed to the caller.
        return true;

    }

    /**
     * Reads one tag into command, args, argv and dataHolder. Returns false when no tag is read or
     * a command fails.
     */
    boolean processPlainCommand(StringHolder command, String[] args, IntRef argv)
        {
            StringHolder dataHolder = new StringHolder("");
            if (!readTag(command, args, argv, dataHolder))
                return false;
            // /IF and EL are handled before the printEnabled test, so they run even while printing
            // is off.
            if (command.value.equalsIgnoreCase("/IF") || command.value.equalsIgnoreCase("EL")) {
                return evaluateCondition(command, args, argv);
            }
            // With printing off, every remaining command, including PH, PD, LP and their closing
            // tags, returns true and does nothing.
            if (!printEnabled)
                return true;

            // the following commands are skipped when suppressed or when hasStaticFields() is set
            if (!suppressed && !hasStaticFields()) {


                if (command.value.equalsIgnoreCase("IF") || command.value.equalsIgnoreCase("IA") || command.value.equalsIgnoreCase("IO")) {
                    // IF / IA / IO command
                    return evaluateCondition(command, args, argv);
                }


                // These commands go to processDataCommand, and its result decides whether the run goes
                // on.
                if (command.value.equalsIgnoreCase("SQ") || command.value.equalsIgnoreCase("DM") ||
                        command.value.equalsIgnoreCase("HM") || command.value.equalsIgnoreCase("DS") ||
                        command.value.equalsIgnoreCase("TS") || command.value.equalsIgnoreCase("NL") ||
                        command.value.equalsIgnoreCase("MM") || command.value.equalsIgnoreCase("SP") ||
                        command.value.equalsIgnoreCase("CR") || command.value.equalsIgnoreCase("PI"))
                    return processDataCommand(command, args, argv, dataHolder); // execute command

                // printer commands



                if (command.value.equalsIgnoreCase("PP"))
                    // PP command
                {
                    // PP has no argument count check, so args must hold at least six values. It
                    // has no return of its own; it falls through the later tests and returns true
                    // at the end.
                    this.pageWidth = CUtil.StringToDouble(args[0]);
                    this.pageHeight = CUtil.StringToDouble(args[1]);
                    this.marginLeft = CUtil.StringToDouble(args[2]);
                    this.marginTop = CUtil.StringToDouble(args[3]);
                    this.marginRight = CUtil.StringToDouble(args[4]);
                    this.marginBottom = CUtil.StringToDouble(args[5]);
                }
                if (command.value.equalsIgnoreCase("EP"))
                    // EP command
                {
                    // EP takes no arguments.
                    if (argv.value != 0) {
                        logError(668, CDadosCarregados.getMessage(5, "EP", -1, ""));
                        return false;
                    }
                    // printFooterPlain runs only outside a footer frame (PF sets inFrame) and only when
                    // footerReadPos is negative.
                    if (!this.inFrame && this.footerReadPos < 0)
                    {
                        // the footer starts on the line after the body (footerLine), as at a page break
                        while (this.footerLine > 0 && this.currentLine <= this.footerLine) {
                            this.currentLine++;
                            this.lineBuffer += this.newLineString;
                            if (this.marginLeft > 0) // if left margin
                                this.lineBuffer += CUtil.Repeat(" ", (int) this.marginLeft);
                        }
                        if (!printFooterPlain())
                            return false;
                    }

                    // A pageHeight of 0 means there is no page length to fill up to.
                    if (this.pageHeight == 0)
                        return true;


                    while (this.currentLine < this.pageHeight - this.marginTop) {
                        this.currentLine++;
                        this.lineBuffer += this.newLineString;
                        if (this.marginLeft > 0) // if left margin
                            this.lineBuffer += CUtil.Repeat(" ", (int) this.marginLeft);
                    }
                    // the next page starts here, as after a page break in nextLine, so the next
                    // line does not end this page a second time
                    this.currentLine = 1;
                    this.pageNumber++;
                    this.lineBuffer += this.newLineString;
                    if (!printHeaderPlain())
                        return false;
                }
                if (command.value.equalsIgnoreCase("CT"))
                    // CT command
                {
                    // CT takes exactly four arguments: alignment in args[0], line flag in args[2],
                    // width in args[3]. args[1] is not read here.
                    if (argv.value != 4) {
                        logError(226, CDadosCarregados.getMessage(5, "CT", -1, ""));
                        return false;
                    }

                    dataHolder.value = replaceCharacters(dataHolder.value);
                    // In append mode text is only collected. Alignment and line breaks are applied
                    // once to the whole text at /AP.
                    if (this.appendMode) {
                        this.accumulatedText += dataHolder.value;
                        return true;
                    }

                    // Alignment letters are compared without case. Anything other than R or C is
                    // treated as left.
                    if (args[0].equalsIgnoreCase("R")) // if right align
                        dataHolder.value = padOrTrimText(dataHolder.value, CUtil.StringToDouble(args[3]));
                    else if (args[0].equalsIgnoreCase("C")) // if center align
                        dataHolder.value = fitText(dataHolder.value, CUtil.StringToDouble(args[3]));
                    else
                        dataHolder.value = fitTextBasic(dataHolder.value, CUtil.StringToDouble(args[3])); // if left align (default)
                    // A line flag of -2 starts a new line before the text. Any other value
                    // continues the current line.
                    if (CUtil.StringToDouble(args[2]) == -2)
                    {
                        if (!nextLine())
                            return false;
                    }

                    this.lineBuffer += dataHolder.value; // buffer text
                    return true;
                }
                if (command.value.equalsIgnoreCase("CA"))
                    // CA command
                {
                    // CA takes eight arguments: args 0, 1, 2 and 7 feed formatField, then
                    // alignment in args[3], line flag in args[5], width in args[6]. args[4] is not
                    // read.
                    if (argv.value != 8) {
                        logError(227, CDadosCarregados.getMessage(5, "CA", -1, ""));
                        return false;
                    }
                    dataHolder.value = formatFieldValue(args[0], args[1], args[2], args[7]);

                    dataHolder.value = replaceCharacters(dataHolder.value);
                    if (this.appendMode) {
                        this.accumulatedText += dataHolder.value;
                        return true;
                    }
                    if (args[3].equalsIgnoreCase("R")) // if right aligned
                        dataHolder.value = padOrTrimText(dataHolder.value, CUtil.StringToDouble(args[6]));
                    else if (args[3].equalsIgnoreCase("C")) // if centered
                        dataHolder.value = fitText(dataHolder.value, CUtil.StringToDouble(args[6]));
                    else // left aligned - default
                        dataHolder.value = fitTextBasic(dataHolder.value, CUtil.StringToDouble(args[6]));
                    if (CUtil.StringToDouble(args[5]) == -2)
                    {
                        if (!nextLine())
                            return false;
                    }

                    this.lineBuffer += dataHolder.value; // buffer text
                    return true;
                }

                if (command.value.equalsIgnoreCase("CM"))
                    // CM command
                {
                    // CM takes nine arguments laid out as in CA, with args[8] giving the maximum
                    // line count. A negative count means no limit.
                    if (argv.value != 9) {
                        logError(228, CDadosCarregados.getMessage(5, "CM", -1, ""));
                        return false;
                    }
                    dataHolder.value = formatFieldValue(args[0], args[1], args[2], args[7]);
                    int d = CUtil.StringToInt(args[8]); // max lines
                    boolean first = true; // first line?
                    double y = CUtil.StringToDouble(args[5]);
                    String s = replaceCharacters(dataHolder.value);
                    dataHolder.value = s;
                    if (this.appendMode)
                    {
                        this.accumulatedText += dataHolder.value; // append data
                        return true; // ignore line wrap, alignment
                    }
                    // In the unlimited branch, text is wrapped by the args[6] character count.
                    // Every line after the first starts a new line; the first does so only when
                    // the line flag is -2.
                    if (d < 0) // negative = unlimited lines
                    {
                        dataHolder.value = s;
                        dataHolder.value = normalizeNewlines(dataHolder.value);
                        String t = takeLineByLength(dataHolder, CUtil.StringToInt(args[6]));
                        while (!t.equals("") || !dataHolder.value.equals("")) {
                            if (args[3].equalsIgnoreCase("R")) // if right aligned
                                t = padOrTrimText(t, CUtil.StringToDouble(args[6]));
                            else if (args[3].equalsIgnoreCase("C")) // if centered
                                t = fitText(t, CUtil.StringToDouble(args[6]));
                            else // left aligned - default
                                t = fitTextBasic(t, CUtil.StringToDouble(args[6]));
                            if (y == -2 || !first)
                            {
                                if (!nextLine())
                                    return false;
                            }
                            this.lineBuffer += t; // buffer text
                            t = takeLineByLength(dataHolder, CUtil.StringToInt(args[6]));
                            if (first)
                                first = false;
                        }
                        return true;
                    } else // limit lines to d
                    {
                        dataHolder.value = s;
                        dataHolder.value = normalizeNewlines(dataHolder.value);
                        String t = takeLineByLength(dataHolder, CUtil.StringToInt(args[6]));
                        int i = 0;
                        // The limited branch stops after d lines or when no text is left; the
                        // remaining text is dropped. For example, d = 2 with text that wraps into
                        // 5 pieces prints 2 lines, and d = 0 prints nothing. Lines here are not
                        // aligned, unlike the unlimited branch.
                        while (!t.equals("") && i < d) {
                            if (y == -2 || !first)
                            {
                                if (!nextLine())
                                    return false;
                            }
                            this.lineBuffer += t; // buffer text
                            t = takeLineByLength(dataHolder, CUtil.StringToInt(args[6]));
                            i++;
                            if (first)
                                first = false;
                        }
                    }
                    return true;
                }


                if (command.value.equalsIgnoreCase("DN"))
                    // DN command
                {
                    if (argv.value != 5) {
                        logError(229, CDadosCarregados.getMessage(5, "DN", -1, ""));
                        return false;
                    }

                    // DN applies only when args[0] matches the current copies value. Other copies
                    // return before append mode, so nothing is collected for them either.
                    if (this.copies != CUtil.StringToInt(args[0]))
                        return true;

                    dataHolder.value = replaceCharacters(dataHolder.value);
                    if (this.appendMode) {
                        this.accumulatedText += dataHolder.value;
                        return true;
                    }
                    if (args[1].equalsIgnoreCase("R")) // right align
                        dataHolder.value = padOrTrimText(dataHolder.value, CUtil.StringToDouble(args[4]));
                    else if (args[1].equalsIgnoreCase("C")) // center align
                        dataHolder.value = fitText(dataHolder.value, CUtil.StringToDouble(args[4]));
                    else // left align - default
                        dataHolder.value = fitTextBasic(dataHolder.value, CUtil.StringToDouble(args[4]));
                    if (CUtil.StringToDouble(args[3]) == -2)
                    {
                        if (!nextLine())
                            return false;
                    }
                    this.lineBuffer += dataHolder.value; // buffer text
                    return true;
                }
                if (command.value.equalsIgnoreCase("AP"))
                    // AP command
                {
                    if (argv.value != 0) {
                        logError(243, CDadosCarregados.getMessage(5, "AP", -1, ""));
                        return false;
                    }
                    // Starting AP clears accumulatedText, so an AP inside an open AP discards the
                    // text collected so far.
                    this.accumulatedText = ""; // initialize accumulated data
                    this.appendMode = true; // enable append mode
                    return true;
                }

                if (command.value.equalsIgnoreCase("/AP"))
                    // /AP command
                {
                    // /AP aligns the collected text as one field. For example, "AB" then "CD",
                    // right aligned to width 10, become one 10-wide field.
                    if (argv.value != 4) {
                        logError(244, CDadosCarregados.getMessage(5, "/AP", -1, ""));
                        return false;
                    }
                    this.appendMode = false; // disable append mode
                    if (args[0].equalsIgnoreCase("R")) // right align
                        this.accumulatedText = padOrTrimText(this.accumulatedText, CUtil.StringToDouble(args[3]));
                    else if (args[0].equalsIgnoreCase("C")) // center align
                        this.accumulatedText = fitText(this.accumulatedText, CUtil.StringToDouble(args[3]));
                    else // left align - default
                        this.accumulatedText = fitTextBasic(this.accumulatedText, CUtil.StringToDouble(args[3]));
                    dataHolder.value = this.accumulatedText;
                    if (CUtil.StringToDouble(args[2]) == -2)
                    {
                        if (!nextLine())
                            return false;
                    }
                    this.lineBuffer += dataHolder.value; // buffer text
                    return true;
                }
                if (command.value.equalsIgnoreCase("BR"))
                    // BR command
                {
                    if (argv.value != 0 && argv.value != 1) {
                        logError(245, CDadosCarregados.getMessage(5, "BR", -1, ""));
                        return false;
                    }

                    // The count defaults to 1, and a fractional count is truncated: "2.9" gives 2.
                    // A count of 0 or below adds no lines.
                    int cnt = 1; // 1 = default line count
                    if (argv.value == 1)
                        cnt = (int) CUtil.StringToDouble(args[0]);
                    int i;
                    // In append mode a break becomes padText added to the collected text, and
                    // nextLine is not called.
                    if (this.appendMode) {
                        for (i = 0; i < cnt; i++)
                            this.accumulatedText += this.newLineString;
                        return true;
                    }
                    for (i = 0; i < cnt; i++) {
                        if (!nextLine())
                            return false;
                    }

                    return true;
                }


                if (command.value.equalsIgnoreCase("DA"))
                    // DA command
                {
                    if (argv.value != 4) {
                        logError(246, CDadosCarregados.getMessage(5, "DA", -1, ""));
                        return false;
                    }

                    StringHolder fh = new StringHolder("");
                    StringHolder dh = new StringHolder("");
                    // getCurrentDateTime fills the date into fh and the time into dh. DA uses only
                    // the date, formatted with dateFormat.
                    CUtil.GetCurrentDateTime(fh, dh);
                    fh.value = CUtil.FormatDate(fh.value, this.dateFormat);

                    if (this.appendMode)
                    {
                        this.accumulatedText += fh.value; // append data
                        return true; // ignore line wrap, alignment
                    }

                    if (args[0].equalsIgnoreCase("R")) // right align
                        fh.value = padOrTrimText(fh.value, CUtil.StringToDouble(args[3]));
                    else if (args[0].equalsIgnoreCase("C")) // centre align
                        fh.value = fitText(fh.value, CUtil.StringToDouble(args[3]));
                    else // left align - default
                        fh.value = fitTextBasic(fh.value, CUtil.StringToDouble(args[3]));
                    if (CUtil.StringToDouble(args[2]) == -2)
                    {
                        if (!nextLine())
                            return false;
                    }
                    this.lineBuffer += fh.value; // buffer date
                    return true;
                }

                if (command.value.equalsIgnoreCase("HA"))
                // HA command
                {
                    if (argv.value != 4) {
                        logError(247, CDadosCarregados.getMessage(5, "HA", -1, ""));
                        return false;
                    }

                    StringHolder fh = new StringHolder("");
                    StringHolder dh = new StringHolder("");
                    CUtil.GetCurrentDateTime(fh, dh);
                    // HA uses only the time, formatted with timeFormat.
                    dh.value = CUtil.FormatTime(dh.value, this.timeFormat);

                    if (this.appendMode)
                    {
                        this.accumulatedText += dh.value; // append data
                        return true; // ignore line wrap, alignment
                    }

                    if (args[0].equalsIgnoreCase("R")) // right align
                        dh.value = padOrTrimText(dh.value, CUtil.StringToDouble(args[3]));
                    else if (args[0].equalsIgnoreCase("C")) // centre align
                        dh.value = fitText(dh.value, CUtil.StringToDouble(args[3]));
                    else // left align - default
                        dh.value = fitTextBasic(dh.value, CUtil.StringToDouble(args[3]));
                    if (CUtil.StringToDouble(args[2]) == -2)
                    {
                        if (!nextLine())
                            return false;
                    }
                    this.lineBuffer += dh.value; // buffer time
                    return true;
                }
                if (command.value.equalsIgnoreCase("PN"))
                    // PN command
                {
                    if (argv.value != 4) {
                        logError(248, CDadosCarregados.getMessage(5, "PN", -1, ""));
                        return false;
                    }

                    // Prints pageNumber as it stands when this tag runs.
                    String ph = CUtil.IntToString(this.pageNumber);

                    if (this.appendMode)
                    {
                        this.accumulatedText += ph; // append data
                        return true; // ignore line wrap, alignment
                    }

                    if (args[0].equalsIgnoreCase("R")) // right align
                        ph = padOrTrimText(ph, CUtil.StringToDouble(args[3]));
                    else if (args[0].equalsIgnoreCase("C")) // centre align
                        ph = fitText(ph, CUtil.StringToDouble(args[3]));
                    else // left align - default
                        ph = fitTextBasic(ph, CUtil.StringToDouble(args[3]));
                    if (CUtil.StringToDouble(args[2]) == -2)
                    {
                        if (!nextLine())
                            return false;
                    }
                    this.lineBuffer += ph; // buffer page number
                    return true;
                }
                if (command.value.equalsIgnoreCase("PT"))
                    // PT command
                {
                    if (argv.value != 4) {
                        logError(881, CDadosCarregados.getMessage(5, "PT", -1, ""));
                        return false;
                    }

                    // Prints pageTotal as it stands when this tag runs.
                    String pt = CUtil.IntToString(this.pageTotal);
                    if (this.appendMode)
                    {
                        this.accumulatedText += pt; // append data
                        return true; // ignore line wrap, alignment
                    }
                    if (args[0].equalsIgnoreCase("R")) // right align
                        pt = padOrTrimText(pt, CUtil.StringToDouble(args[3]));
                    else if (args[0].equalsIgnoreCase("C")) // centre align
                        pt = fitText(pt, CUtil.StringToDouble(args[3]));
                    else // left align - default
                        pt = fitTextBasic(pt, CUtil.StringToDouble(args[3]));
                    if (CUtil.StringToDouble(args[2]) == -2)
                    {
                        if (!nextLine())
                            return false;
                    }
                    this.lineBuffer += pt; // buffer page total
                    return true;
                }

                if (command.value.equalsIgnoreCase("CO"))
                    // CO command
                {
                    if (argv.value != 1) {
                        logError(250, CDadosCarregados.getMessage(5, "CO", -1, ""));
                        return false;
                    }

                    // CO only stores the count in blankLines.
                    this.blankLines = CUtil.StringToInt(args[0]);
                    return true;
                }
                if (command.value.equalsIgnoreCase("TP"))
                    // TP command
                {
                    if (argv.value != 0 && argv.value != 1) {
                        logError(251, CDadosCarregados.getMessage(5, "TP", -1, ""));
                        return false;
                    }

                    int bl = 0;
                    if (argv.value != 0)
                        bl = CUtil.StringToInt(args[0]);

                    if (this.pageHeight == 0)
                        return true;

                    // TP with no argument or 0 fills to the page end with padText, the same way EP
                    // does.
                    if (bl == 0)
                    {
                        while (this.currentLine < this.pageHeight - bl) {
                            this.currentLine++;
                            this.lineBuffer += this.newLineString;
                            if (this.marginLeft > 0) // if left margin
                                this.lineBuffer += CUtil.Repeat(" ", (int) this.marginLeft);
                        }
                        return true;
                    }

                    // result of nextLine() is not checked here
                    while (this.currentLine != this.pageHeight - bl) {
                        this.nextLine();
                    }
                    return true;
                }
            }

            // PH, PD, LP and their closing tags run even when suppressed or when hasStaticFields()
            // is set, but not while printing is off.
            if (command.value.equalsIgnoreCase("PH")) // PH command
            {
                this.inPlaceholder = true; // enter PH section
                // /PH reads this builder, so PH must come before /PH; otherwise builder is null
                // when /PH calls toString().
                this.builder = new StringBuilder();
                return true;
            }
            if (command.value.equalsIgnoreCase("/PH")) // /PH command
            {
                this.inPlaceholder = false; // exit PH section
                this.headerText = this.builder.toString(); // save placeholder
                this.builder = null;
                if (this.headerText.equals("")) // empty placeholder
                    return true;
                // strip off </PH> command
                while (!this.headerText.endsWith("<")) {
                    this.headerText = CUtil.Left(this.headerText, this.headerText.length() - 1);
                }
                this.headerText = CUtil.Left(this.headerText, this.headerText.length() - 1);
                return true;
            }

            if (command.value.equalsIgnoreCase("PD")) // PD command
            {
                if (argv.value != 1) {
                    logError(721, CDadosCarregados.getMessage(5, "PD", -1, ""));
                    return false;
                }
                // PD takes a 1-based slot number: "1" means slot 0. The index returned by
                // ensureFieldCapacity is the one used from here on.
                int l = CUtil.StringToInt(args[0]) - 1;
                l = this.ensureFieldCapacity(l);
                // pageBuffer is recreated only when hasDynamicFields() is false. /PD reads it
                // under the same condition.
                if (!this.hasDynamicFields())
                    this.pageBuffer = new StringBuilder();
                this.pageOpen[l] = true;
                this.pageTexts[l] = "";
                // The slot index is pushed onto lineTextBuffer, and /PD pops it, so nested PD
                // blocks close in reverse order.
                CUtil.PushValue(this.lineTextBuffer, CUtil.IntToString(l));
                return true;
            }
            if (command.value.equalsIgnoreCase("/PD")) // /PD command
            {
                StringHolder key = new StringHolder("0");
                CUtil.PopValue(this.lineTextBuffer, key);
                int l = CUtil.StringToInt(key.value);
                this.pageOpen[l] = false;
                if (!this.hasDynamicFields()) {
                    // A missing pageBuffer gives an empty label for the slot.
                    if (this.pageBuffer == null)
                        this.pageTexts[l] = "";
                    else
                        this.pageTexts[l] = this.pageBuffer.toString();
                    this.pageBuffer = null;
                }
                if (this.pageTexts[l].equals("")) // if empty
                    return true;
                // strip off </PD> command
                while (!this.pageTexts[l].endsWith("<"))
                    this.pageTexts[l] = CUtil.Left(this.pageTexts[l], this.pageTexts[l].length() - 1);
                this.pageTexts[l] = CUtil.Left(this.pageTexts[l], this.pageTexts[l].length() - 1);
                return true;
            }

            if (command.value.equalsIgnoreCase("PF")) // PF command
            {
                // PF enters the frame, then moves down to the first line after the body
                // (footerLine), where a page break starts the footer too; offsetX is reset.
                // inFrame makes EP skip printFooterPlain and lets this move pass the body limit.
                this.inFrame = true;
                while (this.currentLine <= this.footerLine)
                {
                    if (!nextLine())
                        return false;
                }
                this.offsetX = 0;
                return true;
            }
            if (command.value.equalsIgnoreCase("/PF")) // /PF command
            {
                // /PF does nothing, so inFrame stays set.
                return true;
            }


            if (command.value.equalsIgnoreCase("LP")) // LP command
            {
                if (argv.value != 2) {
                    logError(252, CDadosCarregados.getMessage(5, "LP", -1, ""));
                    return false;
                }
                // LP also takes a 1-based slot number. args[1] is stored in listSteps for that
                // slot.
                int l = CUtil.StringToInt(args[0]) - 1;

                l = this.ensureFieldCapacity(l);
                this.listSteps[l] = CUtil.StringToDouble(args[1]);
                // LP tests hasStaticFields(), while PD tests hasDynamicFields().
                if (!this.hasStaticFields())
                    this.listBuffer = new StringBuilder();
                this.listOpen[l] = true;
                this.listTexts[l] = "";
                CUtil.PushValue(this.listIdHolder, CUtil.IntToString(l));
                return true;
            }
            if (command.value.equalsIgnoreCase("/LP")) // /LP command
            {
                StringHolder key = new StringHolder("0");
                CUtil.PopValue(this.listIdHolder, key);
                int l = CUtil.StringToInt(key.value);
                this.listOpen[l] = false;
                if (!this.hasStaticFields()) {
                    if (this.listBuffer == null)
                        this.listTexts[l] = "";
                    else
                        this.listTexts[l] = this.listBuffer.toString();
                    this.listBuffer = null;
                }
                if (this.listTexts[l].equals("")) // if empty
                    return true;
                // strip off </LP> command
                while (!this.listTexts[l].endsWith("<") && !this.listTexts[l].equals(""))
                    this.listTexts[l] = CUtil.Left(this.listTexts[l], this.listTexts[l].length() - 1);
                this.listTexts[l] = CUtil.Left(this.listTexts[l], this.listTexts[l].length() - 1);
                // After the block closes, printSectionLegacy runs for slot l only when
                // hasStaticFields() is false, and a failure there stops the run.
                if (!this.hasStaticFields())
                {
                    if (!printListPlain(l))
                        return false;
                }
                return true;
            }
            return true;
        }

    /**
     * Runs the commands of a section until processEscPosCommand reports the end.
     */
    boolean printPageTextEscPos(int i)
        {
            // Same pattern as printPageTextCanvas, but each step goes through processEscPosCommand. The
            // result is always true.
            StringHolder command = new StringHolder("");
            String[] args = new String[60];
            IntRef argv = new IntRef(0);

            pageReadPos[i] = 0;
            boolean b = processEscPosCommand(command, args, argv);
            while (b)
            {
                if (!this.printEnabled)
                    b = processEscPosCommand(command, args, argv);
                else
                    b = processEscPosCommand(command, args, argv);
            }
            this.pageReadPos[i] = -1;
            return true;
        }


	/**
	 * Reads and processes a single printer tag.
	 * 
	 * @return false if there is an error, true otherwise
	 */
	boolean processLabelCommand(StringHolder cmd, String[] args, IntRef cmdArgs) {
		StringHolder valueHolder = new StringHolder("");
		
		if(!readTag(cmd, args, cmdArgs, valueHolder)) {
			return false;
		}
		
		// /IF and EL are handled before the printEnabled check, so they are still reached while
		// output is disabled.
		if(cmd.value.equalsIgnoreCase("/IF") || cmd.value.equalsIgnoreCase("EL")) {
			return evaluateCondition(cmd, args, cmdArgs);
		}
		
		// If print output is suppressed, do not process any tags
		if(!this.printEnabled) {
			return true;
		}
		
		if(!this.suppressed && !this.hasStaticFields()) {
			
			if(cmd.value.equalsIgnoreCase("IF") || cmd.value.equalsIgnoreCase("IA") || cmd.value.equalsIgnoreCase("IO")) {
				return evaluateCondition(cmd, args, cmdArgs);
			}
			
			else if(cmd.value.equalsIgnoreCase("SQ") || cmd.value.equalsIgnoreCase("DM") ||
					cmd.value.equalsIgnoreCase("HM") || cmd.value.equalsIgnoreCase("DS") || 
					cmd.value.equalsIgnoreCase("TS") || cmd.value.equalsIgnoreCase("NL") ||
					cmd.value.equalsIgnoreCase("MM") || cmd.value.equalsIgnoreCase("SP") ||
					cmd.value.equalsIgnoreCase("CR") || cmd.value.equalsIgnoreCase("PI")) {
				return processDataCommand(cmd, args, cmdArgs, valueHolder);
			}
			
			else if(cmd.value.equalsIgnoreCase("MD")) {
				if(cmdArgs.value != 1) {
					logError(90, CDadosCarregados.getMessage(5, "MD", -1, ""));
					return false;
				}
				else {
					if(CDadosCarregados.printerType == -4) {
						// The argument is shifted by 30; for example, <MD>5 writes "^MD-60^MD35".
						// Only language -4 gets a command; elsewhere the tag is accepted and
						// ignored.
						writeString("^MD-60^MD" + CUtil.IntToString(CUtil.StringToInt(args[0]) + 30));
					}
					return true;
				}
			}
			
			else if(cmd.value.equalsIgnoreCase("EP")) {
				if(cmdArgs.value != 0) {
					logError(667, CDadosCarregados.getMessage(5, "EP", -1, ""));
					return false;
				}
				// Emit the commands that finish the page and start the next one
				else {
					// printFooterLabel runs only outside a frame, that is, with no <PF> seen and
					// frameIndex < 0. If it fails, the page break is aborted.
					if(!inFrame && footerReadPos < 0 && !printFooterLabel())
						return false;

					String buffer;
					
					if(CDadosCarregados.printerType == -4) {
						writeString("^XZ");
						// Here the margin is applied by ^LH, so absolute positions need no extra
						// offset. The other language has no such origin and gets marginBottom
						// through offsetX instead.
						offsetX = 0;
						// With pageHeight 0 the label is as long as its content. For example,
						// marginBottom 2, currentY 40, lineSpacing 5 and scaleFactor 8 give ^LL
						// (2+40+5)*8+1 = 377 dots.
						if(this.pageHeight == 0) {
							buffer = "^XA^MNN^MUD^PON^LL" + CUtil.DoubleToString((marginTop + currentY + lineSpacing)*scaleFactor + 1.0, 12, 0) + "^LH" +
									CUtil.DoubleToString(marginLeft*scaleFactor, 12, 0) + "," + CUtil.DoubleToString(marginTop*scaleFactor, 12, 0);
						} else {
							buffer = "^XA^MNN^MUD^PON^LL" + CUtil.DoubleToString(pageHeight*scaleFactor, 12, 0) + "^LH" +
									CUtil.DoubleToString(marginLeft*scaleFactor, 12, 0) + "," + CUtil.DoubleToString(marginTop*scaleFactor, 12, 0);
						}
					} else {
						writeString("PRINT" + crString + lfString);
						offsetX = marginTop;
						if(this.pageHeight == 0) {
							buffer = "! " + CUtil.DoubleToString(marginLeft*scaleFactor, 12, 3) + " 200 200 " + CUtil.DoubleToString((currentY+lineSpacing+1.0)*scaleFactor, 12, 3) + " 1" + crString + lfString;
						} else {
							buffer = "! " + CUtil.DoubleToString(marginLeft*scaleFactor, 12, 3) + " 200 200 " + CUtil.DoubleToString(pageHeight*scaleFactor, 12, 3) + " 1" + crString + lfString;
						}
					}
					// The header for the page just ended goes into the [PAPEL] marker written when
					// that page began, now that currentY gives its used height. A new marker for
					// the next page is written only afterwards, so the replacement cannot land on
					// it.
					replaceInBuffer("[PAPEL]", buffer);
					writeString("[PAPEL]");
					
					// currentY is reset only after the header above has read it.
					currentY = 0;
					this.pageNumber++;

					if(!printHeaderLabel())
						return false;
				}
				return true;
			}
			
			else if(cmd.value.equalsIgnoreCase("UN")) {
				if(cmdArgs.value != 1) {
					logError(131, CDadosCarregados.getMessage(5, "UN", -1, ""));
					return false;
				}
				else {
					underline = CUtil.StringToInt(args[0]) != 0;
					if(CDadosCarregados.printerType == -3) {
						if(args[0].equals("Y") || args[0].equals("1")) {
							writeString("UNDERLINE ON" + crString + lfString);
						} else {
							writeString("UNDERLINE OFF" + crString + lfString);
						}
					}
					return true;
				}
			}
			
			else if(cmd.value.equalsIgnoreCase("FN")) {
				if(cmdArgs.value != 1) {
					logError(132, CDadosCarregados.getMessage(5, "FN", -1, ""));
					return false;
				} else {
					fontName = args[0];
					if(CDadosCarregados.printerType == -4) {
						// Language -4 takes its font metrics from applyFontMetrics; the others
						// only recompute the line height.
						this.applyFontMetrics();
					} else {
						lineSpacing = getLineHeight();
					}
					return true;
				}
			}
			
			else if(cmd.value.equalsIgnoreCase("FS")) {
				if(cmdArgs.value != 1) {
					logError(133, CDadosCarregados.getMessage(5, "FS", -1, ""));
					return false;
				}
				else {
					fontSize = CUtil.StringToDouble(args[0]);
					if(CDadosCarregados.printerType == -4) {
						this.applyFontMetrics();
					} else {
						lineSpacing = getLineHeight();
					}
					return true;
				}
			}
			
			// <IM>x,y,width,height,mode (width or height can be 0 to mean automatic)
			else if(cmd.value.equalsIgnoreCase("IM")) {
				if(cmdArgs.value != 5) {
					logError(134, CDadosCarregados.getMessage(5, "IM", -1, ""));
					return false;
				}
				String fileName = CUtil.FixPath(valueHolder.value);
				// Names starting with "[LOADED]" refer to an image already stored in the printer
				// and are not read from disk.
				if(!CUtil.Left(fileName, 8).equalsIgnoreCase("[LOADED]")) {
					if(!fileName.startsWith("/")) {
						fileName = appDir + "/" + fileName;
					}
					// Modes 2 and 3 skip the image if no file name is given or the file does not exist
					String mode = args[4];
					// The check uses the raw tag value, because fileName is never empty once
					// appDir has been prepended.
					if(mode.equals("2") || mode.equals("3")) {
						if(valueHolder.value.length() == 0)
							return true;
						if(!CUtil.FileExists(fileName))
							return true;
					}
					Bitmap image;
					try {
						if(!CUtil.FileExists(fileName))
							throw new Exception("Image file not found!");
						try (FileInputStream in = new FileInputStream(fileName)) { image = BitmapFactory.decodeStream(in); }
						if(image == null)
							throw new Exception("Error loading image file!");
					} catch(Exception e) {
						logError(810, "Error opening image file for printing!\r\n" + e.getMessage());
						return false;
					}
					
					double y = CUtil.StringToDouble(args[1]);
					int w = CUtil.StringToInt(args[2]);
					int h = CUtil.StringToInt(args[3]);
					
					// Disable modes 1 and 3, if no width and height were given
					if((mode.equals("1") || mode.equals("3")) && w == 0 && h == 0) {
						mode = "0";
					}
					
					// Modes 1 and 3 fit the image proportionally into (w,h)
					if(mode.equals("1") || mode.equals("3")) {
						DoubleHolder newWidth = new DoubleHolder(w),
									newHeight = new DoubleHolder(h);
						// Sizes are passed in report units, which are pixels divided by
						// scaleFactor.
						this.computeScale(image.getWidth()/scaleFactor,
								image.getHeight()/scaleFactor, newWidth.value, newHeight.value, newWidth, newHeight);
						w = (int)newWidth.value;
						h = (int)newHeight.value;
					}
				
					// If (w,h) were not specified, then use the image's dimensions
					if(w == 0) {
						w = (int)(image.getWidth()/scaleFactor);
					}
					if(h == 0) {
						h = (int)(image.getHeight()/scaleFactor);
					}
					
					// Resize the image if its dimensions do not match (w,h)
					if(w != image.getWidth()/scaleFactor || h != image.getHeight()/scaleFactor) {
						image = Bitmap.createScaledBitmap(image, (int)(w*scaleFactor), (int)(h*scaleFactor), true);
					}
				
					double imageHeight = h;
					if(!ensureRoomLabel(y, imageHeight))
						return false;
					
					// This is the vertical position rule shared by IM, IB, CX, LN and CF. A y >= 0
					// is absolute and shifted by offsetX. A y of -1 reuses currentY without moving
					// it. Any other negative y goes below the last object (currentY + lastItemHeight)
					// and moves currentY there.
					double top;
					if(y >= 0) {
						top = y + offsetX;
					}
					else if(y == -1) {
						top = currentY;
					}
					else {
						top = currentY + lastItemHeight;
						currentY = top;
					}
					lastItemHeight = imageHeight;
					
					// Emit the image as a 1-bit bitmap, 8 pixels per byte
					int byteArrayWidth = image.getWidth();
					int byteArrayHeight = image.getHeight();
					// Each row is padded to whole bytes. For example, 203 pixels wide gives
					// ceil(25.375) = 26 bytes per row, and a 100-row image sends 2600 bytes.
					double bytesPerLine = Math.ceil(byteArrayWidth / 8.0);
					
					if(CDadosCarregados.printerType == -4) {
						String xText = scaleValue(args[0]);
						String yText = scaleValue(CUtil.DoubleToString(top, 12, 3));
						double byteCount = byteArrayHeight * bytesPerLine;
						// ^GF with format B takes the byte count twice and then the bytes per row.
						// The raw binary rows follow, written by the loop below with no
						// terminator.
						writeString("^FO" + xText + "," + yText + "^GFB," + CUtil.DoubleToString(byteCount, 12, 0) + ","
								+ CUtil.DoubleToString(byteCount, 12, 0) + "," + CUtil.DoubleToString(bytesPerLine, 12, 0) + ",");
					}
					else {
						writeString("CG " + CUtil.DoubleToString(bytesPerLine, 12, 0) + " " + CUtil.IntToString(byteArrayHeight) + " " +
								scaleValue(args[0]) + " " + scaleValue(CUtil.DoubleToString(top, 12, 3)) + " ");
					}
					// getPixels with a stride equal to the width packs the rows one after another,
					// so pixelIndex runs on across rows without being reset.
					int pixels [] = new int[image.getWidth() * image.getHeight()];
					image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
					
					int bitMasks [] = {128, 64, 32, 16, 8, 4, 2, 1};	// Most significant bit first
					int pixelIndex = 0;
					for(int row = 0; row < byteArrayHeight; row++) {
						// bitCount and outByte restart for each row, so every row begins on a byte
						// boundary, matching bytesPerLine.
						int bitCount = 0;
						int outByte = 0;
						for(int column = 0; column < byteArrayWidth; column++) {
							// Pixel is black: set its bit
							if(CUtil.IsBlackPixel(pixels[pixelIndex])) {
								outByte |= bitMasks[bitCount];
							}
							pixelIndex++;
							if(++bitCount >= 8) {
								// outByte never exceeds 255, so the cast keeps a single byte's
								// value in the char.
								writeChar((char)outByte);
								bitCount = 0;
								outByte = 0;
							}
						}
						// Flush the remaining bits of the row
						if(bitCount != 0)
							writeChar((char)outByte);
					}
				}
				else {
					// An image already loaded in the printer, named after the "[LOADED]" prefix
					double y = CUtil.StringToDouble(args[1]);
					CUtil.StringToInt(args[2]);
					double imageHeight = CUtil.StringToInt(args[3]);
					if(!ensureRoomLabel(y, imageHeight))
						return false;
					
					double top;
					if(y >= 0) {
						top = y + offsetX;
					}
					else if(y == -1) {
						top = currentY;
					}
					else {
						top = currentY + lastItemHeight;
						currentY = top;
					}
					lastItemHeight = imageHeight;
					
					if(CDadosCarregados.printerType == -4) {
						writeString("^FO" + scaleValue(args[0]) + "," + scaleValue(CUtil.DoubleToString(top, 12, 3)) + "^XG" + CUtil.Mid(fileName, 8) + ",1,1");
					}
					else {
						writeString("PCX " + scaleValue(args[0]) + " " + scaleValue(CUtil.DoubleToString(top, 12, 3)) + " !<" + CUtil.Mid(fileName, 8));
					}
				}
				
				// Language -4 commands get no bText and cText. The other language needs the
				// terminator after the graphic or PCX command.
				if(CDadosCarregados.printerType != -4)
					writeString(crString + lfString);
				return true;
			}
			
			// Barcode printed either by the printer's own barcode command or as a bitmap
			else if(cmd.value.equalsIgnoreCase("IB")) {
				if(cmdArgs.value != 14) {
					logError(686, CDadosCarregados.getMessage(5, "IB", -1, ""));
					return false;
				}
		
				// An empty code, after formatting and field expansion, prints nothing and is not
				// an error.
				String code = replaceCharacters(formatFieldValue(args[0], args[1], "N", "-1"));
				if(code.equals("")) {
					return true;
				}
		
				int moduleWidth = CUtil.StringToInt(args[2]),
						height = CUtil.StringToInt(args[3]);
				boolean showInterpretation;
				double y = CUtil.StringToDouble(args[4]),
						codeWidth = CUtil.StringToDouble(args[5]),
						codeHeight = CUtil.StringToDouble(args[6]);
				if(!args[7].equals("1") && !args[7].equals("Y")) {
					showInterpretation = false;
				} else {
					showInterpretation = true;
				}
				
				int font = CUtil.StringToInt(args[8]);
				double magRatio = CUtil.StringToDouble(args[9]);
				int rotation = CUtil.StringToInt(args[10]);
				boolean checkDigit;
				if(!args[11].equals("1") && !args[11].equals("Y")) {
					checkDigit = false;
				} else {
					checkDigit = true;
				}
				
				int mode = CUtil.StringToInt(args[12]),
						captureMode = !args[13].equals("1") && !args[13].equals("Y") ? 0 : 1;

				if(!ensureRoomLabel(y, codeHeight))
					return false;
				
				double top;
				if(y >= 0) {
					top = y + offsetX;
				}
				else if(y == -1) {
					top = currentY;
				}
				else {
					top = currentY + lastItemHeight;
					currentY = top;
				}
				lastItemHeight = codeHeight;
		
				// The printer's own barcode command is used only when args[13] is 1 or Y and
				// buildBarcodeCommand returns a command. An empty command falls through to the
				// bitmap.
				if(captureMode != 0) {
					// Try the printer's own barcode command first
					String command = buildBarcodeCommand(code, moduleWidth, height, (int)top, (int)codeWidth, (int)codeHeight, showInterpretation, font, magRatio, rotation, checkDigit, mode);
					if(!command.equals("")) {
						writeString(command);
						return true;
					}
				}
				
				// Otherwise render the barcode to a temporary bitmap file and print that
				new File(CUtil.AddTrailingSeparator(basePath, false) + "KPrinter_Temp").mkdirs();
				// tempFileCounter gives each rendered barcode its own file name within this
				// object.
				String barcodeFileName = CUtil.FixPath(CUtil.AddTrailingSeparator(basePath, false) + "KPrinter_Temp\\KPrinter_TempFile_" + CUtil.IntToString(tempFileCounter)
						+ ".bmp");
				tempFileCounter++;
				// Only these rotations are supported
				int imageRotation = rotation != 90 && rotation != 180 && rotation != 270 ? 0 : rotation;
				// Width and height are passed in printer dots, which are report units times
				// scaleFactor.
				String renderError = createBarcodeImage(barcodeFileName, code, moduleWidth, (int)(codeWidth*scaleFactor), (int)(codeHeight*scaleFactor), showInterpretation, font, magRatio, imageRotation, mode, checkDigit, 1, scaleFactor);
				if(!renderError.equals("")) {
					logError(687, CDadosCarregados.getMessage(23) + "\r\n" + renderError);
					return false;
				}
				
				Bitmap image;
				try {
					try (FileInputStream in = new FileInputStream(barcodeFileName)) { image = BitmapFactory.decodeStream(in); }
				}
				catch(Exception e) {
					logError(605, "Error opening image file for printing!\r\n" + e.getMessage());
					return false;
				}
		
				// the top is already placed above: a y below -1 has moved currentY to it
				double imageY = y < -1 ? -1 : y;
				// Converting to whole report units and back trims the bitmap to a multiple of
				// scaleFactor. For example, 203 pixels at scaleFactor 8 gives 25 units and a
				// 200-pixel image.
				int width = (int)(image.getWidth()/scaleFactor);
				int mHeight = (int)(image.getHeight()/scaleFactor);
				
				if(width != 0 && mHeight != 0) {
					image = Bitmap.createScaledBitmap(image, (int)(width * scaleFactor), (int)(mHeight * scaleFactor), true);
				}
				else {
					mHeight = (int)(image.getHeight()/scaleFactor);
				}
		
				double imageHeight = mHeight;
				if(!ensureRoomLabel(imageY, imageHeight))
					return false;
					
				double imageTop;
				if(imageY >= 0) {
					imageTop = imageY + offsetX;
				}
				else if(imageY == -1) {
					imageTop = currentY;
				}
				else {
					imageTop = currentY + lastItemHeight;
					currentY = imageTop;
				}
				lastItemHeight = imageHeight;
		
				// Emit the image as a 1-bit bitmap, 8 pixels per byte
				int pcxWidth = image.getWidth();
				int pcxHeight = image.getHeight();
				double bytesPerLine = Math.ceil(pcxWidth / 8.0);
		
				if(CDadosCarregados.printerType == -4) {
					String xText = scaleValue(args[3]);
					String yText = scaleValue(CUtil.DoubleToString(imageTop, 12, 3));
					double byteCount = pcxHeight * bytesPerLine;
					writeString("^FO" + xText + "," + yText + "^GFB," + CUtil.DoubleToString(byteCount, 12, 0) + ","
							+ CUtil.DoubleToString(byteCount, 12, 0) + "," + CUtil.DoubleToString(bytesPerLine, 12, 0) + ",");
				}
				else {
					writeString("CG " + CUtil.DoubleToString(bytesPerLine, 12, 0) + " " + CUtil.IntToString(pcxHeight) + " " + scaleValue(args[3]) + " "
							+ scaleValue(CUtil.DoubleToString(imageTop, 12, 3)) + " ");
				}
				
				int pixels [] = new int[image.getWidth()*image.getHeight()];
				image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
				
				int bitMasks [] = {128, 64, 32, 16, 8, 4, 2, 1};	// Most significant bit first
				int pixelIndex = 0;
				for(int row = 0; row < pcxHeight; row++) {
					int bitCount = 0;
					int outByte = 0;
					for(int column = 0; column < pcxWidth; column++) {
						// Pixel is black: set its bit
						if(CUtil.IsBlackPixel(pixels[pixelIndex])) {
							outByte |= bitMasks[bitCount];
						}
						pixelIndex++;
						if(++bitCount >= 8) {
							writeChar((char)outByte);
							bitCount = 0;
							outByte = 0;
						}
					}
					// Flush the remaining bits of the row
					if(bitCount != 0)
						writeChar((char)outByte);
				}
				
				if(CDadosCarregados.printerType != -4) {
					writeString(crString + lfString);
				}
				return true;
			}
			
			// Rectangle: <CX>x1,y1,x2,y2,thickness
			else if(cmd.value.equalsIgnoreCase("CX")) {
				if(cmdArgs.value != 5) {
					logError(145, CDadosCarregados.getMessage(5, "CX", -1, ""));
					return false;
				}
				else {
					double h;
					double x = CUtil.StringToDouble(args[0]);
					double top = CUtil.StringToDouble(args[1]);
					double right = CUtil.StringToDouble(args[2]);
					double bottom = CUtil.StringToDouble(args[3]);
					
					// Check for overflow
					if(top >= 0) {
						// For an absolute top, args[3] is the bottom edge, so the height is bottom
						// - top. For a relative top, args[3] already is the height.
						if(!ensureRoomLabel(top, bottom-top))
							return false;
					} else {
						if(!ensureRoomLabel(top, bottom))
							return false;
					}
					
					if(top >= 0) {
						top += offsetX;
						bottom += offsetX;
						currentY = top;
					}
					else {
						if(top == -1) {
							top = currentY;
						}
						else {
							top = lastItemHeight + currentY;
							currentY = top;
						}
						// For example, top -1, bottom 10 and currentY 50 give a box from 50 to 60
						// with h 10.
						bottom = bottom + top;
					}
					h = lastItemHeight = bottom - top;
					
					String lineThickness;
					// A thickness of 0 always becomes 1. Language -4 takes the thickness as given;
					// the other language scales it to dots.
					if(CUtil.StringToDouble(args[4]) == 0) {
						lineThickness = "1";
					} else if(CDadosCarregados.printerType == -4) {
						lineThickness = args[4];
					} else {
						lineThickness = CUtil.DoubleToString(scaleFactor * CUtil.StringToDouble(args[4]), 12, 0);
					}
					
					switch(CDadosCarregados.printerType) {
					case -4:
						writeString("^FO" + scaleValue(args[0]) + "," + scaleValue(CUtil.DoubleToString(top, 12, 3)) + "^GB" + scaleValue(CUtil.DoubleToString(right - x, 12, 2)) + "," + scaleValue(CUtil.DoubleToString(h, 12, 2)) +
								"," + lineThickness + "^FS");
						break;
					default:
						writeString("BOX " + scaleValue(args[0]) + " " + scaleValue(CUtil.DoubleToString(top, 12, 3)) + " " + scaleValue(args[2]) + " " + scaleValue(CUtil.DoubleToString(bottom, 12, 3)) + " " + lineThickness + crString + lfString);
						break;
					}
					return true;
				}
			}
			
			// Line: <LN>x1,y1,x2,y2,thickness (a negative thickness offsets a vertical or horizontal line by its width)
			else if(cmd.value.equalsIgnoreCase("LN")) {
				if(cmdArgs.value != 5) {
					logError(146, CDadosCarregados.getMessage(5, "LN", -1, ""));
					return false;
				}
				else {
					double y;
					
					double x1 = CUtil.StringToDouble(args[0]);
					double y1 = CUtil.StringToDouble(args[1]);
					double x2 = CUtil.StringToDouble(args[2]);
					double y2 = CUtil.StringToDouble(args[3]);
					
					// The room check covers the span between the two y values, whichever one is
					// higher.
					if(y1 >= 0) {
						if(y1 < y2) {
							if(!ensureRoomLabel(y1, y2-y1))
								return false;
						} else {
							if(!ensureRoomLabel(y2, y1-y2))
								return false;
						}
						y = y1 + offsetX;
						y2 = y2 + offsetX;
						// currentY moves to the upper end of the line.
						currentY = Math.min(y, y2);
					}
					// y1==-1 prints at the current position, any other negative value below the last object
					else {
						if(y1 == -1) {
							if(!ensureRoomLabel(y1, y2))
								return false;
							y = currentY;
						} else {
							if(!ensureRoomLabel(y1, y2))
								return false;
							y = currentY + lastItemHeight;
							currentY = y;
						}
						// For a relative y1, args[3] is a length added to the start, not an end
						// point.
						y2 = y2 + y;
					}
					lastItemHeight = Math.abs(y2 - y);
				
					int up;
					if(x2 < x1) {
						up = -1;
					}
					else if(x2 == x1) {
						up = 0;
					}
					else {
						up = 1;
					}
					
					// A leading "-" on the thickness selects the offset, while lineWidth uses its
					// absolute value.
					boolean dashLines = CUtil.Left(args[4], 1).equals("-");
					double lineWidth = CUtil.StringToDouble(args[4]) != 0 ? Math.abs(CUtil.StringToDouble(args[4])) * scaleFactor
							: 1.0;
					double xM = CUtil.StringToDouble(args[0]) * scaleFactor;
					double ym = scaleFactor * y;
					double x2m = CUtil.StringToDouble(args[2]) * scaleFactor;
					double y2m = y2 * scaleFactor;
					if(dashLines) {
						if(xM == x2m) {
							// This moves a vertical line so its right edge falls on x1 +
							// ceil(width) units. For example, x1 10, width 1.5 and scaleFactor 8
							// give a lineWidth of 12 dots and xM = (10+2)*8-12 = 84, so the line
							// covers 84 to 96.
							xM = (CUtil.StringToDouble(args[0]) + Math.ceil(lineWidth/scaleFactor)) * scaleFactor - lineWidth;
							x2m = xM;
						}
						else if(ym == y2m) {
							ym = (y + Math.ceil(lineWidth/scaleFactor)) * scaleFactor - lineWidth;
							y2m = ym;
						}
					}
					
					switch(CDadosCarregados.printerType) {
					case -4:
						// ^GD starts at the upper end of the line. R is used when the second point
						// is higher, L otherwise.
						if(y2 < y) {
							writeString("^FO" + CUtil.DoubleToString(xM, 12, 3) + "," + CUtil.DoubleToString(y2m, 12, 0) + "^GD" + CUtil.DoubleToString(x2m-xM, 12, 2) + "," + CUtil.DoubleToString(ym-y2m, 12, 0) + "," +
									CUtil.DoubleToString(lineWidth, 12, 0) + ",B,R^FS");
						} else {
							writeString("^FO" + CUtil.DoubleToString(xM, 12, 3) + "," + CUtil.DoubleToString(ym, 12, 0) + "^GD" + CUtil.DoubleToString(x2m-xM, 12, 2) + "," + CUtil.DoubleToString(y2m-ym, 12, 0) + "," +
									CUtil.DoubleToString(lineWidth, 12, 0) + ",B,L^FS");
						}
						break;
					default:
						writeString("L " + CUtil.DoubleToString(xM, 12, 3) + " " + CUtil.DoubleToString(ym, 12, 3) + " " + CUtil.DoubleToString(x2m, 12, 3) + " " +
								CUtil.DoubleToString(y2m, 12, 3) + " " + CUtil.DoubleToString(lineWidth, 12, 0) + crString + lfString);
						break;
					}
					return true;
				}
			}

			// Circle: <CF>x,y,radius,...; only printed on ZPL printers
			else if(cmd.value.equalsIgnoreCase("CF")) {

				if(cmdArgs.value != 4) {
					logError(210, CDadosCarregados.getMessage(5, "CF", -1, ""));
					return false;
				}
				else {
					double y, radius;
					y = CUtil.StringToDouble(args[1]);
			
					if(!ensureRoomLabel(y, CUtil.StringToDouble(args[2])))
						return false;
					
					if(y >= 0) {
						y += offsetX;
						currentY = y;
					}
					else if(y == -1) {
						y = currentY;
					}
					else if(y < -1) {
						y = lastItemHeight + currentY;
						currentY = y;
					}
					lastItemHeight = CUtil.StringToDouble(args[2]);
					
					String w = CUtil.StringToDouble(args[3]) == 0 ? "1"
							: CUtil.DoubleToString(CUtil.StringToDouble(args[3])*scaleFactor, 12, 0);

					radius = CUtil.StringToDouble(args[2]);
					// ^GC is placed by its top-left corner, so the centre is moved back by the
					// radius. The diameter in dots is radius*2*scaleFactor; for example, radius 5
					// at scaleFactor 8 gives 80.
					double xCopy = CUtil.StringToDouble(args[0]) - radius;
					double yCopy = y - radius;
					
					if(CDadosCarregados.printerType == -4) {
						writeString("^FO" + scaleValue(CUtil.DoubleToString(xCopy, 12, 0)) + "," + scaleValue(CUtil.DoubleToString(yCopy, 12, 0)) + "^GC" +
								CUtil.DoubleToString(radius * scaleFactor * 2.0, 12, 0) + "," + w + ",B^FS");
					}
					return true;
				}
			}

			else if(cmd.value.equalsIgnoreCase("CT")) {
				if(cmdArgs.value != 4) {
					logError(151, CDadosCarregados.getMessage(5, "CT", -1, ""));
					return false;
				}
				else {
					String text = valueHolder.value = replaceCharacters(valueHolder.value);
					// While <AP> is open, the text is only collected; </AP> prints it later with
					// its own position arguments.
					if(appendMode) {
						accumulatedText += valueHolder.value;
						return true;
					}
					return printTextField(text, args[0], args[1], args[2], args[3]);
				}
			}
			
			else if(cmd.value.equalsIgnoreCase("CA")) {
				if(cmdArgs.value != 8) {
					logError(152, CDadosCarregados.getMessage(5, "CA", -1, ""));
					return false;
				}
				else {
					String text = formatFieldValue(args[0], args[1], args[2], args[7]);
					if(appendMode) {
						accumulatedText += text;
						return true;
					}
					return printTextField(text, args[3], args[4], args[5], args[6]);
				}
			}
			
			// Multi-line text: a negative height prints all lines, otherwise lines are printed until the height is filled
			else if(cmd.value.equalsIgnoreCase("CM")) {
				if(cmdArgs.value != 9) {
					logError(153, CDadosCarregados.getMessage(5, "CM", -1, ""));
					return false;
				}
				else {
					StringHolder str = new StringHolder(formatFieldValue(args[0], args[1], args[2], args[7]));
					double h1 = CUtil.StringToDouble(args[8]);
					String text = replaceCharacters(str.value);
					str.value = text;
					if(appendMode) {
						accumulatedText += str.value;
						return true;
					}
					
					String buffer;
					
					if(!(h1 >= 0)) {
						str.value = normalizeNewlines(text);
						buffer = takeLineByMixedWidth(str, (int)CUtil.StringToDouble(args[6]));
						int first = 1;
						for(; !buffer.equals("") || !str.value.equals(""); buffer = takeLineByMixedWidth(str, (int)CUtil.StringToDouble(args[6]))) {
							if(first != 0)
								first = 0;
							else {
								// From the second line on, -1 becomes -2, so each line goes below
								// the previous one. For an absolute y, offsetX grows by
								// lastItemHeight instead, and it stays grown after this tag.
								if(args[5].equals("-1")) {
									args[5] = "-2";
								}
								if(CUtil.StringToDouble(args[5]) >= 0) {
									offsetX += lastItemHeight;
								}
							}
							if(!printTextField(buffer, args[3], args[4], args[5], args[6]))
								return false;
						}
						return true;
					}
					
					// y is the limit for the lines: a line is printed only while currentY +
					// lineSpacing stays below it.
					double y = currentY + h1;
					str.value = normalizeNewlines(text);
					buffer = takeLineByMixedWidth(str, (int)CUtil.StringToDouble(args[6]));
					String align = args[5];
					// With no text or no room, an empty field is still printed once with the
					// original alignment.
					if(buffer.equals("") || currentY + lineSpacing >= y) {
						return printTextField("", args[3], args[4], args[5], args[6]);
					}
					while(!buffer.equals("") && (currentY + lineSpacing < y)) {
						if(!buffer.equals("") && !printTextField(buffer, args[3], args[4], align, args[6])) {
							return false;
						}
						buffer = takeLineByMixedWidth(str, (int)CUtil.StringToDouble(args[6]));
						align = "-2";	// Following lines go below the previous one
					}
					return true;
				}
			}
		
			else if(cmd.value.equalsIgnoreCase("BC")) {

				if(cmdArgs.value != 9) {
					logError(154, CDadosCarregados.getMessage(5, "BC", -1, ""));
					return false;
				}

				else {
					String code = formatFieldValue(args[0], args[1], "N", "-1");
					
					double y = CUtil.StringToDouble(args[4]);
					if(y >= 0) {
						// Unlike the drawing tags, BC sets currentY itself. A negative y other
						// than -1 advances it by args[7] + 1.
						currentY = y + offsetX;
					}
					else if(y != -1) {
						currentY += CUtil.StringToDouble(args[7]) + 1.0;
					}
					
					// BT is switched on only for this barcode and is switched off again right
					// after it.
					if(args[8].equals("Y")) {
						writeString("BT " + fontName + " " + CUtil.DoubleToString(fontSize, 12, 0) + " 1" + crString + lfString);
					}
					writeString("B " + args[2] + " " + args[5] + " " + args[6] + " " + args[7] + " " + scaleValue(args[3]) + " "
							+ scaleValue(CUtil.DoubleToString(currentY, 12, 2)) + " " + code + crString + lfString);
					if(args[8].equals("Y")) {
						writeString("BT OFF" + crString + lfString);
					}
					return true;
				}
			}
			
			else if(cmd.value.equalsIgnoreCase("DN")) {
				if(cmdArgs.value != 5) {
					logError(155, CDadosCarregados.getMessage(5, "DN", -1, ""));
					return false;
				}
				else {
					// DN prints only on the copy whose number matches args[0]; other copies skip
					// it without an error.
					if(copies != CUtil.StringToInt(args[0]))
						return true;
					String text = valueHolder.value = replaceCharacters(valueHolder.value);
					if(appendMode) {
						accumulatedText += valueHolder.value;
						return true;
					}
					return printTextField(text, args[1], args[2], args[3], args[4]);
				}
			}
		
			else if(cmd.value.equalsIgnoreCase("AP")) {
				if(cmdArgs.value != 0) {
					logError(169, CDadosCarregados.getMessage(5, "AP", -1, ""));
					return false;
				}
				else {
					// A new <AP> discards any earlier text that was collected but not printed.
					accumulatedText = "";
					appendMode = true;
					return true;
				}
			}
		
			else if(cmd.value.equalsIgnoreCase("/AP")) {
				if(cmdArgs.value != 4) {
					logError(170, CDadosCarregados.getMessage(5, "/AP", -1, ""));
					return false;
				}
				else {
					appendMode = false;
					return printTextField(accumulatedText, args[0], args[1], args[2], args[3]);
				}
			}
		
			else if(cmd.value.equalsIgnoreCase("BR")) {
				if(cmdArgs.value != 0 && cmdArgs.value != 1) {
					logError(171, CDadosCarregados.getMessage(5, "BR", -1, ""));
					return false;
				}
				else {
					if(appendMode) {
						// In append mode a break only adds a line end to the collected text and
						// does not move currentY.
						accumulatedText += "\r\n";
						return true;
					}
					double line;
					if(cmdArgs.value == 0) {
						// Without an argument, the break advances by the height of the last
						// printed object.
						line = lastItemHeight;
					} else {
						line = CUtil.StringToDouble(args[0]);
					}
					double height = this.pageHeight;
					if(height - marginBottom < currentY + line + 1.0 && height != 0) {
						// The line does not fit: start a new page
						String buffer;
						
						if(CDadosCarregados.printerType == -4) {
							writeString("^XZ");
							offsetX = 0;
							buffer = "^XA^MNN^MUD^PON^LL" + CUtil.DoubleToString(pageHeight*scaleFactor, 12, 0) + "^LH" +
									CUtil.DoubleToString(marginLeft*scaleFactor, 12, 0) + "," + CUtil.DoubleToString(marginTop*scaleFactor, 12, 0);
						} else {
							writeString("PRINT" + crString + lfString);
							offsetX = marginTop;
							buffer = "! " + CUtil.DoubleToString(marginLeft*scaleFactor, 12, 3) + " 200 200 " + CUtil.DoubleToString(pageHeight*scaleFactor, 12, 3) + " 1" + crString + lfString;
						}
						replaceInBuffer("[PAPEL]", buffer);
						writeString("[PAPEL]");
						
						currentY = 0;
						this.pageNumber++;

						if(!printHeaderLabel())
							return false;
					}
					currentY += line;
					// After a break, the next relative object goes one line below.
					lastItemHeight = lineSpacing;
					return true;
				}
			}
			
			else if(cmd.value.equalsIgnoreCase("DA")) {
				if(cmdArgs.value != 4) {
					logError(172, CDadosCarregados.getMessage(5, "DA", -1, ""));
					return false;
				}
				else {
					StringHolder str = new StringHolder("");
					CUtil.GetCurrentDateTime(str, new StringHolder(""));
					String text = str.value = CUtil.FormatDate(str.value, this.dateFormat);
					if(appendMode) {
						accumulatedText += str.value;
						return true;
					}
					return printTextField(text, args[0], args[1], args[2], args[3]);
				}
			}

			else if(cmd.value.equalsIgnoreCase("HA")) {
				if(cmdArgs.value != 4) {
					logError(173, CDadosCarregados.getMessage(5, "HA", -1, ""));
					return false;
				}
				else {
					StringHolder str = new StringHolder("");
					StringHolder b = new StringHolder("");
					CUtil.GetCurrentDateTime(str, b);
					String text = b.value = CUtil.FormatTime(b.value, this.timeFormat);
					if(appendMode) {
						accumulatedText += b.value;
						return true;
					}
					return printTextField(text, args[0], args[1], args[2], args[3]);
				}
			}
			else if(cmd.value.equalsIgnoreCase("PN")) {
				if(cmdArgs.value != 4) {
					logError(174, CDadosCarregados.getMessage(5, "PN", -1, ""));
					return false;
				}
				else {
					String text = CUtil.IntToString(pageNumber);
					if(appendMode) {
						accumulatedText += text;
						return true;
					}
					return printTextField(text, args[0], args[1], args[2], args[3]);
				}
			}
			
			else if(cmd.value.equalsIgnoreCase("PT")) {
				if(cmdArgs.value != 4) {
					logError(879, CDadosCarregados.getMessage(5, "PT", -1, ""));
					return false;
				}
				else {
					String text = CUtil.IntToString(pageTotal);
					if(appendMode) {
						accumulatedText += text;
						return true;
					}
					return printTextField(text, args[0], args[1], args[2], args[3]);
				}
			}

			// Forced page break
			else if(cmd.value.equalsIgnoreCase("TP")) {
				if(cmdArgs.value != 0) {
					logError(176, CDadosCarregados.getMessage(5, "TP", -1, ""));
					return false;
				}
				else {
					String buffer;
					
					if(CDadosCarregados.printerType == -4) {
						writeString("^XZ");
						offsetX = 0;
						// TP is the same page break as EP but never runs printFooterLabel.
						if(this.pageHeight == 0) {
							buffer = "^XA^MNN^MUD^PON^LL" + CUtil.DoubleToString((marginTop + currentY + lineSpacing)*scaleFactor + 1.0, 12, 0) + "^LH" +
									CUtil.DoubleToString(marginLeft*scaleFactor, 12, 0) + "," + CUtil.DoubleToString(marginTop*scaleFactor, 12, 0);
						} else {
							buffer = "^XA^MNN^MUD^PON^LL" + CUtil.DoubleToString(pageHeight*scaleFactor, 12, 0) + "^LH" +
									CUtil.DoubleToString(marginLeft*scaleFactor, 12, 0) + "," + CUtil.DoubleToString(marginTop*scaleFactor, 12, 0);
						}
					} else {
						writeString("PRINT" + crString + lfString);
						offsetX = marginTop;
						if(this.pageHeight == 0) {
							buffer = "! " + CUtil.DoubleToString(marginLeft*scaleFactor, 12, 3) + " 200 200 " + CUtil.DoubleToString((currentY+lineSpacing+1.0)*scaleFactor, 12, 3) + " 1" + crString + lfString;
						} else {
							buffer = "! " + CUtil.DoubleToString(marginLeft*scaleFactor, 12, 3) + " 200 200 " + CUtil.DoubleToString(pageHeight*scaleFactor, 12, 3) + " 1" + crString + lfString;
						}
					}
					replaceInBuffer("[PAPEL]", buffer);
					writeString("[PAPEL]");
					
					currentY = 0;
					this.pageNumber++;

					if(!printHeaderLabel())
						return false;
					return true;
				}
			}
		}
	
		// The section tags from here on are handled even when suppressed or hasStaticFields() is
		// true, unlike the drawing tags above. Only printEnabled being false stops them.
		if(cmd.value.equalsIgnoreCase("PH")) {
			inPlaceholder = true;
			builder = new StringBuilder();
			return true;
		}
		
		// Keep the placeholder contents up to the last "<"
		else if(cmd.value.equalsIgnoreCase("/PH")) {
			inPlaceholder = false;
			String contents = headerText = builder.toString();
			builder = null;
			if(contents.equals("")) {
				return true;
			}
			// For example, "Total: 5<" becomes "Total: 5".
			while(!headerText.endsWith("<")) {
				headerText = CUtil.Left(headerText, headerText.length()-1);
			}
			headerText = CUtil.Left(headerText, headerText.length()-1);
			return true;
		}
		else if(cmd.value.equalsIgnoreCase("PF")) {
			inFrame = true;
			// A frame starts with no Y offset.
			offsetX = 0;
			return true;
		}
				
		else if(cmd.value.equalsIgnoreCase("/PF")) {
			return true;
		}
		
		else if(cmd.value.equalsIgnoreCase("PD")) {
			if(cmdArgs.value != 1) {
				logError(720, CDadosCarregados.getMessage(5, "PD", -1, ""));
				return false;
			}
			else {
				// Tag indexes are 1-based; for example, <PD>3 uses index 2, the value
				// ensureFieldCapacity returns.
				int a = ensureFieldCapacity(CUtil.StringToInt(args[0]) - 1);
				
				if(!hasDynamicFields()) {
					pageBuffer = new StringBuilder();
				}
				pageOpen[a] = true;
				pageTexts[a] = "";
				// The index is pushed so the matching </PD> closes the innermost open section.
				CUtil.PushValue(lineTextBuffer, CUtil.IntToString(a));
				return true;
			}
		}
		
		else if(cmd.value.equalsIgnoreCase("/PD")) {
			StringHolder strFrom = new StringHolder("0");
			CUtil.PopValue(lineTextBuffer, strFrom);
			int a = CUtil.StringToInt(strFrom.value);
			pageOpen[a] = false;
			
			if(!hasDynamicFields()) {
				if(pageBuffer == null) {
					pageTexts[a] = "";
				} else {
					pageTexts[a] = pageBuffer.toString();
				}
				pageBuffer = null;
			}
			if(pageTexts[a].equals(""))
				return true;
			
			// Keep the section contents up to the last "<"
			while(!pageTexts[a].endsWith("<")) {
				pageTexts[a] = CUtil.Left(pageTexts[a], pageTexts[a].length()-1);
			}
			pageTexts[a] = CUtil.Left(pageTexts[a], pageTexts[a].length()-1);
			return true;
		}
		
		else if(cmd.value.equalsIgnoreCase("LP")) {
			if(cmdArgs.value != 2) {
				logError(177, CDadosCarregados.getMessage(5, "LP", -1, ""));
				return false;
			}
			int ind = ensureFieldCapacity(CUtil.StringToInt(args[0]) - 1);
			listSteps[ind] = CUtil.StringToDouble(args[1]);
			if(!hasStaticFields()) {
				listBuffer = new StringBuilder();
			}
			listOpen[ind] = true;
			listTexts[ind] = "";
			CUtil.PushValue(listIdHolder, CUtil.IntToString(ind));
			return true;
		}
		
		else if(cmd.value.equalsIgnoreCase("/LP")) {
			StringHolder idHolder = new StringHolder("0");
			CUtil.PopValue(listIdHolder, idHolder);
			int idx = CUtil.StringToInt(idHolder.value);
			listOpen[idx] = false;
			
			if(!hasStaticFields()) {
				if(listBuffer == null) {
					listTexts[idx] = "";
				} else {
					listTexts[idx] = listBuffer.toString();
				}
				listBuffer = null;
			}
			
			if(listTexts[idx].equals(""))
				return true;
			
			// Keep the section contents up to the last "<"
			while(!listTexts[idx].endsWith("<") && !listTexts[idx].equals("")) {
				listTexts[idx] = CUtil.Left(listTexts[idx], listTexts[idx].length()-1);
			}
			listTexts[idx] = CUtil.Left(listTexts[idx], listTexts[idx].length()-1);
			if(!hasStaticFields()) {
				// When hasStaticFields() is false, a closed <LP> section is run at once.
				return printListLabel(idx);
			}
			return true;
		}
		return true;
	}


    boolean printFooterHpdf() {
        // When footerLine is zero the pass is skipped and still reports success.
        if (this.footerLine == 0.0) {
            return true;
        }

        StringHolder text = new StringHolder("");
        String[] args = new String[60];
        IntRef commandArgs = new IntRef(0);
        // Setting footerReadPos to 0 makes nextChar read footerText from its start during this
        // pass. The -1 set afterwards hands reading back to the other sources.
        this.footerReadPos = 0;
        this.offsetX = 0.0;

        for (boolean more = this.processHpdfCommand(text, args, commandArgs); more; more = !this.printEnabled ? this.processHpdfCommand(text, args, commandArgs) : this.processHpdfCommand(text, args, commandArgs)) {
        }

        this.footerReadPos = -1;
        return true;
    }

    boolean printPageTextHpdf(int level) {
        StringHolder text = new StringHolder("");
        String[] args = new String[60];
        IntRef commandArgs = new IntRef(0);
        // Index 0 opens pageTexts[level] for nextChar, but an open lower level is still read
        // first. Setting it back to -1 closes the label.
        this.pageReadPos[level] = 0;

        for (boolean more = this.processHpdfCommand(text, args, commandArgs); more; more = !this.printEnabled ? this.processHpdfCommand(text, args, commandArgs) : this.processHpdfCommand(text, args, commandArgs)) {
        }

        this.pageReadPos[level] = -1;
        return true;
    }

    double measureTextHeight(BitmapCanvasPair canvasPair, String text) {
        Rect bounds = new Rect();
        // The height is measured from a fixed sample string rather than from text, so every line
        // gets the same height whatever its content.
        canvasPair.paint.getTextBounds("XI1|", 0, "XI1|".length(), bounds);
        return bounds.height();
    }

    boolean printPageTextPlain(int level) {
        StringHolder text = new StringHolder("");
        String[] args = new String[60];
        IntRef commandArgs = new IntRef(0);
        this.pageReadPos[level] = 0;

        for (boolean more = this.processPlainCommand(text, args, commandArgs); more; more = !this.printEnabled ? this.processPlainCommand(text, args, commandArgs) : this.processPlainCommand(text, args, commandArgs)) {
        }

        this.pageReadPos[level] = -1;
        return true;
    }

    // Positions the printer, then builds the GS h / GS w / GS k sequence that prints the barcode
    String buildStyledCommand(String text, int type, int x, int y, int areaWidth, int height, boolean showText, int moduleWidth, float textSize, int rotation, boolean bold, int alignment) {
        String escape = String.valueOf('\u001b');
        String groupSeparator = String.valueOf('\u001d');
        // GS h and GS w each take a single byte, so the scaled height and module width are limited
        // to 255. Negative heights become 1, and module widths below 1 become 1.
        int scaledHeight = (int) (height * this.scaleFactor);
        if (scaledHeight < 0) {
            scaledHeight = 1;
        } else if (scaledHeight > 255) {
            scaledHeight = 255;
        }

        if (moduleWidth < 1) {
            moduleWidth = 1;
        } else if (moduleWidth > 255) {
            moduleWidth = 255;
        }

        // The position is written before the type is checked, so it goes out even when an
        // unsupported type returns "". Example: x 10, leftMargin 5 and scaleFactor 8 give a
        // position of 120.
        this.writeString(escape + "$" + this.toLittleEndianWord((int) ((x + this.marginLeft) * this.scaleFactor)));
        String command = groupSeparator + "h" + String.valueOf((char) scaledHeight);
        command = command + groupSeparator + "w" + String.valueOf((char) moduleWidth);
        // The data length is sent as one byte, so characters past the 255th are dropped.
        if (text.length() > 255) {
            text = CUtil.Left(text, 255);
        }

        if (type == 1) {
            return command + groupSeparator + "k" + String.valueOf('I') + String.valueOf((char) text.length()) + text;
        } else if (type == 2) {
            return command + groupSeparator + "k" + String.valueOf('E') + String.valueOf((char) text.length()) + text;
        } else if (type == 3) {
            return command + groupSeparator + "k" + String.valueOf('H') + String.valueOf((char) text.length()) + text;
        } else if (type == 4) {
            return command + groupSeparator + "k" + String.valueOf('F') + String.valueOf((char) text.length()) + text;
        } else if (type == 5) {
            return command + groupSeparator + "k" + String.valueOf('G') + String.valueOf((char) text.length()) + text;
        } else if (type == 9) {
            return command + groupSeparator + "k" + String.valueOf('C') + String.valueOf((char) text.length()) + text;
        }

        return "";
    }

    boolean printPageTextLabel(int level) {
        StringHolder text = new StringHolder("");
        String[] args = new String[60];
        IntRef commandArgs = new IntRef(0);
        this.pageReadPos[level] = 0;

        for (boolean more = this.processLabelCommand(text, args, commandArgs); more; more = !this.printEnabled ? this.processLabelCommand(text, args, commandArgs) : this.processLabelCommand(text, args, commandArgs)) {
        }

        this.pageReadPos[level] = -1;
        return true;
    }

    double measureTextWidth(String text) {
        double width;
        if (!this.fontName.startsWith("1") && !this.fontName.startsWith("b") && !this.fontName.startsWith("B")) {
            // Each character counts 12 units, or 9 when fontName starts with 1, b or B. Example:
            // 10 characters in font "A" with scaleFactor 8 and fontSize 1 give 10 * 12 / 8 = 15.
            width = (double) text.length() * 12.0 / this.scaleFactor * this.fontSize;
        } else {
            width = (double) text.length() * 9.0 / this.scaleFactor * this.fontSize;
        }

        return width;
    }

    boolean printFooterCanvas(BitmapCanvasPair canvasPair, boolean printerFonts, boolean measureOnly) {
        if (this.footerLine == 0.0) {
            return true;
        }

        StringHolder text = new StringHolder("");
        String[] args = new String[60];
        IntRef commandArgs = new IntRef(0);
        this.footerReadPos = 0;
        this.offsetX = 0.0;

        for (boolean more = this.processCanvasCommand(text, args, commandArgs, canvasPair, printerFonts, measureOnly, false); more; more = !this.printEnabled
                ? this.processCanvasCommand(text, args, commandArgs, canvasPair, printerFonts, measureOnly, false)
                : this.processCanvasCommand(text, args, commandArgs, canvasPair, printerFonts, measureOnly, false)) {
        }

        this.footerReadPos = -1;
        return true;
    }

    // Reads the next character from the active text source, copying it to any open capture buffers
    boolean nextChar(CharCursor cursor) {
        // Sources are tried in a fixed order: headerText while headerReadPos is at least 0, then
        // footerText while footerReadPos is at least 0, then the PD texts, then the LP texts,
        // then the reader. An index of -1 switches a source off. Once the active source runs out
        // this returns false and does not fall through to the next source.
        if (this.headerReadPos >= 0) {
            if (this.headerReadPos >= this.headerText.length()) {
                return false;
            }

            cursor.ch = this.headerText.charAt(this.headerReadPos);
            ++this.headerReadPos;
            return true;
        } else if (this.footerReadPos >= 0) {
            if (this.footerReadPos >= this.footerText.length()) {
                return false;
            }

            cursor.ch = this.footerText.charAt(this.footerReadPos);
            ++this.footerReadPos;
            return true;
        } else {
            // The lowest level whose pageReadPos entry is at least 0 wins. That entry is used as
            // the read index into pageTexts[level].
            for (int level = 0; level < this.count; ++level) {
                if (this.pageReadPos[level] >= 0) {
                    if (this.pageReadPos[level] >= this.pageTexts[level].length()) {
                        return false;
                    }

                    cursor.ch = this.pageTexts[level].charAt(this.pageReadPos[level]);
                    this.pageReadPos[level]++;
                    return true;
                }
            }

            // Defaults are searched from the innermost level outward, so a nested segment is read
            // before the segment enclosing it.
            for (int level = this.count - 1; level >= 0; --level) {
                if (this.listReadPos[level] >= 0) {
                    if (this.listReadPos[level] >= this.listTexts[level].length()) {
                        return false;
                    }

                    cursor.ch = this.listTexts[level].charAt(this.listReadPos[level]);
                    this.listReadPos[level]++;

                    // A character replayed from a default at this level is captured only by the
                    // levels inside it. Copying stops after the first level with an open list, so
                    // outer levels do not receive the same character twice.
                    for (int inner = level + 1; inner < this.count; ++inner) {
                        if (this.listOpen[inner]) {
                            this.listBuffer.append(cursor.ch);
                        }

                        if (this.pageOpen[inner]) {
                            this.pageBuffer.append(cursor.ch);
                        }

                        if (this.listOpen[inner]) {
                            break;
                        }
                    }

                    return true;
                }
            }

            boolean read = this.reader.readChar(cursor);
            if (read) {
                // Capture into outputBuffer and builder happens only for characters from the
                // reader, never for replayed text.
                if (this.suppressed) {
                    this.outputBuffer.append(cursor.ch);
                }

                if (this.inPlaceholder) {
                    this.builder.append(cursor.ch);
                }

                // Reader characters are captured from level 0 inward, again stopping after the
                // first level whose list is open.
                for (int level = 0; level < this.count; ++level) {
                    if (this.listOpen[level]) {
                        this.listBuffer.append(cursor.ch);
                    }

                    if (this.pageOpen[level]) {
                        this.pageBuffer.append(cursor.ch);
                    }

                    if (this.listOpen[level]) {
                        break;
                    }
                }
            }

            return read;
        }
    }

    boolean printFooterEscPos() {
        if (this.footerLine == 0.0) {
            return true;
        }

        StringHolder text = new StringHolder("");
        String[] args = new String[60];
        IntRef commandArgs = new IntRef(0);
        this.footerReadPos = 0;
        this.offsetX = 0.0;

        for (boolean more = this.processEscPosCommand(text, args, commandArgs); more; more = !this.printEnabled ? this.processEscPosCommand(text, args, commandArgs) : this.processEscPosCommand(text, args, commandArgs)) {
        }

        this.footerReadPos = -1;
        return true;
    }

    // Takes from the holder the longest run of words that fits in maxWidth, or up to the next CR
    String takeLineByWidth(boolean printerFonts, BitmapCanvasPair canvasPair, StringHolder text, double maxWidth) {
        // Empty input returns "". A CR ends the line only if the text before it fits. Otherwise
        // wrapping goes by spaces and the CR stays inside a word.
        if (text.value.equals("")) {
            return "";
        }

        int breakIndex = text.value.indexOf('\r');
        if (breakIndex >= 0 && this.measureStringWidth(printerFonts, canvasPair, CUtil.Left(text.value, breakIndex)) <= maxWidth) {
            String line = CUtil.Left(text.value, breakIndex);
            text.value = CUtil.Mid(text.value, breakIndex + 1);
            return line;
        }

        int spaceIndex = text.value.indexOf(' ');
        if (spaceIndex < 0) {
            // Text with no space is returned whole, even if it is too wide, and the holder is
            // emptied.
            String line = text.value;
            text.value = "";
            return line;
        }

        String line = CUtil.Left(text.value, spaceIndex);
        text.value = CUtil.Mid(text.value, spaceIndex + 1);
        // The first word is always taken, even when it is wider than maxWidth, so a call on
        // non-empty text always consumes some input.
        if (this.measureStringWidth(printerFonts, canvasPair, line) > maxWidth) {
            return line;
        }

        while (true) {
            int nextSpace = text.value.indexOf(' ');
            if ((nextSpace < 0
                    ? this.measureStringWidth(printerFonts, canvasPair, line + " " + text.value)
                    : this.measureStringWidth(printerFonts, canvasPair, line + " " + CUtil.Left(text.value, nextSpace))) > maxWidth) {
                return line;
            }

            if (nextSpace < 0) {
                break;
            }

            // The space between two words is consumed here and never starts the next line.
            line = line + " " + CUtil.Left(text.value, nextSpace);
            text.value = CUtil.Mid(text.value, nextSpace + 1);
        }

        line = line + " " + text.value;
        text.value = "";
        return line;
    }

    boolean printHeaderCanvas(BitmapCanvasPair canvasPair, boolean printerFonts, boolean measureOnly) {
        StringHolder text = new StringHolder("");
        String[] args = new String[60];
        IntRef commandArgs = new IntRef(0);
        // With headerReadPos at 0, nextChar replays headerText first. Afterwards each level whose
        // list is being read runs its PD text in order from level 0, and the first failure ends the
        // pass with false.
        this.headerReadPos = 0;

        for (boolean more = this.processCanvasCommand(text, args, commandArgs, canvasPair, printerFonts, measureOnly, false); more; more = !this.printEnabled
                ? this.processCanvasCommand(text, args, commandArgs, canvasPair, printerFonts, measureOnly, false)
                : this.processCanvasCommand(text, args, commandArgs, canvasPair, printerFonts, measureOnly, false)) {
        }

        this.headerReadPos = -1;

        for (int level = 0; level < this.count; ++level) {
            if (this.listReadPos[level] >= 0 && !this.printPageTextCanvas(level, canvasPair, printerFonts, measureOnly)) {
                return false;
            }
        }

        return true;
    }

    // Width is measured with getTextWidth in metric mode -3, otherwise as a character count
    String takeLineByMixedWidth(StringHolder text, int maxWidth) {
        if (text.value.equals("")) {
            return "";
        }

        int breakIndex = text.value.indexOf('\r');
        if (breakIndex >= 0
                && (CDadosCarregados.printerType == -3 ? this.getTextWidth(CUtil.Left(text.value, breakIndex)) : CUtil.Left(text.value, breakIndex).length()) <= maxWidth) {
            String line = CUtil.Left(text.value, breakIndex);
            text.value = CUtil.Mid(text.value, breakIndex + 1);
            return line;
        }

        int spaceIndex = text.value.indexOf(' ');
        if (spaceIndex < 0) {
            // Text with no space is cut by fitTextBasic, and anything beyond the cut is discarded
            // because the holder is emptied.
            String line = this.fitTextBasic(text.value, maxWidth);
            text.value = "";
            return line;
        }

        String line = CUtil.Left(text.value, spaceIndex);
        text.value = CUtil.Mid(text.value, spaceIndex + 1);
        double lineWidth = CDadosCarregados.printerType == -3 ? this.getTextWidth(line) : line.length();
        double limit = maxWidth;
        if (lineWidth > limit) {
            // An over-wide first word is cut to fit. Its remainder has already left text and will
            // not come back on a later call.
            return this.fitTextBasic(line, limit);
        }

        while (true) {
            int nextSpace = text.value.indexOf(' ');
            double candidateWidth;
            if (nextSpace < 0) {
                if (CDadosCarregados.printerType == -3) {
                    candidateWidth = this.getTextWidth(line + " " + text.value);
                } else {
                    candidateWidth = (line + " " + text.value).length();
                }
            } else if (CDadosCarregados.printerType == -3) {
                candidateWidth = this.getTextWidth(line + " " + CUtil.Left(text.value, nextSpace));
            } else {
                candidateWidth = (line + " " + CUtil.Left(text.value, nextSpace)).length();
            }

            if (candidateWidth > limit) {
                return line;
            }

            if (nextSpace < 0) {
                break;
            }

            line = line + " " + CUtil.Left(text.value, nextSpace);
            text.value = CUtil.Mid(text.value, nextSpace + 1);
        }

        line = line + " " + text.value;
        text.value = "";
        return line;
    }

    boolean printHeaderEscPos() {
        StringHolder text = new StringHolder("");
        String[] args = new String[60];
        IntRef commandArgs = new IntRef(0);
        this.headerReadPos = 0;

        for (boolean more = this.processEscPosCommand(text, args, commandArgs); more; more = !this.printEnabled ? this.processEscPosCommand(text, args, commandArgs) : this.processEscPosCommand(text, args, commandArgs)) {
        }

        this.headerReadPos = -1;

        for (int level = 0; level < this.count; ++level) {
            if (this.listReadPos[level] >= 0 && !this.printPageTextEscPos(level)) {
                return false;
            }
        }

        return true;
    }

    double measureStringWidth(boolean printerFonts, BitmapCanvasPair canvasPair, String text) {
        double width;
        if (printerFonts) {
            IntRef measured = new IntRef(0);
            StringHolder detail = new StringHolder("");
            // A non-zero result from measureText makes the string count as zero width, so the
            // wrapping code treats it as fitting.
            if (this.printer.measureText(text, 1056, measured, detail) != 0) {
                return 0.0;
            }

            width = measured.value;
        } else {
            width = canvasPair.paint.measureText(text);
        }

        // Both measuring paths divide by pageScale, giving the same unit that measureHpdfWidth
        // uses.
        return width / this.pageScale;
    }

    boolean printHeaderHpdf() {
        StringHolder text = new StringHolder("");
        String[] args = new String[60];
        IntRef commandArgs = new IntRef(0);
        this.headerReadPos = 0;

        for (boolean more = this.processHpdfCommand(text, args, commandArgs); more; more = !this.printEnabled ? this.processHpdfCommand(text, args, commandArgs) : this.processHpdfCommand(text, args, commandArgs)) {
        }

        this.headerReadPos = -1;

        for (int level = 0; level < this.count; ++level) {
            if (this.listReadPos[level] >= 0 && !this.printPageTextHpdf(level)) {
                return false;
            }
        }

        return true;
    }

    String takeLineByFontWidth(StringHolder text, int maxWidth) {
        if (text.value.equals("")) {
            return "";
        }

        int breakIndex = text.value.indexOf('\r');
        if (breakIndex >= 0 && this.measureTextWidth(CUtil.Left(text.value, breakIndex)) <= maxWidth) {
            String line = CUtil.Left(text.value, breakIndex);
            text.value = CUtil.Mid(text.value, breakIndex + 1);
            return line;
        }

        int spaceIndex = text.value.indexOf(' ');
        if (spaceIndex < 0) {
            // Text with no space is cut by fitTextBasic, and the remainder is lost when the holder
            // is emptied.
            String line = this.fitTextBasic(text.value, maxWidth);
            text.value = "";
            return line;
        }

        String line = CUtil.Left(text.value, spaceIndex);
        text.value = CUtil.Mid(text.value, spaceIndex + 1);
        double lineWidth = this.measureTextWidth(line);
        double limit = maxWidth;
        if (lineWidth > limit) {
            // Only the first word can be cut. Later words that do not fit stay in text for the
            // next call.
            return this.fitTextBasic(line, limit);
        }

        while (true) {
            int nextSpace = text.value.indexOf(' ');
            if ((nextSpace < 0
                    ? this.measureTextWidth(line + " " + text.value)
                    : this.measureTextWidth(line + " " + CUtil.Left(text.value, nextSpace))) > limit) {
                return line;
            }

            if (nextSpace < 0) {
                break;
            }

            line = line + " " + CUtil.Left(text.value, nextSpace);
            text.value = CUtil.Mid(text.value, nextSpace + 1);
        }

        line = line + " " + text.value;
        text.value = "";
        return line;
    }

    boolean printFooterPlain() {
        if (this.footerLine == 0.0) {
            return true;
        }

        StringHolder text = new StringHolder("");
        String[] args = new String[60];
        IntRef commandArgs = new IntRef(0);
        this.footerReadPos = 0;
        this.offsetX = 0.0;

        for (boolean more = this.processPlainCommand(text, args, commandArgs); more; more = !this.printEnabled ? this.processPlainCommand(text, args, commandArgs) : this.processPlainCommand(text, args, commandArgs)) {
        }

        this.footerReadPos = -1;

        // Pad with filler lines down to the bottom margin
        while (this.currentLine < this.pageHeight - this.marginTop) {
            this.lineBuffer = this.lineBuffer + this.newLineString;
            this.currentLine += 1.0;
        }

        return true;
    }

    boolean printHeaderPlain() {
        StringHolder text = new StringHolder("");
        String[] args = new String[60];
        IntRef commandArgs = new IntRef(0);
        // The blank lines and margin padding are appended to lineBuffer before the section runs,
        // so they come before its output.
        this.headerReadPos = 0;

        for (int line = 0; line < this.blankLines; ++line) {
            this.lineBuffer = this.lineBuffer + " " + this.newLineString;
        }

        if (this.marginTop > 0.0) {
            // The count is compared as a double, so a fractional margin rounds up: a marginBottom
            // of 2.5 adds three padding entries.
            for (int line = 0; line < this.marginTop; ++line) {
                this.lineBuffer = this.lineBuffer + " " + this.newLineString;
            }
        }

        if (this.marginLeft > 0.0) {
            // The margin is truncated to whole spaces: a leftMargin of 3.7 adds 3 spaces.
            this.lineBuffer = this.lineBuffer + CUtil.Repeat(" ", (int) this.marginLeft);
        }

        for (boolean more = this.processPlainCommand(text, args, commandArgs); more; more = !this.printEnabled ? this.processPlainCommand(text, args, commandArgs) : this.processPlainCommand(text, args, commandArgs)) {
        }

        this.headerReadPos = -1;

        for (int level = 0; level < this.count; ++level) {
            if (this.listReadPos[level] >= 0 && !this.printPageTextPlain(level)) {
                return false;
            }
        }

        return true;
    }

    float measureHpdfWidth(String text) {
        return (float) (HPDFDOC.GetTextWidth(text) / this.pageScale);
    }

    String takeLineByScale(StringHolder text, float maxWidth) {
        if (text.value.equals("")) {
            return "";
        }

        int breakIndex = text.value.indexOf('\r');
        if (breakIndex >= 0 && this.measureHpdfWidth(CUtil.Left(text.value, breakIndex)) <= maxWidth) {
            String line = CUtil.Left(text.value, breakIndex);
            text.value = CUtil.Mid(text.value, breakIndex + 1);
            return line;
        }

        int spaceIndex = text.value.indexOf(' ');
        if (spaceIndex < 0) {
            // Text with no space is truncated to maxWidth, and the holder is emptied.
            String line = this.truncateToWidth(text.value, maxWidth);
            text.value = "";
            return line;
        }

        String line = CUtil.Left(text.value, spaceIndex);
        text.value = CUtil.Mid(text.value, spaceIndex + 1);
        if (this.measureHpdfWidth(line) > maxWidth) {
            // An over-wide first word is truncated, and its tail is not returned later.
            return this.truncateToWidth(line, maxWidth);
        }

        while (true) {
            int nextSpace = text.value.indexOf(' ');
            if ((nextSpace < 0
                    ? this.measureHpdfWidth(line + " " + text.value)
                    : this.measureHpdfWidth(line + " " + CUtil.Left(text.value, nextSpace))) > maxWidth) {
                return line;
            }

            if (nextSpace < 0) {
                break;
            }

            line = line + " " + CUtil.Left(text.value, nextSpace);
            text.value = CUtil.Mid(text.value, nextSpace + 1);
        }

        line = line + " " + text.value;
        text.value = "";
        return line;
    }

    boolean printFooterLabel() {
        if (this.footerLine == 0.0) {
            return true;
        }

        StringHolder text = new StringHolder("");
        String[] args = new String[60];
        IntRef commandArgs = new IntRef(0);
        this.footerReadPos = 0;
        this.offsetX = 0.0;

        for (boolean more = this.processLabelCommand(text, args, commandArgs); more; more = !this.printEnabled ? this.processLabelCommand(text, args, commandArgs) : this.processLabelCommand(text, args, commandArgs)) {
        }

        this.footerReadPos = -1;
        return true;
    }

    // Same word wrapping as the other takeLine methods, measured in characters
    String takeLineByLength(StringHolder text, int maxLength) {
        if (text.value.equals("")) {
            return "";
        }

        int breakIndex = text.value.indexOf('\r');
        // Example: with "ab cd ef" and maxLength 5, the call returns "ab cd" and leaves "ef".
        if (breakIndex >= 0 && CUtil.Left(text.value, breakIndex).length() <= maxLength) {
            String line = CUtil.Left(text.value, breakIndex);
            text.value = CUtil.Mid(text.value, breakIndex + 1);
            return line;
        }

        int spaceIndex = text.value.indexOf(' ');
        if (spaceIndex < 0) {
            // Text with no space is cut to maxLength characters, and the rest is discarded.
            String line = CUtil.Left(text.value, maxLength);
            text.value = "";
            return line;
        }

        String line = CUtil.Left(text.value, spaceIndex);
        text.value = CUtil.Mid(text.value, spaceIndex + 1);
        if (line.length() > maxLength) {
            // An over-long first word is cut to maxLength characters. Its tail has already been
            // removed from text.
            return CUtil.Left(line, maxLength);
        }

        while (true) {
            int nextSpace = text.value.indexOf(' ');
            if ((nextSpace < 0
                    ? (line + " " + text.value).length()
                    : (line + " " + CUtil.Left(text.value, nextSpace)).length()) > maxLength) {
                return line;
            }

            if (nextSpace < 0) {
                break;
            }

            line = line + " " + CUtil.Left(text.value, nextSpace);
            text.value = CUtil.Mid(text.value, nextSpace + 1);
        }

        line = line + " " + text.value;
        text.value = "";
        return line;
    }


    // Sends a monochrome BMP file as a ZPL ^GFB graphic
    boolean sendBmpGraphic(String path)
    {
        BmpFileReader reader;
        int width, height;
        int headerLength;
        int skipCount;
        int rowStride;
        int rowStart;
        int endPosition;
        int rowBytes;
        int column;
        double widthBytes;
        double graphicCount;
        ByteHolder readByteHolder;
        StringHolder fileReady;
        StringHolder offBits;
        StringHolder headerSize;
        StringHolder bitWidth;
        StringHolder bitHeight;
        boolean convertOne;

        reader = new BmpFileReader(BUFFER_SIZE);

        if (!reader.open(path))
        {
            logError(819, "Error opening temporary image file for printing!");
            return false;
        }

        readByteHolder = new ByteHolder((byte)0);
        fileReady = new StringHolder("");
        offBits = new StringHolder("");
        headerSize = new StringHolder("");
        bitWidth = new StringHolder("");
        bitHeight = new StringHolder("");

        // A BMP file must start with the two bytes "BM".
        if (reader.read(2, fileReady) != 2)
        {
            logError(135, "Invalid BMP file format!");
            reader.close();
            return false;
        }

        if (!fileReady.value.equals("BM"))
        {
            logError(136, "Invalid BMP file format!");
            reader.close();
            return false;
        }

        // File size and reserved fields, which are not used.
        if (reader.read(8, fileReady) != 8)
        {
            logError(137, "Invalid BMP file format!");
            reader.close();
            return false;
        }

        if (reader.read(4, offBits) != 4)
        {
            logError(138, "Invalid BMP file format!");
            reader.close();
            return false;
        }

        if (reader.read(4, headerSize) != 4)
        {
            logError(139, "Invalid BMP file format!");
            reader.close();
            return false;
        }

        if (reader.read(4, bitWidth) != 4)
        {
            logError(140, "Invalid BMP file format!");
            reader.close();
            return false;
        }

        if (reader.read(4, bitHeight) != 4)
        {
            logError(141, "Invalid BMP file format!");
            reader.close();
            return false;
        }

        // Plane count, read and discarded. The next read is the bit count.
        if (reader.read(2, fileReady) != 2)
        {
            logError(142, "Invalid BMP file format!");
            reader.close();
            return false;
        }

        if (reader.read(2, fileReady) != 2)
        {
            logError(143, "Invalid BMP file format!");
            reader.close();
            return false;
        }

        // Only 1 bit per pixel images are supported
        if ( !fileReady.value.equals("" + (char)1 + (char)0) )
        {
            logError(143, "Invalid BMP file format!");
            reader.close();
            return false;
        }

        // Skip the rest of the info header (16 bytes of it were already read)
        headerLength = (int) packBytes(headerSize.value, 4);
        // The size, width, height, planes and bit count fields make up those 16 bytes. A 40 byte
        // header leaves 24 to skip.
        skipCount = headerLength - 16;

        if (reader.read(skipCount, fileReady) != skipCount)
        {
            logError(144, "Invalid BMP file format!");
            reader.close();
            return false;
        }

        // Only the first byte of palette entry 0 is read here. The rest of the palette is skipped
        // below.
        if (reader.read(1, fileReady) != 1)
        {
            logError(143, "Invalid BMP file format!");
            reader.close();
            return false;
        }

        // A black first palette entry means the bits have to be inverted
        convertOne = fileReady.value.charAt(0) == 0;

        // Skips the rest of the palette up to the pixel data. 14 is the file header and 1 is the
        // palette byte already read. With offBits 62 and a 40 byte header that is 62-14-40-1 = 7
        // bytes.
        skipCount = (int) packBytes(offBits.value, 4) - 14 - headerLength - 1;

        if (reader.read(skipCount, fileReady) != skipCount)
        {
            logError(144, "Invalid BMP file format!");
            reader.close();
            return false;
        }

        width = (int) packBytes(bitWidth.value, 4);
        height = (int) packBytes(bitHeight.value, 4);

        // Width 100 gives 13 bytes per row. Its padded file stride is 16.
        widthBytes = Math.ceil(width / 8.0);
        graphicCount = height * widthBytes;

        // BMP rows are padded to a multiple of 4 bytes
        rowStride = (int) Math.ceil(widthBytes / 4.0) * 4;

        byte [ ]  aa =
        {
            (byte)0b11111111,
            (byte)0b11111110,
            (byte)0b11111100,
            (byte)0b11111000,
            (byte)0b11110000,
            (byte)0b11100000,
            (byte)0b11000000,
            (byte)0b10000000,
            (byte)0
        };

        // ZPL ^GFB takes binary data: the total byte count twice (binary byte count and graphic
        // field count), then the bytes per row.
        writeString("^GFB," + CUtil.DoubleToString(graphicCount, 12, 0) + "," + CUtil.DoubleToString(graphicCount, 12, 0) + "," + CUtil.DoubleToString(widthBytes, 12, 0) + ",");

        // Room for the whole graphic is reserved up front because the rows are written below
        // endPosition, not appended.
        ensureBufferCapacity((int) graphicCount);

        // BMP rows are stored bottom-up, so the buffer is filled from the last row backwards
        endPosition = (int) (bufferLength + graphicCount);
        rowStart = (int) (endPosition - widthBytes);
        bufferLength = rowStart;

        rowBytes = 0;
        column = 0;

        while (reader.readByte(readByteHolder))
        {
            // Bytes past widthBytes in a row are BMP padding and are read but not written.
            if (column < widthBytes - 1)
            {
                // The complement is taken on the unsigned value and cast back, so only the low 8
                // bits are kept.
                if (convertOne) readByteHolder.value = (byte)~CUtil.UnsignedByte(readByteHolder.value);
                writeByte(readByteHolder.value);
            }
            else
                if (column == widthBytes - 1)
                {
                    if (convertOne) readByteHolder.value = (byte)~CUtil.UnsignedByte(readByteHolder.value);
                    // Clears the padding bits past the image width in the last byte of a row.
                    // Width 100 gives 13 bytes and index 13*8-100 = 4, so the mask is 0b11110000.
                    readByteHolder.value = (byte) (CUtil.UnsignedByte(readByteHolder.value) & CUtil.UnsignedByte(aa[(int) widthBytes * 8 - width]));

                    writeByte(readByteHolder.value);
                }

            rowBytes++;
            column++;

            // After a full padded row of the file, the write position moves back one row.
            if (rowBytes >= rowStride)
            {
                rowStart = (int) (rowStart - widthBytes);
                bufferLength = rowStart;
                rowBytes = 0;
                column = 0;
            }
        }

        // Puts the write position after the graphic so later output is appended behind it.
        bufferLength = endPosition;

        reader.close();

        return true;
    }

    /**
     * Replays the page header, then the PD text of each level whose list is being read.
     * Returns false on the first replay that fails.
     */
    boolean printHeaderLabel()
    {
        boolean     moreLines;
        int         index;
        StringHolder inputLine;
        String []  tokens;
        IntRef  args;


        inputLine = new StringHolder("");
        tokens = new String[60];
        args = new IntRef(0);

        // headerReadPos is 0 while commands are processed and -1 while the PD texts are replayed
        // afterwards.
        headerReadPos = 0;
        moreLines = processLabelCommand(inputLine, tokens, args);
        while (moreLines)
        {
            if (!printEnabled)
            {
                moreLines = processLabelCommand(inputLine, tokens, args);
            }
            else
            {
                moreLines = processLabelCommand(inputLine, tokens, args);
            }
        }

        headerReadPos = -1;
        for (index = 0; index < count; index++)
        {
            // Levels whose list is not being read are skipped.
            if (listReadPos[index] >= 0)
            {
                if (!printPageTextLabel(index))
                {
                    return (false);
                }
            }
        }
        return true;
    }

    /**
     * Builds the command for one barcode. For printerType -4 the result is ZPL with no line
     * terminator. Otherwise it is a line-based command ending in cr lf. Unsupported types give ""
     * in both modes.
     */
    String  buildBarcodeCommand(String barcodeData, int barCode, int x, int y, int tipoBarras, int widths,
                              boolean noSpaces, int height1, double height2, int angle, boolean checkDigit, int factor)
    {
        String msg;
        String barType;
        String text;
        String temp;
        String ratio;

        text = barcodeData;

        if (CDadosCarregados.printerType == -4)
        {
            // ZPL
            if ( angle == 90 )
            {
                barType = "R";
            }
            else
                if ( angle == 180 )
                {
                    barType = "I";
                }
                else
                    if ( angle == 270 )
                    {
                        barType = "B";
                    }
                    else
                    {
                        barType = "N";
                    }

            // Positions and module widths are scaled and then truncated toward zero.
            msg = "^FO" + CUtil.IntToString( (int)(x * scaleFactor) ) + "," + CUtil.IntToString( (int)(y * scaleFactor) );
            // The ZPL ratio is limited to 2.0..3.0 and then truncated, so 2.5 is sent as 2.
            if ( height2 < 2.0 )
            {
                height2 = 2.0;
            }
            else
                if ( height2 > 3.0 )
                {
                    height2 = 3.0;
                }

            switch ( barCode )
            {
                case 1:
                    msg += "^BY" + CUtil.IntToString( height1 ) + ","
                           + CUtil.IntToString( (int)height2 ) + ","
                           + CUtil.IntToString( (int)(widths * scaleFactor) );
                    msg += "^BC" + barType + ","
                           + CUtil.IntToString( (int)(widths * scaleFactor) )
                           + ",N,N,"
                           + (checkDigit ? "Y" : "N")
                           + ",A";
                    break;

                case 2:
                    text = copyString( barCode, barcodeData );
                    msg += "^BY" + CUtil.IntToString( height1 ) + ","
                           + CUtil.IntToString( (int)height2 ) + ","
                           + CUtil.IntToString( (int)(widths * scaleFactor) );
                    msg += "^B3" + barType + ","
                                 + (checkDigit ? "Y" : "N") + ","
                                 + CUtil.IntToString( (int)(widths * scaleFactor) )
                                 + ",N,N";
                    break;

                case 3:
                    text = copyString( barCode, barcodeData );
                    msg += "^BY" + CUtil.IntToString( height1 ) + ","
                           + CUtil.IntToString( (int)height2 ) + ","
                           + CUtil.IntToString( (int)(widths * scaleFactor) );
                    msg += "^BA" + barType + ","
                           + CUtil.IntToString( (int)(widths * scaleFactor) )
                           + ",N,N,"
                           + (checkDigit ? "Y" : "N");
                    break;

                case 4:
                    msg += "^BY" + CUtil.IntToString( height1 ) + ","
                           + CUtil.IntToString( (int)height2 ) + ","
                           + CUtil.IntToString( (int)(widths * scaleFactor) );
                    msg += "^B2" + barType + ","
                           + CUtil.IntToString( (int)(widths * scaleFactor) )
                           + ",N,N,"
                           + (checkDigit ? "Y" : "N");
                    break;

                case 5:
                    msg += "^BY" + CUtil.IntToString( height1 ) + ","
                           + CUtil.IntToString( (int)height2 ) + ","
                           + CUtil.IntToString( (int)(widths * scaleFactor) );
                    msg += "^BK" + barType + ","
                           + (checkDigit ? "Y" : "N") + ","
                           + CUtil.IntToString( (int)(widths * scaleFactor) )
                           + ",N,N";
                    break;

                case 6:
                    // factor is forced into 0..8, and a negative value becomes 4.
                    if ( factor < 0 )
                    {
                        factor = 4;
                    }
                    else
                        if ( factor > 8 )
                        {
                            factor = 8;
                        }

                    msg += "^BY" + CUtil.IntToString( height1 ) + ","
                           + CUtil.IntToString( (int)height2 ) + ","
                           + CUtil.IntToString( (int)(widths * scaleFactor) );
                    msg += "^B7" + barType + ",," + CUtil.IntToString( factor ) + ",,,";
                    break;

                case 7:
                    msg += "^BY" + CUtil.IntToString( height1 ) + ","
                           + CUtil.IntToString( (int)height2 ) + ","
                           + CUtil.IntToString( (int)(widths * scaleFactor) );
                    msg += "^BX" + barType + ","
                                 + CUtil.IntToString( height1 ) + ","
                                 + "200" + ","
                                 + ","
                                 + ","
                                 + ",";
                    break;

                case 8:
                    // QR error correction level
                    switch (factor)
                    {
                        case 0:
                            temp = "L";
                            break;

                        case 2:
                            temp = "Q";
                            break;

                        case 3:
                            temp = "H";
                            break;

                        default:
                            temp = "M";
                    }

                    msg += "^BQ,2," + CUtil.IntToString( height1 );
                    // The error correction letter and "A," are put in front of the data in the
                    // field itself.
                    text = temp + "A," + barcodeData;
                    break;

                case 9:
                    text = copyString( barCode, barcodeData );
                    msg += "^BY" + CUtil.IntToString( height1 ) + ","
                           + CUtil.IntToString( (int)height2 ) + ","
                           + CUtil.IntToString( (int)(widths * scaleFactor) );
                    msg += "^BE" + barType + ","
                           + CUtil.IntToString( (int)(widths * scaleFactor) )
                           + ",N,N";
                    break;

                default:
                    return "";
            }

            msg += "^FD" + text + "^FS";
        }
        else
        {
            if ( (barCode == 1) || (barCode == 2) || (barCode == 3) || (barCode == 4) || (barCode == 5) || (barCode == 9) )
            {
                switch ( barCode )
                {
                    case 1:
                        barType = "128";
                        break;

                    case 2:
                        barType = "F39";
                        if ( checkDigit )
                        {
                            barType += "C";
                        }
                        break;

                    case 3:
                        barType = "93";
                        break;

                    case 4:
                        barType = "I2OF5";
                        break;

                    case 5:
                        barType = "CODABAR";
                        if ( checkDigit )
                        {
                            barType += "16";
                        }

                        // Codabar needs start and stop characters
                        if ( !barcodeData.startsWith( "A" ) && !barcodeData.startsWith( "B" ) &&
                             !barcodeData.startsWith( "C" ) && !barcodeData.startsWith( "D" ) )
                        {
                            // The start check uses the caller's data while the stop check below
                            // uses text, which may already start with "A".
                            text = "A" + barcodeData;
                        }

                        if ( !text.endsWith( "A" ) && !text.endsWith( "B" ) &&
                             !text.endsWith( "C" ) && !text.endsWith( "D" ) )
                        {
                            text += "B";
                        }
                        break;

                    default:
                        barType = "EAN13";
                }

                // Exact ratios are checked first, so 2.0 maps to "1" and not to "20".
                if ( height2 == 1.5 )
                {
                    ratio = "0";
                }
                else
                    if ( height2 == 2.0 )
                    {
                        ratio = "1";
                    }
                    else
                        if ( height2 == 2.5 )
                        {
                            ratio = "2";
                        }
                        else
                            if ( height2 == 3.0 )
                            {
                                ratio = "3";
                            }
                            else
                                if ( height2 == 3.5 )
                                {
                                    ratio = "4";
                                }
                                else
                                    if ( (height2 >= 2.0) && (height2 <= 3.0) )
                                    {
                                        // Other values from 2.0 to 3.0 are sent as tenths, so 2.2
                                        // becomes "22". Anything outside that range falls back to
                                        // "3".
                                        ratio = CUtil.IntToString( (int)(10.0 * height2) );
                                    }
                                    else
                                    {
                                        ratio = "3";
                                    }

                msg = "B " + barType + " "
                    + CUtil.IntToString( height1 ) + " "
                    + ratio + " "
                    + CUtil.IntToString( (int)(widths * scaleFactor) ) + " "
                    + CUtil.IntToString( (int)(x * scaleFactor) ) + " "
                    + CUtil.IntToString( (int)(y * scaleFactor) ) + " "
                    + text;

                // Only 90 and 270 give a vertical command. 180 prints unrotated in this mode.
                if ( (angle == 90) || (angle == 270) )
                {
                    msg = "V" + msg;
                }
            }
            else
                if ( barCode == 6 )
                {
                    if ( factor < 0 )
                    {
                        factor = 4;
                    }
                    else
                        if ( factor > 8 )
                        {
                            factor = 8;
                        }

                    msg = "B PDF-417 " + CUtil.IntToString( (int)(x * scaleFactor) ) + " "
                        + CUtil.IntToString( (int)(y * scaleFactor) ) + " "
                        + CUtil.IntToString( height1 ) + " "
                        + CUtil.IntToString( height1 ) + " "
                        + "3 "
                        + CUtil.IntToString( factor ) + " ";

                    // PDF417 data goes on its own line and is closed by an ENDPDF line.
                    msg += crString + lfString + barcodeData;
                    msg += crString + lfString + "ENDPDF";

                    if ( (angle == 90) || (angle == 270) )
                    {
                        msg = "V" + msg;
                    }
                }
                else
                    if ( barCode == 8 )
                    {
                        // QR error correction level
                        switch (factor)
                        {
                            case 0:
                                temp = "L";
                                break;

                            case 2:
                                temp = "Q";
                                break;

                            case 3:
                                temp = "H";
                                break;

                            default:
                                temp = "M";
                        }

                        msg = "B QR " + CUtil.IntToString( (int)(x * scaleFactor) ) + " "
                            + CUtil.IntToString( (int)(y * scaleFactor) ) + " "
                            + "2 "
                            + CUtil.IntToString( height1 ) + " ";

                        msg += crString + lfString;
                        msg += (temp + "A," + barcodeData);
                        // QR data is closed by an ENDQR line.
                        msg += crString + lfString + "ENDQR";

                        if ( (angle == 90) || (angle == 270) )
                        {
                            msg = "V" + msg;
                        }
                    }
                    else
                    {
                        msg = "";
                    }

            // An empty result from an unsupported type gets no terminator, so the caller can test
            // for "".
            if ( !msg.equals( "" ) )
            {
                msg += crString + lfString;
            }
        }

        return msg;
    }

    /**
     * Connection types 4 and 5 have their own disconnect. Otherwise the Bluetooth socket and then
     * the serial port are closed. If a close throws, false is returned at once, that field keeps
     * its object, and any later close is not attempted.
     */
    boolean closeConnection()
    {
        if ( (CDadosCarregados.connectionType == 4) || (CDadosCarregados.connectionType == 5) )
        {
            return disconnect();
        }

        if ( portBluetoothSocket != null )
        {
            try
            {
                portBluetoothSocket.close();
            }
            catch ( Exception e )
            {
                return false;
            }

            portBluetoothSocket = null;
        }

        if ( serialPort != null )
        {
            try
            {
                serialPort.close();
            }
            catch ( Exception e )
            {
                return false;
            }

            serialPort = null;
        }

        return true;
    }

    /**
     * bufferLength is the next free index. The capacity check comes first so the store cannot run
     * past the array.
     */
    void writeByte(byte byteValue)
    {
        ensureBufferCapacity(1);
        buffer[bufferLength++] = byteValue;
    }

    /**
     * Prints one item using the format file. Output goes to the configured printer, a PDF, an
     * image file or a printer language chosen by printerType. Returns false when parsing or output
     * fails. For unknown printer types it returns true without output.
     */
    public boolean printItem(String formatFile, String exrId, String tipId, String serialNo, String number, StringHolder outputFile,
                      boolean testPrint, boolean printPDF, String margin, String schedDateTime)
    {
        // errorLog is cleared on every call, including the nested deferred call.
        errorLog = "";

        if (!aborted)
        {
            ready = false;
            ptSeen = false;
            // A new item reads its own NI; only the repeat passes of one document keep the count.
            copies = -1;

            pageTotal = 1;
            if (!parseFormat(formatFile))
            {
                return false;
            }

            // A parse that sets aborted cannot know its page count up front. The nested call runs
            // the whole job once with deferred set, so it skips parsing, and with a placeholder
            // total of 99. The page number it reaches then becomes pageTotal for this call's own
            // run.
            if (ptSeen)
            {
                aborted = true;
                pageTotal = 99;

                if (!printItem(formatFile, exrId, tipId, serialNo, number, outputFile, testPrint, printPDF, margin, schedDateTime))
                {
                    aborted = false;
                    return false;
                }

                // aborted must be cleared again, here and on failure, or the next item would skip parsing.
                aborted = false;
                pageTotal = pageNumber;
            }
        }

        exrValue = exrId;
        this.tipCode = tipId;
        this.serialNumber = serialNo;
        this.numberValue = number;
        pageHeight = 0.0d;

        // appDir is the directory part of the format file, or empty when the path has no '/'.
        int i = formatFile.lastIndexOf('/');
        if (i < 0)
        {
            appDir = "";
        }
        else
        {
            appDir = CUtil.Left(formatFile, i);
        }

        // An assigned printer config takes precedence over printerType and testPrint.
        if (printer != null)
        {
            return renderDocument(formatFile, false, false, false, 0.0d, true, margin);
        }

        // A test print always goes to PDF, whatever the printer type.
        if (CDadosCarregados.printerType == -7 || testPrint)
        {
            return generatePdf(formatFile, outputFile, testPrint, printPDF);
        }

        switch (CDadosCarregados.printerType)
        {
            case -1:
            case -21:
                return runPrintJob(0, formatFile, schedDateTime);

            case -11:
            case -12:
            case -13:
            case -14:
            {
                // Output to an image file whose name may hold placeholders
                pageCount = 1;
                StringHolder date = new StringHolder("");
                StringHolder time = new StringHolder("");
                CUtil.GetCurrentDateTime(date, time);

                if (outputFile != null)
                {
                    bmpPath = outputFile.value;
                }
                else
                    if (CDadosCarregados.printerType == -11)
                    {
                        bmpPath = "UNDEFINED.BMP";
                    }
                    else
                        if (CDadosCarregados.printerType == -12)
                        {
                            bmpPath = "UNDEFINED.JPG";
                        }
                        else
                            if (CDadosCarregados.printerType == -13)
                            {
                                bmpPath = "UNDEFINED.GIF";
                            }
                            else
                                if (CDadosCarregados.printerType == -14)
                                {
                                    bmpPath = "UNDEFINED.PCX";
                                }

                // String.replace throws NullPointerException on a null replacement, so exrId,
                // tipId, serialNo and number must not be null for image output.
                bmpPath = bmpPath.replace("[<DATE>]", date.value);
                bmpPath = bmpPath.replace("[<TIME>]", time.value);
                bmpPath = bmpPath.replace("[<EXR>]", exrValue);
                bmpPath = bmpPath.replace("[<TIP>]", this.tipCode);
                // Both [<TIP>] and [<TPD>] take the same tipId value.
                bmpPath = bmpPath.replace("[<TPD>]", this.tipCode);
                bmpPath = bmpPath.replace("[<SER>]", this.serialNumber);
                bmpPath = bmpPath.replace("[<NUM>]", this.numberValue);
                bmpPath = CUtil.FixPath(bmpPath.replace("[<PRINTER_TYPE>]", CUtil.IntToString(CDadosCarregados.printerType)));

                // The caller gets back the final cleaned file name, not the pattern it passed in.
                if (outputFile != null)
                {
                    outputFile.value = bmpPath;
                }

                return renderDocument(formatFile, false, false, false, 0.0d, false, "");
            }

            case -3:
            case -4:
            case -5:
                return printLabel(formatFile, schedDateTime);

            case -15:
            case -16:
            case -17:
                return printZebraLabel(formatFile);

            case -18:
                return printDocument(formatFile, margin);

            case -20:
            case -23:
                return printRunLengthRasters(formatFile);

            case -24:
                return printPclImage(formatFile);

            case -25:
            case -29:
                return printRasterBitmaps(formatFile);

            case -26:
                return printTsplImage(formatFile);

            case -27:
                return printPackBitsRasters(formatFile);

            case -30:
                return exportEscPos(formatFile, schedDateTime);

            case -31:
                return printRawText(formatFile);

            default:
                return true;
        }
    }

    /**
     * Opens the printer connection. On failure a message is left in outputFile.value and false is
     * returned.
     */
    boolean openConnection(StringHolder outputFile)
    {
        if ( (CDadosCarregados.connectionType == 4) || (CDadosCarregados.connectionType == 5) )
        {
            return openNetworkConnection(outputFile);
        }

        // Any earlier connection is dropped first. Its result is ignored, so a failed close does
        // not stop the new open.
        closeConnection();
        String address = CDadosCarregados.printerAddress;

        // A MAC address selects Bluetooth, anything else a serial port
        if ( CUtil.CountChar(address, ':') == 5 )
        {
            if ( portBluetoothSocket != null )
            {
                try
                {
                    portBluetoothSocket.close();
                }
                catch ( Exception es ) {}

                portBluetoothSocket = null;
            }

            BluetoothAdapter bluetoothAdapter = CDadosCarregados.bluetoothAdapter;
            if (bluetoothAdapter == null)
            {
                outputFile.value = "Error retrieving Bluetooth Adapter instance!";
                return false;
            }

            if (!bluetoothAdapter.isEnabled())
            {
                outputFile.value = "Bluetooth Adapter is disabled!";
                return false;
            }

            // checkBluetoothAddress only accepts upper case hex pairs separated by ':', hence the
            // normalising.
            address = address.toUpperCase().replace('-', ':').toUpperCase().trim();
            if (!BluetoothAdapter.checkBluetoothAddress(address))
            {
                outputFile.value = "Invalid Bluetooth MAC address!";
                return false;
            }

            BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(address);
            if (bluetoothDevice == null)
            {
                outputFile.value = "Error connecting to Bluetooth device!";
                return false;
            }

            StringHolder statusHolder = new StringHolder("");
            BluetoothSocket bluetoothSocket = CUtil.ConnectBluetooth(bluetoothAdapter, bluetoothDevice, CDadosCarregados.bluetoothMode, statusHolder);
            if (bluetoothSocket == null)
            {
                outputFile.value = "Error connecting to Bluetooth device!\r\n" +
                                      statusHolder.value;
                return false;
            }

            portBluetoothOutput = null;
            try
            {
                portBluetoothOutput = bluetoothSocket.getOutputStream();
            }
            catch ( Exception es )
            {
                outputFile.value = "Port not open or not available\r\n" +
                                      es.getMessage();

                try
                {
                    bluetoothSocket.close();
                }
                catch ( Exception es2 )
                {}

                return false;
            }

            // The socket is kept only once its output stream is available. On failure it is closed
            // above.
            this.portBluetoothSocket = bluetoothSocket;

            return true;
        }
        else
        {
            int baud;

            // 9600 is used for index 4 and for any index not listed.
            baud = 9600;

            if ( CDadosCarregados.baudRateIndex == 1 )
            {
                baud = 1200;
            }
            else
                if ( CDadosCarregados.baudRateIndex == 2 )
                {
                    baud = 2400;
                }
                else
                    if ( CDadosCarregados.baudRateIndex == 3 )
                    {
                        baud = 4800;
                    }
                    else
                        if ( CDadosCarregados.baudRateIndex == 5 )
                        {
                            baud = 14400;
                        }
                        else
                            if ( CDadosCarregados.baudRateIndex == 6 )
                            {
                                baud = 19200;
                            }
                            else
                                if ( CDadosCarregados.baudRateIndex == 7 )
                                {
                                    baud = 38400;
                                }
                                else
                                    if ( CDadosCarregados.baudRateIndex == 8 )
                                    {
                                        baud = 57600;
                                    }
                                    else
                                        if ( CDadosCarregados.baudRateIndex == 9 )
                                        {
                                            baud = 115200;
                                        }

            String port = address;
            // With no address, the port name is built from the configured port number.
            if ( port.equals( "" ) )
            {
                port = CUtil.SerialPortName( CUtil.StringToInt( CDadosCarregados.printerPort ) );
            }

            try
            {
                serialPort = new SerialPort(new File(port), baud, 0);
            }
            catch ( Exception e )
            {
                outputFile.value = "Error opening port!\r\n" +
                                      e.getMessage();

                serialPort = null;

                return false;
            }
            return true;
        }
    }


    /**
     * For the listed printer types, width is the character count. The text is cut from the right
     * until it fits, or padded on the left until it reaches maxWidth. Example: "12" with maxWidth
     * 5 gives "   12". A fractional maxWidth such as 5.5 pads to 6 characters. Types -3 and -30
     * use fitTextBasic, and type -4 and the other types return the text unchanged.
     */
    String padOrTrimText(String text, double maxWidth) {
        // A negative width is treated as 0, so trimming can reduce the text to an empty string.
        if (maxWidth < 0.0) maxWidth = 0.0;
        double len = 0.0;
        if (CDadosCarregados.printerType == -1 || CDadosCarregados.printerType == -2 || CDadosCarregados.printerType == -5 ||
            CDadosCarregados.printerType == -6 || CDadosCarregados.printerType == -22 || CDadosCarregados.printerType == -9 || CDadosCarregados.printerType == -21 || CDadosCarregados.printerType == -31) {
            len = text.length();
        } else if (CDadosCarregados.printerType == -3) {
            return fitTextBasic(text, maxWidth);
        } else if (CDadosCarregados.printerType == -4) {
            return text;
        } else if (CDadosCarregados.printerType == -30) {
            return fitTextBasic(text, maxWidth);
        } else {
            return text;
        }
        if (len > maxWidth) {
            while (len > maxWidth) {
                text = CUtil.Left(text, text.length() - 1);
                if (CDadosCarregados.printerType == -1 || CDadosCarregados.printerType == -2 || CDadosCarregados.printerType == -5 ||
                    CDadosCarregados.printerType == -6 || CDadosCarregados.printerType == -22 || CDadosCarregados.printerType == -9 || CDadosCarregados.printerType == -21 || CDadosCarregados.printerType == -31) {
                    len = text.length();
                }
            }
        } else if (len < maxWidth) {
            while (len < maxWidth) {
                text = " " + text;
                if (CDadosCarregados.printerType == -1 || CDadosCarregados.printerType == -2 || CDadosCarregados.printerType == -5 ||
                    CDadosCarregados.printerType == -6 || CDadosCarregados.printerType == -22 || CDadosCarregados.printerType == -9 || CDadosCarregados.printerType == -21 || CDadosCarregados.printerType == -31) {
                    len = text.length();
                }
            }
            if (CDadosCarregados.printerType != -1 && CDadosCarregados.printerType != -2 && CDadosCarregados.printerType != -5 && CDadosCarregados.printerType != -6 && CDadosCarregados.printerType != -22 && CDadosCarregados.printerType != -9 && CDadosCarregados.printerType != -21 && CDadosCarregados.printerType != -31)
                text = CUtil.Right(text, text.length() - 1);
        }
        return text;
    }

    /**
     * Width is measured as the PDF text width divided by pageScale. The text is only shortened,
     * from the right, and never padded.
     */
    String truncateToWidth(String text, float maxWidth) {
        if (maxWidth < 0.0) maxWidth = 0;
        double len = HPDFDOC.GetTextWidth(text) / pageScale;
        if (len > maxWidth) {
            while (len > maxWidth) {
                text = CUtil.Left(text, text.length() - 1);
                len = HPDFDOC.GetTextWidth(text) / pageScale;
            }
        }
        return text;
    }

    /**
     * The result is right-aligned and never wider than maxWidth. Empty text is returned as is.
     */
    String fitTextToWidth(String text, float maxWidth) {
        if (text.length() <= 0) return text;
        if (maxWidth < 0.0) maxWidth = 0;
        double len = HPDFDOC.GetTextWidth(text) / pageScale;
        if (len > maxWidth) {
            while (len > maxWidth) {
                text = CUtil.Left(text, text.length() - 1);
                len = HPDFDOC.GetTextWidth(text) / pageScale;
            }
        } else if (len < maxWidth) {
            while (len < maxWidth) {
                text = " " + text;
                len = HPDFDOC.GetTextWidth(text) / pageScale;
            }
            // Padding stops at the first space that reaches maxWidth. Dropping that one leading
            // space brings the width back to at most maxWidth and never removes real text.
            text = CUtil.Right(text, text.length() - 1);
        }
        return text;
    }

    boolean printPclImage(String srcFile) {
        new java.io.File(CUtil.AddTrailingSeparator(basePath, false) + "KPrinter_Temp").mkdirs();
        bmpPath = CUtil.FixPath(CUtil.AddTrailingSeparator(basePath, false) + "KPrinter_Temp\\KPrinter_PCL.PCX");
        pageCount = 1;

        if (!renderDocument(srcFile, false, true, true, CUtil.ResolutionToScale(150.0), false, "")) return false;
        // When aborted is set, the job ends with success and nothing is sent.
        if (aborted) return true;

        String ESC = String.valueOf((char) 27);

        // The loop treats pageCount as one past the last page number, so the rendered files are
        // read as _001 up to _(pageCount-1).
        for (int pg = 1; pg < pageCount; pg++) {
            bufferLength = 0;

            String imgFile = CUtil.FixPath(CUtil.AddTrailingSeparator(basePath, false) + "KPrinter_Temp\\KPrinter_PCL_" + CUtil.ZeroPad(pg, 3) + ".PCX");

            long fileSize = CUtil.GetFileSize(imgFile);
            java.io.FileInputStream fs;
            try {
                fs = new java.io.FileInputStream(imgFile);
            } catch (Exception e) {
                logError(813, "Error opening image file for printing!");
                return false;
            }
            byte[] header = new byte[128];
            int bytesRead;
            try {
                bytesRead = fs.read(header, 0, 128);
            } catch (Exception e) {
                logError(814, "Error reading image file header for printing!\r\n" + e.getMessage());
                try { fs.close(); } catch (Exception e2) {}
                return false;
            }
            if (bytesRead != 128) {
                logError(817, "Error reading image file header for printing!");
                try { fs.close(); } catch (Exception e) {}
                return false;
            }

            // Fields from the 128-byte PCX header, little-endian: bytes 8-9 and 10-11 hold the
            // maximum X and Y, so one is added to get the pixel size. Bytes 66-67 hold the bytes
            // per row.
            int width = CUtil.UnsignedByte(header[9]) * 256 + CUtil.UnsignedByte(header[8]) + 1;
            int height = CUtil.UnsignedByte(header[11]) * 256 + CUtil.UnsignedByte(header[10]) + 1;
            int bytesPerRow = CUtil.UnsignedByte(header[67]) * 256 + CUtil.UnsignedByte(header[66]);

            writeString(ESC + "E");
            writeString(ESC + "&l0O");
            writeString(ESC + "&l0U");
            writeString(ESC + "&l0Z");
            writeString(ESC + "&a0L");
            writeString(ESC + "&a0M");
            writeString(ESC + "&l0E");
            writeString(ESC + "&a0H");
            writeString(ESC + "&a0V");
            writeString(ESC + "*r0F");
            // The raster resolution must match the 150 dpi used for rendering above, or the
            // printed image is scaled.
            writeString(ESC + "*t150R");
            writeString(ESC + "*r" + CUtil.IntToString(height) + "T");
            writeString(ESC + "*r" + CUtil.IntToString(width) + "S");
            writeString(ESC + "*r1A");
            writeString(ESC + "*r1U");

            // Sized for up to two output bytes per decoded row byte, because each input byte
            // becomes at least one count/value pair.
            byte[] lineBuf = new byte[bytesPerRow * 2];
            byte[] oneByte = new byte[1];

            try {
                bytesRead = fs.read(oneByte, 0, 1);
            } catch (Exception e) {
                logError(815, "Error reading image file for printing!\r\n" + e.getMessage());
                try { fs.close(); } catch (Exception e2) {}
                return false;
            }
            if (bytesRead != 1) {
                logError(818, "Error reading image file for printing!");
                try { fs.close(); } catch (Exception e) {}
                return false;
            }

            // Decodes the PCX run-length rows into inverted PCL mode 1 (run-length) raster rows,
            // masking the bits that lie beyond the image width.
            int bytesConsumed = 128;
            // The PCX body is run-length coded: a byte with both top bits set gives a repeat count
            // in its low 6 bits, and the next byte is the value to repeat. oneByte always holds
            // the next unread byte, and bytesConsumed tracks the file position, so both must
            // advance together.
            while (bytesConsumed < fileSize) {
                int numBytes = 0;
                int totBytes = 0;
                int k = 0;
                int pos = 0;

                while (numBytes < bytesPerRow && bytesConsumed < fileSize) {
                    int c = CUtil.UnsignedByte(oneByte[0]);

                    if ((c & 0xC0) != 0 && (c & 0xC0) == 0xC0) {
                        byte runLen = CUtil.ToByte((char) (c & 0x3F));
                        numBytes += CUtil.UnsignedByte(runLen);

                        bytesConsumed++;
                        try {
                            fs.read(oneByte, 0, 1);
                        } catch (Exception e) {
                        }

                        byte runValue = CUtil.ToByte((char) ~CUtil.UnsignedByte(oneByte[0]));

                        bytesConsumed++;
                        try {
                            fs.read(oneByte, 0, 1);
                        } catch (Exception e) {
                        }

                        pos += CUtil.UnsignedByte(runLen) * 8;

                        int excessBytes;
                        if (pos > width) {
                            excessBytes = (int) Math.ceil((pos - width) / 8.0);
                        } else {
                            excessBytes = 0;
                        }

                        // PCL mode 1 stores each run as a pair, count then value, where the count
                        // byte is one less than the number of repeats. Example: width 1001 and a
                        // 5-byte run ending at pos 1008 gives excessBytes 1, so count 3 repeats 4
                        // whole bytes, and the last byte follows as its own masked pair.
                        if (excessBytes < CUtil.UnsignedByte(runLen)) {
                            lineBuf[k] = CUtil.ToByte((char) (CUtil.UnsignedByte(runLen) - 1 - excessBytes));
                            k++;
                            lineBuf[k] = runValue;
                            k++;
                            totBytes += 2;
                        }

                        // The last byte that crosses the image width is sent as a literal pair
                        // (count 0) with the bits past the width cleared. If (pos - width) is a
                        // multiple of 8, no partial byte exists and no pair is kept.
                        if (pos > width) {
                            lineBuf[k] = 0;
                            int last = k + 1;
                            lineBuf[last] = runValue;
                            int excess = (pos - width) % 8;

                            if (excess == 1)
                                lineBuf[last] = CUtil.ToByte((char) (CUtil.UnsignedByte(lineBuf[last]) & 0xFE));
                            else if (excess == 2)
                                lineBuf[last] = CUtil.ToByte((char) (CUtil.UnsignedByte(lineBuf[last]) & 0xFC));
                            else if (excess == 3)
                                lineBuf[last] = CUtil.ToByte((char) (CUtil.UnsignedByte(lineBuf[last]) & 0xF8));
                            else if (excess == 4)
                                lineBuf[last] = CUtil.ToByte((char) (CUtil.UnsignedByte(lineBuf[last]) & 0xF0));
                            else if (excess == 5)
                                lineBuf[last] = CUtil.ToByte((char) (CUtil.UnsignedByte(lineBuf[last]) & 0xE0));
                            else if (excess == 6)
                                lineBuf[last] = CUtil.ToByte((char) (CUtil.UnsignedByte(lineBuf[last]) & 0xC0));
                            else if (excess == 7)
                                lineBuf[last] = CUtil.ToByte((char) (CUtil.UnsignedByte(lineBuf[last]) & 0x80));
                            else
                                continue;

                            k += 2;
                            totBytes += 2;
                        }
                    } else {
                        // Literal bytes are inverted too, so every pixel value is flipped between
                        // the PCX file and the PCL raster.
                        byte inverted = CUtil.ToByte((char) ~c);
                        lineBuf[k] = 0;
                        int last = k + 1;
                        lineBuf[last] = inverted;

                        bytesConsumed++;
                        try {
                            fs.read(oneByte, 0, 1);
                        } catch (Exception e) {
                        }

                        numBytes++;
                        pos += 8;

                        // Bits past the image width are cleared. Example: width 1001 with pos 1008
                        // gives excess 7, so only the top bit survives (mask 0x80). An excess of 8
                        // or more means the byte lies wholly past the width, so it is dropped
                        // without advancing k.
                        if (pos > width) {
                            int excess = pos - width;

                            if (excess == 1)
                                lineBuf[last] = CUtil.ToByte((char) (CUtil.UnsignedByte(lineBuf[last]) & 0xFE));
                            else if (excess == 2)
                                lineBuf[last] = CUtil.ToByte((char) (CUtil.UnsignedByte(lineBuf[last]) & 0xFC));
                            else if (excess == 3)
                                lineBuf[last] = CUtil.ToByte((char) (CUtil.UnsignedByte(lineBuf[last]) & 0xF8));
                            else if (excess == 4)
                                lineBuf[last] = CUtil.ToByte((char) (CUtil.UnsignedByte(lineBuf[last]) & 0xF0));
                            else if (excess == 5)
                                lineBuf[last] = CUtil.ToByte((char) (CUtil.UnsignedByte(lineBuf[last]) & 0xE0));
                            else if (excess == 6)
                                lineBuf[last] = CUtil.ToByte((char) (CUtil.UnsignedByte(lineBuf[last]) & 0xC0));
                            else if (excess == 7)
                                lineBuf[last] = CUtil.ToByte((char) (CUtil.UnsignedByte(lineBuf[last]) & 0x80));
                            else
                                continue;
                        }

                        k += 2;
                        totBytes += 2;
                    }
                }

                // a row that is one white run is skipped (Y offset of one row)
                if (totBytes == 2 && lineBuf[1] == 0)
                    writeString(ESC + "*b1Y");

                else {
                    writeString(ESC + "*b1m" + CUtil.IntToString(totBytes) + "W");
                    for (int i = 0; i < totBytes; i++)
                        writeByte(lineBuf[i]);
                }
            }

            try {
                fs.close();
            } catch (Exception e) {
            }

            writeString(ESC + "*rC");
            writeString(ESC + "E");

            buffer[bufferLength] = 0;
            if (!flushBuffer(512, CDadosCarregados.sendDelay)) return false;
        }

        copies -= 1;
        // Each extra copy re-renders and re-sends the whole document through recursion, so the
        // stack depth grows with copies. A copies value of 0 or less still prints once.
        if (copies > 0) return printPclImage(srcFile);
        return true;
    }

    boolean printTsplImage(String srcFile) {
        new java.io.File(CUtil.AddTrailingSeparator(basePath, false) + "KPrinter_Temp").mkdirs();
        bmpPath = CUtil.FixPath(CUtil.AddTrailingSeparator(basePath, false) + "KPrinter_Temp\\KPrinter_ZEBRA.PCX");
        pageCount = 1;

        if (!renderDocument(srcFile, false, true, true, 8.0, false, "")) return false;
        if (aborted) return true;

        for (int n = 1; n < pageCount; n++) {
            bufferLength = 0;
            String imgFile = CUtil.FixPath(CUtil.AddTrailingSeparator(basePath, false) + "KPrinter_Temp\\KPrinter_ZEBRA_" + CUtil.ZeroPad(n, 3) + ".PCX");
            long fileSize = CUtil.GetFileSize(imgFile);

            // The raw file bytes are appended right after this header. The declared length is the
            // file size, so nothing may be written between the header and the file data.
            writeString("DOWNLOAD F,\"KalipsoT.PCX\"," + CUtil.IntToString(fileSize) + ",");
            buffer[bufferLength] = 0;

            java.io.FileInputStream fs;
            try {
                fs = new java.io.FileInputStream(imgFile);
            } catch (Exception e) {
                logError(259, "Error opening image file for printing!\r\n" + e.getMessage());
                return false;
            }

            int bytesRead;
            while (true) {
                // This grows the buffer before every read so the next 8192 bytes fit at offset
                // bufferLength.
                ensureBufferCapacity(8192);
                try {
                    bytesRead = fs.read(buffer, bufferLength, 8192);
                } catch (Exception e) {
                    logError(260, "Error reading image file for printing!");
                    try { fs.close(); } catch (Exception e2) {}
                    return false;
                }
                if (bytesRead <= 0) break;
                bufferLength += bytesRead;
            }

            try { fs.close(); } catch (Exception e) {}

            writeString("SIZE " + CUtil.DoubleToString(pageWidth, 12, 0) + " mm," +
                                 CUtil.DoubleToString(pageHeight, 12, 0) + " mm" + crlfString);
            // GAP 0,0 is sent only for a variable page height (PP height 0). Otherwise the printer
            // keeps its own gap setting.
            if (ppPageHeight == 0.0) writeString("GAP 0,0" + crlfString);
            writeString("CLS" + crlfString);
            writeString("PUTPCX 0,0,\"KalipsoT.PCX\"" + crlfString);
            writeString("PRINT 1,1" + crlfString);

            if (!flushBuffer(512, CDadosCarregados.sendDelay)) return false;
        }

        copies -= 1;
        if (copies > 0) return printTsplImage(srcFile);
        return true;
    }

    boolean printZebraLabel(String srcFile) {
        new java.io.File(CUtil.AddTrailingSeparator(basePath, false) + "KPrinter_Temp").mkdirs();

        // Only these four printer types take PCX output. Every other type gets BMP output sent
        // through sendBmpGraphic.
        if (CDadosCarregados.printerType == -3 || CDadosCarregados.printerType == -15 || CDadosCarregados.printerType == -5 || CDadosCarregados.printerType == -17)
            bmpPath = CUtil.FixPath(CUtil.AddTrailingSeparator(basePath, false) + "KPrinter_Temp\\KPrinter_ZEBRA.PCX");
        else
            bmpPath = CUtil.FixPath(CUtil.AddTrailingSeparator(basePath, false) + "KPrinter_Temp\\KPrinter_ZEBRA.BMP");

        pageCount = 1;
        if (!renderDocument(srcFile, false, true, true, 8.0, false, "")) return false;
        if (aborted) return true;

        for (int n = 1; n < pageCount; n++) {
            bufferLength = 0;

            if (CDadosCarregados.printerType == -3 || CDadosCarregados.printerType == -15 || CDadosCarregados.printerType == -5 || CDadosCarregados.printerType == -17) {
                String imgFile = CUtil.FixPath(CUtil.AddTrailingSeparator(basePath, false) + "KPrinter_Temp\\" + "KPrinter_ZEBRA_" + CUtil.ZeroPad(n, 3) + ".PCX");

                if (CDadosCarregados.printerType == -3 || CDadosCarregados.printerType == -15) {
                    writeString("! " + CUtil.DoubleToString(marginLeft * pageScale, 12, 0) + " 200 200 " +
                                        CUtil.DoubleToString(pageHeight * pageScale, 12, 0) + " 1" + crString + lfString);
                    writeString("PCX 0 0" + crString + lfString);
                } else {
                    writeString(lfString + "N" + lfString);
                    writeString("GK\"MIS_TEMP\"" + lfString);
                    writeString("GK\"MIS_TEMP\"" + lfString);
                    // The announced size must equal the file size, because the raw PCX bytes are
                    // appended to the buffer next.
                    writeString("GM\"MIS_TEMP\"" + CUtil.IntToString(CUtil.GetFileSize(imgFile)) + lfString);
                }

                buffer[bufferLength] = 0;

                java.io.FileInputStream fs;
                try {
                    fs = new java.io.FileInputStream(imgFile);
                } catch (Exception e) {
                    logError(259, "Error opening image file for printing!" + e.getMessage());
                    return false;
                }

                int bytesRead;
                while (true) {
                    ensureBufferCapacity(8192);
                    try {
                        bytesRead = fs.read(buffer, bufferLength, 8192);
                    } catch (Exception e) {
                        logError(811, "Error reading image file for printing!");
                        try { fs.close(); } catch (Exception e2) {}
                        return false;
                    }
                    if (bytesRead <= 0) break;
                    bufferLength += bytesRead;
                }

                try { fs.close(); } catch (Exception e) {}

                if (CDadosCarregados.printerType == -3 || CDadosCarregados.printerType == -15) {
                    writeString("PRINT" + crString + lfString);
                } else {
                    writeString("q" + CUtil.DoubleToString(pageWidth * pageScale, 12, 0) + lfString);
                    writeString("Q1,0" + lfString);
                    writeString("R0,0" + lfString);
                    writeString("GG0,0,\"MIS_TEMP\"" + lfString);
                    writeString("P1" + lfString);
                    writeString("GK\"MIS_TEMP\"" + lfString);
                    writeString("GK\"MIS_TEMP\"" + lfString);
                }
            } else {
                String bmpFile = CUtil.FixPath(CUtil.AddTrailingSeparator(basePath, false) + "KPrinter_Temp\\KPrinter_ZEBRA_" + CUtil.ZeroPad(n, 3) + ".BMP");
                // Label length is given in dots: the page height multiplied by pageScale.
                writeString("^XA^MNN^MUD^PON^LL" + CUtil.DoubleToString(pageHeight * pageScale, 12, 0));
                if (!sendBmpGraphic(bmpFile)) return false;
                writeString("^XZ");
            }

            if (!flushBuffer(512, CDadosCarregados.sendDelay)) return false;
        }

        copies -= 1;
        if (copies > 0) return printZebraLabel(srcFile);
        return true;
    }

    boolean writeBytes(byte[] data, int offset, int count) {
        try {
            outputStream.write(data, offset, count);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    boolean writeStringDirect(String text) {
        // The byte count is text.length(), so this assumes stringToBytes produces one byte per
        // character.
        return writeBytes(CUtil.StringToBytes(text), 0, text.length());
    }

    /**
     * Holds a wake lock while sending when a dialog is available. Every return path below releases
     * it.
     */
    boolean flushBuffer(int chunkSize, int chunkDelay) {
        PowerManager.WakeLock wlCpu = null;
        try {
            if (formDialog != null) {
                PowerManager pm = (PowerManager) formDialog.getSystemService("power");
                if (pm != null) {
                    PowerManager.WakeLock newLock = pm.newWakeLock(536870918, "Print");
                    newLock.acquire();
                    wlCpu = newLock;
                }
            }
        } catch (Exception e) {
        }

        // Only one of the two open loops runs, chosen by connectionType: types 4 and 5 use
        // openNetworkConnection, writeBytes and disconnect, and the rest use the port calls. Each loop
        // retries bitmapCount times with 3 s pauses. Example: a bitmapCount of 2 gives 3 attempts
        // and about 6 s of waiting.
        int retries = 0;
        while (CDadosCarregados.connectionType == 4 || CDadosCarregados.connectionType == 5) {
            StringHolder errMsg = new StringHolder("");
            if (!openNetworkConnection(errMsg)) {
                if (retries >= bitmapCount) {
                    if (wlCpu != null) wlCpu.release();
                    logError(195, CDadosCarregados.getMessage(15) + "\r\n" + errMsg.value);
                    return false;
                }
                CUtil.Sleep(3000);
                retries++;
            } else {
                break;
            }
        }
        retries = 0;
        while (CDadosCarregados.connectionType != 4 && CDadosCarregados.connectionType != 5) {
            StringHolder errMsg = new StringHolder("");
            if (!openConnection(errMsg)) {
                if (retries >= bitmapCount) {
                    if (wlCpu != null) wlCpu.release();
                    logError(601, CDadosCarregados.getMessage(15) + "\r\n" + errMsg.value);
                    return false;
                }
                CUtil.Sleep(3000);
                retries++;
            } else {
                break;
            }
        }

        buffer[bufferLength] = 0;

        int sent = 0;
        // Data goes out in chunks of at most chunkSize bytes, with chunkDelay ms after each chunk,
        // or 10 ms when chunkDelay is not positive. A failed write closes the link and fails the
        // whole job.
        while (sent < bufferLength) {
            int toSend = Math.min(chunkSize, bufferLength - sent);
            boolean ok;
            if (CDadosCarregados.connectionType == 4 || CDadosCarregados.connectionType == 5) {
                ok = writeBytes(buffer, sent, toSend);
                if (!ok) {
                    if (wlCpu != null) wlCpu.release();
                    logError(198, CDadosCarregados.getMessage(21));
                    disconnect();
                    return false;
                }
            } else {
                StringHolder errMsg = new StringHolder("");
                ok = writeBytesToPort(buffer, sent, toSend, errMsg);
                if (!ok) {
                    if (wlCpu != null) wlCpu.release();
                    logError(602, CDadosCarregados.getMessage(21) + "\r\n" + errMsg.value);
                    closeConnection();
                    return false;
                }
            }
            if (chunkDelay > 0) CUtil.Sleep(chunkDelay);
            else CUtil.Sleep(10);
            sent += toSend;
        }

        // After the last chunk the link stays open for sendDelay ms, or 5 s when sendDelay is not
        // positive, before it is closed.
        if (CDadosCarregados.connectionType == 4 || CDadosCarregados.connectionType == 5) {
            if (CDadosCarregados.sendDelay > 0) CUtil.Sleep(CDadosCarregados.sendDelay);
            else CUtil.Sleep(5000);
            disconnect();
        } else {
            if (CDadosCarregados.sendDelay > 0) CUtil.Sleep(CDadosCarregados.sendDelay);
            else CUtil.Sleep(5000);
            closeConnection();
        }

        if (wlCpu != null) wlCpu.release();
        return true;
    }


    /**
     * Renders a document to the external printer, a page bitmap or the current PDF document.
     *
     * @param docText document to render
     * @param measureOnly whether this call only determines the page height
     * @param oneCopy whether to render a single copy only
     * @param ignoreErrors flag passed on to command execution and page rendering
     * @param fontScale scale override, or 0 to use the default
     * @param searchDocDirs flag passed on to further copies
     * @param keyName device key used for the external printer
     * @return {@code true} if the document was rendered
     */
	boolean renderDocument(String docText, boolean measureOnly, boolean oneCopy, boolean ignoreErrors, double fontScale, boolean searchDocDirs, String keyName)
	{
	    boolean printing = (printer != null);
	    if (aborted)
	    {
	        printing = false;
	        searchDocDirs = false;
	    }

	    lastItemHeight = 0; // height of the last placed element; will be included in the page height for the last element

        String[] aParam = new String[60];
        StringHolder command = new StringHolder("");
        StringHolder errorMsg = new StringHolder("");
        IntRef nParams = new IntRef(0);
        BmpFileReader docReader = new BmpFileReader(500);
        // The assignment copies mDebug into encrypted, and the key is set only when it is true.
        if (docReader.encrypted = debugMode)
        	docReader.key = "xpto";

        if (!docReader.open(docText))
        {
            logError(555, CDadosCarregados.getMessage(0, docText, 1, ""));
            return false;
        }
        reader = docReader;

        if (!processCanvasCommand(command, aParam, nParams, null, measureOnly, ignoreErrors, true))
        {
            logError(556, CDadosCarregados.getMessage(4));
            docReader.close();
            return false;
        }

        // check for NI command
        if(command.value.equalsIgnoreCase("NI"))
        {
            if(nParams.value != 1)
            {
                logError(557, CDadosCarregados.getMessage(5, "NI", -1, ""));
                docReader.close();
                return false;
            }
            else
            {
                // copies starts negative and only the first NI sets it. Repeat passes skip this so
                // they don't reset the count that each finished copy lowers.
                if (copies < 0)	// if this is the first time we're setting the number of copies
                    copies = CUtil.StringToInt(aParam[0]);
            }

            // proceed with the next command
            if(!processCanvasCommand(command, aParam, nParams, null, measureOnly, ignoreErrors, true))
            {
                logError(558, CDadosCarregados.getMessage(4));
                docReader.close();
                return false;
            }
        }

        // determine 'scale' to use (font-scaling method)
        if (fontScale != 0)
            pageScale = fontScale;
        else
            pageScale = 4.0; // default scale
        // check for PR command
        if(command.value.equalsIgnoreCase("PR"))
        {
            if(nParams.value != 1)
            {
                logError(599, CDadosCarregados.getMessage(5, "PR", -1, ""));
                docReader.close();
                return false;
            }
            pageScale = CUtil.StringToDouble(aParam[0]);

            // proceed with the next command
            if(!processCanvasCommand(command, aParam, nParams, null, measureOnly, ignoreErrors, true))
            {
                logError(559, CDadosCarregados.getMessage(4));
                docReader.close();
                return false;
            }
        }

        originX = originY = 0.0;

        // check if we have a PP command
        if(command.value.equalsIgnoreCase("PP"))
        {
            if(nParams.value != 6)
            {
                logError(560, CDadosCarregados.getMessage(5, "PP", -1, ""));
                docReader.close();
                return false;
            }
            pageWidth = CUtil.StringToDouble(aParam[0]);
            pageHeight = CUtil.StringToDouble(aParam[1]);
            marginLeft = CUtil.StringToDouble(aParam[2]);
            marginTop = CUtil.StringToDouble(aParam[3]);
            marginRight = CUtil.StringToDouble(aParam[4]);
            marginBottom = CUtil.StringToDouble(aParam[5]);
            // keep a copy of the page height given by the PP command
            ppPageHeight = pageHeight;
        }
        else
        {
            // use defaults for page dimensions and margins (A4, no margins)
            pageWidth = 210;
            pageHeight = 297;
            marginLeft = marginTop = marginRight = marginBottom = 0;
        }

        // adjust page dimensions for specific device types
        if (CDadosCarregados.printerType == -23)
        {
            if (!measureOnly)
            {
                // For this device type the page size and its matching margin each lose one unit,
                // and only when both are positive. The printable span stays the same: 297 - 10
                // equals 296 - 9.
                if (pageHeight > 0 && marginTop > 0)
                {
                    pageHeight--;
                    marginTop--;
                }
                if (pageWidth > 0 && marginLeft > 0)
                {
                    pageWidth--;
                    marginLeft--;
                }
            }
        }
        else if (CDadosCarregados.printerType == -27)
        {
            // The width snaps to 72 or 104, and half the extra width goes into the left margin to
            // centre the content. For example, a width of 58 becomes 72 and the left margin grows
            // by 7. Widths over 104 are cut to 104 with no margin change.
            if (pageWidth <= 72)
            {
                if (pageWidth < 72)
                    marginLeft += (72 - pageWidth) / 2.0;
                pageWidth = 72;
            }
            else
            {
                if (pageWidth < 104)
                    marginLeft += (104 - pageWidth) / 2.0;
                pageWidth = 104;
            }
        }

        // An aborted run with variable height renders nothing and reports one page.
        if (pageHeight == 0 && aborted)
        {
            pageNumber = 1;
            docReader.close();
            return true;
        }

        if (pageHeight == 0 && !measureOnly)
        {
            // variable page height: compute actual height now and start again
            PdfDocument oPdfDoc = null;
            if(Build.VERSION.SDK_INT >= 19)
            {
                // While pdfDocument is null, the measuring pass draws into a throwaway bitmap
                // instead of starting a page in the real PDF. It must be restored right after the
                // pass.
                oPdfDoc = pdfDocument; // hide PDF document until its size has been computed
                pdfDocument = null;
            }
            // A zero page height means the height depends on the content. A measuring pass over
            // the same document sets pageHeight at its end, so this pass can size the page and the
            // PDF page from it.
            renderDocument(docText, true, oneCopy, ignoreErrors, fontScale, false, "");
            if(Build.VERSION.SDK_INT >= 19)
            {
                pdfDocument = oPdfDoc;
            }
            // The nested pass opens and closes its own reader and leaves it in the reader field,
            // so this pass's reader is put back before any more commands are read.
            reader = docReader; // restore the reader used by this pass
        }

        baseY = 250; // default page height
        pageNumber = 1;
        lastItemHeight = 0; // height of the last placed element; will be included in the page height for the last element
        currentY = 0;	// current element's Y coordinate
        printEnabled = true;
        appendMode = false;
        inPlaceholder = false;
        suppressed = false;
        inFrame = false;
        headerText = "";
        offsetX = 0;
        busy = false;
        tempFileCounter=0; // init counter for temporary variable files

        headerReadPos=-1;
        footerReadPos=-1;
        lineIndex=0; // number of character substitutions

        dateFormat="YYYY-MM-DD";
        timeFormat="HH:MM:SS";
        decimalSeparator = ".";
        groupSep = "";

        // current values
        strikeOut=false;
        underline=false;
        italic=false;
        bold=false;
        fontName="Courier New";
        fontSize=16;
        foreColor=Color.BLACK;

        // initialize first page
        BitmapCanvasPair bitmapCanvas = null;
        ready = false;

        if (printing)
        {
            // print-mode
            // prepare printer for current job
            String sKeyName = keyName;
            if (measureOnly)
                sKeyName = "K_DETERMINE_HEIGHT_K";
            int nResult = printer.selectDevice(sKeyName, errorMsg);
            if(nResult != 0)
            {
                logError(727, errorMsg.value);
                docReader.close();
                return false; // done
            }
            // retrieve default interface values
            IntRef nUnused = new IntRef(0);
            IntRef nResolution = new IntRef(0);
            IntRef nLeftMargin = new IntRef(0); // =X translate
            IntRef nTopMargin = new IntRef(0); // =Y translate
            nResult = printer.getPageMetrics(nUnused, nResolution, nLeftMargin, nTopMargin, errorMsg);
            if(nResult != 0)
            {
                logError(725, errorMsg.value);
                docReader.close();
                return false; // done
            }
            if (fontScale == 0) // use default scale?
                pageScale = CUtil.ResolutionToScale(nResolution.value);
            // This is the offset from the device's own printable origin to the document margin.
            // For example, a left margin of 10 at scale 8, minus a device margin of 20, gives 60.
            originX = (marginLeft*pageScale)-nLeftMargin.value; // calculate additional start (X) translation values
            originY = (marginTop*pageScale)-nTopMargin.value; // calculate additional start (Y) translation values
        }
        else if (pdfDocument == null)
        {
            // allocate bitmap for this page
            Bitmap oPageBitmap;
	        try
	        {
		        // Pixel size is the printable area times the scale. For example, the A4 default at
		        // scale 4 gives 840 by 1188. A zero height uses 250, the same as the default
		        // baseY. Invalid sizes, such as zero width, throw here and end the render.
		        oPageBitmap = Bitmap.createBitmap((int) (((pageWidth - marginLeft - marginRight) * pageScale)), (int) (((pageHeight > 0 ? pageHeight : 250) - marginTop - marginBottom) * pageScale), Bitmap.Config.ARGB_8888);
	        }
	        catch(Exception ex)
	        {
	        	logError(561, CDadosCarregados.getMessage(16));
                docReader.close();
	        	return false; // done, error occurred!
	        }
            // Measuring and aborted passes never show the bitmap, so it is left unerased.
            if (!measureOnly && !aborted)
                oPageBitmap.eraseColor(Color.WHITE);
            final Canvas oGraphics = new Canvas();
            oGraphics.setBitmap(oPageBitmap);
	        final Paint oPaint = new Paint();
	        oPaint.setAntiAlias(true);
	        oPaint.setDither(true);
	        oPaint.setColor(Color.BLACK);
	        oPaint.setStyle(Paint.Style.FILL_AND_STROKE);
	        oPaint.setStrokeJoin(Paint.Join.BEVEL);
	        oPaint.setStrokeCap(Paint.Cap.SQUARE);
	        bitmapCanvas = new BitmapCanvasPair();
            bitmapCanvas.bitmap = oPageBitmap;
            bitmapCanvas.canvas = oGraphics;
	        bitmapCanvas.paint = oPaint;
        }
        else if(Build.VERSION.SDK_INT >= 19)
        {
        	// start a new page of the PDF document
	        PdfDocument.PageInfo.Builder oBuilder = new PdfDocument.PageInfo.Builder((int)(pageWidth * pageScale), (int)(pageHeight * pageScale), pageNumber);
            pageInfo = oBuilder.create();
            page = pdfDocument.startPage(pageInfo);
            // initialize new page
            final Paint oPaint = new Paint();
            oPaint.setAntiAlias(true);
            oPaint.setDither(true);
            oPaint.setColor(Color.BLACK);
            oPaint.setStyle(Paint.Style.FILL);
            oPaint.setStrokeJoin(Paint.Join.BEVEL);
            oPaint.setStrokeCap(Paint.Cap.SQUARE);
            bitmapCanvas = new BitmapCanvasPair();
            bitmapCanvas.bitmap = null;
            bitmapCanvas.canvas = page.getCanvas();
            bitmapCanvas.canvas.translate((float)(marginLeft * pageScale), (float)(marginTop * pageScale)); // translate by given margins
            bitmapCanvas.paint = oPaint;
        }

        resetSavedValues();

        // execute the command read after PP
        if(command.value.equalsIgnoreCase("PP"))
        {
            // processPlainCommand leaves the name of the next command in command. The loop below keeps
            // calling it until that name is EF.
            if (!processCanvasCommand(command, aParam, nParams, bitmapCanvas, measureOnly, ignoreErrors, false))
            {
                logError(564, CDadosCarregados.getMessage(4));
                docReader.close();
                return false;
            }
        }

        while(1==1)
        {
	        if(command.value.equalsIgnoreCase("EF")) break; // done!
            // Both branches run the same call and differ only in the error code they log.
            if (printEnabled == false)
		    {
                // printing disabled: keep reading commands
                if(!processCanvasCommand(command, aParam, nParams, bitmapCanvas, measureOnly, ignoreErrors, false))
                {
                    logError(569, CDadosCarregados.getMessage(10));
                    docReader.close();
                    return false; // done, error occurred during command execution!
                }
            }
            else
            {
                // process current instruction
                if(!processCanvasCommand(command, aParam, nParams, bitmapCanvas, measureOnly, ignoreErrors, false))
                {
                    logError(571, CDadosCarregados.getMessage(10));
                    docReader.close();
                    return false; // done, error occurred during command execution!
                }
            }
        }

        // For a variable height, the page ends at the last element's Y position plus that
        // element's height.
        if (pageHeight == 0) // page with variable height?
            baseY = currentY + lastItemHeight;

        // finalize the document or the current page
        if (printing)
        {
        	int nResult = printer.endDocument(errorMsg);
        	if(nResult != 0)
        	{
                logError(726, errorMsg.value);
                docReader.close();
                return false; // done
            }
        }
        else
        {
            if (!renderPage(bitmapCanvas, measureOnly, ignoreErrors, false))
            {
                docReader.close();
                return false;
            }
        }

        docReader.close();
        if(!measureOnly && !aborted)
        {
	        if (oneCopy)
	        	return true; // done...
	        // Each further copy re-reads and re-renders the whole document through recursion, so
	        // the call depth grows with the number of copies. If no NI was given, copies stays
	        // negative and nothing repeats.
	        copies--; // next copy
	        // loop again?
	        if(copies > 0)
	            return renderDocument(docText, false, oneCopy, ignoreErrors, fontScale, searchDocDirs, keyName);
            return true; // done...
        }
        // This is reached only by measuring or aborted passes. For example, currentY 180,
        // lastItemHeight 12 and margins 5 and 5 give a page height of 202.
        pageHeight = currentY + lastItemHeight + marginTop + marginBottom; // final page height: Y coordinate of the last element, plus that element's height and the margins
        return true; // done
    }

    void applyFontMetrics()
	{
	    // printer font unit heights and width factors
	    double nFontHeight = fontSize * scaleFactor;
	    // The ratio is floored, so a font height below one unit keeps the base unit. For example,
	    // font A with size 16 and scale 8 gives a height of 128 and a ratio of 25. That makes the
	    // unit 125, fontSize 15.625 and line spacing 30.9375.
	    double nUnit, nFactor;
        if (fontName.equalsIgnoreCase("A"))
        {
            nUnit = 5;
            nFactor = 1.8;
        }
        else if(fontName.equalsIgnoreCase("B"))
        {
            nUnit = 17;
            nFactor = 0.647;
        }
        else if(fontName.equalsIgnoreCase("C") || fontName.equalsIgnoreCase("D"))
        {
            nUnit = 10;
            nFactor = 1.8;
        }
        else if(fontName.equalsIgnoreCase("E"))
        {
            nUnit = 15;
            nFactor = 1.86667;
        }
        else if(fontName.equalsIgnoreCase("F"))
        {
            nUnit = 13;
            nFactor = 2;
        }
        else if(fontName.equalsIgnoreCase("G"))
        {
            nUnit = 40;
            nFactor = 1.5;
        }
        else if(fontName.equalsIgnoreCase("H"))
        {
            nUnit = 13;
            nFactor = 1.615;
        }
        else
        {
            nUnit = 5;
            nFactor = 1.8;
        }
        double nRatio = nFontHeight / nUnit;
        nRatio = Math.floor(nRatio);
        if (nRatio != 0)
            nUnit = nUnit * nRatio; // got a units-multiplier
        nFactor = nFactor * nUnit;
	    nFactor = nFactor / scaleFactor;
	    nFactor *= 1.1; // +10%
	    lineSpacing = nFactor; // set line spacing value
	    fontSize = nUnit / scaleFactor; // set font size value
	    // The printer receives the unit as a whole number, while fontSize keeps the scaled-back
	    // value.
	    writeString("^CF" + fontName + ",," + CUtil.DoubleToString(nUnit, 12, 0));
	}

	/**
	 * Evaluates the text with the form's record when a form is attached, otherwise only removes
	 * the quote marks, and then fills in the template.
	 * @param docText document text
	 * @return the expanded text
	 */
    String expandVariables(String docText)
    {
        if (formDialog == null)
        	docText = docText.replace("\"", ""); // remove "-marks
        else
        {
        	final TempVars tempVars = new TempVars();
        	final ErrorState errorInfo = new ErrorState();
        	tempVars.errorState = errorInfo;
	        errorInfo.level = 0;
	        errorInfo.code = 0;
	        errorInfo.message = "";
	        errorInfo.details = "";
	        tempVars.recordCount = new IntRef(0);
	        tempVars.popup = new IntRef(0);

        	tempVars.subProjectPrefix = printerName;
	        final VariablesHolder varsWrapper = new VariablesHolder(null);
	        final StringVariablesHolder stringVarsWrapper = new StringVariablesHolder(null);
	        CDadosCarregados.loadProjectVariables(printerName, varsWrapper, stringVarsWrapper);
	        tempVars.variaveisProject = varsWrapper.value;
	        tempVars.variaveisStringProject = stringVarsWrapper.value;
            docText = formDialog.formRecord.evaluateText(docText, tempVars, 1,
		            1, null, true, false, "", null, 0, variables, 100);
        }
        docText = fillTemplate(docText); // replace variables
        return docText;
    }

	/**
     * Renders the report into a PDF document and hands it to the Android print service.
     * @param docText document text
     * @param jobName not used
    */
    boolean printDocument(String docText, String jobName)
    {
        if(Build.VERSION.SDK_INT >= 19)
        {
            try
            {
                PrintManager printManager = (PrintManager) formDialog.getSystemService(Context.PRINT_SERVICE);
                if (printManager == null)
                {
                    logError(985, "Error accessing PrintManager service!");
                    return false;
                }

                // build pdf document
                pdfDocument = new PdfDocument();
                // The scale 72/25.4 turns millimetres into PDF points. All copies are rendered
                // into the same PdfDocument.
                if (!renderDocument(docText, false, false, false, 2.834645669291339, false, ""))
                {
                    pdfDocument.close();
                    pdfDocument = null;
                    return false; // done
                }
                if(!aborted)
                {
                    // generate print job
                    String sDefaultReportPath = CUtil.FixPath(docText); // use report name as print job name
                    // The job name is the file name without folders or extension. For example, a
                    // path ending in /sales.rpt gives "sales Document".
                    int nIndex = sDefaultReportPath.lastIndexOf('/');
                    if (nIndex >= 0)
                        sDefaultReportPath = CUtil.Mid(sDefaultReportPath, nIndex + 1);
                    sDefaultReportPath = CUtil.RemoveExtension(sDefaultReportPath, "."); // remove extension
                    String sJobName = sDefaultReportPath + " Document"; // add "Document" suffix
                    printManager.print(sJobName, new PdfPrintAdapter(formDialog, pdfDocument, sJobName), null);
                }
                // The print adapter keeps its own reference to the document. The field is cleared
                // on every exit so later renders go back to the bitmap path.
                pdfDocument = null;
                return true;
            }
            catch (Exception ex)
            {
                logError(986, "Error executing print job!\r\n" + CUtil.GetExceptionMessage(ex));
                pdfDocument = null;
                return false;
            }
        }
        logError(987, "Native printing not supported on this Android version!");
        return false;
    }

    void sendPrintMode()
	{
	    byte lPrintMode;

	    // select the printer font
	    if (fontName.startsWith("1") || fontName.startsWith("b") || fontName.startsWith("B"))
	        lPrintMode = 1;
	    else if (fontName.startsWith("2"))
	        lPrintMode = 2;
	    else if (fontName.startsWith("3"))
	        lPrintMode = 3;
	    else
	        lPrintMode = 0;

        if (bold)
        {
            // In ESC/POS ESC !, bit 0x08 selects emphasized (bold) and bit 0x80 selects underline.
            lPrintMode |= (byte)0x08;
        }

        if (underline)
        {
            lPrintMode |= (byte)0x80;
        }

        // Sizes above 8 drop back to 1 instead of being capped at 8. A fractional size is then
        // floored, so 2.7 becomes 2.
        if (fontSize < 1)
            fontSize = 1;
        else if(fontSize > 8)
            fontSize = 1; // reset to smallest font
        fontSize = (double)Math.floor(fontSize);

        // Size 2 is handled entirely by the ESC ! double-height and double-width bits. Larger
        // sizes send ESC ! without them and then GS !.
        if(fontSize == 2) // double size?
            lPrintMode |= ((byte)0x20) | ((byte)0x10); // double-height and double-width

        // set print mode (ESC !)
        String sTempStr = String.valueOf((char)27) /*ESC*/ + "!" + (char)lPrintMode;
        writeString(sTempStr);

        if(fontSize <= 2)
            return; // done: sizes up to 2 need no GS ! command

	    // GS ! sets the character size (width and height multipliers)
	    int nFontSize = (int)fontSize;
	    // In GS !, the high nibble is width and the low nibble is height, each as the multiplier
	    // minus one. So size n prints n times wide and high, and size 3 sends 0x22.
	    if (nFontSize == 3)
	        lPrintMode = (byte)(2 + (2 << 4));
	    else if (nFontSize == 4)
	        lPrintMode = (byte)(3 + (3 << 4));
	    else if (nFontSize == 5)
	        lPrintMode = (byte)(4 + (4 << 4));
	    else if (nFontSize == 6)
	        lPrintMode = (byte)(5 + (5 << 4));
	    else if (nFontSize == 7)
	        lPrintMode = (byte)(6 + (6 << 4));
	    else if (nFontSize == 8)
	        lPrintMode = (byte)(7 + (7 << 4));

		sTempStr = String.valueOf((char)29 /*-> GS*/) + "!" + (char)lPrintMode;
        writeString(sTempStr);
	}

    String replaceCharacters(String var)
	{
	    // apply the configured character substitutions
	    for(int i = 0; i < lineIndex; i++)
	    {
	        var = var.replace((char)cellMatrix[0][i], (char)cellMatrix[1][i]);
	    }
	    return var;
	}

	boolean exportEscPos(String docText, String targetFilePath)
	{
        String[] aParam = new String[60];
        BmpFileReader docReader = new BmpFileReader(500);
        if (docReader.encrypted = debugMode)
        	docReader.key = "xpto";

	    pageNumber = 1;
	    currentY = 0;
	    printEnabled = true;
	    appendMode = false;
	    inPlaceholder = false;
	    suppressed = false;
	    inFrame = false;
	    headerText = "";
	    offsetX = 0;
	    busy = false;
	    tempFileCounter=0; // init counter for temporary variable files
	    lastItemHeight = 0; // height of the last placed element; will be included in the page height for the last element

	    headerReadPos=-1;
	    footerReadPos=-1;
	    lineIndex=0; // number of character substitutions

	    dateFormat="YYYY-MM-DD";
	    timeFormat="HH:MM";
	    decimalSeparator = ".";
	    groupSep = "";

	    // Clear byte buffer used to buffer ESC/POS requests
	    bufferLength = 0;

	    // current values
	    lastGraphicHeight=-1;
	    fontName="A";
	    fontSize=1;
	    lineSpacing=3.75;
	    bold=false;
	    underline=false;
	    italic=false;

        StringHolder command = new StringHolder("");
        IntRef nParams = new IntRef(0);
	    if (!docReader.open(docText))
        {
            logError(938, CDadosCarregados.getMessage(0, docText, 1, ""));
            docReader.close();
            return false; // done, error whilst parsing, no translation took place
        }
        reader = docReader;
	    // command for "Initialize Printer"
	    writeString("" + ((char)0x1b) + "@");

	    if (!processEscPosCommand(command, aParam, nParams))
        {
            logError(939, CDadosCarregados.getMessage(4));
            docReader.close();
            return false; // done, error whilst parsing, no translation took place
        }

	    // check for NI command
	    if(command.value.equalsIgnoreCase("NI"))
	    {
	        if(nParams.value != 1)
            {
                logError(940, CDadosCarregados.getMessage(5, "NI", -1, ""));
                docReader.close();
                return false; // done, error whilst parsing, no translation took place
            }

	        if (copies < 0) // if this is the first time we're setting the number of copies
	        	copies = CUtil.StringToInt(aParam[0]);

	        // proceed with the next command
	        if(!processEscPosCommand(command, aParam, nParams))
            {
                logError(941, CDadosCarregados.getMessage(4));
                docReader.close();
                return false; // done, error whilst parsing, no translation took place
            }
	    }

	    // determine 'scale' to use (font-scaling method)
	    scaleFactor = 8;

	    // check for PR (printer resolution) command
	    if(command.value.equalsIgnoreCase("PR"))
	    {
	        if(nParams.value != 1)
            {
                logError(942, CDadosCarregados.getMessage(5, "PR", -1, ""));
                docReader.close();
                return false; // done, error whilst parsing, no translation took place
            }

	        scaleFactor = CUtil.StringToInt(aParam[0]);

	        // proceed with the next command
	        if(!processEscPosCommand(command, aParam, nParams))
            {
                logError(943, CDadosCarregados.getMessage(4));
                docReader.close();
                return false; // done, error whilst parsing, no translation took place
            }
	    }

    	// Here saved values are reset before PP is read, while renderDocument resets them after
    	// the page is set up.
    	resetSavedValues();
		originX = 0;
    	originY = 0;

	    // check if we have a PP command
	    if(command.value.equalsIgnoreCase("PP"))
	    {
	        if(nParams.value != 6)
            {
                logError(944, CDadosCarregados.getMessage(5, "PP", -1, ""));
                docReader.close();
                return false; // done, error whilst parsing, no translation took place
            }
	        if(!aParam[1].equals("0"))
	        {
	        	String sHeight = aParam[1];
	        }

	        pageWidth = CUtil.StringToDouble(aParam[0]);
	        pageHeight = CUtil.StringToDouble(aParam[1]);
	        marginLeft = CUtil.StringToDouble(aParam[2]);
	        marginTop = CUtil.StringToDouble(aParam[3]);
	        marginRight = CUtil.StringToDouble(aParam[4]);
	        marginBottom = CUtil.StringToDouble(aParam[5]);
	        // keep a copy of the page height given by the PP command
	        ppPageHeight = pageHeight;

	        if (!processEscPosCommand(command, aParam, nParams)) // Command= 1st Command after PP
            {
                logError(945, CDadosCarregados.getMessage(4));
                docReader.close();
                return false; // done, error whilst parsing, no translation took place
            }
	    }
	    while (!command.value.equalsIgnoreCase("EF"))
	    {
	        if (printEnabled == false) // printing disabled: keep reading commands
	        {
	            if (!processEscPosCommand(command, aParam, nParams))
                {
                    logError(946, CDadosCarregados.getMessage(10));
                    docReader.close();
	                return false; // done, error whilst parsing, no translation took place
                }
	            continue;
	        }
	        if(!processEscPosCommand(command, aParam, nParams))
            {
                logError(947, CDadosCarregados.getMessage(10));
                docReader.close();
	            return false; // done, error whilst parsing, no translation took place
            }
	    }

	    writeString("\n");

	    docReader.close();

        // An aborted run writes and sends nothing and does not go on to further copies.
        if(aborted)
        {
	    	return true;
	    }

	    // An empty path sends the buffer to the printer instead of a file. A configured timeout of
	    // zero or less falls back to 10.
	    if (!targetFilePath.equals(""))	// ESC/POS export to a file
		{
			FileOutputStream outStream;
			try
			{
				outStream = new FileOutputStream(targetFilePath);
			}
			catch (Exception ioex)
			{
                logError(953, "Unable to open output file!");
                docReader.close();
                return false;
			}
			CUtil.StringToBytes(lineBuffer);
			// write the contents of the ESC/POS commands buffer to the file
			try
			{
				outStream.write(buffer, 0, bufferLength);
			}
			catch (Exception ioex)
			{
                logError(954, "Unable to write to output file!");
                try
				{
					outStream.close();
				}
				catch (Exception ioex2)
				{
					// Ignore error...
				}
                docReader.close();
                return false;
			}
			try
			{
				outStream.close();
			}
			catch (Exception ioex)
			{
				// Ignore error...
			}
		}
		else
		{
			int nTimeout = CDadosCarregados.sendDelay;
			if(!flushBuffer(512, nTimeout > 0 ? nTimeout : 10))
                return false;
		}

	    // loop again?
	    if(--copies > 0) return exportEscPos(docText, targetFilePath);
        return true; // done!
	}

	void refreshFont()
	{
	    selectPdfFontName();
	    HPDFDOC.SetPDFFont(appDir, fontName, fontSize);
	}

	/**
	 * Checks whether the requested space still fits on the current page; if not, finishes the
	 * current page, starts a new one and restores the font and color settings.
	 */
	boolean ensureRoomCanvas(double fixedY, double spaceRequired, BitmapCanvasPair bitmapCanvas, boolean measureOnly, boolean oneCopy)
    {
        // variable page height: always fits
        if(pageHeight <= 0) return true;

        // Outside a frame and the footer, a nonzero footerLine sets the usable limit. Otherwise the
        // limit is the page height minus both margins, for example 297 - 10 - 10 = 277. The 0.10
        // added below lets values that round up to the limit still fit.
        double depY = (!inFrame && footerLine != 0 && footerReadPos < 0 ? footerLine : pageHeight - marginTop - marginBottom);
        // To fit rounded values
        depY += 0.10;

        // The value -1 checks from currentY, and -2 also counts the last element's height. Any
        // other value is an absolute Y position shifted by offsetX.
        if(fixedY == -1) // use current height as the base
        {
	        if(depY >= (currentY + spaceRequired)) return true;
        }
        else if(fixedY == -2) // current height plus the height of the last element
        {
            if (depY >= (currentY + spaceRequired + lastItemHeight))
                return true;
        }
        else
        {
	        if(depY >= (fixedY + offsetX + spaceRequired)) return true;
        }

        // Need to create a new page
        final boolean oBold = bold;
	    final boolean oItalic = italic;
	    final boolean oUnderline = underline;
	    final boolean oInvert = strikeOut;
	    final String sFontName = fontName;
	    final double nFontSize = fontSize;
	    final int nColor = foreColor;

        if (!inFrame && footerReadPos < 0)
        {
		    if (!printFooterCanvas(bitmapCanvas, measureOnly, oneCopy))
		        return false; // we're done, error occurred!
		}

        // Finalize this page
        StringHolder errorMsg = new StringHolder("");
        int nResult = 0;
        boolean printing = (printer != null);
        if (aborted) printing = false; // abort disables physical printing

        // An aborted run still resets the position and counts the page, but it neither ends a
        // printer page nor renders one.
        if (!aborted)
        {
            if (printing)
            {
                nResult = printer.endPage(errorMsg);
                if(nResult != 0)
                {
                    logError(728, errorMsg.value);
                    return false; // done
                }
            }
            else
            {
                if (!renderPage(bitmapCanvas, measureOnly, oneCopy, true))
                    return false; // done
            }
        }
        offsetX = 0;
        currentY = 0;
        pageNumber++;

        if(!printHeaderCanvas(bitmapCanvas, measureOnly, oneCopy)) return false;

        // restore settings active before this line was reached (only reset style/font if required)
        if (this.bold != oBold || this.italic != oItalic || this.underline != oUnderline
         || this.strikeOut != oInvert ||  !fontName.equals(sFontName) || fontSize != nFontSize)
        {
            this.bold = oBold;
            this.italic = oItalic;
            this.underline = oUnderline;
            this.strikeOut = oInvert;
            this.fontName = sFontName;
            this.fontSize = nFontSize;
            // apply
            if (printing)
            {
                nResult = printer.setFont(nFontSize, oBold, oItalic, oUnderline, sFontName, errorMsg);
                if(nResult != 0) { logError(788, errorMsg.value); return false; } // done
            }
            else
            {
            	bitmapCanvas.paint.setFakeBoldText(oBold);
            	bitmapCanvas.paint.setTextSkewX(oItalic ? -0.25f : 0);
            	bitmapCanvas.paint.setUnderlineText(underline);
            	bitmapCanvas.paint.setStrikeThruText(strikeOut);
            	final Typeface fontTypeface = CUtil.GetTypeface(fontName, 0);
            	bitmapCanvas.paint.setTypeface(fontTypeface);
            	bitmapCanvas.paint.setTextSize((float)fontSize);
            }
        }
        if (this.foreColor != nColor)
        {
            // apply
            this.foreColor = nColor;
            if (printing)
            {
            	// The printer receives the color as nine digits, three each for red, green and
            	// blue. For example, pure red is 255000000.
            	nResult = printer.setTextColor(CUtil.ZeroPad( Color.red(this.foreColor), 3) +
        	            CUtil.ZeroPad(Color.green(this.foreColor), 3) +
        	            CUtil.ZeroPad(Color.blue(this.foreColor), 3), errorMsg);
                if(nResult != 0) { logError(789, errorMsg.value); return false; } // done
            }
            else
            {
	            bitmapCanvas.paint.setColor(nColor);
            }
        }

        return true;
    }


	/*=========== GENERATE PDF ===========*/
	boolean generatePdf(String fileName, StringHolder outFileName, boolean isPreview, boolean checkOvers)
	{
		// From API 19 the job goes through the platform PdfDocument path, so the code below runs
		// only on older versions.
		if(Build.VERSION.SDK_INT>=19)	// Use native framework to create PDF
			return generatePdfNative(fileName,outFileName,isPreview,checkOvers);
		currentY=0;
		printEnabled=true;
		appendMode=false;
		inPlaceholder=false;
		suppressed=false;
		inFrame=false;
		headerText="";
		lineIndex=0;
		dateFormat="YYYY-MM-DD";
		timeFormat="HH:MM:SS";
		decimalSeparator=".";
		groupSep="";
		offsetX=0;
		busy=false;
		pageNumber=1;
		tempFileCounter=0;
		lastItemHeight=0;
		headerReadPos=-1;
		footerReadPos=-1;
		fontName="Times-Roman";
		italic=false;
		bold=false;
		fontSize=10;
		foreColor=-16777216;
		pageScale=2.834645669291339;
		lastItemHeight=0;
		String[] commands=new String[60];
		StringHolder command=new StringHolder("");
		IntRef commandArgs=new IntRef(0);
		BmpFileReader pfhandler = new BmpFileReader(500); // print file handler
		pfhandler.encrypted=debugMode;

		if(debugMode)
			pfhandler.key="xpto";
		if(!pfhandler.open(fileName))
		{
			logError(681,CDadosCarregados.getMessage(0,fileName,1,""));
			return false;
		}
		this.reader=pfhandler;
		StringHolder g1=new StringHolder(""),g2=new StringHolder("");
		CUtil.GetCurrentDateTime(g1,g2);
		// With no output holder the file is saved under "UNDEFINED". TIP and TPD both take
		// tipValue.
		String s = (outFileName==null ? "UNDEFINED" : outFileName.value);
		s=s.replace("[<DATE>]", g1.value);
		s=s.replace("[<TIME>]", g2.value);
		s=s.replace("[<EXR>]", exrValue);
		s=s.replace("[<TIP>]", tipCode);
		s=s.replace("[<TPD>]", tipCode);
		s=s.replace("[<SER>]", serialNumber);
		s=s.replace("[<NUM>]", numberValue);
		s=s.replace("[<PRINTER_TYPE>]", CUtil.IntToString(CDadosCarregados.printerType));
		s=CUtil.FixPath(s);
		if(outFileName!=null)
			outFileName.value=s;
		hpdfDoc=new HPDFDOC();
		if(!HPDFDOC.Init())
		{
			logError(304,"ERROR: cannot create pdf object!");
			HPDFDOC.Free();
			return false;
		}

		if(!HPDFDOC.CreateFirstPage())
		{
			logError(305,"ERROR: cannot create pdf page!");
			HPDFDOC.Free();
			return false;
		}
		
		refreshFont();
		if(!processHpdfCommand(command, commands, commandArgs))
		{
			logError(306,CDadosCarregados.getMessage(4));
			HPDFDOC.Free();
			return false;
		}
		if(command.value.equalsIgnoreCase("NI"))
		{
			if(commandArgs.value!=1)
			{
				logError(307,CDadosCarregados.getMessage(5,"NI",-1,""));
				HPDFDOC.Free();
				return false;
			}
			
			// The count is read from NI only while copies is negative, so the recursive call for
			// the remaining copies keeps the decremented count instead of rereading it.
			if(copies<0)
				 copies=CUtil.StringToInt(commands[0]);
			if(!processHpdfCommand(command, commands, commandArgs))
			{
				logError(308,CDadosCarregados.getMessage(4));
				HPDFDOC.Free();
				return false;
			}
		}
		
		// A preview always produces a single copy, whatever NI asks for.
		if(isPreview)
			copies=1;
		if(command.value.equalsIgnoreCase("PR"))
		{
			// PR replaces the units-to-points factor before PP is read, so PP sizes use it. The
			// default 2.834645669291339 is 72/25.4 points per millimetre, so an A4 width of 210
			// becomes about 595.3 points.
			pageScale=CUtil.StringToDouble(commands[0]);
			if(!processHpdfCommand(command, commands, commandArgs))
			{
				logError(309,CDadosCarregados.getMessage(4));
				HPDFDOC.Free();
				return false;
			}
		}
		resetSavedValues();
		originX=0;
		originY=0;
		if(command.value.equalsIgnoreCase("PP"))
		{
			if(commandArgs.value!=6)
			{
				logError(310,CDadosCarregados.getMessage(5,"PP",-1,""));
				HPDFDOC.Free();
				return false;
			}
			pageWidth = CUtil.StringToDouble(commands[0]);
			pageHeight = CUtil.StringToDouble(commands[1]);
			marginLeft= CUtil.StringToDouble(commands[2]);
			marginTop = CUtil.StringToDouble(commands[3]);
			marginBottom=CUtil.StringToDouble(commands[5]);
			ppPageHeight=pageHeight;
			// paddingTopPage2 keeps the height as given. Only the page size falls back to 560 when
			// the height is zero.
			if(pageHeight==0) pageHeight=560;
			HPDFDOC.SetPageSize(pageWidth*pageScale,pageHeight*pageScale);
			refreshFont();
			if(!processHpdfCommand(command, commands, commandArgs))
			{
				logError(311,CDadosCarregados.getMessage(4));
				HPDFDOC.Free();
				return false;
			}
		}
		else
		{
			// Without PP the page is A4 (210 by 297) with no margins.
			pageWidth = 210;
			pageHeight = 297;
			marginLeft=0;
			marginTop=0;
			marginBottom=0;
			HPDFDOC.SetPageSize(pageWidth*pageScale,pageHeight*pageScale);
			refreshFont();
		}

		while(!command.value.equalsIgnoreCase("EF"))
		{
			if(!printEnabled)
			{
				if(!processHpdfCommand(command, commands, commandArgs))
				{
					logError(316,CDadosCarregados.getMessage(10));
					HPDFDOC.Free();
					return false;
				}
				continue;
			}
			if(!processHpdfCommand(command, commands, commandArgs))
			{
				logError(318,CDadosCarregados.getMessage(10));
				HPDFDOC.Free();
				return false;
			}
		}
		
		// An aborted job discards the document and reports success without saving a file.
		if(aborted)
		{
			HPDFDOC.Free();
			hpdfDoc=null;
			pfhandler.close();
			return true;
		}
		if(!HPDFDOC.Save(s))
		{
			logError(319,"Error creating PDF file!");
			HPDFDOC.Free();
			hpdfDoc=null;
			pfhandler.close();
			return false;
		}
		
		HPDFDOC.Free();
		hpdfDoc=null;
		pfhandler.close();
		if(isPreview)
			return true;
		// Each further copy rebuilds the whole document from the print file. outFileName already
		// holds the resolved name, so every copy saves to that same path.
		if(--copies>0)	// Print the remaining copies
			return generatePdf(fileName, outFileName, isPreview, checkOvers);
		return true;
	}

	/**
	 * Groups integer digits in threes from the right and keeps the decimal part, including its
	 * separator, unchanged. With "," as the separator, "-1234567.05" becomes "-1,234,567.05". An
	 * empty separator returns the input as is.
	 */
	String formatThousands(String s)
	{	/* number formatting*/
		/*  	12.000.000,05*/
		if(groupSep.equals(""))
			return s;
		int pos=s.indexOf(decimalSeparator);
		String s2,s1,s3;
		if(pos<0)
		{
			s2=s;
			s3="";
		}
		else
		{
			s2=CUtil.Left(s,pos);
			s3=CUtil.Mid(s,pos);
		}
		
		s1="";
		while(!s2.equals(""))
		{
			if(s2.length()>3)
			{
				s1=groupSep+CUtil.Right(s2,3)+s1;
				s2=CUtil.Left(s2,s2.length()-3);	// drop the last 3 digits
			}
			else
			{
				s1=s2+s1;
				s2="";
			}
		}
		// A negative number can produce a separator right after the sign. For example, "-123456"
		// becomes "-,123,456" before this line and "-123,456" after it.
		if(CUtil.Left(s1,groupSep.length()+1).equals("-"+groupSep))
			s1=s1.replace("-"+groupSep,"-");
		
		return s1+s3;
	}

	/* guarantees that destY+deltaY is still on page! (y coordinates)*/
	boolean ensureRoomHpdf(double deltaY, double bottomMargin, boolean isPreview)
	{
		// A page height of zero or less means the page never breaks.
		if(pageHeight<=0)
			return true;
		double minY;
		
		// The usable height is the page minus top padding and bottom margin. lastPageHeight takes
		// over only outside list mode, when it is nonzero and no page column is active.
		if(inFrame || footerLine==0 || footerReadPos>=0)
			minY=pageHeight-marginTop-marginBottom;
		else
			minY=footerLine;
		// The 0.1 tolerance lets content that ends exactly on the usable bottom fit despite
		// rounding.
		minY+=0.1;
		// -1 and -2 are sentinels. Any other value is an absolute y that is shifted by offsetY.
		if(deltaY==-1)	// relative to the current position
		{
			if(minY>=currentY+bottomMargin)
				return true;
		}
		else 
			if(deltaY==-2)	// relative to the current position plus the last height
			{
				if(minY>=currentY+bottomMargin+lastItemHeight)
					return true;
			}
			else if(minY>=deltaY+offsetX+bottomMargin)
				return true;
		
			// New page needed - Save current state
		boolean lastBold=bold;
		boolean lastItalic=italic;
		boolean lastUnderline=underline;
		boolean lastInverted=strikeOut;
		String lastFontName=fontName;
		double lastFontSize=fontSize;
		int lastFontColor=foreColor;
		// In list mode or with an active page column the current page is not ended before a new
		// one is started.
		if(!inFrame && footerReadPos<0 && !printFooterHpdf())
			return false;
		if(!newPdfPage())
		{
			logError(700,"ERROR: cannot create pdf page!");
			return false;
		}
		offsetX=0;
		currentY=0;
		pageNumber++;
		busy=isPreview;
		if(!printHeaderHpdf())
			return false;
			// Restore current position
		if(bold!=lastBold)
			bold=lastBold;
		if(italic!=lastItalic)
			italic=lastItalic;
		if(underline!=lastUnderline)
			underline=lastUnderline;
		if(strikeOut!=lastInverted)
			strikeOut=lastInverted;
		if(!fontName.equals(lastFontName) || fontSize!=lastFontSize)
		{
			fontName=lastFontName;
			fontSize=lastFontSize;
			refreshFont();
		}
		if(foreColor!=lastFontColor)
		{
			foreColor=lastFontColor;
			HPDFDOC.SetForeColor(Color.red(foreColor),Color.green(foreColor),Color.blue(foreColor));
		}
		return true;
	}

	boolean generatePdfNative(String fileName, StringHolder outFileName, boolean isPreview, boolean checkOvers)
	{
		if(Build.VERSION.SDK_INT>=19)
		{
			try
			{
				pdfDocument = new PdfDocument();
				if (!renderDocument(fileName, false, false, false, 2.834645669291339,false,""))
				{
					pdfDocument.close();
					pdfDocument=null;
					return false;
				}
				if(!aborted)
				{
					String s="UNDEFINED";
					if(outFileName!=null)
						s=outFileName.value;
					StringHolder g1=new StringHolder(""),g2=new StringHolder("");
					CUtil.GetCurrentDateTime(g1,g2);
					s=s.replace("[<DATE>]", g1.value);
					s=s.replace("[<TIME>]", g2.value);
					s=s.replace("[<EXR>]", exrValue);
					s=s.replace("[<TIP>]", tipCode);
					s=s.replace("[<TPD>]", tipCode);
					s=s.replace("[<SER>]", serialNumber);
					s=s.replace("[<NUM>]", numberValue);
					s=s.replace("[<PRINTER_TYPE>]", CUtil.IntToString(CDadosCarregados.printerType));
					s = CUtil.FixPath(s);
					if(outFileName !=null)
						outFileName.value =s;
					FileOutputStream fos = new FileOutputStream(s, false);
					pdfDocument.writeTo(fos);
					fos.close();
				}
				else
				{
					// An aborted render may leave a page open. It is finished so the document can
					// be closed, and any failure doing so is ignored.
					try
					{
						pdfDocument.finishPage(page);
					}
					catch(Exception fp)
					{
					}
				}
				pdfDocument.close();
				pdfDocument=null;
				return true;
			}
			catch(Exception e)
			{
				logError(983,"Error creating PDF file!\r\n"+CUtil.GetExceptionMessage(e));
				pdfDocument=null;
				return false;
			}
		}
		logError(984,"Native PDF not supported on this Android version!");
		return false;
	}

	void ensureBufferCapacity(int dataSize)
	{
		// Keeps 10 spare bytes beyond the data and doubles the capacity until that fits. For
		// example, with capacity 1000, length 900 and 300 new bytes, 1210 are needed and the
		// capacity becomes 2000. Existing bytes are copied.
		int minSize=bufferLength+dataSize+10;
		if(minSize>bufferCapacity)
		{
			int newCapacity=bufferCapacity;
			do
			{
				newCapacity*=2;
			} while(bufferLength+dataSize+10>newCapacity);
			
            byte[] newBuffer = new byte[newCapacity];
			System.arraycopy(buffer,0,newBuffer,0,bufferLength);
			buffer=newBuffer;
			bufferCapacity=newCapacity;
			System.gc();
		}
	}

	boolean ensureRoomLabel(double y1,double afterLast)
	{
		if(pageHeight<=0)
			return true;
		double minY;
		
		if(inFrame || footerLine==0 || footerReadPos>=0)
			minY=pageHeight-marginTop-marginBottom;
		else
			minY=footerLine;
		minY+=0.1;
		if(y1==-1)
		{
			if(minY>=currentY+afterLast)
				return true;
		}
		else 
			if(y1==-2)
			{
				if(minY>=currentY+afterLast+lastItemHeight)
					return true;
			}
			else if(minY>=y1+offsetX+afterLast)
				return true;
			// Save current state
		boolean lastBold=bold;
		boolean lastItalic=italic;
		boolean lastUnderline=underline;
		boolean lastInverted=strikeOut;
		String lastFontName=fontName;
		double lastFontSize=fontSize;
		int lastFontColor=foreColor;

		if(!inFrame && footerReadPos<0 && !printFooterLabel())
			return false;
		String paperStart;
		if(CDadosCarregados.printerType == -4)	// ZPL
		{
			writeString("^XZ");
			offsetX=0;
			// Sizes are in dots, millimetres times dotsPerMm. For example, 100 at 8 dots per
			// millimetre gives ^LL800. ^LH already applies the top padding, so offsetY stays 0
			// here.
			paperStart="^XA"+"^MNN"+"^MUD"+"^PON"+"^LL"+CUtil.DoubleToString(pageHeight*scaleFactor,12,0)+"^LH"+CUtil.DoubleToString(marginLeft*scaleFactor,12,0)+","+CUtil.DoubleToString(marginTop*scaleFactor,12,0);
		}
		else
		{
			writeString("PRINT"+crString+lfString);
			// This format has no home offset, so the top padding is carried in offsetY instead.
			offsetX=marginTop;
			paperStart="! "+CUtil.DoubleToString(marginLeft*scaleFactor,12,3)+" 200 200 "+CUtil.DoubleToString(pageHeight*scaleFactor,12,3)+" 1"+crString+lfString;
		}
		// Fill in the pending paper placeholder and open a new one for the next page
		replaceInBuffer("[PAPEL]",paperStart);
		writeString("[PAPEL]");
		currentY=0;
		pageNumber++;
		if(!printHeaderLabel())
			return false;
			// Restore current position
		if(bold!=lastBold)
			bold=lastBold;
		if(italic!=lastItalic)
			italic=lastItalic;
		if(underline!=lastUnderline)
		{
			underline=lastUnderline;
			// Only printer type -3 gets an explicit underline command. Other types just restore
			// the flag.
			if(CDadosCarregados.printerType == -3)
			{
				if(lastUnderline)
					writeString("UNDERLINE ON"+crString+lfString);
				else
					writeString("UNDERLINE OFF"+crString+lfString);
			}
		}
		if(strikeOut!=lastInverted)
			strikeOut=lastInverted;
		if(!fontName.equals(lastFontName) || fontSize!=lastFontSize)
		{
			fontName=lastFontName;
			fontSize=lastFontSize;
			if(CDadosCarregados.printerType == -4)
				applyFontMetrics();
			else
				lineSpacing=getLineHeight();
		}
		if(foreColor!=lastFontColor)
			foreColor=lastFontColor;
		return true;
	}

	boolean runPrintJob(int outputType, String fileName, String outputFileName)
	{
		pageNumber=1;
		currentY=0;
		printEnabled=true;
		appendMode=false;
		inPlaceholder=false;
		suppressed=false;
		inFrame=false;
		headerText="";
		offsetX=0;
		busy=false;
		headerReadPos=-1;
		footerReadPos=-1;
		lineIndex=0;
		dateFormat="YYYY-MM-DD";
		timeFormat="HH:MM:SS";
		decimalSeparator=".";
		groupSep="";
		blankLines=0;
		lineBuffer="";
		String[] commandArgs=new String[60];
		StringHolder command=new StringHolder("");
		IntRef commandArgsCount=new IntRef(0);
		currentLine=1;
		pageHeight=0;
		BmpFileReader pfhandler=new BmpFileReader(500);
		pfhandler.encrypted=debugMode;
		if(debugMode)
			pfhandler.key="xpto";
		if(!pfhandler.open(fileName))
		{
			logError(199,CDadosCarregados.getMessage(0,fileName,1,""));
			return false;
		}
		this.reader=pfhandler;
		if(!processPlainCommand(command, commandArgs, commandArgsCount))
		{
			logError(200,CDadosCarregados.getMessage(4));
			return false;
		}
		if(command.value.equalsIgnoreCase("NI"))
		{
			if(commandArgsCount.value!=1)
			{
				logError(201,CDadosCarregados.getMessage(5,"NI",-1,""));
				return false;
			}
			if(copies<0)
				copies=CUtil.StringToInt(commandArgs[0]);
			if(!processPlainCommand(command, commandArgs, commandArgsCount))
			{
				logError(202,CDadosCarregados.getMessage(4));
				return false;
			}
		}
		
		if(command.value.equalsIgnoreCase("PR"))
		{
/* Ignores conversion factor for console files */		
			if(!processPlainCommand(command, commandArgs, commandArgsCount))
			{
				logError(203,CDadosCarregados.getMessage(4));
				return false;
			}
		}
		resetSavedValues();
		originX=0;
		originY=0;
		if(command.value.equalsIgnoreCase("PP"))
		{
			pageWidth=CUtil.StringToDouble(commandArgs[0]);
			pageHeight=CUtil.StringToDouble(commandArgs[1]);
			marginLeft=CUtil.StringToDouble(commandArgs[2]);
			marginTop=CUtil.StringToDouble(commandArgs[3]);
			marginRight=CUtil.StringToDouble(commandArgs[4]);
			marginBottom=CUtil.StringToDouble(commandArgs[5]);
			ppPageHeight=pageHeight;
			int cpm;
			if(marginTop>0)	// Top margin as blank lines
			{	
				// With a fractional value the loop rounds up. For example, 2.5 yields three lines.
				// The left padding below is truncated to whole spaces.
				for(cpm=0;cpm<marginTop;cpm++)
					lineBuffer=lineBuffer+" "+newLineString;
			}
			if(marginLeft>0)
				lineBuffer=lineBuffer+CUtil.Repeat(" ",(int)marginLeft);
			if(!processPlainCommand(command, commandArgs, commandArgsCount))
			{
				logError(204,CDadosCarregados.getMessage(4));
				return false;
			}
		}
		while(!command.value.equalsIgnoreCase("EF"))
		{
			if(!printEnabled)
			{
				if(!processPlainCommand(command, commandArgs, commandArgsCount))
				{
					logError(209,CDadosCarregados.getMessage(10));
					return false;
				}
				continue;
			}
			if(!processPlainCommand(command, commandArgs, commandArgsCount))
			{
				logError(211,CDadosCarregados.getMessage(10));
				return false;
			}
		}
		
		// Pads with empty lines until currentLineNum, which starts at 1, reaches the page height
		// minus top padding. maxLine extra line ends and the end-of-job marker follow.
		if(pageHeight>0)	// Fill the rest of the page with empty lines
		{
			while(currentLine< pageHeight-marginTop)
			{
				lineBuffer=lineBuffer+newLineString;
				currentLine++;
			}
		}
		int n;
		for(n=0;n<blankLines;n++)
			lineBuffer+=newLineString;
		lineBuffer=lineBuffer+ CDadosCarregados.endOfJob;
		
		// An aborted job sends and writes nothing and still reports success.
		if(aborted)
		{
			pfhandler.close();
			return true;
		}
		if(outputFileName.equals(""))
		{
			int timesOpenFailed=0;
			while(true)
			{
				if(CDadosCarregados.connectionType != 4 && CDadosCarregados.connectionType != 5)
				{
					// For connection types other than 4 and 5, data is sent only when outputType
					// is 0. Any other value sends nothing but still succeeds.
					if(outputType==0)
					{
						StringHolder tmp=new StringHolder("");
						if(!openConnection(tmp))
						{
							// Opening is retried every 3 seconds, up to bitmapCount + 1 attempts
							// in all, before the job fails.
							if(timesOpenFailed>=bitmapCount)
							{
								logError(214,CDadosCarregados.getMessage(15)+"\r\n"+tmp.value);
								pfhandler.close();
								return false;
							}
							CUtil.Sleep(3000);
							timesOpenFailed++;
							continue;
						}
					}
				}
				else
				{
					StringHolder tmp=new StringHolder("");
					if(!openNetworkConnection(tmp))
					{
						if(timesOpenFailed>=bitmapCount)
						{
							logError(212,CDadosCarregados.getMessage(15)+"\r\n"+tmp.value);
							pfhandler.close();
							return false;
						}
						CUtil.Sleep(3000);
						timesOpenFailed++;
						continue;
					}
				}
				// Send the output in blocks of 100 characters
				int k=0;
				String tmp2="";
				while(true)
				{
					tmp2=CUtil.Mid(lineBuffer,k*100,100);
					if(tmp2.equals(""))
					{
						if(CDadosCarregados.connectionType != 4 && CDadosCarregados.connectionType != 5)
						{
							if(outputType==0)
							{
								if(CDadosCarregados.sendDelay<=0)
									CUtil.Sleep(250);
								else
									CUtil.Sleep(CDadosCarregados.sendDelay);
								closeConnection();
							}
							break;
						}
						if(CDadosCarregados.sendDelay<=0)
							CUtil.Sleep(250);
						else
							CUtil.Sleep(CDadosCarregados.sendDelay);
						disconnect();
						break;
					}
					if(CDadosCarregados.connectionType != 4 && CDadosCarregados.connectionType != 5)
					{
						if(outputType==0)
						{
							StringHolder tmp=new StringHolder("");
							if(!writeBytesToPort(CUtil.StringToBytes(tmp2),0,tmp2.length(),tmp))
							{
								logError(603,CDadosCarregados.getMessage(21)+"\r\n"+tmp.value);
								pfhandler.close();
								closeConnection();
								return false;
							}
							if(CDadosCarregados.sendDelay<=0)
								CUtil.Sleep(250);
							else
								CUtil.Sleep(CDadosCarregados.sendDelay);
						}
					}
					else
					{
						if(!writeStringDirect(tmp2))
						{
							logError(213,CDadosCarregados.getMessage(21));
							disconnect();
							pfhandler.close();
							return false;
						}
						if(CDadosCarregados.sendDelay<=0)
							CUtil.Sleep(250);
						else
							CUtil.Sleep(CDadosCarregados.sendDelay);
					}
					
					k++;
				}
				break;
			}
		}
		else
		{
			FileOutputStream fos;
			try
			{
				fos=new FileOutputStream(outputFileName);
			}
			catch(Exception fnf)
			{
				logError(717,"Unable to open output file!");
				pfhandler.close();
				return false;
			}
			byte[] data=CUtil.StringToBytes(lineBuffer);
			try
			{
				fos.write(data);
			}
			catch(Exception ioex)
			{
				logError(718,"Unable to write to output file!");
				try{fos.close();}catch(Exception fnfex){}
				pfhandler.close();
				return false;
			}
			try{fos.close();}catch(Exception fnfex){}
		}
		pfhandler.close();
		if(--copies>0)
			return runPrintJob(outputType, fileName, outputFileName);
		return true;
	}

	/**
	 * Clamps the index to 0..99 and returns the clamped value. A negative index gives 0 without
	 * growing anything. An index of 150 gives 99 and grows every field array to 100 entries.
	 */
	int ensureFieldCapacity(int idx)
	{
		int c=idx;
		if(c<0)
			return 0;
		if(c>99)
			c=99;
		// All eight parallel arrays are rebuilt together, so each keeps length count. New slots
		// get -1 for the integer arrays, "" for strings, false, 0 and null data.
		if(c>=count)
		{	// Enlarge arrays
			int size=c+1;
			ElementDef[] newSections=new ElementDef[size];
			int[] newListReadPos=new int[size];
			double[] newListSteps=new double[size];
			boolean[] newListOpen=new boolean[size];
			String[] newListTexts=new String[size];
			int[] newPageReadPos=new int[size];
			boolean[] newPageOpen=new boolean[size];
			String[] newPageTexts=new String[size];
			int n;
			
			for(n=0;n<count;n++)
			{
				newSections[n]=new ElementDef();
				newSections[n].kind=sections[n].kind;
				newSections[n].start=sections[n].start;
				newSections[n].length=sections[n].length;
				newSections[n].dataCursor=sections[n].dataCursor;
				newSections[n].flags=sections[n].flags;
				newSections[n].extra=sections[n].extra;
				newListReadPos[n]=listReadPos[n];
				newListSteps[n]=listSteps[n];
				newListOpen[n]=listOpen[n];
				newListTexts[n]=listTexts[n];
				newPageReadPos[n]=pageReadPos[n];
				newPageOpen[n]=pageOpen[n];
				newPageTexts[n]=pageTexts[n];
			}
			while(n<size)
			{
				newSections[n]=new ElementDef();
				newSections[n].dataCursor=null;
				newListReadPos[n]=-1;
				newListSteps[n]=0;
				newListOpen[n]=false;
				newListTexts[n]="";
				newPageReadPos[n]=-1;
				newPageOpen[n]=false;
				newPageTexts[n]="";
				n++;
			}
			sections=newSections;
			listReadPos =newListReadPos;
			listSteps=newListSteps;
			listOpen=newListOpen;
			listTexts=newListTexts;
			pageReadPos=newPageReadPos;
			pageOpen=newPageOpen;
			pageTexts=newPageTexts;
			count =size;
			System.gc();
		}
		return c;
	}


   /**<p>Close the streams and the TCP or Bluetooth socket, if open.</p>
    *
    * @return always true
    */
   boolean disconnect()
   {
      // When neither socket is open, the streams are left as they are.
      if(tcpSocket==null && bluetoothSocket==null)
         return true;

      if(outputStream!=null)
      {
         try
         {
            // Flush before close so buffered print data still reaches the printer.
            outputStream.flush();
            outputStream.close();
         }
         catch(Exception ex)
         {}

         outputStream=null;
      }

      if(inputStream!=null)
      {
         try
         {
            inputStream.close();
         }
         catch(Exception ex)
         {}

         inputStream=null;
      }

      if(tcpSocket!=null)
      {
         try
         {
            // Each shutdown and close step has its own try block, so a failure in one does not
            // skip the rest.
            tcpSocket.shutdownInput();
         }
         catch(Exception ex)
         {}

         try
         {
            tcpSocket.shutdownOutput();
         }
         catch(Exception ex)
         {}

         try
         {
            tcpSocket.close();
         }
         catch(Exception ex)
         {}

         // Fields are cleared so a second call, or a later openNetworkConnection, starts from a closed
         // state.
         tcpSocket=null;
      }

      if(bluetoothSocket!=null)
      {
         try
         {
            bluetoothSocket.close();
         }
         catch(Exception ex)
         {}

         bluetoothSocket=null;
      }

      return true;
   }

   boolean printLabel(String printerType,String fileName)
   {
      String[] args=new String[60];
      BmpFileReader fileReader=new BmpFileReader(500);
      FileOutputStream fileOutputStream;

      fileReader.encrypted=debugMode;
      if(fileReader.encrypted)
         fileReader.key="xpto";

      pageNumber=1;
      currentY=0;
      printEnabled=true;
      appendMode=false;
      inPlaceholder=false;
      suppressed=false;
      inFrame=false;
      headerText="";
      offsetX=0;
      busy=false;
      tempFileCounter=0;
      lastItemHeight=0;
      headerReadPos=-1;
      footerReadPos=-1;
      lineIndex=0;
      dateFormat="YYYY-MM-DD";
      timeFormat="HH:MM";
      decimalSeparator=".";
      groupSep="";
      bufferLength=0;
      if(CDadosCarregados.printerType==-4)
      {
         fontName="D";
         fontSize=1.25;
         lineSpacing=2.25;
      }
      else
      {
         fontName="0";
         fontSize=3;
      }

      StringHolder command=new StringHolder("");
      IntRef cmdArgs=new IntRef(0);

      if(!fileReader.open(printerType))
      {
         logError(180,CDadosCarregados.getMessage(0,printerType,1,""));
         return false;
      }

      reader=fileReader;

      // The layout must open with its header commands in the order NI, PR, PP. Each is optional,
      // and each one found reads the next command before the following check.
      if(!processLabelCommand(command,args,cmdArgs))
      {
         logError(181,CDadosCarregados.getMessage(4));
         fileReader.close();
         return false;
      }

      if(command.value.equalsIgnoreCase("NI"))
      {
         if(cmdArgs.value!=1)
         {
            logError(182,CDadosCarregados.getMessage(5,"NI",-1,""));
            fileReader.close();
            return false;
         }

         // Copies is taken from NI only while it is still negative, so the recursive calls for
         // further copies keep the decremented count instead of reloading it.
         if(copies<0)
            copies=CUtil.StringToInt(args[0]);

         if(!processLabelCommand(command,args,cmdArgs))
         {
            logError(183,CDadosCarregados.getMessage(4));
            fileReader.close();
            return false;
         }
      }

      // Default resolution when the layout has no PR command; every millimetre value is multiplied
      // by it.
      scaleFactor=8;

      if(command.value.equalsIgnoreCase("PR"))
      {
         if(cmdArgs.value!=1)
         {
            logError(184,CDadosCarregados.getMessage(5,"PR",-1,""));
            fileReader.close();
            return false;
         }

         scaleFactor=CUtil.StringToInt(args[0]);

         if(!processLabelCommand(command,args,cmdArgs))
         {
            logError(185,CDadosCarregados.getMessage(4));
            fileReader.close();
            return false;
         }
      }

      // CPCL's line height is the font's dots at this label's own resolution
      if(CDadosCarregados.printerType!=-4)
         lineSpacing=getLineHeight();

      resetSavedValues();
      originX=0;
      originY=0;

      if(command.value.equalsIgnoreCase("PP"))
      {
         if(cmdArgs.value!=6)
         {
            logError(186,CDadosCarregados.getMessage(5,"PP",-1,""));
            fileReader.close();
            return false;
         }

         if(!args[1].equals("0"))
         {
            String height=args[1];
         }

         pageWidth=CUtil.StringToDouble(args[0]);
         pageHeight=CUtil.StringToDouble(args[1]);
         marginLeft=CUtil.StringToDouble(args[2]);
         marginTop=CUtil.StringToDouble(args[3]);
         marginRight=CUtil.StringToDouble(args[4]);
         marginBottom=CUtil.StringToDouble(args[5]);
         ppPageHeight=pageHeight;
         // placeholder, replaced by the label header once the label height is known
         writeString("[PAPEL]");
         // CPCL has no home offset: the top margin goes into offsetX, as after each page break
         if(CDadosCarregados.printerType!=-4)
            offsetX=marginTop;

         if(CDadosCarregados.printerType==-4)
         {
            applyFontMetrics();
         }

         if(!processLabelCommand(command,args,cmdArgs))
         {
            logError(187,CDadosCarregados.getMessage(4));
            fileReader.close();
            return false;
         }
      }

      // Commands are read until EF. Any read failure closes the layout file and ends the print
      // with false.
      for(;;)
      {
         if(command.value.equalsIgnoreCase("EF"))
            break;

         if(!printEnabled)
         {
            if(!processLabelCommand(command,args,cmdArgs))
            {
               logError(192,CDadosCarregados.getMessage(10));
               fileReader.close();
               return false;
            }
         }
         else
         {
            if(!processLabelCommand(command,args,cmdArgs))
            {
               logError(194,CDadosCarregados.getMessage(10));
               fileReader.close();
               return false;
            }
         }
      }

      if(CDadosCarregados.printerType==-4)
      {
         writeString("^XZ");
      }
      else
         writeString("PRINT"+crString+lfString);

      // The header is built only after the loop because, when paperHeight is 0, it depends on how
      // far the content went. For printerType -4 the label length is
      // (marginTop+currentY+lineSpacing)*dotsPerMm+1, e.g. (2+30+2.25)*8+1 = 275. Otherwise the
      // height field is (currentY+lineSpacing+1)*dotsPerMm, e.g. (30+3+1)*8 = 272. A nonzero
      // paperHeight is used as given, times dotsPerMm.
      replaceInBuffer("[PAPEL]",
         CDadosCarregados.printerType==-4 ?
         (pageHeight==0 ? "^XA"+"^MNN"+"^MUD"+"^PON"+"^LL"+CUtil.DoubleToString((marginTop+currentY+lineSpacing)*scaleFactor+1,12,0)+"^LH"+CUtil.DoubleToString(marginLeft*scaleFactor,12,0)+","+CUtil.DoubleToString(marginTop*scaleFactor,12,0) :
                     "^XA"+"^MNN"+"^MUD"+"^PON"+"^LL"+CUtil.DoubleToString(pageHeight*scaleFactor,12,0)+"^LH"+CUtil.DoubleToString(marginLeft*scaleFactor,12,0)+","+CUtil.DoubleToString(marginTop*scaleFactor,12,0)) :
         (pageHeight==0 ? "!"+" "+CUtil.DoubleToString(marginLeft*scaleFactor,12,3)+" 200 200 "+CUtil.DoubleToString((currentY+lineSpacing+1)*scaleFactor,12,3)+" 1"+crString+lfString :
                  "!"+" "+CUtil.DoubleToString(marginLeft*scaleFactor,12,3)+" 200 200 "+CUtil.DoubleToString(pageHeight*scaleFactor,12,3)+" 1"+crString+lfString));

      fileReader.close();
      // An aborted run still closes the layout and reports success, but nothing is written to a
      // file or sent to the printer.
      if(aborted)
         return true;

      if(!fileName.equals(""))
      {
         try
         {
            fileOutputStream=new FileOutputStream(fileName);
         }
         catch(Exception ex)
         {
            logError(715,"Unable to open output file!");
            fileReader.close();
            return false;
         }

         CUtil.StringToBytes(lineBuffer);

         try
         {
            fileOutputStream.write(buffer,0,bufferLength);
         }
         catch(Exception ex)
         {
            logError(716,"Unable to write to output file!");
            try
            {
               fileOutputStream.close();
            }
            catch(Exception ex2)
            {}
            fileReader.close();
            return false;
         }

         try
         {
            fileOutputStream.close();
         }
         catch(Exception ex)
         {}
      }
      else
      {
         // An empty file name sends the buffer to the printer instead. The timeout falls back to
         // 10 when printerTimeout is zero or negative.
         if(!flushBuffer(512,CDadosCarregados.sendDelay>0 ? CDadosCarregados.sendDelay : 10))
            return false;
      }

      // Each extra copy re-reads and re-sends the whole layout through a recursive call. With
      // copies at 3 the label is produced three times, two calls deep.
      if(--copies>0)
         return printLabel(printerType,fileName);

      return true;
   }

   /**<p>Grow the text buffer, doubling its capacity, until it can hold
    * the given number of extra characters.</p>
    *
    * @param extra number of characters to add
    */
   void ensureCapacity(int extra)
   {
      int newCapacity=bufferCap;

      // Ten spare characters are always kept beyond the requested size. Example: textLength 100,
      // extra 30, capacity 128 needs 140, so the capacity doubles to 256. textCapacity must be
      // positive, or doubling cannot reach the target.
      if(bufferLen+extra+10>newCapacity)
      {
         do
         {
            newCapacity*=2;
         }
         while(bufferLen+extra+10>newCapacity);

         char[] newBuffer=new char[newCapacity];
         System.arraycopy(charBuffer,0,newBuffer,0,bufferLen);
         charBuffer=newBuffer;
         bufferCap=newCapacity;
      }
   }

   /**<p>Copy a String's contents to a new String and return it.</p>
    *
    * @param offset not used
    * @param s the string to be put in the new String
    * @return the new String
    */
   String copyString(int offset,String s)
   {
      String result="";
      int len=s.length();
      char c;

      for(int i=0;i<len;++i)
      {
         c=s.charAt(i);
         result+=s.charAt(i);
      }

      return result;
   }

   /**<p>Check whether any entry of pageOpen is set.</p>
    *
    * @return true if at least one of the first fieldCount entries is set
    */
   boolean hasDynamicFields()
   {
      int i;

      for(i=0;i<count;++i)
         if(pageOpen[i])
            return true;

      return false;
   }

   /**<p>Truncate a text so that it fits the given width with the current font.</p>
    *
    * @param s text to truncate
    * @param width available width
    * @return the text, cut if it doesn't fit
    */
   String truncateToWidth(String s,double width)
   {
      double charWidth=1.0;

      // A fontSize of 0 uses the fixed dot width given for each font. Any other size is fontSize
      // in dots plus that font's gap.
      if(fontName.equalsIgnoreCase("A"))
      {
         if(fontSize==0.0)
            charWidth=6.0/(float)scaleFactor;
         else
            charWidth=(fontSize*scaleFactor+1.0)/(float)scaleFactor;
      }
      else if(fontName.equalsIgnoreCase("B"))
      {
         if(fontSize==0.0)
            charWidth=9.0/(float)scaleFactor;
         else
            charWidth=(fontSize*scaleFactor+2.0)/(float)scaleFactor;
      }
      else if(fontName.equalsIgnoreCase("C"))
      {
         if(fontSize!=0.0)
            charWidth=(fontSize*scaleFactor+2.0)/(float)scaleFactor;
         else
            charWidth=12.0/(float)scaleFactor;
      }
      else if(fontName.equalsIgnoreCase("D"))
      {
         if(fontSize!=0.0)
            charWidth=(fontSize*scaleFactor+2.0)/(float)scaleFactor;
         else
            charWidth=12.0/(float)scaleFactor;
      }
      else if(fontName.equalsIgnoreCase("E"))
      {
         if(fontSize==0.0)
            charWidth=20.0/(float)scaleFactor;
         else
            charWidth=(fontSize*scaleFactor+5.0)/(float)scaleFactor;
      }
      else if(fontName.equalsIgnoreCase("F"))
      {
         if(fontSize==0.0)
            charWidth=16.0/(float)scaleFactor;
         else
            charWidth=(fontSize*scaleFactor+3.0)/(float)scaleFactor;
      }
      else if(fontName.equalsIgnoreCase("G"))
      {
         if(fontSize==0.0)
            charWidth=48.0/(float)scaleFactor;
         else
            charWidth=(fontSize*scaleFactor+8.0)/(float)scaleFactor;
      }
      else if(fontName.equalsIgnoreCase("H"))
      {
         if(fontSize!=0.0)
            charWidth=(fontSize*scaleFactor+6.0)/(float)scaleFactor;
         else
            charWidth=19.0/(float)scaleFactor;
      }

      // One character fewer than fits is kept as a margin. Example: font A, fontSize 3, dotsPerMm
      // 8 gives charWidth (24+1)/8 = 3.125, so a width of 50 allows floor(16)-1 = 15 characters.
      // An unknown fontCode keeps charWidth at 1.0.
      int maxChars=(int)Math.floor(width/charWidth)-1;
      return s.length()>maxChars ? CUtil.Left(s,maxChars) : s;
   }

   /**<p>Pad a number's text with zeros up to the given number of decimals,
    * adding the decimal point if missing.</p>
    *
    * @param s number text
    * @param decimals number of decimals wanted
    * @return padded text
    */
   String padDecimals(String s,int decimals)
   {
      if(decimals==0)
         return s;

      // Only the missing decimals are added. "3.5" with 2 becomes "3.50", and "7" with 2 becomes
      // "7.00". A text with more decimals than wanted is returned unchanged, not cut.
      int pos=s.indexOf('.');
      if(pos<0)
         s=s+".";
      else
         decimals-=s.length()-pos-1;

      for(int i=0;i<decimals;++i)
         s=s+"0";

      return s;
   }

   /**<p>Check whether any entry of listOpen is set.</p>
    *
    * @return true if at least one of the first fieldCount entries is set
    */
   boolean hasStaticFields()
   {
      int i;

      for(i=0;i<count;++i)
         if(listOpen[i])
            return true;

      return false;
   }

   /**<p>Replace the bracketed tokens of a text by their current values.</p>
    *
    * @param s text to expand, replaced by the result
    * @return true if expanded, false if the text has neither SELECT nor '{', or a bracket isn't closed
    */
   boolean expandTokens(StringHolder s)
   {
      StringBuilder result=new StringBuilder();
      int i,vIndex;
      char c;
      String pt2;
      String str="";
      StringHolder date,time;

      // A text with neither SELECT nor '{' is left untouched and false is returned. The SELECT
      // test ignores case.
      if(s.value.toUpperCase().indexOf("SELECT")<0 && s.value.indexOf('{')<0)
         return false;

      for(i=0;i<s.value.length();++i)
      {
         c=s.value.charAt(i);
         if(c=='[')
         {
            ++i;
            pt2="";
            while(i<s.value.length())
            {
               c=s.value.charAt(i);
               if(c==']')
                  break;

               pt2+=String.valueOf(c);
               ++i;
            }
            // An unclosed '[' returns false with s.value unchanged, even if earlier tokens were
            // already expanded into the local result.
            if(c!=']')
               return false;

            if(pt2.equalsIgnoreCase("<DA>"))
            {
               date=new StringHolder("");
               CUtil.GetCurrentDateTime(date,new StringHolder(""));
               str=date.value;
            }
            else if(pt2.equalsIgnoreCase("<HA>"))
            {
               date=new StringHolder("");
               time=new StringHolder("");
               CUtil.GetCurrentDateTime(date,time);
               str=time.value;
            }
            else if(pt2.equalsIgnoreCase("<EXR>"))
               str=exrValue;
            else if(pt2.equalsIgnoreCase("<TIP>"))
               str=tipCode;
            else if(pt2.equalsIgnoreCase("<TPD>"))
               str=tipCode;
            else if(pt2.equalsIgnoreCase("<SER>"))
               str=serialNumber;
            else if(pt2.equalsIgnoreCase("<NUM>"))
               str=numberValue;
            else if(pt2.equalsIgnoreCase("<PRINTER_TYPE>"))
               str=CUtil.IntToString(CDadosCarregados.printerType);
            else if(CUtil.Left(pt2,3).equals("<MM") && CUtil.Right(pt2,1).equals(">"))
            {
               // The <MM prefix must match exactly in upper case, unlike <RVAR. Indexes outside
               // 0..99 give an empty text, so variables must hold at least 100 entries.
               vIndex=CUtil.StringToInt(CUtil.Between("<MM",pt2,">",false));

               //
               // Check index
               //
               if(vIndex>=0 && vIndex<100)
                  str=variables[vIndex];
               else
                  str="";
            }
            else if(CUtil.Left(pt2,5).equalsIgnoreCase("<RVAR") && CUtil.Right(pt2,1).equals(">"))
            {
               // Both <RVAR(n)> and <RVARn> are accepted.
               if(CUtil.Left(pt2,6).equalsIgnoreCase("<RVAR(") && CUtil.Right(pt2,2).equals(")>"))
                  vIndex=CUtil.StringToInt(CUtil.Between("<RVAR(",pt2,")>",false));
               else
                  vIndex=CUtil.StringToInt(CUtil.Between("<RVAR",pt2,">",false));

               //
               // Check index
               //
               if(vIndex>=0 && vIndex<100)
                  str=variables[vIndex];
               else
                  str="";
            }

            result.append(str);
         }
         else
            result.append(c);
      }

      s.value=result.toString();

      return true;
   }

   /**<p>Open the Bluetooth or TCP connection to the printer and its streams.</p>
    *
    * @param error receives the error message on failure
    * @return true if success
    */
   boolean openNetworkConnection(StringHolder error)
   {
      // Connection type 5 uses Bluetooth. Every other value goes through TCP, using printerAddress
      // and printerPort.
      if(CDadosCarregados.connectionType==5)
      {
         BluetoothAdapter adapter=CDadosCarregados.bluetoothAdapter;
         if(adapter==null)
         {
            error.value="Error retrieving Bluetooth Adapter instance!";
            return false;
         }

         if(!adapter.isEnabled())
         {
            error.value="Bluetooth Adapter is disabled!";
            return false;
         }

         // checkBluetoothAddress accepts only upper-case, colon-separated addresses, so dashes and
         // lower case from the setting are normalised first.
         String address=CDadosCarregados.printerAddress.replace('-',':').toUpperCase().trim();
         if(!BluetoothAdapter.checkBluetoothAddress(address))
         {
            error.value="Invalid Bluetooth MAC address!";
            return false;
         }

         BluetoothDevice device=adapter.getRemoteDevice(address);
         if(device==null)
         {
            error.value="Error connecting to Bluetooth device!";
            return false;
         }

         BluetoothSocket socket=CUtil.ConnectBluetooth(adapter,device,CDadosCarregados.bluetoothMode,error);
         if(socket==null)
         {
            // The detail from connectBluetooth is kept after the general message.
            error.value="Error connecting to Bluetooth device!\r\n"+error.value;
            return false;
         }

         bluetoothSocket=socket;

         try
         {
            outputStream=socket.getOutputStream();
         }
         catch(Exception ex)
         {
            disconnect();
            error.value="Error retrieving outputstream!\r\n"+ex.getMessage();
            return false;
         }

         try
         {
            inputStream=bluetoothSocket.getInputStream();
         }
         catch(Exception ex)
         {
            try
            {
               outputStream.close();
            }
            catch(Exception ex2)
            {}
            disconnect();
            error.value="Error retrieving inputstream!\r\n"+ex.getMessage();
            return false;
         }
      }
      else
      {
         int port,pos1,pos2;
         String str;
         boolean valid;
         byte[] addr=new byte[4];
         String hostName=CDadosCarregados.printerAddress;
         InetSocketAddress socketAddress;

         port=CUtil.StringToInt(CDadosCarregados.printerPort);

         // Use the address as dotted IPv4 if it is one, else resolve it as a host name
         pos1=hostName.indexOf('.');
         valid=false;

         if(pos1>0)
         {
            str=CUtil.Left(hostName,pos1);
            if(!str.equals("") && CUtil.IsNumeric(str,str.length()) && CUtil.StringToInt(str)>=0 &&
               CUtil.StringToInt(str)<=255)
            {
               addr[0]=(byte)CUtil.StringToInt(str);
               pos2=hostName.indexOf('.',pos1+1);
               if(pos2>0)
               {
                  str=CUtil.Mid(hostName,pos1+1,pos2-pos1-1);
                  if(!str.equals("") && CUtil.IsNumeric(str,str.length()) && CUtil.StringToInt(str)>=0 &&
                     CUtil.StringToInt(str)<=255)
                  {
                     addr[1]=(byte)CUtil.StringToInt(str);
                     pos1=pos2;
                     pos2=hostName.indexOf('.',pos1+1);
                     if(pos2>0)
                     {
                        str=CUtil.Mid(hostName,pos1+1,pos2-pos1-1);
                        if(!str.equals("") && CUtil.IsNumeric(str,str.length()) && CUtil.StringToInt(str)>=0 &&
                           CUtil.StringToInt(str)<=255)
                        {
                           addr[2]=(byte)CUtil.StringToInt(str);
                           str=CUtil.Mid(hostName,pos2+1);
                           if(!str.equals("") && CUtil.IsNumeric(str,str.length()) && CUtil.StringToInt(str)>=0 &&
                              CUtil.StringToInt(str)<=255)
                           {
                              addr[3]=(byte)CUtil.StringToInt(str);
                              valid=true;
                           }
                        }
                     }
                  }
               }
            }
         }

         if(valid)
         {
            try
            {
               socketAddress=new InetSocketAddress(InetAddress.getByAddress(addr),port);
            }
            catch(Exception ex)
            {
               error.value="Unable to connect to host!\r\n"+ex.getMessage();
               return false;
            }
         }
         else
         {
            try
            {
               socketAddress=new InetSocketAddress(InetAddress.getByName(hostName),port);
            }
            catch(Exception ex)
            {
               error.value="Unable to connect to host!\r\n"+ex.getMessage();
               return false;
            }
         }

         tcpSocket=new Socket();
         try
         {
            // Connect timeout is 10 seconds.
            tcpSocket.connect(socketAddress,10000);
         }
         catch(Exception ex)
         {
            tcpSocket=null;
            error.value="Error connecting the socket!\r\n"+ex.getMessage();
            return false;
         }

         try
         {
            // Close lingers up to 10 seconds so pending data can be sent, and each read gives up
            // after 10 seconds.
            tcpSocket.setSoLinger(true,10);
            tcpSocket.setSoTimeout(10000);
         }
         catch(Exception ex)
         {
            disconnect();
            error.value="Error configuring the socket!\r\n"+ex.getMessage();
            return false;
         }

         try
         {
            outputStream=tcpSocket.getOutputStream();
         }
         catch(IOException ex)
         {
            disconnect();
            error.value="Error retrieving outputstream!\r\n"+ex.getMessage();
            return false;
         }

         try
         {
            inputStream=tcpSocket.getInputStream();
         }
         catch(IOException ex)
         {
            // The output stream is closed first because disconnect returns early once both socket
            // fields are null.
            try
            {
               outputStream.close();
            }
            catch(IOException ex2)
            {}
            disconnect();
            error.value="Error retrieving inputstream!\r\n"+ex.getMessage();
            return false;
         }
      }

      return true;
   }

   /**<p>Run a SQL statement and store its result in the given element,
    * closing the element's previous cursor first.</p>
    *
    * @param e element that receives the result
    * @param appIndex application index
    * @param sql SQL statement to execute
    * @return empty string if success, else error message
    */
   String fetchRecord(ElementDef e,int appIndex,String sql)
   {
      // The previous cursor is closed only when the element owns it. A shared cursor is only
      // dropped from the element.
      if(e.dataCursor!=null)
      {
         if(!e.shared)
            e.dataCursor.close();

         e.dataCursor=null;
      }

      PrinterSession cursor=new PrinterSession();
      // On failure here or in execute, the element is left with no cursor, and its row and column
      // counts keep their old values.
      if(!cursor.open(printerName,CUtil.IntToString(appIndex),"",true))
         return CDadosCarregados.getMessage(18);
      if(!cursor.execute(sql))
         return cursor.lastError;
      // The element owns the cursor only when the session would otherwise have had to close it.
      e.shared=!cursor.closeRequired;
      // With no rows the element keeps a null cursor, though the counts are still set.
      if(cursor.getRowCount()>0)
         e.dataCursor=cursor.getDataCursor();
      e.rowCount=cursor.getRowCount();
      e.columnCount=cursor.getColumnCount();
      // -1 places the element before its first row.
      e.currentRow=-1;
      // The element now holds the cursor, so the session's reference is cleared before the session
      // is closed.
      cursor.dataCursor=null;
      cursor.close();

      return "";
   }


	boolean printBlockField(String textValue, String alignment,
			String xPosition, String yPosition, String widthStr) {
		String text = "";
		double alignShift = 0;
		double leftX = 0;
		int paddedLen = 0;
	
		if (alignment.equalsIgnoreCase("R")) {
			paddedLen = CUtil.StringToInt(widthStr);
			text = padOrTrimText(textValue, paddedLen);
			alignShift = (CUtil.StringToDouble(widthStr) - measureTextWidth(text)) * scaleFactor;
			double dblTotal = (CUtil.StringToDouble(xPosition)) * scaleFactor;
			if (alignShift > 0) {
				if ((dblTotal + alignShift) < 0) {
					alignShift = 0;
				}
			}
		} else {
			if (alignment.equalsIgnoreCase("C")) {
				text = fitText(textValue, CUtil.StringToInt(widthStr));
				alignShift = (CUtil.StringToDouble(widthStr) - measureTextWidth(text)) * scaleFactor;
				leftX = (CUtil.StringToDouble(xPosition)) * scaleFactor;
				if ((alignShift > 0) && ((alignShift + leftX) < 0)) {
					alignShift = 0;
				}
				alignShift = alignShift / 2;
			} else {
				text = fitTextBasic(textValue, CUtil.StringToInt(widthStr));
			}
		}
		String esc = String.valueOf((char)27);
		int y = CUtil.StringToInt(yPosition);
		double lineOffset;
		if (y >= 0) {
			lineOffset = Math.floor(CUtil.StringToDouble(yPosition) + offsetX - currentY);
			if (lineOffset < 0) {
				lineOffset = 0;
			}
			if (lineOffset > 0) {
				// Feed the paper in steps of at most 255 dots
				while (lineOffset > 0) {
					double slice = Math.min(Math.floor(255/scaleFactor), lineOffset);
					this.writeString(esc+"3"+ toLittleEndianWord((int)(scaleFactor * slice))+"\n");
					lineOffset -= slice;
					currentY += slice;
				}
				this.writeString(esc+"2");
			}
		} else {
			if (y != -1) {
				this.writeString("\n");
			}
		}
		int xPos = (int)((marginLeft + CUtil.StringToDouble(xPosition)) * scaleFactor + alignShift);
		this.writeString(esc+"$" +this.toLittleEndianWord(xPos));
		this.writeString(text);
		return true;
	}

	// Little-endian value of the first count chars of s
	long packBytes(String s, int count)
	{
		long val = 0;
		long base;
		long i;
		long index;
		index = 0;
		while (index < count)
		{
			base = s.charAt((int)index);
			for (i = 0; i < index; i++) {
				base = base * 256;
			}
			val = val + base;
			index++;
		}
		return val;
	}

	boolean readTag(StringHolder tagName, String[] args, IntRef argCount, StringHolder textContent) {
		CharCursor cursor = new CharCursor('\u0000');

		if (!nextChar(cursor)) {
			return false;
		}
		while (cursor.ch != '<') {
			if (!nextChar(cursor)) {
				return false;
			}
		}
		tagName.value = "";
		if (!nextChar(cursor)) {
			return false;
		}
		char ch = cursor.ch;
		if (!(ch == '>' || ch == ' ')) {
			tagName.value = String.valueOf(cursor.ch);
			if (cursor.ch == '/') {
				if (!nextChar(cursor)) {
					return false;
				}
				ch = cursor.ch;
				if (ch == '>' || ch == ' ') {
					return false;
				}
				tagName.value += String.valueOf(cursor.ch);
			}
			if (!nextChar(cursor)) {
				return false;
			}
			ch = cursor.ch;
			if (!(ch == '>' || ch == ' ')) {
				tagName.value += String.valueOf(cursor.ch);
				argCount.value = 0;
				if (!nextChar(cursor)) {
					return false;
				}
				ch = cursor.ch;
				if (ch == '>') {
					expandShortcut(tagName, args, argCount, textContent);
					return true;
				}
				if (ch != ' ') {
					return false;
				}
				while (cursor.ch != '>') {
					if (!nextChar(cursor)) {
						return false;
					}
					boolean argDone = false;
					bufferLen = 0;
					while (true) {
						ch = cursor.ch;
						if (ch == '>' || ch == ' ') {
							argDone = false;
							break;
						}
						if (ch == '"') {
							if (!nextChar(cursor)) {
								return false;
							}
							while (cursor.ch != '"') {
								ensureCapacity(1);
								charBuffer[bufferLen] = cursor.ch;
								bufferLen = bufferLen + 1;
								if (!nextChar(cursor)) {
									return false;
								}
							}
							argDone = true;
							break;
						}
						if (ch == '\'') {
							if (!nextChar(cursor)) {
								return false;
							}
							while (cursor.ch != '\'') {
								ensureCapacity(1);
								charBuffer[bufferLen] = cursor.ch;
								bufferLen = bufferLen + 1;
								if (!nextChar(cursor)) {
									return false;
								}
							}
							argDone = true;
							break;
						}
						if (ch == '<') {
							ensureCapacity(1);
							charBuffer[bufferLen] = cursor.ch;
							bufferLen = bufferLen + 1;
							if (!nextChar(cursor)) {
								return false;
							}
							while (cursor.ch != '>') {
								ensureCapacity(1);
								charBuffer[bufferLen] = cursor.ch;
								bufferLen = bufferLen + 1;
								if (!nextChar(cursor)) {
									return false;
								}
							}
						}
						ensureCapacity(1);
						charBuffer[bufferLen] = cursor.ch;
						bufferLen = bufferLen + 1;
						if (!nextChar(cursor)) {
							return false;
						}
					}
					// Quoted arguments count even when empty
					args[argCount.value] = String.valueOf(charBuffer, 0, bufferLen);
					if (argDone || !args[argCount.value].equals("")) {
						argCount.value = argCount.value + 1;
					}
				}
				if (tagName.value.equalsIgnoreCase("CT")) {
					bufferLen = 0;
					while (cursor.ch != '<') {
						if (!nextChar(cursor)) {
							return false;
						}
						if (cursor.ch != '<') {
							ensureCapacity(1);
							charBuffer[bufferLen] = cursor.ch;
							bufferLen = bufferLen + 1;
						}
					}
					textContent.value = String.valueOf(charBuffer, 0, bufferLen);
					if (!nextChar(cursor)) {
						return false;
					}
					if (cursor.ch != '/') {
						return false;
					}
					if (!nextChar(cursor)) {
						return false;
					}
					if (cursor.ch != 'C') {
						return false;
					}
					if (!nextChar(cursor)) {
						return false;
					}
					if (cursor.ch != 'T') {
						return false;
					}
					if (!nextChar(cursor)) {
						return false;
					}
					if (cursor.ch != '>') {
						return false;
					}
				}
				if (tagName.value.equalsIgnoreCase("DN")) {
					bufferLen = 0;
					while (cursor.ch != '<') {
						if (!nextChar(cursor)) {
							return false;
						}
						if (cursor.ch != '<') {
							ensureCapacity(1);
							charBuffer[bufferLen] = cursor.ch;
							bufferLen = bufferLen + 1;
						}
					}
					textContent.value = String.valueOf(charBuffer, 0, bufferLen);
					if (!nextChar(cursor)) {
						return false;
					}
					if (cursor.ch != '/') {
						return false;
					}
					if (!nextChar(cursor)) {
						return false;
					}
					if (cursor.ch != 'D') {
						return false;
					}
					if (!nextChar(cursor)) {
						return false;
					}
					if (cursor.ch != 'N') {
						return false;
					}
					if (!nextChar(cursor)) {
						return false;
					}
					if (cursor.ch != '>') {
						return false;
					}
				}
				if (tagName.value.equalsIgnoreCase("SQ")) {
					bufferLen = 0;
					boolean insideQuote = false;
					while ((!(cursor.ch == '<')) || insideQuote) {
						if (!nextChar(cursor)) {
							return false;
						}
						if ((!(cursor.ch == '<')) || insideQuote) {
							ensureCapacity(1);
							charBuffer[bufferLen] = cursor.ch;
							bufferLen = bufferLen + 1;
						}
						if (cursor.ch == '"') {
							insideQuote = !insideQuote;
						}
					}
					textContent.value = String.valueOf(charBuffer, 0, bufferLen);
					if (!nextChar(cursor)) {
						return false;
					}
					if (cursor.ch != '/') {
						return false;
					}
					if (!nextChar(cursor)) {
						return false;
					}
					if (cursor.ch != 'S') {
						return false;
					}
					if (!nextChar(cursor)) {
						return false;
					}
					if (cursor.ch != 'Q') {
						return false;
					}
					if (!nextChar(cursor)) {
						return false;
					}
					if (cursor.ch != '>') {
						return false;
					}
					if (printEnabled) {
						textContent.value = expandVariables(textContent.value);
					}
				}
				if (tagName.value.equalsIgnoreCase("IM")) {
					int nArgs = argCount.value;
					if (nArgs == 6) {
						textContent.value = expandVariables(args[0]);
						args[0] = args[1];
						args[1] = args[2];
						args[2] = args[3];
						args[3] = args[4];
						args[4] = args[5];
						argCount.value = 5;
					} else {
						if (nArgs == 5) {
							bufferLen = 0;
							boolean insideQuote = false;
							while ((!(cursor.ch == '<')) || insideQuote) {
								if (!nextChar(cursor)) {
									return false;
								}
								if ((!(cursor.ch == '<')) || insideQuote) {
									ensureCapacity(1);
									charBuffer[bufferLen] = cursor.ch;
									bufferLen = bufferLen + 1;
								}
								if (cursor.ch == '"') {
									insideQuote = !insideQuote;
								}
							}
							textContent.value = String.valueOf(charBuffer, 0, bufferLen);
							if (!nextChar(cursor)) {
								return false;
							}
							if (cursor.ch != '/') {
								return false;
							}
							if (!nextChar(cursor)) {
								return false;
							}
							if (cursor.ch != 'I') {
								return false;
							}
							if (!nextChar(cursor)) {
								return false;
							}
							if (cursor.ch != 'M') {
								return false;
							}
							if (!nextChar(cursor)) {
								return false;
							}
							if (cursor.ch != '>') {
								return false;
							}
							if (printEnabled) {
								textContent.value = expandVariables(textContent.value);
							}
						}
					}
				}
				expandShortcut(tagName, args, argCount, textContent);
				return true;
			}
		}
		return false;
	}

	boolean printTextField(String text, String alignment, String xPositionStr,
			String yPositionStr, String widthStr) {
		String processedText = "";
		if (CDadosCarregados.printerType == -4) { 
			processedText = truncateToWidth(text, CUtil.StringToDouble(widthStr));
		} else {
			if (alignment.equalsIgnoreCase("R")) {
				processedText = padOrTrimText(text, CUtil.StringToInt(widthStr));
			} else {
				if (alignment.equalsIgnoreCase("C")) {
					processedText = fitText(text, CUtil.StringToInt(widthStr));
				} else {
					processedText = fitTextBasic(text, CUtil.StringToInt(widthStr));
				}
			}
		}
		int y = CUtil.StringToInt(yPositionStr);
		ensureRoomLabel(CUtil.StringToDouble(yPositionStr), lineSpacing + 1);
		if (CDadosCarregados.printerType == -3) {
			if (alignment.equalsIgnoreCase("C")) {
				writeString("CENTER " + CUtil.DoubleToString((CUtil.StringToDouble(xPositionStr) + CUtil.StringToDouble(widthStr) + marginLeft) * scaleFactor, 12, 0) + crString + lfString);
			} else {
				if (alignment.equalsIgnoreCase("R")) {
					writeString("RIGHT " + CUtil.DoubleToString((CUtil.StringToDouble(xPositionStr) + CUtil.StringToDouble(widthStr) + marginLeft) * scaleFactor, 12, 0) + crString + lfString);
				}
			}
		}
		if (y >= 0) {
			if (CDadosCarregados.printerType == -4) {
				writeString("^FO" + scaleValue(xPositionStr) + "," + CUtil.DoubleToString((y + offsetX) * scaleFactor, 12, 0) + "^FB" + scaleValue(widthStr) + ",1,0," + alignment + "^FD" + processedText + "^FS");
			} else {
				writeString("TEXT " + fontName + " " + 
						CUtil.DoubleToString(fontSize, 12, 0) + " " + 
						scaleValue(xPositionStr) + " " + scaleValue(CUtil.DoubleToString((y + offsetX), 12, 3)) + " " + processedText + crString + lfString);
			}
			currentY = y + offsetX;
		} else {
			if (y == -1) {
				if (CDadosCarregados.printerType == -4) {
					writeString("^FO" + scaleValue(xPositionStr) + "," + CUtil.DoubleToString(currentY * scaleFactor, 12, 0) + "^FB" + scaleValue(widthStr) + ",1,0," + alignment + "^FD" + processedText + "^FS");
				} else {
					writeString("TEXT " + fontName + " " + CUtil.DoubleToString(fontSize, 12, 0) + " " + scaleValue(xPositionStr) + " " + scaleValue(CUtil.DoubleToString(currentY, 12, 3)) + " " + processedText + crString + lfString);
				}
			} else {
				currentY += lastItemHeight;
				if (CDadosCarregados.printerType == -4) {
					writeString("^FO" + scaleValue(xPositionStr) + "," + CUtil.DoubleToString(currentY * scaleFactor, 12, 0) + "^FB" + scaleValue(widthStr) + ",1,0," + alignment + "^FD" + processedText + "^FS");
				} else {
					writeString("TEXT " + fontName + " " + CUtil.DoubleToString(fontSize, 12, 0) + " " + scaleValue(xPositionStr) + " " + scaleValue(CUtil.DoubleToString(currentY, 12, 3)) + " " + processedText + crString + lfString);
				}
			}
		}
		if (CDadosCarregados.printerType == -3 && (alignment.equalsIgnoreCase("C") || alignment.equalsIgnoreCase("R"))) {
			writeString("LEFT" + crString + lfString);
		}
		lastItemHeight = lineSpacing;
		return true;
	}

	void expandShortcut(StringHolder tagName, String[] args, IntRef argCount, StringHolder textContent)
	{
		int i;
		if (tagName.value.equalsIgnoreCase("S1")) {
			for (i = argCount.value; i > 0; i -= 1) {
				args[i] = args[i - 1];
			}
			args[0] = String.valueOf(1);
			tagName.value = "SQ";
			argCount.value = argCount.value + 1;
			textContent.value = args[argCount.value - 1];
			argCount.value = argCount.value - 1;
		} else {
			if (tagName.value.equalsIgnoreCase("S2")) {
				for (i = argCount.value; i > 0; i -= 1) {
					args[i] = args[i - 1];
				}
				args[0] = String.valueOf(2);
				tagName.value = "SQ";
				argCount.value = argCount.value + 1;
				textContent.value = args[argCount.value - 1];
				argCount.value = argCount.value - 1;
			} else {
				if (tagName.value.equalsIgnoreCase("S3")) {
					for (i = argCount.value; i > 0; i -= 1) {
						args[i] = args[i - 1];
					}
					args[0] = String.valueOf(3);
					tagName.value = "SQ";
					argCount.value = argCount.value + 1;
					textContent.value = args[argCount.value - 1];
					argCount.value = argCount.value - 1;
				} else {
					if (tagName.value.equalsIgnoreCase("PD")) {
						if (argCount.value == 0) {
							args[0] = String.valueOf(2);
							argCount.value = argCount.value + 1;
						}
					} else {
						if (tagName.value.equalsIgnoreCase("DT")) {
							args[1] = args[0];
							args[0] = String.valueOf(2);
							tagName.value = "LP";
							argCount.value = argCount.value + 1;
						} else {
							if (tagName.value.equalsIgnoreCase("/DT")) {
								tagName.value = "/LP";
							} else {
								if (tagName.value.equalsIgnoreCase("D2")) {
									args[1] = args[0];
									args[0] = String.valueOf(3);
									tagName.value = "LP";
									argCount.value = argCount.value + 1;
								} else {
									if (tagName.value.equalsIgnoreCase("/D2")) {
										tagName.value = "/LP";
									}
								}
							}
						}
					}
				}
			}
		}
	}

	void resetSavedValues()
	{
		for (int i = 0; i < 100; i++) {
			variables[i] = fieldValues[i];
		}
	}

	void logError(int errorCode, String message) {
		if (errorLog.equals("")) {
			errorLog = CUtil.IntToString(errorCode) + ":" + message;
			if (centered) {
				CUtil.ShowErrorMessage(errorLog, formDialog);
			}
		} else {
			errorLog = errorLog + "\r\n" + CUtil.IntToString(errorCode) + ":" + message;
		}
	}

	boolean parseFormat(String format) {
		
		String promptText;
		BmpFileReader reader = new BmpFileReader(500);
		reader.encrypted = this.debugMode;
		if (reader.encrypted) {
			reader.key = "xpto";
		}
		if (!reader.open(format)) {
			promptText = CDadosCarregados.getMessage(0, format, 1, "");
			logError(697, promptText);
			return false;
		}
		this.reader = reader;
		this.appendMode = false;
		this.inPlaceholder = false;
		this.suppressed = false;
		this.footerLine = 0;
		this.headerText = "";
		this.footerText = "";
		StringHolder textContent;
		StringHolder tagName;
		IntRef argCount;
		String[] args = new String[60];
		tagName = new StringHolder("");
		textContent = new StringHolder("");
		argCount = new IntRef(0);
		while (readTag(tagName, args, argCount, textContent)) {
			if (tagName.value.equalsIgnoreCase("EF")) {
				break;
			}
			if (tagName.value.equalsIgnoreCase("FC")) {
				if (argCount.value != 1) {
					promptText = CDadosCarregados.getMessage(5, "FC", -1, "");
					logError(787, promptText);
					reader.close();
					return false;
				} else {
					if (CUtil.StringToInt(args[0]) != 0) {
						this.ready = true;
					}
				}
			}
			if (tagName.value.equalsIgnoreCase("PT")) {
				this.ptSeen = true;
			}
			if (tagName.value.equalsIgnoreCase("PF")) {
				if (argCount.value != 1) {
					promptText = CDadosCarregados.getMessage(5, "PF", -1, "");
					logError(698, promptText);
					reader.close();
					return false;
				} else {
					this.suppressed = true;
					this.outputBuffer = new StringBuilder();
					this.footerLine = CUtil.StringToDouble(args[0]);
				}
			}
			if (tagName.value.equalsIgnoreCase("/PF")) {
				if (argCount.value != 0) {
					promptText = CDadosCarregados.getMessage(5, "/PF", -1, "");
					logError(699, promptText);
					reader.close();
					return false;
				} else {
					this.suppressed = false;
					this.footerText = this.outputBuffer.toString();
					this.outputBuffer = null;
					if (this.footerText.equals("")) {
						reader.close();
						return true;
					} else {
						// Strip the trailing part up to and including the last '<'
						while (!this.footerText.endsWith("<")) {
							this.footerText = CUtil.Left(this.footerText, (this.footerText.length() - 1));
						}
						this.footerText = CUtil.Left(this.footerText, (this.footerText.length() - 1));
						reader.close();
						return true;
					}
				}
			}
		}
		reader.close();
		
		return true;
	}


    // memory variables ([MMn], [<MMn>], [<RVARn>], [<RVAR(n)>]), the record count ([RC]) and literals.
    String evaluateExpression(ElementDef record, String expression)
    {
        double result = 0.0;
        double current = 0.0;
        String pendingOperator = "";
        int operatorPos = -1;
        boolean firstOperand = true;
        do
        {
            int start = operatorPos + 1;
            operatorPos = expression.indexOf('+', start);
            int minusPos = expression.indexOf('-', start);
            int timesPos = expression.indexOf('*', start);
            int dividePos = expression.indexOf('/', start);
            if (operatorPos == -1)
            {
                operatorPos = 100000;
            }
            if (minusPos == -1)
            {
                minusPos = 100000;
            }
            if (timesPos == -1)
            {
                timesPos = 100000;
            }
            if (dividePos == -1)
            {
                dividePos = 100000;
            }
            String nextOperator;
            if (operatorPos < minusPos && operatorPos < timesPos && operatorPos < dividePos)
            {
                nextOperator = "+";
            }
            else if (minusPos < timesPos && minusPos < dividePos)
            {
                operatorPos = minusPos;
                nextOperator = "-";
            }
            else if (timesPos < dividePos)
            {
                operatorPos = timesPos;
                nextOperator = "*";
            }
            else
            {
                operatorPos = dividePos;
                nextOperator = "/";
            }
            if (operatorPos == 100000)
            {
                operatorPos = -1;
            }
            String term;
            if (operatorPos != -1)
            {
                term = CUtil.Mid(expression, start, operatorPos - start);
            }
            else
            {
                term = CUtil.Mid(expression, start, expression.length());
            }

            double operand = 1.0;
            if (CUtil.Left(term, 4).equalsIgnoreCase("[RC]"))
            {
                operand = record != null ? record.rowCount : 0;
            }
            else if (term.startsWith("["))
            {
                String withoutClose = CUtil.Left(term, term.length() - 1);
                String variableName = CUtil.Right(withoutClose, withoutClose.length() - 1);
                if (CUtil.Left(variableName, 2).equalsIgnoreCase("MM"))
                {
                    int variableIndex = CUtil.StringToInt(CUtil.Mid(variableName, 2));
                    if (variableIndex >= 0 && variableIndex < 100)
                    {
                        operand = CUtil.StringToDouble(variables[variableIndex]);
                    }
                }
                else if (CUtil.Left(variableName, 3).equalsIgnoreCase("<MM"))
                {
                    int variableIndex = CUtil.StringToInt(CUtil.Between("<MM", variableName, ">", false));
                    if (variableIndex >= 0 && variableIndex < 100)
                    {
                        operand = CUtil.StringToDouble(variables[variableIndex]);
                    }
                }
                else if (CUtil.Left(variableName, 5).equalsIgnoreCase("<RVAR"))
                {
                    int variableIndex;
                    if (CUtil.Left(variableName, 6).equalsIgnoreCase("<RVAR("))
                    {
                        variableIndex = CUtil.StringToInt(CUtil.Between("<RVAR(", variableName, ")>", false));
                    }
                    else
                    {
                        variableIndex = CUtil.StringToInt(CUtil.Between("<RVAR", variableName, ">", false));
                    }
                    if (variableIndex >= 0 && variableIndex < 100)
                    {
                        operand = CUtil.StringToDouble(variables[variableIndex]);
                    }
                }
                else
                {
                    operand = CUtil.StringToDouble(variableName);
                }
            }
            else
            {
                // "column.subfield" selects a BEL-separated part of the column value
                String subField;
                if (term.indexOf('.') > 0)
                {
                    subField = CUtil.GetField(term, 1, '.');
                    term = CUtil.GetField(term, 0, '.');
                }
                else
                {
                    subField = "";
                }
                String value;
                if (record != null)
                {
                    value = CUtil.GetRecordField(record, CUtil.StringToInt(term));
                }
                else if (CUtil.StringToInt(term) >= 0 && CUtil.StringToInt(term) <= 9)
                {
                    value = variables[CUtil.StringToInt(term)];
                }
                else
                {
                    value = "1";
                }
                if (!subField.equals(""))
                {
                    value = CUtil.GetField(value, CUtil.StringToInt(subField), '\u0007');
                }
                operand = CUtil.StringToDouble(value);
            }

            if (firstOperand)
            {
                current = operand;
                result = current;
                pendingOperator = nextOperator;
                firstOperand = false;
                continue;
            }
            if (pendingOperator.equals("+"))
            {
                current += operand;
            }
            else if (pendingOperator.equals("-"))
            {
                current -= operand;
            }
            else if (pendingOperator.equals("*"))
            {
                current *= operand;
            }
            else if (pendingOperator.equals("/"))
            {
                current /= operand;
            }
            else
            {
                current = result;
            }
            result = current;
            pendingOperator = nextOperator;
        }
        while (operatorPos != -1);
        return CUtil.DoubleToString(result, 12, 5);
    }

    String scaleValue(String value)
    {
        return CUtil.DoubleToString(CUtil.StringToDouble(value) * scaleFactor, 12, 3);
    }

    // (format 1 and 4 through CUtil, 2 JPEG, 3 GIF unsupported, 5 PNG).
    String createBarcodeImage(String path, String data, int barcodeType, int width, int height, boolean stretch,
            int moduleSize, double ratio, int rotation, int reserved, boolean reservedFlag,
            int format, double qrScale)
    {
        int barHeight;
        if (rotation != 90 && rotation != 270)
        {
            barHeight = height;
        }
        else
        {
            barHeight = width;
            width = height;
        }
        BitmapHolder holder = new BitmapHolder(null);
        int targetHeight;
        int imageWidth;
        int imageHeight;
        boolean linear;
        boolean keepAspect;
        if (barcodeType == 1 || barcodeType == 11)
        {
            Code128Encoder encoder = new Code128Encoder();
            targetHeight = barHeight;
            encoder.render(data, moduleSize, targetHeight, null, holder, format, 0, 0, 0, targetHeight,
                    barcodeType == 11, '\u001d');
            imageWidth = encoder.getWidth();
            encoder.release();
            imageHeight = targetHeight;
            linear = true;
            keepAspect = false;
        }
        else if (barcodeType == 2)
        {
            Code39Encoder encoder = new Code39Encoder();
            targetHeight = barHeight;
            encoder.render(data, moduleSize, barHeight, null, holder, format, 0, 0, 0, barHeight, -1, ratio);
            imageWidth = encoder.getWidth();
            encoder.release();
            imageHeight = targetHeight;
            linear = true;
            keepAspect = false;
        }
        else if (barcodeType == 3)
        {
            Code93Encoder encoder = new Code93Encoder();
            targetHeight = barHeight;
            encoder.render(data, moduleSize, targetHeight, null, holder, format, 0, 0, 0, targetHeight, -1, 3.0);
            imageWidth = encoder.getWidth();
            encoder.release();
            imageHeight = targetHeight;
            linear = true;
            keepAspect = false;
        }
        else if (barcodeType == 4)
        {
            Interleaved25Encoder encoder = new Interleaved25Encoder();
            imageHeight = barHeight;
            encoder.render(data, moduleSize, barHeight, null, holder, format, 0, 0, 0, barHeight, -1, ratio);
            imageWidth = encoder.getWidth();
            encoder.release();
            linear = true;
            keepAspect = false;
            targetHeight = imageHeight;
        }
        else if (barcodeType == 5)
        {
            CodabarEncoder encoder = new CodabarEncoder();
            targetHeight = barHeight;
            encoder.render(data, moduleSize, targetHeight, null, holder, format, 0, 0, 0, targetHeight, -1, ratio);
            imageWidth = encoder.getWidth();
            encoder.release();
            imageHeight = targetHeight;
            linear = true;
            keepAspect = false;
        }
        else if (barcodeType == 6)
        {
            PDF417Writer writer = new PDF417Writer();
            imageWidth = 0;
            imageHeight = 0;
            pdf417:
            {
                int matrixWidth;
                int matrixHeight;
                Bitmap barcode;
                try
                {
                    BitMatrix minimal = writer.encode(data, BarcodeFormat.PDF_417, 0, 0, null);
                    BitMatrix matrix = writer.encode(data, BarcodeFormat.PDF_417, minimal.getWidth() * moduleSize,
                            minimal.getHeight() * moduleSize, null);
                    matrixWidth = matrix.getWidth();
                    matrixHeight = matrix.getHeight();
                    int[] pixels = new int[matrixWidth * matrixHeight];
                    for (int y = 0; y < matrixHeight; y++)
                    {
                        int rowOffset = y * matrixWidth;
                        for (int x = 0; x < matrixWidth; x++)
                        {
                            pixels[rowOffset + x] = matrix.get(x, y) ? -16777216 : -1;
                        }
                    }
                    barcode = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
                    barcode.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
                    imageWidth = matrixWidth + 0;
                    imageHeight = matrixHeight + 0;
                }
                catch (Exception e)
                {
                    imageWidth = 0;
                    imageHeight = 0;
                    break pdf417;
                }
                try
                {
                    Bitmap output = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                    holder.bitmap = output;
                    output.eraseColor(-1);
                    new Canvas(holder.bitmap).drawBitmap(barcode, new Rect(0, 0, matrixWidth, matrixHeight),
                            new Rect(0, 0, matrixWidth + 0, matrixHeight + 0), null);
                }
                catch (Exception e)
                {
                }
            }
            targetHeight = barHeight;
            linear = false;
            keepAspect = false;
        }
        else if (barcodeType == 7 || barcodeType == 10)
        {
            DataMatrixWriter writer = new DataMatrixWriter();
            imageHeight = 0;
            dataMatrix:
            {
                int matrixWidth;
                int matrixHeight;
                Bitmap barcode;
                int scaledWidth;
                int scaledHeight;
                try
                {
                    Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
                    if (barcodeType == 10)
                    {
                        hints.put(EncodeHintType.DATA_MATRIX_SHAPE, SymbolShapeHint.FORCE_RECTANGLE);
                    }
                    else
                    {
                        hints.put(EncodeHintType.DATA_MATRIX_SHAPE, SymbolShapeHint.FORCE_SQUARE);
                    }
                    BitMatrix matrix = writer.encode(data, BarcodeFormat.DATA_MATRIX, 0, 0, hints);
                    matrixWidth = matrix.getWidth();
                    matrixHeight = matrix.getHeight();
                    int[] pixels = new int[matrixWidth * matrixHeight];
                    for (int y = 0; y < matrixHeight; y++)
                    {
                        int rowOffset = y * matrixWidth;
                        for (int x = 0; x < matrixWidth; x++)
                        {
                            pixels[rowOffset + x] = matrix.get(x, y) ? -16777216 : -1;
                        }
                    }
                    barcode = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
                    barcode.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
                    scaledWidth = matrixWidth * moduleSize;
                    imageWidth = scaledWidth + 0;
                    scaledHeight = moduleSize * matrixHeight;
                    imageHeight = scaledHeight + 0;
                }
                catch (Exception e)
                {
                    imageWidth = 0;
                    break dataMatrix;
                }
                try
                {
                    (holder.bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888)).eraseColor(-1);
                    new Canvas(holder.bitmap).drawBitmap(barcode, new Rect(0, 0, matrixWidth, matrixHeight),
                            new Rect(0, 0, scaledWidth + 0, scaledHeight + 0), null);
                }
                catch (Exception e)
                {
                }
            }
            targetHeight = barHeight;
            linear = false;
            keepAspect = true;
        }
        else if (barcodeType == 8)
        {
            QRCodeWriter writer = new QRCodeWriter();
            imageHeight = 0;
            qrCode:
            {
                int matrixWidth;
                int matrixHeight;
                Bitmap barcode;
                try
                {
                    BitMatrix minimal = writer.encode(data, BarcodeFormat.QR_CODE, 0, 0, null);
                    BitMatrix matrix = writer.encode(data, BarcodeFormat.QR_CODE, minimal.getWidth() * moduleSize,
                            minimal.getHeight() * moduleSize, null);
                    matrixWidth = matrix.getWidth();
                    matrixHeight = matrix.getHeight();
                    int[] pixels = new int[matrixWidth * matrixHeight];
                    for (int y = 0; y < matrixHeight; y++)
                    {
                        int rowOffset = y * matrixWidth;
                        for (int x = 0; x < matrixWidth; x++)
                        {
                            pixels[rowOffset + x] = matrix.get(x, y) ? -16777216 : -1;
                        }
                    }
                    barcode = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
                    barcode.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
                    imageWidth = matrixWidth + 0;
                    imageHeight = matrixHeight + 0;
                }
                catch (Exception e)
                {
                    imageWidth = 0;
                    break qrCode;
                }
                try
                {
                    (holder.bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888)).eraseColor(-1);
                    new Canvas(holder.bitmap).drawBitmap(barcode, new Rect(0, 0, matrixWidth, matrixHeight),
                            new Rect(0, 0, matrixWidth + 0, matrixHeight + 0), null);
                }
                catch (Exception e)
                {
                }
            }
            targetHeight = barHeight;
            linear = false;
            keepAspect = true;
        }
        else if (barcodeType == 9)
        {
            String digits = CUtil.Left(data, 12);
            Ean13Encoder encoder = new Ean13Encoder();
            imageHeight = barHeight;
            encoder.render(digits, moduleSize, barHeight, 0, null, holder, format, 0, 0, 0, barHeight, -1, ratio);
            imageWidth = encoder.getWidth();
            encoder.release();
            linear = true;
            keepAspect = false;
            targetHeight = imageHeight;
        }
        else
        {
            if (barcodeType != -1001)
            {
                return "Invalid barcode type or barcode type not supported in current printer engine!";
            }
            int qrSize = (int) Math.ceil(2.5 * qrScale);
            byte[] bytes = CUtil.StringToBytes(data);
            if (bytes != null)
            {
                // The native encoder expects a zero-terminated buffer
                byte[] terminated = new byte[bytes.length + 1];
                System.arraycopy(bytes, 0, terminated, 0, bytes.length);
                terminated[bytes.length] = 0;
                bytes = terminated;
            }
            byte[] modules = NativeQRencode.QREncode(bytes, 0, 1, qrSize, width, 9);
            if (modules == null)
            {
                return "Error generating QRCode";
            }
            if (modules.length <= 0)
            {
                return "Error generating QRCode";
            }
            imageWidth = (int) Math.sqrt(modules.length);
            int[] pixels = new int[imageWidth * imageWidth];
            for (int k = 0; k < modules.length; k++)
            {
                pixels[k] = modules[k] != 0 ? -16777216 : -1;
            }
            (holder.bitmap = Bitmap.createBitmap(imageWidth, imageWidth, Bitmap.Config.ARGB_8888))
                    .setPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageWidth);
            imageHeight = imageWidth;
            linear = false;
            keepAspect = true;
            targetHeight = barHeight;
        }

        Bitmap generated = holder.bitmap;
        if (generated == null)
        {
            return "Image was not generated!";
        }
        if (linear)
        {
            if (stretch && width > 0)
            {
                holder.bitmap = Bitmap.createScaledBitmap(generated, width, targetHeight, false);
            }
        }
        else if (keepAspect)
        {
            if (width > 0 && targetHeight > 0)
            {
                double widthScale = (double) width / (double) imageWidth;
                double heightScale = (double) targetHeight / (double) imageHeight;
                double scale = widthScale < heightScale ? widthScale : heightScale;
                holder.bitmap = Bitmap.createScaledBitmap(holder.bitmap, (int) (imageWidth * scale),
                        (int) (imageHeight * scale), false);
            }
        }
        else
        {
            int scaledWidth = stretch && width > 0 ? width : imageWidth;
            holder.bitmap = Bitmap.createScaledBitmap(holder.bitmap, scaledWidth, targetHeight, false);
        }
        if (rotation != 0)
        {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            Bitmap unrotated = holder.bitmap;
            holder.bitmap = Bitmap.createBitmap(unrotated, 0, 0, unrotated.getWidth(), holder.bitmap.getHeight(),
                    matrix, false);
        }
        try
        {
            switch (format)
            {
                case 1:
                {
                    CUtil.SaveBmp(holder.bitmap, path, true, false);
                    return "";
                }
                case 2:
                {
                    File file = new File(path);
                    file.createNewFile();
                    try (FileOutputStream stream = new FileOutputStream(file)) {
                        holder.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        stream.flush();
                    }
                    return "";
                }
                case 3:
                {
                    return "Unable to save destination file image or conversion error!\r\nUnsupported file format GIF on Android!";
                }
                case 4:
                {
                    CUtil.SaveTiff(holder.bitmap, path);
                    return "";
                }
                case 5:
                {
                    File file = new File(path);
                    file.createNewFile();
                    try (FileOutputStream stream = new FileOutputStream(file)) {
                        holder.bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        stream.flush();
                    }
                    return "";
                }
                default:
                {
                    return "";
                }
            }
        }
        catch (Exception e)
        {
            return "Unable to save destination file image or conversion error!\r\n" + e.getMessage();
        }
        catch (OutOfMemoryError e)
        {
            return "Unable to save destination file image or conversion error!\r\nOut of memory!\r\n" + e.getMessage();
        }
    }

    void drawText(double left, double top, double right, double bottom, String options, String text)
    {
        byte[] bytes = CUtil.StringToBytes(text);
        byte[] terminated = new byte[bytes.length + 1];
        System.arraycopy(bytes, 0, terminated, 0, bytes.length);
        terminated[bytes.length] = 0;
        double fontHeight = this.fontSize;
        HPDFDOC.DrawText2(text, terminated, left, top + fontHeight * DOT_OVERLAP, right, bottom + fontHeight * DOT_OVERLAP, options);
    }


	boolean printBmpRunLength(String bmpPath) {
		int bytesPerRow, width, height;
		int dataOffset, imageSize, repeatCount;
		boolean atEof;
		BmpFileReader file = new BmpFileReader(BUFFER_SIZE);
		if (!file.open(bmpPath)) {
			logError(991, "Error opening temporary image file for printing!");
			return false;
		}
		ByteHolder byteHolder = new ByteHolder((byte) 0);
		StringHolder data = new StringHolder("");
		StringHolder fileSize = new StringHolder("");
		StringHolder offsetHolder = new StringHolder("");
		StringHolder widthHolder = new StringHolder("");
		StringHolder heightHolder = new StringHolder("");
		if (file.read(2, data) != 2) {
			logError(992, "Invalid BMP file format!");
			file.close();
			return false;
		}
		if (!data.value.equals("BM")) {
			logError(993, "Invalid BMP file format!");
			file.close();
			return false;
		}
		if (file.read(8, data) != 8) {
			logError(994, "Invalid BMP file format!");
			file.close();
			return false;
		}
		if (file.read(4, fileSize) != 4) {
			logError(995, "Invalid BMP file format!");
			file.close();
			return false;
		}
		if (file.read(4, offsetHolder) != 4) {
			logError(996, "Invalid BMP file format!");
			file.close();
			return false;
		}
		if (file.read(4, widthHolder) != 4) {
			logError(997, "Invalid BMP file format!");
			file.close();
			return false;
		}
		if (file.read(4, heightHolder) != 4) {
			logError(998, "Invalid BMP file format!");
			file.close();
			return false;
		}
		if (file.read(2, data) != 2) {
			logError(999, "Invalid BMP file format!");
			file.close();
			return false;
		}
		if (file.read(2, data) != 2 || !data.value.equals((char) 1 + "" + (char) 0)) {
			logError(1000, "Invalid BMP file format!");
			file.close();
			return false;
		}
		dataOffset = (int) packBytes(offsetHolder.value, 4);
		int count = dataOffset - 16;
		if (file.read(count, data) != count) {
			logError(1001, "Invalid BMP file format!");
			file.close();
			return false;
		}
		if (file.read(1, data) != 1) {
			logError(1002, "Invalid BMP file format!");
			file.close();
			return false;
		}
		boolean inverted = data.value.charAt(0) == 0;
		imageSize = (int) packBytes(fileSize.value, 4) - 14 - dataOffset - 1;
		if (file.read(imageSize, data) != imageSize) {
			logError(1003, "Invalid BMP file format!");
			file.close();
			return false;
		}
		width = (int) packBytes(widthHolder.value, 4);
		height = (int) packBytes(heightHolder.value, 4);
		bytesPerRow = (int) Math.ceil((double) width / 8);
		repeatCount = (int) Math.ceil((double) bytesPerRow / 4);
		String esc = ((char) 27) + "";
		int pixel;
		byte prevPixel = 0;
		boolean isFirstByteOnLine = false;
		int repeatCountOnLine = 0;
		int rawCount = 0;
		byte[] rawBytes = new byte[128];
		atEof = false;
		while (height > 0) {
			int lineCount = height > 255 ? 255 : height;
			// raster header: number of lines and bytes per row
			writeString(esc + "v" + (char) lineCount + (char) bytesPerRow);
			isFirstByteOnLine = true;
			repeatCountOnLine = 0;
			rawCount = 0;
			lineCount = 0;
			while (lineCount < 255) {
				for (int i = 0; i < bytesPerRow; i++) {
					if (!file.readByte(byteHolder)) {
						atEof = true;
						break;
					}
					if (inverted) {
						pixel = CUtil.UnsignedByte(byteHolder.value);
						pixel = ~pixel;
						byteHolder.value = (byte) pixel;
					}
					if (isFirstByteOnLine) {
						isFirstByteOnLine = false;
						prevPixel = byteHolder.value;
						rawBytes[0] = byteHolder.value;
						rawCount = 1;
						repeatCountOnLine = 0;
					} else if (byteHolder.value == prevPixel) {
						if (rawCount > 1) {
							// write raw bytes
							rawCount--;
							writeString((char) (rawCount - 1) + "");
							appendBytes(rawBytes, rawCount);
						}
						repeatCountOnLine++;
						if (repeatCountOnLine >= 127) {
							writeString((char) (256 - repeatCountOnLine) + "");
							writeByte(byteHolder.value);
							isFirstByteOnLine = true;
							repeatCountOnLine = 0;
						}
						rawCount = 0;
					} else {
						if (repeatCountOnLine > 0) {
							writeString((char) (256 - repeatCountOnLine) + "");
							writeByte(prevPixel);
						}
						repeatCountOnLine = 0;
						rawBytes[rawCount] = byteHolder.value;
						rawCount++;
						if (rawCount >= 128) {
							writeString((char) (rawCount - 1) + "");
							appendBytes(rawBytes, rawCount);
							rawCount = 0;
							isFirstByteOnLine = true;
						}
						prevPixel = byteHolder.value;
					}
				}
				// skip the row's padding: rows are stored in repeatCount * 4 bytes
				for (int i = bytesPerRow; i < repeatCount * 4 && !atEof; i++)
					file.readByte(byteHolder);
				lineCount++;
				if (atEof) {
					break;
				}
			}
			if (repeatCountOnLine > 0) {
				writeString((char) (256 - repeatCountOnLine) + "");
				writeByte(prevPixel);
			}
			if (rawCount > 0) {
				writeString((char) (rawCount - 1) + "");
				appendBytes(rawBytes, rawCount);
			}
			if (atEof) {
				break;
			}
			height -= lineCount;
		}
		file.close();
		return true;
	}

	void drawText(double x, double y, String text) {
		byte[] bb = CUtil.StringToBytes(text);
		byte[] byteArray = new byte[bb.length + 1];
		System.arraycopy(bb, 0, byteArray, 0, bb.length);
		byteArray[bb.length] = 0;
		HPDFDOC.DrawText(text, byteArray, x, y + (fontSize * DOT_OVERLAP));
	}

	boolean printBmpPackBits(String bmpPath) {
		int bytesPerRow, width, height, repeatCount;
		int dataOffset, imageSize, count;
		boolean atEof;
		BmpFileReader file = new BmpFileReader(BUFFER_SIZE);
		if (!file.open(bmpPath)) {
			logError(885, "Error opening temporary image file for printing!");
			return false;
		}
		ByteHolder byteHolder = new ByteHolder((byte) 0);
		StringHolder data = new StringHolder("");
		StringHolder fileSize = new StringHolder("");
		StringHolder offsetHolder = new StringHolder("");
		StringHolder widthHolder = new StringHolder("");
		StringHolder heightHolder = new StringHolder("");
		if (file.read(2, data) != 2) {
			logError(886, "Invalid BMP file format!");
			file.close();
			return false;
		}
		if (!data.value.equals("BM")) {
			logError(887, "Invalid BMP file format!");
			file.close();
			return false;
		}
		if (file.read(8, data) != 8) {
			logError(888, "Invalid BMP file format!");
			file.close();
			return false;
		}
		if (file.read(4, fileSize) != 4) {
			logError(889, "Invalid BMP file format!");
			file.close();
			return false;
		}
		if (file.read(4, offsetHolder) != 4) {
			logError(890, "Invalid BMP file format!");
			file.close();
			return false;
		}
		if (file.read(4, widthHolder) != 4) {
			logError(891, "Invalid BMP file format!");
			file.close();
			return false;
		}
		if (file.read(4, heightHolder) != 4) {
			logError(892, "Invalid BMP file format!");
			file.close();
			return false;
		}
		if (file.read(2, data) != 2) {
			logError(893, "Invalid BMP file format!");
			file.close();
			return false;
		}
		if (file.read(2, data) != 2 || !data.value.equals((char) 1 + "" + (char) 0)) {
			logError(894, "Invalid BMP file format!");
			file.close();
			return false;
		}
		dataOffset = (int) packBytes(offsetHolder.value, 4);
		count = dataOffset - 16;
		if (file.read(count, data) != count) {
			logError(895, "Invalid BMP file format!");
			file.close();
			return false;
		}
		if (file.read(1, data) != 1) {
			logError(896, "Invalid BMP file format!");
			file.close();
			return false;
		}
		boolean inverted = data.value.charAt(0) == 0;
		imageSize = (int) packBytes(fileSize.value, 4) - 14 - dataOffset - 1;
		if (file.read(imageSize, data) != imageSize) {
			logError(897, "Invalid BMP file format!");
			file.close();
			return false;
		}
		width = (int) packBytes(widthHolder.value, 4);
		height = (int) packBytes(heightHolder.value, 4);
		bytesPerRow = (int) Math.ceil((double) width / 8);
		repeatCount = (int) Math.ceil((double) bytesPerRow / 4);
		String esc = ((char) 27) + "";
		writeString(esc + "iz" + '\u0086' + '\n' + 'f' + '\u0000');
		// raster height, little-endian
		byte[] intBytes = ByteBuffer.allocate(4).putInt(height).array();
		appendBytes(new byte[] { intBytes[3],
				intBytes[2], intBytes[1], intBytes[0] }, 4);
		writeString('\u0000' + "" + '\u0000');
		writeString(esc + "id" + '\u0000' + '\u0000');
		writeString("M" + '\u0002');
		byte[] buf = new byte[3 + (bytesPerRow * 2)];
		int pixel;
		byte repeatCountOnLine;
		byte prevPixel = 0;
		boolean isFirstByteOnLine = false;
		// row header: command byte followed by the 16-bit data length
		buf[0] = 0x67;
		buf[1] = 0;
		buf[2] = 0;
		int rawCount = 3;
		int rawCountPos = 0;
		byte byteCount = 0;
		atEof = false;
		while (true) {
			isFirstByteOnLine = true;
			repeatCountOnLine = 0;
			rawCount = 3;
			byteCount = 0;
			for (int i = 0; i < bytesPerRow; i++) {
				if (!file.readByte(byteHolder)) {
					atEof = true;
					break;
				}
				if (inverted) {
					pixel = CUtil.UnsignedByte(byteHolder.value);
					pixel = ~pixel;
					byteHolder.value = (byte) pixel;
				}
				if (isFirstByteOnLine) {
					isFirstByteOnLine = false;
					prevPixel = byteHolder.value;
				} else if (byteHolder.value == prevPixel) {
					repeatCountOnLine++;
					// close the pending literal block
					if (byteCount > 0) {
						buf[rawCountPos] = (byte) (byteCount - 1);
						byteCount = 0;
						rawCountPos = 0;
					}
				} else {
					if (repeatCountOnLine == 0) {
						if (byteCount == 0) {
							buf[rawCount] = 0;
							rawCountPos = rawCount;
							rawCount++;
						}
						buf[rawCount] = prevPixel;
						rawCount++;
						byteCount++;
					} else {
						buf[rawCount] = (byte) (repeatCountOnLine * -1);
						rawCount++;
						buf[rawCount] = prevPixel;
						rawCount++;
						byteCount = 0;
					}
					repeatCountOnLine = 0;
					prevPixel = byteHolder.value;
				}
			}
			// skip the row's padding: rows are stored in repeatCount * 4 bytes
			for (int i = bytesPerRow; i < repeatCount * 4 && !atEof; i++)
				file.readByte(byteHolder);
			if (!isFirstByteOnLine) {
				if (repeatCountOnLine == 0) {
					if (byteCount == 0) {
						buf[rawCount] = 0;
						rawCount++;
					} else {
						buf[rawCountPos] = (byte) byteCount;
					}
					buf[rawCount] = prevPixel;
					rawCount++;
				} else {
					buf[rawCount] = (byte) (repeatCountOnLine * -1);
					rawCount++;
					buf[rawCount] = prevPixel;
					rawCount++;
				}
				buf[2] = (byte) (rawCount - 3);
				appendBytes(buf, rawCount);
			}
			if (atEof) {
				break;
			}
		}
		file.close();
		return true;
	}

	boolean nextLine() {
		boolean useMarginBottom;

		// check for a page break when a page height is set
		if (pageHeight > 0) {
			int theEnd;

			if (inFrame || footerLine == 0 || footerReadPos >= 0) {
				theEnd = (int) (pageHeight - marginTop - marginBottom);
				useMarginBottom = false;
			} else {
				// outside a frame, with a fixed page length and no column
				theEnd = (int) footerLine;
				useMarginBottom = true;
			}

			if (currentLine + 1 > theEnd) {
				if (useMarginBottom) {
					currentLine++;

					lineBuffer = lineBuffer + newLineString;

					// do we have a left margin... if so, create as many spaces as necessary
					if (marginLeft > 0) {
						lineBuffer = lineBuffer + CUtil.Repeat(" ", (int) marginLeft);
					}
				}
				if (!inFrame) {
					if (footerReadPos < 0) {
						// format this page now
						if (!printFooterPlain()) {
							return false;
						}
					}
				}

				// set current line to start on a new page
				currentLine = 1;
				pageNumber++;

				lineBuffer = lineBuffer + newLineString;

				// the top and left margins of the new page come from printHeaderPlain, as runPrintJob
				// gives them to the first page
				if (!printHeaderPlain()) {
					return false;
				}
			}
		}
		currentLine++; // advance to next line

		lineBuffer = lineBuffer + newLineString;

		if (marginLeft > 0) {
			lineBuffer = lineBuffer + CUtil.Repeat(" ", (int) marginLeft);
		}

		return true;
	}


    /** Appends a printer command to the output byte buffer, one byte per character. */
    void writeString(String text) {
        ensureBufferCapacity(text.length());
        for (int i = 0; i < text.length(); i++) buffer[bufferLength++] = (byte) text.charAt(i);
    }

    /** Appends the byte held in a char to the output byte buffer. */
    void writeChar(char value) {
        ensureBufferCapacity(1);
        buffer[bufferLength++] = (byte) value;
    }

    /** Appends the first count bytes of data to the output byte buffer. */
    void appendBytes(byte[] data, int count) {
        ensureBufferCapacity(count);
        System.arraycopy(data, 0, buffer, bufferLength, count);
        bufferLength += count;
    }

    /** Puts text in place of the first marker in the output byte buffer (the label header for [PAPEL]). */
    void replaceInBuffer(String marker, String text) {
        byte[] m = CUtil.StringToBytes(marker);
        byte[] r = CUtil.StringToBytes(text);
        for (int i = 0; i + m.length <= bufferLength; i++) {
            int k = 0;
            while (k < m.length && buffer[i + k] == m[k]) k++;
            if (k < m.length) continue;
            ensureBufferCapacity(Math.max(0, r.length - m.length));
            System.arraycopy(buffer, i + m.length, buffer, i + r.length, bufferLength - i - m.length);
            System.arraycopy(r, 0, buffer, i, r.length);
            bufferLength += r.length - m.length;
            return;
        }
    }

    /** Writes count bytes from offset to the Bluetooth or serial link that openConnection opened. */
    boolean writeBytesToPort(byte[] data, int offset, int count, StringHolder errorText) {
        try {
            if (portBluetoothSocket != null) portBluetoothOutput.write(data, offset, count);
            else if (serialPort != null) serialPort.getOutputStream().write(data, offset, count);
            else {
                errorText.value = "Port not open or not available";
                return false;
            }
            return true;
        } catch (Exception e) {
            errorText.value = CUtil.GetExceptionMessage(e);
            return false;
        }
    }

    /**
     * Finishes the current page: the PDF page, or the page bitmap saved to bmpPath. Printer jobs
     * read the pages as bmpPath with _001, _002 ... before the extension (pageCount is one past
     * the last); the image-file job (-11 to -14) writes its first page to bmpPath itself. When
     * another page follows, the next PDF page is started, or the bitmap is cleared.
     */
    boolean renderPage(BitmapCanvasPair bitmapCanvas, boolean measureOnly, boolean ignoreErrors, boolean nextPage) {
        if (measureOnly || aborted || bitmapCanvas == null) return true;
        if (pdfDocument != null && Build.VERSION.SDK_INT >= 19) {
            pdfDocument.finishPage(page);
            if (nextPage) {
                pageInfo = new PdfDocument.PageInfo.Builder((int) (pageWidth * pageScale), (int) (pageHeight * pageScale), pageNumber + 1).create();
                page = pdfDocument.startPage(pageInfo);
                bitmapCanvas.canvas = page.getCanvas();
                bitmapCanvas.canvas.translate((float) (marginLeft * pageScale), (float) (marginTop * pageScale));
            }
            return true;
        }
        int type = CDadosCarregados.printerType;
        boolean imageJob = type <= -11 && type >= -14;
        int dot = bmpPath.lastIndexOf('.');
        String ext = dot < 0 ? "" : bmpPath.substring(dot).toUpperCase();
        String file = imageJob && pageCount == 1 ? bmpPath
                : (dot < 0 ? bmpPath : bmpPath.substring(0, dot)) + "_" + CUtil.ZeroPad(pageCount, 3) + (dot < 0 ? "" : bmpPath.substring(dot));
        try {
            if (ext.equals(".PCX")) CUtil.SavePcx(bitmapCanvas.bitmap, file);
            else if (ext.equals(".JPG") || ext.equals(".JPEG")) CUtil.SaveBitmap(bitmapCanvas.bitmap, 2, false, file, false);
            else if (ext.equals(".GIF")) CUtil.SaveBitmap(bitmapCanvas.bitmap, 3, false, file, false);
            else if (ext.equals(".PNG")) CUtil.SaveBitmap(bitmapCanvas.bitmap, 5, false, file, false);
            // the printers take 1-bit BMP pages; the image file keeps its colours
            else CUtil.SaveBitmap(bitmapCanvas.bitmap, 1, !imageJob, file, false);
        } catch (Exception e) {
            logError(562, "Error saving image file!\r\n" + CUtil.GetExceptionMessage(e));
            return false;
        }
        pageCount++;
        if (nextPage) bitmapCanvas.bitmap.eraseColor(Color.WHITE);
        return true;
    }

    /**
     * Left alignment for character printers: the text is cut from the right until it fits
     * maxWidth. Width is the character count, the font width for type -3, or the ESC/POS font
     * width for type -30 (as takeLineByFontWidth measures it). The text printers
     * (-1, -21, -31) put the fields one after another, so there the text is also padded on the right
     * to fill maxWidth, as padOrTrimText pads on the left.
     */
    String fitTextBasic(String text, double maxWidth) {
        if (maxWidth < 0.0) maxWidth = 0.0;
        while (text.length() > 0 && (CDadosCarregados.printerType == -3 ? getTextWidth(text)
                : CDadosCarregados.printerType == -30 ? measureTextWidth(text) : text.length()) > maxWidth)
            text = CUtil.Left(text, text.length() - 1);
        if (CDadosCarregados.printerType == -1 || CDadosCarregados.printerType == -21 || CDadosCarregados.printerType == -31)
            while (text.length() < maxWidth) text = text + " ";
        return text;
    }

    /**
     * Centre alignment for character printers: the text is cut to maxWidth, or padded on the left
     * with half the free characters (and, for the text printers, on the right to maxWidth). Types
     * -3, -30 and -4 follow padOrTrimText's rules.
     */
    String fitText(String text, double maxWidth) {
        if (CDadosCarregados.printerType == -3 || CDadosCarregados.printerType == -30) return fitTextBasic(text, maxWidth);
        if (CDadosCarregados.printerType == -4) return text;
        text = CUtil.Left(text, (int) Math.floor(maxWidth));
        return fitTextBasic(CUtil.Repeat(" ", ((int) Math.ceil(maxWidth) - text.length()) / 2) + text, maxWidth);
    }

    /** Centre alignment by PDF text width: cut to maxWidth, or padded on the left with spaces. */
    String fitTextWidth(String text, float maxWidth) {
        text = truncateToWidth(text, maxWidth);
        double space = HPDFDOC.GetTextWidth(" ") / pageScale;
        if (space <= 0.0) return text;
        double free = maxWidth - HPDFDOC.GetTextWidth(text) / pageScale;
        return CUtil.Repeat(" ", (int) (free / 2 / space)) + text;
    }

    /**
     * Replaces the bracketed variable tokens ([<MMn>], [<RVARn>], [<EXR>], [<DA>] ...) of a text.
     * Other brackets stay, such as the [LOADED] prefix of a label image stored in the printer.
     */
    String fillTemplate(String text) {
        StringBuilder out = new StringBuilder();
        int done = 0, start, end;
        while ((start = text.indexOf("[<", done)) >= 0 && (end = text.indexOf(">]", start)) >= 0) {
            // expandTokens expands only texts holding SELECT or '{', so one '{' is put in front
            StringHolder s = new StringHolder("{" + text.substring(start, end + 2));
            out.append(text, done, start).append(expandTokens(s) ? s.value.substring(1) : text.substring(start, end + 2));
            done = end + 2;
        }
        return out.append(text.substring(done)).toString();
    }

    /** Printer type -25 and -29: the pages as raster bitmaps (GS v 0, or ESC X for -29). */
    boolean printRasterBitmaps(String srcFile) {
        return printBitmapPages(srcFile, 0);
    }

    /** Printer types -20 and -23: the pages as ESC v run-length rasters. */
    boolean printRunLengthRasters(String srcFile) {
        return printBitmapPages(srcFile, 1);
    }

    /** Printer type -27: the pages as ESC i PackBits rasters. */
    boolean printPackBitsRasters(String srcFile) {
        return printBitmapPages(srcFile, 2);
    }

    /** Printer type -31: the document as plain text, through the text printer's job. */
    boolean printRawText(String srcFile) {
        return runPrintJob(0, srcFile, "");
    }

    /** Renders the document to 1-bit BMP pages and sends each with printBmpFile, printBmpRunLength or printBmpPackBits. */
    boolean printBitmapPages(String srcFile, int sender) {
        new java.io.File(CUtil.AddTrailingSeparator(basePath, false) + "KPrinter_Temp").mkdirs();
        bmpPath = CUtil.FixPath(CUtil.AddTrailingSeparator(basePath, false) + "KPrinter_Temp\\KPrinter_BMP.BMP");
        pageCount = 1;
        if (!renderDocument(srcFile, false, true, true, 8.0, false, "")) return false;
        if (aborted) return true;
        for (int n = 1; n < pageCount; n++) {
            bufferLength = 0;
            String bmpFile = CUtil.FixPath(CUtil.AddTrailingSeparator(basePath, false) + "KPrinter_Temp\\KPrinter_BMP_" + CUtil.ZeroPad(n, 3) + ".BMP");
            boolean ok = sender == 0 ? printBmpFile(bmpFile) : sender == 1 ? printBmpRunLength(bmpFile) : printBmpPackBits(bmpFile);
            if (!ok) return false;
            if (!flushBuffer(512, CDadosCarregados.sendDelay)) return false;
        }
        copies -= 1;
        if (copies > 0) return printBitmapPages(srcFile, sender);
        return true;
    }

}
