/*
 * Holds the MSI decoder settings with their defaults, and transfers them through an Android
 * Parcel. readFromParcel consumes values in exactly the order writeToParcel writes them, here the
 * declaration order. SetIneffective replaces every setting: the lengths become -1 and the enums
 * become NotSupport.
 */
package com.mellerix.barcode.decoderparams;

import android.os.Parcel;
import android.os.Parcelable;

import com.mellerix.barcode.decoder.DigitAlgorithm;
import com.mellerix.barcode.decoder.Enable_State;
import com.mellerix.barcode.decoder.MsiDigitOption;
import com.mellerix.barcode.decoder.SymbologyType;

/**
 * MSI property specification class.
 *
 */
public class Msi implements SymbologyInterface,Parcelable {
	/** ON/OFF (Default: ON) */
	public Enable_State enable = Enable_State.TRUE;
	/** Length setting (Default: 4, 55) */
	public int length1 = 4, length2 = 55;
	/** Number of CD (Default: 1) */
	public MsiDigitOption checkDigitOption = MsiDigitOption.OneDigit;
	/** Transmit check digits (Default: OFF) */
	public Enable_State transmitCheckDigit = Enable_State.FALSE;
	/** MSI check digit algorithm (Default: Mod 10/Mod 10) */
	public DigitAlgorithm checkDigitAlgorithm = DigitAlgorithm.DoubleModulo_10;
	
	@Override
	public SymbologyType GetSymbologyType() {
		return SymbologyType.Msi;
	}
	
	@Override
	public void SetIneffective() {
		enable = Enable_State.NotSupport;
		// The -1 on both lengths marks them as not supported, alongside the NotSupport enum
		// values.
		length1 = length2 = -1;
		checkDigitOption = MsiDigitOption.NotSupport;
		transmitCheckDigit = Enable_State.NotSupport;
		checkDigitAlgorithm = DigitAlgorithm.NotSupport;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Reads are positional, so this order must match writeToParcel. Otherwise a value lands in the
	 * wrong field or fails the cast.
	 */
	public void readFromParcel(Parcel in) {
		enable = (Enable_State)in.readSerializable();
		
		length1 = in.readInt();
		length2 = in.readInt();
		
		checkDigitOption = (MsiDigitOption)in.readSerializable();
		transmitCheckDigit = (Enable_State)in.readSerializable();
		checkDigitAlgorithm = (DigitAlgorithm)in.readSerializable();
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// With defaults the parcel holds TRUE, 4, 55, OneDigit, FALSE, DoubleModulo_10.
		out.writeSerializable(enable);
		
		out.writeInt(length1);
		out.writeInt(length2);
		
		out.writeSerializable(checkDigitOption);
		out.writeSerializable(transmitCheckDigit);
		out.writeSerializable(checkDigitAlgorithm);
	}
	
	public Msi(){}
	
	public Msi(Parcel in){
		readFromParcel(in);
	}
	
	/**
	 * Android reads this static field by name when rebuilding Msi from a parcel.
	 */
	public static final Creator<Msi> CREATOR =
			new Creator<Msi>() {
		@Override
		public Msi createFromParcel(Parcel in) {
			return new Msi(in);
		}
		
		@Override
		public Msi[] newArray(int size) {
			return new Msi[size];
		}
	};
}
