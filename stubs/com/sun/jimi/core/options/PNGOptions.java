/*
 * Stand-in for Sun's Jimi image library, which no package registry serves: only what the editor
 * calls.
 */
package com.sun.jimi.core.options;

/**
 * PNG compression as a deflate level, from 0 (none) to 9 (smallest file).
 */
public class PNGOptions {
    private int compressionType = 6;

    public void setCompressionType(int compressionType) {
        this.compressionType = Math.max(0, Math.min(9, compressionType));
    }

    public int getCompressionType() {
        return compressionType;
    }
}
