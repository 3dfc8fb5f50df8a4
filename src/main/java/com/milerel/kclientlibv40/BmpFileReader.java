package com.milerel.kclientlibv40;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Buffered reader of a file's bytes, used for BMP images and layout files. Each byte is one char
 * (0-255). A layout may be marked encrypted with a key; the reader keeps both as they are set.
 */
public class BmpFileReader {
    boolean encrypted;
    String key = "";

    private final int bufferSize;
    private InputStream in;

    public BmpFileReader(int bufferSize) {
        this.bufferSize = bufferSize > 0 ? bufferSize : 1000;
    }

    public boolean open(String path) {
        close();
        try {
            in = new BufferedInputStream(new FileInputStream(path), bufferSize);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    /** Reads up to count bytes into out.value; returns how many were read (fewer at the end of the file). */
    public int read(int count, StringHolder out) {
        StringBuilder sb = new StringBuilder(Math.max(count, 0));
        int b;
        while (sb.length() < count && (b = next()) >= 0)
            sb.append((char) b);
        out.value = sb.toString();
        return sb.length();
    }

    /** False at the end of the file. */
    public boolean readByte(ByteHolder out) {
        int b = next();
        if (b < 0) return false;
        out.value = (byte) b;
        return true;
    }

    /** False at the end of the file. */
    public boolean readChar(CharCursor out) {
        int b = next();
        if (b < 0) return false;
        out.ch = (char) b;
        return true;
    }

    public void close() {
        if (in == null) return;
        try {
            in.close();
        } catch (IOException ignored) {
            // nothing left to release
        }
        in = null;
    }

    private int next() {
        if (in == null) return -1;
        try {
            return in.read();
        } catch (IOException e) {
            return -1;
        }
    }
}
