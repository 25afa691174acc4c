/*
 * Builds the main panel of a layered image editor: a scrollable canvas that paints a Scene of
 * layers, toolbars of tools and effects, and mouse and key handlers that turn pointer input into
 * layer moves, resizes, brush strokes, shapes and text. The handlers and actions share the fields
 * scene, zoomFactor and currentTool, plus the overlay fields cropOverlay, marqueeOverlay,
 * lassoMask, floodFillView and activeTextField; selectTool removes the other overlays before a new
 * one is created. A finished edit is recorded in history, and refreshCanvas then resizes and
 * recentres the canvas and syncs the layers window. Pointer coordinates arrive in component pixels
 * and are divided by zoomFactor to get scene pixels.
 */
package unnamed;

import com.sun.jimi.core.Jimi;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.MatteBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import netimager.editor_applet;

/**
 * Field initializers run before the constructor body, so the scene, history, dialogs and all
 * buttons already exist when initUi sets them up and wires them together.
 */
public class ImageEditorPanel extends javax.swing.JPanel {

    /**
     * Besides naming tools for selectTool, codes 1 to 10 are reused through currentTool as the
     * handle under the pointer, chosen by updateCursorForPoint: TOOL_LINE is the north-west
     * corner, TOOL_RECTANGLE south-west, TOOL_ELLIPSE north-east, TOOL_TEXT south-east,
     * TOOL_PAINTBRUSH the north edge, TOOL_SELECT west, TOOL_MARQUEE south, TOOL_LASSO east,
     * TOOL_ERASER the inside of the layer and TOOL_MAGIC_WAND anywhere outside it. A change to
     * these values changes both meanings at once.
     */
    public static final int TOOL_LINE = 1;
    public static final int TOOL_RECTANGLE = 2;
    public static final int TOOL_ELLIPSE = 3;
    public static final int TOOL_TEXT = 4;
    public static final int TOOL_ERASER = 5;
    public static final int TOOL_PAINTBRUSH = 6;
    public static final int TOOL_SELECT = 7;
    public static final int TOOL_MARQUEE = 8;
    public static final int TOOL_LASSO = 9;
    public static final int TOOL_MAGIC_WAND = 10;
    public static final int TOOL_CROP = 11;
    public static final int TOOL_NONE = 12;
    /**
     * Host that supplies fixBase, which locks layer 0 against moves and keys, its width for
     * placing the license label, the applet context used to open help, and toFrame for window
     * mode.
     */
    public editor_applet applet;
    /**
     * Window used in window mode; toggleFrameMode disposes it when leaving that mode, and nothing
     * in this class assigns it, so it must hold the window before that branch runs.
     */
    public JFrame frame;
    /**
     * Last pointer position over canvasPanel in component pixels; the brush outline area around it
     * is repainted when the pointer moves on or leaves.
     */
    public Point mousePoint = new Point(0, 0);
    /**
     * Pointer position in scene pixels, updated on every move and drag; canvasPanel draws the
     * brush outline centred on it.
     */
    public Point dragPoint = new Point(0, 0);
    /**
     * Selected layer position minus the press point, in scene pixels, saved on press; the drag
     * handler subtracts it so the layer keeps the spot where it was grabbed.
     */
    public Point dragOffset = new Point(0, 0);
    public Point startOffset = new Point(0, 0);
    /**
     * Press location on canvasPanel in component pixels; shape previews and new shapes start from
     * it.
     */
    public Point pressPoint = new Point(0, 0);
    /**
     * Press location on canvasHolder in its own pixels, for handle drags that start outside the
     * canvas.
     */
    public Point cropPressPoint = new Point(0, 0);
    /**
     * textColor feeds applyTextStyle and fontColorSwatch, paintColor the paintbrush, lineColor and
     * fillColor new and edited shapes, and shadowColor the shadow of the selected layer; each
     * starts opaque black.
     */
    public Color textColor = new Color(0, 0, 0, 255);
    public Color paintColor = new Color(0, 0, 0, 255);
    public Color lineColor = new Color(0, 0, 0, 255);
    public Color fillColor = new Color(0, 0, 0, 255);
    public Color shadowColor = new Color(0, 0, 0, 255);
    /**
     * Only updateCursorForPoint writes this. Starting at TOOL_MAGIC_WAND, meaning outside the
     * selected layer, lets the first press on the canvas pick a layer.
     */
    public int currentTool = TOOL_MAGIC_WAND;
    /**
     * Screen pixels per scene pixel; 1.0 is 100 %, 2.0 is 200 %.
     */
    public float zoomFactor = 1.0f;
    /**
     * Bounds of the selected layer captured at press time. moveOrResizeSelection always starts
     * from these rather than the current bounds, so every drag event recomputes the layer from the
     * press state and errors do not accumulate.
     */
    public int dragOriginX, dragOriginY, dragWidth, dragHeight;
    /**
     * hasEditableSelection gates showEvaluationBanner: while it is false no banner is added.
     */
    public boolean hasEditableSelection, rotateEnabled;
    /**
     * When resizeEnabled is false the resize dialog is locked to the selected layer, and when
     * transformEnabled is false the rotate dialog is; both flags also decide whether those buttons
     * stay enabled with no layer selected.
     */
    public boolean resizeEnabled = true, transformEnabled = true;
    /**
     * With keepAspect on, corner drags keep the aspect ratio of image layers; shiftDown, set by
     * CanvasKeyHandler while Shift is held, does so for any layer.
     */
    public boolean keepAspect = false;
    public boolean shiftDown = false;
    public boolean shadowEnabled = false;
    /**
     * With autoFit on, an imported image larger than the canvas is shrunk to fit it; the two
     * percentages shrink the target, so 50 fits the image into half the canvas along that axis.
     */
    public boolean autoFit = false;
    public double autoFitPercentX = 100;
    public double autoFitPercentY = 100;
    /**
     * Times in milliseconds given to the shared ToolTipManager, which serves every tooltip in the
     * application, not only this panel's.
     */
    public int tooltipInitialDelay = 750;
    public int tooltipDismissDelay = 4000;
    /**
     * A new 1 by 1 ARGB image is fully transparent, so blankCursor hides the system pointer while
     * a brush tool is over the canvas and only the painted outline shows.
     */
    public BufferedImage blankImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
    public Cursor blankCursor = Toolkit.getDefaultToolkit().createCustomCursor(blankImage, new Point(0, 0),
            "");
    /**
     * True between mouseEntered and mouseExited on canvasPanel; the brush outline is drawn only
     * while it is true.
     */
    public boolean cursorOverCanvas = false;
    /**
     * Registered on the scene in initUi; it enables buttons and shows shape options as the
     * selected layer changes.
     */
    public LayerSelectionListener layerSelectionListener = new LayerSelectionListener();
    public GlyphSource textEditor;
    /**
     * Text pane being edited on canvasPanel, null when no text edit is open; most pointer handlers
     * ignore input while it is set.
     */
    public ShapeSource activeTextField;
    /**
     * openDocument, undo, redo and the effect actions replace this field; the painters and
     * handlers read the field each time, so a replaced scene is what they draw and edit.
     */
    public Scene scene = new Scene(200, 200, 200);
    /**
     * Undo history bound to this panel and the first scene; openDocument and newDocument restart
     * it with initHistory.
     */
    public UndoHistory history = new UndoHistory(10, this, scene);
    public Scene previewScene;
    public boolean busy = false;
    /**
     * Both are CropOverlay rectangles on canvasPanel: the crop one clips the whole scene, the
     * marquee one picks the region that copy and cut take from the selected layer.
     */
    public CropOverlay cropOverlay, marqueeOverlay;
    /**
     * Freehand selection mask spanning the selected layer's bounds, created by toggleLassoTool.
     */
    public ImageMask lassoMask;
    /**
     * Magic wand selection for the selected layer, created by toggleMagicWandTool.
     */
    public FloodFillView floodFillView;
    /**
     * Holds the last image copied or cut; pasteSelection checks its empty flag before adding a
     * layer from it.
     */
    public ImageClipboard clipboard = new ImageClipboard();
    /**
     * Grey backdrop inside the scroll pane with a null layout; refreshCanvas sets its preferred
     * size and places canvasPanel within it, and it paints the selection handles of the selected
     * layer.
     */
    public JPanel canvasHolder = new JPanel() {

        @Override
        public final void paintComponent(Graphics g) {
            super.paintComponent(g);
            // getSelected gives -1 when no layer is selected, and then no handles are drawn.
            int selected = scene.getSelected();
            if (selected != -1) {
                // The canvas offset inside this holder is turned into scene pixels and added to
                // the layer position, because the graphics are scaled by zoomFactor just below.
                // Example: canvasPanel at x 105 with zoom 1.5 gives 70 plus posX.
                int selectionX = (int) (canvasPanel.getX() / zoomFactor) + scene.items[selected].posX;
                int selectionY = (int) (canvasPanel.getY() / zoomFactor) + scene.items[selected].posY;
                Graphics2D g2c = (Graphics2D) g.create();
                g2c.scale(zoomFactor, zoomFactor);
                scene.drawSelectionHandles(selectionX, selectionY, g2c);
                g2c.dispose();
            }
        }
    };
    /**
     * On-screen surface of the scene at zoomed size; the null layout set in initUi lets overlays
     * and text panes sit at absolute positions on it.
     */
    public JPanel canvasPanel = new JPanel() {

        @Override
        public final boolean isFocusTraversable() {
            return true;
        }

        @Override
        public final void paintComponent(Graphics g) {
            super.paintComponent(g);
            try {
                // A painting failure is printed instead of thrown so the brush outline below is
                // still drawn.
                scene.paint(g, this, zoomFactor, true, true);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The outline is drawn only for the eraser or paintbrush and only while the pointer is
            // over the canvas.
            if ((eraserToggle.isSelected() || paintbrushToggle.isSelected())
                    && cursorOverCanvas) {
                // The stroke size is in scene pixels; the outline is centred on dragPoint and
                // scaled by zoomFactor.
                int shapeSize = strokeSizeField.getValue();
                g.setColor(Color.black);
                // Square outline. Example: size 10 at dragPoint (50, 50) with zoom 2 starts at
                // (90, 90) and spans 18 screen pixels, since drawRect adds one pixel to its width.
                if (strokeShapeComboBox.getSelectedItem() == "■") {
                    g.drawRect((int) ((dragPoint.getX() - (shapeSize / 2)) * zoomFactor), (int) ((dragPoint.getY() - (shapeSize / 2)) * zoomFactor), (int) ((shapeSize - 1) * zoomFactor), (int) ((shapeSize - 1) * zoomFactor));
                }
                if (strokeShapeComboBox.getSelectedItem() == "●") {
                    // Circle outline with the same corner, spanning the full size times zoom, 20
                    // pixels in the example above.
                    g.drawArc((int) ((dragPoint.getX() - (shapeSize / 2)) * zoomFactor), (int) ((dragPoint.getY() - (shapeSize / 2)) * zoomFactor), (int) (shapeSize * zoomFactor), (int) (shapeSize * zoomFactor), 0, 360);
                }
                // Asking for another paint keeps the outline redrawn continuously for as long as a
                // brush tool is on and the pointer stays over the canvas.
                repaint();
            }
        }
    };
    /**
     * Shares the scene, canvasHolder and history with this panel and is the owner of every dialog
     * created below.
     */
    public LayersWindow layersDialog = new LayersWindow(scene, canvasHolder,
            history, this);
    public ImagePathDialog openImageDialog = new ImagePathDialog(layersDialog,
            "Open Image", true);
    public ResizeDialog resizeDialog = new ResizeDialog(layersDialog,
            "Resize / Scale", true);
    public AboutDialog licenseAction = new AboutDialog(layersDialog, "License", true);
    public ImageSaveDialog saveImageDialog = new ImageSaveDialog(layersDialog,
            "Save Image", true);
    public RotateDialog rotateDialog = new RotateDialog(layersDialog, "Rotate",
            true);
    public BrightnessContrastDialog brightnessDialog = new BrightnessContrastDialog(
            layersDialog, "Brightness/Contrast", true);
    public SmoothDialog blurDialog = new SmoothDialog(layersDialog, "Blur",
            true);
    public SharpenDialog sharpenDialog = new SharpenDialog(layersDialog,
            "Sharpen", true);
    public OpenDocumentDialog openDocumentDialog = new OpenDocumentDialog(layersDialog,
            "Open...", true);
    public ImageSizeDialog newDocumentDialog = new ImageSizeDialog(
            layersDialog, "New...", true);
    public CanvasPropertiesDialog canvasPropertiesDialog = new CanvasPropertiesDialog(
            layersDialog, "Canvas Properties", true);
    public ColorPickerDialog canvasColorDialog = new ColorPickerDialog(
            layersDialog, "Canvas Background Color", true);
    public TransparencyDialog transparencyDialog = new TransparencyDialog(
            layersDialog, "Transparency", true);
    public String emptyString = new String();
    /**
     * Shadow offsets of the selected layer in scene pixels; initUi gives them a range of -600 to
     * 600.
     */
    public JSpinner xOffsetSpinner = new JSpinner();
    public JSpinner yOffsetSpinner = new JSpinner();
    public JSlider levelSlider = new JSlider(0, 10, 0);
    /**
     * Shadow opacity from 1 to 255, where 255 is opaque.
     */
    public JSlider shadowOpacitySlider = new JSlider(1, 255, 255);
    public BorderLayout borderLayout = new BorderLayout();
    public JPanel bottomPanel = new JPanel();
    public TitledBorder titledBorder;
    public JLabel pointerLabel = new JLabel();
    public JLabel sizeLabel = new JLabel();
    /**
     * Built around canvasPanel, but initUi later makes canvasHolder the viewport view, which
     * replaces it, so canvasPanel sits inside the holder.
     */
    public JScrollPane canvasScroll = new JScrollPane(canvasPanel);
    public Border etchedBorder;
    public TitledBorder panelTitleBorder;
    public Border lineBorder;
    public TitledBorder titleBorder;
    public Border darkLineBorder;
    public Border thickLineBorder;
    /**
     * Each toolbar icon is loaded from /res/img on the class path.
     */
    public JButton resizeButton = new JButton(new ImageIcon(getClass().getResource("/res/img/set_image_size.gif")));
    public JButton aboutButton = new JButton(new ImageIcon(getClass().getResource("/res/img/info.gif")));
    public JButton layerDownButton = new JButton(new ImageIcon(getClass().getResource("/res/img/layer_down.gif")));
    public JButton layersButton = new JButton(new ImageIcon(getClass().getResource("/res/img/layers.gif")));
    public JButton cutButton = new JButton(new ImageIcon(getClass().getResource("/res/img/cut.gif")));
    public JButton layerUpButton = new JButton(new ImageIcon(getClass().getResource("/res/img/layer_up.gif")));
    public JPanel toolbarPanel = new JPanel();
    public JToggleButton cropToggle = new JToggleButton(new ImageIcon(getClass().getResource("/res/img/add_crop.gif")));
    public JButton saveButton = new JButton(new ImageIcon(getClass().getResource("/res/img/save.gif")));
    public JButton rotateButton = new JButton(new ImageIcon(getClass().getResource("/res/img/rotate_layer.gif")));
    public JButton brightnessButton = new JButton(new ImageIcon(getClass().getResource("/res/img/brightness.gif")));
    public JButton redoButton = new JButton(new ImageIcon(getClass().getResource("/res/img/redo.gif")));
    public JButton openButton = new JButton(new ImageIcon(getClass().getResource("/res/img/open.gif")));
    public JToggleButton marqueeToggle = new JToggleButton(new ImageIcon(getClass().getResource("/res/img/select.gif")));
    public JButton pasteButton = new JButton(new ImageIcon(getClass().getResource("/res/img/paste.gif")));
    public JButton sharpenButton = new JButton(new ImageIcon(getClass().getResource("/res/img/sharpen.gif")));
    public JButton importButton = new JButton(new ImageIcon(getClass().getResource("/res/img/add_image_layer.gif")));
    public JButton newButton = new JButton(new ImageIcon(getClass().getResource("/res/img/new.gif")));
    public JButton copyButton = new JButton(new ImageIcon(getClass().getResource("/res/img/copy.gif")));
    public JButton helpButton = new JButton(new ImageIcon(getClass().getResource("/res/img/help.gif")));
    public JButton blurButton = new JButton(new ImageIcon(getClass().getResource("/res/img/blur.gif")));
    public JToggleButton textToggle = new JToggleButton(new ImageIcon(getClass().getResource("/res/img/add_text_layer.gif")));
    public JButton cropSelectionButton = new JButton(new ImageIcon(getClass().getResource("/res/img/perform_crop.gif")));
    /**
     * Indexes 0 to 2 are fit modes and index 3 onward fixed percentages; zoomChanged and
     * fitZoomToWindow depend on this order and on the " %" suffix.
     */
    public JComboBox zoomComboBox = new JComboBox<>(new String[]{
        "Fit to Window", "Fit to Width", "Fit to Height", "100 %",
        "25 %", "50 %", "200 %",
        "300 %", "800 %"
    });
    public JButton canvasPropertiesButton = new JButton(new ImageIcon(getClass().getResource("/res/img/resize_canvas.gif")));
    public JButton fitCanvasButton = new JButton(new ImageIcon(getClass().getResource("/res/img/fit_canvas.gif")));
    public JButton undoButton = new JButton(new ImageIcon(getClass().getResource("/res/img/undo.gif")));
    public JCheckBox shadowCheckBox = new JCheckBox("Shadow");
    public Border matteBorder;
    public JToolBar mainToolBar = new JToolBar();
    /**
     * Font names come from the local graphics environment, so the list and any fixed index into it
     * differ from machine to machine.
     */
    public String[] fontFamilies = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
    public JComboBox fontComboBox = new JComboBox<>(fontFamilies);
    /**
     * Sizes are strings; applyTextStyle parses the selected one with Integer.parseInt.
     */
    public String[] fontSizes = new String[]{
        "10", "12", "14",
        "20", "24", "40",
        "36", "52", "72"
    };
    public JComboBox fontSizeComboBox = new JComboBox<>(fontSizes);
    public String[] colorNames = new String[]{
        "black", "white", "red",
        "green", "blue"
    };
    public JToggleButton boldToggle = new JToggleButton(new ImageIcon(getClass().getResource("/res/img/bold.gif")));
    public JToggleButton italicToggle = new JToggleButton(new ImageIcon(getClass().getResource("/res/img/italic.gif")));
    public JToolBar textToolBar = new JToolBar();
    public FlowLayout flowLayout = new FlowLayout();
    public JToggleButton lassoToggle = new JToggleButton(new ImageIcon(getClass().getResource("/res/img/manual_selection.gif")));
    public JToggleButton magicWandToggle = new JToggleButton(new ImageIcon(getClass().getResource("/res/img/magic_wand.gif")));
    public JToolBar shadowToolBar = new JToolBar();
    public JToolBar effectsToolBar = new JToolBar();
    public JToolBar layerButtonsBar = new JToolBar();
    public JToolBar cropToolBar = new JToolBar();
    public JToolBar transformToolBar = new JToolBar();
    public JToolBar selectionToolBar = new JToolBar();
    public JToolBar shadowBar = new JToolBar();
    public JToggleButton toFrameToggle = new JToggleButton(new ImageIcon(getClass().getResource("/res/img/to_frame.gif")));
    public JButton deleteLayerButton = new JButton(new ImageIcon(getClass().getResource("/res/img/delete_layer.gif")));
    public JLabel zoomLabel = new JLabel();
    public JLabel licenseLabel = new JLabel();
    public JButton fontColorButton = new JButton(new ImageIcon(getClass().getResource("/res/img/color_select.gif")));
    /**
     * Paints the current textColor inside a 2 pixel margin over the normal panel painting.
     */
    public JPanel fontColorSwatch = new JPanel() {

        @Override
        public final void paint(Graphics g) {
            super.paint(g);
            g.setColor(textColor);
            g.fillRect(2, 2, getWidth() - 3, getHeight() - 3);
        }
    };
    public Border swatchBorder;
    public JToggleButton underlineToggle = new JToggleButton(new ImageIcon(getClass().getResource("/res/img/underline.gif")));
    public JToggleButton alignCenterToggle = new JToggleButton(new ImageIcon(getClass().getResource("/res/img/align_center.gif")));
    public JToggleButton alignRightToggle = new JToggleButton(new ImageIcon(getClass().getResource("/res/img/align_right.gif")));
    public JToggleButton alignLeftToggle = new JToggleButton(new ImageIcon(getClass().getResource("/res/img/align_left.gif")));
    public JToolBar textFormatBar = new JToolBar();
    public JButton flipHorizontalButton = new JButton(new ImageIcon(getClass().getResource("/res/img/flip_horizontal.gif")));
    public JButton flipVerticalButton = new JButton(new ImageIcon(getClass().getResource("/res/img/flip_vertical.gif")));
    public JButton grayscaleButton = new JButton(new ImageIcon(getClass().getResource("/res/img/grayscale.gif")));
    public JToolBar strokeBar = new JToolBar();
    public JToggleButton paintbrushToggle = new JToggleButton(new ImageIcon(getClass().getResource("/res/img/paintbrush.gif")));
    /**
     * Index 0 is the circle and 1 the square; drawDot receives the selected index and canvasPanel
     * compares the selected item to draw the outline.
     */
    public String[] strokeShapes = new String[]{
        "●", "■"
    };
    public JComboBox strokeShapeComboBox = new JComboBox<>(strokeShapes);
    public JSlider strokeSizeSlider = new JSlider();
    /**
     * Two-digit stroke size kept in step with strokeSizeSlider in both directions.
     */
    public NumericField strokeSizeField = new NumericField();
    public JToggleButton eraserToggle = new JToggleButton(new ImageIcon(getClass().getResource("/res/img/eraser.gif")));
    public JPanel paintSwatch = new JPanel() {

        @Override
        public final void paint(Graphics g) {
            super.paint(g);
            g.setColor(paintColor);
            g.fillRect(2, 2, getWidth() - 3, getHeight() - 3);
        }
    };
    public JButton strokeColorButton = new JButton(new ImageIcon(getClass().getResource("/res/img/color_select.gif")));
    public JButton shadowColorButton = new JButton(new ImageIcon(getClass().getResource("/res/img/color_select.gif")));
    public JButton transparencyButton = new JButton(new ImageIcon(getClass().getResource("/res/img/layer_opacity.gif")));
    public JToolBar shapeToolBar = new JToolBar();
    public JToggleButton lineToggle = new JToggleButton(new ImageIcon(getClass().getResource("/res/img/line.gif")));
    public JToggleButton rectangleToggle = new JToggleButton(new ImageIcon(getClass().getResource("/res/img/rectangle.gif")));
    public JToggleButton ellipseToggle = new JToggleButton(new ImageIcon(getClass().getResource("/res/img/ellipse.gif")));
    public JButton rasterizeButton = new JButton(new ImageIcon(getClass().getResource("/res/img/rasterize.gif")));
    public JToolBar shapeOptionsBar = new JToolBar();
    public JButton shapeFillColorButton = new JButton(new ImageIcon(getClass().getResource("/res/img/color_select.gif")));
    /**
     * Shows fillColor only while "Fill shape" is checked, so an empty swatch means no fill.
     */
    public JPanel fillSwatch = new JPanel() {

        @Override
        public final void paint(Graphics g) {
            super.paint(g);
            if (fillShapeCheckBox.isSelected()) {
                g.setColor(fillColor);
                g.fillRect(2, 2, getWidth() - 3, getHeight() - 3);
            }
        }
    };
    public JButton shapeLineColorButton = new JButton(new ImageIcon(getClass().getResource("/res/img/color_select.gif")));
    public JPanel lineSwatch = new JPanel() {

        @Override
        public final void paint(Graphics g) {
            super.paint(g);
            g.setColor(lineColor);
            g.fillRect(2, 2, getWidth() - 3, getHeight() - 3);
        }
    };
    public JLabel lineWidthLabel = new JLabel();
    public NumericField lineWidthField = new NumericField();
    public JLabel cornerRadiusLabel = new JLabel();
    public NumericField cornerRadiusField = new NumericField();
    /**
     * Dash style codes stored as Integer items; readers cast the selection back to Integer and
     * DashStyleRenderer draws each one.
     */
    public Integer[] lineStyles = new Integer[]{
        DashStyleRenderer.STYLE_DASHED,
        DashStyleRenderer.STYLE_DOTTED,
        DashStyleRenderer.STYLE_LONG_DASH,
        DashStyleRenderer.STYLE_DASH_DOT
    };
    public JComboBox lineStyleComboBox = new JComboBox<>(lineStyles);
    public JCheckBox fillShapeCheckBox = new JCheckBox();
    public JToolBar antiAliasBar = new JToolBar();
    public JCheckBox antiAliasCheckBox = new JCheckBox();
    public JCheckBox textAntiAliasCheckBox = new JCheckBox();
    public JToolBar helpBar = new JToolBar();
    public JToolBar canvasBar = new JToolBar();
    public JLabel statusLabel = new JLabel();

    /**
     * Adds the evaluation banner as a text layer, sized after the canvas width.
     */
    public final void showEvaluationBanner() {
        int FONT_SIZE = 4;
        int banner_position_y = 0;

        // No banner is added unless hasEditableSelection is set.
        if (!hasEditableSelection) {
            return;
        }

        // Skipped while a text field is being edited, since the banner would take over
        // activeTextField.
        if (activeTextField != null) {
            return;
        }

        int containerHeight = scene.getHeight();
        int containerWidth = scene.getWidth();
        int FONT_TYPE;
        // FONT_TYPE is an index into fontSizes: above 600 pixels wide index 5 ("40"), above 400
        // index 4 ("24"), above 300 index 3 ("20"), otherwise index 2 ("14").
        if (containerWidth > 600) {
            FONT_TYPE = 5;
        } else if (containerWidth > 500) {
            FONT_TYPE = 4;
        } else if (containerWidth > 400) {
            FONT_TYPE = 4;
        } else if (containerWidth > 300) {
            FONT_TYPE = 3;
        } else {
            FONT_TYPE = 2;
        }

        int FONT_HEIGHT;
        // FONT_HEIGHT serves below as the left offset from the canvas centre, growing in steps of
        // 50 with the width.
        if (containerWidth > 400) {
            FONT_HEIGHT = 200;
        } else if (containerWidth > 300) {
            FONT_HEIGHT = 150;
        } else if (containerWidth > 200) {
            FONT_HEIGHT = 100;
        } else {
            FONT_HEIGHT = 50;
        }

        // Example: a 250 by 200 canvas gives FONT_HEIGHT 100, so the text layer goes to x = 125 -
        // 100 = 25 and y = 100 - 10 = 90.
        int x = containerWidth / 2 - FONT_HEIGHT;
        int y = containerHeight / 2 - 10;
        // The banner is built like a text tool field: a pane on canvasPanel with a resize handler
        // so the holder repaints when it grows.
        activeTextField = new ShapeSource(zoomFactor);
        activeTextField.addComponentListener(new ResizeHandler());
        canvasPanel.add(activeTextField, null);
        activeTextField.setBounds(40, 40, 80, 80);
        activeTextField.setAlignmentX(.1f);
        activeTextField.setAlignmentY(.1f);
        activeTextField.setText("For evaluation only");
        activeTextField.requestFocus();
        // Adds the pane as a new top layer at scene position (x, y); the bounds set above only
        // place the pane on the panel.
        scene.addShape(activeTextField, x, y, "USLText2");
        // The new layer is rendered in editing mode, restyled from the text controls, then
        // rendered finished, so the style below is in place before the final image is made.
        scene.items[scene.count - 1].renderTextImage(true);

        // font face and size of the banner text
        fontComboBox.setSelectedIndex(2);
        // Selecting these items fires the combos' listeners, which restyle the text;
        // applyTextStyle is also called directly below.
        fontSizeComboBox.setSelectedIndex(FONT_TYPE);
        applyTextStyle();
        scene.items[scene.count - 1].renderTextImage(false);
        canvasHolder.repaint();
    }

    /**
     * Errors from initUi are printed and swallowed, so the panel is still created even if setup
     * stopped part way.
     */
    public ImageEditorPanel(editor_applet applet) {
        this.applet = applet;
        try {
            initUi();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the UI in order: borders, canvas and status bar, each button with its hover and
     * action listeners, the toolbars placed into toolbarPanel, hidden context bars, shadow
     * controls, the scene selection listener and finally the system look and feel.
     */
    private final void initUi() throws Exception {
        titledBorder = new TitledBorder("");
        // The shared ToolTipManager applies these delays to tooltips across the whole application.
        ToolTipManager.sharedInstance().setInitialDelay(tooltipInitialDelay);
        ToolTipManager.sharedInstance().setDismissDelay(tooltipDismissDelay);

        etchedBorder = new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(
                165, 163, 151));
        panelTitleBorder = new TitledBorder("");
        lineBorder = BorderFactory.createLineBorder(Color.black, 1);
        titleBorder = new TitledBorder("");
        darkLineBorder = BorderFactory.createLineBorder(Color.darkGray, 1);
        thickLineBorder = BorderFactory.createLineBorder(Color.darkGray, 2);
        matteBorder = new MatteBorder(null);
        swatchBorder = BorderFactory.createLineBorder(SystemColor.controlText, 1);
        setLayout(borderLayout);

        // The white canvas with a black line border sits on the grey canvasHolder, so the image
        // edge is visible at any zoom.
        canvasPanel.setBackground(Color.white);
        canvasPanel.setBorder(BorderFactory.createLineBorder(Color.black));

        canvasPanel.setDoubleBuffered(false);
        // Placeholder bounds; refreshCanvas sets the real position and zoomed size.
        canvasPanel.setBounds(new Rectangle(302, 5, 1, 1));
        canvasPanel.setPreferredSize(new Dimension(50, 50));
        // Null layout so overlays and text panes added later keep the bounds they are given.
        canvasPanel.setLayout(null);
        // Canvas handlers: the motion handler previews shapes, drags layers and updates the
        // pointer label; the mouse handler selects, paints and creates shapes and text.
        canvasPanel.addMouseMotionListener(new CanvasMotionHandler());
        canvasPanel.addMouseListener(new CanvasMouseHandler());

        bottomPanel.setBorder(BorderFactory.createEtchedBorder());
        bottomPanel.setMinimumSize(new Dimension(30, 30));
        bottomPanel.setPreferredSize(new Dimension(30, 30));
        // The status bar uses a null layout, so each label and the zoom box are placed by the
        // setBounds calls below and by updateLicenseLabel.
        bottomPanel.setLayout(null);
        pointerLabel.setDoubleBuffered(true);
        pointerLabel.setMaximumSize(new Dimension(29, 17));
        pointerLabel.setPreferredSize(new Dimension(29, 17));
        pointerLabel.setHorizontalAlignment(SwingConstants.LEFT);
        pointerLabel.setText("x: y:");
        pointerLabel.setBounds(new Rectangle(300, 7, 123, 17));
        licenseLabel.setFont(new Font(licenseLabel.getFont().getFontName(), licenseLabel.getFont().getStyle(), 10));
        licenseLabel.setDoubleBuffered(true);
        licenseLabel.setMaximumSize(new Dimension(200, 30));
        licenseLabel.setPreferredSize(new Dimension(200, 30));
        licenseLabel.setHorizontalAlignment(SwingConstants.LEFT);
        // Shows the scene size in scene pixels; refreshCanvas rewrites the same text after every
        // change.
        String text = "Image size: ";
        text += scene.getWidth();
        text += "x";
        text += scene.getHeight();
        sizeLabel.setText(text);
        sizeLabel.setBounds(new Rectangle(179, 7, 181, 17));
        sizeLabel.setHorizontalAlignment(SwingConstants.LEFT);
        sizeLabel.setDoubleBuffered(true);
        sizeLabel.setMaximumSize(new Dimension(200, 17));
        sizeLabel.setPreferredSize(new Dimension(200, 17));
        // Scroll bars always shown, so the viewport size does not change when a bar would appear
        // and the fit zoom does not jump.
        canvasScroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        canvasScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        canvasScroll.setDoubleBuffered(true);
        // Every resize of the scroll pane refits the zoom in the fit modes; in the fixed
        // percentage modes fitZoomToWindow only recentres the canvas.
        canvasScroll.addComponentListener(new ComponentAdapter() {

            @Override
            public final void componentResized(ComponentEvent e) {
                onCanvasScrollResized(e);
            }
        });
        // Null layout: refreshCanvas places canvasPanel inside the holder by hand.
        canvasHolder.setLayout(null);
        canvasHolder.setBackground(Color.lightGray);
        canvasHolder.setBorder(null);
        canvasHolder.setDoubleBuffered(false);
        canvasHolder.setPreferredSize(new Dimension(100, 100));
        // Holder handlers let a press and drag just outside the canvas still grab the selected
        // layer's handles.
        canvasHolder.addMouseListener(new PanelMouseHandler());
        canvasHolder.addMouseMotionListener(new PanelMotionHandler());
        resizeButton.setMaximumSize(new Dimension(22, 22));
        resizeButton.setMinimumSize(new Dimension(22, 22));
        resizeButton.setOpaque(true);
        resizeButton.setPreferredSize(new Dimension(22, 22));
        resizeButton.setToolTipText("Resize");
        resizeButton.setVerifyInputWhenFocusTarget(false);
        resizeButton.setMargin(new Insets(2, 2, 2, 2));
        resizeButton.setRolloverEnabled(true);
        // The flat look comes from a null border that is painted only while hovered, through the
        // enter and exit listeners below.
        resizeButton.setBorder(null);
        resizeButton.setBorderPainted(false);
        // The hover frame appears only on enabled buttons, so disabled buttons give no rollover
        // feedback; the same enter and exit pair is attached to the other flat buttons below.
        resizeButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseEntered(MouseEvent e) {
                if (resizeButton.isEnabled()) {
                    resizeButton.setBorderPainted(true);
                }
            }
        });
        resizeButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseExited(MouseEvent e) {
                if (resizeButton.isEnabled()) {
                    resizeButton.setBorderPainted(false);
                }
            }
        });
        // Each action listener forwards to a handler method of this class that takes the event.
        resizeButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                resizeImage(e);
            }
        });
        aboutButton.setMaximumSize(new Dimension(22, 22));
        aboutButton.setMinimumSize(new Dimension(22, 22));
        aboutButton.setOpaque(true);
        aboutButton.setPreferredSize(new Dimension(22, 22));
        aboutButton.setToolTipText("About Netimager");
        aboutButton.setVerifyInputWhenFocusTarget(false);
        aboutButton.setMargin(new Insets(2, 2, 2, 2));
        aboutButton.setRolloverEnabled(true);
        aboutButton.setBorder(null);
        aboutButton.setBorderPainted(false);
        aboutButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseEntered(MouseEvent e) {
                if (aboutButton.isEnabled()) {
                    aboutButton.setBorderPainted(true);
                }
            }
        });
        aboutButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseExited(MouseEvent e) {
                if (aboutButton.isEnabled()) {
                    aboutButton.setBorderPainted(false);
                }
            }
        });
        aboutButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                showAbout(e);
            }
        });
        layerDownButton.setMargin(new Insets(2, 2, 2, 2));
        layerDownButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                moveLayerBack(e);
            }
        });
        layerDownButton.setToolTipText("Move Layer Back");
        layerDownButton.setPreferredSize(new Dimension(22, 22));
        layerDownButton.setMinimumSize(new Dimension(22, 22));
        layerDownButton.setMaximumSize(new Dimension(22, 22));
        layerDownButton.setBorder(null);
        layerDownButton.setBorderPainted(false);
        layerDownButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseEntered(MouseEvent e) {
                if (layerDownButton.isEnabled()) {
                    layerDownButton.setBorderPainted(true);
                }
            }
        });
        layerDownButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseExited(MouseEvent e) {
                if (layerDownButton.isEnabled()) {
                    layerDownButton.setBorderPainted(false);
                }
            }
        });
        layersButton.setMaximumSize(new Dimension(22, 22));
        layersButton.setMinimumSize(new Dimension(22, 22));
        layersButton.setPreferredSize(new Dimension(22, 22));
        layersButton.setToolTipText("Show Layers List");
        layersButton.setMargin(new Insets(2, 2, 2, 2));
        layersButton.setBorder(null);
        layersButton.setBorderPainted(false);
        // This button is never disabled in this class, so its hover listeners do not check the
        // enabled state.
        layersButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseEntered(MouseEvent e) {
                layersButton.setBorderPainted(true);
            }
        });
        layersButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseExited(MouseEvent e) {
                layersButton.setBorderPainted(false);
            }
        });
        layersButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                showLayersList(e);
            }
        });
        cutButton.setMaximumSize(new Dimension(22, 22));
        cutButton.setMinimumSize(new Dimension(22, 22));
        cutButton.setPreferredSize(new Dimension(22, 22));
        cutButton.setToolTipText("Cut");
        cutButton.setMargin(new Insets(2, 2, 2, 2));
        cutButton.setBorder(null);
        cutButton.setBorderPainted(false);
        cutButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseEntered(MouseEvent e) {
                cutButton.setBorderPainted(true);
            }
        });
        cutButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseExited(MouseEvent e) {
                cutButton.setBorderPainted(false);
            }
        });
        cutButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                cutSelection(e);
            }
        });
        layerUpButton.setMaximumSize(new Dimension(22, 22));
        layerUpButton.setMinimumSize(new Dimension(22, 22));
        layerUpButton.setPreferredSize(new Dimension(22, 22));
        layerUpButton.setToolTipText("Move Layer Forward");
        layerUpButton.setMargin(new Insets(2, 2, 2, 2));
        layerUpButton.setBorder(null);
        layerUpButton.setBorderPainted(false);
        layerUpButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseEntered(MouseEvent e) {
                if (layerUpButton.isEnabled()) {
                    layerUpButton.setBorderPainted(true);
                }
            }
        });
        layerUpButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseExited(MouseEvent e) {
                if (layerUpButton.isEnabled()) {
                    layerUpButton.setBorderPainted(false);
                }
            }
        });
        layerUpButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                moveLayerForward(e);
            }
        });
        cropToggle.setMaximumSize(new Dimension(22, 22));
        cropToggle.setMinimumSize(new Dimension(22, 22));
        cropToggle.setPreferredSize(new Dimension(22, 22));
        cropToggle.setToolTipText("Crop");
        cropToggle.setMargin(new Insets(2, 2, 2, 2));
        cropToggle.setBorder(null);
        cropToggle.setBorderPainted(false);
        // For toggles the hover frame changes only while unselected: selectTool paints the border
        // of the selected toggle, and leaving the button must not clear it.
        cropToggle.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseEntered(MouseEvent e) {
                if (!cropToggle.isSelected()) {
                    cropToggle.setBorderPainted(true);
                }
            }
        });
        cropToggle.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseExited(MouseEvent e) {
                if (!cropToggle.isSelected()) {
                    cropToggle.setBorderPainted(false);
                }
            }
        });
        // The crop toggle adds or removes the crop overlay; the crop itself runs from
        // cropSelectionButton.
        cropToggle.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                toggleCropTool(e);
            }
        });
        saveButton.setBorder(null);
        saveButton.setDebugGraphicsOptions(0);
        saveButton.setDoubleBuffered(false);
        saveButton.setMaximumSize(new Dimension(22, 22));
        saveButton.setMinimumSize(new Dimension(22, 22));
        saveButton.setOpaque(true);
        saveButton.setPreferredSize(new Dimension(22, 22));
        saveButton.setToolTipText("Save Image Locally");
        saveButton.setBorderPainted(false);
        saveButton.setMargin(new Insets(2, 2, 2, 2));
        saveButton.setRolloverEnabled(true);
        saveButton.setRolloverIcon(null);
        saveButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseEntered(MouseEvent e) {
                saveButton.setBorderPainted(true);
            }
        });
        saveButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseExited(MouseEvent e) {
                saveButton.setBorderPainted(false);
            }
        });
        saveButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                saveImage(e);
            }
        });
        rotateButton.setMaximumSize(new Dimension(22, 22));
        rotateButton.setMinimumSize(new Dimension(22, 22));
        rotateButton.setPreferredSize(new Dimension(22, 22));
        rotateButton.setToolTipText("Rotate");
        rotateButton.setMargin(new Insets(2, 2, 2, 2));
        rotateButton.setBorder(null);
        rotateButton.setBorderPainted(false);
        rotateButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseEntered(MouseEvent e) {
                if (rotateButton.isEnabled()) {
                    rotateButton.setBorderPainted(true);
                }
            }
        });
        rotateButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseExited(MouseEvent e) {
                if (rotateButton.isEnabled()) {
                    rotateButton.setBorderPainted(false);
                }
            }
        });
        rotateButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                rotateLayer(e);
            }
        });
        brightnessButton.setMaximumSize(new Dimension(22, 22));
        brightnessButton.setMinimumSize(new Dimension(22, 22));
        brightnessButton.setPreferredSize(new Dimension(22, 22));
        brightnessButton.setToolTipText("Brightness / Contrast");
        brightnessButton.setMargin(new Insets(2, 2, 2, 2));
        brightnessButton.setBorder(null);
        brightnessButton.setBorderPainted(false);
        brightnessButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseEntered(MouseEvent e) {
                if (brightnessButton.isEnabled()) {
                    brightnessButton.setBorderPainted(true);
                }
            }
        });
        brightnessButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseExited(MouseEvent e) {
                if (brightnessButton.isEnabled()) {
                    brightnessButton.setBorderPainted(false);
                }
            }
        });
        brightnessButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                adjustBrightness(e);
            }
        });
        brightnessButton.setVisible(true);
        redoButton.setMaximumSize(new Dimension(22, 22));
        redoButton.setMinimumSize(new Dimension(22, 22));
        redoButton.setPreferredSize(new Dimension(22, 22));
        redoButton.setToolTipText("Redo");
        redoButton.setMargin(new Insets(2, 2, 2, 2));
        redoButton.setBorder(null);
        redoButton.setBorderPainted(false);
        redoButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseEntered(MouseEvent e) {
                if (redoButton.isEnabled()) {
                    redoButton.setBorderPainted(true);
                }
            }
        });
        redoButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseExited(MouseEvent e) {
                if (redoButton.isEnabled()) {
                    redoButton.setBorderPainted(false);
                }
            }
        });
        redoButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                redo(e);
            }
        });
        // The bevel border and painted flag set first are overridden by the null border and
        // unpainted flag a few lines down, leaving the same flat hover style as the other buttons.
        openButton.setBorder(BorderFactory.createRaisedBevelBorder());
        openButton.setMaximumSize(new Dimension(22, 22));
        openButton.setMinimumSize(new Dimension(22, 22));
        openButton.setOpaque(true);
        openButton.setPreferredSize(new Dimension(22, 22));
        openButton.setToolTipText("Open Image");
        openButton.setBorderPainted(true);
        openButton.setMargin(new Insets(2, 2, 2, 2));
        openButton.setRolloverEnabled(true);
        openButton.setBorder(null);
        openButton.setBorderPainted(false);
        openButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseEntered(MouseEvent e) {
                openButton.setBorderPainted(true);
            }
        });
        openButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseExited(MouseEvent e) {
                openButton.setBorderPainted(false);
            }
        });
        openButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                openDocument(e);
            }
        });
        // The marquee toggle adds or removes the marquee overlay through toggleMarqueeTool.
        marqueeToggle.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                toggleMarqueeTool(e);
            }
        });
        marqueeToggle.setMaximumSize(new Dimension(22, 22));
        marqueeToggle.setMinimumSize(new Dimension(22, 22));
        marqueeToggle.setPreferredSize(new Dimension(22, 22));
        marqueeToggle.setToolTipText("Marquee Selection");
        marqueeToggle.setMargin(new Insets(2, 2, 2, 2));
        marqueeToggle.setBorder(null);
        marqueeToggle.setBorderPainted(false);
        marqueeToggle.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseEntered(MouseEvent e) {
                if (!marqueeToggle.isSelected() && marqueeToggle.isEnabled()) {
                    marqueeToggle.setBorderPainted(true);
                }
            }
        });
        marqueeToggle.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseExited(MouseEvent e) {
                if (!marqueeToggle.isSelected() && marqueeToggle.isEnabled()) {
                    marqueeToggle.setBorderPainted(false);
                }
            }
        });
        pasteButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                pasteSelection(e);
            }
        });
        pasteButton.setBorder(null);
        pasteButton.setBorderPainted(false);
        pasteButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseEntered(MouseEvent e) {
                if (pasteButton.isEnabled()) {
                    pasteButton.setBorderPainted(true);
                }
            }
        });
        pasteButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseExited(MouseEvent e) {
                if (pasteButton.isEnabled()) {
                    pasteButton.setBorderPainted(false);
                }
            }
        });
        pasteButton.setMaximumSize(new Dimension(22, 22));
        pasteButton.setMinimumSize(new Dimension(22, 22));
        pasteButton.setPreferredSize(new Dimension(22, 22));
        pasteButton.setToolTipText("Paste");
        pasteButton.setMargin(new Insets(2, 2, 2, 2));
        sharpenButton.setMaximumSize(new Dimension(22, 22));
        sharpenButton.setMinimumSize(new Dimension(22, 22));
        sharpenButton.setPreferredSize(new Dimension(22, 22));
        sharpenButton.setToolTipText("Sharpen");
        sharpenButton.setBorder(null);
        sharpenButton.setBorderPainted(false);
        sharpenButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseEntered(MouseEvent e) {
                if (sharpenButton.isEnabled()) {
                    sharpenButton.setBorderPainted(true);
                }
            }
        });
        sharpenButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseExited(MouseEvent e) {
                if (sharpenButton.isEnabled()) {
                    sharpenButton.setBorderPainted(false);
                }
            }
        });
        sharpenButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                applySharpen(e);
            }
        });
        importButton.setMaximumSize(new Dimension(22, 22));
        importButton.setMinimumSize(new Dimension(22, 22));
        importButton.setPreferredSize(new Dimension(22, 22));
        importButton.setToolTipText("Import Image");
        importButton.setActionCommand("op");
        importButton.setMargin(new Insets(2, 2, 2, 2));
        importButton.setMnemonic('0');
        importButton.setBorder(null);
        importButton.setBorderPainted(false);
        importButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseEntered(MouseEvent e) {
                importButton.setBorderPainted(true);
            }
        });
        importButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseExited(MouseEvent e) {
                importButton.setBorderPainted(false);
            }
        });
        importButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                openImage(e);
            }
        });
        newButton.setBorder(BorderFactory.createRaisedBevelBorder());
        newButton.setMaximumSize(new Dimension(22, 22));
        newButton.setMinimumSize(new Dimension(22, 22));
        newButton.setPreferredSize(new Dimension(22, 22));
        newButton.setToolTipText("New Image");
        newButton.setHorizontalTextPosition(SwingConstants.CENTER);
        newButton.setMargin(new Insets(2, 2, 2, 2));
        newButton.setRolloverEnabled(true);
        newButton.setBorder(null);
        newButton.setBorderPainted(false);
        newButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseEntered(MouseEvent e) {
                newButton.setBorderPainted(true);
            }
        });
        newButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseExited(MouseEvent e) {
                newButton.setBorderPainted(false);
            }
        });
        newButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                newDocument(e);
            }
        });
        copyButton.setMaximumSize(new Dimension(22, 22));
        copyButton.setMinimumSize(new Dimension(22, 22));
        copyButton.setPreferredSize(new Dimension(22, 22));
        copyButton.setToolTipText("Copy");
        copyButton.setMargin(new Insets(2, 2, 2, 2));
        copyButton.setBorder(null);
        copyButton.setBorderPainted(false);
        copyButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseEntered(MouseEvent e) {
                if (copyButton.isEnabled()) {
                    copyButton.setBorderPainted(true);
                }
            }
        });
        copyButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseExited(MouseEvent e) {
                if (copyButton.isEnabled()) {
                    copyButton.setBorderPainted(false);
                }
            }
        });
        copyButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                copySelection(e);
            }
        });
        helpButton.setBorder(BorderFactory.createRaisedBevelBorder());
        helpButton.setMaximumSize(new Dimension(22, 22));
        helpButton.setMinimumSize(new Dimension(22, 22));
        helpButton.setPreferredSize(new Dimension(22, 22));
        helpButton.setToolTipText("Help");
        helpButton.setText("");
        helpButton.setBorder(null);
        helpButton.setBorderPainted(false);
        helpButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseEntered(MouseEvent e) {
                helpButton.setBorderPainted(true);
            }
        });
        helpButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseExited(MouseEvent e) {
                helpButton.setBorderPainted(false);
            }
        });
        helpButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                showHelp(e);
            }
        });
        blurButton.setMaximumSize(new Dimension(22, 22));
        blurButton.setMinimumSize(new Dimension(22, 22));
        blurButton.setPreferredSize(new Dimension(22, 22));
        blurButton.setToolTipText("Blur");
        blurButton.setBorder(null);
        blurButton.setBorderPainted(false);
        blurButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseEntered(MouseEvent e) {
                if (blurButton.isEnabled()) {
                    blurButton.setBorderPainted(true);
                }
            }
        });
        blurButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseExited(MouseEvent e) {
                if (blurButton.isEnabled()) {
                    blurButton.setBorderPainted(false);
                }
            }
        });
        blurButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                applyBlur(e);
            }
        });
        // Selecting the text toggle only arms the tool; the text pane is created by the next press
        // on the canvas.
        textToggle.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                toggleTextTool(e);
            }
        });
        textToggle.setBorder(null);
        textToggle.setBorderPainted(false);
        textToggle.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseEntered(MouseEvent e) {
                if (!textToggle.isSelected() && textToggle.isEnabled()) {
                    textToggle.setBorderPainted(true);
                }
            }
        });
        textToggle.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseExited(MouseEvent e) {
                if (!textToggle.isSelected() && textToggle.isEnabled()) {
                    textToggle.setBorderPainted(false);
                }
            }
        });
        textToggle.setMnemonic('0');
        textToggle.setMargin(new Insets(2, 2, 2, 2));
        textToggle.setToolTipText("Text Tool");
        textToggle.setPreferredSize(new Dimension(22, 22));
        textToggle.setMinimumSize(new Dimension(22, 22));
        textToggle.setMaximumSize(new Dimension(22, 22));
        cropSelectionButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                cropToSelection(e);
            }
        });
        cropSelectionButton.setBorder(null);
        cropSelectionButton.setBorderPainted(false);
        cropSelectionButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseEntered(MouseEvent e) {
                if (cropSelectionButton.isEnabled()) {
                    cropSelectionButton.setBorderPainted(true);
                }
            }
        });
        cropSelectionButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseExited(MouseEvent e) {
                if (cropSelectionButton.isEnabled()) {
                    cropSelectionButton.setBorderPainted(false);
                }
            }
        });
        // Starts disabled; toggleCropTool enables it only while a crop overlay exists.
        cropSelectionButton.setEnabled(false);
        cropSelectionButton.setMaximumSize(new Dimension(22, 22));
        cropSelectionButton.setMinimumSize(new Dimension(22, 22));
        cropSelectionButton.setPreferredSize(new Dimension(22, 22));
        cropSelectionButton.setToolTipText("Crop Selection");
        cropSelectionButton.setMargin(new Insets(2, 2, 2, 2));
        zoomComboBox.setMaximumSize(new Dimension(90, 21));
        zoomComboBox.setMinimumSize(new Dimension(90, 21));
        zoomComboBox.setPreferredSize(new Dimension(90, 21));
        zoomComboBox.setMaximumRowCount(9);
        // The listener is attached before the initial selection, so setting index 3 below already
        // runs zoomChanged with "100 %" and sets zoomFactor to 1.
        zoomComboBox.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                zoomChanged(e);
            }
        });
        // Index 3 is "100 %".
        zoomComboBox.setSelectedIndex(3);
        zoomComboBox.setBounds(new Rectangle(58, 5, 100, 21));
        canvasPropertiesButton.setMaximumSize(new Dimension(22, 22));
        canvasPropertiesButton.setMinimumSize(new Dimension(22, 22));
        canvasPropertiesButton.setPreferredSize(new Dimension(22, 22));
        canvasPropertiesButton.setToolTipText("Canvas Properties");
        canvasPropertiesButton.setMargin(new Insets(2, 2, 2, 2));
        canvasPropertiesButton.setRolloverEnabled(true);
        canvasPropertiesButton.setBorder(null);
        canvasPropertiesButton.setBorderPainted(false);
        canvasPropertiesButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseEntered(MouseEvent e) {
                if (canvasPropertiesButton.isEnabled()) {
                    canvasPropertiesButton.setBorderPainted(true);
                }
            }
        });
        canvasPropertiesButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseExited(MouseEvent e) {
                if (canvasPropertiesButton.isEnabled()) {
                    canvasPropertiesButton.setBorderPainted(false);
                }
            }
        });
        canvasPropertiesButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                canvasProperties(e);
            }
        });
        fitCanvasButton.setMaximumSize(new Dimension(22, 22));
        fitCanvasButton.setMinimumSize(new Dimension(22, 22));
        fitCanvasButton.setPreferredSize(new Dimension(22, 22));
        fitCanvasButton.setToolTipText("Fit canvas To Layers");
        fitCanvasButton.setMargin(new Insets(2, 2, 2, 2));
        fitCanvasButton.setRolloverEnabled(true);
        fitCanvasButton.setBorder(null);
        fitCanvasButton.setBorderPainted(false);
        fitCanvasButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseEntered(MouseEvent e) {
                if (fitCanvasButton.isEnabled()) {
                    fitCanvasButton.setBorderPainted(true);
                }
            }
        });
        fitCanvasButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseExited(MouseEvent e) {
                if (fitCanvasButton.isEnabled()) {
                    fitCanvasButton.setBorderPainted(false);
                }
            }
        });
        fitCanvasButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                fitCanvas(e);
            }
        });
        undoButton.setMaximumSize(new Dimension(22, 22));
        undoButton.setMinimumSize(new Dimension(22, 22));
        undoButton.setPreferredSize(new Dimension(22, 22));
        undoButton.setToolTipText("Undo");
        undoButton.setMargin(new Insets(2, 2, 2, 2));
        undoButton.setBorder(null);
        undoButton.setBorderPainted(false);
        undoButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseEntered(MouseEvent e) {
                if (undoButton.isEnabled()) {
                    undoButton.setBorderPainted(true);
                }
            }
        });
        undoButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseExited(MouseEvent e) {
                if (undoButton.isEnabled()) {
                    undoButton.setBorderPainted(false);
                }
            }
        });
        undoButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                undo(e);
            }
        });
        // FlowLayout wraps the toolbars into rows; the preferred size set here is replaced by
        // layoutToolbars once the rows are known.
        toolbarPanel.setLayout(flowLayout);
        toolbarPanel.setMinimumSize(new Dimension(980, 32));
        toolbarPanel.setPreferredSize(new Dimension(748, 150));
        toolbarPanel.setRequestFocusEnabled(false);
        // A width change can rewrap the toolbars, so the panel height is measured again.
        toolbarPanel.addComponentListener(new ComponentAdapter() {

            @Override
            public final void componentResized(ComponentEvent e) {
                onToolbarResized(e);
            }
        });
        // A press on empty toolbar space drops the layer selection through clearToolState, unless
        // a tool is active.
        toolbarPanel.addMouseListener(new ToolbarMouseHandler());
        fontSizeComboBox.setMaximumSize(new Dimension(50, 21));
        fontSizeComboBox.setMinimumSize(new Dimension(50, 21));
        fontSizeComboBox.setPreferredSize(new Dimension(40, 21));
        fontSizeComboBox.setToolTipText("Font Size");
        // Editable, so any size can be typed; applyTextStyle parses whatever text is selected.
        fontSizeComboBox.setEditable(true);
        fontSizeComboBox.addActionListener(new ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                onFontSizeChanged(e);
            }
        });
        fontComboBox.addActionListener(new ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                onFontFaceChanged(e);
            }
        });
        boldToggle.setFont(new java.awt.Font("Dialog", Font.BOLD, 12));
        boldToggle.setMaximumSize(new Dimension(22, 22));
        boldToggle.setMinimumSize(new Dimension(22, 22));
        boldToggle.setPreferredSize(new Dimension(22, 22));
        boldToggle.setToolTipText("Bold");
        boldToggle.setMargin(new Insets(2, 2, 2, 2));
        boldToggle.setRolloverEnabled(true);
        boldToggle.addActionListener(new ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                onBoldToggled(e);
            }
        });
        italicToggle.setFont(new java.awt.Font("Dialog", Font.ITALIC, 12));
        italicToggle.setMaximumSize(new Dimension(22, 22));
        italicToggle.setMinimumSize(new Dimension(22, 22));
        italicToggle.setPreferredSize(new Dimension(22, 22));
        italicToggle.setToolTipText("Italic");
        italicToggle.setMargin(new Insets(2, 2, 2, 2));
        italicToggle.setRolloverEnabled(true);
        italicToggle.addActionListener(new ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                onItalicToggled(e);
            }
        });
        fontComboBox.setMaximumSize(new Dimension(125, 21));
        fontComboBox.setToolTipText("Font Face");
        // Left alignment with no gaps packs the toolbars tightly from the left of each row.
        flowLayout.setAlignment(FlowLayout.LEFT);
        flowLayout.setHgap(0);
        flowLayout.setVgap(0);
        lassoToggle.setMaximumSize(new Dimension(22, 22));
        lassoToggle.setMinimumSize(new Dimension(22, 22));
        lassoToggle.setPreferredSize(new Dimension(22, 22));
        lassoToggle.setToolTipText("Lasso Selection");
        lassoToggle.setMargin(new Insets(2, 2, 2, 2));
        lassoToggle.setBorder(null);
        lassoToggle.setBorderPainted(false);
        lassoToggle.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseEntered(MouseEvent e) {
                if (!lassoToggle.isSelected() && lassoToggle.isEnabled()) {
                    lassoToggle.setBorderPainted(true);
                }
            }
        });
        lassoToggle.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseExited(MouseEvent e) {
                if (!lassoToggle.isSelected() && lassoToggle.isEnabled()) {
                    lassoToggle.setBorderPainted(false);
                }
            }
        });
        lassoToggle.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                toggleLassoTool(e);
            }
        });
        magicWandToggle.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                toggleMagicWandTool(e);
            }
        });
        magicWandToggle.setBorder(null);
        magicWandToggle.setBorderPainted(false);
        magicWandToggle.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseEntered(MouseEvent e) {
                if (!magicWandToggle.isSelected() && magicWandToggle.isEnabled()) {
                    magicWandToggle.setBorderPainted(true);
                }
            }
        });
        magicWandToggle.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseExited(MouseEvent e) {
                if (!magicWandToggle.isSelected() && magicWandToggle.isEnabled()) {
                    magicWandToggle.setBorderPainted(false);
                }
            }
        });
        magicWandToggle.setMaximumSize(new Dimension(22, 22));
        magicWandToggle.setMinimumSize(new Dimension(22, 22));
        magicWandToggle.setPreferredSize(new Dimension(22, 22));
        magicWandToggle.setToolTipText("Magic Wand Tool");
        magicWandToggle.setMargin(new Insets(2, 2, 2, 2));
        toFrameToggle.setMaximumSize(new Dimension(22, 22));
        toFrameToggle.setMinimumSize(new Dimension(22, 22));
        toFrameToggle.setPreferredSize(new Dimension(22, 22));
        toFrameToggle.setToolTipText("Switch To Window Mode");
        toFrameToggle.setMargin(new Insets(2, 2, 2, 2));
        toFrameToggle.setBorder(null);
        toFrameToggle.setBorderPainted(false);
        toFrameToggle.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseEntered(MouseEvent e) {
                toFrameToggle.setBorderPainted(true);
            }
        });
        toFrameToggle.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseExited(MouseEvent e) {
                toFrameToggle.setBorderPainted(false);
            }
        });
        toFrameToggle.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                toggleFrameMode(e);
            }
        });
        deleteLayerButton.setBorder(null);
        deleteLayerButton.setBorderPainted(false);
        deleteLayerButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseEntered(MouseEvent e) {
                if (deleteLayerButton.isEnabled()) {
                    deleteLayerButton.setBorderPainted(true);
                }
            }
        });
        deleteLayerButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseExited(MouseEvent e) {
                if (deleteLayerButton.isEnabled()) {
                    deleteLayerButton.setBorderPainted(false);
                }
            }
        });
        deleteLayerButton.setMaximumSize(new Dimension(22, 22));
        deleteLayerButton.setMinimumSize(new Dimension(22, 22));
        deleteLayerButton.setPreferredSize(new Dimension(22, 22));
        deleteLayerButton.setToolTipText("Delete Layer");
        deleteLayerButton.setMargin(new Insets(2, 2, 2, 2));
        deleteLayerButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                deleteLayer(e);
            }
        });
        zoomLabel.setText("Zoom:");
        zoomLabel.setBounds(new Rectangle(4, 7, 50, 17));
        fontColorButton.setMaximumSize(new Dimension(22, 22));
        fontColorButton.setMinimumSize(new Dimension(22, 22));
        fontColorButton.setPreferredSize(new Dimension(22, 22));
        fontColorButton.setToolTipText("Font Color");
        fontColorButton.setMargin(new Insets(2, 2, 2, 2));
        fontColorButton.addActionListener(new ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                chooseFontColor(e);
            }
        });
        fontColorSwatch.setMaximumSize(new Dimension(22, 22));
        fontColorSwatch.setMinimumSize(new Dimension(22, 22));
        fontColorSwatch.setPreferredSize(new Dimension(22, 22));
        underlineToggle.setMaximumSize(new Dimension(22, 22));
        underlineToggle.setMinimumSize(new Dimension(22, 22));
        underlineToggle.setPreferredSize(new Dimension(22, 22));
        underlineToggle.setToolTipText("Underline");
        underlineToggle.setActionCommand("");
        underlineToggle.setMargin(new Insets(2, 2, 2, 2));
        underlineToggle.addActionListener(new ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                onUnderlineToggled(e);
            }
        });
        alignCenterToggle.addActionListener(new ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                onCenterAligned(e);
            }
        });
        alignCenterToggle.setMargin(new Insets(2, 2, 2, 2));
        alignCenterToggle.setToolTipText("Allign Center");
        alignCenterToggle.setPreferredSize(new Dimension(22, 22));
        alignCenterToggle.setMinimumSize(new Dimension(22, 22));
        alignCenterToggle.setMaximumSize(new Dimension(22, 22));
        alignRightToggle.addActionListener(new ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                onRightAligned(e);
            }
        });
        alignRightToggle.setMargin(new Insets(2, 2, 2, 2));
        alignRightToggle.setToolTipText("Allign Right");
        alignRightToggle.setPreferredSize(new Dimension(22, 22));
        alignRightToggle.setMinimumSize(new Dimension(22, 22));
        alignRightToggle.setMaximumSize(new Dimension(22, 22));
        alignLeftToggle.addActionListener(new ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                onLeftAligned(e);
            }
        });
        alignLeftToggle.setMargin(new Insets(2, 2, 2, 2));
        alignLeftToggle.setToolTipText("Align Left");
        alignLeftToggle.setPreferredSize(new Dimension(22, 22));
        alignLeftToggle.setMinimumSize(new Dimension(22, 22));
        alignLeftToggle.setMaximumSize(new Dimension(22, 22));
        flipHorizontalButton.setMaximumSize(new Dimension(22, 22));
        flipHorizontalButton.setMinimumSize(new Dimension(22, 22));
        flipHorizontalButton.setPreferredSize(new Dimension(22, 22));
        flipHorizontalButton.setToolTipText("Flip Horizontal");
        flipHorizontalButton.setMargin(new Insets(2, 2, 2, 2));
        flipHorizontalButton.setBorder(null);
        flipHorizontalButton.setBorderPainted(false);
        flipHorizontalButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseEntered(MouseEvent e) {
                if (flipHorizontalButton.isEnabled()) {
                    flipHorizontalButton.setBorderPainted(true);
                }
            }
        });
        flipHorizontalButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseExited(MouseEvent e) {
                if (flipHorizontalButton.isEnabled()) {
                    flipHorizontalButton.setBorderPainted(false);
                }
            }
        });
        flipHorizontalButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                flipHorizontal(e);
            }
        });
        flipVerticalButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                flipVertical(e);
            }
        });
        flipVerticalButton.setBorder(null);
        flipVerticalButton.setBorderPainted(false);
        flipVerticalButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseEntered(MouseEvent e) {
                if (flipVerticalButton.isEnabled()) {
                    flipVerticalButton.setBorderPainted(true);
                }
            }
        });
        flipVerticalButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseExited(MouseEvent e) {
                if (flipVerticalButton.isEnabled()) {
                    flipVerticalButton.setBorderPainted(false);
                }
            }
        });
        flipVerticalButton.setMaximumSize(new Dimension(22, 22));
        flipVerticalButton.setMinimumSize(new Dimension(22, 22));
        flipVerticalButton.setPreferredSize(new Dimension(22, 22));
        flipVerticalButton.setToolTipText("Flip Vertical");
        flipVerticalButton.setMargin(new Insets(2, 2, 2, 2));
        grayscaleButton.setMaximumSize(new Dimension(22, 22));
        grayscaleButton.setMinimumSize(new Dimension(22, 22));
        grayscaleButton.setPreferredSize(new Dimension(22, 22));
        grayscaleButton.setToolTipText("Grayscale");
        grayscaleButton.setMargin(new Insets(2, 2, 2, 2));
        grayscaleButton.setBorder(null);
        grayscaleButton.setBorderPainted(false);
        grayscaleButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseEntered(MouseEvent e) {
                if (grayscaleButton.isEnabled()) {
                    grayscaleButton.setBorderPainted(true);
                }
            }
        });
        grayscaleButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseExited(MouseEvent e) {
                if (grayscaleButton.isEnabled()) {
                    grayscaleButton.setBorderPainted(false);
                }
            }
        });
        grayscaleButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                grayscale(e);
            }
        });
        // Unlike most buttons no preferred size is set here, so the toolbar's layout uses the
        // icon's natural size.
        paintbrushToggle.setMaximumSize(new Dimension(22, 22));
        paintbrushToggle.setMinimumSize(new Dimension(22, 22));
        paintbrushToggle.setToolTipText("Paintbrush");
        paintbrushToggle.setMargin(new Insets(2, 2, 2, 2));
        paintbrushToggle.setBorder(null);
        paintbrushToggle.setBorderPainted(false);
        paintbrushToggle.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseEntered(MouseEvent e) {
                if (!paintbrushToggle.isSelected() && paintbrushToggle.isEnabled()) {
                    paintbrushToggle.setBorderPainted(true);
                }
            }
        });
        paintbrushToggle.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseExited(MouseEvent e) {
                if (!paintbrushToggle.isSelected() && paintbrushToggle.isEnabled()) {
                    paintbrushToggle.setBorderPainted(false);
                }
            }
        });
        paintbrushToggle.addActionListener(new ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                onPaintbrushToggled(e);
            }
        });
        strokeSizeField.setMaximumSize(new Dimension(50, 21));
        strokeSizeField.setMinimumSize(new Dimension(50, 21));
        strokeSizeField.setPreferredSize(new Dimension(30, 21));
        strokeSizeField.setToolTipText("Stroke Size");
        strokeSizeField.setText("10");
        // Typing a size moves the slider; the slider's change listener writes back to the field,
        // and the updating flag stops that write from echoing to the slider again.
        strokeSizeField.getDocument().addDocumentListener(new DocumentListener() {

            public boolean updating = false;

            private void syncSlider() {
                if (!updating) {
                    updating = true;
                    // Empty or partial input makes getValue or setValue fail; the exception is
                    // dropped and the slider keeps its value.
                    try {
                        strokeSizeSlider.setValue(strokeSizeField.getValue());
                    } catch (Exception e) {
                    }
                    updating = false;
                }
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                syncSlider();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                syncSlider();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                syncSlider();
            }
        });
        // At most two digits, matching the slider's 1 to 99 range.
        strokeSizeField.setMaxLength(2);
        strokeSizeField.addActionListener(new StrokeSizeListener(this));
        strokeSizeField.setValue(10);
        eraserToggle.setMaximumSize(new Dimension(22, 22));
        eraserToggle.setMinimumSize(new Dimension(22, 22));
        eraserToggle.setToolTipText("Eraser");
        eraserToggle.setMargin(new Insets(2, 2, 2, 2));
        eraserToggle.setBorder(null);
        eraserToggle.setBorderPainted(false);
        eraserToggle.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseEntered(MouseEvent e) {
                if (!eraserToggle.isSelected() && eraserToggle.isEnabled()) {
                    eraserToggle.setBorderPainted(true);
                }
            }
        });
        eraserToggle.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseExited(MouseEvent e) {
                if (!eraserToggle.isSelected() && eraserToggle.isEnabled()) {
                    eraserToggle.setBorderPainted(false);
                }
            }
        });
        eraserToggle.addActionListener(new ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                onEraserToggled(e);
            }
        });
        // 1 to 99, the same range two digits allow in strokeSizeField.
        strokeSizeSlider.setMaximum(99);
        strokeSizeSlider.setMinimum(1);
        strokeSizeSlider.setMaximumSize(new Dimension(150, 24));
        strokeSizeSlider.setMinimumSize(new Dimension(150, 24));
        strokeSizeSlider.setPreferredSize(new Dimension(100, 24));
        strokeSizeSlider.setToolTipText("Stroke Size");
        // Moving the slider copies its value into the field, the value brush painting reads.
        strokeSizeSlider.addChangeListener(new ChangeListener() {

            @Override
            public final void stateChanged(ChangeEvent e) {
                onStrokeSizeChanged(e);
            }
        });
        strokeShapeComboBox.setMaximumSize(new Dimension(80, 21));
        strokeShapeComboBox.setMinimumSize(new Dimension(80, 21));
        strokeShapeComboBox.setPreferredSize(new Dimension(40, 21));
        strokeShapeComboBox.setToolTipText("Stroke Shape");
        strokeShapeComboBox.addActionListener(new StrokeShapeListener(this));
        paintSwatch.setPreferredSize(new Dimension(22, 22));
        paintSwatch.setMinimumSize(new Dimension(22, 22));
        paintSwatch.setMaximumSize(new Dimension(22, 22));
        strokeColorButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                chooseStrokeColor(e);
            }
        });
        strokeColorButton.setMargin(new Insets(2, 2, 2, 2));
        strokeColorButton.setToolTipText("Stroke Color");
        strokeColorButton.setPreferredSize(new Dimension(22, 22));
        strokeColorButton.setMinimumSize(new Dimension(22, 22));
        strokeColorButton.setMaximumSize(new Dimension(22, 22));
        transparencyButton.setMaximumSize(new Dimension(22, 22));
        transparencyButton.setMinimumSize(new Dimension(22, 22));
        transparencyButton.setToolTipText("Transparency");
        transparencyButton.setMargin(new Insets(2, 2, 2, 2));
        transparencyButton.setBorder(null);
        transparencyButton.setBorderPainted(false);
        transparencyButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseEntered(MouseEvent e) {
                if (transparencyButton.isEnabled()) {
                    transparencyButton.setBorderPainted(true);
                }
            }
        });
        transparencyButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseExited(MouseEvent e) {
                if (transparencyButton.isEnabled()) {
                    transparencyButton.setBorderPainted(false);
                }
            }
        });
        transparencyButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                adjustTransparency(e);
            }
        });
        lineToggle.setMaximumSize(new Dimension(22, 22));
        lineToggle.setMinimumSize(new Dimension(22, 22));
        lineToggle.setToolTipText("Line");
        lineToggle.setMargin(new Insets(2, 2, 2, 2));
        lineToggle.setBorder(null);
        lineToggle.setBorderPainted(false);
        lineToggle.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseEntered(MouseEvent e) {
                if (!lineToggle.isSelected() && lineToggle.isEnabled()) {
                    lineToggle.setBorderPainted(true);
                }
            }
        });
        lineToggle.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseExited(MouseEvent e) {
                if (!lineToggle.isSelected() && lineToggle.isEnabled()) {
                    lineToggle.setBorderPainted(false);
                }
            }
        });
        lineToggle.addActionListener(new ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                onLineToggled(e);
            }
        });
        rectangleToggle.setMaximumSize(new Dimension(22, 22));
        rectangleToggle.setMinimumSize(new Dimension(22, 22));
        rectangleToggle.setToolTipText("Rectangle");
        rectangleToggle.setMargin(new Insets(2, 2, 2, 2));
        rectangleToggle.setBorder(null);
        rectangleToggle.setBorderPainted(false);
        rectangleToggle.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseEntered(MouseEvent e) {
                if (!rectangleToggle.isSelected() && rectangleToggle.isEnabled()) {
                    rectangleToggle.setBorderPainted(true);
                }
            }
        });
        rectangleToggle.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseExited(MouseEvent e) {
                if (!rectangleToggle.isSelected() && rectangleToggle.isEnabled()) {
                    rectangleToggle.setBorderPainted(false);
                }
            }
        });
        rectangleToggle.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                onRectangleToggled(e);
            }
        });
        ellipseToggle.setMaximumSize(new Dimension(22, 22));
        ellipseToggle.setMinimumSize(new Dimension(22, 22));
        ellipseToggle.setToolTipText("Ellipse");
        ellipseToggle.setMargin(new Insets(2, 2, 2, 2));
        ellipseToggle.setBorder(null);
        ellipseToggle.setBorderPainted(false);
        ellipseToggle.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseEntered(MouseEvent e) {
                if (!ellipseToggle.isSelected() && ellipseToggle.isEnabled()) {
                    ellipseToggle.setBorderPainted(true);
                }
            }
        });
        ellipseToggle.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseExited(MouseEvent e) {
                if (!ellipseToggle.isSelected() && ellipseToggle.isEnabled()) {
                    ellipseToggle.setBorderPainted(false);
                }
            }
        });
        ellipseToggle.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                onEllipseToggled(e);
            }
        });
        rasterizeButton.setMaximumSize(new Dimension(22, 22));
        rasterizeButton.setMinimumSize(new Dimension(22, 22));
        rasterizeButton.setPreferredSize(new Dimension(22, 22));
        rasterizeButton.setToolTipText("Rasterize");
        rasterizeButton.setMargin(new Insets(2, 2, 2, 2));
        rasterizeButton.setBorder(null);
        rasterizeButton.setBorderPainted(false);
        rasterizeButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseEntered(MouseEvent e) {
                if (rasterizeButton.isEnabled()) {
                    rasterizeButton.setBorderPainted(true);
                }
            }
        });
        rasterizeButton.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public final void mouseExited(MouseEvent e) {
                if (rasterizeButton.isEnabled()) {
                    rasterizeButton.setBorderPainted(false);
                }
            }
        });
        rasterizeButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                rasterizeLayer(e);
            }
        });
        // Disabled until "Fill shape" is checked; onFillShapeToggled and loadShapeStyleToControls
        // keep it in step with the check box.
        shapeFillColorButton.setEnabled(false);
        shapeFillColorButton.setMaximumSize(new Dimension(22, 22));
        shapeFillColorButton.setMinimumSize(new Dimension(22, 22));
        shapeFillColorButton.setPreferredSize(new Dimension(22, 22));
        shapeFillColorButton.setToolTipText("Shape Fill Color");
        shapeFillColorButton.setMargin(new Insets(2, 2, 2, 2));
        shapeFillColorButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                chooseFillColor(e);
            }
        });
        // Checking "Shadow" adds a shadow to the selected layer with default settings; unchecking
        // removes it.
        shadowCheckBox.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                toggleShadow(e);
            }
        });
        fillSwatch.setMaximumSize(new Dimension(22, 22));
        fillSwatch.setMinimumSize(new Dimension(22, 22));
        fillSwatch.setPreferredSize(new Dimension(22, 22));
        fillSwatch.setToolTipText("Fill Color");
        shapeLineColorButton.setMaximumSize(new Dimension(22, 22));
        shapeLineColorButton.setMinimumSize(new Dimension(22, 22));
        shapeLineColorButton.setPreferredSize(new Dimension(22, 22));
        shapeLineColorButton.setToolTipText("Shape Line Color");
        shapeLineColorButton.setMargin(new Insets(2, 2, 2, 2));
        shapeLineColorButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                chooseLineColor(e);
            }
        });
        lineSwatch.setMaximumSize(new Dimension(22, 22));
        lineSwatch.setMinimumSize(new Dimension(22, 22));
        lineSwatch.setPreferredSize(new Dimension(22, 22));
        lineSwatch.setToolTipText("Line color");
        lineWidthLabel.setText("Line width:");
        lineWidthField.setMaximumSize(new Dimension(50, 21));
        lineWidthField.setMinimumSize(new Dimension(50, 21));
        lineWidthField.setPreferredSize(new Dimension(30, 21));
        lineWidthField.setToolTipText("Shape Line Width");
        // Each edit of the width text restyles the selected shape through applyShapeStyle, which
        // records the old attributes in history first; with no shape layer selected it changes
        // nothing.
        lineWidthField.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                applyShapeStyle();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                applyShapeStyle();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                applyShapeStyle();
            }
        });
        // setValue goes through the document, so the listener above runs once here with no shape
        // selected.
        lineWidthField.setMaxLength(2);
        lineWidthField.setValue(1);
        cornerRadiusLabel.setText(" Corner Radius:");
        cornerRadiusField.setMaxLength(2);
        cornerRadiusField.setValue(0);
        cornerRadiusField.setPreferredSize(new Dimension(30, 21));
        cornerRadiusField.setToolTipText("Shape Corner Radius");
        cornerRadiusField.setMinimumSize(new Dimension(50, 21));
        cornerRadiusField.setMaximumSize(new Dimension(50, 21));
        // Same live restyling as the line width field, for the corner radius used by rounded
        // rectangles.
        cornerRadiusField.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                applyShapeStyle();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                applyShapeStyle();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                applyShapeStyle();
            }
        });
        lineStyleComboBox.setMaximumSize(new Dimension(80, 21));
        lineStyleComboBox.setMinimumSize(new Dimension(80, 21));
        lineStyleComboBox.setPreferredSize(new Dimension(40, 21));
        lineStyleComboBox.setToolTipText("Shape Line Style");
        // Draws each Integer item as its dash pattern rather than as a number.
        DashStyleRenderer dashRenderer = new DashStyleRenderer();
        dashRenderer.setPreferredSize(new Dimension(125, 21));
        lineStyleComboBox.setRenderer(dashRenderer);
        lineStyleComboBox.addActionListener(new ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                onLineStyleChanged(e);
            }
        });
        lineStyleComboBox.setMaximumRowCount(4);
        fillShapeCheckBox.setText("Fill shape");
        fillShapeCheckBox.addActionListener(new ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                onFillShapeToggled(e);
            }
        });
        // Shape anti-aliasing starts on; applyShapeStyle copies this flag into the selected shape.
        antiAliasCheckBox.setSelected(true);
        antiAliasCheckBox.setText("Anti-alias");
        antiAliasCheckBox.addActionListener(new ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                onAntiAliasToggled(e);
            }
        });
        textAntiAliasCheckBox.addActionListener(new ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                onTextAntiAliasToggled(e);
            }
        });
        textAntiAliasCheckBox.setText("Anti-alias");
        textAntiAliasCheckBox.setSelected(true);
        // Canvas in the centre, status bar at the bottom, all toolbars in a wrapping panel at the
        // top.
        add(canvasScroll, BorderLayout.CENTER);
        add(bottomPanel, BorderLayout.SOUTH);
        // Each status bar item already has absolute bounds from above, so only the add order
        // matters here.
        bottomPanel.add(zoomComboBox, null);
        bottomPanel.add(sizeLabel, null);
        bottomPanel.add(pointerLabel, null);
        bottomPanel.add(zoomLabel, null);
        bottomPanel.add(licenseLabel, null);
        add(toolbarPanel, BorderLayout.NORTH);
        canvasBar.add(canvasPropertiesButton);
        canvasBar.add(fitCanvasButton);
        canvasBar.add(undoButton);
        canvasBar.add(redoButton);
        // The order of adds is the left-to-right, row-by-row order in which the bars wrap.
        toolbarPanel.add(mainToolBar);
        toolbarPanel.add(helpBar);
        mainToolBar.add(aboutButton);
        mainToolBar.add(saveButton, null);
        mainToolBar.add(newButton, null);
        mainToolBar.add(openButton, null);
        mainToolBar.add(importButton, null);
        helpBar.add(helpButton);
        helpBar.add(toFrameToggle);
        toolbarPanel.add(canvasBar);
        selectionToolBar.add(lassoToggle, null);
        selectionToolBar.add(magicWandToggle, null);
        selectionToolBar.add(marqueeToggle, null);
        selectionToolBar.add(copyButton, null);
        selectionToolBar.add(pasteButton, null);
        selectionToolBar.add(cutButton, null);
        toolbarPanel.add(selectionToolBar, null);
        toolbarPanel.add(cropToolBar, null);
        transformToolBar.add(resizeButton);
        transformToolBar.add(rotateButton, null);
        transformToolBar.add(textToggle, null);
        toolbarPanel.add(transformToolBar, null);
        textToolBar.add(fontComboBox, null);
        textToolBar.add(fontSizeComboBox, null);
        textToolBar.add(fontColorButton, null);
        textToolBar.add(fontColorSwatch, null);
        toolbarPanel.add(layerButtonsBar, null);
        toolbarPanel.add(effectsToolBar, null);
        shapeToolBar.add(lineToggle, null);
        shapeToolBar.add(rectangleToggle, null);
        shapeToolBar.add(ellipseToggle, null);
        toolbarPanel.add(antiAliasBar, null);
        toolbarPanel.add(shapeToolBar, null);
        cropToolBar.add(cropToggle, null);
        cropToolBar.add(cropSelectionButton, null);
        effectsToolBar.add(brightnessButton, null);
        effectsToolBar.add(blurButton, null);
        effectsToolBar.add(sharpenButton, null);
        effectsToolBar.add(flipHorizontalButton, null);
        effectsToolBar.add(flipVerticalButton, null);
        effectsToolBar.add(grayscaleButton, null);
        effectsToolBar.add(transparencyButton, null);
        effectsToolBar.add(rasterizeButton, null);
        layerButtonsBar.add(layersButton, null);
        layerButtonsBar.add(layerDownButton, null);
        layerButtonsBar.add(layerUpButton, null);
        layerButtonsBar.add(deleteLayerButton, null);
        // canvasPanel is sized to the scene at zoom 1 until refreshCanvas sets zoomed bounds.
        canvasHolder.add(canvasPanel, null);
        canvasPanel.setPreferredSize(new Dimension(scene.width, scene.getHeight()));
        // Adding to the viewport makes canvasHolder its view in place of canvasPanel, which now
        // lives inside the holder.
        canvasScroll.getViewport().add(canvasHolder, null);
        textFormatBar.add(alignLeftToggle, null);
        textFormatBar.add(alignCenterToggle, null);
        textFormatBar.add(alignRightToggle, null);
        textFormatBar.add(boldToggle, null);
        textFormatBar.add(italicToggle, null);
        textFormatBar.add(underlineToggle, null);
        textFormatBar.add(textAntiAliasCheckBox, null);
        strokeBar.add(strokeColorButton, null);
        strokeBar.add(paintSwatch, null);
        strokeBar.add(strokeShapeComboBox, null);
        strokeBar.add(strokeSizeField, null);
        strokeBar.add(strokeSizeSlider, null);
        shapeOptionsBar.add(shapeLineColorButton, null);
        shapeOptionsBar.add(lineSwatch, null);
        shapeOptionsBar.add(fillShapeCheckBox, null);
        shapeOptionsBar.add(shapeFillColorButton, null);
        shapeOptionsBar.add(fillSwatch, null);
        shapeOptionsBar.add(lineWidthLabel, null);
        shapeOptionsBar.add(lineWidthField, null);
        shapeOptionsBar.add(cornerRadiusLabel, null);
        shapeOptionsBar.add(cornerRadiusField, null);
        shapeOptionsBar.add(lineStyleComboBox, null);
        shapeOptionsBar.add(antiAliasCheckBox, null);
        antiAliasBar.add(eraserToggle, null);
        antiAliasBar.add(paintbrushToggle, null);
        toolbarPanel.add(strokeBar, null);
        toolbarPanel.add(shapeOptionsBar, null);
        toolbarPanel.add(textToolBar, null);
        toolbarPanel.add(textFormatBar, null);
        // Context bars start hidden; selectTool, layer selection and the shadow check box show
        // them when relevant.
        textToolBar.setVisible(false);
        textFormatBar.setVisible(false);
        shapeOptionsBar.setVisible(false);
        strokeBar.setVisible(false);
        shadowToolBar.add(shadowCheckBox, null);

        SpinnerNumberModel xModel = new SpinnerNumberModel(5, -600, 600, 1); // initial value, min, max, step
        SpinnerNumberModel yModel = new SpinnerNumberModel(5, -600, 600, 1); // initial value, min, max, step
        // Shadow controls in order: colour picker, X and Y offsets and opacity slider, hidden
        // until a shadow is on.
        shadowBar.add(shadowColorButton);
        shadowBar.add(new JLabel("  X "));
        xOffsetSpinner.setModel(xModel);
        ((JSpinner.DefaultEditor) xOffsetSpinner.getEditor()).getTextField().setColumns(2);
        shadowBar.add(xOffsetSpinner, null);
        xOffsetSpinner.setValue(5);
        shadowBar.add(new JLabel("  Y  "));
        yOffsetSpinner.setModel(yModel);
        ((JSpinner.DefaultEditor) yOffsetSpinner.getEditor()).getTextField().setColumns(2);
        shadowBar.add(yOffsetSpinner, null);
        shadowOpacitySlider.setBounds(new Rectangle(13, 29, 255, 24));
        shadowOpacitySlider.setValue(255);
        shadowBar.add(shadowOpacitySlider, null);
        shadowOpacitySlider.addChangeListener(new ChangeListener() {

            @Override
            public final void stateChanged(ChangeEvent e) {
                onShadowOpacityChanged(e);
            }
        });
        shadowColorButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent e) {
                chooseShadowColor(e);
            }
        });
        // String.valueOf then parseInt turns the model's Number into an int. The offset is stored
        // only on a layer that already has a shadow, so setValue calls made before addShadow
        // change nothing; scene.selected is indexed without a check, so a layer must be selected.
        xOffsetSpinner.addChangeListener(new ChangeListener() {

            @Override
            public final void stateChanged(ChangeEvent e) {
                if (scene.items[scene.selected].shadowed) {
                    scene.items[scene.selected].shadowDx = Integer.parseInt(String.valueOf(xOffsetSpinner.getValue()));
                    canvasPanel.repaint();
                }
            }
        });
        yOffsetSpinner.addChangeListener(new ChangeListener() {

            @Override
            public final void stateChanged(ChangeEvent e) {
                if (scene.items[scene.selected].shadowed) {
                    scene.items[scene.selected].shadowDy = Integer.parseInt(String.valueOf(yOffsetSpinner.getValue()));
                    canvasPanel.repaint();
                }
            }
        });
        // The whole shadow group stays hidden until a layer is selected on the canvas.
        shadowToolBar.add(shadowBar, null);
        shadowBar.setVisible(false);
        shadowToolBar.setVisible(false);
        toolbarPanel.add(shadowToolBar, null);
        // Arrow, Delete and Shift keys are read from toolbarPanel, which the canvas press handler
        // focuses with grabFocus.
        toolbarPanel.addKeyListener(new CanvasKeyHandler());

        // The scene fires this listener when its selection changes.
        scene.addChangeListener(layerSelectionListener);

        try {
            // Only UnsupportedLookAndFeelException is caught here; other failures from
            // setLookAndFeel leave initUi and are printed by the constructor, skipping the tree
            // update below.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (UnsupportedLookAndFeelException e) {
            System.err.println("Unsupported Look And Feel");
        }
        // Reapplies the newly set look and feel to the components already built.
        SwingUtilities.updateComponentTreeUI(this);
    }

    public final String getAppletInfo() {
        return "Applet Information";
    }

    public final String[][] getParameterInfo() {
        return null;
    }

    /**
     * Shows the layers window without reloading its list, unlike showLayersList.
     */
    public final void showLayersDialog(ActionEvent e) {
        layersDialog.setVisible(true);
    }

    public final void openImage(ActionEvent e) {
        // Closes any open tool and commits a pending text edit before the file dialog opens.
        selectTool(TOOL_SELECT);
        JFileChooser chooser = new JFileChooser();
        chooser.setSize(200, 200);
        // Only the listed image filters are offered; the combined filter is preselected.
        chooser.setAcceptAllFileFilterUsed(false);

        ExtensionFileFilter jpgFilter = new ExtensionFileFilter();
        jpgFilter.addExtension(".jpg");
        jpgFilter.addExtension(".jpeg");
        jpgFilter.setDescription("JPEG (*.jpg, *.jpeg)");

        ExtensionFileFilter gifFilter = new ExtensionFileFilter();
        gifFilter.addExtension(".gif");
        gifFilter.setDescription("GIF (*.gif)");

        ExtensionFileFilter pngFilter = new ExtensionFileFilter();
        pngFilter.addExtension(".png");
        pngFilter.setDescription("PNG (*.png)");

        ExtensionFileFilter bmpFilter = new ExtensionFileFilter();
        bmpFilter.addExtension(".bmp");
        bmpFilter.setDescription("BMP (*.bmp)");

        ExtensionFileFilter allFilter = new ExtensionFileFilter();
        allFilter.addExtension(".gif");
        allFilter.addExtension(".jpg");
        allFilter.addExtension(".jpeg");
        allFilter.addExtension(".bmp");
        allFilter.addExtension(".png");
        allFilter.setDescription("All image formats");

        chooser.addChoosableFileFilter(bmpFilter);
        chooser.addChoosableFileFilter(pngFilter);
        chooser.addChoosableFileFilter(gifFilter);
        chooser.addChoosableFileFilter(jpgFilter);
        chooser.addChoosableFileFilter(allFilter);
        chooser.setFileFilter(allFilter);
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            String imagePath = chooser.getSelectedFile().getAbsolutePath();
            try {
                // Jimi decodes the file, and the MediaTracker blocks until loading ends; an
                // interruption while waiting also lands in the catch below.
                Image loadedImage = Jimi.getImage(chooser.getSelectedFile().toURI().toURL());
                MediaTracker m = new MediaTracker(this);
                m.addImage(loadedImage, 1);
                m.waitForAll();
                // A width of -1 after loading means the image could not be read, which is reported
                // like any other failure.
                if (loadedImage.getWidth(null) == -1) {
                    throw new Exception();
                }
                /*
                 * move new images to the center of the canvas unless the image
                 * is larger than the canvas, then it's top-left corner
                 */
                int x = (scene.getWidth() - loadedImage.getWidth(null)) / 2;
                int y = (scene.getHeight() - loadedImage.getHeight(null)) / 2;
                if (x < 0) {
                    x = 0;
                }
                if (y < 0) {
                    y = 0;
                }
                // The new layer is labelled with the full file path.
                scene.addImage(loadedImage, x, y, "Image " + imagePath);
                // Only shrinks: sh and rw are the percentages that fit the canvas height and
                // width, and the smaller is applied to both axes when it is under 100. Example: a
                // 400 by 100 image on a 200 by 200 canvas gives rw 50 and sh 200, so the image
                // becomes 200 by 50.
                if (autoFit) {
                    scene.selected = scene.count - 1;
                    double sh = ((double) scene.height / scene.items[scene.selected].height) * 100;
                    double rw = ((double) scene.width / scene.items[scene.selected].width) * 100 * (autoFitPercentX / 100);
                    sh *= autoFitPercentY / 100;
                    if (rw < sh && rw < 100) {
                        scene.items[scene.selected].scale(rw, rw, AffineTransformOp.TYPE_BILINEAR, true);
                    } else if (sh <= rw && sh < 100) {
                        scene.items[scene.selected].scale(sh, sh, AffineTransformOp.TYPE_BILINEAR, true);
                    }
                }
                refreshCanvas();
                // Recorded after a successful load only; a failed read shows the error dialog and
                // records nothing.
                history.recordSnapshot(scene);
            } catch (Exception exception) {
                System.out.println(exception);
                JOptionPane.showConfirmDialog(this, "Can't read file " + imagePath,
                        "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
            }
            refreshCanvas();
        }
    }

    public final void toggleTextTool(ActionEvent e) {
        // Turning the toggle off either commits the open text field or, with none open, just hides
        // the text bars.
        if (textToggle.isSelected()) {
            selectTool(TOOL_TEXT);
        } else {
            if (activeTextField != null) {
                finishTextEdit();
                textToggle.setBorderPainted(false);
            } else {
                textToolBar.setVisible(false);
                textFormatBar.setVisible(false);
                layoutToolbars();
                layoutToolbars();
            }
        }
    }

    public final void toggleCropTool(ActionEvent e) {
        // The overlay field itself is the tool's state: null means the crop tool is off.
        // selectTool runs first so the other overlays are removed before this one is added.
        if (cropOverlay == null) {
            selectTool(TOOL_CROP);
            cropOverlay = new CropOverlay(60, 60, zoomFactor);
            canvasPanel.add(cropOverlay, null);
            cropSelectionButton.setEnabled(true);
            canvasHolder.repaint();
        } else {
            canvasPanel.remove(cropOverlay);
            cropSelectionButton.setEnabled(false);
            cropOverlay = null;
            canvasHolder.repaint();
        }
    }

    public final void showLayersList(ActionEvent e) {
        selectTool(TOOL_SELECT);
        // The list is reloaded from the scene labels each time it is opened.
        layersDialog.layerList.setListData(scene.getLabels());
        layersDialog.show();
    }

    public final void cropToSelection(ActionEvent e) {
        if (cropOverlay != null) {
            // The whole scene is clipped to the overlay bounds, recorded, and the crop tool is
            // turned off.
            scene.clipTo(cropOverlay.getScaledBounds());
            history.recordSnapshot(scene);
            canvasPanel.remove(cropOverlay);
            cropToggle.setSelected(false);
            cropToggle.setBorderPainted(false);
            cropSelectionButton.setEnabled(false);
            cropSelectionButton.setBorderPainted(false);
            cropOverlay = null;
            refreshCanvas();
        }
    }

    public final void copySelection(ActionEvent evt) {
        // Each kind of selection is checked in turn and, when it yields an image, is stored and
        // removed; a null image leaves that selection in place.
        if (marqueeOverlay != null && scene.selected >= 0) {
            Image i = scene.items[scene.selected].cropToImage(marqueeOverlay.getScaledBounds());
            if (i != null) {
                clipboard.setImage(i);
                canvasPanel.remove(marqueeOverlay);
                marqueeToggle.setSelected(false);
                marqueeOverlay = null;
                canvasHolder.repaint();
            }
        }
        if (lassoMask != null && scene.selected >= 0) {
            Image i = scene.items[scene.selected].maskToImage(lassoMask);
            if (i != null) {
                clipboard.setImage(i);
                canvasPanel.remove(lassoMask);
                lassoToggle.setSelected(false);
                lassoMask = null;
                canvasHolder.repaint();
            }
        }
        if (floodFillView != null && scene.selected >= 0) {
            Image i = scene.items[scene.selected].maskToImage(floodFillView);
            if (i != null) {
                clipboard.setImage(i);
                canvasPanel.remove(floodFillView);
                magicWandToggle.setSelected(false);
                floodFillView = null;
                canvasHolder.repaint();
            }
        }
    }

    public final void toggleMarqueeTool(ActionEvent e) {
        // Like the crop tool, a null overlay means the marquee tool is off.
        if (marqueeOverlay == null) {
            selectTool(TOOL_MARQUEE);
            marqueeOverlay = new CropOverlay(60, 60, zoomFactor);
            canvasPanel.add(marqueeOverlay, null);
            canvasHolder.repaint();
        } else {
            canvasPanel.remove(marqueeOverlay);
            marqueeOverlay = null;
            canvasHolder.repaint();
        }
    }

    public final void pasteSelection(ActionEvent e) {
        // The clipboard image becomes a new layer at the canvas's top-left corner.
        if (!clipboard.empty) {
            scene.addImage(clipboard.getImage(), 0, 0, "Copy layer");
            history.recordSnapshot(scene);
            refreshCanvas();
        }
    }

    /**
     * Works like copySelection but takes the image out of the layer with copyRegion or cutMask.
     */
    public final void cutSelection(ActionEvent e) {
        if (marqueeOverlay != null && scene.selected >= 0) {
            Image i = scene.items[scene.selected].copyRegion(marqueeOverlay.getScaledBounds());
            if (i != null) {
                clipboard.setImage(i);
                canvasPanel.remove(marqueeOverlay);
                marqueeToggle.setSelected(false);
                marqueeOverlay = null;
                canvasHolder.repaint();
            }
        }
        // Unlike copySelection, the magic wand selection is taken before the lasso.
        if (floodFillView != null && scene.selected >= 0) {
            Image i = scene.items[scene.selected].cutMask(floodFillView);
            if (i != null) {
                clipboard.setImage(i);
                canvasPanel.remove(floodFillView);
                magicWandToggle.setSelected(false);
                floodFillView = null;
                canvasHolder.repaint();
            }
        }
        if (lassoMask != null && scene.selected >= 0) {
            Image i = scene.items[scene.selected].cutMask(lassoMask);
            if (i != null) {
                clipboard.setImage(i);
                canvasPanel.remove(lassoMask);
                lassoToggle.setSelected(false);
                lassoMask = null;
                canvasHolder.repaint();
            }
        }
    }

    /**
     * Ends a text edit: renders the finished text image of the selected layer, removes the pane
     * from the canvas along with its first component listener, and deletes the layer when its text
     * is empty instead of recording it. scene.selected must be the text layer.
     */
    public final void finishTextEdit() {
        textToggle.setSelected(false);
        textToggle.setBorderPainted(false);
        scene.items[scene.selected].renderTextImage(false);
        activeTextField.getParent().remove(activeTextField);
        activeTextField.removeComponentListener(activeTextField.getComponentListeners()[0]);
        activeTextField = null;
        if (scene.items[scene.selected].editor.getText().length() == 0) {
            scene.removeElement(scene.selected);
        } else {
            history.recordSnapshot(scene);
        }
        textToolBar.setVisible(false);
        textFormatBar.setVisible(false);
        layoutToolbars();
        layoutToolbars();
        refreshCanvas();
    }

    /**
     * Ends a text edit after a press outside it: restores the layer scale to zoomFactor before
     * rendering, then deletes an empty layer or records the scene like finishTextEdit.
     */
    public final void cancelTextEdit() {
        textToggle.setSelected(false);
        textToggle.setBorderPainted(false);
        scene.items[scene.selected].scale = zoomFactor;
        scene.items[scene.selected].renderTextImage(false);
        activeTextField = null;
        if (scene.items[scene.selected].editor.getText().length() == 0) {
            scene.removeElement(scene.selected);
        } else {
            history.recordSnapshot(scene);
        }
        textToolBar.setVisible(false);
        textFormatBar.setVisible(false);
        layoutToolbars();
        layoutToolbars();
        refreshCanvas();
    }

    /**
     * Sets the selected layer's bounds for the handle held in currentTool, starting from the
     * bounds saved at press time. dragDx and dragDy are press point minus current point in scene
     * pixels, so they are positive when the pointer moves left or up. Example: a layer at x 100,
     * width 50, grabbed at its west handle and dragged 10 pixels left gets dragDx 10, x 90 and
     * width 60. Nothing happens with no selected layer or for codes without a handle.
     */
    public final void moveOrResizeSelection(int dragDx, int dragDy) {
        int i = scene.selected;
        Point pt = new Point();
        if (i >= 0) {
            switch (currentTool) {
                case TOOL_LINE: // nw handle
                    // Dragging a corner past the opposite edge is clamped so the size ends at 1
                    // instead of going negative; width 50 with dragDx -70 becomes dragDx -49.
                    if (-dragDx > dragWidth) {
                        dragDx = -dragWidth + 1;
                    }
                    if (-dragDy > dragHeight) {
                        dragDy = -dragHeight + 1;
                    }
                    // The aspect lock recomputes dragDy from the new width: width 50, height 40
                    // and dragDx 10 give dragDy = 40 - (int) (40 * 40 / 50) = 8, so the layer
                    // becomes 60 by 48, still 5 to 4.
                    if ((keepAspect && scene.items[i].isImage()) || shiftDown) {
                        dragDy = dragHeight - (int) (dragHeight * ((double) (dragWidth - dragDx)
                                / (double) dragWidth));
                    }
                    pt.setLocation(dragOriginX - dragDx, dragOriginY - dragDy);
                    scene.items[i].setPosition(pt);
                    scene.items[i].width = dragWidth + dragDx;
                    scene.items[i].height = dragHeight + dragDy;
                    break;
                case TOOL_RECTANGLE: // sw handle
                    if (-dragDx > dragWidth) {
                        dragDx = -dragWidth + 1;
                    }
                    if (dragDy > dragHeight) {
                        dragDy = dragHeight - 1;
                    }
                    // Here the formula makes the new height dragHeight * (dragWidth + dragDx) /
                    // dragWidth, the new width scaled by the old aspect ratio.
                    if ((keepAspect && scene.items[i].isImage()) || shiftDown) {
                        dragDy = dragHeight - (int) (dragHeight * ((double) (dragWidth + dragDx)
                                / (double) dragWidth));
                    }
                    pt.setLocation(dragOriginX - dragDx, dragOriginY);
                    scene.items[i].setPosition(pt);
                    scene.items[i].width = dragWidth + dragDx;
                    scene.items[i].height = dragHeight - dragDy;
                    break;
                case TOOL_ELLIPSE: // ne handle
                    if (dragDx > dragWidth) {
                        dragDx = dragWidth - 1;
                    }
                    if (-dragDy > dragHeight) {
                        dragDy = -dragHeight + 1;
                    }
                    // For the north-east corner the width shrinks as dragDx grows, and this
                    // formula leaves the height at dragHeight * (dragWidth - dragDx) / dragWidth.
                    if ((keepAspect && scene.items[i].isImage()) || shiftDown) {
                        dragDy = dragHeight - (int) (dragHeight * ((double) (dragWidth + dragDx)
                                / (double) dragWidth));
                    }
                    pt.setLocation(dragOriginX, dragOriginY - dragDy);
                    scene.items[i].setPosition(pt);
                    scene.items[i].width = dragWidth - dragDx;
                    scene.items[i].height = dragHeight + dragDy;
                    break;
                case TOOL_TEXT: // se handle
                    if (dragDx > dragWidth) {
                        dragDx = dragWidth - 1;
                    }
                    if (dragDy > dragHeight) {
                        dragDy = dragHeight - 1;
                    }
                    if ((keepAspect && scene.items[i].isImage()) || shiftDown) {
                        dragDy = dragHeight - (int) (dragHeight * ((double) (dragWidth - dragDx)
                                / (double) dragWidth));
                    }
                    // The south-east corner only changes size; the top-left stays where it was.
                    scene.items[i].width = dragWidth - dragDx;
                    scene.items[i].height = dragHeight - dragDy;
                    break;
                // Dragging inside the layer moves it and keeps its size.
                case TOOL_ERASER: // move handle
                    pt.setLocation(dragOriginX - dragDx, dragOriginY - dragDy);
                    scene.items[i].setPosition(pt);
                    break;
                // Edge handles change only one dimension, and only the north and west edges also
                // shift the position.
                case TOOL_PAINTBRUSH: // n handle
                    if (-dragDy > dragHeight) {
                        dragDy = -dragHeight + 1;
                    }
                    pt.setLocation(dragOriginX, dragOriginY - dragDy);
                    scene.items[i].setPosition(pt);
                    scene.items[i].height = dragHeight + dragDy;
                    break;
                case TOOL_SELECT: // w handle
                    if (-dragDx > dragWidth) {
                        dragDx = -dragWidth + 1;
                    }
                    pt.setLocation(dragOriginX - dragDx, dragOriginY);
                    scene.items[i].setPosition(pt);
                    scene.items[i].width = dragWidth + dragDx;
                    break;
                case TOOL_MARQUEE: // s handle
                    if (dragDy > dragHeight) {
                        dragDy = dragHeight - 1;
                    }
                    scene.items[i].height = dragHeight - dragDy;
                    break;
                case TOOL_LASSO: // e handle
                    if (dragDx > dragWidth) {
                        dragDx = dragWidth - 1;
                    }
                    scene.items[i].width = dragWidth - dragDx;
                    break;
                // A drag that began outside the layer also moves the whole layer.
                case TOOL_MAGIC_WAND: // move handle (entire layer)
                    pt.setLocation(dragOriginX - dragDx, dragOriginY - dragDy);
                    scene.items[i].setPosition(pt);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Finds the handle of the selected layer under a scene point and stores it in currentTool for
     * the next press and drag, setting a matching cursor. Each handle is a 5 by 5 square,
     * tolerance 2 on each side, and the tests run in order, so on small layers where handles
     * overlap the earlier one wins: south-east, north-west, south-west, north-east, north, east,
     * south, west, inside, outside. Example: a layer at x 10 with width 20 has its east edge at
     * 29, so x 28 on the bottom edge picks south-east.
     */
    public final void updateCursorForPoint(int x, int y) {
        if (scene.selected > -1) {
            int selectionStartX = scene.items[scene.selected].posX;
            int selectionStartY = scene.items[scene.selected].posY;
            int selectionEndX = (scene.items[scene.selected].posX + scene.items[scene.selected].width) - 1;
            int selectionEndY = (scene.items[scene.selected].posY + scene.items[scene.selected].height) - 1;
            int midX = scene.items[scene.selected].posX + (scene.items[scene.selected].width / 2);
            int midY = scene.items[scene.selected].posY + (scene.items[scene.selected].height / 2);

            int tolerance = 2;

            // With a brush tool on, the handle is left unchanged, because presses then paint
            // instead of moving.
            if (eraserToggle.isSelected() || paintbrushToggle.isSelected()) {
                return;
            }
            if (x >= selectionEndX - tolerance && x <= selectionEndX + tolerance && y >= selectionEndY - tolerance && y <= selectionEndY + tolerance) { // se handle
                currentTool = TOOL_TEXT;
                setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
            } else if (x >= selectionStartX - tolerance && x <= selectionStartX + tolerance && y >= selectionStartY - tolerance && y <= selectionStartY + tolerance) { // nw handle
                currentTool = TOOL_LINE;
                setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
            } else if (x >= selectionStartX - tolerance && x <= selectionStartX + tolerance && y >= selectionEndY - tolerance && y <= selectionEndY + tolerance) { // sw handle
                currentTool = TOOL_RECTANGLE;
                setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
            } else if (x >= selectionEndX - tolerance && x <= selectionEndX + tolerance && y >= selectionStartY - tolerance && y <= selectionStartY + tolerance) { // ne handle
                currentTool = TOOL_ELLIPSE;
                setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
            } else if (x >= midX - tolerance && x <= midX + tolerance && y >= selectionStartY - tolerance && y <= selectionStartY + tolerance) { // n handle
                currentTool = TOOL_PAINTBRUSH;
                setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
            } else if (x >= selectionEndX - tolerance && x <= selectionEndX + tolerance && y >= midY - tolerance && y <= midY + tolerance) { // e handle
                currentTool = TOOL_LASSO;
                setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
            } else if (x >= midX - tolerance && x <= midX + tolerance && y >= selectionEndY - tolerance && y <= selectionEndY + tolerance) { // s handle
                currentTool = TOOL_MARQUEE;
                setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
            } else if (x >= selectionStartX - tolerance && x <= selectionStartX + tolerance && y >= midY - tolerance && y <= midY + tolerance) { // w handle
                currentTool = TOOL_SELECT;
                setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
            } else if (x >= selectionStartX && x <= selectionEndX && y >= selectionStartY && y <= selectionEndY) { // move handle
                currentTool = TOOL_ERASER;
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            } else {
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                currentTool = TOOL_MAGIC_WAND;
            }
        }
    }

    public final void resizeImage(ActionEvent e) {
        selectTool(TOOL_SELECT);
        // Without resizeEnabled only the selected layer can be resized, and both scope radios are
        // locked.
        if (!resizeEnabled) {
            resizeDialog.resizeAll = false;
            resizeDialog.resizeLayer = true;
            resizeDialog.resizeAllRadio.setEnabled(false);
            resizeDialog.resizeLayerRadio.setEnabled(false);
        } else {
            resizeDialog.resizeAll = true;
            resizeDialog.resizeLayer = false;
            resizeDialog.resizeAllRadio.setEnabled(true);
            resizeDialog.resizeLayerRadio.setEnabled(true);
        }
        // Goes on only when the dialog is confirmed and there is something to scale: the whole
        // image, or a selected layer when layer scope is chosen.
        if (resizeDialog.showForSize(scene.getWidth(), scene.getHeight()) && ((resizeDialog.resizeLayerRadio.isSelected() && scene.selected >= 0) || resizeDialog.resizeAllRadio.isSelected())) {
            double destWidth = resizeDialog.xSizeField.getValue();
            double destHeight = resizeDialog.ySizeField.getValue();
            // unitsMenu index 1 is taken as percent. Any other unit is pixels and is converted: 300
            // pixels on a 200 pixel wide image gives 150.
            if (resizeDialog.unitsMenu.getSelectedIndex() != 1) { // convert pixel sizes to percentages
                if (resizeDialog.resizeAllRadio.isSelected()) {
                    destWidth = (destWidth / scene.getWidth()) * 100;
                    destHeight = (destHeight / scene.getHeight()) * 100;
                } else {
                    destWidth = (destWidth / scene.items[scene.selected].width) * 100;
                    destHeight = (destHeight / scene.items[scene.selected].height) * 100;
                }
            }
            if (resizeDialog.resizeAllRadio.isSelected()) {
                try {
                    // Interpolation index 0 is bilinear and 1 nearest neighbour. The percentages
                    // are truncated to ints for the whole image, so 66.7 % scales by 66.
                    switch (resizeDialog.interpMenu.getSelectedIndex()) {
                        case 0:
                            scene.scaleAll((int) destWidth, (int) destHeight, AffineTransformOp.TYPE_BILINEAR);
                            break;
                        case 1:
                            scene.scaleAll((int) destWidth, (int) destHeight, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
                            break;
                        default:
                            break;
                    }
                    // The canvas size follows the same percentages: 50 % of a 200 pixel width
                    // gives 100.
                    int x = (int) ((destWidth / 100) * scene.getWidth());
                    int y = (int) ((destHeight / 100) * scene.getHeight());
                    scene.setWidth(x);
                    scene.setHeight(y);
                    history.recordSnapshot(scene);
                } catch (Exception e2) {
                }
            } else {
                try {
                    switch (resizeDialog.interpMenu.getSelectedIndex()) {
                        case 0:
                            scene.items[scene.selected].scale(destWidth, destHeight, AffineTransformOp.TYPE_BILINEAR, true);
                            break;
                        case 1:
                            scene.items[scene.selected].scale(destWidth, destHeight, AffineTransformOp.TYPE_NEAREST_NEIGHBOR, true);
                            break;
                        default:
                            break;
                    }
                    history.recordSnapshot(scene);
                } catch (Exception e3) {
                }
            }
            refreshCanvas();
        }
    }

    public final void showAbout(ActionEvent e) {
        selectTool(TOOL_SELECT);
        // Refreshes and shows the about and license information.
        licenseAction.refresh();
    }

    public final void saveImage(ActionEvent e) {
        // The banner text layer is added before the dialog saves, so when it is added it is part
        // of the saved image.
        showEvaluationBanner();
        selectTool(TOOL_SELECT);
        saveImageDialog.saveImage(scene);
    }

    public final void rotateLayer(ActionEvent e) {
        selectTool(TOOL_SELECT);
        // Without transformEnabled, the scope radios entireImageButton and selectedLayerButton are
        // locked and the layer option is preselected.
        if (!transformEnabled) {
            rotateDialog.entireImageButton.setEnabled(false);
            rotateDialog.selectedLayerButton.setEnabled(false);
            rotateDialog.entireImageSelected = false;
            rotateDialog.selectedLayerSelected = true;
        } else {
            rotateDialog.entireImageButton.setEnabled(true);
            rotateDialog.selectedLayerButton.setEnabled(true);
            rotateDialog.entireImageSelected = true;
            rotateDialog.selectedLayerSelected = false;
        }
        if (rotateDialog.showDialog()) {
            // The spinner model holds a Number, so its value is read through intValue.
            int angle = ((Number) rotateDialog.angleSpinner.getValue()).intValue();
            // leftButton chooses the direction passed as the second argument (1 left, 2 right), and
            // entireImageButton chooses between the whole scene and the selected layer.
            if (rotateDialog.leftButton.isSelected()) {
                if (rotateDialog.entireImageButton.isSelected()) {
                    scene.rotate(angle, 1);
                } else {
                    if (scene.selected >= 0) {
                        scene.items[scene.selected].rotate(angle, 1);
                    }
                }
            } else {
                if (rotateDialog.entireImageButton.isSelected()) {
                    scene.rotate(angle, 2);
                } else {
                    if (scene.selected >= 0) {
                        scene.items[scene.selected].rotate(angle, 2);
                    }
                }
            }
            // The canvas is refreshed before recording because rotating the whole scene can change
            // its size.
            refreshCanvas();
            history.recordSnapshot(scene);
        }
    }

    public final void showBrightness(ActionEvent e) {
        brightnessDialog.show();
    }

    public final void openDocument(ActionEvent e) {
        selectTool(TOOL_SELECT);
        // On confirm the loaded scene replaces this one: the dialog's reference is cleared, the
        // layers window is pointed at the new scene, its first layer selected and history
        // restarted from it.
        if (openDocumentDialog.showDialog(scene, this, applet)) {
            scene = openDocumentDialog.loadedScene;
            openDocumentDialog.loadedScene = null;
            layersDialog.scene = scene;
            scene.setSelected(0);
            history.initHistory(scene);
            refreshCanvas();
        }
    }

    public final void newDocument(ActionEvent e) {
        selectTool(TOOL_SELECT);
        // The dialog works on the current scene, which is not replaced here; afterwards the layer
        // list is reloaded, its first row selected and history restarted.
        if (newDocumentDialog.showDialog(scene)) {
            newDocumentDialog.imageDoc = null;
            layersDialog.layerList.setListData(scene.getLabels());
            layersDialog.layerList.setSelectedIndex(0);
            history.initHistory(scene);
            refreshCanvas();
        }
    }

    public final void canvasProperties(ActionEvent e) {
        selectTool(TOOL_SELECT);
        // Records only when the dialog is confirmed.
        if (canvasPropertiesDialog.showDialog(scene)) {
            refreshCanvas();
            history.recordSnapshot(scene);
        }
    }

    public final void fitCanvas(ActionEvent e) {
        selectTool(TOOL_SELECT);
        // Skipped on an empty scene; otherwise the canvas is fitted to the layers, redrawn and
        // recorded.
        if (scene.count > 0) {
            scene.fitToContent();
            refreshCanvas();
            history.recordSnapshot(scene);
        }
    }

    public final void zoomChanged(ActionEvent e) {
        // A fixed option is parsed from its label: "200 %" is cut before " %" to 200, giving
        // zoomFactor 2.0. The fit options compute the zoom from the viewport instead, and
        // scene.scale is kept equal to zoomFactor.
        if (zoomComboBox.getSelectedIndex() >= 3) { // fixed percentage option
            String n = (String) zoomComboBox.getSelectedItem();
            zoomFactor = Float.parseFloat(n.substring(0, n.lastIndexOf(" %"))) / 100f;
        } else { // fit to something option
            fitZoomToWindow((int) canvasScroll.getViewportBorderBounds().getWidth(),
                    (int) canvasScroll.getViewportBorderBounds().getHeight());
        }
        scene.scale = zoomFactor;
        refreshCanvas();
    }

    /**
     * Switches the UI to the tool given by toolCode: removes any marquee, lasso, magic wand or
     * crop overlay, commits a text field being edited, selects the matching toggle and deselects
     * the others, and shows or hides the text, shape option and stroke bars. It never changes
     * currentTool, which tracks handles. TOOL_SELECT and codes with no toggle turn every tool off.
     */
    public final void selectTool(int toolCode) {
        // Overlays are removed before the toggles are set, so toggleMarqueeTool, toggleLassoTool
        // and toggleMagicWandTool can add their overlay right after this call.
        if (marqueeOverlay != null) {
            marqueeToggle.setSelected(false);
            canvasPanel.remove(marqueeOverlay);
            marqueeOverlay = null;
        }
        if (toolCode != TOOL_MARQUEE) {
            marqueeToggle.setSelected(false);
            marqueeToggle.setBorderPainted(false);
        } else if (toolCode == TOOL_MARQUEE) {
            marqueeToggle.setSelected(true);
            marqueeToggle.setBorderPainted(true);
        }
        if (lassoMask != null) {
            lassoToggle.setSelected(false);
            canvasPanel.remove(lassoMask);
            lassoMask = null;
        }
        if (toolCode != TOOL_LASSO) {
            lassoToggle.setSelected(false);
            lassoToggle.setBorderPainted(false);
        } else if (toolCode == TOOL_LASSO) {
            lassoToggle.setSelected(true);
            lassoToggle.setBorderPainted(true);
        }
        if (floodFillView != null) {
            magicWandToggle.setSelected(false);
            canvasPanel.remove(floodFillView);
            floodFillView = null;
        }
        if (toolCode != TOOL_MAGIC_WAND) {
            magicWandToggle.setSelected(false);
            magicWandToggle.setBorderPainted(false);
        } else if (toolCode == TOOL_MAGIC_WAND) {
            magicWandToggle.setSelected(true);
            magicWandToggle.setBorderPainted(true);
        }
        if (toolCode != TOOL_CROP) {
            cropToggle.setSelected(false);
            cropToggle.setBorderPainted(false);
        } else if (toolCode == TOOL_CROP) {
            cropToggle.setSelected(true);
            cropToggle.setBorderPainted(true);
        }
        if (toolCode != TOOL_TEXT) {
            textToggle.setSelected(false);
            textToggle.setBorderPainted(false);
        } else if (toolCode == TOOL_TEXT) {
            textToggle.setSelected(true);
            textToggle.setBorderPainted(true);
        }
        // A crop overlay is removed here even for TOOL_CROP; toggleCropTool calls this while its
        // overlay is still null and creates the new one afterwards.
        if (cropOverlay != null) {
            cropToggle.setSelected(false);
            canvasPanel.remove(cropOverlay);
            cropSelectionButton.setEnabled(false);
            cropOverlay = null;
        }
        if (toolCode == TOOL_TEXT) {
            if (!textToolBar.isVisible()) {
                textToolBar.setVisible(true);
                textFormatBar.setVisible(true);
                layoutToolbars();
                layoutToolbars();
            }
        } else {
            textToggle.setSelected(false);
            if (textToolBar.isVisible()) {
                textToolBar.setVisible(false);
                textFormatBar.setVisible(false);
                layoutToolbars();
                layoutToolbars();
            }
        }
        // A text field being edited is committed here as finishTextEdit does: its image is
        // rendered, the pane removed from the canvas, and an empty text layer deleted instead of
        // recorded. scene.selected is taken as the text layer.
        if (activeTextField != null) {
            scene.items[scene.selected].renderTextImage(false);
            canvasPanel.remove(activeTextField);
            activeTextField = null;
            if (scene.items[scene.selected].editor.getText().length() == 0) {
                scene.removeElement(scene.selected);
            } else {
                history.recordSnapshot(scene);
            }
            textToggle.setSelected(false);
        }
        if (toolCode != TOOL_PAINTBRUSH) {
            paintbrushToggle.setSelected(false);
            paintbrushToggle.setBorderPainted(false);
        } else if (toolCode == TOOL_PAINTBRUSH) {
            paintbrushToggle.setSelected(true);
            paintbrushToggle.setBorderPainted(true);
        }
        if (toolCode != TOOL_ERASER) {
            eraserToggle.setSelected(false);
            eraserToggle.setBorderPainted(false);
        } else if (toolCode == TOOL_ERASER) {
            eraserToggle.setSelected(true);
            eraserToggle.setBorderPainted(true);
        }
        if (toolCode != TOOL_LINE) {
            lineToggle.setSelected(false);
            lineToggle.setBorderPainted(false);
        } else if (toolCode == TOOL_LINE) {
            lineToggle.setSelected(true);
            lineToggle.setBorderPainted(true);
        }
        if (toolCode != TOOL_RECTANGLE) {
            rectangleToggle.setSelected(false);
            rectangleToggle.setBorderPainted(false);
        } else if (toolCode == TOOL_RECTANGLE) {
            rectangleToggle.setSelected(true);
            rectangleToggle.setBorderPainted(true);
        }
        if (toolCode != TOOL_ELLIPSE) {
            ellipseToggle.setSelected(false);
            ellipseToggle.setBorderPainted(false);
        } else if (toolCode == TOOL_ELLIPSE) {
            ellipseToggle.setSelected(true);
            ellipseToggle.setBorderPainted(true);
        }
        // Shape options stay visible when the selected layer is a shape, so its style can still be
        // edited after the shape tool is turned off.
        if (toolCode != TOOL_LINE && toolCode != TOOL_RECTANGLE && toolCode != TOOL_ELLIPSE) {
            if ((scene.selected < 0 || !scene.items[scene.selected].isShape()) && shapeOptionsBar.isVisible()) {
                shapeOptionsBar.setVisible(false);
                layoutToolbars();
                layoutToolbars();
            }
        } else if (!shapeOptionsBar.isVisible()) {
            shapeOptionsBar.setVisible(true);
            layoutToolbars();
            layoutToolbars();
        }
        // The stroke bar belongs only to the eraser and paintbrush.
        if (toolCode != TOOL_ERASER && toolCode != TOOL_PAINTBRUSH) {
            if (strokeBar.isVisible()) {
                strokeBar.setVisible(false);
                layoutToolbars();
                layoutToolbars();
            }
        } else if (!strokeBar.isVisible()) {
            strokeBar.setVisible(true);
            layoutToolbars();
            layoutToolbars();
        }
    }

    /**
     * Sizes canvasPanel to the zoomed scene and centres it in the viewport, keeping a 5 pixel
     * margin; when the canvas is larger it sits at (5, 5) and the holder grows so the scroll bars
     * cover it. Example: a 200 by 200 scene at zoom 1.5 is 300 by 300; in a 510 by 410 viewport it
     * goes to x = (500 - 300) / 2 + 5 = 105 and y = 55, and the holder asks for 310 by 310.
     */
    public final void refreshCanvas() {
        double cw = scene.getWidth() * zoomFactor;
        double ch = scene.getHeight() * zoomFactor;
        double scrw = canvasScroll.getViewport().getWidth() - 10;
        double scrh = canvasScroll.getViewport().getHeight() - 10;
        int x = 0;
        int y = 0;
        if (cw >= scrw) {
            x = 5;
        } else {
            x = (int) ((scrw - cw) / 2) + 5;
        }
        if (ch >= scrh) {
            y = 5;
        } else {
            y = (int) ((scrh - ch) / 2) + 5;
        }
        canvasHolder.setPreferredSize(new Dimension((int) cw + 10, (int) ch + 10));
        canvasPanel.setBounds(x, y, (int) cw, (int) ch);
        SwingUtilities.updateComponentTreeUI(canvasScroll);
        canvasScroll.revalidate();
        String text = "Image size: ";
        text += scene.getWidth();
        text += "x";
        text += scene.getHeight();
        sizeLabel.setText(text);

        // The layers window follows the scene, which undo, redo and a cancelled effect replace.
        // The layer list shows the top layer first, so the row is count - 1 - selected: with 3
        // layers, layer 0 is row 2.
        layersDialog.scene = scene;
        layersDialog.layerList.setSelectedIndex(scene.getCount() - 1 - scene.selected);
    }

    public final void adjustBrightness(ActionEvent e) {
        // Closes any open tool so the dialog works on the selected layer alone.
        selectTool(TOOL_SELECT);
        // On cancel, undo followed by redo swaps in the last recorded state, which drops any
        // unrecorded change to the scene; on confirm the result is recorded. applyBlur,
        // applySharpen and adjustTransparency follow the same pattern.
        if (!brightnessDialog.showDialog(scene, scene.getSelected(), canvasHolder)) {
            scene = history.undo(scene);
            scene = history.redo(scene);
            refreshCanvas();
        } else {
            history.recordSnapshot(scene);
        }
    }

    public final void resetZoom() {
        // The first fit uses whichever zoom option was selected; setting index 0 then fires
        // zoomChanged, which fits again in fit-to-window mode.
        fitZoomToWindow((int) canvasScroll.getViewportBorderBounds().getWidth(),
                (int) canvasScroll.getViewportBorderBounds().getHeight());
        zoomComboBox.setSelectedIndex(0);
    }

    public final void refreshUI() {
        // Reapplies the current look and feel to every component in this panel.
        SwingUtilities.updateComponentTreeUI(this);
    }

    public final void undo(ActionEvent e) {
        // history.undo returns the scene to show, which replaces the field; refreshCanvas repoints
        // the layers window to it and the list labels are reloaded.
        selectTool(TOOL_SELECT);
        scene = history.undo(scene);
        refreshCanvas();
        layersDialog.layerList.setListData(scene.getLabels());
        canvasHolder.repaint();
    }

    public final void redo(ActionEvent e) {
        selectTool(TOOL_SELECT);
        // Works like undo, without the extra holder repaint.
        scene = history.redo(scene);
        refreshCanvas();
        layersDialog.layerList.setListData(scene.getLabels());
    }

    /**
     * Computes zoomFactor for the fit modes from the viewport size less a 10 pixel margin. Fit to
     * window takes the smaller of the two ratios so the whole scene shows. Example: 410 by 310
     * becomes 400 by 300; for a 200 by 200 scene the width ratio 2 exceeds the height ratio 1.5,
     * so zoom is 1.5. Fixed percentages leave zoomFactor alone and only recentre.
     */
    public final void fitZoomToWindow(int width, int height) {
        width = width - 10;
        height = height - 10;
        switch (zoomComboBox.getSelectedIndex()) {
            case 0: // fit to window
                if (((float) width / (float) scene.width) > (float) height / (float) scene.height) {
                    zoomFactor = (float) height / (float) scene.height;
                } else {
                    zoomFactor = (float) width / (float) scene.width;
                }
                break;
            case 1: // fit to width
                zoomFactor = (float) width / (float) scene.width;
                break;
            case 2: // fit to height
                zoomFactor = (float) height / (float) scene.height;
                break;
            default:
                break;
        }
        refreshCanvas();
    }

    /**
     * FlowLayout reports a single row as its preferred size, so the height needed for the wrapped
     * rows is measured here as the lowest bottom edge among the toolbars. Example: bars at y 0
     * with height 25 and at y 25 with height 30 give 55. The width stays the panel's current
     * width, and the parent's component tree is updated so the new height takes effect.
     */
    public final void layoutToolbars() {
        toolbarPanel.getHeight();
        int max = Integer.MIN_VALUE;
        for (int i = 0; i <= toolbarPanel.getComponentCount() - 1; i++) {
            if (toolbarPanel.getComponents()[i].getBounds().getY()
                    + toolbarPanel.getComponents()[i].getBounds().getHeight() > max) {
                max = (int) (toolbarPanel.getComponents()[i].getBounds().getY() + toolbarPanel.getComponents()[i].getBounds().getHeight());
            }
        }
        toolbarPanel.setPreferredSize(new Dimension(toolbarPanel.getWidth(), max));
        toolbarPanel.getSize(new java.awt.Dimension(toolbarPanel.getWidth(), max));
        SwingUtilities.updateComponentTreeUI(toolbarPanel.getParent());
    }

    public final void onToolbarResized(ComponentEvent e) {
        layoutToolbars();
    }

    /**
     * Keeps a fit mode fitted while the window is resized.
     */
    public final void onCanvasScrollResized(ComponentEvent e) {
        fitZoomToWindow((int) canvasScroll.getViewportBorderBounds().getWidth(),
                (int) canvasScroll.getViewportBorderBounds().getHeight());
    }

    public final void applyBlur(ActionEvent evt) {
        selectTool(TOOL_SELECT);
        if (!blurDialog.showDialog(scene, scene.getSelected(), canvasHolder)) {
            scene = history.undo(scene);
            scene = history.redo(scene);
            refreshCanvas();
        } else {
            history.recordSnapshot(scene);
        }
    }

    public final void applySharpen(ActionEvent evt) {
        selectTool(TOOL_SELECT);
        if (!sharpenDialog.showDialog(scene, scene.getSelected(), canvasHolder)) {
            scene = history.undo(scene);
            scene = history.redo(scene);
            refreshCanvas();
        } else {
            history.recordSnapshot(scene);
        }
    }

    public final void changeBackground(ActionEvent evt) {
        // The dialog receives the current background and its result becomes the new one.
        scene.background = canvasColorDialog.showDialog(scene.background);
        canvasHolder.repaint();
    }

    public final void moveLayerBack(ActionEvent evt) {
        selectTool(TOOL_SELECT);
        // Only with a selected layer; the layer order changes through scene.moveUp, then the scene
        // is recorded and redrawn.
        if (scene.selected >= 0) {
            scene.moveUp(scene.selected);
            history.recordSnapshot(scene);
            refreshCanvas();
        }
    }

    public final void moveLayerForward(ActionEvent evt) {
        selectTool(TOOL_SELECT);
        // The opposite of moveLayerBack, through scene.moveDown.
        if (scene.selected >= 0) {
            scene.moveDown(scene.selected);
            history.recordSnapshot(scene);
            refreshCanvas();
        }
    }

    /**
     * Each text control forwards to applyTextStyle, which restyles the whole text from every
     * control at once rather than only the one that changed.
     */
    public final void onFontFaceChanged(ActionEvent e) {
        applyTextStyle();
    }

    public final void onFontSizeChanged(ActionEvent e) {
        applyTextStyle();
    }

    public final void onTextOptionChanged(ActionEvent e) {
        applyTextStyle();
    }

    public final void onBoldToggled(ActionEvent e) {
        applyTextStyle();
    }

    public final void onItalicToggled(ActionEvent e) {
        applyTextStyle();
    }

    /**
     * Copies the style of the edited text into the text tool controls.
     */
    public final void loadTextStyle() {
        if (activeTextField != null) {
            // The style is read from the first paragraph's attributes, and the size is turned into
            // a string to match the combo's string items; the editable combo also accepts a size
            // not in its list.
            AttributeSet attributes = activeTextField.getStyledDocument().getParagraphElement(0).getAttributes();
            italicToggle.setSelected(StyleConstants.isItalic(attributes));
            boldToggle.setSelected(StyleConstants.isBold(attributes));
            textColor = StyleConstants.getForeground(attributes);
            fontColorSwatch.repaint();
            underlineToggle.setSelected(StyleConstants.isUnderline(attributes));
            alignLeftToggle.setSelected(StyleConstants.getAlignment(attributes) == StyleConstants.ALIGN_LEFT);
            alignRightToggle.setSelected(StyleConstants.getAlignment(attributes) == StyleConstants.ALIGN_RIGHT);
            alignCenterToggle.setSelected(StyleConstants.getAlignment(attributes) == StyleConstants.ALIGN_CENTER);
            String fontFamily = StyleConstants.getFontFamily(attributes);
            String fontSize = Integer.toString(StyleConstants.getFontSize(attributes));
            // The anti-alias flag lives on the pane, not in the document's attributes.
            boolean antiAlias = activeTextField.antiAlias;
            fontComboBox.setSelectedItem(fontFamily);
            fontSizeComboBox.setSelectedItem(fontSize);
            textAntiAliasCheckBox.setSelected(antiAlias);
        }
    }

    /**
     * Copies the shadow settings of the selected layer into the shadow controls.
     */
    public final void loadShadowStyle() {
        // Reads scene.selected unchecked, so a shadowed layer must be selected; the spinners'
        // change listeners then write the same offsets back to the layer.
        shadowColor = scene.items[scene.selected].shadowColor;
        xOffsetSpinner.setValue(scene.items[scene.selected].shadowDx);
        yOffsetSpinner.setValue(scene.items[scene.selected].shadowDy);
    }

    /**
     * Applies the text tool controls to the edited text.
     */
    public final void applyTextStyle() {
        if (activeTextField != null) {
            StyledDocument styledDocument = activeTextField.getStyledDocument();
            SimpleAttributeSet set = new SimpleAttributeSet();
            // The pane's anti-alias flag is set first; the layer's own flag is set from the same
            // check box further down.
            if (textAntiAliasCheckBox.isSelected()) {
                activeTextField.antiAlias = true;
            } else {
                activeTextField.antiAlias = false;
            }
            // The previous text attributes go into history before the new style is applied.
            history.recordTextAttributes(scene);
            if (italicToggle.isSelected()) {
                StyleConstants.setItalic(set, true);
            }
            if (boldToggle.isSelected()) {
                StyleConstants.setBold(set, true);
            }
            StyleConstants.setFontFamily(set, (String) fontComboBox.getSelectedItem());
            // Color(int) ignores the alpha byte, so the text colour is always opaque whatever
            // alpha textColor has.
            StyleConstants.setForeground(set, new Color(textColor.getRGB()));
            if (underlineToggle.isSelected()) {
                StyleConstants.setUnderline(set, true);
            }
            // Typed text that is not an integer makes parseInt throw here, before any attributes
            // are applied.
            StyleConstants.setFontSize(set, Integer.parseInt((String) fontSizeComboBox.getSelectedItem()));
            // If more than one alignment toggle were on, the last of left, right and center would
            // win; the align handlers keep just one selected.
            if (alignLeftToggle.isSelected()) {
                StyleConstants.setAlignment(set, StyleConstants.ALIGN_LEFT);
            }
            if (alignRightToggle.isSelected()) {
                StyleConstants.setAlignment(set, StyleConstants.ALIGN_RIGHT);
            }
            if (alignCenterToggle.isSelected()) {
                StyleConstants.setAlignment(set, StyleConstants.ALIGN_CENTER);
            }
            scene.items[scene.selected].setAntialias(textAntiAliasCheckBox.isSelected());
            // Passing true replaces the paragraph attributes, so a toggle that is off removes its
            // style instead of leaving the old one.
            styledDocument.setParagraphAttributes(1, activeTextField.getText().length(), set, true);
            // The field fits the restyled text, as it does while typing.
            scene.items[scene.selected].resizeToEditor(true);
            scene.items[scene.selected].setRendered(true);
        }
    }

    /**
     * Applies the shape option controls to the selected shape layer.
     */
    public final void applyShapeStyle() {
        if (scene.selected >= 0 && scene.items[scene.selected].isShape()) {
            // The shape's old attributes go into history before every control is copied onto it;
            // the image is then regenerated and the holder repainted.
            history.recordShapeAttributes(scene);
            scene.items[scene.selected].foreColor = lineColor;
            scene.items[scene.selected].fillColor = fillColor;
            scene.items[scene.selected].strokeWidth = lineWidthField.getValue();
            scene.items[scene.selected].arcSize = cornerRadiusField.getValue();
            scene.items[scene.selected].dashStyle = (Integer) lineStyleComboBox.getSelectedItem();
            scene.items[scene.selected].filled = fillShapeCheckBox.isSelected();
            scene.items[scene.selected].setAntialias(antiAliasCheckBox.isSelected());
            scene.items[scene.selected].refreshImage();
            canvasHolder.repaint();
        }
    }

    /**
     * Copies the style of the selected shape layer into the shape option controls.
     */
    public final void loadShapeStyleToControls() {
        if (scene.selected >= 0 && scene.items[scene.selected].isShape()) {
            lineColor = scene.items[scene.selected].foreColor;
            lineSwatch.repaint();
            fillColor = scene.items[scene.selected].fillColor;
            fillSwatch.repaint();
            // All values are read into locals before any control is set: setting the line style
            // combo fires applyShapeStyle, which copies every control into the layer and would
            // otherwise overwrite values not yet loaded.
            int lineWidth = scene.items[scene.selected].strokeWidth;
            int cornerRadius = scene.items[scene.selected].arcSize;
            int lineStyle = scene.items[scene.selected].dashStyle;
            boolean antiAlias = scene.items[scene.selected].antialias;
            boolean filled = scene.items[scene.selected].filled;
            lineWidthField.setValue(lineWidth);
            cornerRadiusField.setValue(cornerRadius);
            lineStyleComboBox.setSelectedItem(lineStyle);
            fillShapeCheckBox.setSelected(filled);
            shapeFillColorButton.setEnabled(filled);
            antiAliasCheckBox.setSelected(antiAlias);
            scene.items[scene.selected].refreshImage();
            // A final apply writes the now complete controls back to the layer, which also records
            // the attributes in history.
            applyShapeStyle();
        }
    }

    public final void toggleLassoTool(ActionEvent evt) {
        // Needs a selected layer because the mask is sized to its bounds; without one the toggle
        // is just turned back off.
        if (scene.selected >= 0) {
            if (lassoMask == null) {
                selectTool(TOOL_LASSO);
                lassoMask = new ImageMask(
                        scene.items[scene.selected].posX,
                        scene.items[scene.selected].posY,
                        scene.items[scene.selected].width,
                        scene.items[scene.selected].height, zoomFactor);
                canvasPanel.add(lassoMask);
            } else {
                lassoToggle.setSelected(false);
                canvasPanel.remove(lassoMask);
                lassoMask = null;
                canvasHolder.repaint();
            }
        } else {
            lassoToggle.setSelected(false);
        }
    }

    public final void toggleMagicWandTool(ActionEvent evt) {
        if (scene.selected >= 0) {
            // The fill view is built for the selected layer; pressing the toggle again removes it.
            if (floodFillView == null) {
                selectTool(TOOL_MAGIC_WAND);
                floodFillView = new FloodFillView(
                        scene.items[scene.selected], 30, zoomFactor);
                canvasPanel.add(floodFillView);
            } else {
                magicWandToggle.setSelected(false);
                canvasPanel.remove(floodFillView);
                floodFillView = null;
                canvasHolder.repaint();
            }
        } else {
            magicWandToggle.setSelected(false);
        }
    }

    public final void toggleFrameMode(ActionEvent e) {
        // The tooltip text doubles as the mode flag: the first press asks the applet to open the
        // window and switches the tooltip and icon to the return mode.
        if (toFrameToggle.getToolTipText() == "Switch To Window Mode") {
            applet.toFrame();
            toFrameToggle.setToolTipText("Switch To Normal Mode");
            toFrameToggle.setIcon(new javax.swing.ImageIcon(getClass().getResource("/res/img/to_browser.gif")));
        } else {
            // Leaving window mode disposes frame and restores the tooltip and icon that start
            // window mode.
            frame.dispose();
            toFrameToggle.setToolTipText("Switch To Window Mode");
            toFrameToggle.setIcon(new ImageIcon(getClass().getResource("/res/img/to_frame.gif")));
            toFrameToggle.setIcon(new javax.swing.ImageIcon(getClass().getResource("/res/img/to_frame.gif")));
        }
    }

    public final void deleteLayer(ActionEvent evt) {
        selectTool(TOOL_SELECT);
        // After deleting, the shadow controls are hidden and cleared since no shadowed layer is
        // selected anymore.
        if (scene.selected >= 0) {
            scene.removeElement(scene.selected);
            history.recordSnapshot(scene);
            refreshCanvas();
            shadowBar.setVisible(false);
            shadowCheckBox.setSelected(false);
            layoutToolbars();
        }
    }

    public final void chooseFontColor(ActionEvent e) {
        // The picked colour is stored first because applyTextStyle and the swatch both read
        // textColor.
        textColor = ColorPickerDialog.pickColor(this, textColor);
        applyTextStyle();
        fontColorSwatch.repaint();
    }

    public final void onUnderlineToggled(ActionEvent e) {
        applyTextStyle();
    }

    /**
     * The three alignment toggles behave as one group: each handler turns the other two off before
     * restyling.
     */
    public final void onCenterAligned(ActionEvent e) {
        alignLeftToggle.setSelected(false);
        alignRightToggle.setSelected(false);
        alignCenterToggle.setSelected(true);
        applyTextStyle();
    }

    public final void onRightAligned(ActionEvent e) {
        alignLeftToggle.setSelected(false);
        alignRightToggle.setSelected(true);
        alignCenterToggle.setSelected(false);
        applyTextStyle();
    }

    public final void onLeftAligned(ActionEvent e) {
        alignLeftToggle.setSelected(true);
        alignRightToggle.setSelected(false);
        alignCenterToggle.setSelected(false);
        applyTextStyle();
    }

    public final void showHelp(ActionEvent e) {
        try {
            // Opens the help page in a new browser window through the applet context; a malformed
            // address is ignored and nothing opens.
            URL url = new URL(
                    "http://www.imageeditor.example/help/");
            applet.getAppletContext().showDocument(url, "_blank");
        } catch (MalformedURLException mEx) {
        }
    }

    public final void flipHorizontal(ActionEvent e) {
        // Only with a selected layer; flip(1) is horizontal and flip(2) vertical, and selectTool
        // runs first to close any open tool.
        if (scene.selected >= 0) {
            selectTool(TOOL_SELECT);
            scene.items[scene.selected].flip(1);
            canvasHolder.repaint();
            history.recordSnapshot(scene);
        }
    }

    public final void flipVertical(ActionEvent e) {
        if (scene.selected >= 0) {
            selectTool(TOOL_SELECT);
            scene.items[scene.selected].flip(2);
            canvasHolder.repaint();
            history.recordSnapshot(scene);
        }
    }

    public final void grayscale(ActionEvent e) {
        // Converts the selected layer to gray, then repaints and records it.
        if (scene.selected >= 0) {
            selectTool(TOOL_SELECT);
            scene.items[scene.selected].toGray();
            canvasHolder.repaint();
            history.recordSnapshot(scene);
        }
    }

    public final void chooseStrokeColor(ActionEvent e) {
        // Affects only dots painted afterwards; existing strokes keep their colour.
        paintColor = ColorPickerDialog.pickColor(this, paintColor);
        paintSwatch.repaint();
    }

    public final void onStrokeSizeChanged(ChangeEvent e) {
        // The field's document listener then tries to set the slider again, and its updating guard
        // ends that loop.
        strokeSizeField.setValue(strokeSizeSlider.getValue());
    }

    public final void onEraserToggled(ActionEvent e) {
        // Turning the eraser on selects its tool and shows the stroke bar; turning it off hides
        // the stroke bar only.
        if (eraserToggle.isSelected()) {
            selectTool(TOOL_ERASER);
            paintbrushToggle.setSelected(false);
        } else {
            strokeBar.setVisible(false);
            layoutToolbars();
            layoutToolbars();
        }
    }

    public final void onPaintbrushToggled(ActionEvent e) {
        if (paintbrushToggle.isSelected()) {
            selectTool(TOOL_PAINTBRUSH);
            eraserToggle.setSelected(false);
        } else {
            strokeBar.setVisible(false);
            layoutToolbars();
            layoutToolbars();
        }
    }

    public final void adjustTransparency(ActionEvent evt) {
        selectTool(TOOL_SELECT);
        // The transparency dialog gets the whole scene and no layer index.
        if (!transparencyDialog.showDialog(scene, canvasHolder)) {
            scene = history.undo(scene);
            scene = history.redo(scene);
            refreshCanvas();
        } else {
            history.recordSnapshot(scene);
        }
    }

    public final void onLineToggled(ActionEvent e) {
        // Turning a shape toggle off hides the shape options unless the selected layer is itself a
        // shape.
        if (lineToggle.isSelected()) {
            selectTool(TOOL_LINE);
        } else {
            if (scene.selected < 0 || !scene.items[scene.selected].isShape()) {
                shapeOptionsBar.setVisible(false);
                layoutToolbars();
                layoutToolbars();
            }
        }
    }

    public final void onRectangleToggled(ActionEvent e) {
        if (rectangleToggle.isSelected()) {
            selectTool(TOOL_RECTANGLE);
        } else {
            if (scene.selected < 0 || !scene.items[scene.selected].isShape()) {
                shapeOptionsBar.setVisible(false);
                layoutToolbars();
                layoutToolbars();
            }
        }
    }

    public final void onEllipseToggled(ActionEvent e) {
        if (ellipseToggle.isSelected()) {
            selectTool(TOOL_ELLIPSE);
        } else {
            if (scene.selected < 0 || !scene.items[scene.selected].isShape()) {
                shapeOptionsBar.setVisible(false);
                layoutToolbars();
                layoutToolbars();
            }
        }
    }

    public final void rasterizeLayer(ActionEvent e) {
        if (scene.selected >= 0) {
            selectTool(TOOL_SELECT);
            // Detaches the text from the selected layer and records it; the button is disabled
            // until the selection listener enables it again for a non-image layer.
            scene.items[scene.selected].detachText();
            history.recordSnapshot(scene);
            canvasHolder.repaint();
            rasterizeButton.setEnabled(false);
        }
    }

    public final void chooseFillColor(ActionEvent e) {
        // The picked colour is stored before applyShapeStyle so the selected shape gets it at
        // once.
        fillColor = ColorPickerDialog.pickColor(this, fillColor);
        fillSwatch.repaint();
        applyShapeStyle();
    }

    public final void chooseLineColor(ActionEvent e) {
        lineColor = ColorPickerDialog.pickColor(this, lineColor);
        lineSwatch.repaint();
        applyShapeStyle();
    }

    public final void onFillShapeToggled(ActionEvent e) {
        // The fill colour button and swatch follow the check box, and the selected shape is
        // restyled with or without fill.
        shapeFillColorButton.setEnabled(fillShapeCheckBox.isSelected());
        fillSwatch.repaint();
        applyShapeStyle();
    }

    public final void onLineStyleChanged(ActionEvent e) {
        applyShapeStyle();
    }

    public final void onAntiAliasToggled(ActionEvent e) {
        applyShapeStyle();
    }

    public final void onTextAntiAliasToggled(ActionEvent e) {
        applyTextStyle();
    }

    public final boolean hasActiveTool() {
        // Marquee, lasso, magic wand and crop count as active through their overlays, and the
        // text, brush and shape tools through their toggles.
        if (marqueeOverlay != null || lassoMask != null || floodFillView != null
                || cropOverlay != null || textToggle.isSelected() || paintbrushToggle.isSelected()
                || eraserToggle.isSelected() || lineToggle.isSelected()
                || rectangleToggle.isSelected() || ellipseToggle.isSelected()) {
            return true;
        } else {
            return false;
        }
    }

    public final void clearToolState() {
        // With no tool active, drops the layer selection and hides the shadow controls; with a
        // tool active it does nothing, so the tool keeps its layer.
        if (!hasActiveTool()) {
            shadowToolBar.setVisible(false);
            shadowCheckBox.setSelected(false);
            scene.setSelected(-1);
            canvasHolder.repaint();
            layoutToolbars();
        }
    }

    public final void onStrokeShapeChanged(ActionEvent e) {
    }

    public final void onStrokeSizeEntered(ActionEvent e) {
    }

    public final void toggleShadow(ActionEvent e) {
        if (scene.selected >= 0) {
            // Turning the shadow on resets the controls to offset (-5, -5), opacity 255 and black,
            // then adds a shadow built from those values. The spinners' own listeners do nothing
            // here because the layer has no shadow until addShadow runs.
            if (shadowCheckBox.isSelected()) {
                shadowBar.setVisible(true);
                xOffsetSpinner.setValue(-5);
                yOffsetSpinner.setValue(-5);
                shadowOpacitySlider.setValue(255);
                shadowColor = new Color(0, 0, 0);
                scene.items[scene.selected]
                        .addShadow(Integer.parseInt(String.valueOf(xOffsetSpinner.getValue())), Integer.parseInt(String.valueOf(yOffsetSpinner.getValue())),
                                shadowColor, shadowOpacitySlider.getValue());
            } else {
                shadowBar.setVisible(false);
                scene.items[scene.selected].removeShadow();
                shadowCheckBox.setSelected(false);
            }
        }
        // Repeated so the toolbar height settles after the shadow bar is shown or hidden.
        layoutToolbars();
        layoutToolbars();
        layoutToolbars();
    }

    public final void chooseShadowColor(ActionEvent e) {
        shadowColor = ColorPickerDialog.pickColor(this, shadowColor);
        // Indexes scene.selected without a check, so a layer must be selected. The shadow image is
        // rebuilt with the current opacity so the new colour shows.
        if (scene.items[scene.selected].shadowed) {
            scene.items[scene.selected].shadowColor = shadowColor;
            scene.items[scene.selected].shadow.image = scene.items[scene.selected].applyAlpha(shadowOpacitySlider.getValue());
            canvasPanel.repaint();
        }
    }

    public final void onShadowOpacityChanged(ChangeEvent evt) {
        // Needs a selected layer, like the other shadow handlers; only the alpha is stored and
        // switched on, and the canvas repaint shows it.
        if (scene.items[scene.selected].shadowed) {
            scene.items[scene.selected].shadow.shadowAlpha = shadowOpacitySlider.getValue();
            scene.items[scene.selected].shadow.alphaEnabled = true;
            canvasPanel.repaint();
        }
    }

    public final void updateLicenseLabel() {
        // The label text and tooltip depend on the license type in licenseAction.company; any type
        // not listed hides the label.
        if (licenseAction.company.equals("SITE")) {
            licenseLabel.setToolTipText(
                    "<html>" + "Licensed to: " + licenseAction.licensee + "<br>" + "License Type: " + licenseAction.company + "<br>" + "Site: " + licenseAction.phone + "<br>" + licenseAction.email + "</html>");
            licenseLabel
                    .setText("<html>" + "Licensed to:<br>" + licenseAction.licensee + "</html>");
        } else if (licenseAction.company.equals("SITE EVALUATION")) {
            licenseLabel.setToolTipText(
                    "<html>" + "FOR EVALUATION USE ONLY BY: " + licenseAction.licensee + "<br>" + "License Type: " + licenseAction.company + "<br>" + "Site: " + licenseAction.phone + "<br>" + licenseAction.email + "</html>");
            licenseLabel
                    .setText("<html>" + "EVALUATION USE ONLY BY:<br>" + licenseAction.licensee + "</html>");
        } else if (licenseAction.company.equals("SITE DEVELOPER")) {
            licenseLabel.setToolTipText(
                    "<html>FOR INTERNAL DEVELOPMENT USE ONLY!<br>" + "Licensed to: " + licenseAction.licensee + "<br>" + "License Type: " + licenseAction.company + "<br>" + "Site: " + licenseAction.phone + "<br>" + licenseAction.email + "</html>");
            licenseLabel
                    .setText("<html>" + "INTERNAL DEVELOPMENT USE ONLY BY:<br>" + licenseAction.licensee + "</html>");
        } else if (licenseAction.company.equals("HOST EVALUATION")) {
            licenseLabel.setToolTipText(
                    "<html>" + "FOR EVALUATION USE ONLY BY: " + licenseAction.licensee + "<br>" + "License Type: " + licenseAction.company + "<br>" + "Site: " + licenseAction.phone + "<br>" + licenseAction.email + "</html>");
            licenseLabel
                    .setText("<html>" + "EVALUATION USE ONLY BY:<br>" + licenseAction.licensee + "</html>");
        } else if (licenseAction.company.equals("HOST DEVELOPER")) {
            licenseLabel.setToolTipText(
                    "<html>" + "FOR INTERNAL DEVELOPMENT USE ONLY!<br>" + "Licensed to: " + licenseAction.licensee + "<br>" + "License Type: " + licenseAction.company + "<br>" + "Site: " + licenseAction.phone + "<br>" + licenseAction.email + "</html>");
            licenseLabel
                    .setText("<html>" + "INTERNAL DEVELOPMENT USE ONLY BY:<br>" + licenseAction.licensee + "</html>");
        } else {
            licenseLabel.setVisible(false);
        }
        // Placed 204 pixels from the applet's right edge, on the right of the null-layout status
        // bar.
        licenseLabel.setBounds(new Rectangle(applet.getWidth() - 204, 1, 200, 30));
        SwingUtilities.updateComponentTreeUI(this);
    }

    /**
     * Handles presses, releases and clicks on canvasPanel: starting or ending text edits, picking
     * the layer under the pointer, saving drag start state, painting dots, creating shapes on
     * release and reopening text on double-click.
     */
    private class CanvasMouseHandler extends MouseAdapter {

        @Override
        public final void mousePressed(MouseEvent e) {
            // With the text tool armed and no pane open, a press creates a pane at the pointer and
            // a matching text layer.
            if (textToggle.isSelected() && activeTextField == null) {
                // add new text field
                activeTextField = new ShapeSource(zoomFactor);
                activeTextField.addComponentListener(new ResizeHandler());
                activeTextField.setEditorKit(new TextEditorKit(false));
                activeTextField.getDocument().putProperty("i18n", Boolean.TRUE);
                canvasPanel.add(activeTextField, null);

                // The pane is placed in component pixels on the canvas, while the layer below gets
                // the same point divided by zoomFactor in scene pixels.
                activeTextField.setBounds(e.getX(), e.getY(), 40, 40);
                activeTextField.setAlignmentX(0.1f);
                activeTextField.setAlignmentY(0.1f);
                activeTextField.requestFocus();
                scene.addShape(activeTextField, (int) (e.getX() / zoomFactor), (int) (e.getY() / zoomFactor), "Text");
                scene.items[scene.count - 1].renderTextImage(true);
                // Every new text starts black, whatever colour was used before.
                textColor = new Color(0, 0, 0, 255); // default text color
                applyTextStyle();
                canvasHolder.repaint();
            } else if (activeTextField != null) {
                // A press anywhere while a text pane is open ends that edit, and nothing else
                // happens on this press.
                cancelTextEdit();
            } else if (marqueeOverlay == null && lassoMask == null
                    && floodFillView == null && cropOverlay == null && activeTextField == null) {
                // Focus moves to toolbarPanel so CanvasKeyHandler receives arrow, Delete and Shift
                // keys.
                toolbarPanel.grabFocus();
                if (scene.getCount() > 0) {
                    // Searches from the top layer down for the first layer containing the scene
                    // point; when none does, the loop ends with i at -1. Example: with zoom 2 a
                    // press at (100, 60) tests scene point (50, 30).
                    int i = scene.getCount() - 1;
                    for (; i >= 0; i--) {
                        if (e.getX() / zoomFactor >= scene.items[i].posX && e.getY() / zoomFactor >= scene.items[i].posY && e.getX() / zoomFactor <= (scene.items[i].posX + scene.items[i].width - 1) && e.getY() / zoomFactor <= (scene.items[i].posY + scene.items[i].height - 1)) {
                            break;
                        }
                    }

                    // The selection changes only when the pointer is outside the selected layer or
                    // inside it away from any handle; on a handle the current layer stays selected
                    // so the handle can be dragged.
                    if (currentTool == TOOL_MAGIC_WAND
                            || currentTool == TOOL_ERASER) {
                        if (i != -1) {
                            scene.setSelected(i);
                            shadowToolBar.setVisible(true);
                            if (scene.items[scene.selected].shadowed) {
                                loadShadowStyle();
                            }
                            refreshCanvas();
                            // The handle and cursor are recomputed for the newly selected layer.
                            updateCursorForPoint(e.getX(), e.getY());
                            layoutToolbars();
                            layoutToolbars();
                        } else {
                            // A press on empty canvas drops the selection unless a tool is active.
                            clearToolState();
                        }
                    }
                    if (scene.selected >= 0) {
                        if (!(eraserToggle.isSelected() || paintbrushToggle.isSelected())) {
                            int selectedIndex = scene.selected;
                            // With fixBase, layer 0 gets no drag offset because it cannot be
                            // moved.
                            if (!(applet.fixBase && selectedIndex == 0)) {
                                dragOffset.setLocation(scene.items[selectedIndex].getPosition().getX()
                                        - (e.getX() / zoomFactor),
                                        scene.items[selectedIndex].getPosition().getY()
                                        - (e.getY() / zoomFactor));
                                startOffset.setLocation(scene.items[selectedIndex].getPosition().getX(),
                                        scene.items[selectedIndex].getPosition().getY());
                            }
                            // The bounds at press time are the base moveOrResizeSelection works
                            // from during the drag.
                            dragOriginX = (int) scene.items[selectedIndex].getPosition().getX();
                            dragOriginY = (int) scene.items[selectedIndex].getPosition().getY();
                            dragWidth = scene.items[selectedIndex].width;
                            dragHeight = scene.items[selectedIndex].height;
                        } else {
                            // The eraser paints fully transparent dots at the press point,
                            // converted into the layer's own coordinates.
                            if (eraserToggle.isSelected()) {
                                scene.items[scene.selected]
                                        .drawDot((int) (e.getX() / zoomFactor)
                                                - scene.items[scene.selected].posX, (int) (e
                                                        .getY() / zoomFactor)
                                                - scene.items[scene.selected].posY,
                                                strokeSizeField.getValue(),
                                                strokeShapeComboBox.getSelectedIndex(), new Color(0, 0, 0, 0));
                            } else {
                                scene.items[scene.selected]
                                        .drawDot((int) (e.getX() / zoomFactor)
                                                - scene.items[scene.selected].posX, (int) (e
                                                        .getY() / zoomFactor)
                                                - scene.items[scene.selected].posY,
                                                strokeSizeField.getValue(),
                                                strokeShapeComboBox.getSelectedIndex(), paintColor);
                            }
                            canvasHolder.repaint();
                        }
                    }
                }
                // Kept in component pixels; the shape preview draws in the same units.
                pressPoint.setLocation(e.getX(), e.getY());
            }
            // Shows the shadow toolbar for the selected layer, with its check box and settings bar
            // matching whether the layer has a shadow.
            if (scene.selected >= 0) {
                if (!scene.items[scene.selected].shadowed) {
                    shadowToolBar.setVisible(true);
                    shadowCheckBox.setVisible(true);
                    shadowCheckBox.setSelected(false);
                    shadowBar.setVisible(false);
                    layoutToolbars();
                    layoutToolbars();
                } else {
                    shadowToolBar.setVisible(true);
                    shadowCheckBox.setVisible(true);
                    shadowCheckBox.setSelected(true);
                    shadowBar.setVisible(true);
                    layoutToolbars();
                    layoutToolbars();
                }
            }
        }

        @Override
        public final void mouseReleased(final MouseEvent e) {
            // Releases are ignored while any overlay or text pane is open.
            if (marqueeOverlay != null || lassoMask != null
                    || floodFillView != null || cropOverlay != null
                    || activeTextField != null) {
                return;
            }
            if (lineToggle.isSelected() || rectangleToggle.isSelected()
                    || ellipseToggle.isSelected()) {
                shadowToolBar.setVisible(true);
                shadowCheckBox.setVisible(true);
                shadowCheckBox.setSelected(false);
                shadowBar.setVisible(false);
                // Press and release points are turned into scene pixels before the shape is built.
                int x1 = (int) (pressPoint.getX() / zoomFactor);
                int y1 = (int) (pressPoint.getY() / zoomFactor);
                int x2 = (int) (e.getX() / zoomFactor);
                int y2 = (int) (e.getY() / zoomFactor);
                if (x1 == x2 && y1 == y2) {
                    return; // ignore empty shapes
                }
                // direction records which diagonal the drag followed before the corners are
                // sorted. It is 6 when both coordinates grow or both shrink, e.g. press (10,10) to
                // release (30,40), and 7 when one grows and the other shrinks, e.g. press (30,10)
                // to release (10,40). Sorting alone would lose this for a line.
                int direction;
                if (x1 > x2 && y1 > y2 || x1 < x2 && y1 < y2) {
                    direction = 6;
                } else {
                    direction = 7;
                }

                if (x1 > x2) {
                    int saveX = x1;
                    x1 = x2;
                    x2 = saveX;
                }
                if (y1 > y2) {
                    int saveY = y1;
                    y1 = y2;
                    y2 = saveY;
                }

                // Both end points are included, so a drag from 10 to 30 makes a shape 21 pixels
                // wide.
                int shapeWidth = x2 - x1 + 1;
                int shapeHeight = y2 - y1 + 1;
                int lineWidth = lineWidthField.getValue();
                int penStyle = (Integer) lineStyleComboBox.getSelectedItem();
                int radius = cornerRadiusField.getValue();
                boolean fillShape = fillShapeCheckBox.isSelected();

                // Element kinds 3, 4 and 5 create the line, rectangle and ellipse, all taking the
                // current shape controls.
                if (lineToggle.isSelected()) {
                    scene.addElement(3, x1, y1, shapeWidth, shapeHeight, direction, lineWidth,
                            lineColor, fillColor, penStyle, radius, fillShape, "Line");
                }
                if (rectangleToggle.isSelected()) {
                    scene.addElement(4, x1, y1, shapeWidth, shapeHeight, direction, lineWidth,
                            lineColor, fillColor, penStyle, radius, fillShape, "Rectangle");
                }
                if (ellipseToggle.isSelected()) {
                    scene.addElement(5, x1, y1, shapeWidth, shapeHeight, direction, lineWidth,
                            lineColor, fillColor, penStyle, radius, fillShape, "Ellipse");
                }
                refreshCanvas();
                layoutToolbars();
                layoutToolbars();
                // Each new shape is recorded once, when the mouse is released.
                history.recordSnapshot(scene);
            } else if (!lineToggle.isSelected() && !rectangleToggle.isSelected() && !rectangleToggle.isSelected()) {
                // drag existing layer
                if (scene.selected >= 0) {
                    if (!(eraserToggle.isSelected() || paintbrushToggle.isSelected())) {
                        int selectedIndex = scene.selected;
                        // When a move ends, the layer's new position is recorded; when a resize
                        // ends, resizeToImage scales the image to the new size and the whole
                        // scene is recorded.
                        if (!(applet.fixBase && selectedIndex == 0) && dragPoint != dragOffset) {
                            scene.items[scene.selected].resizeToImage();
                            if (currentTool == TOOL_ERASER) { // move handle
                                history.recordPointChange(selectedIndex,
                                        scene.items[selectedIndex].getPosition());
                            } else {
                                history.recordSnapshot(scene);
                            }
                            canvasHolder.repaint();
                        }
                    } else {
                        // Brush strokes are recorded here once, on release, rather than per
                        // painted dot.
                        history.recordSnapshot(scene);
                    }
                }
            } else {
                history.recordSnapshot(scene);
            }
        }

        @Override
        public final void mouseClicked(final MouseEvent e) {
            // A double-click on a layer whose getKind() is TYPE_TEXT reopens its textPane for
            // editing. The pane is placed at the layer position times zoomFactor, and the layer's
            // style is loaded into the text toolbars.
            if (e.getClickCount() >= 2) {
                if (scene.selected >= 0) {
                    if (scene.items[scene.selected].getKind() == Sprite.TYPE_TEXT) {
                        activeTextField = scene.items[scene.selected].editor;
                        canvasPanel.add(activeTextField, null);
                        activeTextField.addComponentListener(new ResizeHandler());
                        activeTextField.setLocation(new Point((int) (scene.items[scene.selected]
                                .getPosition().getX() * zoomFactor), (int) (scene.items[scene.selected]
                                .getPosition().getY() * zoomFactor)));
                        activeTextField.getDocument().putProperty(
                                "ZOOM_FACTOR", (double) zoomFactor);
                        activeTextField.setVisible(true);
                        activeTextField.requestFocus();
                        scene.items[scene.selected].rendered = true;
                        repaint();
                        textToggle.setSelected(true);
                        loadTextStyle();
                        textToolBar.setVisible(true);
                        textFormatBar.setVisible(true);
                        layoutToolbars();
                        layoutToolbars();
                    }
                }
            }
        }

        @Override
        public final void mouseExited(MouseEvent e) {
            // Repaints the area of the last brush outline so it does not stay behind; the 2 extra
            // pixels cover the outline's own edge.
            int shapeSize = strokeSizeField.getValue() + 2;
            canvasPanel.repaint((int) (mousePoint.getX() - shapeSize / 2),
                    (int) (mousePoint.getY() - shapeSize / 2),
                    shapeSize,
                    shapeSize);
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            cursorOverCanvas = false;
        }

        @Override
        public final void mouseEntered(MouseEvent e) {
            // Hides the system pointer over the canvas while a brush is on; the painted outline
            // takes its place.
            if (eraserToggle.isSelected() || paintbrushToggle.isSelected()) {
                setCursor(blankCursor);
            }
            cursorOverCanvas = true;
        }
    }

    /**
     * Handles drags and moves on canvasPanel: shape previews, moving or resizing the selected
     * layer, painting, and the pointer label and brush outline.
     */
    private class CanvasMotionHandler extends MouseMotionAdapter {

        @Override
        public final void mouseDragged(MouseEvent e) {
            // Drags are ignored while any overlay or text pane is open, since those handle the
            // pointer themselves.
            if (marqueeOverlay != null || lassoMask != null
                    || floodFillView != null || cropOverlay != null || activeTextField != null) {
                return;
            }
            dragPoint = new Point((int) (e.getX() / zoomFactor), (int) (e.getY() / zoomFactor));
            if (lineToggle.isSelected() || rectangleToggle.isSelected()
                    || ellipseToggle.isSelected()) {
                // The preview is drawn in component pixels, from the current point (x1, y1) to the
                // press point (x2, y2).
                int x1 = e.getX();
                int y1 = e.getY();
                int x2 = (int) pressPoint.getX();
                int y2 = (int) pressPoint.getY();

                // A line keeps its endpoints unsorted so it follows the drag's diagonal;
                // rectangles and ellipses sort them to get a top-left corner.
                if (!lineToggle.isSelected()) {
                    if (x1 > x2) {
                        int saveX = x1;
                        x1 = x2;
                        x2 = saveX;
                    }
                    if (y1 > y2) {
                        int saveY = y1;
                        y1 = y2;
                        y2 = saveY;
                    }
                }

                int shapeWidth = x2 - x1 + 1;
                int shapeHeight = y2 - y1 + 1;
                // Painting the scroll pane at once erases the previous preview before the new one
                // is drawn straight onto the canvas.
                Graphics scrollGraphics = canvasScroll.getGraphics();
                canvasScroll.paint(scrollGraphics);
                scrollGraphics.dispose();
                Graphics2D gg = (Graphics2D) canvasPanel.getGraphics();
                // The short dash is the fallback when the style code matches no case.
                float[] pattern = DashStyleRenderer.PATTERN_SHORT_DASH;
                int penStyle = (Integer) lineStyleComboBox.getSelectedItem();
                switch (penStyle) {
                    case DashStyleRenderer.STYLE_DASHED:
                        pattern = DashStyleRenderer.PATTERN_SHORT_DASH;
                        break;
                    case DashStyleRenderer.STYLE_DOTTED:
                        pattern = DashStyleRenderer.PATTERN_DOT;
                        break;
                    case DashStyleRenderer.STYLE_LONG_DASH:
                        pattern = DashStyleRenderer.PATTERN_LONG_DASH;
                        break;
                    case DashStyleRenderer.STYLE_DASH_DOT:
                        pattern = DashStyleRenderer.PATTERN_DASH_DOT;
                        break;
                    default:
                        break;
                }
                // The line width is applied in screen pixels here, not scaled by zoom.
                gg.setStroke(new BasicStroke(lineWidthField.getValue(),
                        BasicStroke.CAP_SQUARE,
                        BasicStroke.JOIN_ROUND,
                        1f,
                        pattern,
                        1f));
                int radius = cornerRadiusField.getValue();
                if (lineToggle.isSelected()) {
                    gg.setColor(lineColor);
                    gg.drawLine(x1, y1, x2, y2);
                }
                if (rectangleToggle.isSelected()) {
                    if (fillShapeCheckBox.isSelected()) {
                        gg.setColor(fillColor);
                        gg.fillRoundRect(x1, y1, shapeWidth, shapeHeight, radius, radius);
                    }
                    gg.setColor(lineColor);
                    gg.drawRoundRect(x1, y1, shapeWidth, shapeHeight, radius, radius);
                }
                if (ellipseToggle.isSelected()) {
                    if (fillShapeCheckBox.isSelected()) {
                        gg.setColor(fillColor);
                        gg.fillOval(x1, y1, shapeWidth, shapeHeight);
                    }
                    gg.setColor(lineColor);
                    gg.drawOval(x1, y1, shapeWidth, shapeHeight);
                }
                gg.dispose();
            } else if (scene.selected >= 0) {
                // dragging existing layer
                if (!(eraserToggle.isSelected() || paintbrushToggle.isSelected())) {
                    int dragDx = 0;
                    // Layer 0 moves only without fixBase, other layers always, and disabled layers
                    // never.
                    if (((!applet.fixBase && scene.selected == 0)
                            || scene.selected > 0) && scene.items[scene.selected].enabled) {
                        // Since dragOffset is the layer position minus the press point, this
                        // reduces to press minus current pointer: a layer grabbed at x 120 and
                        // dragged to 110 gets dragDx 10.
                        dragDx = (int) (dragOriginX - dragOffset.getX() - (e.getX() / zoomFactor));
                        int dragDy = (int) (dragOriginY - dragOffset.getY() - (e.getY() / zoomFactor));
                        moveOrResizeSelection(dragDx, dragDy);
                        canvasHolder.repaint();
                    }
                } else {
                    // The brush paints a dot at each drag event, so fast drags leave gaps between
                    // dots.
                    if (eraserToggle.isSelected()) {
                        scene.items[scene.selected]
                                .drawDot((int) (e.getX() / zoomFactor)
                                        - scene.items[scene.selected].posX,
                                        (int) (e.getY() / zoomFactor)
                                        - scene.items[scene.selected].posY,
                                        strokeSizeField.getValue(),
                                        strokeShapeComboBox.getSelectedIndex(), new Color(0, 0, 0, 0));
                    } else {
                        scene.items[scene.selected]
                                .drawDot((int) (e.getX() / zoomFactor)
                                        - scene.items[scene.selected].posX,
                                        (int) (e.getY() / zoomFactor)
                                        - scene.items[scene.selected].posY,
                                        strokeSizeField.getValue(),
                                        strokeShapeComboBox.getSelectedIndex(), paintColor);
                    }
                    canvasHolder.repaint();
                }
            }
        }

        @Override
        public final void mouseMoved(MouseEvent e) {
            // The pointer label and handle cursor update only with no overlay or text pane open.
            if (marqueeOverlay == null && lassoMask == null
                    && floodFillView == null && cropOverlay == null
                    && activeTextField == null) {
                dragPoint = new Point((int) (e.getX() / zoomFactor),
                        (int) (e.getY() / zoomFactor));
                String text = "  x:";
                text += (int) dragPoint.getX();
                text += " y:";
                text += (int) dragPoint.getY();
                pointerLabel.setText(text);
                if (scene.selected >= 0) {
                    int x = (int) (e.getX() / zoomFactor);
                    int y = (int) (e.getY() / zoomFactor);
                    updateCursorForPoint(x, y);
                }
            }
            // Repaints both the old and new outline areas, each widened by 2 pixels, then
            // remembers the point. Example: size 10 at (40, 40) repaints a 12 by 12 square from
            // (34, 34).
            if (eraserToggle.isSelected() || paintbrushToggle.isSelected()) {
                int shapeSize = strokeSizeField.getValue() + 2;
                canvasPanel.repaint((int) (mousePoint.getX() - shapeSize / 2),
                        (int) (mousePoint.getY() - shapeSize / 2),
                        shapeSize, shapeSize);
                canvasPanel.repaint(e.getX() - shapeSize / 2, e.getY() - shapeSize / 2,
                        shapeSize, shapeSize);
                mousePoint = e.getPoint();
            }
        }
    }

    /**
     * Handles presses on canvasHolder, the grey area around the canvas.
     */
    private class PanelMouseHandler extends MouseAdapter {

        @Override
        public final void mousePressed(MouseEvent e) {
            if (activeTextField != null || marqueeOverlay != null
                    || lassoMask != null || floodFillView != null
                    || cropOverlay != null) {
                return;
            }
            // Outside any handle the press clears the selection; on a handle that reaches past the
            // canvas, the press point and layer bounds are saved for PanelMotionHandler.
            if (currentTool == TOOL_MAGIC_WAND) {
                clearToolState();
            } else {
                cropPressPoint.setLocation(e.getX(), e.getY());
                int i = scene.selected;
                if (i > -1) {
                    dragOriginX = (int) scene.items[i].getPosition().getX();
                    dragOriginY = (int) scene.items[i].getPosition().getY();
                    dragWidth = scene.items[i].width;
                    dragHeight = scene.items[i].height;
                }
            }
        }
    }

    private class PanelMotionHandler extends MouseMotionAdapter {

        @Override
        public final void mouseMoved(MouseEvent e) {
            if (marqueeOverlay == null && lassoMask == null
                    && floodFillView == null && cropOverlay == null && activeTextField == null) {
                if (scene.selected >= 0) {
                    // Holder coordinates are turned into scene pixels by removing the canvas
                    // offset before dividing by the zoom.
                    int x = (int) ((e.getX() - canvasPanel.getX()) / zoomFactor);
                    int y = (int) ((e.getY() - canvasPanel.getY()) / zoomFactor);
                    updateCursorForPoint(x, y);
                }
            }
        }

        @Override
        public final void mouseDragged(MouseEvent e) {
            // Uses the same drag convention as the canvas handler, measured from cropPressPoint in
            // holder pixels.
            if (!(applet.fixBase && scene.selected == 0)) {
                int dragDx = (int) ((cropPressPoint.getX() - e.getX()) / zoomFactor);
                int dragDy = (int) ((cropPressPoint.getY() - e.getY()) / zoomFactor);
                moveOrResizeSelection(dragDx, dragDy);
                canvasHolder.repaint();
            }
        }
    }

    /**
     * Keys act only on a selected layer, and never on layer 0 when fixBase is set.
     */
    private class CanvasKeyHandler implements KeyListener {

        @Override
        public final void keyPressed(final KeyEvent e) {
            int keyCode = e.getKeyCode();
            int i = scene.selected;
            if (applet.fixBase && i == 0) {
                return;
            }
            if (i < 0) {
                return;
            }
            if (keyCode == KeyEvent.VK_LEFT || keyCode == KeyEvent.VK_RIGHT
                    || keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_DOWN || keyCode == KeyEvent.VK_DELETE || keyCode == KeyEvent.VK_SHIFT) {
                int dx = 0, dy = 0;
                if (keyCode == KeyEvent.VK_LEFT) {
                    dx = -1;
                } else if (keyCode == KeyEvent.VK_RIGHT) {
                    dx = 1;
                } else if (keyCode == KeyEvent.VK_UP) {
                    dy = -1;
                } else if (keyCode == KeyEvent.VK_DOWN) {
                    dy = 1;
                }
                // Arrow keys nudge the layer one scene pixel and record the new position as a
                // point change.
                if (keyCode != KeyEvent.VK_DELETE && keyCode != KeyEvent.VK_SHIFT) {
                    Point pt = new Point();
                    scene.items[i].getPosition();
                    pt.setLocation(scene.items[i].getPosition().getX() + dx, scene.items[i]
                            .getPosition().getY()
                            + dy); // update selected image position
                    scene.items[i].setPosition(pt);
                    history.recordPointChange(i, scene.items[i].getPosition());
                } else if (keyCode == KeyEvent.VK_SHIFT) {
                    shiftDown = true;
                } else {
                    // Delete removes the layer, records the scene and hides the shadow controls.
                    scene.removeElement(i);
                    history.recordSnapshot(scene);
                    refreshCanvas();

                    shadowBar.setVisible(false);
                    shadowCheckBox.setSelected(false);
                    layoutToolbars();
                }
                refreshCanvas();
            }
        }

        @Override
        public final void keyReleased(final KeyEvent e) {
            int keyCode = e.getKeyCode();
            if (keyCode == KeyEvent.VK_SHIFT) {
                shiftDown = false;
            }
        }

        @Override
        public final void keyTyped(KeyEvent e) {
        }
    }

    /**
     * A press on empty toolbar space drops the layer selection when no tool is active.
     */
    private class ToolbarMouseHandler extends MouseAdapter {

        @Override
        public final void mousePressed(MouseEvent e) {
            clearToolState();
        }
    }

    /**
     * Runs when the scene reports a selection change and updates the toolbars for the new
     * selection.
     */
    public class LayerSelectionListener implements ActionListener {

        /**
         * Selected index seen on the last event, so shape style is loaded into the controls only
         * when the selection actually moves to another layer.
         */
        private int previousSelected = -1;

        @Override
        public final void actionPerformed(ActionEvent ae) {
            // Rasterize is offered for any selected layer that is not an image.
            if (scene.selected >= 0 && !scene.items[scene.selected].isImage()) {
                rasterizeButton.setEnabled(true);
            } else {
                rasterizeButton.setEnabled(false);
            }
            if (scene.selected >= 0) {
                // Layer buttons are enabled only for an enabled layer; for a disabled one they
                // keep their previous state.
                if (scene.items[scene.selected].enabled) {
                    sharpenButton.setEnabled(true);
                    blurButton.setEnabled(true);
                    transparencyButton.setEnabled(true);
                    flipVerticalButton.setEnabled(true);
                    flipHorizontalButton.setEnabled(true);
                    grayscaleButton.setEnabled(true);
                    layerUpButton.setEnabled(true);
                    layerDownButton.setEnabled(true);
                    deleteLayerButton.setEnabled(true);
                    brightnessButton.setEnabled(true);
                    resizeButton.setEnabled(true);
                    rotateButton.setEnabled(true);
                }
            } else { // disable image tools when no layer is selected
                sharpenButton.setEnabled(false);
                blurButton.setEnabled(false);
                transparencyButton.setEnabled(false);
                flipVerticalButton.setEnabled(false);
                flipHorizontalButton.setEnabled(false);
                grayscaleButton.setEnabled(false);
                layerUpButton.setEnabled(false);
                layerDownButton.setEnabled(false);
                deleteLayerButton.setEnabled(false);
                brightnessButton.setEnabled(false);
                // With nothing selected, resize and rotate can still act on the whole image when
                // the matching flag allows it.
                if (!resizeEnabled) {
                    resizeButton.setEnabled(false);
                } else {
                    resizeButton.setEnabled(true);
                }
                if (!transformEnabled) {
                    rotateButton.setEnabled(false);
                } else {
                    rotateButton.setEnabled(true);
                }
            }
            if (scene.selected >= 0 && scene.items[scene.selected].isShape()) {
                // Loading the style also applies and records it, so repeated events for the same
                // layer must not load it again.
                if (previousSelected != scene.selected) {
                    loadShapeStyleToControls();
                    if (!shapeOptionsBar.isVisible()) {
                        shapeOptionsBar.setVisible(true);
                        layoutToolbars();
                        layoutToolbars();
                    }
                }
            } else if (shapeOptionsBar.isVisible()) {
                shapeOptionsBar.setVisible(false);
                layoutToolbars();
                layoutToolbars();
            }
            previousSelected = scene.selected;
        }
    }

    /**
     * Repaints the holder whenever a text pane changes size, so the selection handles follow the
     * growing text.
     */
    private class ResizeHandler extends ComponentAdapter {

        @Override
        public final void componentResized(ComponentEvent e) {
            canvasHolder.repaint();
        }
    }

    /**
     * Sends the stroke size field's action events to the panel's onStrokeSizeEntered; slider
     * syncing goes through the field's document listener instead.
     */
    class StrokeSizeListener implements ActionListener {

        private ImageEditorPanel owner;

        public StrokeSizeListener(ImageEditorPanel owner) {
            this.owner = owner;
        }

        @Override
        public final void actionPerformed(ActionEvent evt) {
            owner.onStrokeSizeEntered(evt);
        }
    }

    /**
     * Sends stroke shape combo events to the panel's onStrokeShapeChanged; the brush reads the
     * combo's selection directly when it paints.
     */
    class StrokeShapeListener implements ActionListener {

        private ImageEditorPanel owner;

        public StrokeShapeListener(ImageEditorPanel owner) {
            this.owner = owner;
        }

        @Override
        public final void actionPerformed(ActionEvent evt) {
            owner.onStrokeShapeChanged(evt);
        }
    }
}
