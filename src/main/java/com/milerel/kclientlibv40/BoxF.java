package com.milerel.kclientlibv40;

/** An integer rectangle (left, top, right, bottom) set from double coordinates, which are truncated. */
public class BoxF {
    private int left, top, right, bottom;

    public BoxF() {
    }

    public BoxF(double left, double top, double right, double bottom) {
        setBounds(left, top, right, bottom);
    }

    public void setBounds(double left, double top, double right, double bottom) {
        this.left = (int) left;
        this.top = (int) top;
        this.right = (int) right;
        this.bottom = (int) bottom;
    }

    /** Moves each edge inwards by the given amount. */
    public void deflate(int l, int t, int r, int b) {
        left += l;
        top += t;
        right -= r;
        bottom -= b;
    }

    public int getLeft() { return left; }
    public int getTop() { return top; }
    public int getRight() { return right; }
    public int getBottom() { return bottom; }
    public int getWidth() { return right - left; }
    public int getHeight() { return bottom - top; }
}
