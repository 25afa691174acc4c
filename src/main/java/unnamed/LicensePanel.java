/*
 * Panel holding one centred label with waiting text and a build tooltip; the label's mouse
 * listener is bound back to this panel.
 */
package unnamed;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class LicensePanel extends JPanel {
  public BorderLayout layout = new BorderLayout();
  public JLabel jlabel = new JLabel();

  public LicensePanel() {
    // An exception from buildLayout is printed, and construction still completes.
    try {
      buildLayout();
    } catch (Exception exception) {
      exception.printStackTrace();
    }

  }

  private final void buildLayout() throws Exception {
    this.setLayout(layout);
    jlabel.setToolTipText("Netimager Build 1.52");
    jlabel.setHorizontalAlignment(SwingConstants.CENTER);
    jlabel.setText("Awaiting License...");
    jlabel.addMouseListener(new LicenseMouseListener(this));
    this.add(jlabel, BorderLayout.CENTER);
  }
}
