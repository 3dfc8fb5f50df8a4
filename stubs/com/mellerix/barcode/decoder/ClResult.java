// Stand-in for the device's barcode reader API: result of a reader call.
package com.mellerix.barcode.decoder;

public enum ClResult {
	S_OK, S_ERR, Err_InvalidParameter, Err_NotSupport
}
