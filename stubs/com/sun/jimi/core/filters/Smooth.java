/*
 * Stand-in for Sun's Jimi image library, which no package registry serves: only what the editor
 * calls.
 */
package com.sun.jimi.core.filters;

import java.awt.image.ImageProducer;

/**
 * Blurs each pixel to the average of the pixels within size of it in both directions (a box
 * average, cut at the image edges); size 0 leaves the image as it is.
 */
public class Smooth extends WholeImageFilter {
    private final int size;

    public Smooth(ImageProducer source, int size) {
        this.size = size;
    }

    @Override
    protected int[] filter(int[] argb) {
        return average(average(argb, 1, width, height, width), width, height, width, 1);
    }

    /**
     * Averages along one direction: step between neighbours, count of pixels in that direction,
     * lines across it and the step between lines.
     */
    private int[] average(int[] source, int step, int count, int lines, int lineStep) {
        int[] result = new int[source.length];
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < count; i++) {
                int from = Math.max(0, i - size);
                int to = Math.min(count - 1, i + size);
                int a = 0, r = 0, g = 0, b = 0;
                for (int k = from; k <= to; k++) {
                    int p = source[start + k * step];
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                }
                int n = to - from + 1;
                result[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | b / n;
            }
        }
        return result;
    }
}
