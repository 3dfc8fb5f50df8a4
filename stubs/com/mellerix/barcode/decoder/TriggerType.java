// Stand-in for the device's barcode reader API: trigger mode.
package com.mellerix.barcode.decoder;

public enum TriggerType {
	LevelMode, ContinuousMode
}
