// Stand-in for the device's barcode reader API: GS1 DataBar Expanded settings.
package com.mellerix.barcode.decoderparams;

import com.mellerix.barcode.decoder.Enable_State;
import com.mellerix.barcode.decoder.SymbologyType;

/**
 * GS1 DataBar Expanded property specification class.
 */
public class GS1DataBarExpanded implements SymbologyInterface {
	/** ON/OFF (Default: OFF) */
	public Enable_State enable = Enable_State.FALSE;

	@Override
	public SymbologyType GetSymbologyType() {
		return SymbologyType.GS1DataBarExpanded;
	}

	@Override
	public void SetIneffective() {
		enable = Enable_State.NotSupport;
	}
}
