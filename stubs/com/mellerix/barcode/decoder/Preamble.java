// Stand-in for the device's barcode reader API: UPC system number / country code transmission.
package com.mellerix.barcode.decoder;

public enum Preamble {
	None, SysNumOnly, SysNumAndCtyCode, NotSupport
}
