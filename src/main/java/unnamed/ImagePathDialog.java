package unnamed;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * <p>
 * Title: Dialog that allows the user to enter the path for external images.
 * </p>
 */

public class ImagePathDialog extends JDialog {

	/*
	 * Used for the X,Y (Coordinates) to place the image also includes OK,Cancel
	 * and the text field Path->store the url of retrieved images
	 */
	public JPanel panel = new JPanel();
	public JButton loadButton = new JButton();
	public JButton cancelButton = new JButton();
	public JLabel pathLabel = new JLabel();
	public JTextField pathField = new JTextField();
	public String path = new String();

	public FlowLayout contentLayout = new FlowLayout();
	public FlowLayout panelLayout = new FlowLayout();

	/* As mentioned above. related with the Jpanel Panel storing pos */
	public JTextField yField = new JTextField();
	public JLabel yLabel = new JLabel();
	public JTextField xField = new JTextField();
	public JLabel xLabel = new JLabel();

	/**
	 * Constructor.
	 * 
	 * @param frame
	 *            owner frame.
	 * @param title
	 *            dialog title.
	 * @param modal
	 *            true if the dialog is modal.
	 */
	public ImagePathDialog(Frame frame, String title, boolean modal) {
		// When modal is true, show blocks the caller until onLoad or onCancel hides the dialog.
		super(frame, title, modal);

		// pack runs after initComponents, so the final size comes from the preferred sizes and
		// replaces the 594 by 150 set inside it. A failure is only printed, leaving a partly built
		// dialog.
		try {
			/* Initialize all the panel objects. */
			this.initComponents();

			/* Fit to all the objects. */
			this.pack();
		}// end try...
		catch (Exception exception) {
			exception.printStackTrace();
		}// end catch...
	}// end constr...

	/**
	 * Default constructor.
	 */
	public ImagePathDialog() {
		/* Call the parent constructor. */
		this(null, "", false);
	}// end default...

	public final void initComponents() throws Exception {
		/* Set layout definitions. */
		this.panel.setLayout(this.panelLayout);
		this.getContentPane().setLayout(this.contentLayout);
		this.yField.setMinimumSize(new Dimension(28, 28));
		this.yField.setPreferredSize(new Dimension(28, 21));
		this.yField.setToolTipText("");
		// The x and y fields start at 50 and are plain JTextFields, so any text can be typed;
		// whoever reads them has to handle non-numbers.
		this.yField.setText("50");

		this.yLabel.setText("start y:");
		this.yLabel.setToolTipText("");

		this.xField.setMinimumSize(new Dimension(26, 21));
		this.xField.setPreferredSize(new Dimension(28, 21));
		this.xField.setText("50");

		this.xLabel.setToolTipText("");
		this.xLabel.setText("start x:");

		this.panel.setMinimumSize(new Dimension(489, 58));
		/* Add the panel to the dialog. */
		this.getContentPane().add(this.panel, null);

		/* Set specific dialog properties. */
		this.setSize(new Dimension(594, 150));
		this.loadButton.setMaximumSize(new Dimension(83, 27));
		this.loadButton.setMinimumSize(new Dimension(83, 27));
		this.loadButton.setPreferredSize(new Dimension(83, 27));
		this.loadButton.setToolTipText("");
		this.loadButton.setMnemonic('0');
		this.loadButton.setText("Load");
		this.loadButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onLoad(e);
			}// end method actionPerformed

		}); // end addActionListener()
		this.cancelButton.setText("Cancel");
		this.cancelButton.setMnemonic('0');
		this.cancelButton.setToolTipText("");
		this.cancelButton.setMinimumSize(new Dimension(83, 27));
		this.cancelButton.setMaximumSize(new Dimension(83, 27));
		this.cancelButton.setPreferredSize(new Dimension(83, 27));
		this.cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onCancel(e);
			}
		});
		this.pathLabel.setHorizontalAlignment(SwingConstants.LEFT);
		this.pathLabel.setText("Input the Image file path:");
		this.pathField.setMinimumSize(new Dimension(20, 21));
		this.pathField.setPreferredSize(new Dimension(183, 21));
		// Preset text; path only takes a value when one of the buttons is pressed.
		this.pathField.setText("c:/test.jpg");
		this.pathField.setHorizontalAlignment(SwingConstants.LEFT);
		this.panel.setPreferredSize(new Dimension(508, 59));

		/* Add various components to the dialog. */
		this.panel.add(xLabel, null);
		// FlowLayout places the panel's components in add order: x, y, path, then the buttons,
		// wrapping any that exceed the 508 pixel preferred width.
		this.panel.add(xField, null);
		this.panel.add(yLabel, null);
		this.panel.add(yField, null);
		this.panel.add(pathLabel, null);
		this.panel.add(pathField, null);
		this.panel.add(loadButton, null);
		this.panel.add(cancelButton, null);

		/* Setup the Swing look-and-feel. */

		try {
			// Changes the look and feel for the whole application; other exceptions from this call
			// propagate to the constructor's catch.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}// end try...
		catch (UnsupportedLookAndFeelException exception) {
			/* Aw well, chacun a son gout... */
			System.err.println("Unsupported Look And Feel");
		}// end catch...

		SwingUtilities.updateComponentTreeUI(this.panel);
	}// end init()...

	/**
	 * Invoked when the user selects the cancel button.
	 * 
	 * @param e
	 *            object describing the source of the action event.
	 */
	public final void onCancel(ActionEvent e) {
		/* No image path: the caller loads nothing. */
		this.path = new String();
		this.hide();
	}// end cancelButton event...

	/**
	 * Invoked when the user selects the load button.
	 * 
	 * @param e
	 *            object describing the source of the action event.
	 */
	public final void onLoad(ActionEvent e) {
		/* Update the image path with what the user has selected. */
		this.path = this.pathField.getText();
		this.hide();
	}// end onLoad...
}// end ImagePathDialog
