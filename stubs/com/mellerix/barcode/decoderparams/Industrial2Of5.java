// Stand-in for the device's barcode reader API: Industrial 2 of 5 settings.
package com.mellerix.barcode.decoderparams;

import com.mellerix.barcode.decoder.Enable_State;
import com.mellerix.barcode.decoder.SymbologyType;

/**
 * Industrial 2 of 5 property specification class.
 */
public class Industrial2Of5 implements SymbologyInterface {
	/** ON/OFF (Default: OFF) */
	public Enable_State enable = Enable_State.FALSE;

	@Override
	public SymbologyType GetSymbologyType() {
		return SymbologyType.Industrial2Of5;
	}

	@Override
	public void SetIneffective() {
		enable = Enable_State.NotSupport;
	}
}
