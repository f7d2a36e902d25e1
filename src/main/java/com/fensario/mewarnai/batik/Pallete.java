/*
 * Callback interfaces for a chosen color and a chosen brush size.
 */
package com.fensario.mewarnai.batik;

class Pallete {
    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    public interface OnBrushSizeChangedListener {
        void brushSizeChanged(int brushSize);
    }
}
