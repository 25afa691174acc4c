/*
 * Tests for documents, files and the canvas, run against the editor panel set up by EditorFixture.
 * Each test that opens a dialog first registers an answer under the dialog's title with when, then
 * clicks the button through edt and calls done on each answer, in the order the dialogs are
 * expected to appear. Files go to a fresh temporary directory per test. The save helper drives the
 * save button and is shared by the save tests, some of which reopen what they wrote.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Path;
import java.util.Base64;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Documents, files and the canvas. */
class DocumentTest extends EditorFixture {
    @TempDir
    Path dir;

    @Test
    void newImageOfTheChosenSizeRestartsHistory() throws Throwable {
        // The layer is there so that the test shows the new image drops it: the count must fall to
        // 0.
        addLayer(20, 20, 0xffff0000, 0, 0);
        // Only the first formatted field is set, to the width; the height of 100 is the value the
        // dialog keeps in its other field.
        Answer size = when("New...", d -> {
            ((JFormattedTextField) find(d, JFormattedTextField.class, f -> true)).setValue(320);
            press(d, "OK");
        });
        edt(panel.newButton::doClick);
        size.done();
        assertEquals(320, panel.scene.getWidth());
        assertEquals(100, panel.scene.getHeight());
        assertEquals(0, panel.scene.getCount());
        assertEquals(0, panel.history.cursor);
        assertEquals(320, panel.canvasPanel.getWidth());
    }

    @Test
    void importsEachImageFormatAsANewLayer() throws Throwable {
        String[] formats = { "jpg", "gif", "png", "bmp" };
        // Each width differs by format, 30 to 33, so a layer can be matched to its file and the
        // centring checked per size.
        for (int i = 0; i < formats.length; i++) {
            BufferedImage picture = new BufferedImage(30 + i, 20, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = picture.getGraphics();
            g.setColor(Color.blue);
            g.fillRect(0, 0, 30 + i, 20);
            File file = write(picture, formats[i], dir.resolve("in." + formats[i]).toFile());
            String[] current = new String[1];
            Answer open = when("Open", d -> {
                // The chooser's active filter is read before the file is chosen, to check that
                // import offers all image formats first.
                current[0] = find(d, JFileChooser.class, c -> true).getFileFilter().getDescription();
                choose(d, file, null);
            });
            edt(panel.importButton::doClick);
            open.done();
            assertEquals("All image formats", current[0]);
            assertEquals(i + 1, panel.scene.getCount(), formats[i]);
            Sprite layer = panel.scene.items[i];
            assertEquals(30 + i, layer.width);
            // The layer is centred across the 200-pixel canvas: for the 30-pixel JPEG, (200 - 30)
            // / 2 = 85.
            assertEquals((200 - 30 - i) / 2, layer.posX);
            Color c = new Color(layer.image.getRGB(5, 5));
            // JPEG is lossy, so the colour is checked within bounds rather than exactly.
            assertTrue(c.getBlue() > 240 && c.getRed() < 16, formats[i] + ": " + c);
        }
        // With autoFit on, the 400 by 400 picture, the fifth layer at index 4, is scaled down to
        // the canvas width of 200.
        panel.autoFit = true;
        File large = write(image(400, 400, 0xff0000ff), "png", dir.resolve("large.png").toFile());
        Answer open = when("Open", d -> choose(d, large, null));
        edt(panel.importButton::doClick);
        open.done();
        assertEquals(200, panel.scene.items[4].width, "a square picture fits a square canvas");
    }

    @Test
    void cancelledImagePathLoadsNothing() throws Throwable {
        Answer cancel = when("Open Image", d -> press(d, "Cancel"));
        edt(panel.openImageDialog::show);
        cancel.done();
        // A cancelled dialog leaves the path as the empty string it started with.
        assertEquals("", panel.openImageDialog.path);
    }

    @Test
    void importOfAFileThatIsNoImageSaysSo() throws Throwable {
        File file = dir.resolve("broken.png").toFile();
        // Text in a file named .png makes the image reader fail, which must end in the error box
        // and no new layer.
        java.nio.file.Files.writeString(file.toPath(), "no picture here");
        String[] message = new String[1];
        Answer open = when("Open", d -> choose(d, file, null));
        Answer error = when("Error", d -> message[0] = dismiss(d));
        edt(panel.importButton::doClick);
        open.done();
        error.done();
        assertTrue(message[0].startsWith("Can't read file"));
        assertEquals(0, panel.scene.getCount());
    }

    /** Saves through the save button, answering the chooser under the filter given (null: as preselected). */
    File save(String name, String filter) throws Throwable {
        File file = dir.resolve(name).toFile();
        Answer chooser = when("Save", d -> choose(d, file, filter));
        // With no filter named, the chooser's preselected filter is taken as JPEG, so the JPEG
        // options dialog is expected as well and confirmed with OK.
        Answer quality = filter == null || filter.startsWith("JPEG") ? when("JPEG Options", d -> press(d, "OK")) : null;
        edt(panel.saveButton::doClick);
        chooser.done();
        if (quality != null) {
            quality.done();
        }
        return file;
    }

    @Test
    void savesJpegWithTheEvaluationBanner() throws Throwable {
        addLayer(200, 200, 0xff00ff00, 0, 0);
        File file = save("picture", null);
        // Saving adds the evaluation banner as a second layer labelled USLText2.
        assertEquals("USLText2", panel.scene.items[1].getLabel());
        // The name was given without extension, so the saved file has .jpg appended.
        BufferedImage saved = ImageIO.read(new File(file.getPath() + ".jpg"));
        assertEquals(200, saved.getWidth());
        Color ground = new Color(saved.getRGB(5, 5));
        assertTrue(ground.getGreen() > 240 && ground.getRed() < 16, "picture kept: " + ground);
        boolean banner = false;
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                // The layer is pure green, so any pixel whose green falls below 100 can only come
                // from the banner's text.
                banner |= new Color(saved.getRGB(x, y)).getGreen() < 100;
            }
        }
        assertTrue(banner, "the banner's text is in the saved picture");
    }

    @Test
    void savesGifOfManyColoursWithTransparency() throws Throwable {
        BufferedImage colours = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 100; x++) {
                // Red runs with x, green with y and blue with their sum; at (60, 20) that is red
                // 120 and green 40.
                colours.setRGB(x, y, 0xff000000 | x * 2 << 16 | y * 2 << 8 | (x + y));
            }
        }
        edt(() -> panel.scene.addImage(colours, 0, 0, "colours"));
        File file = save("picture.gif", "GIF (*.gif)");
        BufferedImage saved = ImageIO.read(file);
        // The 100 by 100 layer leaves the point (150, 150) uncovered, and there the GIF must keep
        // the transparent slot.
        assertEquals(0, saved.getRGB(150, 150) >>> 24, "outside the layer stays transparent");
        Color c = new Color(saved.getRGB(60, 20), true);
        assertEquals(255, c.getAlpha());
        // The palette holds a reduced set of colours, so the pixel is only checked to lie within
        // 24 of its original channels.
        assertTrue(Math.abs(c.getRed() - 120) < 24 && Math.abs(c.getGreen() - 40) < 24, "near colour: " + c);
    }

    @Test
    void saveAsksBeforeReplacingTheNameWithItsExtensionAndSaysWhenNothingIsWritten() throws Throwable {
        addLayer(20, 20, 0xffff0000, 0, 0);
        File existing = write(new BufferedImage(5, 5, BufferedImage.TYPE_INT_RGB), "bmp", dir.resolve("pic.bmp").toFile());
        long size = existing.length();
        // Saving "pic" under the BMP filter adds .bmp and so names the existing file; cancelling
        // the warning must leave that file's length unchanged.
        Answer warning = when("Warning", d -> find(d, JOptionPane.class, p -> true).setValue(JOptionPane.CANCEL_OPTION));
        save("pic", "BMP (*.bmp)");
        warning.done();
        assertEquals(size, existing.length(), "the existing file is kept");

        String[] message = new String[1];
        Answer error = when("Error", d -> message[0] = dismiss(d));
        // The directory "missing" does not exist, so nothing can be written and the error box is
        // expected.
        save("missing/pic", "BMP (*.bmp)");
        error.done();
        assertTrue(message[0].startsWith("Can't write file"));
    }

    @Test
    void savedElifAndPngOpenAsDocuments() throws Throwable {
        addLayer(40, 30, 0xffff0000, 10, 10);
        addLayer(20, 20, 0xff0000ff, 50, 50);
        // The ELIF name has no extension and gets .elif appended, while the PNG name already ends
        // in .png and is kept.
        File elif = save("doc", "ELIF (*.elif)");
        File png = save("doc.png", "PNG (*.png)");

        // The scene is replaced first, so the counts and positions checked below can only come
        // from the opened file.
        edt(() -> panel.scene = new Scene(200, 10, 10));
        Answer open = when("Open", d -> choose(d, new File(elif.getPath() + ".elif"), null));
        edt(panel.openButton::doClick);
        open.done();
        // The banner layer was added by the first save and so is part of the ELIF document.
        assertEquals(3, panel.scene.getCount(), "the two layers and the evaluation banner");
        assertEquals(50, panel.scene.items[1].posX);
        assertEquals(0xff0000ff, panel.scene.items[1].image.getRGB(3, 3));
        assertEquals(0, panel.scene.getSelected());
        assertTrue(panel.layersDialog.scene == panel.scene);

        Answer openPng = when("Open", d -> choose(d, png, null));
        edt(panel.openButton::doClick);
        openPng.done();
        // A PNG opens as a single flattened layer of the whole canvas: red where the first layer
        // was, and the white background elsewhere.
        assertEquals(1, panel.scene.getCount());
        assertEquals(200, panel.scene.getWidth());
        assertEquals(0xffff0000, panel.scene.items[0].image.getRGB(15, 15));
        assertEquals(0xffffffff, panel.scene.items[0].image.getRGB(150, 15));
        // A change of selection disables the delete button only if the panel's listener was
        // attached to the loaded scene.
        edt(() -> panel.scene.setSelected(-1));
        assertFalse(panel.deleteLayerButton.isEnabled(), "the panel hears the loaded scene");
    }

    @Test
    void openingAFileThatIsNoDocumentSaysSoAndKeepsThePicture() throws Throwable {
        addLayer(10, 10, 0xffff0000, 0, 0);
        File file = dir.resolve("broken.elif").toFile();
        // Text in a file named .elif cannot be read as a document; the panel must keep its one
        // layer.
        java.nio.file.Files.writeString(file.toPath(), "no document here");
        Answer open = when("Open", d -> choose(d, file, null));
        Answer error = when("Error", d -> dismiss(d));
        edt(panel.openButton::doClick);
        open.done();
        error.done();
        assertEquals(1, panel.scene.getCount());
    }

    @Test
    void encodesThePictureAsBase64Text() throws Exception {
        addLayer(30, 30, 0xffff0000, 0, 0);
        String text = panel.saveImageDialog.encodeToString("x.png", panel.scene, 80);
        BufferedImage decoded = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(text)));
        assertEquals(200, decoded.getWidth());
        assertEquals(0xffff0000, decoded.getRGB(10, 10));
        // (100, 100) lies outside the 30 by 30 layer, so it shows the white background.
        assertEquals(0xffffffff, decoded.getRGB(100, 100));
        BufferedImage bmp = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(
                panel.saveImageDialog.encodeToString("x.bmp", panel.scene, 80))));
        assertEquals(0xffff0000, bmp.getRGB(10, 10));
        // The extension picks the format; an unhandled one like .tif gives empty text.
        assertEquals("", panel.saveImageDialog.encodeToString("x.tif", panel.scene, 80));
    }

    @Test
    void jpegQualityDecidesTheSize() throws Exception {
        Sprite layer = addLayer(200, 200, 0xff000000, 0, 0);
        // A fixed seed makes the noise, and so the encoded sizes, the same on every run.
        java.util.Random random = new java.util.Random(1);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                layer.image.setRGB(x, y, 0xff000000 | random.nextInt(0xffffff));
            }
        }
        int low = panel.saveImageDialog.encodeToString("x.jpg", panel.scene, 10).length();
        int high = panel.saveImageDialog.encodeToString("x.jpg", panel.scene, 95).length();
        // At quality 10 the random noise must cost less than half the text it costs at quality 95.
        assertTrue(low * 2 < high, low + " against " + high);
    }

    @Test
    void canvasPropertiesResizeAroundTheAnchorAndSetTheBackground() throws Throwable {
        addLayer(100, 100, 0xffff0000, 50, 50);
        Answer properties = when("Canvas Properties", d -> {
            CanvasPropertiesDialog c = (CanvasPropertiesDialog) d;
            c.widthField.setValue(300);
            c.heightField.setValue(100);
            // Anchor C centres the old canvas in the new one; with the canvas at 200 by 200, x
            // becomes 50 + (300 - 200) / 2 = 100 and y becomes 50 + (100 - 200) / 2 = 0.
            c.anchor = "C";
            c.colorRadio.doClick();
            c.color = Color.blue;
            press(d, "OK");
        });
        edt(panel.canvasPropertiesButton::doClick);
        properties.done();
        assertEquals(300, panel.scene.getWidth());
        assertEquals(100, panel.scene.getHeight());
        assertEquals(100, panel.scene.items[0].posX);
        assertEquals(0, panel.scene.items[0].posY);
        assertEquals(Color.blue, panel.scene.background);
    }

    @Test
    void canvasPropertiesDialogMadeWithoutArgumentsWaitsForOk() throws Throwable {
        CanvasPropertiesDialog[] dialog = new CanvasPropertiesDialog[1];
        boolean[] confirmed = new boolean[1];
        edt(() -> dialog[0] = new CanvasPropertiesDialog());
        Answer ok = when("Canvas Properties", d -> {
            ((CanvasPropertiesDialog) d).widthField.setValue(150);
            press(d, "OK");
        });
        // The dialog is shown modally, so showDialog returns true only after the answer presses
        // OK.
        edt(() -> confirmed[0] = dialog[0].showDialog(panel.scene));
        ok.done();
        assertTrue(confirmed[0]);
        assertEquals(150, panel.scene.getWidth());
    }

    @Test
    void fitCanvasShrinksTheCanvasToTheLayers() throws Exception {
        addLayer(30, 40, 0xffff0000, 10, 20);
        addLayer(10, 10, 0xff00ff00, 50, 5);
        edt(panel.fitCanvasButton::doClick);
        // The layers span x 10 to 60 and y 5 to 60, giving 50 by 55, and the first layer moves
        // from (10, 20) to (0, 15).
        assertEquals(50, panel.scene.getWidth());
        assertEquals(55, panel.scene.getHeight());
        assertEquals(0, panel.scene.items[0].posX);
        assertEquals(15, panel.scene.items[0].posY);
    }

    @Test
    void backgroundColourFromTheColourPicker() throws Throwable {
        // The "..." button opens a colour chooser with this title, trailing space included, which
        // is cancelled.
        Answer chooser = when("Color selecting ", d -> press(d, "Cancel"));
        Answer picker = when("Canvas Background Color", d -> {
            ColorPickerDialog c = (ColorPickerDialog) d;
            find(d, JRadioButton.class, r -> "Color".equals(r.getText())).doClick();
            c.color = Color.orange;
            press(d, "...");
            press(d, "OK");
        });
        edt(() -> panel.changeBackground(null));
        picker.done();
        chooser.done();
        // The chooser's answer is awaited after the picker's, since it is opened from inside the
        // picker.
        assertEquals(Color.orange, panel.scene.background, "a cancelled chooser keeps the colour");
    }
}
