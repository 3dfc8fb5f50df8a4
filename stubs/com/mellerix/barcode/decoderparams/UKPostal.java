// Stand-in for the device's barcode reader API: UK Postal settings.
package com.mellerix.barcode.decoderparams;

import com.mellerix.barcode.decoder.Enable_State;
import com.mellerix.barcode.decoder.SymbologyType;

/**
 * UK Postal property specification class.
 */
public class UKPostal implements SymbologyInterface {
	/** ON/OFF (Default: OFF) */
	public Enable_State enable = Enable_State.FALSE;
	/** Transmit check digits (Default: ON) */
	public Enable_State transmitCheckDigit = Enable_State.TRUE;

	@Override
	public SymbologyType GetSymbologyType() {
		return SymbologyType.UKPostal;
	}

	@Override
	public void SetIneffective() {
		enable = transmitCheckDigit = Enable_State.NotSupport;
	}
}
