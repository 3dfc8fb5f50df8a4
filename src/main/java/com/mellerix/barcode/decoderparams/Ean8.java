/*
 * Keeps the EAN-8 decoder settings with their defaults, and moves them through an Android Parcel.
 * The read and write methods share one field order, which is not the declaration order.
 * SetIneffective turns each setting into its not-supported value.
 */
package com.mellerix.barcode.decoderparams;

import android.os.Parcel;
import android.os.Parcelable;

import com.mellerix.barcode.decoder.AddonsType;
import com.mellerix.barcode.decoder.Enable_State;
import com.mellerix.barcode.decoder.SymbologyType;

/**
 * EAN-8 property specification class.
 *
 */
public class Ean8 implements SymbologyInterface,Parcelable {
	/** ON/OFF (Default: ON) */
	public Enable_State enable = Enable_State.TRUE;
	/** Add-on 2/5 digit setting (Default: Ignore) */
	public AddonsType addon2 = AddonsType.IgnoresAddons, addon5 = AddonsType.IgnoresAddons;
	/** Conversion to EAN-13 (Default: OFF) */
	public Enable_State convertToEan13 = Enable_State.FALSE;
	/** Transmit check digits (Default: ON) */
	public Enable_State transmitCheckDigit = Enable_State.TRUE;
	
	@Override
	public SymbologyType GetSymbologyType() {
		return SymbologyType.Ean8;
	}
	
	@Override
	public void SetIneffective() {
		enable = Enable_State.NotSupport;
		addon2 = addon5 = AddonsType.NotSupport;
		// One chained assignment gives both flags NotSupport.
		convertToEan13 = transmitCheckDigit = Enable_State.NotSupport;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public void readFromParcel(Parcel in) {
		enable = (Enable_State)in.readSerializable();
		
		addon2 = (AddonsType)in.readSerializable();
		addon5 = (AddonsType)in.readSerializable();
		
		// transmitCheckDigit comes before convertToEan13 here, unlike in the declarations.
		// writeToParcel uses the same order, so the two must be kept in step.
		transmitCheckDigit = (Enable_State)in.readSerializable();
		convertToEan13 = (Enable_State)in.readSerializable();
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// With defaults the parcel holds TRUE, IgnoresAddons, IgnoresAddons, TRUE, FALSE.
		out.writeSerializable(enable);
		
		out.writeSerializable(addon2);
		out.writeSerializable(addon5);
		
		out.writeSerializable(transmitCheckDigit);
		out.writeSerializable(convertToEan13);
	}
	
	public Ean8() {}
	
	public Ean8(Parcel in) {
		readFromParcel(in);
	}
	
	/**
	 * Android reads this static field by name when unparceling Ean8.
	 */
	public static final Creator<Ean8> CREATOR =
			new Creator<Ean8>() {
		@Override
		public Ean8 createFromParcel(Parcel in) {
			return new Ean8(in);
		}
		
		@Override
		public Ean8[] newArray(int size) {
			return new Ean8[size];
		}
	};
}
