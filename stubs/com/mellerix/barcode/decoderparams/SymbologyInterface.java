// Stand-in for the device's barcode reader API: what every symbology settings class offers.
package com.mellerix.barcode.decoderparams;

import com.mellerix.barcode.decoder.SymbologyType;

public interface SymbologyInterface {
	/** The symbology these settings configure. */
	SymbologyType GetSymbologyType();

	/** Marks every setting as NotSupport. */
	void SetIneffective();
}
