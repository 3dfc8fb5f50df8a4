// Stand-in for the device's barcode reader API: transmission mode.
package com.mellerix.barcode.decoder;

public enum TransmitMode {
	PassthroughAllSymbols, NotSupport
}
