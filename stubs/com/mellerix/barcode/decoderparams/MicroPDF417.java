// Stand-in for the device's barcode reader API: MicroPDF417 settings.
package com.mellerix.barcode.decoderparams;

import com.mellerix.barcode.decoder.Enable_State;
import com.mellerix.barcode.decoder.SymbologyType;

/**
 * MicroPDF417 property specification class.
 */
public class MicroPDF417 implements SymbologyInterface {
	/** ON/OFF (Default: OFF) */
	public Enable_State enable = Enable_State.FALSE;
	/** Code 128 emulation (Default: OFF) */
	public Enable_State code128Emulation = Enable_State.FALSE;

	@Override
	public SymbologyType GetSymbologyType() {
		return SymbologyType.MicroPDF417;
	}

	@Override
	public void SetIneffective() {
		enable = code128Emulation = Enable_State.NotSupport;
	}
}
