/*
 * Carries the Code11 decoder settings as public fields with defaults, and copies them through an
 * Android Parcel. readFromParcel must consume values in the same order that writeToParcel produces
 * them. SetIneffective marks all four settings as not supported.
 */
package com.mellerix.barcode.decoderparams;

import android.os.Parcel;
import android.os.Parcelable;

import com.mellerix.barcode.decoder.Enable_State;
import com.mellerix.barcode.decoder.NumberOfCheck;
import com.mellerix.barcode.decoder.SymbologyType;

/**
 * Code11 property specification class.
 *
 */
public class Code11 implements SymbologyInterface,Parcelable {
	/** ON/OFF (Default: ON) */
	public Enable_State enable = Enable_State.TRUE;
	/** Length setting (Default: 4, 55) */
	public int length1 = 4, length2 = 55;
	/** Number of CD (Default: None) */
	public NumberOfCheck numberOfCheckDigits = NumberOfCheck.None;
	/** Transmit check digits (Default: OFF) */
	public Enable_State transmitCheckDigit = Enable_State.FALSE;
	
	@Override
	public SymbologyType GetSymbologyType() {
		return SymbologyType.Code11;
	}
	
	@Override
	public void SetIneffective() {
		enable = Enable_State.NotSupport;
		// A value of -1 replaces both lengths, and every enum field becomes NotSupport.
		length1 = length2 = -1;
		numberOfCheckDigits = NumberOfCheck.NotSupport;
		transmitCheckDigit = Enable_State.NotSupport;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * The order here is positional and must stay identical to writeToParcel, or values land in the
	 * wrong fields or fail the cast.
	 */
	public void readFromParcel(Parcel in) {
		enable = (Enable_State)in.readSerializable();
		
		length1 = in.readInt();
		length2 = in.readInt();
		
		numberOfCheckDigits = (NumberOfCheck)in.readSerializable();
		transmitCheckDigit = (Enable_State)in.readSerializable();
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// With defaults the parcel receives TRUE, 4, 55, None, FALSE.
		out.writeSerializable(enable);
		
		out.writeInt(length1);
		out.writeInt(length2);
		
		out.writeSerializable(numberOfCheckDigits);
		out.writeSerializable(transmitCheckDigit);
	}
	
	public Code11(){}
	
	public Code11(Parcel in){
		readFromParcel(in);
	}
	
	/**
	 * Android finds this static field by name when it unparcels Code11. newArray only allocates an
	 * array of nulls.
	 */
	public static final Creator<Code11> CREATOR =
			new Creator<Code11>() {
		@Override
		public Code11 createFromParcel(Parcel in) {
			return new Code11(in);
		}
		
		@Override
		public Code11[] newArray(int size) {
			return new Code11[size];
		}
	};
}
