// Stand-in for the device's barcode reader API: on/off state of a setting.
package com.mellerix.barcode.decoder;

public enum Enable_State {
	TRUE, FALSE, NotSupport
}
