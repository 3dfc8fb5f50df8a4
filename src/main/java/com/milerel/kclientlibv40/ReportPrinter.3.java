package com.milerel.kclientlibv40;
import android.graphics.pdf.PdfDocument;

public class ReportPrinter
{
	CMyFormDlg formDialog = null;

	PrintSettings printer = null;

	PdfDocument pdfDocument = null;

	String printerName;
	BinaryFileReader fileReader;
	int lineCount;
	String[] fieldNames;
	String fontName;
	int lastErrorCode;
	String lastErrorMessage;
	String headerText;
	int headerLength;
	String footerText;
	int footerLength;
	StringBuilder graphicLineBuffer;
	StringBuilder textLineBuffer;
	StringBuilder previewLineBuffer;
	StringBuilder rawLineBuffer;
	String destinationName;
	int pageNumber;
	double verticalPosition;
	double sectionOffset;
	boolean repeatLine;
	String fontCode;
	double fontScale;
	double resolution;
	boolean lineStarted;
	int[] sectionLines;
	String[] sectionNames;
	int[] sectionStates;
	String[] sectionTexts;
	double[] sectionHeights;
	RecordCursor[] sectionCursors;
	int bufferPosition;
	String paperName;

	// Sends a monochrome (1 bit per pixel) BMP file to the printer as raster graphics
	boolean printBmpFile(String fileName)
	{
		BinaryFileReader file = new BinaryFileReader(1000);
		if (!file.open(fileName))
		{
			reportError(849, "Error opening temporary image file for printing!");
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
			reportError(850, "Invalid BMP file format!");
			file.close();
			return false;
		}
		if (!data.value.equals("BM"))
		{
			reportError(851, "Invalid BMP file format!");
			file.close();
			return false;
		}
		// file size and reserved fields
		if (file.read(8, data) != 8)
		{
			reportError(852, "Invalid BMP file format!");
			file.close();
			return false;
		}
		if (file.read(4, dataOffset) != 4)
		{
			reportError(853, "Invalid BMP file format!");
			file.close();
			return false;
		}
		if (file.read(4, headerSize) != 4)
		{
			reportError(854, "Invalid BMP file format!");
			file.close();
			return false;
		}
		if (file.read(4, imageWidth) != 4)
		{
			reportError(858, "Invalid BMP file format!");
			file.close();
			return false;
		}
		if (file.read(4, imageHeight) != 4)
		{
			reportError(856, "Invalid BMP file format!");
			file.close();
			return false;
		}
		// color planes
		if (file.read(2, data) != 2)
		{
			reportError(857, "Invalid BMP file format!");
			file.close();
			return false;
		}
		// bits per pixel must be 1
		if (file.read(2, data) == 2 && data.value.equals(String.valueOf('\u0001') + String.valueOf('\0')))
		{
			int headerLength = (int) bytesToLong(headerSize.value, 4);
			if (headerLength < 16)
			{
				reportError(859, "Invalid BMP file format!");
				file.close();
				return false;
			}
			int remainingHeader = headerLength - 16;
			if (file.read(remainingHeader, data) != remainingHeader)
			{
				reportError(859, "Invalid BMP file format!");
				file.close();
				return false;
			}
			// first byte of the palette: if color 0 is black the bits are inverted
			if (file.read(1, data) != 1)
			{
				reportError(860, "Invalid BMP file format!");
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
			int gapLength = (int) bytesToLong(dataOffset.value, 4) - 14 - headerLength - 1;
			if (gapLength < 0 || file.read(gapLength, data) != gapLength)
			{
				reportError(861, "Invalid BMP file format!");
				file.close();
				return false;
			}
			int width = (int) bytesToLong(imageWidth.value, 4);
			int height = (int) bytesToLong(imageHeight.value, 4);
			if (width <= 0 || height <= 0)
			{
				reportError(858, "Invalid BMP file format!");
				file.close();
				return false;
			}
			double bytesPerRow = Math.ceil(width / 8.0);
			double imageSize = height * bytesPerRow;
			// rows in a BMP file are padded to 4 bytes
			int paddedRowLength = (int) Math.ceil(bytesPerRow / 4.0) * 4;
			if ((double) paddedRowLength * height + 8.0 * height + bufferPosition > Integer.MAX_VALUE)
			{
				reportError(858, "Invalid BMP file format!");
				file.close();
				return false;
			}
			// masks for the unused bits of the last byte of a row
			byte[] lastByteMasks = {-1, -2, -4, -8, -16, -32, -64, -128, 0};
			String esc = String.valueOf('\u001b');
			int bufferSize = CDadosCarregados.printerBufferSize;
			if (CDadosCarregados.printerModel == -29)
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
								pixelByte.value = (byte) ~CUtil.toUnsigned(pixelByte.value);
							}
						}
						else if (column == lastColumn)
						{
							if (invert)
							{
								pixelByte.value = (byte) ~CUtil.toUnsigned(pixelByte.value);
							}
							pixelByte.value = (byte) (CUtil.toUnsigned(pixelByte.value) & CUtil.toUnsigned(lastByteMasks[(int) (bytesPerRow * 8.0 - width)]));
						}
						if (repeatCount == -1)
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
												+ CUtil.left(run, run.length() - runLength));
									}
									repeatCount += 192;
									writeString(String.valueOf((char) (repeatCount + 1)) + CUtil.right(run, 1));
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
												+ CUtil.left(run, run.length() - runLength));
									}
									repeatCount += 192;
									writeString(String.valueOf((char) (repeatCount + 1)) + CUtil.right(run, 1));
								}
								else
								{
									writeString(String.valueOf((char) (run.length() + 128)) + CUtil.left(run, run.length()));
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
												+ CUtil.left(run, run.length() - runLength));
									}
									repeatCount += 192;
									writeString(String.valueOf((char) (repeatCount + 1)) + CUtil.right(run, 1));
								}
								else
								{
									writeString(String.valueOf((char) (run.length() + 128)) + CUtil.left(run, run.length()));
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
				ensureBufferSpace((int) (headerBytes + imageSize));
				// BMP rows are stored bottom-up, so blocks and rows are placed backwards in the buffer
				int blockEnd;
				int imageEnd = blockEnd = headerBytes + (bufferPosition + (int) imageSize);
				int row = 0;
				while (row < height)
				{
					int blockRows = Math.min(rowsPerBlock, height - row);
					int blockBytes = (int) (blockRows * bytesPerRow);
					blockEnd = bufferPosition = blockEnd - (blockBytes + 8);
					String gs = String.valueOf('\u001d');
					String zero = String.valueOf('\0');
					int rowBytes = (int) bytesPerRow;
					writeString(gs + "v0" + zero + String.valueOf((char) (rowBytes % 256)) + String.valueOf((char) (rowBytes / 256))
							+ String.valueOf((char) (blockRows % 256)) + String.valueOf((char) (blockRows / 256)));
					int rowStart = bufferPosition = bufferPosition + blockBytes - rowBytes;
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
								pixelByte.value = (byte) ~CUtil.toUnsigned(pixelByte.value);
							}
						}
						else if (column == lastColumn)
						{
							if (invert)
							{
								pixelByte.value = (byte) ~CUtil.toUnsigned(pixelByte.value);
							}
							pixelByte.value = (byte) (CUtil.toUnsigned(pixelByte.value) & CUtil.toUnsigned(lastByteMasks[(int) (bytesPerRow * 8.0 - width)]));
						}
						writeByte(pixelByte.value);
						rowPosition++;
						column++;
						if (rowPosition >= paddedRowLength)
						{
							rowStart = bufferPosition = (int) (rowStart - bytesPerRow);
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
				bufferPosition = imageEnd;
			}
			writeString("\r");
			file.close();
			return true;
		}
		reportError(858, "Invalid BMP file format!");
		file.close();
		return false;
	}

	boolean printGraphicSection(int section, PrintJob job, boolean toPreview, boolean toPdf)
	{
		StringHolder line = new StringHolder("");
		String[] fields = new String[60];
		IntHolder position = new IntHolder(0);
		sectionStates[section] = 0;
		while (!sectionCursors[section].eof)
		{
			if (sectionHeights[section] > 0.0)
			{
				moveGraphicPosition(-2.0, sectionHeights[section], job, toPreview, toPdf);
			}
			double startPosition = verticalPosition;
			int startPage = pageNumber;
			while (processGraphicLine(line, fields, position, job, toPreview, toPdf, false))
			{
			}
			double usedHeight = verticalPosition - startPosition;
			sectionOffset += sectionHeights[section];
			// fill up to the section's height when it stayed on the same page
			if (usedHeight < sectionHeights[section] && usedHeight > 0.0 && startPage == pageNumber)
			{
				verticalPosition += sectionHeights[section] - usedHeight;
			}
			sectionStates[section] = 0;
			CUtil.moveNext(sectionCursors[section]);
		}
		sectionOffset -= sectionHeights[section];
		sectionStates[section] = -1;
		return true;
	}

	// two-byte little-endian value
	String toLittleEndianWord(int value)
	{
		return String.valueOf((char) (value % 256)) + String.valueOf((char) (value / 256));
	}

	boolean printTextSection(int section)
	{
		StringHolder line = new StringHolder("");
		String[] fields = new String[60];
		IntHolder position = new IntHolder(0);
		sectionStates[section] = 0;
		while (!sectionCursors[section].eof)
		{
			while (processTextLine(line, fields, position))
			{
			}
			sectionOffset += sectionHeights[section];
			sectionStates[section] = 0;
			CUtil.moveNext(sectionCursors[section]);
		}
		sectionOffset -= sectionHeights[section];
		sectionStates[section] = -1;
		return true;
	}

	double getCharacterWidth()
	{
		double width = 24.0;
		if (fontCode.startsWith("1") || fontCode.startsWith("b") || fontCode.startsWith("B") || !fontCode.startsWith("2") && fontCode.startsWith("3"))
		{
			width = 17.0;
		}
		if (fontScale < 1.0)
		{
			fontScale = 1.0;
		}
		else if (fontScale > 8.0)
		{
			fontScale = 1.0;
		}
		fontScale = Math.floor(fontScale);
		if (fontScale == 2.0)
		{
			width *= 2.0;
		}
		else if (fontScale == 3.0)
		{
			width *= 2.0;
		}
		else if (fontScale == 4.0)
		{
			width *= 3.0;
		}
		else if (fontScale == 5.0)
		{
			width *= 4.0;
		}
		else if (fontScale == 6.0)
		{
			width *= 5.0;
		}
		else if (fontScale == 7.0)
		{
			width *= 6.0;
		}
		else if (fontScale == 8.0)
		{
			width *= 7.0;
		}
		return width / resolution + 1.0;
	}

	boolean printPreviewSection(int section)
	{
		StringHolder line = new StringHolder("");
		String[] fields = new String[60];
		IntHolder position = new IntHolder(0);
		sectionStates[section] = 0;
		lineStarted = false;
		while (!sectionCursors[section].eof)
		{
			if (sectionHeights[section] > 0.0)
			{
				movePreviewPosition(-2.0, sectionHeights[section], destinationName.equals(""));
			}
			double startPosition = verticalPosition;
			int startPage = pageNumber;
			while (processPreviewLine(line, fields, position))
			{
			}
			double usedHeight = verticalPosition - startPosition;
			sectionOffset += sectionHeights[section];
			// fill up to the section's height when it stayed on the same page
			if (usedHeight < sectionHeights[section] && usedHeight > 0.0 && startPage == pageNumber)
			{
				verticalPosition += sectionHeights[section] - usedHeight;
			}
			sectionStates[section] = 0;
			CUtil.moveNext(sectionCursors[section]);
		}
		lineStarted = false;
		sectionOffset -= sectionHeights[section];
		sectionStates[section] = -1;
		return true;
	}

	double getLineHeight()
	{
		if (CDadosCarregados.printerModel == -4)
		{
			return -1.0;
		}
		double height;
		if (fontCode.equals("0"))
		{
			height = 450.0;
			if (fontScale == 0.0 || fontScale == 1.0)
			{
				height = 9.0;
			}
			else if (fontScale == 2.0 || fontScale == 3.0 || fontScale == 4.0)
			{
				height = 18.0;
			}
			else if (fontScale == 5.0 || fontScale == 6.0)
			{
				height = 36.0;
			}
			height += 8.0;
		}
		else if (fontCode.equals("1"))
		{
			height = 48.0;
		}
		else if (fontCode.equals("2"))
		{
			height = 450.0;
			if (fontScale == 0.0)
			{
				height = 12.0;
			}
			else if (fontScale == 1.0)
			{
				height = 24.0;
			}
		}
		else if (fontCode.equals("4"))
		{
			height = fontScale == 0.0 ? 47.0 : 450.0;
			if (fontScale == 1.0)
			{
				height = 94.0;
			}
			if (fontScale == 2.0)
			{
				height = 45.0;
			}
			if (fontScale == 3.0)
			{
				height = 90.0;
			}
			if (fontScale == 4.0)
			{
				height = 180.0;
			}
			if (fontScale == 5.0)
			{
				height = 270.0;
			}
			if (fontScale == 6.0)
			{
				height = 360.0;
			}
			if (fontScale == 7.0)
			{
				height = 450.0;
			}
		}
		else if (fontCode.equals("5"))
		{
			height = 450.0;
			if (fontScale == 0.0)
			{
				height = 28.0;
			}
			else if (fontScale == 1.0)
			{
				height = 52.0;
			}
			else if (fontScale == 2.0)
			{
				height = 46.0;
			}
			else if (fontScale == 3.0)
			{
				height = 92.0;
			}
		}
		else if (fontCode.equals("6"))
		{
			height = 27.0;
		}
		else if (fontCode.equals("7"))
		{
			height = fontScale == 0.0 ? 24.0 : 450.0;
			if (fontScale == 1.0)
			{
				height = 48.0;
			}
		}
		else
		{
			height = resolution;
		}
		return height / resolution;
	}

	boolean printRawSection(int section)
	{
		StringHolder line = new StringHolder("");
		String[] fields = new String[60];
		IntHolder position = new IntHolder(0);
		sectionStates[section] = 0;
		while (!sectionCursors[section].eof)
		{
			while (processRawLine(line, fields, position))
			{
			}
			sectionOffset += sectionHeights[section];
			sectionStates[section] = 0;
			CUtil.moveNext(sectionCursors[section]);
		}
		sectionOffset -= sectionHeights[section];
		sectionStates[section] = -1;
		return true;
	}
}
