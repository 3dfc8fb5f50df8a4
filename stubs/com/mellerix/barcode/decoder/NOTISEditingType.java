// Stand-in for the device's barcode reader API: Codabar NOTIS editing.
package com.mellerix.barcode.decoder;

public enum NOTISEditingType {
	None, NotSupport
}
