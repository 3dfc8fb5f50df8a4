package com.milerel.kclientlibv40;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;

import java.io.File;
import java.util.Hashtable;

/**
 * Interprets report commands and draws them either through PrintSettings or onto a canvas. All
 * positions are in report units and are multiplied by scaleFactor2 for drawing.
 */
public class ReportPrinter {
	PdfDocument.Page page;
	CMyFormDlg formDialog = null;
	PrintSettings printer = null;
	PdfDocument pdfDocument = null;
	String printerName = "";
	boolean ready;
	boolean debugMode;
	String basePath;
	String appDir;
	int copies;
	String[] parameters;
	String bmpPath;
	String tipCode;
	int count;
	int[][] cellMatrix;
	String dateFormat;
	String timeFormat;
	String decimalSeparator;
	String printerType;
	String printerModel;
	String printerPort;
	/**
	 * Gives each barcode image its own temporary file name.
	 */
	int tempFileCounter;
	String numberValue;
	StringBuilder pageHeaderBuilder;
	StringBuilder outputBuffer;
	StringBuilder pageDefBuilder;
	StringBuilder listBuilder;
	/**
	 * While true, text commands add to accumulatedText instead of drawing.
	 */
	boolean appendMode;
	boolean inPageHeader;
	boolean suppressed;
	String pendingText;
	String footerText;
	int columnIndex;
	int pageNumber;
	/**
	 * Top of the current element in report units; a top of -1 reuses it.
	 */
	double currentY;
	/**
	 * Vertical shift added to absolute tops. It is reset on a new page and by PF, and grows per
	 * list record and per flowing CM line.
	 */
	double offsetX;
	boolean printEnabled;
	boolean inFrame;
	int lineIndex;
	String accumulatedText;
	String fontName;
	double fontSize;
	double marginLeft;
	/**
	 * Added to every scaled horizontal coordinate.
	 */
	double headerOffsetX;
	/**
	 * Added to every scaled vertical coordinate.
	 */
	double cursorX;
	/**
	 * Height of the last placed element in report units; a top of -2 places the next element this
	 * far below currentY.
	 */
	double lastHeight3;
	boolean underline;
	boolean bold;
	boolean italic;
	boolean isInverted;
	int foreColor;
	/**
	 * Multiplies report units into device pixels.
	 */
	double scaleFactor2;
	boolean aborted;
	int pageTotal;
	boolean wrapText;
	double marginTop;
	int[] fieldTypes;
	String[] fieldLabels;
	int[] listState;
	String[] fieldDefaults;
	double[] listValues;
	boolean[] listOpen;
	boolean[] pageOpen;
	ElementDef[] sections;
	StringHolder lineTextBuffer;
	StringHolder listIdHolder;
	/**
	 * Decoded images keyed by full path, at most 10 entries.
	 */
	Hashtable<String, Bitmap> bitmapCache;
	BluetoothSocket bluetoothSocket2;
	String fieldValues;

	/**
	 * Runs one parsed report command and reports success; every failure path calls setError before
	 * returning false. measureOnly and aborted both suppress drawing, but positions, lastHeight3
	 * and font state still change, so a measuring pass follows the same layout as a printing pass.
	 */
	boolean processCommand(StringHolder command, String[] args, IntRef argCount, BitmapCanvasPair canvasPair, boolean measureOnly, boolean secondPass, boolean beforePageSetup) {
		StringHolder argText = new StringHolder("");
		StringHolder printerError = new StringHolder("");
		if (!parseCommand(command, args, argCount, argText)) {
			return false;
		}
		// /IF and EL are handled before the printEnabled check, so a conditional's else and end
		// are still processed while output is off.
		if (command.value.equalsIgnoreCase("/IF") || command.value.equalsIgnoreCase("EL")) {
			return processConditional(command, args, argCount);
		}
		// While printEnabled is false, every other command is skipped and counts as success.
		if (!this.printEnabled) {
			return true;
		}
		// Before page setup only NI, PR and PP are accepted, though the message names only the
		// first two.
		if (beforePageSetup && !command.value.equalsIgnoreCase("NI") && !command.value.equalsIgnoreCase("PR") && !command.value.equalsIgnoreCase("PP")) {
			setError(572, "Only \"NI\" or \"PR\" can be executed before the \"PP\"!");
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
				return processConditional(command, args, argCount);
			}
			if (command.value.equalsIgnoreCase("SQ") || command.value.equalsIgnoreCase("DM") || command.value.equalsIgnoreCase("HM")
					|| command.value.equalsIgnoreCase("DS") || command.value.equalsIgnoreCase("TS") || command.value.equalsIgnoreCase("NL")
					|| command.value.equalsIgnoreCase("MM") || command.value.equalsIgnoreCase("SP") || command.value.equalsIgnoreCase("CR")
					|| command.value.equalsIgnoreCase("PI")) {
				return processDataCommand(command, args, argCount, argText);
			}
			if (command.value.equalsIgnoreCase("EP")) {
				if (argCount.value != 0) {
					setError(670, CDadosCarregados.formatMessage(5, "EP", -1, ""));
					return false;
				}
				// The first page is prepared on demand when nothing has started it yet: not in a
				// frame and columnIndex negative.
				if (!this.inFrame && this.columnIndex < 0 && !prepareFirstPage(canvasPair, measureOnly, secondPass)) {
					return false;
				}
				if (usePrinter) {
					if (this.printer.endPage(printerError) != 0) {
						setError(729, printerError.value);
						return false;
					}
				} else if (!finishPage(canvasPair, measureOnly, secondPass, true)) {
					return false;
				}
				// The next page starts from the top: offsetX and currentY are reset and pageNumber
				// advances before startPage.
				this.offsetX = 0.0;
				this.currentY = 0.0;
				this.pageNumber++;
				if (!startPage(canvasPair, measureOnly, secondPass)) {
					return false;
				}
				return true;
			}
			if (command.value.equalsIgnoreCase("BD")) {
				if (argCount.value != 1) {
					setError(573, CDadosCarregados.formatMessage(5, "BD", -1, ""));
					return false;
				}
				// Any non-zero number turns the style on.
				boolean enabled = CUtil.StringToInt(args[0]) != 0;
				this.bold = enabled;
				if (usePrinter) {
					if (this.printer.setFont(this.fontSize, enabled, this.italic, this.underline, this.fontName, printerError) != 0) {
						setError(730, printerError.value);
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
					setError(574, CDadosCarregados.formatMessage(5, "IT", -1, ""));
					return false;
				}
				boolean enabled = CUtil.StringToInt(args[0]) != 0;
				this.italic = enabled;
				if (usePrinter && this.printer.setFont(this.fontSize, this.bold, enabled, this.underline, this.fontName, printerError) != 0) {
					setError(731, printerError.value);
					return false;
				}
				return true;
			}
			if (command.value.equalsIgnoreCase("UN")) {
				if (argCount.value != 1) {
					setError(575, CDadosCarregados.formatMessage(5, "UN", -1, ""));
					return false;
				}
				boolean enabled = CUtil.StringToInt(args[0]) != 0;
				this.underline = enabled;
				if (usePrinter) {
					if (this.printer.setFont(this.fontSize, this.bold, this.italic, enabled, this.fontName, printerError) != 0) {
						setError(732, printerError.value);
						return false;
					}
				} else {
					canvasPair.paint.setUnderlineText(enabled);
				}
				return true;
			}
			if (command.value.equalsIgnoreCase("ST")) {
				if (argCount.value != 1) {
					setError(576, CDadosCarregados.formatMessage(5, "ST", -1, ""));
					return false;
				}
				boolean enabled = CUtil.StringToInt(args[0]) != 0;
				this.isInverted = enabled;
				if (usePrinter) {
					if (this.printer.setFont(this.fontSize, this.bold, this.italic, this.underline, this.fontName, printerError) != 0) {
						setError(733, printerError.value);
						return false;
					}
				} else {
					canvasPair.paint.setStrikeThruText(enabled);
				}
				return true;
			}
			if (command.value.equalsIgnoreCase("FN")) {
				if (argCount.value != 1) {
					setError(577, CDadosCarregados.formatMessage(5, "FN", -1, ""));
					return false;
				}
				String name = args[0];
				this.fontName = name;
				if (usePrinter) {
					if (this.printer.setFont(this.fontSize, this.bold, this.italic, this.underline, name, printerError) != 0) {
						setError(734, printerError.value);
						return false;
					}
				} else {
					Typeface typeface = CUtil.getTypeface(name, 0);
					canvasPair.paint.setTypeface(typeface);
				}
				return true;
			}
			if (command.value.equalsIgnoreCase("FS")) {
				if (argCount.value != 1) {
					setError(578, CDadosCarregados.formatMessage(5, "FS", -1, ""));
					return false;
				}
				// The size is converted with the DPI-derived scale and forced positive.
				double size = Math.abs(CUtil.convertFontSize((int) CUtil.StringToDouble(args[0]), (int) CUtil.scaleToDpi(this.scaleFactor2)));
				this.fontSize = size;
				if (usePrinter) {
					if (this.printer.setFont(size, this.bold, this.italic, this.underline, this.fontName, printerError) != 0) {
						setError(735, printerError.value);
						return false;
					}
				} else {
					canvasPair.paint.setTextSize((float) size);
				}
				return true;
			}
			if (command.value.equalsIgnoreCase("FC")) {
				if (argCount.value != 1) {
					setError(579, CDadosCarregados.formatMessage(5, "FC", -1, ""));
					return false;
				}
				// color is given as nine digits: red, green and blue, three digits each
				int color = this.foreColor = Color.rgb(CUtil.StringToInt(CUtil.left(args[0], 3)),
						CUtil.StringToInt(CUtil.mid(args[0], 3, 3)), CUtil.StringToInt(CUtil.mid(args[0], 6, 3)));
				if (usePrinter) {
					if (this.printer.setTextColor(args[0], printerError) != 0) {
						setError(736, printerError.value);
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
					setError(580, CDadosCarregados.formatMessage(5, "IM", -1, ""));
					return false;
				}
				double top = CUtil.StringToDouble(args[1]);
				double width = CUtil.StringToDouble(args[2]);
				double height = CUtil.StringToDouble(args[3]);
				String mode = args[4];
				// argText holds the file name. Names not starting with "/" are taken relative to
				// appDir.
				String fileName = CUtil.normalizePath(argText.value);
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
					if (!CUtil.fileExists(path)) {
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
						setError(581, "Unable to load image file!\r\n" + e.getMessage());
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
				double scaledWidth = width * this.scaleFactor2;
				double scaledHeight = height * this.scaleFactor2;
				if (mode.equals("1") || mode.equals("3")) {
					DoubleHolder widthHolder = new DoubleHolder(scaledWidth);
					DoubleHolder heightHolder = new DoubleHolder(scaledHeight);
					fitImageSize(imageWidth, imageHeight, scaledWidth, scaledHeight, widthHolder, heightHolder);
					scaledWidth = widthHolder.value;
					scaledHeight = heightHolder.value;
				}
				// A zero width or height falls back to the image's pixel size.
				double drawWidth = scaledWidth == 0.0 ? imageWidth : scaledWidth;
				double drawHeight = scaledHeight == 0.0 ? imageHeight : scaledHeight;
				// Page space is checked before top is resolved, using the height in report units:
				// 60 pixels at scaleFactor2 2 checks 30.
				if (!checkPageSpace(top, drawHeight / this.scaleFactor2, canvasPair, measureOnly, secondPass)) {
					return false;
				}
				// Top rules shared by the drawing commands: a value of 0 or more is shifted by
				// offsetX and becomes the new currentY. -1 reuses currentY, placing the element on
				// the same line as the previous one. -2 places it lastHeight3 below currentY and
				// moves currentY there. Here any other negative top is used unchanged and leaves
				// currentY alone.
				if (top >= 0.0) {
					top = top + this.offsetX;
					this.currentY = top;
				} else if (top == -1.0) {
					top = this.currentY;
				} else if (top == -2.0) {
					top = this.currentY + this.lastHeight3;
					this.currentY = top;
				}
				if (usePrinter) {
					if (!measureOnly && !this.aborted) {
						int y = (int) (this.cursorX + top * this.scaleFactor2);
						if (this.printer.drawImage(path, (int) (this.headerOffsetX + CUtil.StringToInt(args[0]) * this.scaleFactor2), y, (int) drawWidth, (int) drawHeight, printerError) != 0) {
							setError(737, printerError.value);
							return false;
						}
					}
				} else if (!measureOnly && !this.aborted) {
					Rect source = new Rect(0, 0, imageWidth, imageHeight);
					canvasPair.canvas.drawBitmap(bitmap, source,
							new Rect((int) (this.headerOffsetX + CUtil.StringToInt(args[0]) * this.scaleFactor2), (int) (this.cursorX + this.scaleFactor2 * top),
									(int) (this.headerOffsetX + CUtil.StringToInt(args[0]) * this.scaleFactor2 + drawWidth), (int) (this.cursorX + top * this.scaleFactor2 + drawHeight)),
							canvasPair.paint);
				}
				// lastHeight3 is kept in report units: 60 pixels at scaleFactor2 2 gives 30.
				this.lastHeight3 = drawHeight / this.scaleFactor2;
				this.ready = true;
				return true;
			}
			if (command.value.equalsIgnoreCase("IB")) {
				if (argCount.value != 14) {
					setError(689, CDadosCarregados.formatMessage(5, "IB", -1, ""));
					return false;
				}
				// An empty formatted value prints no barcode and leaves all positions unchanged.
				String text = replaceCharacters(formatField(args[0], args[1], "N", "-1"));
				if (text.equals("")) {
					return true;
				}
				String tempFolder = CUtil.getFolderPath(this.basePath, false) + "KPrinter_Temp";
				new File(tempFolder).mkdirs();
				// Each barcode gets its own file name from tempFileCounter; the backslash path
				// goes through normalizePath.
				String tempFile = CUtil.normalizePath(CUtil.getFolderPath(this.basePath, false) + "KPrinter_Temp\\KPrinter_TempFile_" + CUtil.intToString(this.tempFileCounter)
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
				String error = renderBarcodeImage(tempFile, text, barcodeType, (int) (width * this.scaleFactor2), (int) (height * this.scaleFactor2), fixedSize, barMode, ratio, rotation, quietZone, showText, 1, this.scaleFactor2);
				// renderBarcodeImage returns an empty string on success and an error text
				// otherwise.
				if (!error.equals("")) {
					setError(690, CDadosCarregados.getMessage(23) + "\r\n" + error);
					return false;
				}
				Bitmap bitmap;
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inMutable = true;
					options.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeFile(tempFile, options);
				} catch (Exception e) {
					setError(691, "Unable to load image file!\r\n" + e.getMessage());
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
					spaceHeight = bitmap.getHeight() / this.scaleFactor2;
				}
				if (!checkPageSpace(top, spaceHeight, canvasPair, measureOnly, secondPass)) {
					return false;
				}
				double y;
				if (top >= 0.0) {
					y = top + this.offsetX;
					this.currentY = y;
				} else if (top == -1.0) {
					y = this.currentY;
				} else if (top == -2.0) {
					y = this.currentY + this.lastHeight3;
					this.currentY = y;
				} else {
					y = top;
				}
				int drawWidth;
				if (widthValue != 0 && fixedSize) {
					drawWidth = (int) (widthValue * this.scaleFactor2);
				} else {
					drawWidth = bitmap.getWidth();
				}
				int drawHeight;
				if (heightValue != 0 && fixedSize) {
					drawHeight = (int) (heightUnits * this.scaleFactor2);
				} else {
					drawHeight = bitmap.getHeight();
				}
				if (usePrinter) {
					if (!measureOnly && !this.aborted) {
						if (this.printer.drawImage(tempFile, (int) (this.headerOffsetX + CUtil.StringToInt(args[3]) * this.scaleFactor2), (int) (this.cursorX + y * this.scaleFactor2), drawWidth, drawHeight, printerError) != 0) {
							setError(737, printerError.value);
							return false;
						}
					}
				} else if (!measureOnly && !this.aborted) {
					Rect source = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
					canvasPair.canvas.drawBitmap(bitmap, source,
							new Rect((int) (this.headerOffsetX + CUtil.StringToInt(args[3]) * this.scaleFactor2), (int) (this.cursorX + this.scaleFactor2 * y),
									(int) (this.headerOffsetX + CUtil.StringToInt(args[3]) * this.scaleFactor2 + bitmap.getWidth()), (int) (this.cursorX + y * this.scaleFactor2 + bitmap.getHeight())),
							canvasPair.paint);
				}
				this.lastHeight3 = drawHeight / this.scaleFactor2;
				return true;
			}
			if (command.value.equalsIgnoreCase("CX")) {
				if (argCount.value != 5) {
					setError(583, CDadosCarregados.formatMessage(5, "CX", -1, ""));
					return false;
				}
				double top = CUtil.StringToDouble(args[1]);
				double bottom = CUtil.StringToDouble(args[3]);
				// For an absolute top, args[3] is the bottom, so the height is bottom - top. For a
				// relative top, args[3] already is the height.
				if (top >= 0.0) {
					if (!checkPageSpace(top, bottom - top, canvasPair, measureOnly, secondPass)) {
						return false;
					}
				} else {
					if (!checkPageSpace(top, bottom, canvasPair, measureOnly, secondPass)) {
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
					top = this.currentY + this.lastHeight3;
					this.currentY = top;
					bottom = top + bottom;
				}
				BoxF box = new BoxF(this.headerOffsetX + CUtil.StringToInt(args[0]) * this.scaleFactor2, this.cursorX + this.scaleFactor2 * top,
						this.headerOffsetX + CUtil.StringToInt(args[2]) * this.scaleFactor2, this.cursorX + this.scaleFactor2 * bottom);
				Rect rect = new Rect((int) (this.headerOffsetX + CUtil.StringToInt(args[0]) * this.scaleFactor2), (int) (this.cursorX + this.scaleFactor2 * top),
						(int) (this.headerOffsetX + CUtil.StringToInt(args[2]) * this.scaleFactor2), (int) (this.cursorX + this.scaleFactor2 * bottom));
				if (!measureOnly && !this.aborted) {
					if (usePrinter) {
						if (this.printer.drawRectangle(box, printerError) != 0) {
							setError(739, printerError.value);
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
				// 2 at scaleFactor2 1.5 gives 3 pixels: the outer rectangle plus two more, each
				// shrunk by one pixel per side. The loop stops early once the box collapses.
				int lineWidth;
				if (CUtil.StringToInt(args[4]) == 0) {
					lineWidth = 1;
				} else {
					lineWidth = (int) (CUtil.StringToInt(args[4]) * this.scaleFactor2);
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
								setError(740, printerError.value);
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
				this.lastHeight3 = bottom - top;
				return true;
			}
			if (command.value.equalsIgnoreCase("CF")) {
				if (argCount.value != 4) {
					setError(584, CDadosCarregados.formatMessage(5, "CF", -1, ""));
					return false;
				}
				double top = CUtil.StringToDouble(args[1]);
				double radius = CUtil.StringToInt(args[2]);
				// top is the circle's centre, and the oval spans one radius to each side of it.
				if (!checkPageSpace(top, radius, canvasPair, measureOnly, secondPass)) {
					return false;
				}
				if (top >= 0.0) {
					top += this.offsetX;
					this.currentY = top;
				} else if (top == -1.0) {
					top = this.currentY;
				} else if (top < -1.0) {
					top = this.currentY + this.lastHeight3;
					this.currentY = top;
				}
				double radiusValue = CUtil.StringToDouble(args[2]);
				BoxF box = new BoxF(this.headerOffsetX + (CUtil.StringToDouble(args[0]) - radiusValue) * this.scaleFactor2, this.cursorX + (top - radiusValue) * this.scaleFactor2,
						this.headerOffsetX + (CUtil.StringToDouble(args[0]) + radiusValue) * this.scaleFactor2, this.cursorX + (top + radiusValue) * this.scaleFactor2);
				RectF oval = new RectF(box.getLeft(), box.getTop(), box.getRight(), box.getBottom());
				if (!measureOnly && !this.aborted) {
					if (usePrinter) {
						if (this.printer.drawEllipse(box, printerError) != 0) {
							setError(741, printerError.value);
							return false;
						}
					} else {
						Paint.Style style = canvasPair.paint.getStyle();
						canvasPair.paint.setStyle(Paint.Style.STROKE);
						canvasPair.canvas.drawOval(oval, canvasPair.paint);
						canvasPair.paint.setStyle(style);
					}
				}
				int lineWidth = CUtil.StringToInt(args[3]) == 0 ? 1 : (int) (CUtil.StringToDouble(args[3]) * this.scaleFactor2);
				for (int k = 1; k < lineWidth; k++) {
					box.deflate(1, 1, 1, 1);
					if (box.getHeight() <= 0 || box.getWidth() <= 0) {
						break;
					}
					if (!measureOnly && !this.aborted) {
						oval.set(box.getLeft(), box.getTop(), box.getRight(), box.getBottom());
						if (usePrinter) {
							if (this.printer.drawEllipse(box, printerError) != 0) {
								setError(741, printerError.value);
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
				this.lastHeight3 = radiusValue * 2.0;
				return true;
			}
			if (command.value.equalsIgnoreCase("LN")) {
				if (argCount.value != 5) {
					setError(585, CDadosCarregados.formatMessage(5, "LN", -1, ""));
					return false;
				}
				double top = CUtil.StringToDouble(args[1]);
				double bottom = CUtil.StringToDouble(args[3]);
				// A leading "-" on the width asks for an inside line. The width itself is used as
				// its absolute value, with 0 meaning one pixel.
				boolean inside = CUtil.left(args[4], 1).equals("-");
				double lineWidth = CUtil.StringToDouble(args[4]) == 0.0 ? 1.0
						: Math.abs(CUtil.StringToDouble(args[4])) * this.scaleFactor2;
				if (top >= 0.0) {
					// For an absolute top, page space is checked from the smaller of the two y
					// values, so lines may be given bottom-up.
					if (top < bottom) {
						if (!checkPageSpace(top, bottom - top, canvasPair, measureOnly, secondPass)) {
							return false;
						}
					} else {
						if (!checkPageSpace(bottom, top - bottom, canvasPair, measureOnly, secondPass)) {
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
					if (!checkPageSpace(top, bottom, canvasPair, measureOnly, secondPass)) {
						return false;
					}
					bottom = this.currentY + bottom;
					top = this.currentY;
				} else if (top < -1.0) {
					if (!checkPageSpace(top, bottom, canvasPair, measureOnly, secondPass)) {
						return false;
					}
					top = this.currentY + this.lastHeight3;
					this.currentY = top;
					bottom = top + bottom;
				}
				if (!measureOnly && !this.aborted) {
					int x1 = (int) (CUtil.StringToDouble(args[0]) * this.scaleFactor2);
					int y1 = (int) (this.scaleFactor2 * top);
					int x2 = (int) (CUtil.StringToDouble(args[2]) * this.scaleFactor2);
					int y2 = (int) (bottom * this.scaleFactor2);
					// a negative width keeps the line inside the given coordinate
					if (inside) {
						// Only vertical and horizontal lines are adjusted. With scaleFactor2 2, x
						// 100 and width 1.5 (3 pixels), x1 = (100 + ceil(1.5)) * 2 - 3 = 201. With
						// a whole-unit width the result equals the plain position.
						if (x1 == x2) {
							x1 = (int) ((CUtil.StringToDouble(args[0]) + Math.ceil(lineWidth / this.scaleFactor2)) * this.scaleFactor2) - (int) lineWidth;
							x2 = x1;
						} else if (y1 == y2) {
							y1 = (int) ((top + Math.ceil(lineWidth / this.scaleFactor2)) * this.scaleFactor2) - (int) lineWidth;
							y2 = y1;
						}
					}
					if (usePrinter) {
						if (this.printer.drawLine((int) (x1 + this.headerOffsetX), (int) (y1 + this.cursorX), (int) (this.headerOffsetX + x2), (int) (this.cursorX + y2), (int) lineWidth, printerError)
								!= 0) {
							setError(742, printerError.value);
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
						canvasPair.canvas.drawLine((float) (x1 + this.headerOffsetX), (float) (y1 + this.cursorX), (float) (this.headerOffsetX + x2), (float) (this.cursorX + y2),
								canvasPair.paint);
						canvasPair.paint.setStrokeWidth(strokeWidth);
						canvasPair.paint.setStrokeCap(strokeCap);
						canvasPair.paint.setStyle(style);
						canvasPair.paint.setAntiAlias(true);
					}
				}
				this.lastHeight3 = bottom - top;
				return true;
			}
			if (command.value.equalsIgnoreCase("CT")) {
				if (argCount.value != 4) {
					setError(586, CDadosCarregados.formatMessage(5, "CT", -1, ""));
					return false;
				}
				argText.value = replaceCharacters(argText.value);
				// In append mode the text is only collected for /AP. Nothing is measured, placed
				// or drawn, and lastHeight3 is unchanged.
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
					// divided by scaleFactor2.
					if (this.printer.getTextHeight(argText.value, 1056, heightRef, printerError) != 0) {
						setError(743, printerError.value);
						return false;
					}
					textHeight = heightRef.value;
				} else {
					textHeight = measureTextHeight(canvasPair, argText.value);
				}
				double lineHeight = textHeight / this.scaleFactor2;
				// Each text line reserves 1.4 times its measured height: 10 units of text take 14,
				// and that becomes lastHeight3.
				double spaceHeight = lineHeight * 1.4;
				if (!checkPageSpace(top, spaceHeight, canvasPair, measureOnly, secondPass)) {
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
					y = this.currentY + this.lastHeight3;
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
				box.setBounds(this.headerOffsetX + CUtil.StringToDouble(args[1]) * this.scaleFactor2, this.cursorX + this.scaleFactor2 * y,
						this.headerOffsetX + (CUtil.StringToDouble(args[1]) + CUtil.StringToDouble(args[3])) * this.scaleFactor2, this.cursorX + (y + lineHeight) * this.scaleFactor2);
				if (!measureOnly && !this.aborted) {
					if (usePrinter) {
						if (this.printer.drawText(argText.value, box, align, printerError) != 0) {
							setError(744, printerError.value);
							return false;
						}
					} else {
						// The canvas cuts the text to what fits in the box width; the printer
						// receives the full text.
						int fitCount = canvasPair.paint.breakText(argText.value, true, box.getWidth(), null);
						argText.value = CUtil.left(argText.value, fitCount);
						if ((align & 2) != 0) {
							canvasPair.paint.setTextAlign(Paint.Align.RIGHT);
							// The baseline sits one line height below the box top.
							canvasPair.canvas.drawText(argText.value, box.getRight(), (float) (box.getTop() + lineHeight * this.scaleFactor2), canvasPair.paint);
						} else if ((align & 1) != 0) {
							canvasPair.paint.setTextAlign(Paint.Align.CENTER);
							canvasPair.canvas.drawText(argText.value, box.getLeft() + box.getWidth() / 2, (float) (box.getTop() + lineHeight * this.scaleFactor2), canvasPair.paint);
						} else {
							canvasPair.paint.setTextAlign(Paint.Align.LEFT);
							canvasPair.canvas.drawText(argText.value, box.getLeft(), (float) (box.getTop() + lineHeight * this.scaleFactor2), canvasPair.paint);
						}
					}
				}
				this.lastHeight3 = spaceHeight;
				return true;
			}
			if (command.value.equalsIgnoreCase("CA")) {
				if (argCount.value != 8) {
					setError(587, CDadosCarregados.formatMessage(5, "CA", -1, ""));
					return false;
				}
				String text = replaceCharacters(formatField(args[0], args[1], args[2], args[7]));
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
						setError(745, printerError.value);
						return false;
					}
					lineHeight = heightRef.value / this.scaleFactor2;
				} else {
					lineHeight = measureTextHeight(canvasPair, text) / this.scaleFactor2;
				}
				double spaceHeight = lineHeight * 1.4;
				if (!checkPageSpace(top, spaceHeight, canvasPair, measureOnly, secondPass)) {
					return false;
				}
				double y;
				if (top >= 0.0) {
					y = top + this.offsetX;
					this.currentY = y;
				} else if (top == -1.0) {
					y = this.currentY;
				} else {
					y = this.currentY + this.lastHeight3;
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
				box.setBounds(this.headerOffsetX + CUtil.StringToDouble(args[4]) * this.scaleFactor2, this.cursorX + this.scaleFactor2 * y,
						this.headerOffsetX + (CUtil.StringToDouble(args[4]) + CUtil.StringToDouble(args[6])) * this.scaleFactor2, this.cursorX + (y + lineHeight) * this.scaleFactor2);
				if (!measureOnly && !this.aborted) {
					if (usePrinter) {
						if (this.printer.drawText(text, box, align, printerError) != 0) {
							setError(746, printerError.value);
							return false;
						}
					} else {
						text = CUtil.left(text, canvasPair.paint.breakText(text, true, box.getWidth(), null));
						if ((align & 2) != 0) {
							canvasPair.paint.setTextAlign(Paint.Align.RIGHT);
							canvasPair.canvas.drawText(text, box.getRight(), (float) (box.getTop() + lineHeight * this.scaleFactor2), canvasPair.paint);
						} else if ((align & 1) != 0) {
							canvasPair.paint.setTextAlign(Paint.Align.CENTER);
							canvasPair.canvas.drawText(text, box.getLeft() + box.getWidth() / 2, (float) (box.getTop() + lineHeight * this.scaleFactor2), canvasPair.paint);
						} else {
							canvasPair.paint.setTextAlign(Paint.Align.LEFT);
							canvasPair.canvas.drawText(text, box.getLeft(), (float) (box.getTop() + lineHeight * this.scaleFactor2), canvasPair.paint);
						}
					}
				}
				// An empty value leaves lastHeight3 as it was, so a following element placed with
				// -2 uses the earlier height. On the canvas this includes text cut to nothing by
				// the box width.
				if (!text.equals("")) {
					this.lastHeight3 = spaceHeight;
				}
				return true;
			}
			if (command.value.equalsIgnoreCase("CM")) {
				if (argCount.value != 9) {
					setError(588, CDadosCarregados.formatMessage(5, "CM", -1, ""));
					return false;
				}
				String formatted = formatField(args[0], args[1], args[2], args[7]);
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
					String line = nextTextLine(usePrinter, canvasPair, remaining, CUtil.StringToDouble(args[6]));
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
								this.offsetX += this.lastHeight3;
							}
						}
						BoxF box = new BoxF();
						double lineHeight;
						if (usePrinter) {
							IntRef heightRef = new IntRef(0);
							if (this.printer.getTextHeight(line, 1056, heightRef, printerError) != 0) {
								setError(1007, printerError.value);
								return false;
							}
							lineHeight = heightRef.value / this.scaleFactor2;
						} else {
							lineHeight = measureTextHeight(canvasPair, line) / this.scaleFactor2;
						}
						double spaceHeight = lineHeight * 1.4;
						if (!checkPageSpace(top, spaceHeight, canvasPair, measureOnly, secondPass)) {
							return false;
						}
						double y;
						if (top >= 0.0) {
							y = top + this.offsetX;
							this.currentY = y;
						} else if (top == -1.0) {
							y = this.currentY;
						} else {
							y = this.currentY + this.lastHeight3;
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
						box.setBounds(this.headerOffsetX + CUtil.StringToDouble(args[4]) * this.scaleFactor2, this.cursorX + this.scaleFactor2 * y,
								this.headerOffsetX + (CUtil.StringToDouble(args[4]) + CUtil.StringToDouble(args[6])) * this.scaleFactor2, this.cursorX + (y + lineHeight) * this.scaleFactor2);
						if (!measureOnly && !this.aborted) {
							if (usePrinter) {
								if (this.printer.drawText(line, box, align, printerError) != 0) {
									setError(1006, printerError.value);
									return false;
								}
							} else {
								String fitted = CUtil.left(line, canvasPair.paint.breakText(line, true, box.getWidth(), null));
								if ((align & 2) == 0) {
									if ((align & 1) != 0) {
										canvasPair.paint.setTextAlign(Paint.Align.CENTER);
										canvasPair.canvas.drawText(fitted, box.getLeft() + box.getWidth() / 2, (float) (box.getTop() + lineHeight * this.scaleFactor2), canvasPair.paint);
									} else {
										canvasPair.paint.setTextAlign(Paint.Align.LEFT);
										canvasPair.canvas.drawText(fitted, box.getLeft(), (float) (box.getTop() + lineHeight * this.scaleFactor2), canvasPair.paint);
									}
								} else {
									canvasPair.paint.setTextAlign(Paint.Align.RIGHT);
									canvasPair.canvas.drawText(fitted, box.getRight(), (float) (box.getTop() + lineHeight * this.scaleFactor2), canvasPair.paint);
								}
							}
						}
						this.lastHeight3 = spaceHeight;
						line = nextTextLine(usePrinter, canvasPair, remaining, CUtil.StringToDouble(args[6]));
						firstLine = false;
					}
					return true;
				}
				double top = CUtil.StringToDouble(args[5]);
				if (!checkPageSpace(top, boxHeight, canvasPair, measureOnly, secondPass)) {
					return false;
				}
				double y;
				if (top >= 0.0) {
					y = top + this.offsetX;
					this.currentY = y;
				} else if (top == -1.0) {
					y = this.currentY;
				} else {
					y = this.currentY + this.lastHeight3;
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
				box.setBounds(this.headerOffsetX + CUtil.StringToDouble(args[4]) * this.scaleFactor2, this.cursorX + this.scaleFactor2 * y,
						this.headerOffsetX + (CUtil.StringToDouble(args[4]) + CUtil.StringToDouble(args[6])) * this.scaleFactor2, this.cursorX + y * this.scaleFactor2 + boxHeight * this.scaleFactor2);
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
								lineText = CUtil.left(text, newLineIndex);
								rest = CUtil.substringFrom(text, newLineIndex + 2);
							} else {
								int carriageIndex = text.indexOf("\r");
								if (carriageIndex >= 0 && carriageIndex < fitCount) {
									lineText = CUtil.left(text, carriageIndex);
									rest = CUtil.substringFrom(text, carriageIndex + 1);
								} else {
									int lineFeedIndex = text.indexOf("\n");
									if (lineFeedIndex >= 0 && lineFeedIndex < fitCount) {
										lineText = CUtil.left(text, lineFeedIndex);
										rest = CUtil.substringFrom(text, lineFeedIndex + 1);
									} else {
										lineText = CUtil.left(text, fitCount);
										rest = CUtil.substringFrom(text, fitCount);
									}
								}
							}
							double lineHeight = measureTextHeight(canvasPair, lineText) / this.scaleFactor2;
							double nextHeight = lineHeight * 1.4 + usedHeight;
							if (nextHeight > boxHeight) {
								break;
							}
							if ((align & 2) != 0) {
								canvasPair.paint.setTextAlign(Paint.Align.RIGHT);
								canvasPair.canvas.drawText(lineText, box.getRight(), (float) (box.getTop() + (usedHeight + lineHeight) * this.scaleFactor2), canvasPair.paint);
							} else if ((align & 1) != 0) {
								canvasPair.paint.setTextAlign(Paint.Align.CENTER);
								canvasPair.canvas.drawText(lineText, box.getLeft() + box.getWidth() / 2, (float) (box.getTop() + (usedHeight + lineHeight) * this.scaleFactor2), canvasPair.paint);
							} else {
								canvasPair.paint.setTextAlign(Paint.Align.LEFT);
								canvasPair.canvas.drawText(lineText, box.getLeft(), (float) (box.getTop() + (usedHeight + lineHeight) * this.scaleFactor2), canvasPair.paint);
							}
							text = rest;
							usedHeight = nextHeight;
						}
					} else if (this.printer.drawText(text, box, align, printerError) != 0) {
						setError(748, printerError.value);
						return false;
					}
				}
				// lastHeight3 is the full box height, however many lines were drawn.
				this.lastHeight3 = boxHeight;
				return true;
			}
			if (command.value.equalsIgnoreCase("DN")) {
				if (argCount.value != 5) {
					setError(589, CDadosCarregados.formatMessage(5, "DN", -1, ""));
					return false;
				}
				// DN acts only on the line whose number matches lineIndex. On any other line it
				// does nothing, even in append mode.
				if (this.lineIndex != CUtil.StringToInt(args[0])) {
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
						setError(749, printerError.value);
						return false;
					}
					textHeight = heightRef.value;
				} else {
					textHeight = measureTextHeight(canvasPair, argText.value);
				}
				double lineHeight = textHeight / this.scaleFactor2;
				double spaceHeight = lineHeight * 1.4;
				if (!checkPageSpace(top, spaceHeight, canvasPair, measureOnly, secondPass)) {
					return false;
				}
				double y;
				if (top >= 0.0) {
					y = top + this.offsetX;
					this.currentY = y;
				} else if (top == -1.0) {
					y = this.currentY;
				} else {
					y = this.currentY + this.lastHeight3;
					this.currentY = y;
				}
				int align = args[1].equalsIgnoreCase("R") ? 34 : args[1].equalsIgnoreCase("C") ? 33 : 32;
				box.setBounds(this.headerOffsetX + CUtil.StringToDouble(args[2]) * this.scaleFactor2, this.cursorX + this.scaleFactor2 * y,
						CUtil.StringToInt(args[4]) * this.scaleFactor2 + (this.headerOffsetX + CUtil.StringToInt(args[2]) * this.scaleFactor2), this.cursorX + (y + lineHeight) * this.scaleFactor2);
				if (!measureOnly && !this.aborted) {
					if (usePrinter) {
						if (this.printer.drawText(argText.value, box, align, printerError) != 0) {
							setError(750, printerError.value);
							return false;
						}
					} else {
						int fitCount = canvasPair.paint.breakText(argText.value, true, box.getWidth(), null);
						argText.value = CUtil.left(argText.value, fitCount);
						if ((align & 2) != 0) {
							canvasPair.paint.setTextAlign(Paint.Align.RIGHT);
							canvasPair.canvas.drawText(argText.value, box.getRight(), (float) (box.getTop() + lineHeight * this.scaleFactor2), canvasPair.paint);
						} else if ((align & 1) != 0) {
							canvasPair.paint.setTextAlign(Paint.Align.CENTER);
							canvasPair.canvas.drawText(argText.value, box.getLeft() + box.getWidth() / 2, (float) (box.getTop() + lineHeight * this.scaleFactor2), canvasPair.paint);
						} else {
							canvasPair.paint.setTextAlign(Paint.Align.LEFT);
							canvasPair.canvas.drawText(argText.value, box.getLeft(), (float) (box.getTop() + lineHeight * this.scaleFactor2), canvasPair.paint);
						}
					}
				}
				this.lastHeight3 = spaceHeight;
				return true;
			}
			if (command.value.equalsIgnoreCase("AP")) {
				if (argCount.value != 0) {
					setError(590, CDadosCarregados.formatMessage(5, "AP", -1, ""));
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
					setError(591, CDadosCarregados.formatMessage(5, "/AP", -1, ""));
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
						setError(753, printerError.value);
						return false;
					}
					textHeight = heightRef.value;
				} else {
					textHeight = measureTextHeight(canvasPair, this.accumulatedText);
				}
				double lineHeight = textHeight / this.scaleFactor2;
				String text = this.accumulatedText;
				double spaceHeight = lineHeight * 1.4;
				if (!checkPageSpace(top, spaceHeight, canvasPair, measureOnly, secondPass)) {
					return false;
				}
				double y;
				if (top >= 0.0) {
					y = top + this.offsetX;
					this.currentY = y;
				} else if (top == -1.0) {
					y = this.currentY;
				} else {
					y = this.currentY + this.lastHeight3;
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
				box.setBounds(this.headerOffsetX + CUtil.StringToDouble(args[1]) * this.scaleFactor2, this.cursorX + this.scaleFactor2 * y,
						this.headerOffsetX + (CUtil.StringToDouble(args[1]) + CUtil.StringToDouble(args[3])) * this.scaleFactor2, this.cursorX + (y + lineHeight) * this.scaleFactor2);
				if (!measureOnly && !this.aborted) {
					if (usePrinter) {
						if (this.printer.drawText(text, box, align, printerError) != 0) {
							setError(754, printerError.value);
							return false;
						}
					} else {
						String fitted = CUtil.left(text, canvasPair.paint.breakText(text, true, box.getWidth(), null));
						if ((align & 2) != 0) {
							canvasPair.paint.setTextAlign(Paint.Align.RIGHT);
							canvasPair.canvas.drawText(fitted, box.getRight(), (float) (box.getTop() + lineHeight * this.scaleFactor2), canvasPair.paint);
						} else if ((align & 1) != 0) {
							canvasPair.paint.setTextAlign(Paint.Align.CENTER);
							canvasPair.canvas.drawText(fitted, box.getLeft() + box.getWidth() / 2, (float) (box.getTop() + lineHeight * this.scaleFactor2), canvasPair.paint);
						} else {
							canvasPair.paint.setTextAlign(Paint.Align.LEFT);
							canvasPair.canvas.drawText(fitted, box.getLeft(), (float) (box.getTop() + lineHeight * this.scaleFactor2), canvasPair.paint);
						}
					}
				}
				this.lastHeight3 = spaceHeight;
				return true;
			}
			if (command.value.equalsIgnoreCase("BR")) {
				int count = argCount.value;
				if (count != 0 && count != 1) {
					setError(592, CDadosCarregados.formatMessage(5, "BR", -1, ""));
					return false;
				}
				if (this.appendMode) {
					this.accumulatedText = this.accumulatedText + "\r\n";
					return true;
				}
				// Without an argument the break advances by the last element's height, checked
				// from currentY.
				double lineSpace = argCount.value == 0 ? this.lastHeight3 : CUtil.StringToDouble(args[0]);
				if (!checkPageSpace(this.currentY, lineSpace, canvasPair, measureOnly, secondPass)) {
					return false;
				}
				this.currentY += lineSpace;
				// lastHeight3 then becomes one text line's height ("X"): on the canvas with the
				// 1.4 spacing, from the printer without it.
				if (usePrinter) {
					IntRef heightRef = new IntRef(0);
					if (this.printer.getTextHeight("X", 1056, heightRef, printerError) != 0) {
						setError(755, printerError.value);
						return false;
					}
					double textHeight = heightRef.value;
					this.lastHeight3 = textHeight;
					this.lastHeight3 = textHeight / this.scaleFactor2;
				} else {
					this.lastHeight3 = measureTextHeight(canvasPair, "X") * 1.4 / this.scaleFactor2;
				}
				return true;
			}
			if (command.value.equalsIgnoreCase("DA")) {
				if (argCount.value != 4) {
					setError(593, CDadosCarregados.formatMessage(5, "DA", -1, ""));
					return false;
				}
				// Only the date part of the current date and time is used, formatted with
				// dateFormat.
				StringHolder dateText = new StringHolder("");
				CUtil.getCurrentDateTime(dateText, new StringHolder(""));
				dateText.value = CUtil.formatDate(dateText.value, this.dateFormat);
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
						setError(756, printerError.value);
						return false;
					}
					textHeight = heightRef.value;
				} else {
					textHeight = measureTextHeight(canvasPair, dateText.value);
				}
				double lineHeight = textHeight / this.scaleFactor2;
				double spaceHeight = lineHeight * 1.4;
				if (!checkPageSpace(top, spaceHeight, canvasPair, measureOnly, secondPass)) {
					return false;
				}
				double y;
				if (top >= 0.0) {
					y = top + this.offsetX;
					this.currentY = y;
				} else if (top == -1.0) {
					y = this.currentY;
				} else {
					y = this.currentY + this.lastHeight3;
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
				box.setBounds(this.headerOffsetX + CUtil.StringToDouble(args[1]) * this.scaleFactor2, this.cursorX + this.scaleFactor2 * y,
						this.headerOffsetX + (CUtil.StringToDouble(args[1]) + CUtil.StringToDouble(args[3])) * this.scaleFactor2, this.cursorX + (y + lineHeight) * this.scaleFactor2);
				if (!measureOnly && !this.aborted) {
					if (usePrinter) {
						if (this.printer.drawText(dateText.value, box, align, printerError) != 0) {
							setError(757, printerError.value);
							return false;
						}
					} else {
						int fitCount = canvasPair.paint.breakText(dateText.value, true, box.getWidth(), null);
						dateText.value = CUtil.left(dateText.value, fitCount);
						if ((align & 2) != 0) {
							canvasPair.paint.setTextAlign(Paint.Align.RIGHT);
							canvasPair.canvas.drawText(dateText.value, box.getRight(), (float) (box.getTop() + lineHeight * this.scaleFactor2), canvasPair.paint);
						} else if ((align & 1) != 0) {
							canvasPair.paint.setTextAlign(Paint.Align.CENTER);
							canvasPair.canvas.drawText(dateText.value, box.getLeft() + box.getWidth() / 2, (float) (box.getTop() + lineHeight * this.scaleFactor2), canvasPair.paint);
						} else {
							canvasPair.paint.setTextAlign(Paint.Align.LEFT);
							canvasPair.canvas.drawText(dateText.value, box.getLeft(), (float) (box.getTop() + lineHeight * this.scaleFactor2), canvasPair.paint);
						}
					}
				}
				this.lastHeight3 = spaceHeight;
				return true;
			}
			if (command.value.equalsIgnoreCase("HA")) {
				if (argCount.value != 4) {
					setError(594, CDadosCarregados.formatMessage(5, "HA", -1, ""));
					return false;
				}
				// Only the time part is used, formatted with timeFormat.
				StringHolder dateText = new StringHolder("");
				StringHolder timeText = new StringHolder("");
				CUtil.getCurrentDateTime(dateText, timeText);
				timeText.value = CUtil.formatTime(timeText.value, this.timeFormat);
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
						setError(758, printerError.value);
						return false;
					}
					textHeight = heightRef.value;
				} else {
					textHeight = measureTextHeight(canvasPair, timeText.value);
				}
				double lineHeight = textHeight / this.scaleFactor2;
				double spaceHeight = lineHeight * 1.4;
				if (!checkPageSpace(top, spaceHeight, canvasPair, measureOnly, secondPass)) {
					return false;
				}
				double y;
				if (top >= 0.0) {
					y = top + this.offsetX;
					this.currentY = y;
				} else if (top == -1.0) {
					y = this.currentY;
				} else {
					y = this.currentY + this.lastHeight3;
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
				box.setBounds(this.headerOffsetX + CUtil.StringToDouble(args[1]) * this.scaleFactor2, this.cursorX + this.scaleFactor2 * y,
						this.headerOffsetX + (CUtil.StringToDouble(args[1]) + CUtil.StringToDouble(args[3])) * this.scaleFactor2, this.cursorX + (y + lineHeight) * this.scaleFactor2);
				if (!measureOnly && !this.aborted) {
					if (usePrinter) {
						if (this.printer.drawText(timeText.value, box, align, printerError) != 0) {
							setError(759, printerError.value);
							return false;
						}
					} else {
						int fitCount = canvasPair.paint.breakText(timeText.value, true, box.getWidth(), null);
						timeText.value = CUtil.left(timeText.value, fitCount);
						if ((align & 2) != 0) {
							canvasPair.paint.setTextAlign(Paint.Align.RIGHT);
							canvasPair.canvas.drawText(timeText.value, box.getRight(), (float) (box.getTop() + lineHeight * this.scaleFactor2), canvasPair.paint);
						} else if ((align & 1) != 0) {
							canvasPair.paint.setTextAlign(Paint.Align.CENTER);
							canvasPair.canvas.drawText(timeText.value, box.getLeft() + box.getWidth() / 2, (float) (box.getTop() + lineHeight * this.scaleFactor2), canvasPair.paint);
						} else {
							canvasPair.paint.setTextAlign(Paint.Align.LEFT);
							canvasPair.canvas.drawText(timeText.value, box.getLeft(), (float) (box.getTop() + lineHeight * this.scaleFactor2), canvasPair.paint);
						}
					}
				}
				this.lastHeight3 = spaceHeight;
				return true;
			}
			if (command.value.equalsIgnoreCase("PN")) {
				if (argCount.value != 4) {
					setError(595, CDadosCarregados.formatMessage(5, "PN", -1, ""));
					return false;
				}
				// pageNumber as it stands when the command runs.
				String text = CUtil.intToString(this.pageNumber);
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
						setError(760, printerError.value);
						return false;
					}
					textHeight = heightRef.value;
				} else {
					textHeight = measureTextHeight(canvasPair, text);
				}
				double lineHeight = textHeight / this.scaleFactor2;
				double spaceHeight = lineHeight * 1.4;
				if (!checkPageSpace(top, spaceHeight, canvasPair, measureOnly, secondPass)) {
					return false;
				}
				double y;
				if (top >= 0.0) {
					y = top + this.offsetX;
					this.currentY = y;
				} else if (top == -1.0) {
					y = this.currentY;
				} else {
					y = this.currentY + this.lastHeight3;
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
				box.setBounds(this.headerOffsetX + CUtil.StringToDouble(args[1]) * this.scaleFactor2, this.cursorX + this.scaleFactor2 * y,
						this.headerOffsetX + (CUtil.StringToDouble(args[1]) + CUtil.StringToDouble(args[3])) * this.scaleFactor2, this.cursorX + (y + lineHeight) * this.scaleFactor2);
				if (!measureOnly && !this.aborted) {
					if (usePrinter) {
						if (this.printer.drawText(text, box, align, printerError) != 0) {
							setError(761, printerError.value);
							return false;
						}
					} else {
						String fitted = CUtil.left(text, canvasPair.paint.breakText(text, true, box.getWidth(), null));
						if ((align & 2) != 0) {
							canvasPair.paint.setTextAlign(Paint.Align.RIGHT);
							canvasPair.canvas.drawText(fitted, box.getRight(), (float) (box.getTop() + lineHeight * this.scaleFactor2), canvasPair.paint);
						} else if ((align & 1) != 0) {
							canvasPair.paint.setTextAlign(Paint.Align.CENTER);
							canvasPair.canvas.drawText(fitted, box.getLeft() + box.getWidth() / 2, (float) (box.getTop() + lineHeight * this.scaleFactor2), canvasPair.paint);
						} else {
							canvasPair.paint.setTextAlign(Paint.Align.LEFT);
							canvasPair.canvas.drawText(fitted, box.getLeft(), (float) (box.getTop() + lineHeight * this.scaleFactor2), canvasPair.paint);
						}
					}
				}
				this.lastHeight3 = spaceHeight;
				return true;
			}
			if (command.value.equalsIgnoreCase("PT")) {
				if (argCount.value != 4) {
					setError(880, CDadosCarregados.formatMessage(5, "PT", -1, ""));
					return false;
				}
				// pageTotal as it stands when the command runs.
				String text = CUtil.intToString(this.pageTotal);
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
						setError(760, printerError.value);
						return false;
					}
					textHeight = heightRef.value;
				} else {
					textHeight = measureTextHeight(canvasPair, text);
				}
				double lineHeight = textHeight / this.scaleFactor2;
				double spaceHeight = lineHeight * 1.4;
				if (!checkPageSpace(top, spaceHeight, canvasPair, measureOnly, secondPass)) {
					return false;
				}
				double y;
				if (top >= 0.0) {
					y = top + this.offsetX;
					this.currentY = y;
				} else if (top == -1.0) {
					y = this.currentY;
				} else {
					y = this.currentY + this.lastHeight3;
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
				box.setBounds(this.headerOffsetX + CUtil.StringToDouble(args[1]) * this.scaleFactor2, this.cursorX + this.scaleFactor2 * y,
						this.headerOffsetX + (CUtil.StringToDouble(args[1]) + CUtil.StringToDouble(args[3])) * this.scaleFactor2, this.cursorX + (y + lineHeight) * this.scaleFactor2);
				if (!measureOnly && !this.aborted) {
					if (usePrinter) {
						if (this.printer.drawText(text, box, align, printerError) != 0) {
							setError(761, printerError.value);
							return false;
						}
					} else {
						String fitted = CUtil.left(text, canvasPair.paint.breakText(text, true, box.getWidth(), null));
						if ((align & 2) != 0) {
							canvasPair.paint.setTextAlign(Paint.Align.RIGHT);
							canvasPair.canvas.drawText(fitted, box.getRight(), (float) (box.getTop() + lineHeight * this.scaleFactor2), canvasPair.paint);
						} else if ((align & 1) != 0) {
							canvasPair.paint.setTextAlign(Paint.Align.CENTER);
							canvasPair.canvas.drawText(fitted, box.getLeft() + box.getWidth() / 2, (float) (box.getTop() + lineHeight * this.scaleFactor2), canvasPair.paint);
						} else {
							canvasPair.paint.setTextAlign(Paint.Align.LEFT);
							canvasPair.canvas.drawText(fitted, box.getLeft(), (float) (box.getTop() + lineHeight * this.scaleFactor2), canvasPair.paint);
						}
					}
				}
				this.lastHeight3 = spaceHeight;
				return true;
			}
			// Accepted with no arguments; it has no effect here.
			if (command.value.equalsIgnoreCase("TP")) {
				if (argCount.value != 0) {
					setError(596, CDadosCarregados.formatMessage(5, "TP", -1, ""));
					return false;
				}
				return true;
			}
		}
		if (command.value.equalsIgnoreCase("PH")) {
			this.inPageHeader = true;
			this.pageHeaderBuilder = new StringBuilder();
			return true;
		}
		if (command.value.equalsIgnoreCase("/PH")) {
			this.inPageHeader = false;
			// pendingText keeps the header without its closing tag; an empty capture stays empty.
			String header = this.pendingText = this.pageHeaderBuilder.toString();
			this.pageHeaderBuilder = null;
			if (header.equals("")) {
				return true;
			}
			// drop the closing tag that was captured with the header
			while (!this.pendingText.endsWith("<")) {
				this.pendingText = CUtil.left(this.pendingText, this.pendingText.length() - 1);
			}
			// Removes the '<' itself as well, so "text<x" becomes "text".
			this.pendingText = CUtil.left(this.pendingText, this.pendingText.length() - 1);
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
				setError(724, CDadosCarregados.formatMessage(5, "PD", -1, ""));
				return false;
			}
			// The argument is one-based.
			int index = clampIndex(CUtil.StringToInt(args[0]) - 1);
			if (!hasDynamicFields()) {
				this.pageDefBuilder = new StringBuilder();
			}
			this.pageOpen[index] = true;
			this.fieldLabels[index] = "";
			// The slot is pushed so that the matching /PD closes the innermost open PD.
			CUtil.stackPush(this.lineTextBuffer, CUtil.intToString(index));
			return true;
		}
		if (command.value.equalsIgnoreCase("/PD")) {
			StringHolder indexText = new StringHolder("0");
			CUtil.stackPop(this.lineTextBuffer, indexText);
			int index = CUtil.StringToInt(indexText.value);
			this.pageOpen[index] = false;
			// Captured text is taken only when hasDynamicFields is false; otherwise
			// fieldLabels[index] is left as it is.
			if (!hasDynamicFields()) {
				StringBuilder builder = this.pageDefBuilder;
				if (builder == null) {
					this.fieldLabels[index] = "";
				} else {
					this.fieldLabels[index] = builder.toString();
				}
				this.pageDefBuilder = null;
			}
			if (this.fieldLabels[index].equals("")) {
				return true;
			}
			// Same trimming as /PH: everything from the last '<' onward is removed.
			while (!this.fieldLabels[index].endsWith("<")) {
				this.fieldLabels[index] = CUtil.left(this.fieldLabels[index], this.fieldLabels[index].length() - 1);
			}
			this.fieldLabels[index] = CUtil.left(this.fieldLabels[index], this.fieldLabels[index].length() - 1);
			return true;
		}
		if (command.value.equalsIgnoreCase("LP")) {
			if (argCount.value != 2) {
				setError(597, CDadosCarregados.formatMessage(5, "LP", -1, ""));
				return false;
			}
			int index = clampIndex(CUtil.StringToInt(args[0]) - 1);
			// listValues[index] is the vertical step added to offsetX after each record in
			// runDataLoop.
			this.listValues[index] = CUtil.StringToDouble(args[1]);
			if (!hasStaticFields()) {
				this.listBuilder = new StringBuilder();
			}
			this.listOpen[index] = true;
			this.fieldDefaults[index] = "";
			CUtil.stackPush(this.listIdHolder, CUtil.intToString(index));
			return true;
		}
		if (command.value.equalsIgnoreCase("/LP")) {
			StringHolder indexText = new StringHolder("0");
			CUtil.stackPop(this.listIdHolder, indexText);
			int index = CUtil.StringToInt(indexText.value);
			this.listOpen[index] = false;
			if (!hasStaticFields()) {
				StringBuilder builder = this.listBuilder;
				if (builder == null) {
					this.fieldDefaults[index] = "";
				} else {
					this.fieldDefaults[index] = builder.toString();
				}
				this.listBuilder = null;
			}
			if (this.fieldDefaults[index].equals("")) {
				return true;
			}
			// Unlike the page header trimming, this loop also stops on an empty string.
			while (!this.fieldDefaults[index].endsWith("<") && !this.fieldDefaults[index].equals("")) {
				this.fieldDefaults[index] = CUtil.left(this.fieldDefaults[index], this.fieldDefaults[index].length() - 1);
			}
			this.fieldDefaults[index] = CUtil.left(this.fieldDefaults[index], this.fieldDefaults[index].length() - 1);
			if (!hasStaticFields()) {
				// Without static fields, the list is printed as soon as it is closed.
				return printListSection(index, canvasPair, measureOnly, secondPass);
			}
			return true;
		}
		return true;
	}

	/**
	 * Runs a list body once per record of sections[index]. After each record offsetX moves down by
	 * listValues[index]; after the last record one step is taken back. From 0 with a step of 10,
	 * three records leave offsetX at 20 and an empty source leaves it at -10. listState is 0 while
	 * running and -1 afterwards, and the method always returns true.
	 */
	boolean runDataLoop(int index) {
		StringHolder command = new StringHolder("");
		String[] args = new String[60];
		IntRef argCount = new IntRef(0);
		this.listState[index] = 0;
		// run the list body once per record until the data source is exhausted
		while (!this.sections[index].eof) {
			// All the work happens in readNextCommand; the loop only repeats it until it returns
			// false.
			for (boolean more = readNextCommand(command, args, argCount); more; more = readNextCommand(command, args, argCount)) {}
			this.offsetX += this.listValues[index];
			this.listState[index] = 0;
			CUtil.moveNext(this.sections[index]);
		}
		this.offsetX -= this.listValues[index];
		this.listState[index] = -1;
		return true;
	}
}
