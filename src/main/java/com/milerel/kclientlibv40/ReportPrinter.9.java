package com.milerel.kclientlibv40;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.pdf.PdfDocument;

import android_serialport_api.SerialPort;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

/**
 * Turns report tags into printer commands, either for language -4 (pages framed by ^XA and ^XZ) or
 * for the other language (a "!" header and PRINT). Between tags it keeps the current Y position,
 * the font, the output modes and the open sections.
 */
public class ReportPrinter {

	PdfDocument.Page page;						// The current page of the PDF document being generated
	CMyFormDlg formDialog = null;
	PrinterConfig printer = null;
	PdfDocument pdfDocument = null;				// The PdfDocument that is being generated, or null if one is not being generated
	String buffer2 = "";
	boolean ready;
	boolean debugging;
	String basePath;							// The base path under which the temporary files are created
	String appDir;								// The directory that relative image paths are resolved against
	String[] fieldValues;
	String tipCode;
	int debugMode;
	String dateFormat;							// The date format to use
	String timeFormat;							// The time format to use
	String decimalSeparator;
	String bText;								// Appended after each printer command
	String cText;								// Appended after each printer command, after bText
	int tempFileCounter;						// Numbers the temporary barcode bitmap files
	int pageCount;
	StringBuilder builder;						// Collects the contents of a <PH> placeholder
	StringBuilder pageBuffer;					// Collects the contents of a <PD> section
	StringBuilder listBuffer;					// Collects the contents of an <LP> section
	boolean appendMode;							// true while text is accumulated between <AP> and </AP>
	boolean inPlaceholder;						// true while the contents of a <PH> placeholder are collected
	boolean suppressed;
	String pendingText;							// The contents of the last <PH> placeholder
	int frameIndex;
	int pageNumber;								// The current page number
	double currentY;							// The current Y position on the page
	double offsetX;								// The Y offset added to absolute positions on the current page
	boolean printEnabled;						// If false, tags are ignored
	boolean inFrame;							// true once a <PF> tag has been found
	int columnIndex;
	/**
	 * The copy number, compared with the first argument of <DN>.
	 */
	int copies;
	String accumulatedText;						// The text that is being accumulated while appendMode==true
	String fontName;							// The current font name
	double fontSize;							// The current font size
	double lineSpacing;							// The height of a line of text in the current font
	double scaleFactor;							// Multiplier from report units to printer dots
	double pageHeight;							// The height of the page, or 0 if the page grows with its contents
	double cursorX;
	double leftMargin;
	double marginBottom;
	double bottomMargin;
	double marginLeft;
	double lastHeight3;							// The height of the last object that was printed
	boolean underline;							// true if the current output mode is underlined
	boolean bold;
	boolean isInverted;
	int foreColor;
	int pageTotal;								// The total number of pages, printed by <PT>
	boolean wordWrap;
	double currentPos;
	String[] fieldLabels;						// The contents of each <PD>...</PD> section, by index
	String[] fieldDefaults;						// The contents of each <LP>...</LP> section, by index
	double[] listValues;						// The value given with each <LP> tag, by index
	boolean[] listOpen;							// listOpen[#]==true while the <LP> section # is open
	boolean[] pageOpen;							// pageOpen[#]==true while the <PD> section # is open
	StringHolder lineTextBuffer;				// Stack of the indexes of the open <PD> sections
	StringHolder listIdHolder;					// Stack of the indexes of the open <LP> sections
	byte[] buffer;
	OutputStream outputStream;
	BluetoothSocket bluetoothSocket2;
	SerialPort serialPort;

	/**
	 * Reads and processes a single printer tag.
	 * 
	 * @return false if there is an error, true otherwise
	 */
	boolean processCommand2(StringHolder cmd, String[] args, CommandArgs cmdArgs) {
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
				return handleCommand(cmd, args, cmdArgs, valueHolder);
			}
			
			else if(cmd.value.equalsIgnoreCase("MD")) {
				if(cmdArgs.count != 1) {
					logError(90, CDadosCarregados.GetTagMessage(5, "MD", -1, ""));
					return false;
				}
				else {
					if(CDadosCarregados.PrinterLanguage == -4) {
						// The argument is shifted by 30; for example, <MD>5 writes "^MD-60^MD35".
						// Only language -4 gets a command; elsewhere the tag is accepted and
						// ignored.
						writeString("^MD-60^MD" + CUtil.IntToString(CUtil.StringToInt(args[0]) + 30));
					}
					return true;
				}
			}
			
			else if(cmd.value.equalsIgnoreCase("EP")) {
				if(cmdArgs.count != 0) {
					logError(667, CDadosCarregados.GetTagMessage(5, "EP", -1, ""));
					return false;
				}
				// Emit the commands that finish the page and start the next one
				else {
					// layoutPassM runs only outside a frame, that is, with no <PF> seen and
					// frameIndex < 0. If it fails, the page break is aborted.
					if(!inFrame && frameIndex < 0 && !layoutPassM())
						return false;

					String buffer;
					
					if(CDadosCarregados.PrinterLanguage == -4) {
						writeString("^XZ");
						// Here the margin is applied by ^LH, so absolute positions need no extra
						// offset. The other language has no such origin and gets marginBottom
						// through offsetX instead.
						offsetX = 0;
						// With pageHeight 0 the label is as long as its content. For example,
						// marginBottom 2, currentY 40, lineSpacing 5 and scaleFactor 8 give ^LL
						// (2+40+5)*8+1 = 377 dots.
						if(this.pageHeight == 0) {
							buffer = "^XA^MNN^MUD^PON^LL" + CUtil.DoubleToString((marginBottom + currentY + lineSpacing)*scaleFactor + 1.0, 12, 0) + "^LH" +
									CUtil.DoubleToString(leftMargin*scaleFactor, 12, 0) + "," + CUtil.DoubleToString(marginBottom*scaleFactor, 12, 0);
						} else {
							buffer = "^XA^MNN^MUD^PON^LL" + CUtil.DoubleToString(pageHeight*scaleFactor, 12, 0) + "^LH" +
									CUtil.DoubleToString(leftMargin*scaleFactor, 12, 0) + "," + CUtil.DoubleToString(marginBottom*scaleFactor, 12, 0);
						}
					} else {
						writeString("PRINT" + bText + cText);
						offsetX = marginBottom;
						if(this.pageHeight == 0) {
							buffer = "! " + CUtil.DoubleToString(leftMargin*scaleFactor, 12, 3) + " 200 200 " + CUtil.DoubleToString((currentY+lineSpacing+1.0)*scaleFactor, 12, 3) + " 1" + bText + cText;
						} else {
							buffer = "! " + CUtil.DoubleToString(leftMargin*scaleFactor, 12, 3) + " 200 200 " + CUtil.DoubleToString(pageHeight*scaleFactor, 12, 3) + " 1" + bText + cText;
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

					if(!allFieldsValid())
						return false;
				}
				return true;
			}
			
			else if(cmd.value.equalsIgnoreCase("UN")) {
				if(cmdArgs.count != 1) {
					logError(131, CDadosCarregados.GetTagMessage(5, "UN", -1, ""));
					return false;
				}
				else {
					underline = CUtil.StringToInt(args[0]) != 0;
					if(CDadosCarregados.PrinterLanguage == -3) {
						if(args[0].equals("Y") || args[0].equals("1")) {
							writeString("UNDERLINE ON" + bText + cText);
						} else {
							writeString("UNDERLINE OFF" + bText + cText);
						}
					}
					return true;
				}
			}
			
			else if(cmd.value.equalsIgnoreCase("FN")) {
				if(cmdArgs.count != 1) {
					logError(132, CDadosCarregados.GetTagMessage(5, "FN", -1, ""));
					return false;
				} else {
					fontName = args[0];
					if(CDadosCarregados.PrinterLanguage == -4) {
						// Language -4 takes its font metrics from applyFontMetrics; the others
						// only recompute the line height.
						this.applyFontMetrics();
					} else {
						lineSpacing = getLineSpacing();
					}
					return true;
				}
			}
			
			else if(cmd.value.equalsIgnoreCase("FS")) {
				if(cmdArgs.count != 1) {
					logError(133, CDadosCarregados.GetTagMessage(5, "FS", -1, ""));
					return false;
				}
				else {
					fontSize = CUtil.StringToDouble(args[0]);
					if(CDadosCarregados.PrinterLanguage == -4) {
						this.applyFontMetrics();
					} else {
						lineSpacing = getLineSpacing();
					}
					return true;
				}
			}
			
			// <IM>x,y,width,height,mode (width or height can be 0 to mean automatic)
			else if(cmd.value.equalsIgnoreCase("IM")) {
				if(cmdArgs.count != 5) {
					logError(134, CDadosCarregados.GetTagMessage(5, "IM", -1, ""));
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
						image = BitmapFactory.decodeStream(new FileInputStream(fileName));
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
					if(!ensureRoomZpl(y, imageHeight))
						return false;
					
					// This is the vertical position rule shared by IM, IB, CX, LN and CF. A y >= 0
					// is absolute and shifted by offsetX. A y of -1 reuses currentY without moving
					// it. Any other negative y goes below the last object (currentY + lastHeight3)
					// and moves currentY there.
					double top;
					if(y >= 0) {
						top = y + offsetX;
					}
					else if(y == -1) {
						top = currentY;
					}
					else {
						top = currentY + lastHeight3;
						currentY = top;
					}
					lastHeight3 = imageHeight;
					
					// Emit the image as a 1-bit bitmap, 8 pixels per byte
					int byteArrayWidth = image.getWidth();
					int byteArrayHeight = image.getHeight();
					// Each row is padded to whole bytes. For example, 203 pixels wide gives
					// ceil(25.375) = 26 bytes per row, and a 100-row image sends 2600 bytes.
					double bytesPerLine = Math.ceil(byteArrayWidth / 8.0);
					
					if(CDadosCarregados.PrinterLanguage == -4) {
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
					if(!ensureRoomZpl(y, imageHeight))
						return false;
					
					double top;
					if(y >= 0) {
						top = y + offsetX;
					}
					else if(y == -1) {
						top = currentY;
					}
					else {
						top = currentY + lastHeight3;
						currentY = top;
					}
					lastHeight3 = imageHeight;
					
					if(CDadosCarregados.PrinterLanguage == -4) {
						writeString("^FO" + scaleValue(args[0]) + "," + scaleValue(CUtil.DoubleToString(top, 12, 3)) + "^XG" + CUtil.Mid(fileName, 8) + ",1,1");
					}
					else {
						writeString("PCX " + scaleValue(args[0]) + " " + scaleValue(CUtil.DoubleToString(top, 12, 3)) + " !<" + CUtil.Mid(fileName, 8));
					}
				}
				
				// Language -4 commands get no bText and cText. The other language needs the
				// terminator after the graphic or PCX command.
				if(CDadosCarregados.PrinterLanguage != -4)
					writeString(bText + cText);
				return true;
			}
			
			// Barcode printed either by the printer's own barcode command or as a bitmap
			else if(cmd.value.equalsIgnoreCase("IB")) {
				if(cmdArgs.count != 14) {
					logError(686, CDadosCarregados.GetTagMessage(5, "IB", -1, ""));
					return false;
				}
		
				// An empty code, after formatting and field expansion, prints nothing and is not
				// an error.
				String code = expandFields(formatField(args[0], args[1], "N", "-1"));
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

				if(!ensureRoomZpl(y, codeHeight))
					return false;
				
				double top;
				if(y >= 0) {
					top = y + offsetX;
				}
				else if(y == -1) {
					top = currentY;
				}
				else {
					top = currentY + lastHeight3;
					currentY = top;
				}
				lastHeight3 = codeHeight;
		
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
				String renderError = renderBarcodeImage(barcodeFileName, code, moduleWidth, (int)(codeWidth*scaleFactor), (int)(codeHeight*scaleFactor), showInterpretation, font, magRatio, imageRotation, mode, checkDigit, 1, scaleFactor);
				if(!renderError.equals("")) {
					logError(687, CDadosCarregados.GetText(23) + "\r\n" + renderError);
					return false;
				}
				
				Bitmap image;
				try {
					image = BitmapFactory.decodeStream(new FileInputStream(barcodeFileName));
				}
				catch(Exception e) {
					logError(605, "Error opening image file for printing!\r\n" + e.getMessage());
					return false;
				}
		
				double imageY = CUtil.StringToDouble(args[4]);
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
				if(!ensureRoomZpl(imageY, imageHeight))
					return false;
					
				double imageTop;
				if(imageY >= 0) {
					imageTop = imageY + offsetX;
				}
				else if(imageY == -1) {
					imageTop = currentY;
				}
				else {
					imageTop = currentY + lastHeight3;
					currentY = imageTop;
				}
				lastHeight3 = imageHeight;
		
				// Emit the image as a 1-bit bitmap, 8 pixels per byte
				int pcxWidth = image.getWidth();
				int pcxHeight = image.getHeight();
				double bytesPerLine = Math.ceil(pcxWidth / 8.0);
		
				if(CDadosCarregados.PrinterLanguage == -4) {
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
				
				if(CDadosCarregados.PrinterLanguage != -4) {
					writeString(bText + cText);
				}
				return true;
			}
			
			// Rectangle: <CX>x1,y1,x2,y2,thickness
			else if(cmd.value.equalsIgnoreCase("CX")) {
				if(cmdArgs.count != 5) {
					logError(145, CDadosCarregados.GetTagMessage(5, "CX", -1, ""));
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
						if(!ensureRoomZpl(top, bottom-top))
							return false;
					} else {
						if(!ensureRoomZpl(top, bottom))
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
							top = lastHeight3 + currentY;
							currentY = top;
						}
						// For example, top -1, bottom 10 and currentY 50 give a box from 50 to 60
						// with h 10.
						bottom = bottom + top;
					}
					h = lastHeight3 = bottom - top;
					
					String lineThickness;
					// A thickness of 0 always becomes 1. Language -4 takes the thickness as given;
					// the other language scales it to dots.
					if(CUtil.StringToDouble(args[4]) == 0) {
						lineThickness = "1";
					} else if(CDadosCarregados.PrinterLanguage == -4) {
						lineThickness = args[4];
					} else {
						lineThickness = CUtil.DoubleToString(scaleFactor * CUtil.StringToDouble(args[4]), 12, 0);
					}
					
					switch(CDadosCarregados.PrinterLanguage) {
					case -4:
						writeString("^FO" + scaleValue(args[0]) + "," + scaleValue(CUtil.DoubleToString(top, 12, 0)) + "^GB" + scaleValue(CUtil.DoubleToString(right - x, 12, 2)) + "," + scaleValue(CUtil.DoubleToString(h, 12, 2)) +
								"," + lineThickness + "^FS");
						break;
					default:
						writeString("BOX " + scaleValue(args[0]) + " " + scaleValue(CUtil.DoubleToString(top, 12, 3)) + " " + scaleValue(args[2]) + " " + scaleValue(CUtil.DoubleToString(bottom, 12, 3)) + " " + lineThickness + bText + cText);
						break;
					}
					return true;
				}
			}
			
			// Line: <LN>x1,y1,x2,y2,thickness (a negative thickness offsets a vertical or horizontal line by its width)
			else if(cmd.value.equalsIgnoreCase("LN")) {
				if(cmdArgs.count != 5) {
					logError(146, CDadosCarregados.GetTagMessage(5, "LN", -1, ""));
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
							if(!ensureRoomZpl(y1, y2-y1))
								return false;
						} else {
							if(!ensureRoomZpl(y2, y1-y2))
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
							if(!ensureRoomZpl(y1, y2))
								return false;
							y = currentY;
						} else {
							if(!ensureRoomZpl(y1, y2))
								return false;
							y = currentY + lastHeight3;
							currentY = y;
						}
						// For a relative y1, args[3] is a length added to the start, not an end
						// point.
						y2 = y2 + y;
					}
					lastHeight3 = Math.abs(y2 - y);
				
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
					
					switch(CDadosCarregados.PrinterLanguage) {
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
								CUtil.DoubleToString(y2m, 12, 3) + " " + CUtil.DoubleToString(lineWidth, 12, 0) + bText + cText);
						break;
					}
					return true;
				}
			}

			// Circle: <CF>x,y,radius,...; only printed on ZPL printers
			else if(cmd.value.equalsIgnoreCase("CF")) {

				if(cmdArgs.count != 4) {
					logError(210, CDadosCarregados.GetTagMessage(5, "CF", -1, ""));
					return false;
				}
				else {
					double y, radius;
					y = CUtil.StringToDouble(args[1]);
			
					if(!ensureRoomZpl(y, CUtil.StringToDouble(args[2])))
						return false;
					
					if(y >= 0) {
						y += offsetX;
						currentY = y;
					}
					else if(y == -1) {
						y = currentY;
					}
					else if(y < -1) {
						y = lastHeight3 + currentY;
						currentY = y;
					}
					lastHeight3 = CUtil.StringToDouble(args[2]);
					
					String w = CUtil.StringToDouble(args[4]) == 0 ? "1"
							: CUtil.DoubleToString(CUtil.StringToDouble(args[4])*scaleFactor, 12, 0);

					radius = CUtil.StringToDouble(args[2]);
					// ^GC is placed by its top-left corner, so the centre is moved back by the
					// radius. The diameter in dots is radius*2*scaleFactor; for example, radius 5
					// at scaleFactor 8 gives 80.
					double xCopy = CUtil.StringToDouble(args[0]) - radius;
					double yCopy = y - radius;
					
					if(CDadosCarregados.PrinterLanguage == -4) {
						writeString("^FO" + scaleValue(CUtil.DoubleToString(xCopy, 12, 0)) + "," + scaleValue(CUtil.DoubleToString(yCopy, 12, 0)) + "^GC" +
								CUtil.DoubleToString(radius * scaleFactor * 2.0, 12, 0) + "," + w + ",B^FS");
					}
					return true;
				}
			}

			else if(cmd.value.equalsIgnoreCase("CT")) {
				if(cmdArgs.count != 4) {
					logError(151, CDadosCarregados.GetTagMessage(5, "CT", -1, ""));
					return false;
				}
				else {
					String text = valueHolder.value = expandFields(valueHolder.value);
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
				if(cmdArgs.count != 8) {
					logError(152, CDadosCarregados.GetTagMessage(5, "CA", -1, ""));
					return false;
				}
				else {
					String text = formatField(args[0], args[1], args[2], args[7]);
					if(appendMode) {
						accumulatedText += text;
						return true;
					}
					return printTextField(text, args[3], args[4], args[5], args[6]);
				}
			}
			
			// Multi-line text: a negative height prints all lines, otherwise lines are printed until the height is filled
			else if(cmd.value.equalsIgnoreCase("CM")) {
				if(cmdArgs.count != 9) {
					logError(153, CDadosCarregados.GetTagMessage(5, "CM", -1, ""));
					return false;
				}
				else {
					StringHolder str = new StringHolder(formatField(args[0], args[1], args[2], args[7]));
					double h1 = CUtil.StringToDouble(args[8]);
					String text = expandFields(str.value);
					str.value = text;
					if(appendMode) {
						accumulatedText += str.value;
						return true;
					}
					
					String buffer;
					
					if(!(h1 >= 0)) {
						str.value = wrapText(text);
						buffer = takeLineByMixedWidth(str, (int)CUtil.StringToDouble(args[6]));
						int first = 1;
						for(; !buffer.equals("") || !str.value.equals(""); buffer = takeLineByMixedWidth(str, (int)CUtil.StringToDouble(args[6]))) {
							if(first != 0)
								first = 0;
							else {
								// From the second line on, -1 becomes -2, so each line goes below
								// the previous one. For an absolute y, offsetX grows by
								// lastHeight3 instead, and it stays grown after this tag.
								if(args[5].equals("-1")) {
									args[5] = "-2";
								}
								if(CUtil.StringToDouble(args[5]) >= 0) {
									offsetX += lastHeight3;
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
					str.value = wrapText(text);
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

				if(cmdArgs.count != 9) {
					logError(154, CDadosCarregados.GetTagMessage(5, "BC", -1, ""));
					return false;
				}

				else {
					String code = formatField(args[0], args[1], "N", "-1");
					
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
						writeString("BT " + fontName + " " + CUtil.DoubleToString(fontSize, 12, 0) + " 1" + bText + cText);
					}
					writeString("B " + args[2] + " " + args[5] + " " + args[6] + " " + args[7] + " " + scaleValue(args[3]) + " "
							+ scaleValue(CUtil.DoubleToString(currentY, 12, 2)) + " " + code + bText + cText);
					if(args[8].equals("Y")) {
						writeString("BT OFF" + bText + cText);
					}
					return true;
				}
			}
			
			else if(cmd.value.equalsIgnoreCase("DN")) {
				if(cmdArgs.count != 5) {
					logError(155, CDadosCarregados.GetTagMessage(5, "DN", -1, ""));
					return false;
				}
				else {
					// DN prints only on the copy whose number matches args[0]; other copies skip
					// it without an error.
					if(copies != CUtil.StringToInt(args[0]))
						return true;
					String text = valueHolder.value = expandFields(valueHolder.value);
					if(appendMode) {
						accumulatedText += valueHolder.value;
						return true;
					}
					return printTextField(text, args[1], args[2], args[3], args[4]);
				}
			}
		
			else if(cmd.value.equalsIgnoreCase("AP")) {
				if(cmdArgs.count != 0) {
					logError(169, CDadosCarregados.GetTagMessage(5, "AP", -1, ""));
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
				if(cmdArgs.count != 4) {
					logError(170, CDadosCarregados.GetTagMessage(5, "/AP", -1, ""));
					return false;
				}
				else {
					appendMode = false;
					return printTextField(accumulatedText, args[0], args[1], args[2], args[3]);
				}
			}
		
			else if(cmd.value.equalsIgnoreCase("BR")) {
				if(cmdArgs.count != 0 && cmdArgs.count != 1) {
					logError(171, CDadosCarregados.GetTagMessage(5, "BR", -1, ""));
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
					if(cmdArgs.count == 0) {
						// Without an argument, the break advances by the height of the last
						// printed object.
						line = lastHeight3;
					} else {
						line = CUtil.StringToDouble(args[0]);
					}
					double height = this.pageHeight;
					if(height - bottomMargin < currentY + line + 1.0 && height != 0) {
						// The line does not fit: start a new page
						String buffer;
						
						if(CDadosCarregados.PrinterLanguage == -4) {
							writeString("^XZ");
							offsetX = 0;
							buffer = "^XA^MNN^MUD^PON^LL" + CUtil.DoubleToString(pageHeight*scaleFactor, 12, 0) + "^LH" +
									CUtil.DoubleToString(leftMargin*scaleFactor, 12, 0) + "," + CUtil.DoubleToString(marginBottom*scaleFactor, 12, 0);
						} else {
							writeString("PRINT" + bText + cText);
							offsetX = marginBottom;
							buffer = "! " + CUtil.DoubleToString(leftMargin*scaleFactor, 12, 3) + " 200 200 " + CUtil.DoubleToString(pageHeight*scaleFactor, 12, 3) + " 1" + bText + cText;
						}
						replaceInBuffer("[PAPEL]", buffer);
						writeString("[PAPEL]");
						
						currentY = 0;
						this.pageNumber++;

						if(!allFieldsValid())
							return false;
					}
					currentY += line;
					// After a break, the next relative object goes one line below.
					lastHeight3 = lineSpacing;
					return true;
				}
			}
			
			else if(cmd.value.equalsIgnoreCase("DA")) {
				if(cmdArgs.count != 4) {
					logError(172, CDadosCarregados.GetTagMessage(5, "DA", -1, ""));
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
				if(cmdArgs.count != 4) {
					logError(173, CDadosCarregados.GetTagMessage(5, "HA", -1, ""));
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
				if(cmdArgs.count != 4) {
					logError(174, CDadosCarregados.GetTagMessage(5, "PN", -1, ""));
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
				if(cmdArgs.count != 4) {
					logError(879, CDadosCarregados.GetTagMessage(5, "PT", -1, ""));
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
				if(cmdArgs.count != 0) {
					logError(176, CDadosCarregados.GetTagMessage(5, "TP", -1, ""));
					return false;
				}
				else {
					String buffer;
					
					if(CDadosCarregados.PrinterLanguage == -4) {
						writeString("^XZ");
						offsetX = 0;
						// TP is the same page break as EP but never runs layoutPassM.
						if(this.pageHeight == 0) {
							buffer = "^XA^MNN^MUD^PON^LL" + CUtil.DoubleToString((marginBottom + currentY + lineSpacing)*scaleFactor + 1.0, 12, 0) + "^LH" +
									CUtil.DoubleToString(leftMargin*scaleFactor, 12, 0) + "," + CUtil.DoubleToString(marginBottom*scaleFactor, 12, 0);
						} else {
							buffer = "^XA^MNN^MUD^PON^LL" + CUtil.DoubleToString(pageHeight*scaleFactor, 12, 0) + "^LH" +
									CUtil.DoubleToString(leftMargin*scaleFactor, 12, 0) + "," + CUtil.DoubleToString(marginBottom*scaleFactor, 12, 0);
						}
					} else {
						writeString("PRINT" + bText + cText);
						offsetX = marginBottom;
						if(this.pageHeight == 0) {
							buffer = "! " + CUtil.DoubleToString(leftMargin*scaleFactor, 12, 3) + " 200 200 " + CUtil.DoubleToString((currentY+lineSpacing+1.0)*scaleFactor, 12, 3) + " 1" + bText + cText;
						} else {
							buffer = "! " + CUtil.DoubleToString(leftMargin*scaleFactor, 12, 3) + " 200 200 " + CUtil.DoubleToString(pageHeight*scaleFactor, 12, 3) + " 1" + bText + cText;
						}
					}
					replaceInBuffer("[PAPEL]", buffer);
					writeString("[PAPEL]");
					
					currentY = 0;
					this.pageNumber++;

					if(!allFieldsValid())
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
			String contents = pendingText = builder.toString();
			builder = null;
			if(contents.equals("")) {
				return true;
			}
			// For example, "Total: 5<" becomes "Total: 5".
			while(!pendingText.endsWith("<")) {
				pendingText = CUtil.Left(pendingText, pendingText.length()-1);
			}
			pendingText = CUtil.Left(pendingText, pendingText.length()-1);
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
			if(cmdArgs.count != 1) {
				logError(720, CDadosCarregados.GetTagMessage(5, "PD", -1, ""));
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
				fieldLabels[a] = "";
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
					fieldLabels[a] = "";
				} else {
					fieldLabels[a] = pageBuffer.toString();
				}
				pageBuffer = null;
			}
			if(fieldLabels[a].equals(""))
				return true;
			
			// Keep the section contents up to the last "<"
			while(!fieldLabels[a].endsWith("<")) {
				fieldLabels[a] = CUtil.Left(fieldLabels[a], fieldLabels[a].length()-1);
			}
			fieldLabels[a] = CUtil.Left(fieldLabels[a], fieldLabels[a].length()-1);
			return true;
		}
		
		else if(cmd.value.equalsIgnoreCase("LP")) {
			if(cmdArgs.count != 2) {
				logError(177, CDadosCarregados.GetTagMessage(5, "LP", -1, ""));
				return false;
			}
			int ind = ensureFieldCapacity(CUtil.StringToInt(args[0]) - 1);
			listValues[ind] = CUtil.StringToDouble(args[1]);
			if(!hasStaticFields()) {
				listBuffer = new StringBuilder();
			}
			listOpen[ind] = true;
			fieldDefaults[ind] = "";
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
					fieldDefaults[idx] = "";
				} else {
					fieldDefaults[idx] = listBuffer.toString();
				}
				listBuffer = null;
			}
			
			if(fieldDefaults[idx].equals(""))
				return true;
			
			// Keep the section contents up to the last "<"
			while(!fieldDefaults[idx].endsWith("<") && !fieldDefaults[idx].equals("")) {
				fieldDefaults[idx] = CUtil.Left(fieldDefaults[idx], fieldDefaults[idx].length()-1);
			}
			fieldDefaults[idx] = CUtil.Left(fieldDefaults[idx], fieldDefaults[idx].length()-1);
			if(!hasStaticFields()) {
				// When hasStaticFields() is false, a closed <LP> section is run at once.
				return runSection(idx);
			}
			return true;
		}
		return true;
	}
	
}
