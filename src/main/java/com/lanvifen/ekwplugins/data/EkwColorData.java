package com.lanvifen.ekwplugins.data;

/**
 * A colour a page asks for (setNaviBar, naviBarColor): red, green, blue and alpha, each 0..255.
 */
public class EkwColorData {
    private int red;
    private int green;
    private int blue;
    private int alpha = 255;

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }

    public int getAlpha() {
        return alpha;
    }
}
