package com.milerel.kclientlibv40;

import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.io.FileInputStream;
import java.net.Socket;

// Prints report templates to PDF pages, one command tag at a time.
public class ReportPrinter
{
	CMyFormDlg formDialog = null;
	String outputText = "";
	boolean debugMode;
	boolean ready;
	String basePath;
	String appDir;
	String[] variables;
	String deviceName;
	int lineIndex;
	String dateFormat;
	String timeFormat;
	String secondPrintDevice;
	int tempFileCounter;
	StringBuilder builder;
	StringBuilder pageBuffer;
	StringBuilder listBuffer;
	boolean appendMode;
	boolean inPlaceholder;
	boolean suppressed;
	String pendingText;
	int oncePage;
	int pageNumber;
	double cursorX;
	double offsetX;
	boolean printEnabled;
	boolean inFrame;
	int copies;
	String accumulativeBuffer;
	String fontName;
	double fontSize;
	double pageHeight;
	double pageWidth;
	double leftMargin;
	double marginBottom;
	double rightMargin;
	double lastHeight3;
	boolean isUnderline;
	boolean isBold;
	boolean isItalic;
	boolean isInverted;
	int foreColor;
	double scaleFactor2;
	double scaleFactor3;
	int pageTotal;
	boolean multiple;
	boolean busy;
	double thicknessLine;
	String[] fieldLabels;
	int[] fieldAlign;
	String[] fieldDefaults;
	double[] listValues;
	boolean[] listOpen;
	boolean[] pageOpen;
	StringHolder lineTextBuffer;
	StringHolder listIdHolder;
	Socket tcpSocket;
	BluetoothSocket bluetoothSocket;

	/**
	 * Runs one command tag. It returns false only when the tag can't be read, the argument count
	 * is wrong, or a step fails; tags it doesn't recognise are accepted and ignored.
	 */
	boolean execute(StringHolder command, String[] params, CommandArgs ca){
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
					|| command.value.equalsIgnoreCase("PI") ) return(handleCommand(command,params,ca,data));

			if(command.value.equalsIgnoreCase("EP")){ // End Page
				if(ca.count!=0){
					logError(1004,CDadosCarregados.formatMessage(5,"EP",-1,""));
					return(false);
				}
				// keep the font state across the page break
				boolean oldBold=isBold;
				boolean oldItalic=isItalic;
				boolean oldUnderline=isUnderline;
				boolean oldisInverted=isInverted;
				String oldFontName=fontName;
				double oldFontSize=fontSize;
				int oldForeColor=foreColor;

				if(!newPdfPage()){
					logError(669,"ERROR: cannot create pdf page!");
					return(false);
				}
				// The new page starts at the top. The page number is raised before
				// layoutSegmentsK, so that step sees the new number.
				offsetX=0.0;
				cursorX=0.0;
				pageNumber++;
				if(!layoutSegmentsK())return(false);

				if(isBold!=oldBold){
					isBold=oldBold;
					refreshFont();
				}
				if(isItalic!=oldItalic){
					isItalic=oldItalic;
					refreshFont();
				}
				// Underline and inverted are plain flags, so restoring them needs no refreshFont
				// call.
				if(isUnderline!=oldUnderline)isUnderline=oldUnderline;
				if(isInverted!=oldisInverted) isInverted=oldisInverted;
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
				if(ca.count!=1){
					logError(324,CDadosCarregados.formatMessage(5,"BD",-1,""));
					return(false);
				}
				isBold=CUtil.StringToInt(params[0])!=0;
				refreshFont();
				return(true);
			}
			else if(command.value.equalsIgnoreCase("IT")){ // ItaliC on or off [1=true 0=false]'
				if(ca.count!=1){
					logError(325,CDadosCarregados.formatMessage(5,"IT",-1,""));
					return(false);
				}
				isItalic=CUtil.StringToInt(params[0])!=0;
				refreshFont();
				return(true);
			}
			else if(command.value.equalsIgnoreCase("FN")){ // FoNt name
				if(ca.count!=1){
					logError(328,CDadosCarregados.formatMessage(5,"FN",-1,""));
					return(false);
				}
				fontName=params[0];
				refreshFont();
				return(true);
			}
			else if(command.value.equalsIgnoreCase("FS")){ // Font Size
				if(ca.count!=1){
					logError(329,CDadosCarregados.formatMessage(5,"FS",-1,""));
					return(false);
				}
				fontSize=CUtil.StringToDouble(params[0]);
				refreshFont();
				return(true);
			}
			else if(command.value.equalsIgnoreCase("FC")){ // Font Color   ### ### ###'
				if(ca.count!=1){
					logError(330,CDadosCarregados.formatMessage(5,"FC",-1,""));
					return(false);
				}
				// The argument is nine digits, three each for red, green and blue. For example
				// "255000128" gives rgb(255,0,128).
				foreColor=Color.rgb(
						CUtil.StringToInt(CUtil.left(params[0], 3)),
						CUtil.StringToInt(CUtil.mid(params[0], 3, 3)),
						CUtil.StringToInt(CUtil.mid(params[0], 6, 3)));

				HPDFDOC.SetForeColor(Color.red(foreColor),Color.green(foreColor),Color.blue(foreColor));
				return(true);
			}
			else if(command.value.equalsIgnoreCase("IM")){ // Imprime bitmap	recebe x,y,[param1,param2]
				double tempDouble=0;
				if(ca.count!=5){
					logError(331,CDadosCarregados.formatMessage(5,"IM",-1,""));
					return(false);
				}
				tempDouble=CUtil.StringToDouble(params[1]);
				// While busy is set, the first positioned item subtracts its own y from offsetX
				// once. That item therefore lands at the old offsetX, and later items are placed
				// relative to it. For example, offsetX 100 and y 30 give offsetX 70, and the item
				// is drawn at 100.
				if(busy){offsetX-=tempDouble;busy=false;}
				String p4;

				DoubleHolder p2=new DoubleHolder(CUtil.StringToDouble(params[2]));
				DoubleHolder p3=new DoubleHolder(CUtil.StringToDouble(params[3]));
				p4=params[4];

				String fname=CUtil.normalizePath(data.value);
				if(!fname.startsWith("/"))fname=appDir+"/"+fname;
				// Modes 2 and 3 skip an empty or missing image without error. Other modes still
				// try to decode it, and nothing is drawn if decoding fails.
				if(p4.equals("2") || p4.equals("3")){
					if(data.value.length()==0)return(true);
					if(!CUtil.fileExists(fname))return(true);
				}
				Bitmap b;
				b=null;
				try {
					b=BitmapFactory.decodeStream(new FileInputStream(fname));
				} catch (Exception e) {
				} catch (Error e) {
				}
				if(b!=null){
					// Every IM rewrites this one fixed file, and DrawImage reads it from that
					// path.
					String tfn=appDir+"/K_PRINT_TEMP.JPG";
					try{
						CUtil.saveBitmap(b,2,false,tfn,false);
					}catch(Exception e){
					}

					// modes 1 and 3 only fit the image when a size was given
					String scaleMode="0";
					// Modes 1 and 3 fit the image only when a width or height was given. Any other
					// mode is passed through unchanged.
					if(!(p4.equals("1") || p4.equals("3")) || p2.value!=0 || p3.value!=0)
						scaleMode=p4;
					p2.value*=scaleFactor2;
					p3.value*=scaleFactor2;

					if(scaleMode.equals("1") || scaleMode.equals("3"))
						computeScale(b.getWidth(),b.getHeight(), p2.value, p3.value, p2, p3);
					// A zero size falls back to the bitmap's pixel size, which is already in page
					// units and is not multiplied by scaleFactor2.
					if(p2.value==0)p2.value=b.getWidth();
					if(p3.value==0)p3.value=b.getHeight();

					// ensureRoom works in template units, so the page-unit height is divided back.
					if(!ensureRoom(tempDouble,p3.value/scaleFactor2,false))return(false);
					// Rules for y: y >= 0 is relative to offsetX and becomes the new cursorX; -1
					// reuses cursorX, the same row; -2 goes below the previous item by
					// lastHeight3.
					if(tempDouble>=0){tempDouble+=offsetX;cursorX=tempDouble;}
					else if(tempDouble==-1)tempDouble=cursorX;
					else if(tempDouble==-2){tempDouble=cursorX+lastHeight3;cursorX=tempDouble;}
					try {
						// The template measures y downward and the page upward, so y is flipped.
						// Subtracting the height puts the image's top edge at y.
						HPDFDOC.DrawImage(tfn,(CUtil.StringToDouble(params[0])+leftMargin)*scaleFactor2, (pageHeight-(tempDouble+marginBottom))*scaleFactor2-p3.value, p2.value, p3.value);
					} catch (Exception e) {
					}
				}

				// lastHeight3 is updated even when no image was drawn.
				lastHeight3=p3.value/scaleFactor2;
				return(true);
			}
			else if(command.value.equalsIgnoreCase("IB")){ // imprime código de barras - gera uma imagem em formato jpg
				double x,y,p4;
				int p5;
				boolean p2;
				int p6,p8;
				boolean p7,p10;

				if(ca.count!=14){
					logError(693, CDadosCarregados.formatMessage(5,"IB",-1,""));
					return(false);
				}
				data=new StringHolder(replaceCharacters(formatField(params[0], params[1],"N","-1")));

				// Empty barcode data prints nothing and leaves the cursor and lastHeight3
				// unchanged.
				if(data.value.equals(""))return(true);
				new File(CUtil.getDirectory(basePath,false)+"KPrinter_Temp").mkdirs();
				// The counter gives each barcode its own file, so several barcodes in one document
				// don't overwrite each other.
				String tempFilePath=CUtil.normalizePath(CUtil.getDirectory(basePath, false)+"KPrinter_Temp\\KPrinter_TempFile_"+CUtil.IntToString(tempFileCounter)+".jpg");
				tempFileCounter++;
				int format=CUtil.StringToInt(params[2]);
				x=CUtil.StringToDouble(params[3]);
				y=CUtil.StringToDouble(params[4]);
				double newWidth=CUtil.StringToDouble(params[5]);
				double newHeight=CUtil.StringToDouble(params[6]);
				p2=params[7].equals("1") || params[7].equalsIgnoreCase("Y");
				p5=CUtil.StringToInt(params[8]);
				p4=CUtil.StringToDouble(params[9]);
				p6=CUtil.StringToInt(params[10]);
				p7=params[11].equals("1") || params[11].equalsIgnoreCase("Y");
				p8=CUtil.StringToInt(params[12]);
				p10=params[13].equals("1") || params[13].equalsIgnoreCase("Y");

				if(busy){offsetX-=y;busy=false;}
				ensureRoom(y,newHeight,false);
				if(y>=0){y+=offsetX;cursorX=y;}
				else if(y==-1)y=cursorX;
				else if(y==-2){y=cursorX+lastHeight3;cursorX=y;}

				// Values of 1 or less are raised to 2. Any rotation other than 90, 180 or 270
				// becomes 0.
				if(p5<=1)p5=2;
				if(!(p6==90 || p6==180 || p6==270))p6=0;
				// The barcode is rendered at four times the page size and drawn at a quarter of
				// its pixel size. For example, width 50 with scaleFactor2 2 gives 400 px, drawn
				// 100 units wide.
				String r=renderBarcodeImage(tempFilePath, data.value, format, (int)(4*newWidth*scaleFactor2), (int)(4*newHeight*scaleFactor2),p2,p5,p4,p6,p8,p7,2,4*scaleFactor2);
				if(!r.equals("")){
					logError(694, CDadosCarregados.getMessage(23)+"\r\n"+r);
					return(false);
				}
				Bitmap b=null;
				try{
					b=BitmapFactory.decodeStream(new FileInputStream(tempFilePath));
				}catch(Exception e){
				}catch(Error e){
				}
				if(b!=null){
					HPDFDOC.DrawImage(tempFilePath, (x+this.leftMargin)*scaleFactor2, (pageHeight-(y+marginBottom+b.getHeight()/4.0d/scaleFactor2))*scaleFactor2, b.getWidth()/4.0d, b.getHeight()/4.0d);
					lastHeight3=b.getHeight()/4.0d/scaleFactor2;
				}
				return(true);
			}
			else if(command.value.equalsIgnoreCase("CX")){ // CaiXa [x1],[y1],[x2],[y2],[thickness]'
				if(ca.count!=5){
					logError(333,CDadosCarregados.formatMessage(5,"CX",-1,""));
					return(false);
				}
				double y1=CUtil.StringToDouble(params[1]),y2=CUtil.StringToDouble(params[3]);
				if(busy){offsetX-=Math.min(y1,y2);busy=false;}
				// With y1 >= 0, y2 is an absolute position, so the height is y2-y1. With a
				// negative y1, y2 is itself the height below the computed y1.
				if(y1>=0)ensureRoom(y1,y2-y1,false);
				else ensureRoom(y1,y2,false);

				if(y1>=0){y1=offsetX+y1;y2=offsetX+y2;cursorX=y1;}
				else if(y1==-1){y1=cursorX;y2=y1+y2;}
				else if(y1<-1){y1=cursorX+lastHeight3;cursorX=y1;y2=y1+y2;}
				// The rectangle is anchored at its lower edge, the flipped y2. lastHeight3 becomes
				// the box height.
				double w=CUtil.StringToInteger(params[4])*scaleFactor2;

				HPDFDOC.DrawRectangle(w, ((CUtil.StringToInteger(params[0])+leftMargin)*scaleFactor2), (pageHeight-(marginBottom+y2))*scaleFactor2, (CUtil.StringToInteger(params[2])-CUtil.StringToInteger(params[0]))*scaleFactor2, (y2-y1)*scaleFactor2);
				lastHeight3=(y2-y1);
				return(true);
			}
			else if(command.value.equalsIgnoreCase("CF")){ // CirCulo Fino [x1],[y1],[DIAMETRO],[thickness]'
				if(ca.count!=4){
					logError(335,CDadosCarregados.formatMessage(5,"CF",-1,""));
					return(false);
				}
				double y1=CUtil.StringToDouble(params[1]);
				if(busy){offsetX-=y1-CUtil.StringToDouble(params[2]);busy=false;}
				ensureRoom(y1,CUtil.StringToDouble(params[2]),false);

				if(y1>=0){y1=offsetX+y1;cursorX=y1;}
				else if(y1==-1)y1=cursorX;
				else if(y1<-1){y1=cursorX+lastHeight3;cursorX=y1;}

				HPDFDOC.DrawCircle(CUtil.StringToInteger(params[3])*scaleFactor2, (CUtil.StringToInteger(params[0])+leftMargin)*scaleFactor2, (pageHeight-(y1+marginBottom))*scaleFactor2, CUtil.StringToDouble(params[2])*scaleFactor2);
				// The diameter is stored as a whole number.
				lastHeight3=CUtil.StringToInt(params[2]);
				return(true);
			}
			else if(command.value.equalsIgnoreCase("LN")){ // LiNe [x1],[y1],[x2],[y2],[thickness]'
				if(ca.count!=5){
					logError(337,CDadosCarregados.formatMessage(5,"LN",-1,""));
					return(false);
				}
				double y1=CUtil.StringToDouble(params[1]),y2=CUtil.StringToDouble(params[3]);
				if(busy){offsetX-=Math.min(y1,y2);busy=false;}
				if(y1>0){if(y1<=y2)ensureRoom(y1,y2-y1,false);
						else ensureRoom(y2,y1-y2,false);}
				else ensureRoom(y1,y2,false);

				if(y1>=0){y1=offsetX+y1;y2=offsetX+y2;cursorX=y1;}
				else if(y1==-1){y1=cursorX;y2=y1+y2;}
				else if(y1<-1){y1=cursorX+lastHeight3;cursorX=y1;y2=y1+y2;}

				// a zero thickness is drawn as a hairline but still offset by a tiny width
				double w,lineWidth;
				// Zero thickness draws with a line width of 0. The 0.002 width is used only for
				// the edge offsets below.
				if(CUtil.StringToDouble(params[4])==0){w=0.002f;lineWidth=0;}
				else{lineWidth=Math.abs(CUtil.StringToDouble(params[4]))*scaleFactor2;w=lineWidth;}

				// A leading '-' on the thickness is read from the raw text; Math.abs above drops
				// it for the width. It applies only to exactly vertical or horizontal lines.
				boolean posNeg=CUtil.left(params[4],1).equals("-");

				double xx1=(CUtil.StringToDouble(params[0])+leftMargin)*scaleFactor2;
				double yy1=(pageHeight-(marginBottom+y1))*scaleFactor2;
				double xx2=(CUtil.StringToDouble(params[2])+leftMargin)*scaleFactor2;
				double yy2=(pageHeight-(marginBottom+y2))*scaleFactor2;

				if(posNeg){
					// With '-', the far edge of the stroke is moved to the next whole template
					// unit past the line's width. For example, scaleFactor2 2, thickness -1.5 and
					// x 10 give a stroke spanning 21..24 instead of 20..23.
					if(xx1==xx2){xx2=(CUtil.StringToDouble(params[0])+Math.ceil(w/scaleFactor2)+leftMargin)*scaleFactor2-w;xx1=xx2;}
					else if(yy1==yy2){yy1=(pageHeight-(y1+Math.ceil(w/scaleFactor2)+marginBottom))*scaleFactor2+w;yy2=yy1;}
				}

				// The stroke is shifted by half its width, so it lies to the right of x, or below
				// y, rather than centred on it.
				if(xx1==xx2){xx1+=w/2.0f;xx2=xx1;}
				else if(yy1==yy2){yy1-=w/2.0f;yy2=yy1;}

				HPDFDOC.DrawLine(lineWidth, xx1, yy1, xx2, yy2);
				lastHeight3=(y2-y1);
				return(true);
			}
			else if(command.value.equalsIgnoreCase("CT")){ // print CompleText with next Text field    [ALINHAMENTO (R,C,L)],[X],[Y],[ROW_WIDTH]'
				if(ca.count!=4){
					logError(339,CDadosCarregados.formatMessage(5,"CT",-1,""));
					return(false);
				}
				// In append mode the text is only gathered. Position and alignment come from /AP.
				if(appendMode){accumulativeBuffer=accumulativeBuffer+data.value;return(true);}

				// Alignment is R, C, or anything else for left.
				if(params[0].equalsIgnoreCase("R"))data.value=fitTextToWidth(data.value,CUtil.StringToInteger(params[3]));
				else if(params[0].equalsIgnoreCase("C"))data.value=fitTextWidth(data.value,CUtil.StringToInteger(params[3]));
				else data.value=truncateToWidth(data.value,CUtil.StringToInteger(params[3]));

				double y1=CUtil.StringToDouble(params[2]);
				if(busy){offsetX-=y1;busy=false;}
				// One text row is fontSize*1.15 in template units, rounded to 3 decimals. For
				// example, fontSize 10 with scaleFactor2 2 gives 5.75. The y passed to drawText is
				// the row's lower edge.
				double newFontSize=CUtil.round(fontSize*1.15/scaleFactor2,3);
				ensureRoom(y1,newFontSize,false);
				if(y1>=0)cursorX=y1+offsetX;
				else if(y1==-1)cursorX=cursorX;
				else cursorX+=lastHeight3;

				drawText((CUtil.StringToInteger(params[1])+leftMargin)*scaleFactor2, ((pageHeight-(cursorX+marginBottom)-newFontSize)*scaleFactor2), data.value);

				lastHeight3=newFontSize;
				return(true);
			}
			else if(command.value.equalsIgnoreCase("CA")){ // completext at
				String t;
				if(ca.count!=8){
					logError(341,CDadosCarregados.formatMessage(5,"CA",-1,""));
					return(false);
				}
				t=formatField(params[0], params[1], params[2], params[7]);
				if(appendMode){accumulativeBuffer=accumulativeBuffer+t;return(true);}

				if(params[3].equalsIgnoreCase("R"))t=fitTextToWidth(t,CUtil.StringToInteger(params[6]));
				else if(params[3].equalsIgnoreCase("C"))t=fitTextWidth(t,CUtil.StringToInteger(params[6]));
				else t=truncateToWidth(t,CUtil.StringToInteger(params[6]));

				double y1=CUtil.StringToDouble(params[5]);
				if(busy){offsetX-=y1;busy=false;}
				double newFontSize=CUtil.round(fontSize*1.15/scaleFactor2,3);
				ensureRoom(y1,newFontSize,false);
				if(y1>=0)cursorX=y1+offsetX;
				else if(y1==-1)cursorX=cursorX;
				else cursorX+=lastHeight3;

				drawText((CUtil.StringToInteger(params[4])+leftMargin)*scaleFactor2, ((pageHeight-(cursorX+marginBottom)-newFontSize)*scaleFactor2), t);

				lastHeight3=newFontSize;
				return(true);
			}
			else if(command.value.equalsIgnoreCase("CM")){ // print MULTIPLE LINES OF field    [ALINHAMENTO (R,C,L)],[X],[Y],[ROW_WIDTH],[ROW_HEIGHT]'
				String t;
				if(ca.count!=9){
					logError(786,CDadosCarregados.formatMessage(5,"CM",-1,""));
					return(false);
				}
				t=formatField(params[0], params[1], params[2], params[7]);
				if(appendMode){accumulativeBuffer=accumulativeBuffer+t;return(true);}

				double y1=CUtil.StringToDouble(params[5]);
				if(busy){offsetX-=y1;busy=false;}

				double y3=CUtil.StringToDouble(params[8]);

				// A negative row height, or NaN, selects line-by-line printing.
				if(!(y3>=0)){
					// no row height given: print the text line by line
					StringHolder t2=new StringHolder(normalizeNewlines(t));
					String line=takeLineByScale(t2,CUtil.StringToInteger(params[6]));
					boolean firstLine = true;
					// The loop runs while a line was taken or text remains, so blank lines in the
					// middle still use a row.
					while(!line.equals("") || !t2.value.equals("")){

						double nextY1 = CUtil.StringToInteger(params[5]);
						if (firstLine) {
							firstLine = false;
						} else {
							// following lines go below the previous one
							if (nextY1 == -1)
								nextY1 = -2;
							if (nextY1 >= 0)
								offsetX += lastHeight3;
						}

						if(busy){offsetX-=nextY1;busy=false;}

						if(params[3].equalsIgnoreCase("R"))t=fitTextToWidth(line,CUtil.StringToInteger(params[6]));
						else if(params[3].equalsIgnoreCase("C"))t=fitTextWidth(line,CUtil.StringToInteger(params[6]));
						else t=truncateToWidth(line,CUtil.StringToInteger(params[6]));

						double newFontSize=CUtil.round(fontSize*1.15/scaleFactor2,3);
						ensureRoom(nextY1,newFontSize,false);
						if(nextY1>=0)cursorX=nextY1+offsetX;
						else if(nextY1==-1)cursorX=cursorX;
						else cursorX+=lastHeight3;
						drawText((CUtil.StringToInteger(params[4])+leftMargin)*scaleFactor2, (pageHeight-(cursorX+marginBottom)-newFontSize)*scaleFactor2, t);

						lastHeight3=newFontSize;
						line=takeLineByScale(t2,CUtil.StringToInteger(params[6]));
					}

					return(true);
				}

				// With a row height, the whole text is laid out in one box with width params[6]
				// and height y3, aligned by params[3].
				ensureRoom(y1,y3,false);
				if(y1>=0)cursorX=y1+offsetX;
				else if(y1==-1)cursorX=cursorX;
				else cursorX+=lastHeight3;

				drawTextToPdf(
						(CUtil.StringToInteger(params[4])+ leftMargin) * scaleFactor2,
						(pageHeight-(cursorX+marginBottom))*scaleFactor2,
						(CUtil.StringToInteger(params[4])+ CUtil.StringToInteger(params[6])+ leftMargin) * scaleFactor2,
						(pageHeight-(cursorX+marginBottom)-y3)*scaleFactor2,
						params[3], t);

				lastHeight3=y3;
				return(true);
			}
			else if(command.value.equalsIgnoreCase("DN")){ // copy to follow next text    [NUMBER_OF_THE_DUPLICATA],[ALINHAMENTO (R,C,L)],[X],[Y],[ROW_WIDTH]'
				if(ca.count!=5){
					logError(345,CDadosCarregados.formatMessage(5,"DN",-1,""));
					return(false);
				}
				// Prints only on the copy whose number matches copies.
				if(copies!=CUtil.StringToInt(params[0]))return(true);
				if(appendMode){accumulativeBuffer=accumulativeBuffer+data.value;return(true);}

				if(params[1].equalsIgnoreCase("R"))data.value=fitTextToWidth(data.value,CUtil.StringToInteger(params[4]));
				else if(params[1].equalsIgnoreCase("C"))data.value=fitTextWidth(data.value,CUtil.StringToInteger(params[4]));
				else data.value=truncateToWidth(data.value,CUtil.StringToInteger(params[4]));

				double y1=CUtil.StringToDouble(params[3]);
				if(busy){offsetX-=y1;busy=false;}
				double newFontSize=CUtil.round(fontSize*1.15/scaleFactor2,3);
				ensureRoom(y1,newFontSize,false);
				if(y1>=0)cursorX=y1+offsetX;
				else if(y1==-1)cursorX=cursorX;
				else cursorX+=lastHeight3;

				drawText((CUtil.StringToInteger(params[2])+leftMargin)*scaleFactor2, (pageHeight-(cursorX+marginBottom)-newFontSize)*scaleFactor2, data.value);

				lastHeight3=newFontSize;

				return(true);
			}
			else if(command.value.equalsIgnoreCase("AP")){ // start append mode
				if(ca.count!=0){
					logError(360,CDadosCarregados.formatMessage(5,"AP",-1,""));
					return(false);
				}
				accumulativeBuffer="";
				appendMode=true;
				return(true);
			}
			else if(command.value.equalsIgnoreCase("/AP")){ // end append mode
				if(ca.count!=4){
					logError(361,CDadosCarregados.formatMessage(5,"/AP",-1,""));
					return(false);
				}
				appendMode=false;
				if(params[0].equalsIgnoreCase("R"))accumulativeBuffer=fitTextToWidth(accumulativeBuffer,CUtil.StringToInteger(params[3]));
				else if(params[0].equalsIgnoreCase("C"))accumulativeBuffer=fitTextWidth(accumulativeBuffer,CUtil.StringToInteger(params[3]));
				else accumulativeBuffer=truncateToWidth(accumulativeBuffer,CUtil.StringToInteger(params[3]));

				double y1=CUtil.StringToDouble(params[2]);
				if(busy){offsetX-=y1;busy=false;}
				double newFontSize=CUtil.round(fontSize*1.15/scaleFactor2,3);
				String text=accumulativeBuffer;
				ensureRoom(y1,newFontSize,false);
				if(y1>=0)cursorX=y1+offsetX;
				else if(y1==-1)cursorX=cursorX;
				else cursorX+=lastHeight3;

				drawText((CUtil.StringToInteger(params[1])+leftMargin)*scaleFactor2, (pageHeight-(cursorX+marginBottom)-newFontSize)*scaleFactor2, text);

				lastHeight3=newFontSize;

				return(true);
			}
			else if(command.value.equalsIgnoreCase("BR")){ // BReak  [line advance, or blank to use the last height]
				if(ca.count!=0 && ca.count!=1){
					logError(363,CDadosCarregados.formatMessage(5,"BR",-1,""));
					return(false);
				}
				// In append mode a break becomes CRLF in the gathered text.
				if(appendMode){accumulativeBuffer=accumulativeBuffer+"\r\n";return(true);}

				double y1=0.0d;

				// With no argument, the cursor advances by the last item's height. Afterwards
				// lastHeight3 is one text row, so a following -2 item lands one row lower.
				if (ca.count==0)	// Use last know height
					y1=lastHeight3;
				else
					y1=CUtil.StringToDouble(params[0]);

				ensureRoom(cursorX,y1,false);

				cursorX+=y1;
				lastHeight3=CUtil.round(fontSize*1.15/scaleFactor2,3);

				return(true);
			}
			else if(command.value.equalsIgnoreCase("DA")){ // print current date    [ALINHAMENTO (R,C,L)],[X],[Y],[ROW_WIDTH]'
				if(ca.count!=4){
					logError(365,CDadosCarregados.formatMessage(5,"DA",-1,""));
					return(false);
				}
				StringHolder aux=new StringHolder("");
				String t;
				CUtil.getCurrentDateTime(aux, null);
				aux.value=CUtil.formatDate(aux.value,dateFormat);
				t=aux.value;
				if(appendMode){accumulativeBuffer=accumulativeBuffer+t;return(true);}

				if(params[0].equalsIgnoreCase("R"))t=fitTextToWidth(t,CUtil.StringToInteger(params[3]));
				else if(params[0].equalsIgnoreCase("C"))t=fitTextWidth(t,CUtil.StringToInteger(params[3]));
				else t=truncateToWidth(t,CUtil.StringToInteger(params[3]));

				double y1=CUtil.StringToDouble(params[2]);
				if(busy){offsetX-=y1;busy=false;}
				double newFontSize=CUtil.round(fontSize*1.15/scaleFactor2,3);
				ensureRoom(y1,newFontSize,false);
				if(y1>=0)cursorX=y1+offsetX;
				else if(y1==-1)cursorX=cursorX;
				else cursorX+=lastHeight3;

				drawText((CUtil.StringToInteger(params[1])+leftMargin)*scaleFactor2, (pageHeight-(cursorX+marginBottom)-newFontSize)*scaleFactor2, t);

				lastHeight3=newFontSize;

				return(true);
			}
			else if(command.value.equalsIgnoreCase("HA")){ // print current time    [ALINHAMENTO (R,C,L)],[X],[Y],[ROW_WIDTH]'
				if(ca.count!=4){
					logError(367,CDadosCarregados.formatMessage(5,"HA",-1,""));
					return(false);
				}
				StringHolder aux=new StringHolder("");
				String t;
				CUtil.getCurrentDateTime(null,aux);
				aux.value=CUtil.formatTime(aux.value,timeFormat);
				t=aux.value;
				if(appendMode){accumulativeBuffer=accumulativeBuffer+t;return(true);}

				if(params[0].equalsIgnoreCase("R"))t=fitTextToWidth(t,CUtil.StringToInteger(params[3]));
				else if(params[0].equalsIgnoreCase("C"))t=fitTextWidth(t,CUtil.StringToInteger(params[3]));
				else t=truncateToWidth(t,CUtil.StringToInteger(params[3]));

				double y1=CUtil.StringToDouble(params[2]);
				if(busy){offsetX-=y1;busy=false;}
				double newFontSize=CUtil.round(fontSize*1.15/scaleFactor2,3);
				ensureRoom(y1,newFontSize,false);
				if(y1>=0)cursorX=y1+offsetX;
				else if(y1==-1)cursorX=cursorX;
				else cursorX+=lastHeight3;

				drawText((CUtil.StringToInteger(params[1])+leftMargin)*scaleFactor2, (pageHeight-(cursorX+marginBottom)-newFontSize)*scaleFactor2, t);

				lastHeight3=newFontSize;

				return(true);
			}
			else if(command.value.equalsIgnoreCase("PN")){ // print current Page Number.    [ALINHAMENTO (R,C,L)],[X],[Y],[ROW_WIDTH]'
				if(ca.count!=4){
					logError(369,CDadosCarregados.formatMessage(5,"PN",-1,""));
					return(false);
				}
				String t;
				t=CUtil.IntToString(pageNumber);
				if(appendMode){accumulativeBuffer=accumulativeBuffer+t;return(true);}

				if(params[0].equalsIgnoreCase("R"))t=fitTextToWidth(t,CUtil.StringToInteger(params[3]));
				else if(params[0].equalsIgnoreCase("C"))t=fitTextWidth(t,CUtil.StringToInteger(params[3]));
				else t=truncateToWidth(t,CUtil.StringToInteger(params[3]));

				double y1=CUtil.StringToDouble(params[2]);
				if(busy){offsetX-=y1;busy=false;}
				double newFontSize=CUtil.round(fontSize*1.15/scaleFactor2,3);
				ensureRoom(y1,newFontSize,false);
				if(y1>=0)cursorX=y1+offsetX;
				else if(y1==-1)cursorX=cursorX;
				else cursorX+=lastHeight3;

				drawText((CUtil.StringToInteger(params[1])+leftMargin)*scaleFactor2, (pageHeight-(cursorX+marginBottom)-newFontSize)*scaleFactor2, t);

				lastHeight3=newFontSize;

				return(true);
			}
			else if(command.value.equalsIgnoreCase("PT")){ // print total Page number.    [ALINHAMENTO (R,C,L)],[X],[Y],[ROW_WIDTH]'
				if(ca.count!=4){
					logError(882,CDadosCarregados.formatMessage(5,"PT",-1,""));
					return(false);
				}
				String t=CUtil.IntToString(pageTotal);
				if(appendMode){accumulativeBuffer=accumulativeBuffer+t;return(true);}

				if(params[0].equalsIgnoreCase("R"))t=fitTextToWidth(t,CUtil.StringToInteger(params[3]));
				else if(params[0].equalsIgnoreCase("C"))t=fitTextWidth(t,CUtil.StringToInteger(params[3]));
				else t=truncateToWidth(t,CUtil.StringToInteger(params[3]));

				double y1=CUtil.StringToDouble(params[2]);
				if(busy){offsetX-=y1;busy=false;}
				double newFontSize=CUtil.round(fontSize*1.15/scaleFactor2,3);
				ensureRoom(y1,newFontSize,false);
				if(y1>=0)cursorX=y1+offsetX;
				else if(y1==-1)cursorX=cursorX;
				else cursorX+=lastHeight3;

				drawText((CUtil.StringToInteger(params[1])+leftMargin)*scaleFactor2, (pageHeight-(cursorX+marginBottom)-newFontSize)*scaleFactor2, t);

				lastHeight3=newFontSize;

				return(true);
			}
			else if(command.value.equalsIgnoreCase("TP")){ // totalize pages
				if(ca.count!=0){
					logError(372,CDadosCarregados.formatMessage(5,"TP",-1,""));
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
			// The gathered text is kept in pendingText. Everything from its last '<' onward is
			// dropped.
			pendingText=builder.toString();
			builder=null;
			if(pendingText.equals(""))return(true);
			// Strip the trailing '<' and anything after it
			while(! CUtil.right(pendingText,1).equals("<")){
				pendingText=CUtil.left(pendingText, pendingText.length()-1);
			}
			pendingText=CUtil.left(pendingText, pendingText.length()-1);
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
			if(ca.count!=1){
				logError(722,CDadosCarregados.formatMessage(5,"PD",-1,""));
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
			fieldLabels[idx] = "";
			CUtil.push(lineTextBuffer, CUtil.IntToString(idx));
			return(true);
		}
		else if( command.value.equalsIgnoreCase("/PD")){ // end of PD
			StringHolder idh = new StringHolder("0");
			// If nothing was pushed, the default "0" gives index 0.
			CUtil.pop(lineTextBuffer, idh);
			int idx = CUtil.StringToInt(idh.value);
			pageOpen[idx] = false;
			// The buffer is copied into fieldLabels only when hasDynamicFields() is false after
			// closing. Otherwise the label keeps the empty value set by PD.
			if (!hasDynamicFields()) {
				if (pageBuffer == null)
					fieldLabels[idx] = "";
				else
					fieldLabels[idx] = pageBuffer.toString();
				pageBuffer = null;
			}

			// Strip trailing '<' from the output
			if (fieldLabels[idx].equals(""))
				return(true);
			while (!fieldLabels[idx].endsWith("<"))
				fieldLabels[idx] = CUtil.left(fieldLabels[idx], fieldLabels[idx].length()-1);
			// And also the '<'
			fieldLabels[idx] = CUtil.left(fieldLabels[idx], fieldLabels[idx].length()-1);
			return(true);
		}
		else if( command.value.equalsIgnoreCase("LP")){ // begin (LP [ID],[value])

			if(ca.count!=2){
				logError(373,CDadosCarregados.formatMessage(5,"LP",-1,""));
				return(false);
			}

			// Same 1-based id rule as PD. The numeric value is stored before the block opens.
			int idx = ensureFieldCapacity(CUtil.StringToInt(params[0])-1);
			listValues[idx] = CUtil.StringToDouble(params[1]);
			if (!hasStaticFields())
				listBuffer = new StringBuilder();
			listOpen[idx] = true;
			fieldDefaults[idx] = "";
			CUtil.push(listIdHolder, CUtil.IntToString(idx));
			return(true);
		}
		else if( command.value.equalsIgnoreCase("/LP")){ // end of LP
			StringHolder idh = new StringHolder("0");
			CUtil.pop(listIdHolder, idh);
			int idx = CUtil.StringToInt(idh.value);
			listOpen[idx] = false;
			if (!hasStaticFields()) {
				if (listBuffer == null)
					fieldDefaults[idx] = "";
				else
					fieldDefaults[idx] = listBuffer.toString();
				listBuffer = null;
			}

			// Strip trailing '<' & anything AFTER, from the output
			if (fieldDefaults[idx].equals(""))
				return(true);
			// The loop also stops on an empty string. The next line then removes the '<' itself.
			while (!fieldDefaults[idx].endsWith("<") && !fieldDefaults[idx].equals(""))
				fieldDefaults[idx] = CUtil.left(fieldDefaults[idx], fieldDefaults[idx].length()-1);
			fieldDefaults[idx] = CUtil.left(fieldDefaults[idx], fieldDefaults[idx].length()-1);

			// Once hasStaticFields() is false, the section for this id is printed immediately, and
			// its result is returned.
			if (!hasStaticFields()) {
				return (printSectionSimple(idx));
			}

			return(true);
		}

		return(true);
	}

}
