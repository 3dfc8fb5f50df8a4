package com.milerel.kclientlibv40;

/** A mutable double (out and in-out parameter). */
public class DoubleHolder {
    public double value;

    public DoubleHolder(double value) {
        this.value = value;
    }
}
