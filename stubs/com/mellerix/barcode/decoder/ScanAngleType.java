// Stand-in for the device's barcode reader API: scan beam angle.
package com.mellerix.barcode.decoder;

public enum ScanAngleType {
	Narrow, Wide
}
