// Stand-in for the device's barcode reader API: UCC Coupon settings.
package com.mellerix.barcode.decoderparams;

import com.mellerix.barcode.decoder.Enable_State;
import com.mellerix.barcode.decoder.SymbologyType;

/**
 * UCC Coupon property specification class.
 */
public class UccCoupon implements SymbologyInterface {
	/** ON/OFF (Default: OFF) */
	public Enable_State enable = Enable_State.FALSE;

	@Override
	public SymbologyType GetSymbologyType() {
		return SymbologyType.UccCoupon;
	}

	@Override
	public void SetIneffective() {
		enable = Enable_State.NotSupport;
	}
}
