/*
 * Stand-in for Sun's Jimi image library, which no package registry serves: only what the editor
 * calls.
 */
package com.sun.jimi.core.options;

/**
 * JPEG quality from 0 (smallest file) to 100 (best picture).
 */
public class JPGOptions {
    private int quality = 75;

    public void setQuality(int quality) {
        this.quality = Math.max(0, Math.min(100, quality));
    }

    public int getQuality() {
        return quality;
    }
}
