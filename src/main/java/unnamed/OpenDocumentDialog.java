package unnamed;

import com.sun.jimi.core.Jimi;

import java.awt.Frame;
import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import netimager.editor_applet;

/**
 * Asks for a document to open: an ELIF file, the Scene that ImageSaveDialog writes, or a JPEG,
 * GIF, PNG or BMP file, which becomes a new document of the image's size with the image as its only
 * layer. The loaded document is left in loadedScene.
 */
public class OpenDocumentDialog extends JDialog {
	public Scene loadedScene;

	public OpenDocumentDialog(Frame parent, String title, boolean modal) {
		super(parent, title, modal);
	}

	/**
	 * Returns true when a document was loaded; a file that cannot be read gives an error box.
	 */
	public final boolean showDialog(Scene current, ImageEditorPanel panel, editor_applet applet) {
		JFileChooser chooser = new JFileChooser();
		chooser.setAcceptAllFileFilterUsed(false);

		ExtensionFileFilter documentFilter = new ExtensionFileFilter();
		documentFilter.addExtension(".elif");
		documentFilter.addExtension(".jpg");
		documentFilter.addExtension(".jpeg");
		documentFilter.addExtension(".gif");
		documentFilter.addExtension(".png");
		documentFilter.addExtension(".bmp");
		documentFilter.setDescription("ELIF and images (*.elif, *.jpg, *.jpeg, *.gif, *.png, *.bmp)");
		chooser.addChoosableFileFilter(documentFilter);
		if (chooser.showOpenDialog(panel) != JFileChooser.APPROVE_OPTION) {
			return false;
		}
		File file = chooser.getSelectedFile();
		try {
			if (file.getName().toLowerCase().endsWith(".elif")) {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
				try {
					loadedScene = (Scene) in.readObject();
				} finally {
					in.close();
				}
			} else {
				Image image = Jimi.getImage(file.toURI().toURL());
				loadedScene = new Scene(200, image.getWidth(null), image.getHeight(null));
				loadedScene.addImage(image, 0, 0, "Image " + file.getAbsolutePath());
			}
		} catch (Exception exception) {
			System.out.println(exception);
			JOptionPane.showConfirmDialog(panel, "Can't read file " + file.getAbsolutePath(),
					"Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// The change listener is lost in serialization.
		loadedScene.addChangeListener(panel.layerSelectionListener);
		return true;
	}
}
