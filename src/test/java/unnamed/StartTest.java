/*
 * Checks the editor's state right after start-up and three toolbar actions, all through the
 * fixture's panel and applet: the default scene and toolbars, the About dialog, the help button,
 * and the switch between embedded and window mode. Each button is clicked inside edt. A dialog's
 * handler is registered with when before the click that opens the dialog, and done is called on
 * the returned Answer afterwards.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Start, About box, help, window mode. */
class StartTest extends EditorFixture {

    @Test
    void startsInEvaluationModeWithTheCanvasAndToolbars() {
        // The scene starts at 200 by 200 with no layers, and the canvas panel is as wide as the
        // scene.
        assertEquals(200, panel.scene.getWidth());
        assertEquals(200, panel.scene.getHeight());
        assertEquals(0, panel.scene.getCount());
        assertTrue(panel.hasEditableSelection, "evaluation mode");
        assertFalse(panel.licenseLabel.isVisible(), "no licence to show");
        assertTrue(panel.mainToolBar.isShowing() && panel.aboutButton.isShowing());
        assertEquals(200, panel.canvasPanel.getWidth());
        assertFalse(applet.fixBase);
    }

    @Test
    void aboutBoxShowsVersionAndNoLicensee() throws Throwable {
        // The handler gets the dialog titled License, looks for a label reading 1.55 and one
        // reading N/A, and closes it with OK. It is registered before the click because the click
        // opens the dialog.
        Answer about = when("License", d -> {
            assertTrue(find(d, JLabel.class, l -> "1.55".equals(l.getText())) != null);
            assertTrue(find(d, JLabel.class, l -> "N/A".equals(l.getText())) != null);
            press(d, "OK");
        });
        edt(panel.aboutButton::doClick);
        about.done();
        // Closing the About dialog with OK leaves licenseAction accepted.
        assertTrue(panel.licenseAction.accepted);
    }

    @Test
    void helpAsksTheHostToShowTheHelpPage() throws Exception {
        // The help click is expected to add exactly one http URL to shownDocuments.
        edt(panel.helpButton::doClick);
        assertEquals(1, shownDocuments.size());
        assertEquals("http", shownDocuments.get(0).getProtocol());
    }

    @Test
    void windowModeMovesTheEditorOutAndBack() throws Exception {
        edt(panel.toFrameToggle::doClick);
        assertTrue(panel.frame.isShowing());
        assertSame(panel.frame, SwingUtilities.getWindowAncestor(panel));
        edt(panel.toFrameToggle::doClick);
        // The second toggle click must put the panel back inside the applet. The check comes after
        // idle.
        idle();
        assertSame(applet, SwingUtilities.getAncestorOfClass(applet.getClass(), panel));
        // closing the window brings it back as well
        edt(panel.toFrameToggle::doClick);
        // A WINDOW_CLOSING event on the frame is the other way back. The toggle's tooltip and
        // selection must follow it, so the button is not left pressed for a window that is gone.
        edt(() -> panel.frame.dispatchEvent(new WindowEvent(panel.frame, WindowEvent.WINDOW_CLOSING)));
        idle();
        assertSame(applet, SwingUtilities.getAncestorOfClass(applet.getClass(), panel));
        assertEquals("Switch To Window Mode", panel.toFrameToggle.getToolTipText());
        assertFalse(panel.toFrameToggle.isSelected(), "the button is released with the window");
    }
}
