/*
 * Dialog, modal by default, that lets the user pick a quality value from 0 to 100 on a slider.
 * showDialog centres it on screen, blocks while it is shown modally, and returns whether OK was
 * pressed; the caller then reads qualitySlider for the chosen value. OK sets confirmed before
 * hiding and Cancel only hides, so closing by any other means also leaves confirmed false.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;

public class QualityDialog extends JDialog
{
    public JPanel      contentPanel = new JPanel();
    /**
     * Range 0..100, starting at 80. The value persists between showings, since nothing here resets
     * it.
     */
    public JSlider     qualitySlider  = new JSlider(0, 100, 80);
    public JButton     cancelButton   = new JButton();
    public JButton     okButton       = new JButton();
    public JLabel      qualityLabel = new JLabel();
    public JLabel maxLabel     = new JLabel();
    public JLabel minLabel     = new JLabel();
    public boolean confirmed;

    public QualityDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        // Any exception while building the components is printed and otherwise ignored.
        try {
            initComponents();
            pack();
        } catch(Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Ownerless, untitled and modal.
     */
    public QualityDialog() {
        this(null, "", true);
    }

    public final void initComponents() throws Exception {
        // Null layout: every child is placed by the fixed bounds below. The panel's preferred
        // 290x110 size is what pack uses to size the dialog.
        contentPanel.setLayout(null);
        contentPanel.setMinimumSize(new Dimension(290, 110));
        contentPanel.setPreferredSize(new Dimension(290, 110));
        qualitySlider.setBounds(new Rectangle(75, 35, 193, 24));
        cancelButton.setBounds(new Rectangle(182, 75, 86, 27));
        cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    onCancel(e);
                }
            });
        cancelButton.setText("Cancel");
        okButton.setBounds(new Rectangle(94, 76, 79, 27));
        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    onOk(e);
                }
            });
        qualityLabel.setText("Quality:");
        qualityLabel.setBounds(new Rectangle(7, 12, 65, 17));
        maxLabel.setBounds(new Rectangle(240, 13, 65, 17));
        maxLabel.setText("max");
        minLabel.setBounds(new Rectangle(76, 12, 65, 17));
        minLabel.setText("min");
        getContentPane().add(contentPanel);
        contentPanel.add(qualityLabel, null);
        contentPanel.add(qualitySlider, null);
        contentPanel.add(cancelButton, null);
        contentPanel.add(okButton, null);
        contentPanel.add(minLabel, null);
        contentPanel.add(maxLabel, null);
    }

    /**
     * Centring uses the size pack already gave the dialog. confirmed is reset before each showing.
     * For a modal dialog, show blocks until onOk or onCancel hides it, so the result reflects the
     * button pressed. For a non-modal dialog, show returns at once and the result is false.
     */
    public final boolean showDialog() {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int     screenWidth  = screenSize.width;
        int     screenHeight = screenSize.height;

        this.setLocation((screenWidth - this.getWidth()) / 2,
                         (screenHeight - this.getHeight()) / 2);
        confirmed = false;
        this.show();
        return confirmed;
    }

    /**
     * Hides without touching confirmed, which showDialog already set to false.
     */
    public final void onCancel(ActionEvent e) {
        this.setVisible(false);
    }

    public final void onOk(ActionEvent e) {
        // Set before hiding so the value is in place when the blocked show call returns.
        confirmed = true;
        this.setVisible(false);
    }
}
