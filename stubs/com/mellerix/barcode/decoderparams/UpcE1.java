// Stand-in for the device's barcode reader API: UPC-E1 settings.
package com.mellerix.barcode.decoderparams;

import com.mellerix.barcode.decoder.Enable_State;
import com.mellerix.barcode.decoder.SymbologyType;

/**
 * UPC-E1 property specification class: the common UPC settings plus conversion to UPC-A.
 */
public class UpcE1 extends Upc {
	/** Conversion to UPC-A (Default: OFF) */
	public Enable_State convertToUpcA = Enable_State.FALSE;

	@Override
	public SymbologyType GetSymbologyType() {
		return SymbologyType.UpcE1;
	}

	@Override
	public void SetIneffective() {
		super.SetIneffective();
		convertToUpcA = Enable_State.NotSupport;
	}
}
