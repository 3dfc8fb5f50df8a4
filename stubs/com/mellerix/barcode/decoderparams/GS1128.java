// Stand-in for the device's barcode reader API: GS1-128 settings.
package com.mellerix.barcode.decoderparams;

import com.mellerix.barcode.decoder.Enable_State;
import com.mellerix.barcode.decoder.SymbologyType;

/**
 * GS1-128 property specification class.
 */
public class GS1128 implements SymbologyInterface {
	/** ON/OFF (Default: ON) */
	public Enable_State enable = Enable_State.TRUE;

	@Override
	public SymbologyType GetSymbologyType() {
		return SymbologyType.GS1128;
	}

	@Override
	public void SetIneffective() {
		enable = Enable_State.NotSupport;
	}
}
