package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * <p>
 * Title: Image resize dialog
 * </p>
 * <p>
 * Description: Lets the user choose the target size, units and interpolation
 * for rescaling an image.
 * </p>
 * 
 * 
 */

public class ResizeDialog extends JDialog {

	// Measurements
	public int originalX, originalY, finalX = 0, finalY = 0;
	/**
	 * 0 for pixels, 1 for percentage, matching the unitsMenu indexes; it holds the unit the fields
	 * were last converted to.
	 */
	public int finalUnits = 0;
	public boolean buttonOK;
	public boolean resizeAll = true, resizeLayer = false;

	// ...layouts...
	public JPanel contentPane = new JPanel();
	public NumericField xSizeField = new NumericField();
	public NumericField ySizeField = new NumericField();
	public JComboBox unitsMenu = new JComboBox(new String[] { "pixels", "Percentage" });
	public JLabel widthLabel = new JLabel();
	public JLabel heightLabel = new JLabel();
	public JButton okButton = new JButton();
	public JCheckBox proportionsCheck = new JCheckBox();
	public BorderLayout borderLayout = new BorderLayout();
	public JComboBox interpMenu = new JComboBox(new String[] { "bilinear",
			"nearest neighbor" });
	public JLabel interpLabel = new JLabel();
	public JButton cancelButton = new JButton();
	/**
	 * Set while code writes a size field itself. setValue fires the document listeners, and
	 * applyProportions returns at once while this is true, so the other field is not recomputed
	 * from a half-written value.
	 */
	public boolean updating = false;
	public JLabel unitsLabel = new JLabel();
	public JRadioButton resizeLayerRadio = new JRadioButton();
	public JRadioButton resizeAllRadio = new JRadioButton();

	// Constructor
	public ResizeDialog(Frame frame, String title, boolean modal) {
		super(frame, title, modal);

		try {
			/* Initialize the components; some custom components */
			this.initComponents();
			this.pack();
		}// end try...
		catch (Exception exception) {
			exception.printStackTrace();
		}// end catch...
	}// end Constructor

	/* Default Constructor */
	public ResizeDialog() {
		this(null, "", true);
	}// end...

	public final void initComponents() throws Exception {
		this.contentPane.setLayout(null);
		
		this.contentPane.setMinimumSize(new Dimension(300, 300));
		this.contentPane.setPreferredSize(new Dimension(300, 300));
		this.contentPane.setSize(new Dimension(300, 300));
		this.xSizeField.setBounds(new Rectangle(98, 61, 73, 21));
		this.ySizeField.setBounds(new Rectangle(97, 97, 73, 21));
		// Both fields share the same handler; applyProportions uses focus to tell which one the
		// user is editing.
		this.ySizeField.getDocument().addDocumentListener(
				new ProportionListener());
		this.xSizeField.getDocument()
				.addDocumentListener(new ProportionListener());
		// Six digits, so at most 999999 pixels or percent.
		this.xSizeField.setMaxLength(6);
		this.ySizeField.setMaxLength(6);
		this.widthLabel.setToolTipText("");
		this.widthLabel.setText("Width:");
		this.widthLabel.setBounds(new Rectangle(14, 64, 70, 17));
		this.heightLabel.setText("Height:");
		this.heightLabel.setBounds(new Rectangle(13, 100, 75, 17));
		this.okButton.setBounds(new Rectangle(64, 229, 86, 27));
		this.okButton.setText("OK");
		this.okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onOk(e);
			}
		});
		this.proportionsCheck.setText("Constrain Proportions");
		this.proportionsCheck.setSelected(true);
		this.proportionsCheck.setBounds(new Rectangle(14, 130, 219, 25));
		this.proportionsCheck.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				onConstrainChanged(e);
			}
		});
		this.getContentPane().setLayout(this.borderLayout);
		this.interpMenu.setDoubleBuffered(true);
		this.interpMenu.setBounds(new Rectangle(125, 169, 125, 21));
		this.interpLabel.setBounds(new Rectangle(14, 169, 120, 17));
		this.interpLabel.setText("Interpolation Type:");
		this.interpLabel.setToolTipText("");
		this.cancelButton.setText("Cancel");
		this.cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onCancel(e);
			}
		});
		cancelButton.setBounds(new Rectangle(161, 229, 86, 27));
		unitsMenu.setBounds(new Rectangle(98, 27, 125, 21));
		unitsMenu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onUnitsChanged(e);
			}
		});
		unitsLabel.setBounds(new Rectangle(15, 28, 48, 17));
		unitsLabel.setText("Units:");
		unitsLabel.setToolTipText("");
		this.resizeLayerRadio.setBounds(new Rectangle(124, 198, 103, 25));
		this.resizeLayerRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onSelectedLayerToggled(e);
			}
		});
		this.resizeLayerRadio.setSelected(true);
		this.resizeLayerRadio.setText("Selected layer");
		this.resizeAllRadio.setBounds(new Rectangle(12, 197, 103, 25));
		this.resizeAllRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onEntireImageToggled(e);
			}
		});
		this.resizeAllRadio.setToolTipText("");
		this.resizeAllRadio.setText("Entire Image");
		this.contentPane.add(xSizeField, null);
		this.contentPane.add(ySizeField, null);
		this.contentPane.add(unitsMenu, null);
		this.contentPane.add(unitsLabel, null);
		this.contentPane.add(interpMenu, null);
		this.contentPane.add(proportionsCheck, null);
		this.contentPane.add(interpLabel, null);
		this.contentPane.add(heightLabel, null);
		this.contentPane.add(widthLabel, null);
		this.contentPane.add(cancelButton, null);
		this.contentPane.add(okButton, null);
		this.contentPane.add(this.resizeAllRadio, null);
		this.contentPane.add(this.resizeLayerRadio, null);
		this.getContentPane().add(contentPane, BorderLayout.CENTER);

		// setup look-and-feel
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}// end try...
		catch (UnsupportedLookAndFeelException ex) {
			System.err.println("Unsupported Look And Feel");
		}// end catch...
		SwingUtilities.updateComponentTreeUI(this.contentPane);
	}// end initComponents..

	/**
	 * Blocks until the dialog is hidden when it was created modal; returns true only if OK was
	 * pressed. Units reset to pixels and both fields to the given size on every call.
	 */
	public final boolean showForSize(int xSize, int ySize) {
		// center the window on the screen
		Dimension sd = Toolkit.getDefaultToolkit().getScreenSize();
		int w = sd.width, h = sd.height;
		this.setLocation((w - this.getWidth()) / 2, (h - this.getHeight()) / 2);

		// update the units selection
		this.finalUnits = 0;
		this.unitsMenu.setSelectedIndex(0);

		// update the target size (all image by default)
		this.originalX = xSize;
		this.originalY = ySize;
		this.finalX = xSize;
		this.finalY = ySize;

		// show the dialog
		this.buttonOK = false;
		this.xSizeField.setValue(xSize);
		this.ySizeField.setValue(ySize);
		// The radios are set from resizeAll and resizeLayer on each call; the radio handlers below
		// only flip the other radio.
		this.resizeAllRadio.setSelected(resizeAll);
		this.resizeLayerRadio.setSelected(resizeLayer);
		this.show();

		// return if the user confirmed
		return this.buttonOK;
	}// end showForSize

	public final void onOk(ActionEvent e) {
		// the size as typed, in the units shown, and the chosen scope
		this.finalX = this.xSizeField.getValue();
		this.finalY = this.ySizeField.getValue();
		this.resizeAll = this.resizeAllRadio.isSelected();
		this.resizeLayer = this.resizeLayerRadio.isSelected();
		// mark the dialog as confirmed
		this.buttonOK = true;
		this.setVisible(false);
	}// end...

	public final void onCancel(ActionEvent e) {
		this.setVisible(false);
	}// end...

	public final void onSelectedLayerToggled(ActionEvent e) {
		// set the other radio
		if (this.resizeLayerRadio.isSelected()) {
			this.resizeAllRadio.setSelected(false);
		} else {
			this.resizeAllRadio.setSelected(true);
		}// fi
	}// end

	public final void onEntireImageToggled(ActionEvent e) {
		// set the other radio
		if (this.resizeAllRadio.isSelected()) {
			this.resizeLayerRadio.setSelected(false);
		} else {
			this.resizeLayerRadio.setSelected(true);
		}// end if..else..
	}// end onEntireImageToggled

	public final void onUnitsChanged(ActionEvent e) {
		// check if a change was made
		if ((unitsMenu.getSelectedIndex() == 0) && (this.finalUnits == 1)) {
			// Percent back to pixels from the original size. With an 800 by 600 image and 50 in
			// both fields this gives 400 by 300.
			this.updating = true;
			// convert from % to actual values
			this.finalX = (int) (this.originalX * this.xSizeField.getValue() / 100.0);
			this.finalY = (int) (this.originalY * this.ySizeField.getValue() / 100.0);
			// update the fields
			this.ySizeField.setValue(this.finalY);
			this.xSizeField.setValue(this.finalX);
			this.updating = false;
		}// end if out...

		// Pixels to percent, truncated: 333 of 1000 gives 33. An original size of 0 makes the
		// double division Infinity or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
		if ((this.unitsMenu.getSelectedIndex() == 1) && (this.finalUnits == 0)) {
			this.updating = true;
			// convert from actual values to %
			this.finalX = (int) ((double) (this.xSizeField.getValue())
					/ (double) (this.originalX) * 100.0);

			this.finalY = (int) ((double) (this.ySizeField.getValue())
					/ (double) (this.originalY) * 100.0);

			this.ySizeField.setValue(this.finalY);

			this.xSizeField.setValue(this.finalX);

			this.updating = false;
		}// fi
		// Recorded last, so the tests above compare the new menu index with the previous unit;
		// choosing the same unit again converts nothing.
		this.finalUnits = this.unitsMenu.getSelectedIndex();
	}// end onUnitsChanged

	/**
	 * Ticking the box recomputes y from x at once; unticking leaves both fields as they are.
	 */
	public final void onConstrainChanged(ActionEvent e) {
		// keep proportions
		if (this.proportionsCheck.isSelected()) {
			this.updating = true;
			switch (this.unitsMenu.getSelectedIndex()) {
			case 0:
				this.finalX = this.xSizeField.getValue();
				// For an 800 by 600 image and width 400: 600 * (400 / 800) = 300.
				this.finalY = (int) (this.originalY * ((double) (this.finalX) / (double) (this.originalX)));
				this.ySizeField.setValue(this.finalY);
				break;
			case 1:
				// In percent mode constrained sizes use the same percent on both axes.
				this.ySizeField.setValue(xSizeField.getValue());
				break;

			}// switch...

			this.updating = false;
		}// fi
	}// end onConstrainChanged

	/* An inner class for detecting & handling data changes */
	private class ProportionListener implements DocumentListener {

		/**
		 * Exceptions from the recalculation are discarded in all three callbacks.
		 */
		public void insertUpdate(DocumentEvent e) {
			try {
				applyProportions();
			} catch (Exception exception) {
			}
		}

		public void removeUpdate(DocumentEvent e) {
			try {
				applyProportions();
			} catch (Exception exception) {
			}
		}

		public void changedUpdate(DocumentEvent e) {
			try {
				applyProportions();
			} catch (Exception exception) {
			}
		}
	};

	/**
	 * Use this function to calculate the actual size of the Scaling Image
	 * related with the field text. And the value is the finalized parameters
	 * for the Imager resizing.
	 */
	private final void applyProportions() {
		// make sure this happens once
		if (!updating && this.proportionsCheck.isSelected()) {
			// lock updating
			this.updating = true;

			// update proper field based on units
			switch (this.unitsMenu.getSelectedIndex()) {
			// Runs on every keystroke, so intermediate values show: typing 4, 0, 0 into the width
			// of an 800 by 600 image sets height 3, then 30, then 300.
			case 0:
				// update the y field
				if (this.xSizeField.isFocusOwner()) {
					this.finalX = this.xSizeField.getValue();

					this.finalY = (int) (originalY * ((double) (finalX) / (double) (this.originalX)));

					this.ySizeField.setValue(this.finalY);
				}
				// If neither field owns focus, nothing changes in pixel mode.
				if (this.ySizeField.isFocusOwner()) {

					this.finalY = this.ySizeField.getValue();

					this.finalX = (int) (originalX * ((double) (finalY) / (double) (this.originalY)));

					this.xSizeField.setValue(this.finalX);
				}
				break;
			// update the x field
			case 1:
				// The other field copies this one; with no focused field, x is overwritten from y.
				if (this.xSizeField.isFocusOwner()) {

					this.ySizeField.setValue(xSizeField.getValue());
				} else {

					this.xSizeField.setValue(ySizeField.getValue());
				}
				break;
			}// end switch...

			// unlock updating
			this.updating = false;
		}// end if...
	}// end applyProportions
}// end of Class
