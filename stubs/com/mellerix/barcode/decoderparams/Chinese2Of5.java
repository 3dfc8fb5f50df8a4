// Stand-in for the device's barcode reader API: Chinese 2 of 5 settings.
package com.mellerix.barcode.decoderparams;

import com.mellerix.barcode.decoder.Enable_State;
import com.mellerix.barcode.decoder.SymbologyType;

/**
 * Chinese 2 of 5 property specification class.
 */
public class Chinese2Of5 implements SymbologyInterface {
	/** ON/OFF (Default: OFF) */
	public Enable_State enable = Enable_State.FALSE;

	@Override
	public SymbologyType GetSymbologyType() {
		return SymbologyType.Chinese2Of5;
	}

	@Override
	public void SetIneffective() {
		enable = Enable_State.NotSupport;
	}
}
