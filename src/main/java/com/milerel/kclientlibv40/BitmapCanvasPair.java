package com.milerel.kclientlibv40;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/** The page being drawn: its bitmap (null for a PDF page), the canvas drawing on it and the paint in use. */
public class BitmapCanvasPair {
    public Bitmap bitmap;
    public Canvas canvas;
    public Paint paint;
}
