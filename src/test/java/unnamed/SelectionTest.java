/*
 * Checks the three selection tools against one picture: a blue layer with a red block. Each tool
 * is switched on with its toggle and given synthetic mouse input on its own overlay component;
 * copy or cut then fills the panel's clipboard. The tests compare clipboard image sizes and layer
 * pixels, and paste adds the clipboard contents as a new layer. Copy and cut end the selection, so
 * a test toggles the tool again before its next action.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Image;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import org.junit.jupiter.api.Test;

/** Copy, cut and paste through the marquee, the lasso and the magic wand. */
class SelectionTest extends EditorFixture {

    /** A 100x100 layer at (0, 0): blue, with a red 40x30 area at (20, 10). */
    Sprite picture() throws Exception {
        Sprite layer = addLayer(100, 100, 0xff0000ff, 0, 0);
        // Columns 20 to 59 and rows 10 to 39 give 40 by 30 red pixels; no snapshot is recorded for
        // them.
        for (int y = 10; y < 40; y++) {
            for (int x = 20; x < 60; x++) {
                layer.image.setRGB(x, y, 0xffff0000);
            }
        }
        return layer;
    }

    static int width(Image image) {
        // With a null observer, getWidth returns -1 for an image whose size is not yet known.
        return image.getWidth(null);
    }

    /** The marquee frame starts at (60, 60) and is 20x20. */
    @Test
    void marqueeCopiesAndCutsTheFramedPixels() throws Exception {
        Sprite layer = picture();
        edt(panel.marqueeToggle::doClick);
        edt(panel.copyButton::doClick);
        // Copy ends the marquee, so it is toggled again before the cut.
        assertNull(panel.marqueeOverlay);
        assertEquals(20, width(panel.clipboard.getImage()));
        assertEquals(0xff0000ff, layer.image.getRGB(70, 70), "a copy leaves the layer as it is");

        edt(panel.marqueeToggle::doClick);
        edt(panel.cutButton::doClick);
        assertEquals(20, width(panel.clipboard.getImage()));
        // Inside the 60 to 80 frame the cut leaves 0, fully transparent; (50, 70) lies left of the
        // frame and stays blue.
        assertEquals(0, layer.image.getRGB(70, 70), "a cut takes the pixels out");
        assertEquals(0xff0000ff, layer.image.getRGB(50, 70));

        edt(panel.pasteButton::doClick);
        assertEquals(2, panel.scene.getCount());
        Sprite pasted = panel.scene.items[1];
        // The pasted layer goes on top at posX 0, with the clipboard's width of 20.
        assertEquals(0, pasted.posX);
        assertEquals(20, pasted.width);
        assertEquals(0xff0000ff, pasted.image.getRGB(5, 5));
    }

    @Test
    void pasteWithAnEmptyClipboardAddsNothing() throws Exception {
        picture();
        edt(panel.pasteButton::doClick);
        // Nothing has been copied, so the scene keeps its single layer.
        assertEquals(1, panel.scene.getCount());
    }

    /** Draws a closed outline around the rectangle (x1, y1)-(x2, y2) on the lasso. */
    void lasso(int x1, int y1, int x2, int y2) throws Exception {
        // Read on the test thread; the lasso toggle must already have run, or this is null.
        ImageMask mask = panel.lassoMask;
        edt(() -> {
            // Pressed at one corner and dragged round the other three, then released back on the
            // x1 column, so the path encloses the rectangle.
            mouse(mask, MouseEvent.MOUSE_PRESSED, x1, y1, 1, InputEvent.BUTTON1_DOWN_MASK);
            mouse(mask, MouseEvent.MOUSE_DRAGGED, x2, y1, 1, InputEvent.BUTTON1_DOWN_MASK);
            mouse(mask, MouseEvent.MOUSE_DRAGGED, x2, y2, 1, InputEvent.BUTTON1_DOWN_MASK);
            mouse(mask, MouseEvent.MOUSE_DRAGGED, x1, y2, 1, InputEvent.BUTTON1_DOWN_MASK);
            mouse(mask, MouseEvent.MOUSE_RELEASED, x1, y2, 1, 0);
        });
    }

    @Test
    void lassoCopiesAndCutsThePixelsInsideTheOutline() throws Exception {
        Sprite layer = picture();
        edt(panel.lassoToggle::doClick);
        // The mask takes the 100-pixel width of the selected layer.
        assertEquals(100, panel.lassoMask.getWidth());
        lasso(20, 10, 60, 40);
        edt(panel.copyButton::doClick);
        Image copy = panel.clipboard.getImage();
        // The outline round the red block copies 40 by 30, the block's own size, and the copy
        // leaves red at (30, 20).
        assertEquals(40, width(copy));
        assertEquals(30, copy.getHeight(null));
        assertEquals(0xffff0000, layer.image.getRGB(30, 20));

        edt(panel.lassoToggle::doClick);
        lasso(20, 10, 60, 40);
        edt(panel.cutButton::doClick);
        assertNull(panel.lassoMask);
        assertEquals(40, width(panel.clipboard.getImage()));
        // After the cut, (59, 39) is transparent while (60, 20) stays blue, so the right edge at x
        // 60 lies outside the selection.
        assertEquals(0, layer.image.getRGB(30, 20));
        assertEquals(0, layer.image.getRGB(59, 39));
        assertEquals(0xff0000ff, layer.image.getRGB(60, 20));
        edt(panel.pasteButton::doClick);
        // The last pixel of the pasted layer, (39, 29), is red.
        assertEquals(0xffff0000, panel.scene.items[1].image.getRGB(39, 29));
    }

    /** Picks the magic wand and clicks with it at (30, 20), in the red area. */
    void wand() throws Exception {
        edt(panel.magicWandToggle::doClick);
        FloodFillView wand = panel.floodFillView;
        // At the default zoom, (30, 20) falls inside the red block, so the wand picks that area of
        // one colour.
        edt(() -> mouse(wand, MouseEvent.MOUSE_PRESSED, 30, 20, 1, InputEvent.BUTTON1_DOWN_MASK));
    }

    @Test
    void magicWandCopiesAndCutsTheAreaOfOneColour() throws Exception {
        Sprite layer = picture();
        wand();
        edt(panel.copyButton::doClick);
        Image copy = panel.clipboard.getImage();
        assertEquals(40, width(copy));
        assertEquals(30, copy.getHeight(null));

        wand();
        edt(panel.cutButton::doClick);
        Image cut = panel.clipboard.getImage();
        assertEquals(40, width(cut));
        assertEquals(30, cut.getHeight(null));
        // The block's corners (20, 10) and (59, 39) are cleared, while (19, 10) and (60, 40), one
        // step outside, stay blue.
        assertEquals(0, layer.image.getRGB(20, 10));
        assertEquals(0, layer.image.getRGB(59, 39));
        assertEquals(0xff0000ff, layer.image.getRGB(19, 10));
        assertEquals(0xff0000ff, layer.image.getRGB(60, 40));
    }

    @Test
    void magicWandCutsAtAnyZoomAndOutlinesManyEdges() throws Exception {
        edt(() -> panel.zoomComboBox.setSelectedItem("50 %"));
        Sprite layer = picture();
        edt(panel.magicWandToggle::doClick);
        FloodFillView half = panel.floodFillView;
        // At 50 %, view (15, 10) is picture (30, 20), inside the red block, so the cut is again 40
        // wide.
        edt(() -> mouse(half, MouseEvent.MOUSE_PRESSED, 15, 10, 1, InputEvent.BUTTON1_DOWN_MASK));
        edt(panel.cutButton::doClick);
        assertEquals(40, width(panel.clipboard.getImage()));
        assertEquals(0, layer.image.getRGB(59, 39));
        assertEquals(0xff0000ff, layer.image.getRGB(60, 40));

        // white with a black dot on every other pixel of every other row: over 10000 edge points
        edt(() -> panel.zoomComboBox.setSelectedItem("100 %"));
        Sprite dots = addLayer(150, 150, 0xffffffff, 0, 0);
        for (int y = 1; y < 150; y += 2) {
            for (int x = 1; x < 150; x += 2) {
                // 75 × 75 dots, each bordered on four sides, give 22500 edge points around the
                // white area.
                dots.image.setRGB(x, y, 0xff000000);
            }
        }
        edt(panel.magicWandToggle::doClick);
        FloodFillView wand = panel.floodFillView;
        // (0, 0) is white, so the wand fills the white area that surrounds every dot.
        edt(() -> mouse(wand, MouseEvent.MOUSE_PRESSED, 0, 0, 1, InputEvent.BUTTON1_DOWN_MASK));
        assertTrue(wand.edgeCount > 10000, "edges: " + wand.edgeCount);
    }

    @Test
    void selectionToolsNeedASelectedLayer() throws Exception {
        edt(panel.lassoToggle::doClick);
        edt(panel.magicWandToggle::doClick);
        // With no layer in the scene, both toggles leave their overlays null and end unselected.
        assertNull(panel.lassoMask);
        assertNull(panel.floodFillView);
        assertTrue(!panel.lassoToggle.isSelected() && !panel.magicWandToggle.isSelected());
    }
}
