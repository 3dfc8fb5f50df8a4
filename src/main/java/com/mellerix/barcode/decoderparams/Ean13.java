/*
 * Stores the EAN-13 decoder settings with their defaults, and transfers them through an Android
 * Parcel. writeToParcel and readFromParcel walk the fields in one shared order, which differs from
 * the declaration order for the ISBN and ISSN flags. SetIneffective sets every field to its
 * not-supported value.
 */
package com.mellerix.barcode.decoderparams;

import android.os.Parcel;
import android.os.Parcelable;

import com.mellerix.barcode.decoder.AddonsType;
import com.mellerix.barcode.decoder.Enable_State;
import com.mellerix.barcode.decoder.ISBNFormat;
import com.mellerix.barcode.decoder.SymbologyType;

/**
 * EAN-13 property specification class.
 *
 */
public class Ean13 implements SymbologyInterface,Parcelable {
	/** ON/OFF (Default: ON) */
	public Enable_State enable = Enable_State.TRUE;
	/** Add-on 2/5 digit setting (Default: Ignore) */
	public AddonsType addon2 = AddonsType.IgnoresAddons, addon5 = AddonsType.IgnoresAddons;
	/** Enable ISSN (Default: OFF) */
	public Enable_State convertToISSN = Enable_State.FALSE;
	/** Enable ISBN (Default: OFF) */
	public Enable_State convertToISBN = Enable_State.FALSE;
	/** Booklands (ISBN) type (Default: ISBN-10) */
	public ISBNFormat booklandISBNFormat = ISBNFormat.ISBN_10;
	/** Transmit check digits (Default: ON) */
	public Enable_State transmitCheckDigit = Enable_State.TRUE;
	
	@Override
	public SymbologyType GetSymbologyType() {
		return SymbologyType.Ean13;
	}
	
	@Override
	public void SetIneffective() {
		enable = Enable_State.NotSupport;
		// The chained assignments give addon2 and addon5 the same NotSupport value. They likewise
		// give the ISSN and ISBN flags the same value.
		addon2 = addon5 = AddonsType.NotSupport;
		convertToISSN = convertToISBN = Enable_State.NotSupport;
		booklandISBNFormat = ISBNFormat.NotSupport;
		transmitCheckDigit = Enable_State.NotSupport;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public void readFromParcel(Parcel in) {
		enable = (Enable_State)in.readSerializable();
		
		addon2 = (AddonsType)in.readSerializable();
		addon5 = (AddonsType)in.readSerializable();
		
		// ISBN is read before ISSN, the reverse of the field declarations. This matches
		// writeToParcel, and changing either side alone would swap the two flags.
		convertToISBN = (Enable_State)in.readSerializable();
		convertToISSN = (Enable_State)in.readSerializable();
		
		booklandISBNFormat = (ISBNFormat)in.readSerializable();
		transmitCheckDigit = (Enable_State)in.readSerializable();
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// A default object writes TRUE, IgnoresAddons, IgnoresAddons, FALSE, FALSE, ISBN_10, TRUE.
		out.writeSerializable(enable);
		
		out.writeSerializable(addon2);
		out.writeSerializable(addon5);
		
		out.writeSerializable(convertToISBN);
		out.writeSerializable(convertToISSN);
		
		out.writeSerializable(booklandISBNFormat);
		out.writeSerializable(transmitCheckDigit);
	}
	
	public Ean13() {}
	
	public Ean13(Parcel in) {
		// Defaults from the field initializers are applied first, then replaced by the parcel's
		// values.
		readFromParcel(in);
	}
	
	/**
	 * Android locates this static field by name to rebuild Ean13 objects and arrays of them.
	 */
	public static final Creator<Ean13> CREATOR =
			new Creator<Ean13>() {
		@Override
		public Ean13 createFromParcel(Parcel in) {
			return new Ean13(in);
		}
		
		@Override
		public Ean13[] newArray(int size) {
			return new Ean13[size];
		}
	};
}
