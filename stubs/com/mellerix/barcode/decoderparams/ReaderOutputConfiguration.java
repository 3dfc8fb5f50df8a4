// Stand-in for the device's barcode reader API: how the reader hands decoded data over.
package com.mellerix.barcode.decoderparams;

import com.mellerix.barcode.decoder.Enable_State;
import com.mellerix.barcode.decoder.KeyboardEmulationType;

/**
 * Reader output settings. The decoded data is sent as prefix, code type and delimiter (if
 * showCodeType), code length and delimiter (if showCodeLen), data, suffix.
 */
public class ReaderOutputConfiguration {
	/** Keyboard emulation (Default: None) */
	public KeyboardEmulationType enableKeyboardEmulation = KeyboardEmulationType.None;
	/** Put the code type in front of the data (Default: OFF) */
	public Enable_State showCodeType = Enable_State.FALSE;
	/** Put the code length in front of the data (Default: OFF) */
	public Enable_State showCodeLen = Enable_State.FALSE;
	/** Prefix and suffix (Default: none) */
	public String szPrefixCode = "", szSuffixCode = "";
	/** Delimiter after the code type and the code length (Default: space) */
	public char useDelim = ' ';
}
