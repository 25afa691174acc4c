package unnamed;

import java.awt.Image;

/**
 * Holds the image that copy and cut put in and paste takes out.
 */
public class ImageClipboard {
    public boolean empty = true;
    private Image image;

    public final void setImage(Image image) {
        this.image = image;
        empty = false;
    }

    public final Image getImage() {
        return image;
    }
}
