// Stand-in for the device's barcode reader API: scan engine preferences.
package com.mellerix.barcode.decoderparams;

import com.mellerix.barcode.decoder.InterCharacterGapSize;
import com.mellerix.barcode.decoder.RedundancyLevel;
import com.mellerix.barcode.decoder.ScanAngleType;
import com.mellerix.barcode.decoder.SecurityLevel;
import com.mellerix.barcode.decoder.TriggerType;

/**
 * Scan engine preferences.
 */
public class UserPreference {
	/** Laser on time (Default: 30) */
	public int laserOnTime = 30;
	/** Timeout between reads of the same symbol (Default: 10) */
	public int timeoutBetweenSameSymbol = 10;
	/** Scan angle (Default: Wide) */
	public ScanAngleType scanAngle = ScanAngleType.Wide;
	/** Redundancy level (Default: One) */
	public RedundancyLevel redundancyLevel = RedundancyLevel.One;
	/** Trigger mode (Default: LevelMode) */
	public TriggerType triggerMode = TriggerType.LevelMode;
	/** Security level (Default: One) */
	public SecurityLevel securityLevel = SecurityLevel.One;
	/** Inter-character gap (Default: Normal) */
	public InterCharacterGapSize interCharGapSize = InterCharacterGapSize.Normal;
}
