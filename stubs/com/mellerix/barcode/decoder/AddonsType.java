// Stand-in for the device's barcode reader API: add-on 2/5 digit handling.
package com.mellerix.barcode.decoder;

public enum AddonsType {
	AutoDiscriminate, IgnoresAddons, NotSupport
}
