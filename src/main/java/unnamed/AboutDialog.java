package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class AboutDialog extends JDialog {
	
	public int count = 0;
	public boolean accepted;
	public JPanel contentPanel = new JPanel();
	/**
	 * These "N/A" defaults are what the labels show until the caller assigns its own values and
	 * calls refresh.
	 */
	public String licensee = "N/A";
	public String company = "N/A";
	public String email = "N/A";
	public String phone = "N/A";
	public int titleFontSize = 14;
	public JLabel licenseeLabel = new JLabel();
	public JLabel licensedToLabel = new JLabel();
	public JButton okButton = new JButton();
	public BorderLayout layout = new BorderLayout();
	public boolean initialized = false;
	
	/**
	 * If jbInit throws, for example when the system look and feel class cannot be loaded, only the
	 * stack trace is printed and pack is skipped, so the dialog is left unsized.
	 */
	public AboutDialog(Frame parent, String title, boolean modal) {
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
	 * Creates a non-modal dialog with an empty title and no owner; with a null owner Swing
	 * attaches it to a shared hidden frame.
	 */
	public AboutDialog() {
		this(null, "", false);
	}

	/**
	 * The panel uses a null layout, so each of the eleven components added below gets explicit
	 * pixel bounds from setBounds.
	 */
	public final void jbInit() throws Exception {
	    // At construction the phone, email and company fields still hold their "N/A" defaults;
	    // refresh later copies the caller's values into these labels.
	    phoneLabel = new JLabel();
	    emailLabel = new JLabel();
	    companyLabel = new JLabel();
	    phoneLabel.setBounds(new Rectangle(13, 214, 280, 17));
	    phoneLabel.setText(phone);
	    emailLabel.setBounds(new Rectangle(13, 194, 280, 17));
	    emailLabel.setText(email);
	    companyLabel.setBounds(new Rectangle(13, 174, 280, 17));
	    companyLabel.setText(company);
	    rightsLabel = new JLabel();
	    rightsLabel.setBounds(new Rectangle(91, 82, 112, 17));
	    rightsLabel.setText("All rights reserved");
	    rightsLabel.setToolTipText("");
	    copyrightLabel = new JLabel();
	    copyrightLabel.setBounds(new Rectangle(45, 61, 202, 16));
	    copyrightLabel.setText("© Copyright Example Corp 2011");
	    copyrightLabel.setToolTipText("");
	    versionNumberLabel = new JLabel();
	    versionNumberLabel.setBounds(new Rectangle(162, 32, 47, 16));
	    versionNumberLabel.setText("1.55");
	    versionNumberLabel.setToolTipText("");
	    versionLabel = new JLabel();
	    versionLabel.setBounds(new Rectangle(107, 32, 59, 16));
	    versionLabel.setText("Version:");
	    versionLabel.setToolTipText("");
	    titleLabel = new JLabel();
	    titleLabel.setBounds(new Rectangle(100, 7, 100, 23));
	    titleLabel.setText("Netimager");
	    // The title keeps the default label font's name and style and only changes its size to 18
	    // points; licensedToLabel is set to 14 points the same way further down.
	    Font existingFont = titleLabel.getFont();
	    titleLabel.setFont(new Font(existingFont.getFontName(), existingFont.getStyle(), 18));
	    titleLabel.setToolTipText("");
	    // With a null layout the rectangles are absolute positions inside the panel, and pack uses
	    // the preferred 300x300 size; the OK button's bottom edge at 270 + 27 = 297 stays inside
	    // that height.
	    contentPanel.setLayout(null);
	    contentPanel.setMinimumSize(new Dimension(300, 300));
	    contentPanel.setPreferredSize(new Dimension(300, 300));
	    contentPanel.setSize(new Dimension(300, 313));
	    contentPanel.add(licensedToLabel, null);
	    contentPanel.add(licenseeLabel, null);
	    contentPanel.add(okButton, null);
	    contentPanel.add(titleLabel, null);
	    contentPanel.add(versionLabel, null);
	    contentPanel.add(versionNumberLabel, null);
	    contentPanel.add(copyrightLabel, null);
	    contentPanel.add(rightsLabel, null);
	    contentPanel.add(companyLabel, null);
	    contentPanel.add(emailLabel, null);
	    contentPanel.add(phoneLabel, null);
	    licensedToLabel.setToolTipText("");
	    Font existingFont1 = licensedToLabel.getFont();
	    licensedToLabel.setFont(new Font(existingFont1.getFontName(), existingFont1.getStyle(), 14));
	    licensedToLabel.setBounds(new Rectangle(13, 131, 223, 17));
	    licensedToLabel.setText("This product is licensed to:");
	    licenseeLabel.setText(licensee);
	    licenseeLabel.setBounds(new Rectangle(13, 154, 280, 17));
	    okButton.setText("OK");
	    okButton.setBounds(new Rectangle(106, 270, 86, 27));
	    // Only the OK button reaches onOk; closing the window from its frame does not pass through
	    // it.
	    okButton.addActionListener(new ActionListener() {
	      public void actionPerformed(ActionEvent e) {
	        onOk(e);
	      }
	    });
	    // The panel sits in the CENTER of a BorderLayout content pane, so it is stretched to
	    // whatever size pack gives the window.
	    getContentPane().setLayout(layout);
	    getContentPane().add(contentPanel, BorderLayout.CENTER);

		// setLookAndFeel changes the look and feel for the whole application, not just this
		// dialog. Only the unsupported case is caught here; other look-and-feel failures leave
		// jbInit and reach the constructor's catch.
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (UnsupportedLookAndFeelException e) {
			System.err.println("Unsupported Look And Feel");
		}

		// The components were created under the previous look and feel, so this reapplies the UI
		// delegates to the panel and its children.
		SwingUtilities.updateComponentTreeUI(contentPanel);
	}
	
	/**
	 * Centres the dialog using its packed size before showing it; for example a 1920x1080 screen
	 * and a 310x340 dialog give the position (805, 370).
	 */
	public final void refresh() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	    int screenWidth = screenSize.width;
	    int screenHeight = screenSize.height;

		this.setLocation((screenWidth - this.getWidth()) / 2, (screenHeight - this.getHeight()) / 2);
		count = 0;
		accepted = false;
		licenseeLabel.setText(licensee);
		companyLabel.setText(company);
		phoneLabel.setText(phone);
		emailLabel.setText(email);
		SwingUtilities.updateComponentTreeUI(contentPanel);
		// show blocks until the dialog is hidden only when the dialog was built as modal; the
		// no-argument constructor builds it non-modal.
		this.show();
	}
	
	/**
	 * accepted becomes true only through this button; refresh clears it before each showing, so
	 * closing the window leaves it false.
	 */
	public final void onOk(ActionEvent e) {
		accepted = true;
		setVisible(false);
	}

	/**
	 * These labels are assigned in jbInit. Their null initializers run before the constructor
	 * body, so they do not overwrite what jbInit creates.
	 */
	private JLabel titleLabel = null;
	private JLabel versionLabel = null;
	private JLabel versionNumberLabel = null;
	private JLabel copyrightLabel = null;
	private JLabel rightsLabel = null;
	private JLabel companyLabel = null;
	private JLabel emailLabel = null;
	private JLabel phoneLabel = null;
}
