// Stand-in for the device's barcode reader API: Code 128 settings.
package com.mellerix.barcode.decoderparams;

import com.mellerix.barcode.decoder.Enable_State;
import com.mellerix.barcode.decoder.SymbologyType;

/**
 * Code 128 property specification class.
 */
public class Code128 implements SymbologyInterface {
	/** ON/OFF (Default: ON) */
	public Enable_State enable = Enable_State.TRUE;

	@Override
	public SymbologyType GetSymbologyType() {
		return SymbologyType.Code128;
	}

	@Override
	public void SetIneffective() {
		enable = Enable_State.NotSupport;
	}
}
