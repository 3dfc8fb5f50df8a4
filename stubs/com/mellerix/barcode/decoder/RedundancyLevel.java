// Stand-in for the device's barcode reader API: how many identical reads make a decode.
package com.mellerix.barcode.decoder;

public enum RedundancyLevel {
	One, Two, Three, Four
}
