/*
 * Builds a running editor for each test. startApplet gives the applet a stub whose only parameter
 * is fixBase and a context that records every shown document, puts the applet in a visible frame,
 * calls init on the event thread and takes the first component of its content pane as the panel.
 * Tests then drive the panel through edt, through synthetic mouse and key events, and through
 * Answer threads. An Answer thread waits for a modal dialog and acts on it while the event thread
 * is blocked in the call that opened the dialog. stopApplet disposes every window, so the next
 * test starts with none.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import netimager.editor_applet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Starts the applet as the host does (stub, init, shown in a window) and answers the modal dialogs
 * that the editor opens, from a second thread.
 */
abstract class EditorFixture {
    editor_applet applet;
    ImageEditorPanel panel;
    JFrame host;
    /**
     * Read by the stub whenever the applet asks for fixBase, so a test must set it before
     * startApplet for it to matter, as fixBasePinsLayerZero does by restarting.
     */
    String fixBase = "false";
    /**
     * Filled by the proxy context on whatever thread calls showDocument.
     */
    final List<URL> shownDocuments = new ArrayList<URL>();

    @BeforeEach
    void startApplet() throws Exception {
        // A dynamic proxy answers every AppletContext method: showDocument is recorded, and every
        // call returns null, so any method with a return value gives null.
        AppletContext context = (AppletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { AppletContext.class }, (proxy, method, args) -> {
                    if (method.getName().equals("showDocument")) {
                        shownDocuments.add((URL) args[0]);
                    }
                    return null;
                });
        applet = new editor_applet();
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return null; }
            public URL getCodeBase() { return null; }
            public String getParameter(String name) { return name.equals("fixBase") ? fixBase : null; }
            public AppletContext getAppletContext() { return context; }
            public void appletResize(int width, int height) { }
        });
        // the host calls init on the event thread
        edt(() -> {
            host = new JFrame("host");
            host.getContentPane().add(applet);
            host.setSize(1000, 700);
            host.setVisible(true);
            // init runs after the frame is shown and before validate, so the following validate
            // lays out the components that init adds.
            applet.init();
            host.validate();
            // Relies on init placing the editor panel first in the content pane; anything else
            // there fails this cast, and edt passes the ClassCastException on.
            panel = (ImageEditorPanel) applet.getContentPane().getComponent(0);
        });
        // The method reference reads panel here on the test thread, which works only because the
        // previous edt call has already set it.
        edt(panel::refreshCanvas);
    }

    @AfterEach
    void stopApplet() throws Exception {
        edt(() -> {
            // Disposes the host frame and any dialog a test left open, such as the layers window,
            // so Answer's scans of Window.getWindows in the next test do not meet them.
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    /**
     * Like Runnable but allowed to throw checked exceptions, so test lambdas can call methods that
     * declare them.
     */
    interface Step {
        void run() throws Exception;
    }

    /** Runs the step on the event thread, as the editor's handlers run, and passes on its failure. */
    static void edt(Step step) throws Exception {
        // An array because the lambda cannot assign a local; it is read only after invokeAndWait
        // has returned.
        Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                step.run();
            } catch (Exception e) {
                // Only Exception is kept here; an Error such as a failed assertion leaves the
                // runnable, and invokeAndWait reports it as an InvocationTargetException.
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    /**
     * The empty step is queued behind everything already posted, so when it returns all earlier
     * events have been handled.
     */
    static void idle() throws Exception {
        edt(() -> { });
    }

    /** A layer of one colour, added as the import does. */
    Sprite addLayer(int width, int height, int argb, int x, int y) throws Exception {
        // Adds, selects and snapshots in one event-thread step, so the new layer is one history
        // state that a single undo removes, as undoAndRedoStepThroughTheEdits counts.
        edt(() -> {
            panel.scene.addImage(image(width, height, argb), x, y, "layer");
            panel.scene.setSelected(panel.scene.count - 1);
            panel.history.recordSnapshot(panel.scene);
        });
        // Read on the test thread after edt has returned; the layer just added is the one at count
        // - 1.
        return panel.scene.items[panel.scene.count - 1];
    }

    /**
     * Sets each pixel with setRGB; TYPE_INT_ARGB keeps the alpha byte of argb.
     */
    static BufferedImage image(int width, int height, int argb) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, argb);
            }
        }
        return image;
    }

    static File write(BufferedImage image, String format, File file) throws Exception {
        // ImageIO.write returns false when no writer handles format; without this assertion that
        // case would pass silently.
        assertTrue(ImageIO.write(image, format, file));
        return file;
    }

    void mouse(Component target, int id, int x, int y, int clicks, int modifiers) {
        // dispatchEvent delivers to the component at once, so its listeners have run when this
        // returns; every event names BUTTON1 and is never a popup trigger.
        target.dispatchEvent(new MouseEvent(target, id, System.currentTimeMillis(), modifiers, x, y, clicks,
                false, MouseEvent.BUTTON1));
    }

    /** Press at (x1, y1), drag to (x2, y2) and release there, on the canvas. */
    void drag(Component target, int x1, int y1, int x2, int y2) {
        // The move comes first so handlers that track the pointer see the start point; the drag
        // then passes through the midpoint, for example (109, 84) on the way from (99, 79) to
        // (119, 89).
        mouse(target, MouseEvent.MOUSE_MOVED, x1, y1, 0, 0);
        mouse(target, MouseEvent.MOUSE_PRESSED, x1, y1, 1, MouseEvent.BUTTON1_DOWN_MASK);
        mouse(target, MouseEvent.MOUSE_DRAGGED, (x1 + x2) / 2, (y1 + y2) / 2, 1, MouseEvent.BUTTON1_DOWN_MASK);
        mouse(target, MouseEvent.MOUSE_DRAGGED, x2, y2, 1, MouseEvent.BUTTON1_DOWN_MASK);
        // The release carries no button mask, as with a real release when the button is already
        // up.
        mouse(target, MouseEvent.MOUSE_RELEASED, x2, y2, 1, 0);
    }

    void key(int keyCode) {
        // The tests rely on the toolbar panel receiving the editor's key presses; each event is a
        // KEY_PRESSED with no modifiers, so Shift is sent as its own VK_SHIFT press.
        panel.toolbarPanel.dispatchEvent(new KeyEvent(panel.toolbarPanel, KeyEvent.KEY_PRESSED,
                System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED));
    }

    /**
     * Runs action on the event thread once a modal dialog titled title (null: any) shows; join()
     * waits for it and passes on its failure.
     */
    static Answer when(String title, Consumer<Dialog> action) {
        // With title null, the predicate accepts any Dialog; a frame never matches.
        return new Answer(w -> w instanceof Dialog && (title == null || title.equals(((Dialog) w).getTitle())), action);
    }

    /**
     * The constructor starts the thread, so it is already polling when the action that opens the
     * dialog runs; as a daemon it cannot keep the JVM alive if done is never called.
     */
    static final class Answer extends Thread {
        private final Predicate<Window> which;
        private final Consumer<Dialog> action;
        private final AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
        private boolean answered;

        Answer(Predicate<Window> which, Consumer<Dialog> action) {
            this.which = which;
            this.action = action;
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            // Polls for up to 20 seconds, and done waits 25, so a missing dialog shows as "no
            // dialog came up" rather than as join running out first.
            long end = System.currentTimeMillis() + 20000;
            try {
                while (System.currentTimeMillis() < end) {
                    for (Window w : Window.getWindows()) {
                        if (w.isShowing() && which.test(w)) {
                            // Waits 100 ms after the dialog shows, so it has finished opening
                            // before the action touches it.
                            Thread.sleep(100);
                            // Runs the action on the event thread, which the modal dialog keeps
                            // pumping while the opening call is blocked, so this call completes;
                            // an exception in the action comes back as InvocationTargetException.
                            SwingUtilities.invokeAndWait(() -> action.accept((Dialog) w));
                            answered = true;
                            return;
                        }
                    }
                    Thread.sleep(50);
                }
            } catch (Throwable t) {
                // Catches Throwable, so an assertion that fails inside the action is kept here and
                // rethrown by done on the test thread.
                failure.set(t);
            }
        }

        /**
         * Call it after the action that opens the dialog; through edt, that action returns only
         * once the dialog has closed.
         */
        void done() throws Throwable {
            join(25000);
            if (failure.get() != null) {
                throw failure.get();
            }
            assertTrue(answered, "no dialog came up");
        }
    }

    /**
     * Searches depth first in component order and returns the first match, or null when none
     * matches.
     */
    static <T extends Component> T find(Container root, Class<T> type, Predicate<T> which) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && which.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, which);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void press(Dialog dialog, String text) {
        // Matches the button text exactly, for example "OK" or "Cancel"; doClick fires the action
        // listeners as a real click does.
        find(dialog, AbstractButton.class, b -> text.equals(b.getText())).doClick();
    }

    /** Chooses file in the file chooser of dialog, under the filter described as filter (null: as set). */
    static void choose(Dialog dialog, File file, String filter) {
        JFileChooser chooser = find(dialog, JFileChooser.class, c -> true);
        if (filter != null) {
            // There is no break, so when several filters share the description, the last one wins.
            for (FileFilter f : chooser.getChoosableFileFilters()) {
                if (f.getDescription().equals(filter)) {
                    chooser.setFileFilter(f);
                }
            }
        }
        chooser.setSelectedFile(file);
        // approveSelection closes the chooser's dialog with the approve option, as its approve
        // button would.
        chooser.approveSelection();
    }

    /** Closes a message box and gives its message. */
    static String dismiss(Dialog dialog) {
        JOptionPane pane = find(dialog, JOptionPane.class, p -> true);
        String message = String.valueOf(pane.getMessage());
        // Setting the value closes the option pane's modal dialog as a button press would, and the
        // editor sees OK_OPTION.
        pane.setValue(JOptionPane.OK_OPTION);
        return message;
    }
}
