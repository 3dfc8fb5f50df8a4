// Stand-in for the device's barcode reader API: ISBT 128 settings.
package com.mellerix.barcode.decoderparams;

import com.mellerix.barcode.decoder.Enable_State;
import com.mellerix.barcode.decoder.SymbologyType;

/**
 * ISBT 128 property specification class.
 */
public class ISBT128 implements SymbologyInterface {
	/** ON/OFF (Default: OFF) */
	public Enable_State enable = Enable_State.FALSE;

	@Override
	public SymbologyType GetSymbologyType() {
		return SymbologyType.ISBT128;
	}

	@Override
	public void SetIneffective() {
		enable = Enable_State.NotSupport;
	}
}
