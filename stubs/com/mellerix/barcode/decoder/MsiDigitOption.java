// Stand-in for the device's barcode reader API: MSI check digits.
package com.mellerix.barcode.decoder;

public enum MsiDigitOption {
	OneDigit, NotSupport
}
