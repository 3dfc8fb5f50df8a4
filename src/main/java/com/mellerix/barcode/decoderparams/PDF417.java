/*
 * Carries the PDF417 decoder settings with their defaults, and copies them through an Android
 * Parcel. The write and read methods handle the four enum fields in the same fixed order.
 * SetIneffective sets every field to its not-supported value.
 */
package com.mellerix.barcode.decoderparams;

import android.os.Parcel;
import android.os.Parcelable;

import com.mellerix.barcode.decoder.Enable_State;
import com.mellerix.barcode.decoder.SymbologyType;
import com.mellerix.barcode.decoder.TransmitMode;

/**
 * PDF417 property specification class.
 *
 */
public class PDF417 implements SymbologyInterface,Parcelable {
	/** ON/OFF (Default: ON) */
	public Enable_State enable = Enable_State.TRUE;
	/** Transmission mode (Default: Transmits all symbol information) */
	public TransmitMode transmitMode = TransmitMode.PassthroughAllSymbols;
	/** Escape character (Default: OFF) */
	public Enable_State escapeCharacter = Enable_State.FALSE;
	/** Transmit control header (Default：OFF) */
	public Enable_State transmitControlHeader = Enable_State.FALSE;
	
	@Override
	public SymbologyType GetSymbologyType() {
		return SymbologyType.PDF417;
	}
	
	@Override
	public void SetIneffective() {
		enable = Enable_State.NotSupport;
		transmitMode = TransmitMode.NotSupport;
		// A single chained assignment gives both flags NotSupport.
		escapeCharacter = transmitControlHeader = Enable_State.NotSupport;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Every value here is an enum read with readSerializable. Order must match writeToParcel, or
	 * the flags swap and the cast may throw.
	 */
	public void readFromParcel(Parcel in) {
		enable = (Enable_State)in.readSerializable();
		
		transmitMode = (TransmitMode)in.readSerializable();
		escapeCharacter = (Enable_State)in.readSerializable();
		transmitControlHeader = (Enable_State)in.readSerializable();
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// A default object writes TRUE, PassthroughAllSymbols, FALSE, FALSE.
		out.writeSerializable(enable);
		
		out.writeSerializable(transmitMode);
		out.writeSerializable(escapeCharacter);
		out.writeSerializable(transmitControlHeader);
	}
	
	public PDF417(){}
	
	public PDF417(Parcel in){
		readFromParcel(in);
	}
	
	/**
	 * Android finds this static field by name to unparcel PDF417.
	 */
	public static final Creator<PDF417> CREATOR =
			new Creator<PDF417>() {
		@Override
		public PDF417 createFromParcel(Parcel in) {
			return new PDF417(in);
		}
		
		@Override
		public PDF417[] newArray(int size) {
			return new PDF417[size];
		}
	};
}
