/*
 * Checks the Resize / Scale and Rotate dialogs against the scene. The resize and rotate helpers
 * fill the dialog's fields inside a handler registered with when and press OK. The handler is
 * registered before the toolbar button that opens the dialog is clicked, and done is called after.
 * Results are read from the scene size and from items[0]. A layer from addLayer gives known
 * starting numbers: the asserts show it as width, height, colour, x, y.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import org.junit.jupiter.api.Test;

/** Resize and rotate, the image or the layer. */
class TransformTest extends EditorFixture {

    /** Resizes through the dialog: size in the units chosen, for the image or the selected layer. */
    void resize(int units, int width, int height, boolean image, int interpolation) throws Throwable {
        Answer dialog = when("Resize / Scale", d -> {
            ResizeDialog r = (ResizeDialog) d;
            r.unitsMenu.setSelectedIndex(units);
            // Proportions are turned off before the sizes are set, so each field keeps the value
            // given.
            r.proportionsCheck.setSelected(false);
            r.xSizeField.setValue(width);
            r.ySizeField.setValue(height);
            r.resizeAllRadio.setSelected(image);
            r.resizeLayerRadio.setSelected(!image);
            r.interpMenu.setSelectedIndex(interpolation);
            press(d, "OK");
        });
        edt(panel.resizeButton::doClick);
        dialog.done();
        // After OK, finalX and finalY hold the numbers typed in the chosen units, not the pixel
        // result.
        assertEquals(width, panel.resizeDialog.finalX, "the dialog keeps the size typed");
        assertEquals(height, panel.resizeDialog.finalY);
        assertEquals(image, panel.resizeDialog.resizeAll, "and the scope chosen");
    }

    @Test
    void resizesTheImageOrTheLayerByPixelsOrPercent() throws Throwable {
        Sprite layer = addLayer(50, 40, 0xffff0000, 20, 10);
        // Resizing the image to 300 by 100 scales layers by 1.5 and 0.5, so the 50 by 40 layer at
        // x 20 becomes 75 by 20 at x 30.
        resize(0, 300, 100, true, 0);
        assertEquals(300, panel.scene.getWidth());
        assertEquals(100, panel.scene.getHeight());
        assertEquals(75, panel.scene.items[0].width);
        assertEquals(20, panel.scene.items[0].height);
        assertEquals(30, panel.scene.items[0].posX);

        // Units index 1 is percent: 200 % and 50 % of 75 by 20 give 150 by 10. Only the layer is
        // resized, so the image stays 300 wide.
        resize(1, 200, 50, false, 1);
        layer = panel.scene.items[0];
        assertEquals(150, layer.width);
        assertEquals(10, layer.height);
        assertEquals(30, layer.posX, "a layer keeps its place");
        assertEquals(150, layer.image.getWidth());
        assertEquals(300, panel.scene.getWidth());

        resize(0, 70, 20, false, 0);
        assertEquals(70, panel.scene.items[0].width, "70 of 150 pixels is 46.67 %, rounded back to 70");
        assertEquals(20, panel.scene.items[0].height);
    }

    @Test
    void constrainedResizeKeepsTheProportions() throws Throwable {
        Answer dialog = when("Resize / Scale", d -> {
            ResizeDialog r = (ResizeDialog) d;
            // With proportions left on, a width of 100 on the 200 by 200 image gives a height of
            // 100 once onConstrainChanged runs. Switching to percent then shows 100 of 200 as 50.
            r.xSizeField.setValue(100);
            r.onConstrainChanged(null);
            assertEquals(100, r.ySizeField.getValue());
            r.unitsMenu.setSelectedIndex(1);
            assertEquals(50, r.xSizeField.getValue());
            press(d, "OK");
        });
        edt(panel.resizeButton::doClick);
        dialog.done();
        assertEquals(100, panel.scene.getWidth());
        assertEquals(100, panel.scene.getHeight());
    }

    void rotate(boolean left, boolean image, int angle) throws Throwable {
        Answer dialog = when("Rotate", d -> {
            RotateDialog r = (RotateDialog) d;
            r.angleSpinner.setValue(angle);
            r.leftButton.setSelected(left);
            r.rightButton.setSelected(!left);
            r.entireImageButton.setSelected(image);
            r.selectedLayerButton.setSelected(!image);
            press(d, "OK");
        });
        edt(panel.rotateButton::doClick);
        dialog.done();
    }

    @Test
    void rotatesTheLayerOrTheImageTheWayChosen() throws Throwable {
        Sprite layer = addLayer(40, 20, 0xff0000ff, 10, 10);
        // A single red pixel at the top-left corner shows where that corner ends up after each
        // turn.
        layer.image.setRGB(0, 0, 0xffff0000);
        rotate(true, false, 90);
        assertEquals(200, panel.scene.getWidth(), "a layer turns alone");
        layer = panel.scene.items[0];
        // A 90-degree turn makes the 40 by 20 layer 22 by 42 rather than 20 by 40, and the red
        // corner lands at x 1, row 40, near the bottom-left.
        assertEquals(22, layer.width);
        assertEquals(42, layer.height);
        assertEquals(new Color(255, 0, 0), new Color(layer.image.getRGB(1, 40)), "left: the top-left corner goes to the bottom");

        rotate(false, false, 90);
        rotate(false, false, 90);
        layer = panel.scene.items[0];
        int red = 0;
        // The scan index walks the pixels row by row, with x = red % width and y = red / width,
        // and stops at the first pure red. Two right turns after one left make one net right turn.
        while ((layer.image.getRGB(red % layer.width, red / layer.width) & 0xffffff) != 0xff0000) {
            red++;
        }
        assertTrue(red % layer.width > layer.width / 2 && red / layer.width < layer.height / 2,
                "right twice from left once: the corner is at the top right");

        // The width is made 300 so that rotating the whole image visibly swaps 300 by 200 to 200
        // by 300.
        edt(() -> panel.scene.setWidth(300));
        rotate(false, true, 90);
        assertEquals(200, panel.scene.getWidth());
        assertEquals(300, panel.scene.getHeight(), "the image turns as a whole");
    }
}
