/*
 * Drives each effect button against layers of known colours and checks exact pixel values
 * afterwards. Slider dialogs are answered by slide, which sets the slider and presses OK or Cancel
 * from an Answer thread while the button's click holds the event thread. Cancel cases check that
 * the live preview is undone, including right after the history has been restarted.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import javax.swing.JSlider;

import org.junit.jupiter.api.Test;

/** Brightness, blur, sharpen, flip, grayscale, transparency, rasterize. */
class EffectTest extends EditorFixture {

    /** A layer with a white left half and a black right half. */
    Sprite edge() throws Exception {
        Sprite layer = addLayer(20, 10, 0xffffffff, 0, 0);
        for (int y = 0; y < 10; y++) {
            for (int x = 10; x < 20; x++) {
                layer.image.setRGB(x, y, 0xff000000);
            }
        }
        // The snapshot comes after the black half is painted, so the history holds the edge rather
        // than the plain white layer that addLayer recorded.
        panel.history.recordSnapshot(panel.scene);
        return layer;
    }

    static int red(Sprite layer, int x) {
        // Reads row 5 only; every test layer here is uniform down each column.
        return new Color(layer.image.getRGB(x, 5)).getRed();
    }

    /** Opens a slider dialog from button, moves its slider to value and presses button text. */
    void slide(String title, javax.swing.JButton button, int value, String press) throws Throwable {
        Answer dialog = when(title, d -> {
            find(d, JSlider.class, s -> true).setValue(value);
            press(d, press);
        });
        // The click blocks here until the dialog closes; the Answer created above is already
        // polling for the dialog.
        edt(button::doClick);
        dialog.done();
    }

    @Test
    void brightnessPreviewsAndCancelRestores() throws Throwable {
        addLayer(10, 10, 0xff646464, 0, 0);
        Answer dialog = when("Brightness/Contrast", d -> {
            ((BrightnessContrastDialog) d).brightnessSlider.setValue(50);
            // Checked inside the dialog, before Cancel: the slider change already shows in the
            // layer, 100 + 50 = 150.
            assertEquals(150, red(panel.scene.items[0], 5), "previewed in the picture");
            press(d, "Cancel");
        });
        edt(panel.brightnessButton::doClick);
        dialog.done();
        // Cancel brings back 100, and the later OK at -50 gives 100 - 50 = 50.
        assertEquals(100, red(panel.scene.items[0], 5));
        slide("Brightness/Contrast", panel.brightnessButton, -50, "OK");
        assertEquals(50, red(panel.scene.items[0], 5));
    }

    @Test
    void blurSmoothsByTheChosenSize() throws Throwable {
        edge();
        slide("Blur", panel.blurButton, 1, "Cancel");
        // After Cancel, the last white column still reads 255.
        assertEquals(255, red(panel.scene.items[0], 9));
        slide("Blur", panel.blurButton, 2, "OK");
        Sprite layer = panel.scene.items[0];
        // The expected values fit a 5-pixel window at size 2: pixel 9 covers 7 to 11, three white
        // and two black, 3 × 255 / 5 = 153; pixel 10 has two white, 102; pixel 7 covers only
        // white.
        assertEquals(153, red(layer, 9), "3 white of 5");
        assertEquals(102, red(layer, 10));
        assertEquals(255, red(layer, 7));
        assertEquals(0, red(layer, 19));
    }

    @Test
    void sharpenSteepensAnEdge() throws Throwable {
        Sprite layer = addLayer(20, 10, 0xff808080, 0, 0);
        for (int y = 0; y < 10; y++) {
            layer.image.setRGB(10, y, 0xffa0a0a0);
        }
        panel.history.recordSnapshot(panel.scene);
        slide("Sharpen", panel.sharpenButton, 5, "Cancel");
        assertEquals(0xa0, red(panel.scene.items[0], 10));
        slide("Sharpen", panel.sharpenButton, 10, "OK");
        // At size 10 the line at x 10 rises from 0xa0 to 0xe0, its neighbour at x 9 falls from
        // 0x80 to 0x60, and the flat area at x 5 stays 0x80.
        assertEquals(0xa0 + 2 * 0x20, red(panel.scene.items[0], 10));
        assertEquals(0x80 - 0x20, red(panel.scene.items[0], 9));
        assertEquals(0x80, red(panel.scene.items[0], 5));
    }

    @Test
    void flipMirrorsTheLayer() throws Exception {
        Sprite layer = addLayer(20, 10, 0xffffffff, 0, 0);
        layer.image.setRGB(1, 2, 0xffff0000);
        edt(panel.flipHorizontalButton::doClick);
        // A horizontal flip maps x to width - 1 - x, here 20 - 1 - 1 = 18; the vertical flip then
        // maps y 2 to 10 - 1 - 2 = 7.
        assertEquals(0xffff0000, panel.scene.items[0].image.getRGB(18, 2));
        edt(panel.flipVerticalButton::doClick);
        assertEquals(0xffff0000, panel.scene.items[0].image.getRGB(18, 7));
        assertEquals(20, panel.scene.items[0].image.getWidth());
    }

    @Test
    void grayscaleDropsTheColour() throws Exception {
        addLayer(10, 10, 0xffff0000, 0, 0);
        edt(panel.grayscaleButton::doClick);
        Color c = new Color(panel.scene.items[0].image.getRGB(5, 5));
        // Only the equality of the three channels is checked, not the grey level.
        assertEquals(c.getRed(), c.getGreen());
        assertEquals(c.getGreen(), c.getBlue());
    }

    @Test
    void transparencyPreviewsAndCancelRestores() throws Throwable {
        addLayer(10, 10, 0xffff0000, 0, 0);
        slide("Transparency", panel.transparencyButton, 100, "Cancel");
        // Shifting right by 24 takes the alpha byte; after OK, the slider value 100 becomes the
        // alpha.
        assertEquals(255, panel.scene.items[0].image.getRGB(5, 5) >>> 24);
        slide("Transparency", panel.transparencyButton, 100, "OK");
        assertEquals(100, panel.scene.items[0].image.getRGB(5, 5) >>> 24);
    }

    @Test
    void cancelRestoresTheLayerAlsoRightAfterADocumentIsOpened() throws Throwable {
        addLayer(10, 10, 0xff646464, 0, 0);
        slide("Transparency", panel.transparencyButton, 100, "OK");
        // opening a document restarts the history from the scene loaded
        edt(() -> panel.history.initHistory(panel.scene));
        slide("Transparency", panel.transparencyButton, 50, "Cancel");
        assertEquals(100, panel.scene.items[0].image.getRGB(5, 5) >>> 24);
        int red = red(panel.scene.items[0], 5);
        slide("Brightness/Contrast", panel.brightnessButton, 50, "Cancel");
        assertEquals(red, red(panel.scene.items[0], 5));
    }

    @Test
    void rasterizeTurnsAShapeIntoAnImage() throws Exception {
        edt(() -> panel.scene.addElement(4, 10, 10, 30, 20, 6, 2, Color.black, Color.red, 1, 0, true, "Rectangle"));
        edt(() -> panel.scene.setSelected(0));
        // Rasterize is enabled while a shape is selected and disabled once the item has become an
        // image.
        assertTrue(panel.rasterizeButton.isEnabled());
        edt(panel.rasterizeButton::doClick);
        assertTrue(panel.scene.items[0].isImage());
        assertTrue(!panel.rasterizeButton.isEnabled());
    }
}
