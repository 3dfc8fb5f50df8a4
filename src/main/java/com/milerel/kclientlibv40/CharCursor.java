package com.milerel.kclientlibv40;

/** A mutable char: the character last read from a layout source. */
public class CharCursor {
    public char ch;

    public CharCursor(char ch) {
        this.ch = ch;
    }
}
