// Stand-in for the device's barcode reader API: Code 39 settings.
package com.mellerix.barcode.decoderparams;

import com.mellerix.barcode.decoder.Enable_State;
import com.mellerix.barcode.decoder.SymbologyType;

/**
 * Code 39 property specification class.
 */
public class Code39 implements SymbologyInterface {
	/** ON/OFF (Default: ON) */
	public Enable_State enable = Enable_State.TRUE;
	/** Full ASCII (Default: OFF) */
	public Enable_State fullASCII = Enable_State.FALSE;

	@Override
	public SymbologyType GetSymbologyType() {
		return SymbologyType.Code39;
	}

	@Override
	public void SetIneffective() {
		enable = fullASCII = Enable_State.NotSupport;
	}
}
