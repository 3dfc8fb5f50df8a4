// Stand-in for the device's barcode reader API: inter-character gap the reader accepts.
package com.mellerix.barcode.decoder;

public enum InterCharacterGapSize {
	Normal, Large
}
