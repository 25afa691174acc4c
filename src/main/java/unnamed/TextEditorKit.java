package unnamed;

import javax.swing.text.StyledEditorKit;

/**
 * The editor kit of a text field; painting is set while Sprite.renderTextImage draws the text
 * into the layer's image.
 */
public class TextEditorKit extends StyledEditorKit {
    public boolean painting;

    public TextEditorKit(boolean painting) {
        this.painting = painting;
    }
}
