/*
 * Exercises the panel's history and layer handling through its buttons, synthetic mouse drags on
 * the canvas, key presses on the toolbar and the layers window. Each test starts from an empty
 * scene whose first history state is empty. Most tests pair an edit with undo and redo to check
 * that recorded snapshots or layer moves restore positions, sizes, pixels and order. The rest
 * check zoom factors against the canvas width, the fixBase parameter and the crop frame.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.junit.jupiter.api.Test;

/** Undo, zoom, layers, keys, mouse and crop. */
class LayerTest extends EditorFixture {

    @Test
    void undoAndRedoStepThroughTheEdits() throws Exception {
        Sprite layer = addLayer(20, 10, 0xffff0000, 0, 0);
        layer.image.setRGB(0, 0, 0xff0000ff);
        // Recorded directly, which gives a separate state holding the blue pixel before the flip.
        panel.history.recordSnapshot(panel.scene);
        edt(panel.flipHorizontalButton::doClick);
        assertEquals(0xff0000ff, panel.scene.items[0].image.getRGB(19, 0));
        edt(panel.undoButton::doClick);
        assertEquals(0xff0000ff, panel.scene.items[0].image.getRGB(0, 0));
        edt(panel.redoButton::doClick);
        assertEquals(0xff0000ff, panel.scene.items[0].image.getRGB(19, 0));
        edt(panel.undoButton::doClick);
        edt(panel.undoButton::doClick);
        edt(panel.undoButton::doClick);
        // The three undos step back through the flip, the pixel edit and the added layer, ending
        // at the empty state recorded when the applet started.
        assertEquals(0, panel.scene.getCount(), "back to the empty start");
    }

    @Test
    void undoAndRedoRestoreMouseResizesAndLayerOrder() throws Exception {
        addLayer(80, 60, 0xffff0000, 20, 20);
        // The drag starts on (99, 79), the bottom-right corner of the 80x60 layer at (20, 20), so
        // it resizes: the width becomes 80 + 20 = 100.
        edt(() -> drag(panel.canvasPanel, 99, 79, 119, 89));
        assertEquals(70, panel.scene.items[0].height, "60 * 70 / 60 rounds to 70");
        // The second drag starts on the new corner (119, 89) and adds 20 again, giving 120 wide
        // and 80 high.
        edt(() -> drag(panel.canvasPanel, 119, 89, 139, 99));
        assertEquals(120, panel.scene.items[0].width);
        edt(panel.undoButton::doClick);
        assertEquals(100, panel.scene.items[0].width);
        // After undo the image itself is 70 high again, so the snapshot holds the resized pixels
        // and not only the size fields.
        assertEquals(70, panel.scene.items[0].image.getHeight());
        edt(panel.redoButton::doClick);
        assertEquals(120, panel.scene.items[0].width);
        assertEquals(80, panel.scene.items[0].image.getHeight());

        addLayer(10, 10, 0xff00ff00, 0, 0);
        addLayer(10, 10, 0xff0000ff, 0, 0);
        // Two downward moves take the blue top layer from index 2 to 0; one undo puts it back at
        // 1, because each move is its own history step.
        edt(panel.layerDownButton::doClick);
        edt(panel.layerDownButton::doClick);
        edt(panel.undoButton::doClick);
        assertEquals(0xff0000ff, panel.scene.items[1].image.getRGB(0, 0), "one step back up");
        edt(panel.redoButton::doClick);
        assertEquals(0xff0000ff, panel.scene.items[0].image.getRGB(0, 0), "at the bottom again");
        edt(panel.layerUpButton::doClick);
        edt(panel.undoButton::doClick);
        // Undo after layerUp removes only that step, leaving blue at index 0.
        assertEquals(0xff0000ff, panel.scene.items[0].image.getRGB(0, 0), "the forward step undone");
    }

    @Test
    void undoKeepsOnlyTheLatestStatesOnceTheHistoryIsFull() throws Exception {
        Sprite layer = addLayer(20, 10, 0xffff0000, 0, 0);
        for (int i = 1; i <= 12; i++) {
            // Fourteen states are recorded in all: the empty start, the added layer and twelve
            // positions; with ten kept, posX 3 to 12 remain and the cursor ends at 9.
            layer.posX = i;
            panel.history.recordSnapshot(panel.scene);
        }
        assertEquals(9, panel.history.cursor);
        for (int i = 0; i < 20; i++) {
            // Twenty undos are more than the ten states kept; undos at cursor 0 change nothing.
            edt(panel.undoButton::doClick);
        }
        assertEquals(0, panel.history.cursor);
        assertEquals(3, panel.scene.items[0].posX, "the oldest state kept");
    }

    @Test
    void zoomScalesTheCanvas() throws Exception {
        edt(() -> panel.zoomComboBox.setSelectedItem("200 %"));
        assertEquals(2f, panel.zoomFactor);
        // At 200 % the canvas is 400 wide, so the scene is 200 wide; 25 % gives 50.
        assertEquals(400, panel.canvasPanel.getWidth());
        edt(() -> panel.zoomComboBox.setSelectedItem("25 %"));
        assertEquals(50, panel.canvasPanel.getWidth());
        edt(() -> panel.zoomComboBox.setSelectedItem("Fit to Width"));
        // Fit to Width divides the viewport width less 10 by 200; Fit to Window takes the smaller
        // of width and height over 200, so the test assumes a 200x200 scene.
        int width = panel.canvasScroll.getViewportBorderBounds().width - 10;
        assertEquals(width / 200f, panel.zoomFactor, 0.001);
        edt(() -> panel.zoomComboBox.setSelectedItem("Fit to Window"));
        int height = panel.canvasScroll.getViewportBorderBounds().height - 10;
        assertEquals(Math.min(width, height) / 200f, panel.zoomFactor, 0.001);
    }

    @Test
    void layersWindowOrdersSelectsAndDeletesLayers() throws Exception {
        Sprite a = addLayer(10, 10, 0xffff0000, 0, 0);
        Sprite b = addLayer(10, 10, 0xff00ff00, 0, 0);
        Sprite c = addLayer(10, 10, 0xff0000ff, 0, 0);
        edt(panel.layersButton::doClick);
        LayersWindow window = panel.layersDialog;
        assertTrue(window.isShowing());
        edt(() -> window.layerList.setSelectedIndex(2));
        assertEquals(0, panel.scene.getSelected(), "the bottom row is layer 0");
        // Each button moves the selected layer a in turn: forward one to index 1, to the front at
        // 2, back one to 1, then to the back at 0.
        edt(window.bringForwardButton::doClick);
        assertSame(a, panel.scene.items[1]);
        edt(window.bringToFrontButton::doClick);
        assertSame(a, panel.scene.items[2]);
        edt(window.sendBackButton::doClick);
        assertSame(a, panel.scene.items[1]);
        edt(window.sendToBackButton::doClick);
        assertSame(a, panel.scene.items[0]);
        // Delete removes a, now at index 0, and leaves b and c in their order.
        edt(window.deleteButton::doClick);
        assertEquals(2, panel.scene.getCount());
        assertSame(b, panel.scene.items[0]);
        assertSame(c, panel.scene.items[1]);
        edt(window.closeButton::doClick);
        assertFalse(window.isShowing());
    }

    @Test
    void layersWindowMovesAreUndoneOneByOneAndNeedASelectedRow() throws Exception {
        Sprite a = addLayer(10, 10, 0xffff0000, 0, 0);
        addLayer(10, 10, 0xff00ff00, 0, 0);
        addLayer(10, 10, 0xff0000ff, 0, 0);
        edt(panel.layersButton::doClick);
        LayersWindow window = panel.layersDialog;
        edt(() -> window.layerList.setSelectedIndex(2));
        edt(window.bringToFrontButton::doClick);
        assertSame(a, panel.scene.items[2]);
        edt(panel.undoButton::doClick);
        assertEquals(3, panel.scene.getCount(), "only the move is undone");
        assertEquals(0xffff0000, panel.scene.items[0].image.getRGB(0, 0));

        edt(() -> window.layerList.setSelectedIndex(2));
        // Selecting and then clearing leaves no row chosen, and the buttons that follow must leave
        // the scene alone even though the scene still has a selected layer.
        edt(() -> window.layerList.clearSelection());
        edt(window.sendBackButton::doClick);
        edt(window.sendToBackButton::doClick);
        edt(window.deleteButton::doClick);
        assertEquals(3, panel.scene.getCount(), "no row, nothing deleted");
        assertEquals(0, panel.scene.getSelected(), "no row, nothing moved");
        assertEquals(0xffff0000, panel.scene.items[0].image.getRGB(0, 0));
    }

    @Test
    void undoOfARecordedLayerMoveStepsBackOnce() throws Exception {
        addLayer(10, 10, 0xffff0000, 0, 0);
        addLayer(10, 10, 0xff00ff00, 0, 0);
        addLayer(10, 10, 0xff0000ff, 0, 0);
        edt(() -> {
            for (int i = 0; i < 2; i++) {
                // Two moveUp calls take the selected blue layer from index 2 to 0, each recorded
                // as its own KIND_MOVE_UP action; one undo returns it to index 1.
                panel.scene.moveUp(panel.scene.selected);
                panel.history.recordAction(UndoHistory.HistoryEntry.KIND_MOVE_UP, panel.scene);
            }
        });
        assertEquals(0xff0000ff, panel.scene.items[0].image.getRGB(0, 0));
        edt(panel.undoButton::doClick);
        assertEquals(0xff0000ff, panel.scene.items[1].image.getRGB(0, 0), "one step back up");
    }

    @Test
    void layersWindowActsOnTheSceneShownAfterAnUndo() throws Exception {
        addLayer(10, 10, 0xffff0000, 0, 0);
        addLayer(10, 10, 0xff00ff00, 0, 0);
        // Undo removes the second layer; the window opened afterwards must list the one-layer
        // scene, so deleting row 0 empties it.
        edt(panel.undoButton::doClick);
        assertEquals(1, panel.scene.getCount());
        edt(panel.layersButton::doClick);
        edt(() -> panel.layersDialog.layerList.setSelectedIndex(0));
        edt(panel.layersDialog.deleteButton::doClick);
        assertEquals(0, panel.scene.getCount());
    }

    @Test
    void layerButtonsAndKeysMoveNudgeAndDelete() throws Exception {
        Sprite a = addLayer(10, 10, 0xffff0000, 20, 30);
        Sprite b = addLayer(10, 10, 0xff00ff00, 0, 0);
        // layerDown puts the selected b below a, and layerUp puts it back on top.
        edt(panel.layerDownButton::doClick);
        assertSame(b, panel.scene.items[0]);
        edt(panel.layerUpButton::doClick);
        assertSame(b, panel.scene.items[1]);
        edt(() -> panel.scene.setSelected(0));
        // Each arrow key nudges the selected layer one pixel: (20, 30) becomes (21, 31).
        edt(() -> key(KeyEvent.VK_RIGHT));
        edt(() -> key(KeyEvent.VK_DOWN));
        assertEquals(21, a.posX);
        assertEquals(31, a.posY);
        // Delete removes the selected layer a; the button then removes b.
        edt(() -> key(KeyEvent.VK_DELETE));
        assertEquals(1, panel.scene.getCount());
        assertSame(b, panel.scene.items[0]);
        edt(panel.deleteLayerButton::doClick);
        assertEquals(0, panel.scene.getCount());
    }

    @Test
    void mouseMovesAndResizesTheSelectedLayer() throws Exception {
        Sprite layer = addLayer(100, 50, 0xffff0000, 20, 20);
        // Pressed inside the layer away from its handles, so the drag of (10, 5) moves it from
        // (20, 20) to (30, 25).
        edt(() -> drag(panel.canvasPanel, 50, 40, 60, 45));
        assertEquals(30, layer.posX);
        assertEquals(25, layer.posY);
        // se handle at (129, 74)
        edt(() -> drag(panel.canvasPanel, 129, 74, 149, 84));
        // Dragging the handle by (20, 10) takes the size from 100x50 to 120x60.
        assertEquals(120, layer.width);
        assertEquals(60, layer.height);
        assertEquals(120, layer.image.getWidth(), "the image follows the new size");
        // w handle with Shift keeps the proportions
        edt(() -> key(KeyEvent.VK_SHIFT));
        // (30, 55) is the w handle: the left edge is at x 30, halfway down from 25 to 85. Dragging
        // it 30 to the left gives a width of 150.
        edt(() -> drag(panel.canvasPanel, 30, 55, 0, 55));
        assertEquals(150, layer.width);
        assertEquals(60, layer.height, "the w handle moves the left edge only");
        // The nw handle at (0, 25) is dragged by (-30, -15): the width becomes 180, and Shift
        // keeps the height at 180 × 60 / 150 = 72.
        edt(() -> drag(panel.canvasPanel, 0, 25, -30, 10));
        assertEquals(180, layer.width);
        assertEquals(72, layer.height, "the nw handle with Shift keeps the proportions");
    }

    @Test
    void fixBasePinsLayerZero() throws Exception {
        // The restart makes the stub return the new fixBase value when init reads it.
        stopApplet();
        fixBase = "true";
        startApplet();
        assertTrue(applet.fixBase);
        Sprite base = addLayer(100, 50, 0xffff0000, 20, 20);
        // Neither the drag nor the Left key moves layer 0 while fixBase is true.
        edt(() -> drag(panel.canvasPanel, 50, 40, 60, 45));
        edt(() -> key(KeyEvent.VK_LEFT));
        assertEquals(20, base.posX);
        assertEquals(20, base.posY);
    }

    @Test
    void cropKeepsWhatIsInsideTheFrame() throws Exception {
        addLayer(100, 100, 0xffff0000, 0, 0);
        edt(panel.cropToggle::doClick);
        CropOverlay frame = panel.cropOverlay;
        assertTrue(panel.cropSelectionButton.isEnabled());
        // drag the bottom-right handle from (80, 80) to (110, 100) in canvas pixels
        edt(() -> {
            // The frame's events sit 40 pixels off canvas pixels: 120 is 80, and (150, 140) is
            // (110, 100).
            mouse(frame, MouseEvent.MOUSE_MOVED, 120, 120, 0, 0);
            mouse(frame, MouseEvent.MOUSE_DRAGGED, 150, 140, 0, InputEvent.BUTTON1_DOWN_MASK);
        });
        edt(panel.cropSelectionButton::doClick);
        // The asserts take the frame to start at (60, 60), so the crop is 110 - 60 = 50 by 100 -
        // 60 = 40; the layer's part from x 60 to 100 stays, 40 wide at posX 0.
        assertEquals(50, panel.scene.getWidth());
        assertEquals(40, panel.scene.getHeight());
        assertEquals(40, panel.scene.items[0].width);
        assertEquals(0, panel.scene.items[0].posX);
        // Cropping also removes the overlay.
        assertEquals(null, panel.cropOverlay);
    }
}
