// Stand-in for the device's barcode reader API: Data Matrix settings.
package com.mellerix.barcode.decoderparams;

import com.mellerix.barcode.decoder.Enable_State;
import com.mellerix.barcode.decoder.SymbologyType;

/**
 * Data Matrix property specification class.
 */
public class DataMatrix implements SymbologyInterface {
	/** ON/OFF (Default: ON) */
	public Enable_State enable = Enable_State.TRUE;

	@Override
	public SymbologyType GetSymbologyType() {
		return SymbologyType.DataMatrix;
	}

	@Override
	public void SetIneffective() {
		enable = Enable_State.NotSupport;
	}
}
