// Stand-in for the device's barcode reader API: how decoded data is typed into the focused view.
package com.mellerix.barcode.decoder;

public enum KeyboardEmulationType {
	None
}
