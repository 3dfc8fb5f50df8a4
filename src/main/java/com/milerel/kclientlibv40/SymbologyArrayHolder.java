package com.milerel.kclientlibv40;

/** Receives the symbology codes from CipherLabScanner.getEnabledSymbologies. */
public class SymbologyArrayHolder {
    public int[] value;
}
