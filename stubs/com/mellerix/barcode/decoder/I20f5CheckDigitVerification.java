// Stand-in for the device's barcode reader API: Interleaved 2 of 5 check digit verification.
package com.mellerix.barcode.decoder;

public enum I20f5CheckDigitVerification {
	Disable, NotSupport
}
