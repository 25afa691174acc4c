package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * <p>
 * Title: Layers control panel
 * </p>
 * <p>
 * layers sortcut buttons: bring forward,deleting,bring to front, send to back
 * </p>
 * 
 * 
 */

public class LayersWindow extends JFrame {
	// Variables
	public JPanel contentPane;
	public JList layerList = new JList();
	public JButton bringForwardButton = new JButton();
	public JButton deleteButton = new JButton();
	public TitledBorder border;

	// Buffer of layers
	public JPanel canvasPanel;
	// The undo history
	public UndoHistory history;
	// The editor, told which tool the user chose
	public ImageEditorPanel editor;
	// store abstract of all layers
	public Scene scene;

	public JButton closeButton = new JButton();

	public JButton placeholderButton = new JButton();

	public JButton sendBackButton = new JButton();

	public JButton sendToBackButton = new JButton();

	public JButton bringToFrontButton = new JButton();

	// Constructor
	public LayersWindow(Scene scene, JPanel canvasPanel,
			UndoHistory history, ImageEditorPanel editor) {
		// If initComponents throws, the exception is only printed and the four references below
		// are never stored, so they stay null.
		try {
			/* Initialize the components; some custom components */
			this.initComponents();
			/* Store Scene and Panel Data */
			this.scene = scene;
			this.canvasPanel = canvasPanel;
			/* Store History Data */
			this.history = history;
			this.editor = editor;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the fixed layout; the constructor runs it before storing the Scene, panel and history
	 * references.
	 */
	private final void initComponents() throws Exception {
		this.contentPane = (JPanel) this.getContentPane();
		this.border = new TitledBorder("");
		// window basic properties
		this.setSize(new Dimension(398, 400));
		this.setTitle("layers window");
		this.layerList.setBackground(SystemColor.inactiveCaption);
		this.layerList.setSelectionForeground(Color.lightGray);
		this.layerList.setBounds(new Rectangle(-2, 0, 264, 400));
		this.layerList.addListSelectionListener(new ListSelectionListener() {
			public final void valueChanged(ListSelectionEvent event) {
				onSelectionChanged(event);
			}
		});
		// With a null layout each component sits exactly at its setBounds rectangle; the minimum,
		// maximum and preferred sizes set below play no part in placement.
		this.contentPane.setLayout(null);
		layerList.setBackground(SystemColor.inactiveCaption);
		layerList.setBorder(BorderFactory.createEtchedBorder());
		layerList.setSelectionBackground(Color.white);
		bringForwardButton.setBounds(new Rectangle(291, 52, 79, 27));
		bringForwardButton.setMaximumSize(new Dimension(90, 27));
		bringForwardButton.setMinimumSize(new Dimension(90, 27));
		bringForwardButton.setPreferredSize(new Dimension(90, 27));
		bringForwardButton.setMargin(new Insets(2, 2, 2, 2));
		bringForwardButton.setText("Bring forward");
		bringForwardButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onBringForward(e);
			}
		});
		deleteButton.setText("Delete");
		deleteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onDelete(e);
			}
		});

		deleteButton.setBounds(new Rectangle(289, 198, 79, 27));
		deleteButton.setMaximumSize(new Dimension(90, 27));
		deleteButton.setMinimumSize(new Dimension(90, 27));
		deleteButton.setPreferredSize(new Dimension(90, 27));
		closeButton.setBounds(new Rectangle(289, 239, 79, 27));
		closeButton.setMaximumSize(new Dimension(90, 27));
		closeButton.setMinimumSize(new Dimension(90, 27));
		closeButton.setPreferredSize(new Dimension(90, 27));
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onClose(e);
			}
		});
		closeButton.setText("Close");
		sendBackButton.setBounds(new Rectangle(291, 93, 79, 27));
		sendBackButton.setMaximumSize(new Dimension(90, 27));
		sendBackButton.setMinimumSize(new Dimension(90, 27));
		sendBackButton.setPreferredSize(new Dimension(90, 27));
		sendBackButton.setMargin(new Insets(2, 2, 2, 2));
		sendBackButton.setText("Send Back");
		sendBackButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onSendBack(e);
			}
		});
		sendToBackButton.setBounds(new Rectangle(291, 133, 79, 27));
		sendToBackButton.setMaximumSize(new Dimension(90, 27));
		sendToBackButton.setMinimumSize(new Dimension(90, 27));
		sendToBackButton.setPreferredSize(new Dimension(90, 27));
		sendToBackButton.setMargin(new Insets(2, 2, 2, 2));
		sendToBackButton.setText("Send To Back");
		sendToBackButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onSendToBack(e);
			}
		});
		bringToFrontButton.setBounds(new Rectangle(291, 12, 79, 27));
		bringToFrontButton.setMaximumSize(new Dimension(90, 27));
		bringToFrontButton.setMinimumSize(new Dimension(90, 27));
		bringToFrontButton.setPreferredSize(new Dimension(90, 27));
		bringToFrontButton.setMargin(new Insets(2, 2, 2, 2));
		bringToFrontButton.setText("Bring To Front");
		bringToFrontButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onBringToFront(e);
			}
		});
		this.contentPane.add(layerList, null);
		this.contentPane.add(closeButton, null);
		// placeholderButton gets no bounds, so under the null layout it stays 0 by 0 pixels.
		this.contentPane.add(placeholderButton);
		this.contentPane.add(sendBackButton);
		this.contentPane.add(sendToBackButton);

		this.contentPane.add(bringForwardButton, null);

		this.contentPane.add(bringToFrontButton);
		this.contentPane.add(deleteButton, null);

		// center the window on the screen
		Dimension sd = Toolkit.getDefaultToolkit().getScreenSize();
		int w = sd.width, h = sd.height;
		// Must follow setSize so getWidth and getHeight are 398 and 400; on a 1920 by 1080 screen
		// the window goes to (761, 340).
		this.setLocation((w - this.getWidth()) / 2, (h - this.getHeight()) / 2);

		// setup look-and-feel
		try {
			// This changes the look and feel for the whole application, but only the content pane
			// tree is refreshed. Other exceptions from this call reach the constructor's catch.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (UnsupportedLookAndFeelException ex) {
			System.err.println("Unsupported Look And Feel");
		}
		SwingUtilities.updateComponentTreeUI(contentPane);
	}

	// bring forward
	public final void onBringForward(ActionEvent e) {
		// mark the operation
		editor.selectTool(ImageEditorPanel.TOOL_SELECT);
		// get the targeted index
		int index = (this.layerList.getSelectedIndex());
		// move down if possible
		if (index > 0) {
			// The list shows layers in reverse order: list row r is Scene index count - 1 - r.
			// With 5 layers, row 0 is index 4 and row 4 is index 0. Every handler below uses this
			// mapping. Row 0 has no row above it, hence the guard.
			this.scene.moveDown(scene.getCount()
					- 1 - this.layerList.getSelectedIndex());
			/* update undo history */
			this.history.recordSnapshot(this.scene);
			this.layerList.setListData(this.scene.getLabels());
			// setListData clears the selection, so it is set again; the moved layer is now one row
			// higher in the list.
			this.layerList.setSelectedIndex(--index);
			this.canvasPanel.repaint();
		}// end if
	}// end

	// send back
	public final void onSendBack(ActionEvent e) {
		// mark the operation
		this.editor.selectTool(ImageEditorPanel.TOOL_SELECT);
		// get the targeted index
		int index = this.layerList.getSelectedIndex();
		// move down if possible
		if (index >= 0 && index < this.scene.getCount() - 1) {
			// Mirror of bringing forward: the last row cannot go lower, and the selection then
			// follows the layer one row down. With no row selected (-1) nothing moves.
			this.scene.moveUp(this.scene
					.getCount()
					- 1 - this.layerList.getSelectedIndex());
			/* update undo history */
			this.history.recordSnapshot(this.scene);
			this.layerList.setListData(this.scene.getLabels());
			this.layerList.setSelectedIndex(++index);
			this.canvasPanel.repaint();
		}// end if
	}// end

	// delete selected layer
	public final void onDelete(ActionEvent e) {
		// count is read before removeElement, so it is the layer count before deletion. The
		// snapshot is recorded after removal, so the undo history holds the state without the
		// layer.
		this.editor.selectTool(ImageEditorPanel.TOOL_SELECT);
		// get the selected index
		int row = this.layerList.getSelectedIndex();
		// with no row selected (-1) there is nothing to delete
		if (row < 0) {
			return;
		}
		// get the number of handleable layers
		int count = this.scene.getCount();
		// remove the layer
		this.scene.removeElement(this.scene
				.getCount()
				- 1
				- this.layerList.getSelectedIndex());
		/* update undo history */
		this.history.recordSnapshot(this.scene);
		// update the list and move selection down, if possible
		this.layerList.setListData(this.scene.getLabels());
		// After deleting row r the selection moves to row r - 1, the layer just above it; deleting
		// row 0 selects the new row 0. With 3 layers and row 2 deleted, row 1 is selected.
		if (count > 0) {
			if (row == 0) {
				this.layerList.setSelectedIndex(0);
			} else {
				this.layerList.setSelectedIndex(--row);
			}// end if..else
		}// end if

		this.canvasPanel.repaint();
	}// end onDelete

	// select layers from the list
	public final void onSelectionChanged(ListSelectionEvent e) {
		// set the selected index
		if (this.layerList.getSelectedIndex() != -1) {// -1 means no selection
			// Also fires when setListData clears the selection; the -1 guard skips that case.
			this.scene
					.setSelected(this.scene.getCount() - 1
							- this.layerList.getSelectedIndex());
			this.canvasPanel.repaint();
		}// end if
	}// end...

	// close layer windows
	public final void onClose(ActionEvent e) {
		// hide keeps the frame and its list, so show can reopen it with the current selection.
		this.hide();
	}// end...

	// show the current layers manager/adjusting windows
	@Override
	public final void show() {
		super.show();
		// A negative selected means no Scene selection, and the list keeps what it had. Otherwise
		// the same reversal applies: selected 0 of 5 layers gives row 4.
		if (this.scene.selected >= 0) {
			this.layerList.setSelectedIndex(this.scene
					.getCount()
					- 1 - this.scene.selected);
		}// end if
	}// end of...

	// send the selected layer to the back
	public final void onSendToBack(ActionEvent e) {
		this.editor.selectTool(ImageEditorPanel.TOOL_SELECT);
		int row = this.layerList.getSelectedIndex();
		if (row >= 0 && row < this.scene.getCount() - 1) {
			// Same guard and index mapping as onSendBack; the selection then follows the layer to
			// the last row.
			this.scene.moveToStart(this.scene
					.getCount()
					- 1 - this.layerList.getSelectedIndex());
			/* update undo history */
			this.history.recordSnapshot(this.scene);
			this.layerList.setListData(this.scene.getLabels());
			this.layerList.setSelectedIndex(this.scene.getCount() - 1);
			this.canvasPanel.repaint();
		}
	}

	// bring the current working layers to the front of windows
	public final void onBringToFront(ActionEvent e) {
		this.editor.selectTool(ImageEditorPanel.TOOL_SELECT);
		int row = this.layerList.getSelectedIndex();
		// Same guard and index mapping as onBringForward; moveToEnd moves the layer to the top,
		// and the selection follows it to row 0.
		if (row > 0) {
			this.scene
					.moveToEnd(this.scene.getCount() - 1
							- this.layerList.getSelectedIndex());
			/* update undo history */
			this.history.recordSnapshot(this.scene);
			this.layerList.setListData(this.scene.getLabels());
			this.layerList.setSelectedIndex(0);
			this.canvasPanel.repaint();
		}// end if
	}// end of ...

}// end class
