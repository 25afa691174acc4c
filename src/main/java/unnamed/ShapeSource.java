package unnamed;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JTextPane;
import javax.swing.text.EditorKit;

/**
 * The text field of a text layer while it is edited on the canvas. It is transparent, so the
 * picture shows through, and draws its text with or without anti-aliasing as antiAlias says.
 */
public class ShapeSource extends JTextPane {
    public boolean antiAlias = true;

    /**
     * zoom is the canvas zoom the field opens at; the field shows its text at the picture's own
     * size, as Sprite.renderTextImage draws it.
     */
    public ShapeSource(float zoom) {
        setOpaque(false);
    }

    @Override
    protected EditorKit createDefaultEditorKit() {
        return new TextEditorKit(false);
    }

    @Override
    protected void paintComponent(Graphics g) {
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                antiAlias ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        super.paintComponent(g);
    }
}
