// Stand-in for the device's barcode reader API: ISBN transmission format.
package com.mellerix.barcode.decoder;

public enum ISBNFormat {
	ISBN_10, NotSupport
}
