// Stand-in for the device's barcode reader API: number of check characters.
package com.mellerix.barcode.decoder;

public enum NumberOfCheck {
	None, NotSupport
}
