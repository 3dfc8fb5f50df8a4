package com.milerel.kclientlibv40;
import android.bluetooth.BluetoothSocket;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import android.os.Build;

import android_serialport_api.SerialPort;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class ReportPrinter
{
	PdfDocument.Page page;
	CMyFormDlg form = null;
	PdfDocument pdfDocument = null;
	String pendingText = "";
	boolean initialized;
	boolean debugMode;
	BmpFileReader reader;
	int count;
	String[] variableNames;
	String[] variableValues;
	HPDFDOC hpdfDoc;
	String exrValue;
	String tipValue;
	String serValue;
	String numValue;
	int offsetX;
	String dateFormat;
	String timeFormat;
	String decimalSeparator;
	String thousandsSeparator;
	String eolStart;
	String eolEnd;
	String CRLF;
	int currentColumn;
	int headerLines;
	StringBuilder outputText;
	StringBuilder logText;
	boolean appendMode;
	boolean bodyStarted;
	boolean secondPass;
	double lastPageHeight;
	String headerText;
	int currentPageRow;
	int currentPageColumn;
	int pageNumber;
	double currentY;
	double offsetY;
	boolean printEnabled;
	boolean listCommandsMode;
	int maxLine;
	int copies;
	String lineBuffer;
	String fontName;
	double fontSize;
	double lineSpacing;
	double dotsPerMm;
	double currentLineNum;
	double pageHeight;
	double paddingTopPage2;
	double pageWidth;
	double paddingLeftPage;
	double paddingTopPage;
	double startPage;
	double marginBottomPage;
	double originalX2;
	double cursorX;
	double lastHeight3;
	boolean underline;
	boolean bold;
	boolean italic;
	boolean isInverted;
	int fontColor;
	double DoubleToMM;
	boolean aborted;
	int activeIndex;
	boolean previewMode;
	int[] fieldTypesElse;
	String[] fieldNames;
	int[] ifieldStart;
	String[] bodyBuffer;
	double[] listArray;
	boolean[] listBuffer;
	boolean[] lineStarted;
	ElementDef[] sections;
	int bufferCapacity;
	int bufferLength;
	byte[] buffer;
	int bitmapCount;
	Socket socket;
	OutputStream socketOutput;
	InputStream socketInput;
	BluetoothSocket bluetoothSocket;
	OutputStream bluetoothOutput;
	SerialPort serialPort;
	String portName;
	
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
		bodyStarted=false;
		secondPass=false;
		listCommandsMode=false;
		headerText="";
		offsetX=0;
		dateFormat="YYYY-MM-DD";
		timeFormat="HH:MM:SS";
		decimalSeparator=".";
		thousandsSeparator="";
		offsetY=0;
		previewMode=false;
		pageNumber=1;
		currentColumn=0;
		lastHeight3=0;
		currentPageRow=-1;
		currentPageColumn=-1;
		fontName="Times-Roman";
		italic=false;
		bold=false;
		fontSize=10;
		fontColor=-16777216;
		DoubleToMM=2.834645669291339;
		lastHeight3=0;
		String[] commands=new String[60];
		StringHolder command=new StringHolder("");
		CommandArgs commandArgs=new CommandArgs(0);
		BmpFileReader pfhandler = new BmpFileReader(500); // print file handler
		pfhandler.debugMode=debugMode;

		if(debugMode)
			pfhandler.debugTag="xpto";
		if(!pfhandler.open(fileName))
		{
			logError(681,CDadosCarregados.formatMessage(0,fileName,1,""));
			return false;
		}
		this.reader=pfhandler;
		StringHolder g1=new StringHolder(""),g2=new StringHolder("");
		CUtil.getDateTime(g1,g2);
		// With no output holder the file is saved under "UNDEFINED". TIP and TPD both take
		// tipValue.
		String s = (outFileName==null ? "UNDEFINED" : outFileName.value);
		s=s.replace("[<DATE>]", g1.value);
		s=s.replace("[<TIME>]", g2.value);
		s=s.replace("[<EXR>]", exrValue);
		s=s.replace("[<TIP>]", tipValue);
		s=s.replace("[<TPD>]", tipValue);
		s=s.replace("[<SER>]", serValue);
		s=s.replace("[<NUM>]", numValue);
		s=s.replace("[<PRINTER_TYPE>]", CUtil.printerTypeName(CDadosCarregados.printerType));
		s=CUtil.normalizeFileName(s);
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
		if(!execute(command, commands, commandArgs))
		{
			logError(306,CDadosCarregados.getMessage(4));
			HPDFDOC.Free();
			return false;
		}
		if(command.value.equalsIgnoreCase("NI"))
		{
			if(commandArgs.count!=1)
			{
				logError(307,CDadosCarregados.formatMessage(5,"NI",-1,""));
				HPDFDOC.Free();
				return false;
			}
			
			// The count is read from NI only while copies is negative, so the recursive call for
			// the remaining copies keeps the decremented count instead of rereading it.
			if(copies<0)
				 copies=CUtil.StringToInt(commands[0]);
			if(!execute(command, commands, commandArgs))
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
			DoubleToMM=CUtil.StringToDouble(commands[0]);
			if(!execute(command, commands, commandArgs))
			{
				logError(309,CDadosCarregados.getMessage(4));
				HPDFDOC.Free();
				return false;
			}
		}
		resetSavedValues();
		originalX2=0;
		cursorX=0;
		if(command.value.equalsIgnoreCase("PP"))
		{
			if(commandArgs.count!=6)
			{
				logError(310,CDadosCarregados.formatMessage(5,"PP",-1,""));
				HPDFDOC.Free();
				return false;
			}
			pageWidth = CUtil.StringToDouble(commands[0]);
			pageHeight = CUtil.StringToDouble(commands[1]);
			paddingLeftPage= CUtil.StringToDouble(commands[2]);
			paddingTopPage = CUtil.StringToDouble(commands[3]);
			marginBottomPage=CUtil.StringToDouble(commands[5]);
			paddingTopPage2=pageHeight;
			// paddingTopPage2 keeps the height as given. Only the page size falls back to 560 when
			// the height is zero.
			if(pageHeight==0) pageHeight=560;
			HPDFDOC.SetPageSize(pageWidth*DoubleToMM,pageHeight*DoubleToMM);
			refreshFont();
			if(!execute(command, commands, commandArgs))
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
			paddingLeftPage=0;
			paddingTopPage=0;
			marginBottomPage=0;
			HPDFDOC.SetPageSize(pageWidth*DoubleToMM,pageHeight*DoubleToMM);
			refreshFont();
		}

		while(!command.value.equalsIgnoreCase("EF"))
		{
			if(!printEnabled)
			{
				if(!execute(command, commands, commandArgs))
				{
					logError(316,CDadosCarregados.getMessage(10));
					HPDFDOC.Free();
					return false;
				}
				continue;
			}
			if(!execute(command, commands, commandArgs))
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
		if(thousandsSeparator.equals(""))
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
			s2=CUtil.left(s,pos);
			s3=CUtil.fromIndex(s,pos);
		}
		
		s1="";
		while(!s2.equals(""))
		{
			if(s2.length()>3)
			{
				s1=thousandsSeparator+CUtil.right(s2,3)+s1;
				s2=CUtil.left(s2,s2.length()-3);	// drop the last 3 digits
			}
			else
			{
				s1=s2+s1;
				s2="";
			}
		}
		// A negative number can produce a separator right after the sign. For example, "-123456"
		// becomes "-,123,456" before this line and "-123,456" after it.
		if(CUtil.left(s1,thousandsSeparator.length()+1).equals("-"+thousandsSeparator))
			s1=s1.replace("-"+thousandsSeparator,"-");
		
		return s1+s3;
	}
	
	/* guarantees that destY+deltaY is still on page! (y coordinates)*/
	boolean ensureRoom(double deltaY, double bottomMargin, boolean isPreview)
	{
		// A page height of zero or less means the page never breaks.
		if(pageHeight<=0)
			return true;
		double minY;
		
		// The usable height is the page minus top padding and bottom margin. lastPageHeight takes
		// over only outside list mode, when it is nonzero and no page column is active.
		if(listCommandsMode || lastPageHeight==0 || currentPageColumn>=0)
			minY=pageHeight-paddingTopPage-marginBottomPage;
		else
			minY=lastPageHeight;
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
				if(minY>=currentY+bottomMargin+lastHeight3)
					return true;
			}
			else if(minY>=deltaY+offsetY+bottomMargin)
				return true;
		
			// New page needed - Save current state
		boolean lastBold=bold;
		boolean lastItalic=italic;
		boolean lastUnderline=underline;
		boolean lastInverted=isInverted;
		String lastFontName=fontName;
		double lastFontSize=fontSize;
		int lastFontColor=fontColor;
		// In list mode or with an active page column the current page is not ended before a new
		// one is started.
		if(!listCommandsMode && currentPageColumn<0 && !endPdfPage())
			return false;
		if(!newPdfPage())
		{
			logError(700,"ERROR: cannot create pdf page!");
			return false;
		}
		offsetY=0;
		currentY=0;
		pageNumber++;
		previewMode=isPreview;
		if(!beginPdfPage())
			return false;
			// Restore current position
		if(bold!=lastBold)
			bold=lastBold;
		if(italic!=lastItalic)
			italic=lastItalic;
		if(underline!=lastUnderline)
			underline=lastUnderline;
		if(isInverted!=lastInverted)
			isInverted=lastInverted;
		if(!fontName.equals(lastFontName) || fontSize!=lastFontSize)
		{
			fontName=lastFontName;
			fontSize=lastFontSize;
			refreshFont();
		}
		if(fontColor!=lastFontColor)
		{
			fontColor=lastFontColor;
			HPDFDOC.SetForeColor(Color.red(fontColor),Color.green(fontColor),Color.blue(fontColor));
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
					pdfDocument=null;
					return false;
				}
				if(!aborted)
				{
					String s="UNDEFINED";
					if(outFileName!=null)
						s=outFileName.value;
					StringHolder g1=new StringHolder(""),g2=new StringHolder("");
					CUtil.getDateTime(g1,g2);
					s=s.replace("[<DATE>]", g1.value);
					s=s.replace("[<TIME>]", g2.value);
					s=s.replace("[<EXR>]", exrValue);
					s=s.replace("[<TIP>]", tipValue);
					s=s.replace("[<TPD>]", tipValue);
					s=s.replace("[<SER>]", serValue);
					s=s.replace("[<NUM>]", numValue);
					s=s.replace("[<PRINTER_TYPE>]", CUtil.printerTypeName(CDadosCarregados.printerType));
					s = CUtil.normalizeFileName(s);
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
				logError(983,"Error creating PDF file!\r\n"+CUtil.exceptionText(e));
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

	boolean ensureRoomZpl(double y1,double afterLast)
	{
		if(pageHeight<=0)
			return true;
		double minY;
		
		if(listCommandsMode || lastPageHeight==0 || currentPageColumn>=0)
			minY=pageHeight-paddingTopPage-marginBottomPage;
		else
			minY=lastPageHeight;
		minY+=0.1;
		if(y1==-1)
		{
			if(minY>=currentY+afterLast)
				return true;
		}
		else 
			if(y1==-2)
			{
				if(minY>=currentY+afterLast+lastHeight3)
					return true;
			}
			else if(minY>=y1+offsetY+afterLast)
				return true;
			// Save current state
		boolean lastBold=bold;
		boolean lastItalic=italic;
		boolean lastUnderline=underline;
		boolean lastInverted=isInverted;
		String lastFontName=fontName;
		double lastFontSize=fontSize;
		int lastFontColor=fontColor;

		if(!listCommandsMode && currentPageColumn<0 && !endLabelPage())
			return false;
		String paperStart;
		if(CDadosCarregados.printerType == -4)	// ZPL
		{
			writeString("^XZ");
			offsetY=0;
			// Sizes are in dots, millimetres times dotsPerMm. For example, 100 at 8 dots per
			// millimetre gives ^LL800. ^LH already applies the top padding, so offsetY stays 0
			// here.
			paperStart="^XA"+"^MNN"+"^MUD"+"^PON"+"^LL"+CUtil.DoubleToString(pageHeight*dotsPerMm,12,0)+"^LH"+CUtil.DoubleToString(paddingLeftPage*dotsPerMm,12,0)+","+CUtil.DoubleToString(paddingTopPage*dotsPerMm,12,0);
		}
		else
		{
			writeString("PRINT"+eolStart+eolEnd);
			// This format has no home offset, so the top padding is carried in offsetY instead.
			offsetY=paddingTopPage;
			paperStart="! "+CUtil.DoubleToString(paddingLeftPage*dotsPerMm,12,3)+" 200 200 "+CUtil.DoubleToString(pageHeight*dotsPerMm,12,3)+" 1"+eolStart+eolEnd;
		}
		// Fill in the pending paper placeholder and open a new one for the next page
		replaceInBuffer("[PAPEL]",paperStart);
		writeString("[PAPEL]");
		currentY=0;
		pageNumber++;
		if(!allFieldsValid())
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
					writeString("UNDERLINE ON"+eolStart+eolEnd);
				else
					writeString("UNDERLINE OFF"+eolStart+eolEnd);
			}
		}
		if(isInverted!=lastInverted)
			isInverted=lastInverted;
		if(!fontName.equals(lastFontName) || fontSize!=lastFontSize)
		{
			fontName=lastFontName;
			fontSize=lastFontSize;
			if(CDadosCarregados.printerType == -4)
				applyFontMetrics();
			else
				lineSpacing=getLineSpacing();
		}
		if(fontColor!=lastFontColor)
			fontColor=lastFontColor;
		return true;
	}

	boolean runPrintJob(int outputType, String fileName, String outputFileName)
	{
		pageNumber=1;
		currentY=0;
		printEnabled=true;
		appendMode=false;
		bodyStarted=false;
		secondPass=false;
		listCommandsMode=false;
		headerText="";
		offsetY=0;
		previewMode=false;
		currentPageRow=-1;
		currentPageColumn=-1;
		offsetX=0;
		dateFormat="YYYY-MM-DD";
		timeFormat="HH:MM:SS";
		decimalSeparator=".";
		thousandsSeparator="";
		maxLine=0;
		lineBuffer="";
		String[] commandArgs=new String[60];
		StringHolder command=new StringHolder("");
		CommandArgs commandArgsCount=new CommandArgs(0);
		currentLineNum=1;
		pageHeight=0;
		BmpFileReader pfhandler=new BmpFileReader(500);
		pfhandler.debugMode=debugMode;
		if(debugMode)
			pfhandler.debugTag="xpto";
		if(!pfhandler.open(fileName))
		{
			logError(199,CDadosCarregados.formatMessage(0,fileName,1,""));
			return false;
		}
		this.reader=pfhandler;
		if(!executeCommand(command, commandArgs, commandArgsCount))
		{
			logError(200,CDadosCarregados.getMessage(4));
			return false;
		}
		if(command.value.equalsIgnoreCase("NI"))
		{
			if(commandArgsCount.count!=1)
			{
				logError(201,CDadosCarregados.formatMessage(5,"NI",-1,""));
				return false;
			}
			if(copies<0)
				copies=CUtil.StringToInt(commandArgs[0]);
			if(!executeCommand(command, commandArgs, commandArgsCount))
			{
				logError(202,CDadosCarregados.getMessage(4));
				return false;
			}
		}
		
		if(command.value.equalsIgnoreCase("PR"))
		{
/* Ignores conversion factor for console files */		
			if(!executeCommand(command, commandArgs, commandArgsCount))
			{
				logError(203,CDadosCarregados.getMessage(4));
				return false;
			}
		}
		resetSavedValues();
		originalX2=0;
		cursorX=0;
		if(command.value.equalsIgnoreCase("PP"))
		{
			pageWidth=CUtil.StringToDouble(commandArgs[0]);
			pageHeight=CUtil.StringToDouble(commandArgs[1]);
			paddingLeftPage=CUtil.StringToDouble(commandArgs[2]);
			paddingTopPage=CUtil.StringToDouble(commandArgs[3]);
			startPage=CUtil.StringToDouble(commandArgs[4]);
			marginBottomPage=CUtil.StringToDouble(commandArgs[5]);
			paddingTopPage2=pageHeight;
			int cpm;
			if(paddingTopPage>0)	// Top margin as blank lines
			{	
				// With a fractional value the loop rounds up. For example, 2.5 yields three lines.
				// The left padding below is truncated to whole spaces.
				for(cpm=0;cpm<paddingTopPage;cpm++)
					lineBuffer=lineBuffer+" "+CRLF;
			}
			if(paddingLeftPage>0)
				lineBuffer=lineBuffer+CUtil.repeat(" ",(int)paddingLeftPage);
			if(!executeCommand(command, commandArgs, commandArgsCount))
			{
				logError(204,CDadosCarregados.getMessage(4));
				return false;
			}
		}
		while(!command.value.equalsIgnoreCase("EF"))
		{
			if(!printEnabled)
			{
				if(!executeCommand(command, commandArgs, commandArgsCount))
				{
					logError(209,CDadosCarregados.getMessage(10));
					return false;
				}
				continue;
			}
			if(!executeCommand(command, commandArgs, commandArgsCount))
			{
				logError(211,CDadosCarregados.getMessage(10));
				return false;
			}
		}
		
		// Pads with empty lines until currentLineNum, which starts at 1, reaches the page height
		// minus top padding. maxLine extra line ends and the end-of-job marker follow.
		if(pageHeight>0)	// Fill the rest of the page with empty lines
		{
			while(currentLineNum< pageHeight-paddingTopPage)
			{
				lineBuffer=lineBuffer+CRLF;
				currentLineNum++;
			}
		}
		int n;
		for(n=0;n<maxLine;n++)
			lineBuffer+=CRLF;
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
							CUtil.sleep(3000);
							timesOpenFailed++;
							continue;
						}
					}
				}
				else
				{
					StringHolder tmp=new StringHolder("");
					if(!openConnection2(tmp))
					{
						if(timesOpenFailed>=bitmapCount)
						{
							logError(212,CDadosCarregados.getMessage(15)+"\r\n"+tmp.value);
							pfhandler.close();
							return false;
						}
						CUtil.sleep(3000);
						timesOpenFailed++;
						continue;
					}
				}
				// Send the output in blocks of 100 characters
				int k=0;
				String tmp2="";
				while(true)
				{
					tmp2=CUtil.mid(lineBuffer,k*100,100);
					if(tmp2.equals(""))
					{
						if(CDadosCarregados.connectionType != 4 && CDadosCarregados.connectionType != 5)
						{
							if(outputType==0)
							{
								if(CDadosCarregados.sendDelay<=0)
									CUtil.sleep(250);
								else
									CUtil.sleep(CDadosCarregados.sendDelay);
								closeConnection();
							}
							break;
						}
						if(CDadosCarregados.sendDelay<=0)
							CUtil.sleep(250);
						else
							CUtil.sleep(CDadosCarregados.sendDelay);
						disconnect();
						break;
					}
					if(CDadosCarregados.connectionType != 4 && CDadosCarregados.connectionType != 5)
					{
						if(outputType==0)
						{
							StringHolder tmp=new StringHolder("");
							if(!writeBytesToPort(CUtil.toBytes(tmp2),0,tmp2.length(),tmp))
							{
								logError(603,CDadosCarregados.getMessage(21)+"\r\n"+tmp);
								pfhandler.close();
								closeConnection();
								return false;
							}
							if(CDadosCarregados.sendDelay<=0)
								CUtil.sleep(250);
							else
								CUtil.sleep(CDadosCarregados.sendDelay);
						}
					}
					else
					{
						if(!writeText(tmp2))
						{
							logError(213,CDadosCarregados.getMessage(21));
							disconnect();
							pfhandler.close();
							return false;
						}
						if(CDadosCarregados.sendDelay<=0)
							CUtil.sleep(250);
						else
							CUtil.sleep(CDadosCarregados.sendDelay);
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
			byte[] data=CUtil.toBytes(lineBuffer);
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
			ElementDef[] newFields=new ElementDef[size];
			int[] newFieldsTypeInt=new int[size];
			double[] newFieldsTypeDouble=new double[size];
			boolean[] newFieldsTypeBool=new boolean[size];
			String[] newFieldsTypeString=new String[size];
			int[] newFieldsTypeInt2=new int[size];
			boolean[] newFieldsTypeBool2=new boolean[size];
			String[] newFieldsTypeString2=new String[size];
			int n;
			
			for(n=0;n<count;n++)
			{
				newFields[n]=new ElementDef();
				newFields[n].kind=sections[n].kind;
				newFields[n].start=sections[n].start;
				newFields[n].length=sections[n].length;
				newFields[n].data=sections[n].data;
				newFields[n].flags=sections[n].flags;
				newFields[n].extra=sections[n].extra;
				newFieldsTypeInt[n]=ifieldStart[n];
				newFieldsTypeDouble[n]=listArray[n];
				newFieldsTypeBool[n]=listBuffer[n];
				newFieldsTypeString[n]=bodyBuffer[n];
				newFieldsTypeInt2[n]=fieldTypesElse[n];
				newFieldsTypeBool2[n]=lineStarted[n];
				newFieldsTypeString2[n]=fieldNames[n];
			}
			while(n<size)
			{
				newFields[n]=new ElementDef();
				newFields[n].data=null;
				newFieldsTypeInt[n]=-1;
				newFieldsTypeDouble[n]=0;
				newFieldsTypeBool[n]=false;
				newFieldsTypeString[n]="";
				newFieldsTypeInt2[n]=-1;
				newFieldsTypeBool2[n]=false;
				newFieldsTypeString2[n]="";
				n++;
			}
			sections=newFields;
			ifieldStart =newFieldsTypeInt;
			listArray=newFieldsTypeDouble;
			listBuffer=newFieldsTypeBool;
			bodyBuffer=newFieldsTypeString;
			fieldTypesElse=newFieldsTypeInt2;
			lineStarted=newFieldsTypeBool2;
			fieldNames=newFieldsTypeString2;
			count =size;
			System.gc();
		}
		return c;
	}
}
