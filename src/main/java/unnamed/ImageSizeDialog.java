/*
 * Asks the user for a width and height and, on OK, clears a Scene and resizes it to those values.
 * showDialog stores the scene in imageDoc, resets both fields to 100, centres and shows the
 * dialog, then drops the reference and returns whether OK was pressed. onOk is the only place that
 * changes the scene or sets confirmed to true.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class ImageSizeDialog extends JDialog {
	
	public JPanel contentPanel = new JPanel();
	/**
	 * Integer-format fields; their value is a Number, an Integer when set in code or the Number
	 * that NumberFormat parses from typed text.
	 */
	public JFormattedTextField widthField = new JFormattedTextField(NumberFormat.getIntegerInstance());
	public JFormattedTextField heightField = new JFormattedTextField(NumberFormat.getIntegerInstance());
	public Scene imageDoc;
	public boolean confirmed;
	public JLabel widthLabel = new JLabel();
	public JLabel heightLabel = new JLabel();
	public JButton cancelButton = new JButton();
	public JButton okButton = new JButton();
	
	/**
	 * Creates new form ImageSizeDialog
	 */
	public ImageSizeDialog(Frame parent, String title, boolean modal) {
		super(parent, title, modal);
		try {
		    jbInit();
			pack();
		}
		catch (Exception ex) {
		    ex.printStackTrace();
		}		
	}
	
	/**
	 * The wait for the user happens inside show, which blocks only because the dialog is modal;
	 * the default constructor builds it modal.
	 */
	public final boolean showDialog(Scene doc) {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	    int screenWidth = screenSize.width;
	    int screenHeight = screenSize.height;

		this.setLocation((screenWidth - this.getWidth()) / 2, (screenHeight - this.getHeight()) / 2);
		imageDoc = doc;
		// Each showing starts from 100 x 100, replacing the 200 set in jbInit.
		widthField.setValue(100);
		heightField.setValue(100);
		confirmed = false;
		this.show();
		// Cleared after the dialog closes so the dialog keeps no reference to the scene between
		// showings.
		imageDoc = null;
		return confirmed;
	}
	
	/**
	 * Default constructor
	 */
	public ImageSizeDialog() {
		this(null, "", true);
	}

	public final void jbInit() throws Exception {
		contentPanel.setLayout(null);
		contentPanel.setMinimumSize(new Dimension(300, 150));
		contentPanel.setPreferredSize(new Dimension(300, 150));
		widthLabel.setText("Image width:");
		widthLabel.setBounds(new Rectangle(19, 26, 129, 17));
		heightLabel.setText("Image height:");
		heightLabel.setBounds(new Rectangle(19, 53, 127, 17));
		cancelButton.setBounds(new Rectangle(159, 95, 86, 27));
		widthField.setValue(200);
		widthField.setBounds(new Rectangle(170, 25, 63, 21));
		heightField.setValue(200);
		heightField.setBounds(new Rectangle(169, 48, 63, 21));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onCancel(e);
			}
		});
		cancelButton.setText("Cancel");
		okButton.setBounds(new Rectangle(68, 95, 79, 27));
		okButton.setText("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onOk(e);
			}
		});
		getContentPane().add(contentPanel);
		contentPanel.add(widthLabel, null);
		contentPanel.add(heightLabel, null);
		contentPanel.add(widthField, null);
		contentPanel.add(heightField, null);
		contentPanel.add(cancelButton, null);
		contentPanel.add(okButton, null);

		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (UnsupportedLookAndFeelException e) {
			System.err.println("Unsupported Look And Feel");
		}

		SwingUtilities.updateComponentTreeUI(contentPanel);
	}

	/**
	 * Cancel, like closing the window, leaves confirmed false and the scene untouched.
	 */
	public final void onCancel(ActionEvent e) {
		setVisible(false);
	}

	public final void onOk(ActionEvent e) {
		// The scene is cleared before it is resized; for example entering 640 and 480 leaves an
		// emptied 640 x 480 scene, and showDialog returns true. Casting to Number and calling
		// intValue accepts either an Integer or a parsed Long.
		imageDoc.clear();
		imageDoc.setWidth(((Number)widthField.getValue()).intValue());
		imageDoc.setHeight(((Number)heightField.getValue()).intValue());
		confirmed = true;
		setVisible(false);
	}

}
