// Stand-in for the device's barcode reader API: linking of UPC with a composite component.
package com.mellerix.barcode.decoder;

public enum UpcMode {
	NeverLinksUPC, AlwaysLinksUPC, Auto, NotSupport
}
