/*
 * Holds the Interleaved 2 of 5 decoder settings with their defaults, and copies them through an
 * Android Parcel. writeToParcel and readFromParcel share a positional field order that differs
 * from the declaration order. SetIneffective sets both lengths to -1 and every enum field to its
 * not-supported value.
 */
package com.mellerix.barcode.decoderparams;

import android.os.Parcel;
import android.os.Parcelable;

import com.mellerix.barcode.decoder.Enable_State;
import com.mellerix.barcode.decoder.I20f5CheckDigitVerification;
import com.mellerix.barcode.decoder.SymbologyType;

/**
 * 2 of 5 Interleaved property specification class.
 *
 */
public class Interleaved2Of5 implements SymbologyInterface,Parcelable {
	/** ON/OFF (Default: ON) */
	public Enable_State enable = Enable_State.TRUE;
	/** Length setting (Default: 4, 55) */
	public int length1 = 4, length2 = 55;
	/** Conversion to EAN-13 (Default: OFF) */
	public Enable_State convertToEan13 = Enable_State.FALSE;
	/** Check digit verification (Default: Disable) */
	public I20f5CheckDigitVerification checkDigitVerification = I20f5CheckDigitVerification.Disable;
	/** Transmit check digits (Default: OFF) */
	public Enable_State transmitCheckDigit = Enable_State.FALSE;
	
	@Override
	public SymbologyType GetSymbologyType() {
		return SymbologyType.Interleaved2Of5;
	}
	
	@Override
	public void SetIneffective() {
		enable = Enable_State.NotSupport;
		// Both length fields become -1, and each enum field below becomes NotSupport.
		length1 = length2 = -1;
		checkDigitVerification = I20f5CheckDigitVerification.NotSupport;
		convertToEan13 = transmitCheckDigit = Enable_State.NotSupport;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public void readFromParcel(Parcel in) {
		enable = (Enable_State)in.readSerializable();
		
		length1 = in.readInt();
		length2 = in.readInt();
		
		// The order is verification, transmit, then conversion, unlike the declarations. It
		// matches writeToParcel, so reordering only one side would mix up the fields or fail the
		// cast.
		checkDigitVerification = (I20f5CheckDigitVerification)in.readSerializable();
		transmitCheckDigit = (Enable_State)in.readSerializable();
		convertToEan13 = (Enable_State)in.readSerializable();
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeSerializable(enable);
		
		// A default object writes TRUE, 4, 55, Disable, FALSE, FALSE.
		out.writeInt(length1);
		out.writeInt(length2);
		
		out.writeSerializable(checkDigitVerification);
		out.writeSerializable(transmitCheckDigit);
		out.writeSerializable(convertToEan13);
	}
	
	public Interleaved2Of5(){}
	
	public Interleaved2Of5(Parcel in){
		readFromParcel(in);
	}
	
	/**
	 * Android finds this static field by name to recreate Interleaved2Of5 objects.
	 */
	public static final Creator<Interleaved2Of5> CREATOR =
			new Creator<Interleaved2Of5>() {
		@Override
		public Interleaved2Of5 createFromParcel(Parcel in) {
			return new Interleaved2Of5(in);
		}
		
		@Override
		public Interleaved2Of5[] newArray(int size) {
			return new Interleaved2Of5[size];
		}
	};
}
