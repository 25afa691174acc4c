/*
 * Stand-in for Sun's Jimi image library, which no package registry serves: the shared part of
 * the two filters the editor calls.
 */
package com.sun.jimi.core.filters;

import java.awt.image.ColorModel;
import java.awt.image.ImageFilter;

/**
 * Collects the whole image as default ARGB pixels and hands on the result of filter() once the
 * image is complete.
 */
abstract class WholeImageFilter extends ImageFilter {
    protected int width, height;
    private int[] pixels;

    /**
     * Returns the filtered pixels, row by row, of the same size.
     */
    protected abstract int[] filter(int[] argb);

    @Override
    public void setDimensions(int width, int height) {
        this.width = width;
        this.height = height;
        pixels = new int[width * height];
        super.setDimensions(width, height);
    }

    @Override
    public void setColorModel(ColorModel model) {
        super.setColorModel(ColorModel.getRGBdefault());
    }

    @Override
    public void setHints(int hints) {
        super.setHints(TOPDOWNLEFTRIGHT | COMPLETESCANLINES | SINGLEPASS | SINGLEFRAME);
    }

    @Override
    public void setPixels(int x, int y, int w, int h, ColorModel model, byte[] source, int offset, int scansize) {
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                pixels[(y + j) * width + x + i] = model.getRGB(source[offset + j * scansize + i] & 0xff);
            }
        }
    }

    @Override
    public void setPixels(int x, int y, int w, int h, ColorModel model, int[] source, int offset, int scansize) {
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                pixels[(y + j) * width + x + i] = model.getRGB(source[offset + j * scansize + i]);
            }
        }
    }

    @Override
    public void imageComplete(int status) {
        if (status != IMAGEERROR && status != IMAGEABORTED && pixels != null) {
            consumer.setPixels(0, 0, width, height, ColorModel.getRGBdefault(), filter(pixels), 0, width);
        }
        super.imageComplete(status);
    }
}
