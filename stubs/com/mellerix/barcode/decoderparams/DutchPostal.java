// Stand-in for the device's barcode reader API: Dutch Postal settings.
package com.mellerix.barcode.decoderparams;

import com.mellerix.barcode.decoder.Enable_State;
import com.mellerix.barcode.decoder.SymbologyType;

/**
 * Dutch Postal property specification class.
 */
public class DutchPostal implements SymbologyInterface {
	/** ON/OFF (Default: OFF) */
	public Enable_State enable = Enable_State.FALSE;

	@Override
	public SymbologyType GetSymbologyType() {
		return SymbologyType.DutchPostal;
	}

	@Override
	public void SetIneffective() {
		enable = Enable_State.NotSupport;
	}
}
