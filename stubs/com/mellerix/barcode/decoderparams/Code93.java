// Stand-in for the device's barcode reader API: Code 93 settings.
package com.mellerix.barcode.decoderparams;

import com.mellerix.barcode.decoder.Enable_State;
import com.mellerix.barcode.decoder.SymbologyType;

/**
 * Code 93 property specification class.
 */
public class Code93 implements SymbologyInterface {
	/** ON/OFF (Default: OFF) */
	public Enable_State enable = Enable_State.FALSE;

	@Override
	public SymbologyType GetSymbologyType() {
		return SymbologyType.Code93;
	}

	@Override
	public void SetIneffective() {
		enable = Enable_State.NotSupport;
	}
}
