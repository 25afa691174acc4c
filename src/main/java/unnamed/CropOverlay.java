/*
 * Shows a red crop rectangle over a parent, with square handles at its corners, that can be
 * dragged and resized. The component extends MARGIN pixels past each side of the rectangle, so the
 * rectangle always spans MARGIN to width minus MARGIN in local coordinates. Moving or resizing it
 * therefore means changing the component's bounds. mouseMoved picks the drag mode from where the
 * pointer hovers and mouseDragged then applies that mode, so a hover must come before a drag.
 * getScaledBounds turns the rectangle back into unscaled parent coordinates by dividing by scale.
 */
package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;

public class CropOverlay extends JComponent {
    public final static int MODE_TOP_LEFT = 1;
    public final static int MODE_BOTTOM_LEFT = 2;
    public final static int MODE_TOP_RIGHT = 3;
    public final static int MODE_BOTTOM_RIGHT = 4;
    public final static int MODE_MOVE = 5;
    public final static int MODE_RESERVED_6 = 6;
    public final static int MODE_RESERVED_7 = 7;
    public final static int MODE_RESERVED_8 = 8;
    public final static int MODE_RESERVED_9 = 9;
    public final static int MODE_NONE = 10;
    /**
     * Static, so the mode chosen by hovering over one overlay is shared by every instance.
     */
    private static int dragMode;
    /**
     * Pointer position inside the rectangle, recorded by mouseMoved; MODE_MOVE drags shift the
     * component by the pointer's distance from it.
     */
    private Point lastPoint;

    private final static int HANDLE_RADIUS = 3;
    public final static int MARGIN = 100;

    /**
     * Divisor that getScaledBounds applies to turn parent coordinates into unscaled ones.
     */
    public float scale;

    /**
     * x and y place the crop rectangle's top-left corner in parent coordinates. The
     * rectangle starts 20 by 20 inside a 220 by 220 component.
     */
    public CropOverlay(int x, int y, float scale) {
        super();
        this.scale = scale;
        this.setOpaque(false);
        addMouseMotionListener(new DragListener());
        addMouseListener(new PressListener());
        // Example: x 50, y 30 gives bounds (-50, -70, 220, 220), which puts the rectangle's
        // top-left at (50, 30) in the parent.
        setBounds(x - MARGIN, y - MARGIN, MARGIN * 2 + 20, MARGIN * 2 + 20);
        dragMode = MODE_MOVE;
    }

    @Override
    public final void paintComponent(Graphics g) {
        g.setColor(new Color(255, 0, 0, 255));
        Rectangle bounds = this.getBounds();
        int left = MARGIN;
        int top = MARGIN;
        int right = (int)bounds.getWidth() - MARGIN;
        int bottom = (int)bounds.getHeight() - MARGIN;
        g.drawRect(left, top, right - left, bottom - top);
        // Each handle is a 7 by 7 square centred on its corner: HANDLE_RADIUS pixels each way plus
        // the corner pixel. mouseMoved hit-tests the same span.
        g.fillRect(left - HANDLE_RADIUS, top - HANDLE_RADIUS, HANDLE_RADIUS * 2 + 1, HANDLE_RADIUS * 2 + 1);
        g.fillRect(right - HANDLE_RADIUS, top - HANDLE_RADIUS, HANDLE_RADIUS * 2 + 1, HANDLE_RADIUS * 2 + 1);
        g.fillRect(right - HANDLE_RADIUS, bottom - HANDLE_RADIUS, HANDLE_RADIUS * 2 + 1, HANDLE_RADIUS * 2 + 1);
        g.fillRect(left - HANDLE_RADIUS, bottom - HANDLE_RADIUS, HANDLE_RADIUS * 2 + 1, HANDLE_RADIUS * 2 + 1);
    }

    public final Rectangle getScaledBounds() {
        Rectangle retval = new Rectangle();
        Rectangle bounds = this.getBounds();
        // Example: bounds (-50, -70, 220, 220) at scale 2 give (25, 15, 10, 10), which is the 20
        // by 20 rectangle at (50, 30) halved.
        retval.setBounds((int)((bounds.getX() + MARGIN) / scale), (int)((bounds.getY() + MARGIN) / scale), (int)((bounds.getWidth() - MARGIN * 2) / scale), (int)((bounds.getHeight() - MARGIN * 2) / scale));
        return retval;
    }

    private class DragListener extends MouseMotionAdapter {
        @Override
        public final void mouseDragged(MouseEvent e) {
            Rectangle bounds = getBounds();
            int xpos = e.getX();
            int ypos = e.getY();
            switch (dragMode) {
                case MODE_TOP_LEFT:
                    // Shifts the origin by the pointer's offset from MARGIN and shrinks the size
                    // by the same amount, so the bottom-right stays put and the top-left lands
                    // under the pointer. For example, a pointer at x 110 moves x by 10 and narrows
                    // the width by 10.
                    setBounds((int)bounds.getX() + e.getX() - MARGIN, (int)bounds.getY() + e.getY() - MARGIN, (int)bounds.getWidth() - e.getX() + MARGIN, (int)bounds.getHeight() - e.getY() + MARGIN);
                    break;
                case MODE_BOTTOM_LEFT:
                    setBounds((int)bounds.getX() + e.getX() - MARGIN, (int)bounds.getY(), (int)bounds.getWidth() - e.getX() + MARGIN, e.getY() + MARGIN);
                    break;
                case MODE_TOP_RIGHT:
                    setBounds((int)bounds.getX(), (int)bounds.getY() + e.getY() - MARGIN, e.getX() + MARGIN, (int)bounds.getHeight() - e.getY() + MARGIN);
                    break;
                case MODE_BOTTOM_RIGHT:
                    // The new size puts width minus MARGIN under the pointer: a pointer at (130,
                    // 125) gives a size of 230 by 225, so the bottom-right corner sits at (130,
                    // 125).
                    setBounds((int)bounds.getX(), (int)bounds.getY(), e.getX() + MARGIN, e.getY() + MARGIN);
                    break;
                case MODE_MOVE:
                    // lastPoint is not updated here, because moving the component by the pointer's
                    // delta puts the pointer back at lastPoint in local coordinates.
                    setLocation((int)bounds.getX() + xpos - lastPoint.x, (int)bounds.getY() + ypos - lastPoint.y);
                    break;
                default:
                    break;
            }
        }

        @Override
        public final void mouseMoved(MouseEvent e) {
            Rectangle bounds = getBounds();
            int xpos = e.getX();
            int ypos = e.getY();

            int left = MARGIN;
            int top = MARGIN;
            int right = (int)bounds.getWidth() - MARGIN;
            int bottom = (int)bounds.getHeight() - MARGIN;
            // The handles are tested in this order, so where they overlap on a tiny rectangle the
            // bottom-right wins, then top-left, bottom-left and top-right. Inside the rectangle
            // but off the handles means move; outside it means none.
            if (xpos >= right - HANDLE_RADIUS && xpos <= right + HANDLE_RADIUS
             && ypos >= bottom - HANDLE_RADIUS && ypos <= bottom + HANDLE_RADIUS) {
                dragMode = MODE_BOTTOM_RIGHT;
                setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
            } else if (xpos >= left - HANDLE_RADIUS && xpos <= left + HANDLE_RADIUS
                    && ypos >= top - HANDLE_RADIUS && ypos <= top + HANDLE_RADIUS) {
                dragMode = MODE_TOP_LEFT;
                setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
            } else if (xpos >= left - HANDLE_RADIUS && xpos <= left + HANDLE_RADIUS
                    && ypos >= bottom - HANDLE_RADIUS && ypos <= bottom + HANDLE_RADIUS) {
                dragMode = MODE_BOTTOM_LEFT;
                setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
            } else if (xpos >= right - HANDLE_RADIUS && xpos <= right + HANDLE_RADIUS
                    && ypos >= top - HANDLE_RADIUS && ypos <= top + HANDLE_RADIUS) {
                dragMode = MODE_TOP_RIGHT;
                setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
            } else if (xpos >= left && xpos <= right
                    && ypos >= top && ypos <= bottom) {
                lastPoint = e.getPoint();
                dragMode = MODE_MOVE;
                setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
            } else {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                dragMode = MODE_NONE;
            }
        }
    }

    private class PressListener extends MouseAdapter {
        @Override
        public final void mousePressed(MouseEvent e) {}
    }
}
