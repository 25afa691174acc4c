package unnamed;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The blur dialog with a sharpening convolution in place of the Smooth filter: strength 0 leaves
 * the layer as it is, 10 is the full sharpening kernel.
 */
public class SharpenDialog extends SmoothDialog {

	public SharpenDialog(Frame parent, String title, boolean modal) {
		super(parent, title, modal);
		sizeLabel.setText("Strength:");
		for (ChangeListener listener : smoothSlider.getChangeListeners()) {
			smoothSlider.removeChangeListener(listener);
		}
		smoothSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				onSharpenChanged(e);
			}
		});
	}

	/**
	 * Each change sharpens the untouched copy of the layer into the caller's scene.
	 */
	public final void onSharpenChanged(ChangeEvent e) {
		if(updating == false) {
			updating = true;
			if(layerIndex >= 0) {
				float a = smoothSlider.getValue() / 10f;
				Kernel kernel = new Kernel(3, 3, new float[] {
					0, -a, 0,
					-a, 1 + 4 * a, -a,
					0, -a, 0 });
				BufferedImage source = workingDocument.items[layerIndex].image;
				originalDocument.items[layerIndex].image = new ConvolveOp(kernel, ConvolveOp.EDGE_NO_OP, null).filter(source, null);
				if(previewCheckBox.isSelected())
					targetPanel.repaint();
			}
			updating = false;
		}
	}
}
