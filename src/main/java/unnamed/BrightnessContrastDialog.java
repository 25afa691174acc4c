/*
 * A modal dialog that previews a brightness and contrast change on one layer of a Scene and lets
 * the user keep or drop it. showDialog deep-copies the Scene and records the original, the copy,
 * the layer index and the panel to repaint, then blocks in show(). Every slider move calls
 * applyPreview, which filters the copy's untouched layer image and writes the result into the
 * original Scene's layer. The two inner RGBImageFilter classes do the per-pixel work, contrast
 * first and then brightness. After the dialog closes the fields are cleared and, unless OK was
 * pressed, the layer's earlier image is put back.
 */
package unnamed;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;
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

public class BrightnessContrastDialog extends JDialog {
	public JPanel contentPanel = new JPanel();
	/**
	 * Brightness is a signed offset added to each color channel, from -255 to 255; 0 leaves pixels
	 * as they are.
	 */
	public JSlider brightnessSlider = new JSlider(-255,255,0);
	/**
	 * The contrast value 0..255 becomes a multiplier of 1.0 + value/255, so 1.0 to 2.0; a value of
	 * 51 gives 1.2.
	 */
	public JSlider contrastSlider = new JSlider(0,255,0);
	public JLabel brightnessLabel = new JLabel();
	public JLabel contrastLabel = new JLabel();
	public JCheckBox previewCheckBox = new JCheckBox();
	public JButton cancelButton = new JButton();
	public JButton okButton = new JButton();
	/**
	 * Set only by onOk; showDialog clears it before showing and returns it.
	 */
	public boolean confirmed;
	/**
	 * The caller's Scene; every preview overwrites its layer image.
	 */
	public Scene originalDocument;
	/**
	 * Its layer image is the unchanged source of every preview, so repeated slider moves never
	 * stack effects.
	 */
	public Scene workingDocument;
	public JPanel targetPanel;
	public int layerIndex;
	/**
	 * Keeps applyPreview from running again while a preview is still being built.
	 */
	public boolean updating = false;
	
	//Construct the dialog

	public BrightnessContrastDialog(Frame parent, String title, boolean modal) {
		super(parent, title, modal);
		try {
			// If building fails, pack() is skipped and the exception is only printed, so the
			// dialog is still created but not packed.
			initComponents();
			pack();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	//Component initialization
	public final void initComponents() throws Exception {
		contentPanel.setLayout(null);
		brightnessSlider.setBounds(new Rectangle(13, 29, 255, 24));
		brightnessSlider.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				onBrightnessChanged(e);
			}
		});
		contrastSlider.setBounds(new Rectangle(14, 83, 251, 24));
		contrastSlider.addChangeListener(new javax.swing.event.ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				onContrastChanged(e);
			}
		});
		brightnessLabel.setText("Brightness:");
		brightnessLabel.setBounds(new Rectangle(17, 7, 142, 17));
		contrastLabel.setBounds(new Rectangle(16, 62, 142, 17));
		contrastLabel.setText("Contrast:");
		previewCheckBox.setSelected(true);
		previewCheckBox.setText("Preview");
		previewCheckBox.setBounds(new Rectangle(16, 130, 73, 25));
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
		cancelButton.setBounds(new Rectangle(182, 125, 86, 27));
		okButton.setBounds(new Rectangle(94, 125, 79, 27));
		okButton.setText("OK");
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onOk(e);
			}
		});
		contentPanel.setMinimumSize(new Dimension(270, 170));
		contentPanel.setPreferredSize(new Dimension(270, 170));
		getContentPane().add(contentPanel);
		contentPanel.add(brightnessSlider, null);
		contentPanel.add(contrastSlider, null);
		contentPanel.add(brightnessLabel, null);
		contentPanel.add(contrastLabel, null);
		contentPanel.add(previewCheckBox, null);
		contentPanel.add(cancelButton, null);
		contentPanel.add(okButton, null);
		// setLookAndFeel changes the look and feel for the whole application, not just this
		// dialog; only the unsupported case is caught here, and other exceptions leave
		// initComponents.
		try {
			// Set System L&F
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (UnsupportedLookAndFeelException e) {
			System.err.println("Unsupported Look And Feel");
		}
		// Only this panel's component tree is refreshed to the new look and feel.
		SwingUtilities.updateComponentTreeUI(contentPanel);
	}

	//Construct the dialog

	public BrightnessContrastDialog() {
		this(null, "", true);
	}

	public final boolean showDialog(Scene document,int layerIndex,JPanel targetPanel) {
		Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
		int x = dimension.width;
		int y = dimension.height;
		// Centers the dialog on the screen using the size set by pack().
		setLocation((x - getWidth()) / 2, (y - getHeight()) / 2);
		originalDocument = document;
		// The layer's own image, put back on Cancel or when the window is closed.
		BufferedImage original = layerIndex >= 0 ? document.items[layerIndex].image : null;
		
		// Deep copy by serialization, so Scene and everything it holds must be Serializable. If
		// the copy fails, the stack trace is printed and the dialog does not open.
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
		// Blocks until hidden only when the dialog is modal, as the no-argument constructor makes
		// it; the restore below depends on that.
		show();
		
		// On Cancel, or when the window is closed, the layer gets its own image back; the return
		// value tells the caller which button was pressed.
		if(!confirmed && layerIndex >= 0)
			originalDocument.items[layerIndex].image = original;
		// The dialog no longer holds the Scenes after this. The sliders keep their values for the
		// next showDialog, but nothing is applied until one of them moves.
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
	 * Applies contrast to the working copy's layer image and then brightness to that result; each
	 * step's output goes into the original Scene's layer through its toBufferedImage. A negative
	 * layerIndex skips all of it. The layer is changed even when Preview is unchecked; the
	 * checkbox only decides whether targetPanel is repainted.
	 */
	public final void applyPreview() {
		
		if(updating == false) {
			updating = true;
			if(layerIndex >= 0) {
				BufferedImage image = workingDocument.items[layerIndex].image;
				int brightness = brightnessSlider.getValue();
				int contrast = contrastSlider.getValue();
				ContrastFilter contrastFilter = new ContrastFilter();
				BrightnessFilter brightnessFilter = new BrightnessFilter();
	            // Dividing by 255.0 keeps the level in floating point; contrast 51 gives 1.2,
	            // where contrast/255 would be 0 for every value below 255.
	            originalDocument.items[layerIndex].image = originalDocument.items[layerIndex].toBufferedImage(contrastFilter.applyContrast(image,1.0+contrast/255.0));
	            originalDocument.items[layerIndex].image = originalDocument.items[layerIndex].toBufferedImage(brightnessFilter.applyBrightness(originalDocument.items[layerIndex].image,brightness));
	            if(previewCheckBox.isSelected())
	            	targetPanel.repaint();
			}	
			updating = false;
		}
	}
	
	/**
	 * Stretches each channel around 128: values below 128 are divided by the level and the rest
	 * are multiplied by it, so darks get darker and lights get lighter, while alpha passes
	 * through. The starting 1.2 is replaced by applyContrast before any pixel is filtered.
	 */
	public class ContrastFilter extends RGBImageFilter {
		public double contrast = 1.2;
	    public final Image applyContrast(Image source,double level) {
	    	contrast = level;
	        // A new Canvas is used only as a Component that can turn the filtered producer into an
	        // Image.
	        return new Canvas().createImage(new FilteredImageSource(source.getSource(),this));
	    }
	 
	    private final int scaleChannel(int channel,double mult) {
	        // Truncates toward zero and caps at 255; no lower bound is needed because the channel
	        // and the multiplier are not negative here.
	        int result =(int)(channel * mult);
	        return (result > 255 ? 255 : result);
	    }// scaleChannel
	    
	    private final int adjustChannel(int channel) {
	        // At level 1.2, 100 becomes 83, 200 becomes 240, and 230 becomes 276, which is capped
	        // to 255. At level 1.0 every channel stays the same.
	        return (channel < 128 ? (int)(channel/contrast) : scaleChannel(channel,contrast));
	    }// adjustChannel
	 
	    @Override
	    public final int filterRGB(int x, int y, int rgb) {
	        int a = (rgb >> 24) & 0xFF;
	        int r = (rgb >> 16) & 0xFF;
	        int g = (rgb >> 8) & 0xFF;
	        int b = rgb & 0xFF;
	        r = adjustChannel(r);
	        g = adjustChannel(g);
	        b = adjustChannel(b);
	        return ((a << 24) | (r << 16) | (g << 8) | b);
	    } // filterRGB()  
	} // class ContrastFilter

	/**
	 * Adds one signed offset to red, green and blue and clamps each to 0..255; alpha is kept.
	 */
	public class BrightnessFilter extends RGBImageFilter {
		public int brightness;
	    public final Image applyBrightness(Image source,int level) {
	    	brightness = level;
	        return new Canvas().createImage(new FilteredImageSource(source.getSource(),this));
	    }
	    
	    @Override
	    public final int filterRGB(int x, int y, int rgb) {
	        int alpha = (rgb >> 24) & 0xFF;
	        int red = (rgb >> 16) & 0xFF;
	        int green = (rgb >> 8) & 0xFF;
	        int blue = rgb & 0xFF;
	        // With brightness -50, red 30 gives -20 and is clamped to 0; with +50, red 230 gives
	        // 280 and becomes 255.
	        red = red+brightness;
	        red = red>255?255:red;
	        red = red<0 ?0 :red;
	        green = green+brightness;
	        green = green>255?255:green;
	        green = green<0 ?0 :green;
	        blue = blue+brightness;
	        blue = blue>255?255:blue;
	        blue = blue<0 ?0 :blue;
	        return ((alpha << 24) | (red << 16) | (green << 8) | blue);
	    } // filterRGB()  
	} // class BrightnessFilter
	  
	public final void onBrightnessChanged(javax.swing.event.ChangeEvent e) {
		applyPreview();
	}
	
	public final void onContrastChanged(javax.swing.event.ChangeEvent e) {
		applyPreview();
	}
	
	/**
	 * Checking Preview paints targetPanel at once through its Graphics, showing the already
	 * filtered layer. Unchecking does nothing, so the panel keeps its current picture until it is
	 * repainted for another reason.
	 */
	public final void onPreviewToggled(ActionEvent e) {
		if(previewCheckBox.isSelected()) {
			Graphics g = targetPanel.getGraphics();
			targetPanel.paint(g);
			g.dispose();
		}
	}
	
	
}
