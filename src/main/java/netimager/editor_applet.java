package netimager;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JApplet;
import javax.swing.JFrame;

import unnamed.ImageEditorPanel;
import unnamed.LicensePanel;

/**
 * The applet the host starts. It shows the licence panel while the editor is built, then the
 * editor in evaluation mode: no licence can be had, so saved pictures carry the evaluation banner.
 */
public class editor_applet extends JApplet {
    /**
     * From the applet parameter fixBase: "true" pins layer 0.
     */
    public boolean fixBase;
    private ImageEditorPanel editor;

    /**
     * The host calls this on the event thread.
     */
    @Override
    public void init() {
        fixBase = "true".equals(getParameter("fixBase"));
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(new LicensePanel(), BorderLayout.CENTER);
        validate();

        editor = new ImageEditorPanel(this);
        // evaluation mode
        editor.hasEditableSelection = true;
        getContentPane().removeAll();
        getContentPane().add(editor, BorderLayout.CENTER);
        validate();
        editor.updateLicenseLabel();
    }

    /**
     * Moves the editor into a window of its own; closing or disposing that window brings it back.
     */
    public void toFrame() {
        JFrame frame = new JFrame(getAppletInfo());
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // the same as the window-mode button's second press
                editor.toFrameToggle.doClick();
            }

            @Override
            public void windowClosed(WindowEvent e) {
                editor.frame = null;
                getContentPane().add(editor, BorderLayout.CENTER);
                validate();
                repaint();
            }
        });
        getContentPane().remove(editor);
        repaint();
        frame.getContentPane().add(editor, BorderLayout.CENTER);
        frame.setSize(getSize());
        editor.frame = frame;
        frame.setVisible(true);
    }

    @Override
    public String getAppletInfo() {
        return editor.getAppletInfo();
    }

    @Override
    public String[][] getParameterInfo() {
        return editor.getParameterInfo();
    }
}
