// Stand-in for the device's barcode reader API: Trioptic Code 39 settings.
package com.mellerix.barcode.decoderparams;

import com.mellerix.barcode.decoder.Enable_State;
import com.mellerix.barcode.decoder.SymbologyType;

/**
 * Trioptic Code 39 property specification class.
 */
public class TriopticCode39 implements SymbologyInterface {
	/** ON/OFF (Default: OFF) */
	public Enable_State enable = Enable_State.FALSE;

	@Override
	public SymbologyType GetSymbologyType() {
		return SymbologyType.TriopticCode39;
	}

	@Override
	public void SetIneffective() {
		enable = Enable_State.NotSupport;
	}
}
