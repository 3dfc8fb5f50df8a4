// Stand-in for the device's barcode reader API: Codabar check digit algorithm.
package com.mellerix.barcode.decoder;

public enum CodabarDigitAlgorithm {
	None, NotSupport
}
