package com.mellerix.barcode.decoderparams;

import com.mellerix.barcode.decoder.AddonsType;
import com.mellerix.barcode.decoder.Enable_State;
import com.mellerix.barcode.decoder.Preamble;
import com.mellerix.barcode.decoder.SymbologyType;

/**
 * UPC common property specification class.
 *
 */
class Upc implements SymbologyInterface {
	/** ON/OFF (Default: ON) */
	public Enable_State enable = Enable_State.TRUE;
	/** Add-on 2/5 digit setting (Default: Ignore) */
	public AddonsType addon2 = AddonsType.IgnoresAddons, addon5 = AddonsType.IgnoresAddons;
	/** Transmit check digits (Default: ON) */
	public Enable_State transmitCheckDigit = Enable_State.TRUE;
	/** Transmit System Number (Default: System number only) */
	public Preamble transmitSystemNumber = Preamble.SysNumOnly;
	
	public Upc() {}
	
	/**
	 * Sets the same NotSupport values as the matching UpcA fields.
	 */
	@Override
	public void SetIneffective() {
		enable = Enable_State.NotSupport;
		addon2 = addon5 = AddonsType.NotSupport;
		transmitCheckDigit = Enable_State.NotSupport;
		transmitSystemNumber = Preamble.NotSupport;
	}
	
	/**
	 * Always returns null. Unlike UpcA, this class is package-private and not Parcelable.
	 */
	@Override
	public SymbologyType GetSymbologyType() {
		return null;
	}
	
}
