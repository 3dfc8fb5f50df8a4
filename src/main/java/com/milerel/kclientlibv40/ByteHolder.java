package com.milerel.kclientlibv40;

/** A mutable byte, filled by the file reader's readByte. */
public class ByteHolder {
    public byte value;

    public ByteHolder(byte value) {
        this.value = value;
    }
}
