package com.milerel.kclientlibv40;

/** A mutable int (out and in-out parameter). */
public class IntRef {
    public int value;

    public IntRef(int value) {
        this.value = value;
    }
}
