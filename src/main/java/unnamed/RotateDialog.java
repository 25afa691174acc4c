/*
 * A modal dialog that collects rotation settings: an angle from a spinner, a direction (left or
 * right) and a scope (entire image or selected layer). showDialog centers the dialog, blocks in
 * show() and returns true only if OK hid it. The chosen values stay in the public components for
 * the caller to read. The radio buttons are not placed in a ButtonGroup, so four click handlers
 * keep each pair exclusive by hand.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class RotateDialog extends JDialog {

	public JPanel contentPanel = new JPanel();
	public JSpinner angleSpinner ;
	public JButton okButton = new JButton();
	public JLabel angleLabel = new JLabel();
	public JButton cancelButton = new JButton();
	public boolean confirmed;
	public JRadioButton leftButton = new JRadioButton();
	public JRadioButton rightButton = new JRadioButton();
	public JRadioButton entireImageButton = new JRadioButton();
	public JRadioButton selectedLayerButton = new JRadioButton();
	/**
	 * Read only in initComponents to set the starting state of the scope buttons; the click
	 * handlers change the buttons, not these fields.
	 */
	public boolean entireImageSelected = false;
	public boolean selectedLayerSelected = true;
	public JLabel degreeLabel = new JLabel();

	//Construct the dialog

	public RotateDialog(Frame parent, String title, boolean modal) {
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
		okButton.setBounds(new Rectangle(65, 117, 79, 27));
		okButton.setText("OK");
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onOk(e);
			}
		});
		angleLabel.setText("Rotate By Angle:");
		angleLabel.setBounds(new Rectangle(10, 17, 108, 17));
		cancelButton.setText("Cancel");
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onCancel(e);
			}
		});
		cancelButton.setBounds(new Rectangle(155, 116, 86, 27));
		// Left starts selected and Right does not, so the direction pair starts exclusive, and the
		// handlers keep it that way.
		leftButton.setSelected(true);
		leftButton.setText("Left");
		leftButton.setBounds(new Rectangle(11, 47, 103, 25));
		leftButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onLeftClicked(e);
			}
		});
		rightButton.setBounds(new Rectangle(113, 46, 103, 25));
		rightButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onRightClicked(e);
			}
		});
		rightButton.setText("Right");
		entireImageButton.setBounds(new Rectangle(11, 78, 103, 25));
		entireImageButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onEntireImageClicked(e);
			}
		});
		entireImageButton.setText("Entire Image");
		entireImageButton.setSelected(entireImageSelected);
		selectedLayerButton.setBounds(new Rectangle(112, 79, 103, 25));
		selectedLayerButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onSelectedLayerClicked(e);
			}
		});
		selectedLayerButton.setSelected(selectedLayerSelected);
		selectedLayerButton.setText("Selected layer");
		degreeLabel.setText("o");
		degreeLabel.setBounds(new Rectangle(241, 13, 34, 15));
		getContentPane().add(contentPanel);
		contentPanel.setMinimumSize(new Dimension(250, 160));
		contentPanel.setPreferredSize(new Dimension(250, 160));
		// The angle starts at 90 and runs from 0 to 360 in steps of 1; the model accepts nothing
		// outside that range.
		SpinnerNumberModel spinnerNumberModel=new SpinnerNumberModel(90,0,360,1);
		angleSpinner = new JSpinner(spinnerNumberModel);
		angleSpinner.setBounds(161, 17, 79, 27);
		angleSpinner.setPreferredSize(new Dimension(150, 150));
		contentPanel.add(angleSpinner, null);
		contentPanel.add(angleLabel, null);
		contentPanel.add(leftButton, null);
		contentPanel.add(rightButton, null);
		contentPanel.add(selectedLayerButton, null);
		contentPanel.add(entireImageButton, null);
		contentPanel.add(cancelButton, null);
		contentPanel.add(okButton, null);
		contentPanel.add(degreeLabel);
		// Sets the look and feel for the whole application; other exceptions from setLookAndFeel
		// leave initComponents.
		try {
			// Set System L&F
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (UnsupportedLookAndFeelException e) {
			System.err.println("Unsupported Look And Feel");
		}
		SwingUtilities.updateComponentTreeUI(contentPanel);
	}

	//Construct the dialog

	public RotateDialog() {
		this(null, "", true);
	}

	public final boolean showDialog() {
		Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
		int x = dimension.width;
		int y = dimension.height;
		setLocation((x - getWidth()) / 2, (y - getHeight()) / 2);
		// Reset on every call, so a dialog reused after OK does not report an old confirmation.
		confirmed = false;
		// For a modal dialog this blocks until OK or Cancel hides it.
		show();
		return confirmed;
	}

	public final void onOk(ActionEvent e) {
		confirmed = true;
		setVisible(false);
	}

	/**
	 * Hides without setting confirmed, so showDialog returns false; closing the window returns
	 * false the same way.
	 */
	public final void onCancel(ActionEvent e) {
		setVisible(false);
	}

	/**
	 * Clicking Left on clears Right; clicking it off selects Right, so one of the two directions
	 * stays selected.
	 */
	public final void onLeftClicked(ActionEvent e) {
		if(leftButton.isSelected())
			rightButton.setSelected(false);
		else
			rightButton.setSelected(true);
	}

	public final void onRightClicked(ActionEvent e) {
		if(rightButton.isSelected())
			leftButton.setSelected(false);
		else
			leftButton.setSelected(true);
	}
	/**
	 * Same rule for the scope pair: selecting Entire Image clears Selected layer, and deselecting
	 * it selects Selected layer.
	 */
	public final void onEntireImageClicked(ActionEvent e){
		if(entireImageButton.isSelected())
			selectedLayerButton.setSelected(false);
		else
			selectedLayerButton.setSelected(true);
	}
	public final void onSelectedLayerClicked(ActionEvent e){
		if(selectedLayerButton.isSelected())
			entireImageButton.setSelected(false);
		else
			entireImageButton.setSelected(true);
	}
	
}
