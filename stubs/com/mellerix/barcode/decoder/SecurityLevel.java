// Stand-in for the device's barcode reader API: decode security level.
package com.mellerix.barcode.decoder;

public enum SecurityLevel {
	Zero, One, Two, Three
}
