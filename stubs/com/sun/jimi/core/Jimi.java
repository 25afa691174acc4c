/*
 * Stand-in for Sun's Jimi image library, which no package registry serves: only what the editor
 * calls, written here on top of javax.imageio.
 */
package com.sun.jimi.core;

import java.awt.Image;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

public class Jimi {

    /**
     * Reads the JPEG, GIF, PNG or BMP image at the URL, fully loaded.
     */
    public static Image getImage(URL url) throws JimiException {
        Image image;
        try {
            image = ImageIO.read(url);
        } catch (IOException e) {
            throw new JimiException(url + ": " + e.getMessage());
        }
        if (image == null) {
            throw new JimiException(url + ": not a readable image");
        }
        return image;
    }

    /**
     * A writer for ".jpg", ".bmp" or ".png".
     */
    public static JimiWriter createJimiWriter(String extension) throws JimiException {
        String type = extension.toLowerCase();
        if (type.equals(".jpg") || type.equals(".jpeg")) {
            return new JimiWriter("jpeg");
        }
        if (type.equals(".bmp")) {
            return new JimiWriter("bmp");
        }
        if (type.equals(".png")) {
            return new JimiWriter("png");
        }
        throw new JimiException("no writer for " + extension);
    }
}
