// Stand-in for the device's barcode reader API: check digit algorithm.
package com.mellerix.barcode.decoder;

public enum DigitAlgorithm {
	DoubleModulo_10, NotSupport
}
