package com.mellerix.barcode.decoderparams;

import android.os.Parcel;
import android.os.Parcelable;

import com.mellerix.barcode.decoder.Enable_State;
import com.mellerix.barcode.decoder.SymbologyType;
import com.mellerix.barcode.decoder.UpcMode;

/**
 * Composite property specification class.
 *
 */
public class Composite implements SymbologyInterface,Parcelable {
	/** Restrict processing of Composite code (Default: ON) */
	public Enable_State enableCc_C = Enable_State.TRUE;
	/** Restrict processing of Composite code (Default: OFF) */
	public Enable_State enableCc_AB = Enable_State.FALSE;
	/** Restrict processing of TLC39 code (Default: OFF) */
	public Enable_State enableTlc39 = Enable_State.FALSE;
	/** Restrict processing of UPC code (Default: Always links UPC) */
	public UpcMode enableUpcMode = UpcMode.AlwaysLinksUPC;
	/** Restrict processing of Emulation mode (Default: OFF) */
	public Enable_State enableEmulationMode = Enable_State.FALSE;
	
	@Override
	public SymbologyType GetSymbologyType() {
		return SymbologyType.Composite;
	}
	
	/**
	 * Composite has no plain enable flag. The three Enable_State switches, the UPC mode and
	 * emulation mode all become NotSupport.
	 */
	@Override
	public void SetIneffective() {
		enableCc_C = enableCc_AB = enableTlc39 = Enable_State.NotSupport;
		enableUpcMode = UpcMode.NotSupport;
		enableEmulationMode = Enable_State.NotSupport;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Reads enableCc_C, enableCc_AB, enableTlc39, enableUpcMode, enableEmulationMode. This must
	 * match writeToParcel one for one.
	 */
	public void readFromParcel(Parcel in) {
		enableCc_C = (Enable_State)in.readSerializable();
		
		enableCc_AB = (Enable_State)in.readSerializable();
		enableTlc39 = (Enable_State)in.readSerializable();
		
		// The UpcMode slot sits between Enable_State slots. If the order drifts by one, this cast
		// throws ClassCastException.
		enableUpcMode = (UpcMode)in.readSerializable();
		enableEmulationMode = (Enable_State)in.readSerializable();
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeSerializable(enableCc_C);
		
		out.writeSerializable(enableCc_AB);
		out.writeSerializable(enableTlc39);
		
		out.writeSerializable(enableUpcMode);
		out.writeSerializable(enableEmulationMode);
	}
	
	public Composite(){}
	
	public Composite(Parcel in){
		readFromParcel(in);
	}
	
	public static final Creator<Composite> CREATOR =
			new Creator<Composite>() {
		@Override
		public Composite createFromParcel(Parcel in) {
			return new Composite(in);
		}
		
		@Override
		public Composite[] newArray(int size) {
			return new Composite[size];
		}
	};
}
