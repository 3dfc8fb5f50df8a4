/*
 * Holds the UPC-A decoder settings with their defaults, and transfers them through an Android
 * Parcel. writeToParcel and readFromParcel use one shared positional order, which matches the
 * declaration order. SetIneffective replaces every field with its not-supported value.
 */
package com.mellerix.barcode.decoderparams;

import android.os.Parcel;
import android.os.Parcelable;

import com.mellerix.barcode.decoder.AddonsType;
import com.mellerix.barcode.decoder.Enable_State;
import com.mellerix.barcode.decoder.Preamble;
import com.mellerix.barcode.decoder.SymbologyType;

/**
 * UPC-A property specification class.
 *
 */
public class UpcA implements SymbologyInterface,Parcelable {
	/** ON/OFF (Default: ON) */
	public Enable_State enable = Enable_State.TRUE;
	/** Add-on 2/5 digit setting (Default: Ignore) */
	public AddonsType addon2 = AddonsType.IgnoresAddons, addon5 = AddonsType.IgnoresAddons;
	/** Transmit check digits (Default: ON) */
	public Enable_State transmitCheckDigit = Enable_State.TRUE;
	/** Transmit System Number (Default: System number only) */
	public Preamble transmitSystemNumber = Preamble.SysNumOnly;
	/** Conversion to EAN-13 (Default: OFF) */
	public Enable_State convertToEan13 = Enable_State.FALSE;
	
	@Override
	public SymbologyType GetSymbologyType() {
		return SymbologyType.UpcA;
	}
	
	@Override
	public void SetIneffective() {
		enable = Enable_State.NotSupport;
		// The chained assignment gives both add-on settings the same NotSupport value.
		addon2 = addon5 = AddonsType.NotSupport;
		transmitCheckDigit = Enable_State.NotSupport;
		transmitSystemNumber = Preamble.NotSupport;
		convertToEan13 = Enable_State.NotSupport;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * The sequence must equal writeToParcel's. Each read takes the next written value and casts
	 * it, so a mismatch assigns settings to the wrong fields or throws ClassCastException.
	 */
	public void readFromParcel(Parcel in) {
		enable = (Enable_State)in.readSerializable();
		
		addon2 = (AddonsType)in.readSerializable();
		addon5 = (AddonsType)in.readSerializable();
		
		transmitCheckDigit = (Enable_State)in.readSerializable();
		transmitSystemNumber = (Preamble)in.readSerializable();
		convertToEan13 = (Enable_State)in.readSerializable();
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// With defaults the parcel holds TRUE, IgnoresAddons, IgnoresAddons, TRUE, SysNumOnly,
		// FALSE.
		out.writeSerializable(enable);
		
		out.writeSerializable(addon2);
		out.writeSerializable(addon5);
		
		out.writeSerializable(transmitCheckDigit);
		out.writeSerializable(transmitSystemNumber);
		out.writeSerializable(convertToEan13);
	}
	
	public UpcA() {}
	
	public UpcA(Parcel in) {
		// Field defaults apply first and are then overwritten from the parcel.
		readFromParcel(in);
	}
	
	/**
	 * Android locates this static field by name to rebuild UpcA objects.
	 */
	public static final Creator<UpcA> CREATOR =
			new Creator<UpcA>() {
		@Override
		public UpcA createFromParcel(Parcel in) {
			return new UpcA(in);
		}
		
		@Override
		public UpcA[] newArray(int size) {
			return new UpcA[size];
		}
	};
}
