package unnamed;

/**
 * The text pane of a text layer under the name Sprite.textPane uses; painting is set while
 * Sprite.setRendered draws it into the layer's image.
 */
public class GlyphSource extends ShapeSource {
    public boolean painting = false;

    public GlyphSource(float zoom) {
        super(zoom);
    }
}
