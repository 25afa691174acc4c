/*
 * Holds an ordered, fixed-capacity array of sprites making up a layered image, together with the
 * canvas size, the background colour and the selected index. Paint order follows array order, so
 * later items draw over earlier ones; paint adds an optional checkerboard and handles around the
 * selection. The editing methods add, reorder, remove, crop, scale, rotate and shift items, and
 * most route selection changes through setSelected, which notifies the change listener. The
 * listener field is transient, so a copy made by serialization starts without one and must have it
 * added again.
 */
package unnamed;

import java.awt.AWTEventMulticaster;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.ImageObserver;
import java.io.Serializable;

public class Scene implements Serializable
{
    /**
     * Slots 0..count-1 hold the live sprites in paint order. The array length is fixed when the
     * sized constructor creates it.
     */
    public Sprite[] items;
    public Color    background;

    /**
     * selected is -1 for no selection. Otherwise, when set through setSelected with a non-negative
     * value, it is the index of an enabled sprite.
     */
    public int      count, width, height, selected;
    public transient ActionListener listener;
    public float    scale;
    
    /**
     * Leaves items null and all sizes at zero, and init has an empty body.
     */
    public Scene()
    {
        try {
            init();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * size fixes the capacity for the scene's lifetime. The background starts fully transparent.
     * setSelected(-1) fires a change, but no listener is registered yet, so nothing is notified.
     */
    public Scene(int size, int width, int height)
    {
        items       = new Sprite[size];
        count       = 0;
        this.height = height;
        this.width  = width;
        background  = new Color(0, 0, 0, 0);
        setSelected(-1);
        scale = 1F;
    }

    public final void paint(Graphics graphics, ImageObserver observer,
                              float zoom, boolean drawHandles,
                              boolean checkered) {
        // Draws on a copy of the graphics, so the zoom, colours and strokes set here do not leak
        // to the caller. The copy is disposed at the end.
        Graphics2D graphics2D = (Graphics2D) graphics.create();
        graphics2D.scale(zoom, zoom);
        if(checkered) {
            // Cells where x and y differ in parity are grey and the rest stay white: cell (0,1) is
            // grey, (1,1) white. The loops run to numx and numy inclusive, so a partial last
            // column is still covered; width 25 gives cells 0..2.
            int CELLSIZE = 10;
            int numx     = width / CELLSIZE;
            int numy     = height / CELLSIZE;

            graphics2D.setColor(Color.white);
            graphics2D.fillRect(0, 0, width, height);
            graphics2D.setColor(new Color(230, 230, 230));
            for(int x = 0; x <= numx; x++) {
                for(int y = 0; y <= numy; y++) {
                    if(((x % 2 == 0) &&!(y % 2 == 0))
                            || ((x % 2 == 1) && (y % 2 == 0))) {
                        graphics2D.fillRect(x * CELLSIZE, y * CELLSIZE,
                                             CELLSIZE, CELLSIZE);
                    }
                }
            }
        }
        // Filled after the checkerboard, so the default transparent background lets the
        // checkerboard show through while an opaque colour hides it.
        graphics2D.setColor(background);
        graphics2D.fillRect(0, 0, width, height);
        // Sprites are drawn at factor 1 because the zoom is already on the transform. Sprites
        // flagged rendered are skipped.
        for(int i = 0; i <= ((count) - 1); i++) {
            if(!items[i].rendered) {
                items[i].drawSprite(graphics2D, observer, 1F);
            }
        }
        // Skipped with no selection, since -1 would index outside items.
        if((selected != -1) && drawHandles) {
            drawSelectionHandles(items[selected].posX,
                                  items[selected].posY, graphics2D);
        }
        graphics2D.dispose();
    }

    /**
     * x and y are the selected sprite's top-left corner. The dotted outline is w-1 by h-1 so it
     * stays within the sprite's own pixels.
     */
    public final void drawSelectionHandles(int x, int y, Graphics2D g2d) {
        // Reads the selected sprite's size, so this needs a valid selection.
        int w = items[selected].width;
        int h = items[selected].height;

        // pre-calc commonly used values
        int x2 = (x + w) - 2;
        // Example: x = 10, w = 50 gives x2 = 58. The right-hand handles then start at 58 - 2 + 1 =
        // 57 and span 57..62, straddling the last column, 59.
        int y2 = (y + h) - 2;

        g2d.setStroke(new BasicStroke(1F, BasicStroke.CAP_SQUARE,
                                       BasicStroke.JOIN_MITER, 1F,
                                       new float[] { 0, 2 }, 1F));
        g2d.setColor(Color.black);
        g2d.drawRect(x, y, w - 1, h - 1);

        // don't draw handles if the sprite is rendered.
        if(!items[selected].rendered) {
            // hS is the handle size and pS how far a handle reaches outside the corner. A left
            // handle at x = 10 spans 7..12, which centres it on the edge.
            int hS = 5;
            int pS = 3;

            // draw squares at the 4 corners
            g2d.setStroke(new BasicStroke(1F, BasicStroke.CAP_SQUARE,
                                           BasicStroke.JOIN_MITER, 1F,
                                           new float[] { 1, 1 }, 1F));
            // Each handle is filled white, then outlined in black with the dashed stroke set
            // above, so the outline sits on top of the fill.
            g2d.setPaint(Color.white);
            g2d.fillRect(x - pS, y - pS, hS, hS);
            g2d.setPaint(Color.black);
            g2d.drawRect(x - pS, y - pS, hS, hS);
            g2d.setPaint(Color.white);
            g2d.fillRect((x2 - (hS - pS)) + 1, y - pS, hS, hS);
            g2d.setPaint(Color.black);
            g2d.drawRect((x2 - (hS - pS)) + 1, y - pS, hS, hS);
            g2d.setPaint(Color.white);
            g2d.fillRect((x2 - (hS - pS)) + 1,
                          (y2 - (hS - pS)) + 1, hS, hS);
            g2d.setPaint(Color.black);
            g2d.drawRect((x2 - (hS - pS)) + 1,
                          (y2 - (hS - pS)) + 1, hS, hS);
            g2d.setPaint(Color.white);
            g2d.fillRect(x - pS, (y2 - (hS - pS)) + 1, hS, hS);
            g2d.setPaint(Color.black);
            g2d.drawRect(x - pS, (y2 - (hS - pS)) + 1, hS, hS);

            // draw squares at the 4 middle points
            int midX = (w / 2) + (hS / 2);
            int midY = (h / 2) + (hS / 2);

            // With w = 50, midX = 25 + 2 = 27, so the top middle handle starts at x + 24 and spans
            // x + 24..x + 29.
            g2d.setPaint(Color.white);
            g2d.fillRect((x + midX) - pS, y - pS, hS, hS);
            g2d.setPaint(Color.black);
            g2d.drawRect((x + midX) - pS, y - pS, hS, hS);
            g2d.setPaint(Color.white);
            g2d.fillRect((x2 - (hS - pS)) + 1, (y + midY) - pS, hS,
                          hS);
            g2d.setPaint(Color.black);
            g2d.drawRect((x2 - (hS - pS)) + 1, (y + midY) - pS, hS,
                          hS);
            g2d.setPaint(Color.white);
            g2d.fillRect((x + midX) - pS, (y2 - (hS - pS)) + 1, hS,
                          hS);
            g2d.setPaint(Color.black);
            g2d.drawRect((x + midX) - pS, (y2 - (hS - pS)) + 1, hS,
                          hS);
            g2d.setPaint(Color.white);
            g2d.fillRect(x - pS, (y + midY) - pS, hS, hS);
            g2d.setPaint(Color.black);
            g2d.drawRect(x - pS, (y + midY) - pS, hS, hS);
        }
    }

    /**
     * Unlike the other add methods, this leaves the selection unchanged. Every add writes slot
     * count and increments it. Once count reaches the array length, the write throws
     * ArrayIndexOutOfBoundsException.
     */
    public final void addImage(Image image, int x, int y, String name) {
        items[count++] = new Sprite(image, x, y, name);
    }

    public final void addImage(Image image, int x, int y, String name,
                                 boolean enabled) {
        items[count++] = new Sprite(image, x, y, name, enabled);
    }

    /**
     * Adds on top and selects the new sprite, firing a change. If the new sprite is not enabled,
     * the selection becomes -1.
     */
    public final void addGlyph(GlyphSource glyph, int x, int y, String name) {
        items[count++] = new Sprite(glyph, x, y, name);
        setSelected(count - 1);
    }

    public final void addShape(ShapeSource shape, int x, int y, String name) {
        items[count++] = new Sprite(shape, x, y, name);
        setSelected(count - 1);
    }

    public final void addElement(final int type, final int x, final int y, int width,
                                  int height, int direction, int strokeWidth,
                                  Color foreColor, Color fillColor,
                                  int dashStyle, int arcSize, boolean filled,
                                  String name) {
        items[count++] = new Sprite(type, x, y, width, height, direction,
                                     strokeWidth, foreColor, fillColor,
                                     dashStyle, arcSize, filled, name);
        setSelected(count - 1);
    }

    public final int getCount() {
        return count;
    }

    /**
     * Labels come out in reverse paint order, topmost first. With count 3, items[2] goes to
     * labels[0] and items[0] to labels[2].
     */
    public final String[] getLabels() {
        String[] labels = new String[count];

        for(int i = 0; i <= (count - 1); i++) {
            labels[(count - 1) - i] = items[i].getLabel();
        }
        return labels;
    }

    /**
     * Moves the item at index to the last slot by repeated adjacent swaps. Each moveDown selects
     * the slot it moved into, so the moved item ends up selected if it is enabled. An index equal
     * to count passes the guard and changes nothing.
     */
    public final void moveToEnd(final int index) {

        int i = index;
        if((i < 0) || (i > count)) {
            return;
        }
        for(; i < count; i++) {
            moveDown(i);
        }

        if((i >= 0) && (i < count)) {
            setSelected(i);
        }
    }

    /**
     * Bubbles the item to slot 0 by repeated moveUp calls. Index 3 swaps 3↔2, 2↔1, then 1↔0. The
     * loop leaves i at 0, so slot 0 is selected afterwards.
     */
    public final void moveToStart(final int index) {

        if((index < 0) || (index > count) || (count <= index)) {
            return;
        }

        int i = index;

        for(; i > 0; i--) {
            moveUp(i);
        }

        if((i >= 0) && (i < count)) {
            setSelected(i);
        }
    }

    /**
     * Swaps item i with the one painted above it and selects its new slot, i + 1. Ignored for the
     * last item, a negative i, or fewer than two items.
     */
    public final void moveDown(int i) {
        if((count <= 1) || (i >= count - 1) || (i < 0)) {
            return;
        }
        Sprite t = items[i];

        items[i]     = items[i + 1];
        items[i + 1] = t;
        setSelected(i + 1);
    }

    /**
     * Returns i - 1 even when the guard rejects i, so the result does not tell whether a swap took
     * place.
     */
    public final int moveUp(int i) {
        if((count <= 1) || (i <= 0) || (i > count - 1)) {
            return i - 1;
        }
        Sprite t = items[i];

        items[i]     = items[i - 1];
        items[i - 1] = t;
        setSelected(i - 1);
        return i - 1;
    }

    /**
     * Shifts later items down one slot and nulls the freed slot. Removing the last item selects
     * the highest remaining enabled item, or -1 if none is enabled. Otherwise the item that
     * slid into i is selected.
     */
    public final void removeElement(int i) {
        // Handled before the general guard, which rejects every call while count is 1.
        if((count == 1) && (i == 0)) {
            items[0] = null;
            count    = 0;
            setSelected(-1);

            return;
        }
        if((count <= 1) || (i < 0) || (i > count - 1)) {
            return;
        }
        // Example: count 4, i = 1. Items 2 and 3 slide to slots 1 and 2, slot 3 is nulled, and
        // count becomes 3.
        for(int n = i; n <= count - 2; n++) {
            items[n] = items[n + 1];
        }
        items[--count] = null;

        int k = count - 1;

        // Scans down from the new top slot for an enabled sprite. The scan stops at 0, which the
        // next test turns into -1 if that sprite is also disabled.
        while(!(items[k].enabled) && (k > 0)) {
            k--;
        }
        if((k == 0) &&!(items[k].enabled)) {
            k = -1;
        }
        // i equal to the reduced count means the removed item was the topmost one.
        if(i == count) {
            setSelected(k);
        } else {
            setSelected(i);
        }
    }

    public final void clear() {
        for(int i = 0; i <= (count - 1); i++) {
            removeElement(i);
        }
        // count is forced to 0 whatever the removal loop leaves. The canvas resets to 100x100 with
        // a transparent background and no selection.
        count  = 0;
        width  = 100;
        height = 100;
        setSelected(-1);
        background = new Color(0, 0, 0, 0);
    }

    /**
     * Crops each enabled sprite to rect and removes those whose crop returns false. Disabled
     * sprites are kept uncropped, and while any exist the canvas size stays as it was.
     */
    public final void clipTo(Rectangle rect) {
        boolean hasAcetate = false;

        for(int i = 0; i <= (count - 1); i++) {
            if(items[i].enabled) {
                if(!items[i].crop(rect)) {
                    // The post-decrement makes the loop revisit this index, which now holds the
                    // sprite that slid down.
                    removeElement(i--);
                }
            } else {
                hasAcetate = true;
            }
        }
        if(hasAcetate == false) {
            setWidth((int) rect.getWidth());
            setHeight((int) rect.getHeight());
        }
    }

    /**
     * Only the sprites change; the canvas width and height stay as they are.
     */
    public final void scaleAll(double xPercent, double yPercent, int interpolationPolicy) {

        // scales all items in the image by xPercent and yPercent with interpolationPolicy
        for(int i = 0; i <= (count - 1); i++) {
            items[i].scale(xPercent, yPercent, interpolationPolicy, false);
        }
    }

    /**
     * Direction 2 uses the angle as given; any other value negates it. The new size is the rotated
     * bounding box, truncated to int: 100x50 at 90° becomes 50x100.
     */
    public final void rotate(int angle, int direction) {
        double radians;

        if(direction == 2) {
            radians = Math.toRadians(angle);
        } else {
            radians = Math.toRadians(-angle);
        }

        int newWidth  = (int) (Math.abs(height * Math.sin(radians))
                                + Math.abs(width * Math.cos(radians)));
        int newHeight = (int) (Math.abs(height * Math.cos(radians))
                                + Math.abs(width * Math.sin(radians)));

        // Each sprite receives both the old and the new canvas size, so this runs before width and
        // height are overwritten below.
        for(int i = 0; i <= (count - 1); i++) {
            items[i].rotateInBox(angle, direction, width, height, newWidth,
                                  newHeight);
        }
        width  = newWidth;
        height = newHeight;
    }

    /**
     * Shifts every item by (dx, dy) and sets the canvas size; items are not cropped.
     */
    public final void reposition(int iWidth, int iHeight, int dx, int dy) {
        for(int i = 0; i <= (count - 1); i++) {
            Point pOldPosition  = items[i].getPosition();
            Point pNewPosition =
                new Point((int) pOldPosition.getX() + dx,
                          (int) pOldPosition.getY() + dy);

            items[i].setPosition(pNewPosition);
        }
        height = iHeight;
        width  = iWidth;
    }

    /**
     * Computes the bounding box of all sprites from their positions and sizes, then shifts them so
     * its top-left lands at 0,0 and sizes the canvas to fit. Sprites at (10,20) 30x40 and (50,5)
     * 10x10 give max (59,59) and min (10,5), so the canvas becomes 50x55 and every sprite moves by
     * (-10,-5).
     */
    public final void fitToContent()
    {
        int maxX  = Integer.MIN_VALUE;
        int maxY  = Integer.MIN_VALUE;
        int minX  = Integer.MAX_VALUE;
        int minY  = Integer.MAX_VALUE;

        // Returning before the loop keeps the MIN_VALUE and MAX_VALUE starting values from ever
        // reaching reposition.
        if(count <= 0) {
            return;
        }
        for(int i = 0; i <= (count - 1); i++) {

            // find the max X and Y
            if(maxX < (items[i].getPosition().getX() + items[i].width - 1)) {
                maxX  = (int) items[i].getPosition().getX() + items[i].width
                         - 1;
            }
            if(maxY < (items[i].getPosition().getY() + items[i].height - 1)) {
                maxY  = (int) items[i].getPosition().getY()
                         + items[i].height - 1;
            }
            if(minX > (items[i].getPosition().getX())) {
                minX  = (int) items[i].getPosition().getX();
            }
            if(minY > (items[i].getPosition().getY())) {
                minY  = (int) items[i].getPosition().getY();
            }
        }
        reposition(maxX - minX + 1, maxY - minY + 1, -minX, -minY);
    }

    /**
     * Changes only the canvas size; sprites are neither moved nor cropped.
     */
    public final void setHeight(int i) {
        height = i;
    }

    public final void setWidth(int i) {
        width = i;
    }

    public final int getHeight() {
        return height;
    }

    public final int getWidth() {
        return width;
    }

    public final int getSelected() {
        return selected;
    }

    /**
     * A non-negative index selects only an enabled sprite and otherwise clears the selection to
     * -1. A negative index is stored as given. Every call fires a change, even when the value is
     * unchanged.
     */
    public final void setSelected(final int index) {

        // make sure the selected element is enabled
        if(index >= 0) {
            if(items[index].enabled) {
                selected = index;
                fireChange();
            } else {
                selected = -1;
                fireChange();
            }
        } else {
            selected = index;
            fireChange();
        }
    }

    public final void setBackground(Color color) {
        background = color;
    }

    private void fireChange() {
        if(listener != null) {
            listener.actionPerformed(new ActionEvent(this,
                    2000, "Change"));
        }
    }

    /**
     * AWTEventMulticaster chains listeners, so several can be registered and each is called by
     * fireChange.
     */
    public final void addChangeListener(ActionListener l) {
        listener = AWTEventMulticaster.add(listener, l);
    }

    public final void removeChangeListener(ActionListener l) {
        listener = AWTEventMulticaster.remove(listener, l);
    }

    private final void init() throws Exception {}
}
