// Stand-in for the device's barcode reader API: US Postal (Postnet, Planet) settings.
package com.mellerix.barcode.decoderparams;

import com.mellerix.barcode.decoder.Enable_State;
import com.mellerix.barcode.decoder.SymbologyType;

/**
 * US Postal (Postnet, Planet) property specification class.
 */
public class USPostal implements SymbologyInterface {
	/** Postnet ON/OFF (Default: OFF) */
	public Enable_State enablePostnet = Enable_State.FALSE;
	/** Planet ON/OFF (Default: OFF) */
	public Enable_State enablePlanet = Enable_State.FALSE;
	/** Transmit check digits (Default: ON) */
	public Enable_State transmitCheckDigit = Enable_State.TRUE;

	@Override
	public SymbologyType GetSymbologyType() {
		return SymbologyType.USPostal;
	}

	@Override
	public void SetIneffective() {
		enablePostnet = enablePlanet = transmitCheckDigit = Enable_State.NotSupport;
	}
}
