/*
 * Lets a click select a region of a sprite's image as it appears at the current zoom. A click
 * stores the seed in unzoomed coordinates. floodFill then scales the sprite image to the
 * component's size, grabs its ARGB pixels into mask and spreads from the seed over 4-connected
 * pixels of exactly the seed's value, leaving mask as 1 for selected pixels and 0 elsewhere.
 * collectEdges next gathers the selected pixels that border unselected ones, and paintComponent
 * draws those in black. updateLayout reruns the same chain for a new zoom; the fill must run
 * before collectEdges, which reads mask.
 */
package unnamed;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

import javax.swing.JComponent;

public class FloodFillView extends JComponent {
    public static final int MASK_ON = 1;
    public Image maskImage;
    public Sprite source;
    public int index;
    public int originX, originY;
    /**
     * Row-major, with one entry per component pixel; it holds raw ARGB during a fill and 1 or 0
     * after it.
     */
    public int[] mask;
    /**
     * startX and startY are the seed in unzoomed layer coordinates; scaledX and scaledY are the
     * same seed at the current zoom.
     */
    public float startX = 0, startY = 0, scaledX = 0, scaledY = 0;
    public float zoom;
    public BufferedImage scaledMask;
    /**
     * The edge points; collectEdges enlarges it to the view's size, one point per pixel
     * at most, when the view has grown.
     */
    public Point[] edgePoints = new Point[10000];
    public int edgeCount;

    public FloodFillView(Sprite source, int index, float scaleFactor) {
        super();
        this.zoom = scaleFactor;
        this.setOpaque(false);
        addMouseListener(new FillClickListener());
        // The extra pixel makes the component one pixel wider and taller than the zoomed sprite.
        // For example, a 40 by 30 sprite at (10, 5) with zoom 2 gets bounds (20, 10, 81, 61).
        setBounds((int)(source.posX * zoom), (int)(source.posY * zoom), (int)(source.width * zoom) + 1, (int)(source.height * zoom) + 1);
        this.source = source;
        this.index = index;
        edgeCount = 0;
    }

    @Override
    public final void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D)g;
        if (maskImage != null) g2.drawImage(maskImage, 0, 0, null);
        for (int i=0; i <= edgeCount - 1; ++i) {
            g2.setColor(Color.black);
            g2.drawLine((int)edgePoints[i].getX(), (int)edgePoints[i].getY(), (int)edgePoints[i].getX(), (int)edgePoints[i].getY());
        }
    }

    /**
     * Draws source.image unscaled into a buffer of its own size, then scales it by zoom with
     * bilinear filtering into a buffer of the component's size.
     */
    private void scaleMask() {
        int targetWidth = getWidth();
        int targetHeight = getHeight();
        BufferedImage targetMask = new BufferedImage(source.image.getWidth(), source.image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = targetMask.createGraphics();
        g.drawImage(source.image, 0, 0, null);
        AffineTransform transform = new AffineTransform();
        transform.scale(zoom, zoom);
        scaledMask = new BufferedImage(targetWidth, targetHeight, BufferedImage.TYPE_INT_ARGB);
        AffineTransformOp transOp = new AffineTransformOp(transform, AffineTransformOp.TYPE_BILINEAR);
        transOp.filter(targetMask, scaledMask);
    }

    public final void updateLayout() {
        // Bounds are set first because floodFill and collectEdges size their work by the
        // component's width and height.
        setBounds((int)(source.posX * zoom), (int)(source.posY * zoom), (int)(source.width * zoom) + 1, (int)(source.height * zoom) + 1);
        scaledX = startX * zoom;
        scaledY = startY * zoom;
        floodFill((int)scaledX, (int)scaledY);
        collectEdges();
        repaint();
    }

    private void collectEdges() {
        int width = getWidth();
        int height = getHeight();
        edgeCount = 0;
        // A capacity of width times height is enough, since each pixel is added at most once.
        if (edgePoints.length < width * height) {
            edgePoints = new Point[width * height];
        }
        for (int i = 0; i <= height - 1; ++i) {
            for (int j = 0; j <= width - 1; ++j) {
                if (mask[i * width + j] == MASK_ON) {
                    // The else-if chain adds a pixel once even when several neighbours are off,
                    // and a neighbour outside the component does not count. So a filled 3 by 3
                    // block away from the border yields its 8 outer pixels but not its centre.
                    if (i>0 && mask[(i - 1) * width + j] != MASK_ON) {
                        edgePoints[edgeCount++] = new Point(j, i);
                    } else if (i < height - 1 && mask[(i + 1) * width + j] != MASK_ON) {
                        edgePoints[edgeCount++] = new Point(j, i);
                    } else if (j < width - 1 && mask[i * width + j + 1] != MASK_ON) {
                        edgePoints[edgeCount++] = new Point(j, i);
                    } else if (j>0 && mask[i * width + j - 1] != MASK_ON) {
                        edgePoints[edgeCount++] = new Point(j, i);
                    }
                }
            }
        }
    }

    private void floodFill(int startX, int startY) {
        int width = getWidth();
        int height = getHeight();
        mask = new int[width * height];
        scaleMask();
        try {
            // Copies the scaled image into mask as default-model ARGB ints, one per pixel, row by
            // row.
            PixelGrabber pxg = new PixelGrabber(scaledMask, 0, 0, width, height, mask, 0, width);
            pxg.grabPixels();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Precondition: the seed must lie inside the component, or this index falls outside the
        // array.
        int originValue = mask[startY * width + startX];
        // Marks filled pixels while the fill spreads; only pixels exactly equal to originValue are
        // replaced, with no colour tolerance.
        int fillValue = -255;
        mask[startY * width + startX] = fillValue;
        boolean active = true;
        // Each pass scans the whole grid and spreads from every marked pixel it reaches, including
        // pixels marked earlier in the same pass. Passes repeat until one marks nothing, so a long
        // winding region costs many full scans.
        while (active == true) {
            active = false;
            for (int i = 0; i <= height - 1; ++i) {
                for (int j = 0; j <= width - 1; ++j) {
                    if (mask[i * width + j] == fillValue) {
                        if (i>0 && mask[(i - 1) * width + j] == originValue) {
                            mask[(i - 1) * width + j] = fillValue;
                            active = true;
                        }
                        if (i < height - 2 && mask[(i + 1) * width + j] == originValue) {
                            mask[(i + 1) * width + j] = fillValue;
                            active = true;
                        }
                        if (j < width - 2 && mask[i * width + j + 1] == originValue) {
                            mask[i * width + j + 1] = fillValue;
                            active = true;
                        }
                        if (j>0 && mask[i * width + j - 1] == originValue) {
                            mask[i * width + j - 1] = fillValue;
                            active = true;
                        }
                    }
                }
            }
        }
        // Turns the marker into MASK_ON and every other value, including other colours, into 0.
        for (int i = 0; i <= height - 1; ++i) {
            for (int j = 0; j <= width - 1; ++j) {
                if (mask[i * width + j] == fillValue) {
                    mask[i * width + j] = MASK_ON;
                } else {
                    mask[i * width + j] = 0;
                }
            }
        }
        Canvas c = new Canvas();
        // The Canvas only supplies createImage, which builds maskImage from mask's ints.
        maskImage = c.createImage(new MemoryImageSource(width, height, mask, 0, width));
    }

    public final int[] getMask() {
        // Returns the live array; the next fill assigns a new array rather than changing this one.
        return mask;
    }

    /**
     * Whether the layer's pixel (x, y) is marked, read at its place in the zoomed view.
     */
    public final boolean isMarked(int x, int y) {
        // Needs a fill to have run and (x, y) inside the layer. For example, zoom 2 and (10, 5)
        // read mask[10 * width + 20].
        return mask[(int) (y * zoom) * getWidth() + (int) (x * zoom)] == MASK_ON;
    }

    public final int getPanelWidth() {
        return getWidth();
    }

    public final int getPanelHeight() {
        return getHeight();
    }

    private class FillClickListener extends MouseAdapter {
        @Override
        public final void mousePressed(MouseEvent e) {
            // The seed is stored divided by zoom so updateLayout can replay the click at another
            // zoom: a click at (30, 20) under zoom 2 becomes (15, 10), which gives a seed of (45,
            // 30) at zoom 3.
            startX = e.getX() / zoom;
            startY = e.getY() / zoom;
            floodFill(e.getX(), e.getY());
            collectEdges();
            repaint();
        }
    }
}
