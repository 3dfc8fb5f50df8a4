package com.milerel.kclientlibv40;

/** Hands out the separator-delimited tokens of a text one by one; "" once they run out. */
public class CMyToken {
    private final String text;
    private final char separator;
    private int pos;

    public CMyToken(String text, char separator) {
        this.text = text == null ? "" : text;
        this.separator = separator;
    }

    /** The next token, trimmed; an empty field gives "". */
    public String GetNextToken() {
        if (pos > text.length()) return "";
        int end = text.indexOf(separator, pos);
        if (end < 0) end = text.length();
        String token = text.substring(pos, end).trim();
        pos = end + 1;
        return token;
    }
}
