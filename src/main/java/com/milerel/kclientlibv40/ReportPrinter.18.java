package com.milerel.kclientlibv40;

import android.bluetooth.BluetoothSocket;
import android.graphics.pdf.PdfDocument;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class ReportPrinter {

	private static final double DOT_OVERLAP = 0.15;

	private static final int BUFFER_SIZE = 1000;

	CMyFormDlg formDialog = null;
	PrintSettings printer = null;
	PdfDocument pdfDocument = null;
	String baseDirectory;
	BmpFileReader reader;
	String inputPath;
	int lineIndex;
	String fontName;
	String currentFont;
	String lineEnd;
	double lastHeight2;
	int columnIndex;
	int pageNumber;
	boolean inFrame;
	String lineBuilder;
	String serialNumber;
	double fontSize;
	double currentLine;
	double pageHeight;
	double leftMargin;
	double marginBottom;
	double bottomMargin;
	double lineSpacing;
	boolean aborted;
	int pageFlags;
	BluetoothSocket bluetoothSocket;
	OutputStream outputStream;

	boolean printBmpRunLength(String bmpPath) {
		int bytesPerRow, width, height;
		int dataOffset, imageSize, repeatCount;
		boolean atEof;
		BmpFileReader out = new BmpFileReader(BUFFER_SIZE);
		if (!out.open(bmpPath)) {
			logError(991, "Error opening temporary image file for printing!");
			return false;
		}
		ByteHolder byteHolder = new ByteHolder((byte) 0);
		StringHolder sh1 = new StringHolder("");
		StringHolder fileSize = new StringHolder("");
		StringHolder offsetHolder = new StringHolder("");
		StringHolder widthHolder = new StringHolder("");
		StringHolder heightHolder = new StringHolder("");
		if (out.read(2, sh1) != 2) {
			logError(992, "Invalid BMP file format!");
			out.close();
			return false;
		}
		if (!sh1.value.equals("BM")) {
			logError(993, "Invalid BMP file format!");
			out.close();
			return false;
		}
		if (out.read(8, sh1) != 8) {
			logError(994, "Invalid BMP file format!");
			out.close();
			return false;
		}
		if (out.read(4, fileSize) != 4) {
			logError(995, "Invalid BMP file format!");
			out.close();
			return false;
		}
		if (out.read(4, offsetHolder) != 4) {
			logError(996, "Invalid BMP file format!");
			out.close();
			return false;
		}
		if (out.read(4, widthHolder) != 4) {
			logError(997, "Invalid BMP file format!");
			out.close();
			return false;
		}
		if (out.read(4, heightHolder) != 4) {
			logError(998, "Invalid BMP file format!");
			out.close();
			return false;
		}
		if (out.read(2, sh1) != 2) {
			logError(999, "Invalid BMP file format!");
			out.close();
			return false;
		}
		if (out.read(2, sh1) != 2 || !sh1.value.equals((char) 1 + "" + (char) 0)) {
			logError(1000, "Invalid BMP file format!");
			out.close();
			return false;
		}
		dataOffset = (int) packBytes(offsetHolder.value, 4);
		int count = dataOffset - 16;
		if (out.read(count, sh1) != count) {
			logError(1001, "Invalid BMP file format!");
			out.close();
			return false;
		}
		if (out.read(1, sh1) != 1) {
			logError(1002, "Invalid BMP file format!");
			out.close();
			return false;
		}
		boolean inverted = sh1.value.charAt(0) == 0;
		imageSize = (int) packBytes(fileSize.value, 4) - 14 - dataOffset - 1;
		if (out.read(imageSize, sh1) != imageSize) {
			logError(1003, "Invalid BMP file format!");
			out.close();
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
					if (!out.readByte(byteHolder)) {
						atEof = true;
						break;
					}
					if (inverted) {
						pixel = CUtil.byteToInt(byteHolder.value);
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
						if (repeatCountOnLine >= 128) {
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
		out.close();
		return true;
	}

	void drawText(double x, double y, String text) {
		byte[] bb = CUtil.stringToBytes(text);
		byte[] byteArray = new byte[bb.length + 1];
		System.arraycopy(bb, 0, byteArray, 0, bb.length);
		byteArray[bb.length] = 0;
		HPDFDOC.DrawText(text, byteArray, x, y + (fontSize * DOT_OVERLAP));
	}

	boolean printBmpPackBits(String bmpPath) {
		int bytesPerRow, width, height, repeatCount;
		int dataOffset, imageSize, count;
		boolean atEof;
		BmpFileReader out = new BmpFileReader(BUFFER_SIZE);
		if (!out.open(bmpPath)) {
			logError(885, "Error opening temporary image file for printing!");
			return false;
		}
		ByteHolder byteHolder = new ByteHolder((byte) 0);
		StringHolder sh1 = new StringHolder("");
		StringHolder fileSize = new StringHolder("");
		StringHolder offsetHolder = new StringHolder("");
		StringHolder widthHolder = new StringHolder("");
		StringHolder heightHolder = new StringHolder("");
		if (out.read(2, sh1) != 2) {
			logError(886, "Invalid BMP file format!");
			out.close();
			return false;
		}
		if (!sh1.value.equals("BM")) {
			logError(887, "Invalid BMP file format!");
			out.close();
			return false;
		}
		if (out.read(8, sh1) != 8) {
			logError(888, "Invalid BMP file format!");
			out.close();
			return false;
		}
		if (out.read(4, fileSize) != 4) {
			logError(889, "Invalid BMP file format!");
			out.close();
			return false;
		}
		if (out.read(4, offsetHolder) != 4) {
			logError(890, "Invalid BMP file format!");
			out.close();
			return false;
		}
		if (out.read(4, widthHolder) != 4) {
			logError(891, "Invalid BMP file format!");
			out.close();
			return false;
		}
		if (out.read(4, heightHolder) != 4) {
			logError(892, "Invalid BMP file format!");
			out.close();
			return false;
		}
		if (out.read(2, sh1) != 2) {
			logError(893, "Invalid BMP file format!");
			out.close();
			return false;
		}
		if (out.read(2, sh1) != 2 || !sh1.value.equals((char) 1 + "" + (char) 0)) {
			logError(894, "Invalid BMP file format!");
			out.close();
			return false;
		}
		dataOffset = (int) packBytes(offsetHolder.value, 4);
		count = dataOffset - 16;
		if (out.read(count, sh1) != count) {
			logError(895, "Invalid BMP file format!");
			out.close();
			return false;
		}
		if (out.read(1, sh1) != 1) {
			logError(896, "Invalid BMP file format!");
			out.close();
			return false;
		}
		boolean inverted = sh1.value.charAt(0) == 0;
		imageSize = (int) packBytes(fileSize.value, 4) - 14 - dataOffset - 1;
		if (out.read(imageSize, sh1) != imageSize) {
			logError(897, "Invalid BMP file format!");
			out.close();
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
				if (!out.readByte(byteHolder)) {
					atEof = true;
					break;
				}
				if (inverted) {
					pixel = CUtil.byteToInt(byteHolder.value);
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
		out.close();
		return true;
	}

	boolean nextLine() {
		boolean useMarginBottom;

		// check for a page break when a page height is set
		if (pageHeight > 0) {
			int theEnd;

			if (inFrame || lastHeight2 == 0 || columnIndex >= 0) {
				theEnd = (int) (pageHeight - marginBottom - bottomMargin);
				useMarginBottom = false;
			} else {
				// outside a frame, with a fixed page length and no column
				theEnd = (int) lastHeight2;
				useMarginBottom = true;
			}

			if (currentLine + 1 > theEnd) {
				if (useMarginBottom) {
					currentLine++;

					lineBuilder = lineBuilder + lineEnd;

					// do we have a left margin... if so, create as many spaces as necessary
					if (leftMargin > 0) {
						lineBuilder = lineBuilder + CUtil.repeatString(" ", (int) leftMargin);
					}
				}
				if (!inFrame) {
					if (columnIndex < 0) {
						// format this page now
						if (!layoutPassL()) {
							return false;
						}
					}
				}

				// set current line to start on a new page
				currentLine = 1;
				pageNumber++;

				lineBuilder = lineBuilder + lineEnd;

				// blank lines for the top margin
				int lines = (int) marginBottom;
				for (int j = 0; j < lines; j++) {
					lineBuilder = lineBuilder + " " + lineEnd;
				}

				// do we have a left margin... if so, create as many spaces as necessary
				if (leftMargin > 0) {
					lineBuilder = lineBuilder + CUtil.repeatString(" ", (int) leftMargin);
				}

				if (!layoutSegmentsL()) {
					return false;
				}
			}
		}
		currentLine++; // advance to next line

		lineBuilder = lineBuilder + lineEnd;

		if (leftMargin > 0) {
			lineBuilder = lineBuilder + CUtil.repeatString(" ", (int) leftMargin);
		}

		return true;
	}
}
