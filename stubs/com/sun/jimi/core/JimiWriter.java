/*
 * Stand-in for Sun's Jimi image library, which no package registry serves: only what the editor
 * calls, written here on top of javax.imageio.
 */
package com.sun.jimi.core;

import com.sun.jimi.core.options.JPGOptions;
import com.sun.jimi.core.options.PNGOptions;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes one image in the format it was created for. JPEG and BMP carry no alpha, so the image is
 * flattened to RGB for them.
 */
public class JimiWriter {
    private final String format;
    private Image source;
    private Object options;

    JimiWriter(String format) {
        this.format = format;
    }

    public void setSource(Image image) {
        source = image;
    }

    /**
     * A JPGOptions or PNGOptions for this writer's format; others are ignored.
     */
    public void setOptions(Object options) {
        this.options = options;
    }

    public void putImage(String fileName) throws JimiException {
        try (OutputStream out = new FileOutputStream(fileName)) {
            putImage(out);
        } catch (IOException e) {
            throw new JimiException(fileName + ": " + e.getMessage());
        }
    }

    public void putImage(OutputStream out) throws JimiException {
        boolean alpha = format.equals("png");
        BufferedImage image = new BufferedImage(source.getWidth(null), source.getHeight(null),
                alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.drawImage(source, 0, 0, null);
        g.dispose();

        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName(format);
        if (!writers.hasNext()) {
            throw new JimiException("no " + format + " writer");
        }
        ImageWriter writer = writers.next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        if (options instanceof JPGOptions && format.equals("jpeg")) {
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(((JPGOptions) options).getQuality() / 100f);
        }
        if (options instanceof PNGOptions && alpha) {
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(1f - ((PNGOptions) options).getCompressionType() / 9f);
        }
        try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(stream);
            writer.write(null, new IIOImage(image, null, null), param);
        } catch (IOException e) {
            throw new JimiException(format + ": " + e.getMessage());
        } finally {
            writer.dispose();
        }
    }
}
