// Stand-in for the device's barcode reader API: GS1 DataBar-14 settings.
package com.mellerix.barcode.decoderparams;

import com.mellerix.barcode.decoder.Enable_State;
import com.mellerix.barcode.decoder.SymbologyType;

/**
 * GS1 DataBar-14 property specification class.
 */
public class GS1DataBar14 implements SymbologyInterface {
	/** ON/OFF (Default: OFF) */
	public Enable_State enable = Enable_State.FALSE;

	@Override
	public SymbologyType GetSymbologyType() {
		return SymbologyType.GS1DataBar14;
	}

	@Override
	public void SetIneffective() {
		enable = Enable_State.NotSupport;
	}
}
