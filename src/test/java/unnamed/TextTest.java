/*
 * Exercises the editor panel's text tool by sending synthetic key and mouse events on the event
 * thread through edt, then checking the active text field, the scene's layers, their rendered
 * images and the undo history. The helpers type and click build those events, while count and ink
 * scan a layer's image for coloured or opaque pixels, so rendering is checked without exact pixel
 * values. Most tests turn on the text toggle, place a field with a click, type, and finish by
 * toggling again, clicking elsewhere or picking another tool.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;

import org.junit.jupiter.api.Test;

/** Text layers. */
class TextTest extends EditorFixture {

    /**
     * Sends each character as a KEY_TYPED event, then one KEY_RELEASED, as a keyboard would; the
     * size checks in the tests are taken after that release.
     */
    void type(String text) {
        ShapeSource field = panel.activeTextField;
        for (char c : text.toCharArray()) {
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
                    KeyEvent.VK_UNDEFINED, c));
        }
        field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
                KeyEvent.VK_A, 'a'));
    }

    /**
     * Sends press, release and clicked at one point with the same click count, and only the press
     * carries the left-button mask; a double-click is made by calling this with 1 and then with 2.
     */
    void click(int x, int y, int clicks) {
        mouse(panel.canvasPanel, MouseEvent.MOUSE_PRESSED, x, y, clicks, InputEvent.BUTTON1_DOWN_MASK);
        mouse(panel.canvasPanel, MouseEvent.MOUSE_RELEASED, x, y, clicks, 0);
        mouse(panel.canvasPanel, MouseEvent.MOUSE_CLICKED, x, y, clicks, 0);
    }

    /**
     * Counts pixels that are more than half opaque and whose colour matches rgb exactly, so
     * anti-aliased edges in other shades are not counted; count(img, 0xff0000) counts only pure
     * red pixels.
     */
    static int count(BufferedImage image, int rgb) {
        int n = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                Color c = new Color(image.getRGB(x, y), true);
                // new Color(rgb) ignores the top byte and is opaque, and c is rebuilt without its
                // alpha, so only red, green and blue are compared.
                if (c.getAlpha() > 128 && new Color(rgb).equals(new Color(c.getRed(), c.getGreen(), c.getBlue()))) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    void textLayerIsTypedStyledFinishedAndEditedAgain() throws Exception {
        edt(panel.textToggle::doClick);
        assertTrue(panel.textToolBar.isVisible());
        edt(() -> click(30, 40, 1));
        ShapeSource field = panel.activeTextField;
        assertSame(panel.canvasPanel, field.getParent());
        edt(() -> type("Hello"));
        assertEquals("Hello", field.getText());
        // The width is saved before more text is typed, so growth can be checked.
        int narrow = field.getWidth();
        edt(() -> type(" wide world"));
        assertTrue(field.getWidth() > narrow, "the field grows with the text");
        int small = field.getHeight();

        // The colour is set directly on the panel, so no colour chooser opens.
        edt(() -> {
            panel.textColor = Color.red;
            panel.fontSizeComboBox.setSelectedItem("40");
            panel.boldToggle.doClick();
            panel.underlineToggle.doClick();
        });
        AttributeSet style = field.getStyledDocument().getParagraphElement(0).getAttributes();
        assertTrue(StyleConstants.isBold(style) && StyleConstants.isUnderline(style));
        assertEquals(40, StyleConstants.getFontSize(style));
        assertEquals(Color.red, StyleConstants.getForeground(style));
        assertTrue(field.getHeight() > small, "the field fits the larger text");

        // Toggling the tool off finishes the text: the field leaves the canvas and one text layer
        // stays at the click's x of 30.
        edt(panel.textToggle::doClick);
        assertNull(panel.activeTextField);
        assertNull(field.getParent());
        assertEquals(1, panel.scene.getCount());
        Sprite layer = panel.scene.items[0];
        assertEquals(Sprite.TYPE_TEXT, layer.getKind());
        assertEquals(30, layer.posX);
        // Any count above 100 passes, so small rendering differences between fonts do not matter.
        assertTrue(count(layer.image, 0xff0000) > 100, "the layer's image holds the red text");
        assertFalse(panel.textToolBar.isVisible());

        // a double-click edits it again, and a click elsewhere finishes
        edt(() -> {
            // A single click and then a click count of 2 inside the finished text, which starts at
            // (30, 40), make the double-click.
            click(35, 45, 1);
            click(35, 45, 2);
        });
        assertSame(field, panel.activeTextField);
        assertSame(panel.canvasPanel, field.getParent());
        assertTrue(panel.boldToggle.isSelected(), "the layer's style is loaded");
        edt(() -> {
            // The caret goes to the end so that "!" is added after the existing text.
            field.setCaretPosition(field.getDocument().getLength());
            type("!");
        });
        // (190, 190) lies outside the layer, so this click finishes editing.
        edt(() -> click(190, 190, 1));
        assertNull(panel.activeTextField);
        assertEquals("Hello wide world!", layer.editor.getText());
        // edited again, and finished by the text button
        edt(() -> click(35, 45, 2));
        assertSame(field, panel.activeTextField);
        edt(panel.textToggle::doClick);
        assertNull(field.getParent());
        edt(panel.textToggle::doClick);
        edt(() -> click(30, 150, 1));
        ShapeSource empty = panel.activeTextField;
        // The caret colour is saved before the anti-alias change so it can be compared after the
        // field closes.
        Color caret = empty.getCaretColor();
        edt(() -> panel.textAntiAliasCheckBox.doClick());
        assertFalse(panel.activeTextField.antiAlias);
        // The empty field already has its own layer, items[1], while it is being edited.
        assertFalse(panel.scene.items[1].antialias);
        edt(() -> panel.selectTool(ImageEditorPanel.TOOL_SELECT));
        assertNull(panel.activeTextField);
        assertEquals(1, panel.scene.getCount(), "another tool drops the empty text");
        assertEquals(caret, empty.getCaretColor(), "the field's caret shows again");
    }

    /** Left and right ends of the opaque pixels in rows from to to - 1; none gives {MAX, -1}. */
    static int[] ink(BufferedImage image, int from, int to) {
        // {MAX_VALUE, -1} stays as it is when no row in the range has an opaque pixel, so a right
        // end below 0 means a blank range.
        int[] ends = { Integer.MAX_VALUE, -1 };
        for (int y = from; y < to; y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // The unsigned shift takes the alpha byte as 0 to 255.
                if (image.getRGB(x, y) >>> 24 > 128) {
                    ends[0] = Math.min(ends[0], x);
                    ends[1] = Math.max(ends[1], x);
                }
            }
        }
        return ends;
    }

    @Test
    void finishedTextKeepsItsPlaceAtZoomItsLinesAndItsAlignment() throws Exception {
        // At 200 % zoom, screen point (100, 80) is picture point (50, 40).
        edt(() -> panel.zoomComboBox.setSelectedItem("200 %"));
        edt(panel.textToggle::doClick);
        edt(() -> click(100, 80, 1));
        assertEquals(50, panel.scene.items[0].posX, "the click in picture pixels");
        assertEquals(40, panel.scene.items[0].posY);
        edt(() -> {
            type("Hi");
            ShapeSource field = panel.activeTextField;
            // Enter is sent as KEY_PRESSED, not typed, and it starts the second line.
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                    KeyEvent.VK_ENTER, '\n'));
            type("Wide line");
            panel.alignCenterToggle.doClick();
        });
        edt(panel.textToggle::doClick);
        Sprite layer = panel.scene.items[0];
        assertEquals(50, layer.posX);
        // gap first skips the blank rows at the top, then the rows of the first line, and stops at
        // the first empty row below it; this needs at least one blank row between the lines.
        int gap = 0;
        while (ink(layer.image, gap, gap + 1)[1] < 0) {
            gap++;
        }
        while (ink(layer.image, gap, gap + 1)[1] >= 0) {
            gap++;
        }
        int[] first = ink(layer.image, 0, gap);
        int[] second = ink(layer.image, gap, layer.image.getHeight());
        assertTrue(second[1] > 0, "the second line is below the first");
        // The short line "Hi" must start more than 5 pixels to the right of the long line.
        assertTrue(first[0] > second[0] + 5, "the short line is centred over the long one");
        // Each sum of two ends is twice a line's centre, so a delta of 6 lets the centres differ
        // by up to 3 pixels.
        assertEquals(first[0] + first[1], second[0] + second[1], 6, "both centres in the middle");
    }

    @Test
    void undoOfAStyleKeepsTheOtherTextLayerAndACancelledColourKeepsTheColour() throws Throwable {
        edt(panel.textToggle::doClick);
        edt(() -> click(30, 40, 1));
        edt(() -> type("First"));
        edt(panel.textToggle::doClick);
        edt(panel.textToggle::doClick);
        edt(() -> click(30, 150, 1));
        edt(() -> type("Second"));
        // Answers the dialog with this title by pressing Cancel; done is called once the button
        // click has returned.
        Answer chooser = when("Color selecting ", d -> press(d, "Cancel"));
        edt(panel.fontColorButton::doClick);
        chooser.done();
        assertEquals(Color.black, panel.textColor);
        edt(panel.boldToggle::doClick);
        // The undo after bold on the second field must leave the first layer's text as it was.
        edt(panel.undoButton::doClick);
        assertEquals("First", panel.scene.items[0].editor.getText());
    }

    @Test
    void undoStepsBackThroughTheTextEdits() throws Exception {
        edt(panel.textToggle::doClick);
        edt(() -> click(30, 40, 1));
        edt(() -> type("Undo me"));
        edt(panel.boldToggle::doClick);
        edt(panel.textToggle::doClick);
        assertEquals(1, panel.scene.getCount());
        // At most four undos, stopping as soon as the scene is empty; the four redos below must
        // bring the layer back.
        for (int i = 0; i < 4 && panel.scene.getCount() > 0; i++) {
            edt(panel.undoButton::doClick);
        }
        assertEquals(0, panel.scene.getCount());
        edt(panel.redoButton::doClick);
        edt(panel.redoButton::doClick);
        edt(panel.redoButton::doClick);
        edt(panel.redoButton::doClick);
        assertEquals(1, panel.scene.getCount());
    }

    @Test
    void aStyleEntryOfALaterTextLayerLeavesTheFullHistoryWorking() throws Exception {
        // The bitmap layer comes first, so the text layer is items[1].
        addLayer(20, 10, 0xffff0000, 0, 0);
        edt(panel.textToggle::doClick);
        edt(() -> click(30, 40, 1));
        edt(() -> type("Late"));
        edt(panel.boldToggle::doClick);
        edt(panel.textToggle::doClick);
        for (int i = 0; i < 10; i++) {
            edt(panel.flipHorizontalButton::doClick);
        }
        // Ten flips leave the history cursor at 9, and one undo moves it back to 8 with the text
        // layer still in place.
        assertEquals(9, panel.history.cursor);
        edt(panel.undoButton::doClick);
        assertEquals(8, panel.history.cursor);
        assertEquals(Sprite.TYPE_TEXT, panel.scene.items[1].getKind());
    }
}
