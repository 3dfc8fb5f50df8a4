package com.milerel.kclientlibv40;

/** A mutable String (out and in-out parameter). */
public class StringHolder {
    public String value;

    public StringHolder(String value) {
        this.value = value;
    }
}
