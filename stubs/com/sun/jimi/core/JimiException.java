/*
 * Stand-in for Sun's Jimi image library, which no package registry serves: only what the editor
 * calls, written here on top of javax.imageio.
 */
package com.sun.jimi.core;

/**
 * Thrown when an image cannot be read or written.
 */
public class JimiException extends Exception {
    public JimiException(String message) {
        super(message);
    }
}
