/*
 * Stand-in for Sun's Jimi image library, which no package registry serves: only what the editor
 * calls.
 */
package com.sun.jimi.core.filters;

import java.awt.image.ImageProducer;

/**
 * Mirrors the image: direction 1 left to right, 2 top to bottom.
 */
public class Flip extends WholeImageFilter {
    private final int direction;

    public Flip(ImageProducer source, int direction) {
        this.direction = direction;
    }

    @Override
    protected int[] filter(int[] argb) {
        int[] result = new int[argb.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int sx = direction == 1 ? width - 1 - x : x;
                int sy = direction == 2 ? height - 1 - y : y;
                result[y * width + x] = argb[sy * width + sx];
            }
        }
        return result;
    }
}
