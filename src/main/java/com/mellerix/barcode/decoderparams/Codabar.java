/*
 * Holds the Codabar decoder settings as public fields with their defaults, and copies them through
 * an Android Parcel. writeToParcel emits the fields in a fixed sequence and readFromParcel
 * consumes them in that same sequence, so the two methods must always be changed together.
 * SetIneffective replaces every setting with a not-supported marker.
 */
package com.mellerix.barcode.decoderparams;

import android.os.Parcel;
import android.os.Parcelable;

import com.mellerix.barcode.decoder.CodabarDigitAlgorithm;
import com.mellerix.barcode.decoder.Enable_State;
import com.mellerix.barcode.decoder.NOTISEditingType;
import com.mellerix.barcode.decoder.SymbologyType;

/**
 * CODABAR property specification class.
 *
 */
public class Codabar implements SymbologyInterface,Parcelable {
	/** ON/OFF (Default: ON) */
	public Enable_State enable = Enable_State.TRUE;
	/** Length setting (Default: 4, 55) */
	public int length1 = 4, length2 = 55;
	/** CLSI editing (Default: OFF) */
	public Enable_State clsiEditing = Enable_State.FALSE;
	/** NOTIS editing (Default: OFF) */
	public Enable_State notisEditing = Enable_State.FALSE;
	/** Transmit check digits (Default: ON) */
	public Enable_State transmitCheckDigit = Enable_State.TRUE;
	/** Check digit verification algorithm (Default: None) */
	public CodabarDigitAlgorithm verifyCheckDigit = CodabarDigitAlgorithm.None;
	/** NOTIS edit type (Default: None) */
	public NOTISEditingType notisEditingType = NOTISEditingType.None;

	@Override
	public SymbologyType GetSymbologyType() {
		return SymbologyType.Codabar;
	}
	
	@Override
	public void SetIneffective() {
		enable = Enable_State.NotSupport;
		// Both lengths become -1 and each enum field gets its NotSupport value, so no default
		// survives this call.
		length1 = length2 = -1;
		clsiEditing = notisEditing = Enable_State.NotSupport;
		transmitCheckDigit = Enable_State.NotSupport;
		verifyCheckDigit = CodabarDigitAlgorithm.NotSupport;
		notisEditingType = NOTISEditingType.NotSupport;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Parcel reads are positional. Each call takes the next value written, so this order must
	 * match writeToParcel exactly. A swapped pair silently exchanges settings, or throws
	 * ClassCastException at the cast.
	 */
	public void readFromParcel(Parcel in) {
		enable = (Enable_State)in.readSerializable();
		
		length1 = in.readInt();
		length2 = in.readInt();
		
		clsiEditing = (Enable_State)in.readSerializable();
		notisEditing = (Enable_State)in.readSerializable();
		transmitCheckDigit = (Enable_State)in.readSerializable();
		
		verifyCheckDigit = (CodabarDigitAlgorithm)in.readSerializable();
		notisEditingType = (NOTISEditingType)in.readSerializable();
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// A default object writes TRUE, 4, 55, FALSE, FALSE, TRUE, None, None in this order. The
		// flags argument is not consulted.
		out.writeSerializable(enable);
		
		out.writeInt(length1);
		out.writeInt(length2);
		
		out.writeSerializable(clsiEditing);
		out.writeSerializable(notisEditing);
		out.writeSerializable(transmitCheckDigit);
		
		out.writeSerializable(verifyCheckDigit);
		out.writeSerializable(notisEditingType);
	}
	
	public Codabar(){}
	
	public Codabar(Parcel in){
		// Field initializers run before this body, so the defaults are set first and then each one
		// is overwritten from the parcel.
		readFromParcel(in);
	}
	
	/**
	 * Android looks up this static field by name when it rebuilds a Codabar from a parcel.
	 */
	public static final Creator<Codabar> CREATOR =
			new Creator<Codabar>() {
		@Override
		public Codabar createFromParcel(Parcel in) {
			return new Codabar(in);
		}
		
		@Override
		public Codabar[] newArray(int size) {
			return new Codabar[size];
		}
	};
}
