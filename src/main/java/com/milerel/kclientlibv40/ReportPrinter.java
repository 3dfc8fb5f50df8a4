package com.milerel.kclientlibv40;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfDocument;

import android_serialport_api.SerialPort;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Hashtable;

	public class ReportPrinter {
	  PdfDocument.PageInfo pageInfo;
	  PdfDocument.Page page;
	  /** Parent dialog */
	  CMyFormDlg formDialog       = null;
	  /** The printer information */
	  PrinterConfig printer       = null;
	  /** PDF document we are writing data into */
	  PdfDocument pdfDocument = null;
	  String outputFileName = "";

	  boolean ready         = false;

	  boolean debugMode   = false;

	  String basePath           = "";
	  boolean centered          = true;

	  PrintJob printJob = null;
	  String  BUILDING_CONTEXT  = "";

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

	  int lineCount = 0;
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
	  String outputText = "";
	  String lineText = "";
	  int currentPage = -1;
	  int columnIndex = -1;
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
	  double cursorX = 0.0;
	  double pageHeight = 0.0;
	  double cursorY = 0.0;
	  double pageWidth = 0.0;
	  double marginLeft = 0.0;
	  double marginTop = 0.0;
	  double marginRight = 0.0;
	  double marginBottom = 0.0;
	  double offsetY = 0.0;
	  double originX = 0.0;
	  double originY = 0.0;
	  boolean underline = false;
	  boolean bold = false;
	  boolean italic = false;
	  boolean strikeOut = false;
	  int  foreColor = 0xFF000000;
	  double   scaleFactor2   = 8.0;
	  double  baseY  = 0.0;
	  boolean busy     = false;
	  int     lineOpen = 0;
	  boolean pageStarted = false;
	  boolean documentStarted = false;
	  double lastHeight = -1.0;

	  int       fieldTypes[]  = new int[count];
	  String    fieldLabels[] = new String[count];
	  int       fieldAlign[]  = new int[count];
	  String    fieldDefaults[] = new String[count];
	  double listValues[] = new double[count];
	  boolean listOpen[] = new boolean[count];
	  boolean     pageOpen[]      = new boolean[count];
	  RecordSet []sections= new RecordSet[count];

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

	  BluetoothSocket bluetoothSocket2 = null;
	  OutputStream    bluetoothOutput  = null;

	  /** Serial port connection */
	  SerialPort            serialPort = null;

	  String printerName;

	  public ReportPrinter( String fileName, boolean centered, PrinterConfig printer, CMyFormDlg formDlg ) {
	    this.basePath = fileName ;
	    this.centered = centered ;
	    this.printer  = printer  ;
	    this.formDialog = formDlg;
	    printerName = "";
	    for( int i = 0 ; i < count ; i++ ) {
	      sections[i] = new RecordSet() ;
	      sections[i].data = null;
	      fieldAlign[i] = -1;
	      listValues[i] = 0.0;
	      listOpen[i] = false;
	      fieldDefaults[i] = "";
	      fieldTypes[i] = -1;
	      pageOpen[i] = false;
	      fieldLabels[i] = "";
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
		    return HPDFDOC.NewPDFPage ( pageWidth * scaleFactor2, pageHeight * scaleFactor2 , fontSize ) ;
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
		    String prefix = CUtil.left( field, 1 );
		    if( prefix.equalsIgnoreCase("D") || prefix.equalsIgnoreCase("H") || prefix.equalsIgnoreCase("M") || prefix.equalsIgnoreCase("Y")
		        || prefix.equalsIgnoreCase("A") ) {
		      fieldName = CUtil.skipLeft( field, 1 );
		    }
		    int sectionIndex = CUtil.StringToInt( source );
		    String subField;
		    if( !type.equalsIgnoreCase("C") && fieldName.indexOf('.') > 0 ) {
		      subField = CUtil.getField( fieldName, 1, '.' );
		      fieldName = CUtil.getField( fieldName, 0, '.' );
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
		        value = getColumnValue( sections[slot], fieldName );
		      } else {
		        value = CUtil.getRecordField( sections[slot], fieldIndex );
		      }
		    }
		    if( !subField.equals("") ) {
		      value = CUtil.getField( value, CUtil.StringToInt( subField ), '\u0007' );
		    }
		    int digits = CUtil.StringToInt( decimals );
		    if( digits >= 0 ) {
		      value = formatThousands( padDecimals( CUtil.DoubleToString( CUtil.round( CUtil.StringToDouble( value ), digits ), 12, digits ), digits ).replace( ".", decimalSeparator ) );
		    }
		    if( prefix.equalsIgnoreCase("D") ) {
		      if( !value.equals("") ) {
		        value = CUtil.formatDate( value, dateFormat );
		      }
		    } else if( prefix.equalsIgnoreCase("H") ) {
		      if( !value.equals("") ) {
		        value = CUtil.formatTime( value, timeFormat );
		      }
		    } else if( prefix.equalsIgnoreCase("M") ) {
		      value = CUtil.left( value, 4 ) + "-" + CUtil.mid( value, 4, 2 );
		    } else if( prefix.equalsIgnoreCase("Y") ) {
		      value = CUtil.left( value, 4 );
		    } else if( prefix.equalsIgnoreCase("A") ) {
		      value = CUtil.mid( value, 0, 1 ) + CUtil.mid( value, 10, 1 ) + CUtil.mid( value, 20, 1 ) + CUtil.mid( value, 30, 1 );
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
}
