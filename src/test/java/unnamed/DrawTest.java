/*
 * Tests for the drawing tools, run on the event thread through the fixture's edt helper. They pick
 * a tool by clicking its toggle, set the options bar, drag across the canvas panel and then check
 * the resulting layer's fields and pixels. Shape styles are set through the panel's controls and
 * read back from the selected sprite, so the tests check both directions of that link.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/** Shapes, paintbrush and eraser, shadow. */
class DrawTest extends EditorFixture {

    @Test
    void drawsShapesAndRestylesTheSelectedOne() throws Exception {
        edt(panel.rectangleToggle::doClick);
        assertTrue(panel.shapeOptionsBar.isVisible());
        edt(() -> {
            panel.lineWidthField.setValue(2);
            panel.fillShapeCheckBox.doClick();
            panel.fillColor = Color.red;
            // The drag runs from (50, 40) back to (10, 10), so the shape must be built from the
            // corner points whichever way the drag goes.
            drag(panel.canvasPanel, 50, 40, 10, 10);
        });
        assertEquals(1, panel.scene.getCount());
        Sprite rectangle = panel.scene.items[0];
        assertEquals(4, rectangle.getKind());
        assertEquals(9, rectangle.posX);
        // The layer reaches past the dragged box to hold the 2-pixel line, starting at 9 rather
        // than 10 and 43 wide for a 40-pixel drag.
        assertEquals(43, rectangle.width);
        assertEquals(0xffff0000, rectangle.image.getRGB(20, 15));
        assertEquals(0xff000000, rectangle.image.getRGB(1, 15), "the black line");

        edt(() -> {
            panel.lineColor = Color.blue;
            panel.lineWidthField.setValue(6);
            // With the rectangle still selected, each control change restyles it.
            panel.lineStyleComboBox.setSelectedItem(2);
        });
        assertEquals(6, rectangle.strokeWidth);
        assertEquals(2, rectangle.dashStyle);
        assertEquals(Color.blue, rectangle.foreColor);

        edt(panel.ellipseToggle::doClick);
        edt(() -> {
            // The rectangle is deselected first, so setting the width to 1 for the ellipse leaves
            // the rectangle at 6.
            panel.scene.setSelected(-1);
            panel.lineWidthField.setValue(1);
            drag(panel.canvasPanel, 100, 100, 140, 120);
        });
        assertEquals(5, panel.scene.items[1].getKind());
        edt(() -> panel.scene.setSelected(0));
        assertEquals(6, panel.lineWidthField.getValue(), "the selected shape's style is loaded");
        assertEquals(Color.blue, panel.lineColor);
        assertEquals(6, panel.scene.items[0].strokeWidth);
    }

    @Test
    void dottedStyleDrawsDots() throws Exception {
        edt(() -> panel.scene.addElement(3, 0, 0, 40, 1, 6, 1, Color.black, Color.black, 2, 0, false, "Line"));
        Sprite sprite = panel.scene.items[0];
        // Anti-aliasing is turned off and the image redrawn, so each pixel is either dot or gap.
        sprite.antialias = false;
        sprite.refreshImage();
        BufferedImage line = sprite.image;
        // the dotted pattern { 0, 2 }: a dot every second pixel
        for (int x = 0; x < 12; x++) {
            assertTrue(line.getRGB(x, 0) != line.getRGB(x + 1, 0), "at " + x);
        }
    }

    @Test
    void paintbrushAndEraserDrawOnTheLayer() throws Exception {
        Sprite layer = addLayer(100, 100, 0xffffffff, 0, 0);
        edt(panel.paintbrushToggle::doClick);
        assertTrue(panel.strokeBar.isVisible());
        edt(() -> {
            panel.strokeSizeField.setValue(5);
            panel.strokeShapeComboBox.setSelectedIndex(1);
            drag(panel.canvasPanel, 20, 20, 40, 20);
        });
        // The 5-pixel brush along y 20 reaches y 22 but not y 23.
        assertEquals(0xff000000, layer.image.getRGB(30, 22));
        assertEquals(0xffffffff, layer.image.getRGB(30, 23));
        edt(panel.eraserToggle::doClick);
        assertFalse(panel.paintbrushToggle.isSelected());
        edt(() -> drag(panel.canvasPanel, 60, 60, 60, 70));
        // The eraser leaves fully transparent pixels, and only along its own stroke.
        assertEquals(0, layer.image.getRGB(60, 65));
        assertEquals(0xffffffff, layer.image.getRGB(70, 65));
    }

    @Test
    void shadowFollowsItsOffsetColourAndOpacity() throws Exception {
        Sprite layer = addLayer(20, 20, 0xffff0000, 50, 50);
        edt(() -> {
            panel.shadowCheckBox.setSelected(true);
            panel.toggleShadow(null);
        });
        assertTrue(layer.shadowed);
        // Turning the shadow on gives a default x offset of -5.
        assertEquals(-5, layer.shadowDx);
        edt(() -> {
            panel.xOffsetSpinner.setValue(7);
            panel.shadowOpacitySlider.setValue(100);
        });
        assertEquals(7, layer.shadowDx);
        BufferedImage canvas = new BufferedImage(200, 200, BufferedImage.TYPE_INT_ARGB);
        panel.scene.paint(canvas.getGraphics(), null, 1f, false, false);
        Color shadow = new Color(canvas.getRGB(75, 48), true);
        // The shadow pixel's alpha equals the opacity slider's value of 100.
        assertEquals(100, shadow.getAlpha(), "the shadow at its opacity");
        assertEquals(Color.black, new Color(shadow.getRed(), shadow.getGreen(), shadow.getBlue()));
        assertEquals(0xffff0000, canvas.getRGB(60, 60));
        edt(() -> {
            panel.shadowCheckBox.setSelected(false);
            panel.toggleShadow(null);
        });
        assertFalse(layer.shadowed);
    }
}
