package com.milerel.kclientlibv40;

import android.bluetooth.BluetoothSocket;
import android.graphics.pdf.PdfDocument;

public class ReportPrinter {

	CMyFormDlg formDialog = null;
	String buffer2 = "";
	
	boolean debugMode;
	String basePath;
	boolean centered;
	BmpFileReader reader;
	String serialNumber;
	String numberValue;
	
	int lineIndex;
	
	String bText;
	String cText;
	int tempFileCounter;
	StringBuilder outputBuffer;
	boolean appendMode;
	boolean inPlaceholder;
	boolean suppressed;
	String pendingText;
	String resultText;
	double lastHeight2;
	double currentY;
	double offsetX;
	boolean printEnabled;
	String fontName;
	double fontSize;
	double lineSpacing;
	double scaleFactor;
	double leftMargin;
	double lastHeight3;
	boolean bold;
	boolean italic;
	boolean isInverted;
	int foreColor;
	boolean ptSeen;
	String[] variables;
	String[] fieldValues;
	int bufferLen;
	char[] charBuffer;
	boolean ready;
	BluetoothSocket bluetoothSocket2;
	PdfDocument.Page page;
	PdfDocument pdfDocument = null;

	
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
					this.writeString(esc+"3"+ toTwoBytes((int)(scaleFactor * slice))+"\n");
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
		int xPos = (int)((leftMargin + CUtil.StringToDouble(xPosition)) * scaleFactor + alignShift);
		this.writeString(esc+"$" +this.toTwoBytes(xPos));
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
		while (cursor.current != '<') {
			if (!nextChar(cursor)) {
				return false;
			}
		}
		tagName.value = "";
		if (!nextChar(cursor)) {
			return false;
		}
		char ch = cursor.current;
		if (!(ch == '>' || ch == ' ')) {
			tagName.value = String.valueOf(cursor.current);
			if (cursor.current == '/') {
				if (!nextChar(cursor)) {
					return false;
				}
				ch = cursor.current;
				if (ch == '>' || ch == ' ') {
					return false;
				}
				tagName.value += String.valueOf(cursor.current);
			}
			if (!nextChar(cursor)) {
				return false;
			}
			ch = cursor.current;
			if (!(ch == '>' || ch == ' ')) {
				tagName.value += String.valueOf(cursor.current);
				argCount.value = 0;
				if (!nextChar(cursor)) {
					return false;
				}
				ch = cursor.current;
				if (ch == '>') {
					expandShortcut(tagName, args, argCount, textContent);
					return true;
				}
				if (ch != ' ') {
					return false;
				}
				while (cursor.current != '>') {
					if (!nextChar(cursor)) {
						return false;
					}
					boolean argDone = false;
					bufferLen = 0;
					while (true) {
						ch = cursor.current;
						if (ch == '>' || ch == ' ') {
							argDone = false;
							break;
						}
						if (ch == '"') {
							if (!nextChar(cursor)) {
								return false;
							}
							while (cursor.current != '"') {
								ensureCapacity(1);
								charBuffer[bufferLen] = cursor.current;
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
							while (cursor.current != '\'') {
								ensureCapacity(1);
								charBuffer[bufferLen] = cursor.current;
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
							charBuffer[bufferLen] = cursor.current;
							bufferLen = bufferLen + 1;
							if (!nextChar(cursor)) {
								return false;
							}
							while (cursor.current != '>') {
								ensureCapacity(1);
								charBuffer[bufferLen] = cursor.current;
								bufferLen = bufferLen + 1;
								if (!nextChar(cursor)) {
									return false;
								}
							}
						}
						ensureCapacity(1);
						charBuffer[bufferLen] = cursor.current;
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
					while (cursor.current != '<') {
						if (!nextChar(cursor)) {
							return false;
						}
						if (cursor.current != '<') {
							ensureCapacity(1);
							charBuffer[bufferLen] = cursor.current;
							bufferLen = bufferLen + 1;
						}
					}
					textContent.value = String.valueOf(charBuffer, 0, bufferLen);
					if (!nextChar(cursor)) {
						return false;
					}
					if (cursor.current != '/') {
						return false;
					}
					if (!nextChar(cursor)) {
						return false;
					}
					if (cursor.current != 'C') {
						return false;
					}
					if (!nextChar(cursor)) {
						return false;
					}
					if (cursor.current != 'T') {
						return false;
					}
					if (!nextChar(cursor)) {
						return false;
					}
					if (cursor.current != '>') {
						return false;
					}
				}
				if (tagName.value.equalsIgnoreCase("DN")) {
					bufferLen = 0;
					while (cursor.current != '<') {
						if (!nextChar(cursor)) {
							return false;
						}
						if (cursor.current != '<') {
							ensureCapacity(1);
							charBuffer[bufferLen] = cursor.current;
							bufferLen = bufferLen + 1;
						}
					}
					textContent.value = String.valueOf(charBuffer, 0, bufferLen);
					if (!nextChar(cursor)) {
						return false;
					}
					if (cursor.current != '/') {
						return false;
					}
					if (!nextChar(cursor)) {
						return false;
					}
					if (cursor.current != 'D') {
						return false;
					}
					if (!nextChar(cursor)) {
						return false;
					}
					if (cursor.current != 'N') {
						return false;
					}
					if (!nextChar(cursor)) {
						return false;
					}
					if (cursor.current != '>') {
						return false;
					}
				}
				if (tagName.value.equalsIgnoreCase("SQ")) {
					bufferLen = 0;
					boolean insideQuote = false;
					while ((!(cursor.current == '<')) || insideQuote) {
						if (!nextChar(cursor)) {
							return false;
						}
						if ((!(cursor.current == '<')) || insideQuote) {
							ensureCapacity(1);
							charBuffer[bufferLen] = cursor.current;
							bufferLen = bufferLen + 1;
						}
						if (cursor.current == '"') {
							insideQuote = !insideQuote;
						}
					}
					textContent.value = String.valueOf(charBuffer, 0, bufferLen);
					if (!nextChar(cursor)) {
						return false;
					}
					if (cursor.current != '/') {
						return false;
					}
					if (!nextChar(cursor)) {
						return false;
					}
					if (cursor.current != 'S') {
						return false;
					}
					if (!nextChar(cursor)) {
						return false;
					}
					if (cursor.current != 'Q') {
						return false;
					}
					if (!nextChar(cursor)) {
						return false;
					}
					if (cursor.current != '>') {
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
							while ((!(cursor.current == '<')) || insideQuote) {
								if (!nextChar(cursor)) {
									return false;
								}
								if ((!(cursor.current == '<')) || insideQuote) {
									ensureCapacity(1);
									charBuffer[bufferLen] = cursor.current;
									bufferLen = bufferLen + 1;
								}
								if (cursor.current == '"') {
									insideQuote = !insideQuote;
								}
							}
							textContent.value = String.valueOf(charBuffer, 0, bufferLen);
							if (!nextChar(cursor)) {
								return false;
							}
							if (cursor.current != '/') {
								return false;
							}
							if (!nextChar(cursor)) {
								return false;
							}
							if (cursor.current != 'I') {
								return false;
							}
							if (!nextChar(cursor)) {
								return false;
							}
							if (cursor.current != 'M') {
								return false;
							}
							if (!nextChar(cursor)) {
								return false;
							}
							if (cursor.current != '>') {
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
		if (CDadosCarregados.printerLanguage == -4) { 
			processedText = fitText2(text, CUtil.StringToDouble(widthStr));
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
		ensureRoomZpl(CUtil.StringToDouble(yPositionStr), lineSpacing + 1);
		if (CDadosCarregados.printerLanguage == -3) {
			if (alignment.equalsIgnoreCase("C")) {
				writeString("CENTER " + CUtil.DoubleToString((CUtil.StringToDouble(xPositionStr) + CUtil.StringToDouble(widthStr) + leftMargin) * scaleFactor, 12, 0) + bText + cText);
			} else {
				if (alignment.equalsIgnoreCase("R")) {
					writeString("RIGHT " + CUtil.DoubleToString((CUtil.StringToDouble(xPositionStr) + CUtil.StringToDouble(widthStr) + leftMargin) * scaleFactor, 12, 0) + bText + cText);
				}
			}
		}
		if (y >= 0) {
			if (CDadosCarregados.printerLanguage == -4) {
				writeString("^FO" + scaleValue(xPositionStr) + "," + CUtil.DoubleToString((y + offsetX) * scaleFactor, 12, 0) + "^FB" + scaleValue(widthStr) + ",1,0," + alignment + "^FD" + processedText + "^FS");
			} else {
				writeString("TEXT " + fontName + " " + 
						CUtil.DoubleToString(fontSize, 12, 0) + " " + 
						scaleValue(xPositionStr) + " " + scaleValue(CUtil.DoubleToString((y + offsetX), 12, 3)) + " " + processedText + bText + cText);
			}
			currentY = y + offsetX;
		} else {
			if (y == -1) {
				if (CDadosCarregados.printerLanguage == -4) {
					writeString("^FO" + scaleValue(xPositionStr) + "," + CUtil.DoubleToString(currentY * scaleFactor, 12, 0) + "^FB" + scaleValue(widthStr) + ",1,0," + alignment + "^FD" + processedText + "^FS");
				} else {
					writeString("TEXT " + fontName + " " + CUtil.DoubleToString(fontSize, 12, 0) + " " + scaleValue(xPositionStr) + " " + scaleValue(CUtil.DoubleToString(currentY, 12, 3)) + " " + processedText + bText + cText);
				}
			} else {
				currentY += lastHeight3;
				if (CDadosCarregados.printerLanguage == -4) {
					writeString("^FO" + scaleValue(xPositionStr) + "," + CUtil.DoubleToString(currentY * scaleFactor, 12, 0) + "^FB" + scaleValue(widthStr) + ",1,0," + alignment + "^FD" + processedText + "^FS");
				} else {
					writeString("TEXT " + fontName + " " + CUtil.DoubleToString(fontSize, 12, 0) + " " + scaleValue(xPositionStr) + " " + scaleValue(CUtil.DoubleToString(currentY, 12, 3)) + " " + processedText + bText + cText);
				}
			}
		}
		if (CDadosCarregados.printerLanguage == -3 && (alignment.equalsIgnoreCase("C") || alignment.equalsIgnoreCase("R"))) {
			writeString("LEFT" + bText + cText);
		}
		lastHeight3 = lineSpacing;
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
		if (buffer2.equals("")) {
			buffer2 = CUtil.formatErrorCode(errorCode) + ":" + message;
			if (centered) {
				CUtil.showErrorMessage(buffer2, formDialog);
			}
		} else {
			buffer2 = buffer2 + "\r\n" + CUtil.formatErrorCode(errorCode) + ":" + message;
		}
	}
	
	boolean parseFormat(String format) {
		
		String promptText;
		BmpFileReader reader = new BmpFileReader(500);
		reader.encrypted = this.debugMode;
		if (reader.encrypted) {
			reader.password = "xpto";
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
		this.lastHeight2 = 0;
		this.pendingText = "";
		this.resultText = "";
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
					this.lastHeight2 = CUtil.StringToDouble(args[0]);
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
					this.resultText = this.outputBuffer.toString();
					this.outputBuffer = null;
					if (this.resultText.equals("")) {
						reader.close();
						return true;
					} else {
						// Strip the trailing part up to and including the last '<'
						while (!this.resultText.endsWith("<")) {
							this.resultText = CUtil.leftString(this.resultText, (this.resultText.length() - 1));
						}
						this.resultText = CUtil.leftString(this.resultText, (this.resultText.length() - 1));
						reader.close();
						return true;
					}
				}
			}
		}
		reader.close();
		
		return true;
	}
	
	
	
}
