// Stand-in for the device's barcode reader API: QR Code settings.
package com.mellerix.barcode.decoderparams;

import com.mellerix.barcode.decoder.Enable_State;
import com.mellerix.barcode.decoder.SymbologyType;

/**
 * QR Code property specification class.
 */
public class QRCode implements SymbologyInterface {
	/** ON/OFF (Default: ON) */
	public Enable_State enable = Enable_State.TRUE;

	@Override
	public SymbologyType GetSymbologyType() {
		return SymbologyType.QRCode;
	}

	@Override
	public void SetIneffective() {
		enable = Enable_State.NotSupport;
	}
}
