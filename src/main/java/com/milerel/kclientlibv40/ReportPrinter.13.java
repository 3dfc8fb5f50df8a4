package com.milerel.kclientlibv40;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.print.PrintManager;
import java.io.FileOutputStream;
import java.util.Hashtable;

/**
 * Renders report documents to an external printer, a bitmap, PDF pages or an ESC/POS buffer.
 */
public class ReportPrinter
{
    PdfDocument.PageInfo pageInfo;
    PdfDocument.Page page;
    CMyFormDlg formDialog = null;
    PrinterConnection printer = null;
    PdfDocument pdfDocument = null;
    String resultText = "";
    boolean ready;
    boolean mDebug;
    String outputName;
    BmpFileReader reader;
    String appDir;
    int outputMode;
    String[] variables;
    int lineIndex;
    int[][] cellMatrix;
    String dateFormat;
    String timeFormat;
    String decimalSeparator;
    String groupSep;
    String extraText;
    int tempFileCounter;
    String savedText;
    StringBuilder textBuilder;
    StringBuilder lineBuilder;
    boolean appendMode;
    boolean inPlaceholder;
    boolean suppressed;
    double lastHeight2;
    String pendingText;
    int currentPage;
    int columnIndex;
    int pageNumber;
    double currentY;
    double offsetX;
    boolean printEnabled;
    boolean inFrame;
    /**
     * A negative value means no NI has set the copy count yet.
     */
    int copies;
    String lineBuffer;
    String fontName;
    double fontSize;
    double lineSpacing;
    double scaleFactor;
    double pageHeight;
    double marginLeft;
    double pageWidth;
    double leftMargin;
    double marginBottom;
    double marginLeft2;
    double bottomMargin;
    double headerOffsetX;
    double cursorX;
    double lastHeight3;
    boolean underline;
    boolean bold;
    boolean italic;
    boolean isInverted;
    int foreColor;
    double scaleFactor2;
    double baseY;
    boolean aborted;
    boolean altMode;
    boolean busy;
    double lastHeight;
    StringHolder statusText;
    int bufferLength;
    byte[] buffer;
    Hashtable<String, Bitmap> imageCache;
    String printerName;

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

	    lastHeight3 = 0; // height of the last placed element; will be included in the page height for the last element

        String[] aParam = new String[60];
        StringHolder command = new StringHolder("");
        StringHolder errorMsg = new StringHolder("");
        IntRef nParams = new IntRef(0);
        BmpFileReader docReader = new BmpFileReader(500);
        // The assignment copies mDebug into encrypted, and the key is set only when it is true.
        if (docReader.encrypted = mDebug)
        	docReader.key = "xpto";

        if (!docReader.open(docText))
        {
            logError(555, CDadosCarregados.formatMessage(0, docText, 1, ""));
            return false;
        }
        reader = docReader;

        if (!executeCommand(command, aParam, nParams, null, measureOnly, ignoreErrors, true))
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
                logError(557, CDadosCarregados.formatMessage(5, "NI", -1, ""));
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
            if(!executeCommand(command, aParam, nParams, null, measureOnly, ignoreErrors, true))
            {
                logError(558, CDadosCarregados.getMessage(4));
                docReader.close();
                return false;
            }
        }

        // determine 'scale' to use (font-scaling method)
        if (fontScale != 0)
            scaleFactor2 = fontScale;
        else
            scaleFactor2 = 4.0; // default scale
        // check for PR command
        if(command.value.equalsIgnoreCase("PR"))
        {
            if(nParams.value != 1)
            {
                logError(599, CDadosCarregados.formatMessage(5, "PR", -1, ""));
                docReader.close();
                return false;
            }
            scaleFactor2 = CUtil.StringToDouble(aParam[0]);

            // proceed with the next command
            if(!executeCommand(command, aParam, nParams, null, measureOnly, ignoreErrors, true))
            {
                logError(559, CDadosCarregados.getMessage(4));
                docReader.close();
                return false;
            }
        }

        headerOffsetX = cursorX = 0.0;

        // check if we have a PP command
        if(command.value.equalsIgnoreCase("PP"))
        {
            if(nParams.value != 6)
            {
                logError(560, CDadosCarregados.formatMessage(5, "PP", -1, ""));
                docReader.close();
                return false;
            }
            pageWidth = CUtil.StringToDouble(aParam[0]);
            pageHeight = CUtil.StringToDouble(aParam[1]);
            leftMargin = CUtil.StringToDouble(aParam[2]);
            marginBottom = CUtil.StringToDouble(aParam[3]);
            marginLeft2 = CUtil.StringToDouble(aParam[4]);
            bottomMargin = CUtil.StringToDouble(aParam[5]);
            // keep a copy of the page height given by the PP command
            marginLeft = pageHeight;
        }
        else
        {
            // use defaults for page dimensions and margins (A4, no margins)
            pageWidth = 210;
            pageHeight = 297;
            leftMargin = marginBottom = marginLeft2 = bottomMargin = 0;
        }

        // adjust page dimensions for specific device types
        if (CDadosCarregados.deviceType == -23)
        {
            if (!measureOnly)
            {
                // For this device type the page size and its matching margin each lose one unit,
                // and only when both are positive. The printable span stays the same: 297 - 10
                // equals 296 - 9.
                if (pageHeight > 0 && marginBottom > 0)
                {
                    pageHeight--;
                    marginBottom--;
                }
                if (pageWidth > 0 && leftMargin > 0)
                {
                    pageWidth--;
                    leftMargin--;
                }
            }
        }
        else if (CDadosCarregados.deviceType == -27)
        {
            // The width snaps to 72 or 104, and half the extra width goes into the left margin to
            // centre the content. For example, a width of 58 becomes 72 and the left margin grows
            // by 7. Widths over 104 are cut to 104 with no margin change.
            if (pageWidth <= 72)
            {
                if (pageWidth < 72)
                    leftMargin += (72 - pageWidth) / 2.0;
                pageWidth = 72;
            }
            else
            {
                if (pageWidth < 104)
                    leftMargin += (104 - pageWidth) / 2.0;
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
        lastHeight3 = 0; // height of the last placed element; will be included in the page height for the last element
        currentY = 0;	// current element's Y coordinate
        printEnabled = true;
        appendMode = false;
        inPlaceholder = false;
        suppressed = false;
        inFrame = false;
        pendingText = "";
        offsetX = 0;
        busy = false;
        tempFileCounter=0; // init counter for temporary variable files

        currentPage=-1;
        columnIndex=-1;
        lineIndex=0; // number of character substitutions

        dateFormat="YYYY-MM-DD";
        timeFormat="HH:MM:SS";
        decimalSeparator = ".";
        groupSep = "";

        // current values
        isInverted=false;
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
                scaleFactor2 = CUtil.resolutionToScale(nResolution.value);
            // This is the offset from the device's own printable origin to the document margin.
            // For example, a left margin of 10 at scale 8, minus a device margin of 20, gives 60.
            headerOffsetX = (leftMargin*scaleFactor2)-nLeftMargin.value; // calculate additional start (X) translation values
            cursorX = (marginBottom*scaleFactor2)-nTopMargin.value; // calculate additional start (Y) translation values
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
		        oPageBitmap = Bitmap.createBitmap((int) (((pageWidth - leftMargin - marginLeft2) * scaleFactor2)), (int) (((pageHeight > 0 ? pageHeight : 250) - marginBottom - bottomMargin) * scaleFactor2), Bitmap.Config.ARGB_8888);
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
	        PdfDocument.PageInfo.Builder oBuilder = new PdfDocument.PageInfo.Builder((int)(pageWidth * scaleFactor2), (int)(pageHeight * scaleFactor2), pageNumber);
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
            bitmapCanvas.canvas.translate((float)(leftMargin * scaleFactor2), (float)(marginBottom * scaleFactor2)); // translate by given margins
            bitmapCanvas.paint = oPaint;
        }

        resetSavedValues();

        // execute the command read after PP
        if(command.value.equalsIgnoreCase("PP"))
        {
            // executeCommand leaves the name of the next command in command. The loop below keeps
            // calling it until that name is EF.
            if (!executeCommand(command, aParam, nParams, bitmapCanvas, measureOnly, ignoreErrors, false))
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
                if(!executeCommand(command, aParam, nParams, bitmapCanvas, measureOnly, ignoreErrors, false))
                {
                    logError(569, CDadosCarregados.getMessage(10));
                    docReader.close();
                    return false; // done, error occurred during command execution!
                }
            }
            else
            {
                // process current instruction
                if(!executeCommand(command, aParam, nParams, bitmapCanvas, measureOnly, ignoreErrors, false))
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
            baseY = currentY + lastHeight3;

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
        // lastHeight3 12 and margins 5 and 5 give a page height of 202.
        pageHeight = currentY + lastHeight3 + marginBottom + bottomMargin; // final page height: Y coordinate of the last element, plus that element's height and the margins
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
                    pdfDocument = null;
                    return false; // done
                }
                if(!aborted)
                {
                    // generate print job
                    String sDefaultReportPath = CUtil.normalizePath(docText); // use report name as print job name
                    // The job name is the file name without folders or extension. For example, a
                    // path ending in /sales.rpt gives "sales Document".
                    int nIndex = sDefaultReportPath.lastIndexOf('/');
                    if (nIndex >= 0)
                        sDefaultReportPath = CUtil.substringFrom(sDefaultReportPath, nIndex + 1);
                    sDefaultReportPath = CUtil.removeExtension(sDefaultReportPath, "."); // remove extension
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
                logError(986, "Error executing print job!\r\n" + CUtil.exceptionText(ex));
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
        if (docReader.encrypted = mDebug)
        	docReader.key = "xpto";

	    pageNumber = 1;
	    currentY = 0;
	    printEnabled = true;
	    appendMode = false;
	    inPlaceholder = false;
	    suppressed = false;
	    inFrame = false;
	    pendingText = "";
	    offsetX = 0;
	    busy = false;
	    tempFileCounter=0; // init counter for temporary variable files
	    lastHeight3 = 0; // height of the last placed element; will be included in the page height for the last element

	    currentPage=-1;
	    columnIndex=-1;
	    lineIndex=0; // number of character substitutions

	    dateFormat="YYYY-MM-DD";
	    timeFormat="HH:MM";
	    decimalSeparator = ".";
	    groupSep = "";

	    // Clear byte buffer used to buffer ESC/POS requests
	    bufferLength = 0;

	    // current values
	    lastHeight=-1;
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
            logError(938, CDadosCarregados.formatMessage(0, docText, 1, ""));
            docReader.close();
            return false; // done, error whilst parsing, no translation took place
        }
        reader = docReader;
	    // command for "Initialize Printer"
	    writeString("" + ((char)0x1b) + "@");

	    if (!processCommand(command, aParam, nParams))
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
                logError(940, CDadosCarregados.formatMessage(5, "NI", -1, ""));
                docReader.close();
                return false; // done, error whilst parsing, no translation took place
            }

	        if (copies < 0) // if this is the first time we're setting the number of copies
	        	copies = CUtil.StringToInt(aParam[0]);

	        // proceed with the next command
	        if(!processCommand(command, aParam, nParams))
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
                logError(942, CDadosCarregados.formatMessage(5, "PR", -1, ""));
                docReader.close();
                return false; // done, error whilst parsing, no translation took place
            }

	        scaleFactor = CUtil.StringToInt(aParam[0]);

	        // proceed with the next command
	        if(!processCommand(command, aParam, nParams))
            {
                logError(943, CDadosCarregados.getMessage(4));
                docReader.close();
                return false; // done, error whilst parsing, no translation took place
            }
	    }

    	// Here saved values are reset before PP is read, while renderDocument resets them after
    	// the page is set up.
    	resetSavedValues();
		headerOffsetX = 0;
    	cursorX = 0;

	    // check if we have a PP command
	    if(command.value.equalsIgnoreCase("PP"))
	    {
	        if(nParams.value != 6)
            {
                logError(944, CDadosCarregados.formatMessage(5, "PP", -1, ""));
                docReader.close();
                return false; // done, error whilst parsing, no translation took place
            }
	        if(!aParam[1].equals("0"))
	        {
	        	String sHeight = aParam[1];
	        }

	        pageWidth = CUtil.StringToDouble(aParam[0]);
	        pageHeight = CUtil.StringToDouble(aParam[1]);
	        leftMargin = CUtil.StringToDouble(aParam[2]);
	        marginBottom = CUtil.StringToDouble(aParam[3]);
	        marginLeft2 = CUtil.StringToDouble(aParam[4]);
	        bottomMargin = CUtil.StringToDouble(aParam[5]);
	        // keep a copy of the page height given by the PP command
	        marginLeft = pageHeight;

	        if (!processCommand(command, aParam, nParams)) // Command= 1st Command after PP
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
	            if (!processCommand(command, aParam, nParams))
                {
                    logError(946, CDadosCarregados.getMessage(10));
                    docReader.close();
	                return false; // done, error whilst parsing, no translation took place
                }
	            continue;
	        }
	        if(!processCommand(command, aParam, nParams))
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
			CUtil.convertText(lineBuffer);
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
			int nTimeout = CDadosCarregados.printerTimeout;
			if(!flushBuffer(512, nTimeout > 0 ? nTimeout : 10))
                return false;
		}

	    // loop again?
	    if(--copies > 0) return exportEscPos(docText, targetFilePath);
        return true; // done!
	}

	void refreshFont()
	{
	    resolveFontName();
	    HPDFDOC.SetPDFFont(appDir, fontName, fontSize);
	}

	/**
	 * Checks whether the requested space still fits on the current page; if not, finishes the
	 * current page, starts a new one and restores the font and color settings.
	 */
	boolean ensureSpace(double fixedY, double spaceRequired, BitmapCanvasPair bitmapCanvas, boolean measureOnly, boolean oneCopy)
    {
        // variable page height: always fits
        if(pageHeight <= 0) return true;

        // Outside a frame and column, a nonzero lastHeight2 sets the usable limit. Otherwise the
        // limit is the page height minus both margins, for example 297 - 10 - 10 = 277. The 0.10
        // added below lets values that round up to the limit still fit.
        double depY = (!inFrame && lastHeight2 != 0 && columnIndex < 0 ? lastHeight2 : pageHeight - marginBottom - bottomMargin);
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
            if (depY >= (currentY + spaceRequired + lastHeight3))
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
	    final boolean oInvert = isInverted;
	    final String sFontName = fontName;
	    final double nFontSize = fontSize;
	    final int nColor = foreColor;

        if (!inFrame && columnIndex < 0)
        {
		    if (!layoutLinePass(bitmapCanvas, measureOnly, oneCopy))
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

        if(!layoutPassI(bitmapCanvas, measureOnly, oneCopy)) return false;

        // restore settings active before this line was reached (only reset style/font if required)
        if (this.bold != oBold || this.italic != oItalic || this.underline != oUnderline
         || this.isInverted != oInvert ||  !fontName.equals(sFontName) || fontSize != nFontSize)
        {
            this.bold = oBold;
            this.italic = oItalic;
            this.underline = oUnderline;
            this.isInverted = oInvert;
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
            	bitmapCanvas.paint.setUnderlineText(underline);
            	bitmapCanvas.paint.setStrikeThruText(isInverted);
            	final Typeface fontTypeface = CUtil.createTypeface(fontName, 0);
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
            	nResult = printer.setColor(CUtil.padNumber( Color.red(this.foreColor), 3) +
        	            CUtil.padNumber(Color.green(this.foreColor), 3) +
        	            CUtil.padNumber(Color.blue(this.foreColor), 3), errorMsg);
                if(nResult != 0) { logError(789, errorMsg.value); return false; } // done
            }
            else
            {
	            bitmapCanvas.paint.setColor(nColor);
            }
        }

        return true;
    }
}
