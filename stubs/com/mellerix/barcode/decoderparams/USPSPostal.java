// Stand-in for the device's barcode reader API: USPS 4CB settings.
package com.mellerix.barcode.decoderparams;

import com.mellerix.barcode.decoder.Enable_State;
import com.mellerix.barcode.decoder.SymbologyType;

/**
 * USPS 4CB property specification class.
 */
public class USPSPostal implements SymbologyInterface {
	/** ON/OFF (Default: OFF) */
	public Enable_State enable = Enable_State.FALSE;

	@Override
	public SymbologyType GetSymbologyType() {
		return SymbologyType.USPSPostal;
	}

	@Override
	public void SetIneffective() {
		enable = Enable_State.NotSupport;
	}
}
