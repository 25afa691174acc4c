package unnamed;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * Lasso overlay for a layer. The user drags a free-hand outline over it, which is closed on
 * release; the mask is 1 for the pixels inside the outline and 0 for the others, row by row, in
 * the overlay's own pixels.
 */
public class ImageMask extends JComponent {
    private Polygon outline = new Polygon();
    private boolean closed = false;

    /**
     * x, y, width and height are the layer's position and size in image pixels; the overlay
     * covers the layer at the canvas zoom.
     */
    public ImageMask(int x, int y, int width, int height, float zoom) {
        super();
        this.setOpaque(false);
        setBounds((int)(x * zoom), (int)(y * zoom), (int)(width * zoom), (int)(height * zoom));
        OutlineListener listener = new OutlineListener();
        addMouseListener(listener);
        addMouseMotionListener(listener);
    }

    @Override
    public final void paintComponent(Graphics g) {
        g.setColor(Color.black);
        if (closed) {
            g.drawPolygon(outline);
        } else {
            g.drawPolyline(outline.xpoints, outline.ypoints, outline.npoints);
        }
    }

    public final int[] getPixels() {
        int width = getWidth();
        int height = getHeight();
        int[] pixels = new int[width * height];
        if (closed) {
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (outline.contains(x + 0.5, y + 0.5)) {
                        pixels[y * width + x] = 1;
                    }
                }
            }
        }
        return pixels;
    }

    /**
     * The image scaled by the zoom into an image of the overlay's size, so that it lines up with
     * the mask.
     */
    public final BufferedImage applyTo(Image image) {
        BufferedImage scaled = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = scaled.createGraphics();
        g.drawImage(image, 0, 0, getWidth(), getHeight(), null);
        g.dispose();
        return scaled;
    }

    private class OutlineListener extends MouseAdapter {
        @Override
        public final void mousePressed(MouseEvent e) {
            outline = new Polygon();
            closed = false;
            outline.addPoint(e.getX(), e.getY());
            repaint();
        }

        @Override
        public final void mouseDragged(MouseEvent e) {
            outline.addPoint(e.getX(), e.getY());
            repaint();
        }

        @Override
        public final void mouseReleased(MouseEvent e) {
            closed = true;
            repaint();
        }
    }
}
