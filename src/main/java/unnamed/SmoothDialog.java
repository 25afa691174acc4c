/*
 * A modal dialog that previews a smoothing filter on one layer of a Scene, with a slider choosing
 * a size from 0 to 10. showDialog deep-copies the Scene and records the original, the layer index
 * and the panel to repaint, then blocks in show(). Each slider change filters the copy's untouched
 * layer image and writes the result into the original Scene's layer. After the dialog closes the
 * fields are cleared and, unless OK was pressed, the layer's earlier image is put back.
 */
package unnamed;

import com.sun.jimi.core.filters.Smooth;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.ChangeEvent;

public class SmoothDialog extends JDialog {

	public JPanel contentPanel = new JPanel();
	public JSlider smoothSlider = new JSlider(0,10,0);
	public JLabel sizeLabel = new JLabel();
	public JCheckBox previewCheckBox = new JCheckBox();
	public JButton cancelButton = new JButton();
	public JButton okButton = new JButton();
	/**
	 * Set only by onOk and returned by showDialog.
	 */
	public boolean confirmed;
	public Scene originalDocument;
	/**
	 * The source of every preview, so moving the slider back and forth never stacks smoothing
	 * passes.
	 */
	public Scene workingDocument;
	public JPanel targetPanel;
	public int layerIndex;
	/**
	 * Keeps onSmoothChanged from running again while a preview is being built.
	 */
	public boolean updating = false;
	
	//Construct the dialog

	public SmoothDialog(Frame parent, String title, boolean modal) {
		super(parent, title, modal);
		try {
			// If building fails, pack() is skipped and the exception is only printed.
			initComponents();
			pack();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	//Component initialization
	public final void initComponents() throws Exception {
		contentPanel.setLayout(null);
		smoothSlider.setBounds(new Rectangle(13, 29, 255, 24));
		smoothSlider.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				onSmoothChanged(e);
			}
		});
		sizeLabel.setText("Size:");
		sizeLabel.setBounds(new Rectangle(17, 7, 142, 17));
		previewCheckBox.setSelected(true);
		previewCheckBox.setText("Preview");
		previewCheckBox.setBounds(new Rectangle(12, 77, 73, 25));
		previewCheckBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onPreviewToggled(e);
			}
		});
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onCancel(e);
			}
		});
		cancelButton.setBounds(new Rectangle(178, 72, 86, 27));
		okButton.setBounds(new Rectangle(90, 73, 79, 27));
		okButton.setText("OK");
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onOk(e);
			}
		});
		contentPanel.setMinimumSize(new Dimension(270, 120));
		contentPanel.setPreferredSize(new Dimension(270, 120));
		getContentPane().add(contentPanel);
		contentPanel.add(smoothSlider, null);
		contentPanel.add(sizeLabel, null);
		contentPanel.add(previewCheckBox, null);
		contentPanel.add(cancelButton, null);
		contentPanel.add(okButton, null);
		// Changes the look and feel for the whole application; only the unsupported case is caught
		// here.
		try {
			// Set System L&F
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (UnsupportedLookAndFeelException e) {
			System.err.println("Unsupported Look And Feel");
		}
		SwingUtilities.updateComponentTreeUI(contentPanel);
	}

	//Construct the dialog

	public SmoothDialog() {
		this(null, "", true);
	}

	public final boolean showDialog(Scene document,int layerIndex,JPanel targetPanel) {
		Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
		int x = dimension.width;
		int y = dimension.height;
		setLocation((x - getWidth()) / 2, (y - getHeight()) / 2);
		originalDocument = document;
		// The layer's own image, put back on Cancel or when the window is closed.
		BufferedImage original = layerIndex >= 0 ? document.items[layerIndex].image : null;
		
		// Deep copy by serialization; Scene must be Serializable. On failure the dialog does not
		// open.
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(document);
			oos.close();
			byte buf[] = baos.toByteArray();
			baos.close();
			
			ByteArrayInputStream bais = new ByteArrayInputStream(buf, 0, baos.size());
			ObjectInputStream ois = new ObjectInputStream(bais);
			workingDocument = (Scene)ois.readObject();			
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		this.targetPanel = targetPanel;
		this.layerIndex = layerIndex;
		
		confirmed = false;
		// Returns only after the dialog is hidden when it is modal, as the no-argument constructor
		// makes it.
		show();
		
		// On Cancel, or when the window is closed, the layer gets its own image back; the return
		// value tells the caller which button closed the dialog.
		if(!confirmed && layerIndex >= 0)
			originalDocument.items[layerIndex].image = original;
		// The dialog no longer holds the Scenes after this. The slider keeps its value for the
		// next call, but nothing is applied until it moves.
		this.targetPanel = null;
		this.originalDocument = null;
		this.workingDocument = null;
		return confirmed;
	}

	
	public final void onCancel(ActionEvent e) {
		setVisible(false);
	}

	public final void onOk(ActionEvent e) {
		confirmed = true;
		setVisible(false);
	}


	/**
	 * A negative layerIndex makes this do nothing. The original Scene's layer is replaced even
	 * when Preview is unchecked; the checkbox only controls the repaint.
	 */
	public final void onSmoothChanged(javax.swing.event.ChangeEvent e) {
		if(updating == false) {
			updating = true;
			if(layerIndex >= 0) {
				int size = smoothSlider.getValue();
				ImageProducer imageProducer = workingDocument.items[layerIndex].image.getSource();
				// Smooth is built from the copy's producer and the slider size, then used as the
				// filter on that same producer.
				Smooth smooth = new Smooth(imageProducer,size);
			    FilteredImageSource producer = new FilteredImageSource(imageProducer, smooth);
				// The dialog's own createImage turns the filtered producer into an Image, which is
				// passed to the layer's toBufferedImage.
				originalDocument.items[layerIndex].image = originalDocument.items[layerIndex].toBufferedImage(createImage(producer));
				if(previewCheckBox.isSelected())
					targetPanel.repaint();
			}	
			updating = false;
		}
	}
	
	/**
	 * Checking Preview paints targetPanel at once with the already filtered layer; unchecking
	 * leaves the panel as it is.
	 */
	public final void onPreviewToggled(ActionEvent e) {
		if(previewCheckBox.isSelected()) {
			Graphics g = targetPanel.getGraphics();
			targetPanel.paint(g);
			g.dispose();
		}
	}

}
