package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.Border;

/**
 *
 * Класс реализует модальное диалоговое окно установки размера холста редактора.
 *
 */
public class CanvasPropertiesDialog extends JDialog {

  /** Панель для компонентов. */
  public JPanel contentPanel = new JPanel();
  /** Кнопка для позиционирования изображения в левом верхнем углу. */
  public JButton northWestButton = new JButton();
  /** Кнопка отмены изменений. */
  public JButton cancelButton = new JButton();
  /** Кнопка подтверждения изменений. */
  public JButton okButton = new JButton();
  /** Надпись "Высота холста". */
  public JLabel heightLabel = new JLabel();
  /** Надпись "Ширина холста". */
  public JLabel widthLabel = new JLabel();
  /** Поле ввода ширины холста. */
  public JFormattedTextField widthField = new JFormattedTextField(NumberFormat.getIntegerInstance());
  /** Поле ввода высоты холста. */
  public JFormattedTextField heightField = new JFormattedTextField(NumberFormat.getIntegerInstance());
  /** Кнопка для позиционирования изображения в верхней части. */
  public JButton northButton = new JButton();
  /** Кнопка для позиционирования изображения в правом верхнем углу. */
  public JButton northEastButton = new JButton();
  /** Кнопка для позиционирования изображения в правой части. */
  public JButton eastButton = new JButton();
  /** Кнопка для позиционирования изображения по центру холста. */
  public JButton centerButton = new JButton();
  /** Кнопка для позиционирования изображения в левом нижнем углу. */
  public JButton southWestButton = new JButton();
  /** Кнопка для позиционирования изображения в левой части. */
  public JButton westButton = new JButton();
  /** Кнопка для позиционирования изображения в нижней части. */
  public JButton southButton = new JButton();
  /** Кнопка для позиционирования изображения в правом нижнем углу. */
  public JButton southEastButton = new JButton();
  /** Надпись со значением текущего позиционирования. */
  public JLabel anchorLabel = new JLabel();
  /** Признак текущей позиции изображения. */
  public String anchor = "C";
  /** Кнопка вывода диалога выбора цвета. */
  public JButton colorButton = new JButton();
  /** Переключатель заливки цветом. */
  public JRadioButton colorRadio = new JRadioButton();
  /** Панель для отображения выбранного цвета. */
  public JPanel colorPreview = new JPanel() {
      // The swatch paints the current colour over the standard panel painting, so a fully
      // transparent colour leaves only the panel background visible.
      @Override
      public final void paint(Graphics g)
      {
          super.paint(g);
          g.setColor(color);
          // The fill is inset by one pixel on each side so the one-pixel black line border stays
          // visible; a 30x24 swatch gets a 28x22 fill at (1,1).
          g.fillRect(1,1,colorPreview.getWidth()-2,colorPreview.getHeight()-2);
      }};
  /** Переключатель прозрачности. */
  public JRadioButton transparentRadio = new JRadioButton();
  /** Надпись "Цвет фона". */
  public JLabel backgroundLabel = new JLabel();
  /** Объект рамки изображения компонента. */
  public Border border;
  /** Текущий цвет фона. */
  public Color color;
  /** Изображение, свойства холста которого редактируются. */
  public Scene scene;
  /** Признак подтверждения действия. */
  public boolean confirmed;


  /**
   * Конструктор, который формирует окно вызываемого диалога для редактирования свойств холста.
   *
   * @param frame Ссылка на главное окно редактора.
   * @param title Заголовок окна диалога.
   * @param modal Признак применения модальности диалога.
   */
  public CanvasPropertiesDialog(Frame frame, String title, boolean modal) {
    // pack() runs after initComponents() so the window takes its size from the content panel's
    // 250x330 preferred size. If initialisation throws, the trace is printed, pack() is skipped
    // and the dialog is still constructed.
    super(frame, title, modal);
    try {
      initComponents();
      pack();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Конструктор по умолчанию для класса.
   */
  public CanvasPropertiesDialog() {
    // Modal, so that showDialog waits for OK or Cancel.
    this(null, "", true);
  }

  /**
   * Метод настраивает диалоговое окно, создавая и размещая его компоненты.
   *
   * @throws Exception Ошибка при инициализации компонентов графического интерфейса.
   */

  public final void initComponents() throws Exception {
    border = BorderFactory.createLineBorder(Color.white,1);
    // With a null layout every child is placed by its setBounds rectangle. The panel's own
    // preferred size is the only size pack() can use.
    contentPanel.setLayout(null);
    contentPanel.setMinimumSize(new Dimension(250, 330));
    contentPanel.setPreferredSize(new Dimension(250, 330));
    northWestButton.setMinimumSize(new Dimension(25, 25));
    northWestButton.setPreferredSize(new Dimension(25, 25));
    northWestButton.setMargin(new Insets(0, 0, 0, 0));
    northWestButton.setText("NW");
    northWestButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent ae) {
        selectNorthWest(ae);
      }
    });
    // The nine anchor buttons form a 3x3 grid of 36x30 cells. The columns are at x = 122, 159 and
    // 195, and the rows at y = 87, 117 and 147. Under the null layout these bounds, not the 25x25
    // sizes, decide each button's size.
    northWestButton.setBounds(new Rectangle(122, 87, 36, 30));
    northWestButton.setFont(new Font("Dialog", Font.PLAIN, 10));
    northWestButton.setAlignmentY(0.0f);
    northWestButton.setBorder(BorderFactory.createEtchedBorder());
    cancelButton.setBounds(new Rectangle(144, 287, 86, 27));
    cancelButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent ae) {
        cancel(ae);
      }
    });
    cancelButton.setText("Cancel");
    okButton.setBounds(new Rectangle(53, 287, 79, 27));
    okButton.setText("OK");
    okButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent ae) {
        confirm(ae);
      }
    });
    heightLabel.setText("Canvas height:");
    heightLabel.setBounds(new Rectangle(15, 45, 127, 17));
    widthLabel.setText("Canvas width:");
    widthLabel.setBounds(new Rectangle(15, 18, 129, 17));
    // This text is replaced by setValue in showDialog before the dialog is shown.
    widthField.setText("jTextField1");
    widthField.setBounds(new Rectangle(170, 17, 63, 21));
    heightField.setBounds(new Rectangle(170, 42, 63, 21));
    heightField.setText("jTextField1");
    northButton.setBounds(new Rectangle(159, 87, 36, 30));
    northButton.setFont(new Font("Dialog", Font.PLAIN, 10));
    northButton.setBorder(BorderFactory.createEtchedBorder());
    northButton.setPreferredSize(new Dimension(25, 25));
    northButton.setMargin(new Insets(0, 0, 0, 0));
    northButton.setText("N");
    northButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent ae) {
        selectNorth(ae);
      }
    });
    northButton.setMinimumSize(new Dimension(25, 25));
    northEastButton.setBounds(new Rectangle(195, 87, 36, 30));
    northEastButton.setFont(new Font("Dialog", Font.PLAIN, 10));
    northEastButton.setBorder(BorderFactory.createEtchedBorder());
    northEastButton.setPreferredSize(new Dimension(25, 25));
    northEastButton.setMargin(new Insets(0, 0, 0, 0));
    northEastButton.setText("NE");
    northEastButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent ae) {
        selectNorthEast(ae);
      }
    });
    northEastButton.setMinimumSize(new Dimension(25, 25));
    eastButton.setBounds(new Rectangle(195, 117, 36, 30));
    eastButton.setFont(new Font("Dialog", Font.PLAIN, 10));
    eastButton.setBorder(BorderFactory.createEtchedBorder());
    eastButton.setPreferredSize(new Dimension(25, 25));
    eastButton.setMargin(new Insets(0, 0, 0, 0));
    eastButton.setText("E");
    eastButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent ae) {
        selectEast(ae);
      }
    });
    eastButton.setMinimumSize(new Dimension(25, 25));
    centerButton.setBounds(new Rectangle(159, 117, 36, 30));
    centerButton.setFont(new Font("Dialog", Font.PLAIN, 10));
    centerButton.setBorder(BorderFactory.createEtchedBorder());
    centerButton.setPreferredSize(new Dimension(25, 25));
    centerButton.setMargin(new Insets(0, 0, 0, 0));
    centerButton.setText("C");
    centerButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent ae) {
        selectCenter(ae);
      }
    });
    centerButton.setMinimumSize(new Dimension(25, 25));
    southWestButton.setBounds(new Rectangle(122, 147, 36, 30));
    southWestButton.setFont(new Font("Dialog", Font.PLAIN, 10));
    southWestButton.setBorder(BorderFactory.createEtchedBorder());
    southWestButton.setPreferredSize(new Dimension(25, 25));
    southWestButton.setMargin(new Insets(0, 0, 0, 0));
    southWestButton.setText("SW");
    southWestButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent ae) {
        selectSouthWest(ae);
      }
    });
    southWestButton.setMinimumSize(new Dimension(25, 25));
    westButton.setBounds(new Rectangle(122, 117, 36, 30));
    westButton.setFont(new Font("Dialog", Font.PLAIN, 10));
    westButton.setBorder(BorderFactory.createEtchedBorder());
    westButton.setPreferredSize(new Dimension(25, 25));
    westButton.setMargin(new Insets(0, 0, 0, 0));
    westButton.setText("W");
    westButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent ae) {
        selectWest(ae);
      }
    });
    westButton.setMinimumSize(new Dimension(25, 25));
    southButton.setBounds(new Rectangle(159, 147, 36, 30));
    southButton.setFont(new Font("Dialog", Font.PLAIN, 10));
    southButton.setBorder(BorderFactory.createEtchedBorder());
    southButton.setPreferredSize(new Dimension(25, 25));
    southButton.setMargin(new Insets(0, 0, 0, 0));
    southButton.setText("S");
    southButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent ae) {
        selectSouth(ae);
      }
    });
    southButton.setMinimumSize(new Dimension(25, 25));
    southEastButton.setBounds(new Rectangle(195, 147, 36, 30));
    southEastButton.setFont(new Font("Dialog", Font.PLAIN, 10));
    southEastButton.setBorder(BorderFactory.createEtchedBorder());
    southEastButton.setPreferredSize(new Dimension(25, 25));
    southEastButton.setMargin(new Insets(0, 0, 0, 0));
    southEastButton.setText("SE");
    southEastButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent ae) {
        selectSouthEast(ae);
      }
    });
    southEastButton.setMinimumSize(new Dimension(25, 25));
    anchorLabel.setActionMap(null);
    anchorLabel.setDisplayedMnemonic('0');
    // The initial text matches the initial anchor "C". Neither the anchor nor this label is reset
    // in showDialog, so the last choice carries over to the next call.
    anchorLabel.setText("Anchor: C");
    anchorLabel.setBounds(new Rectangle(14, 91, 89, 17));
    colorButton.setBounds(new Rectangle(115, 251, 29, 19));
    colorButton.setText("...");
    colorButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent ae) {
        chooseColor(ae);
      }
    });
    colorRadio.setToolTipText("");
    colorRadio.setText("Color");
    colorRadio.setBounds(new Rectangle(9, 250, 64, 25));
    colorRadio.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent ae) {
        onColorToggled(ae);
      }
    });
    colorPreview.setBorder(BorderFactory.createLineBorder(Color.black));
    colorPreview.setBounds(new Rectangle(75, 247, 30, 24));
    // The two radios are not in a ButtonGroup. The toggle handlers keep them mutually exclusive.
    transparentRadio.setSelected(true);
    transparentRadio.setText("Transparent");
    transparentRadio.setBounds(new Rectangle(10, 220, 103, 25));
    transparentRadio.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent ae) {
        onTransparentToggled(ae);
      }
    });
    backgroundLabel.setBounds(new Rectangle(12, 193, 127, 17));
    backgroundLabel.setText("Background:");
    this.setTitle("Canvas Properties");
    getContentPane().add(contentPanel);
    contentPanel.add(widthLabel, null);
    contentPanel.add(heightLabel, null);
    contentPanel.add(widthField, null);
    contentPanel.add(heightField, null);
    contentPanel.add(southButton, null);
    contentPanel.add(northWestButton, null);
    contentPanel.add(northButton, null);
    contentPanel.add(northEastButton, null);
    contentPanel.add(westButton, null);
    contentPanel.add(centerButton, null);
    contentPanel.add(eastButton, null);
    contentPanel.add(southWestButton, null);
    contentPanel.add(southEastButton, null);
    contentPanel.add(anchorLabel, null);
    contentPanel.add(backgroundLabel, null);
    contentPanel.add(colorButton, null);
    contentPanel.add(transparentRadio, null);
    contentPanel.add(colorRadio, null);
    contentPanel.add(colorPreview, null);
    contentPanel.add(cancelButton, null);
    contentPanel.add(okButton, null);
      // The look and feel is set for the whole application. updateComponentTreeUI then restyles
      // the components created above. Only UnsupportedLookAndFeelException is caught here. Other
      // exceptions leave initComponents and also skip pack() in the constructor.
      try { UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName()); }
      catch (UnsupportedLookAndFeelException e) { System.err.println("Unsupported Look And Feel"); }
      SwingUtilities.updateComponentTreeUI(contentPanel);
  }

  /**
   * Метод вызываемого диалогового окна.
   *
   * @param scene Ссылка на изображение.
   * @return Признак подтверждения изменения свойств.
   */
  public final boolean showDialog(Scene scene) {
    Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
    int screenWidth = screensize.width;
    int screenHeight = screensize.height;
    // The dialog is centred using the size set by pack() in the constructor. On a 1920x1080 screen
    // a 256x360 dialog goes to (832, 360).
    this.setLocation((screenWidth - this.getWidth()) / 2, (screenHeight - this.getHeight()) / 2);
    // The dialog works on its own copy of the background. The scene's background is assigned only
    // in confirm.
    color = new Color(scene.background.getRed(),scene.background.getGreen(),
                            scene.background.getBlue(),scene.background.getAlpha());
    this.scene = scene;
    // Only alpha 0 counts as transparent. Any other alpha, even 1, opens the dialog in Color mode.
    if(color.getAlpha() == 0) {
      transparentRadio.setSelected(true);
      colorRadio.setSelected(false);
      colorButton.setEnabled(false);
    } else {
      transparentRadio.setSelected(false);
      colorRadio.setSelected(true);
      colorButton.setEnabled(true);
    }
    widthField.setValue(this.scene.getWidth());
    heightField.setValue(this.scene.getHeight());
    // For a modal dialog, show() blocks until cancel or confirm hides the window. Closing the
    // window also hides it and leaves confirmed false.
    confirmed = false;
    this.show();
    // The reference is dropped once the dialog closes. confirm needs scene, so OK works only while
    // showDialog is waiting.
    this.scene = null;
    return confirmed;
  }

  /**
   * Метод привязки изображения в левом верхнем углу холста.
   *
   * @param ae Ссылка на событие.
   */
  public final void selectNorthWest(ActionEvent ae) {
    anchor = "NW";
    anchorLabel.setText("Anchor: " + anchor);
  }

  /**
   * Метод закрытия окна свойств холста.
   *
   * @param ae Ссылка на событие.
   */
  public final void cancel(ActionEvent ae) {
    this.setVisible(false);
  }

  /**
   * Метод привязки изображения в соответствиии с текущей установкой.
   *
   * @param ae Ссылка на событие.
   */
  public final void confirm(ActionEvent ae) {
    int w = this.scene.getWidth();
    int h = this.scene.getHeight();
    // getValue returns the last committed value, which is either the Integer set in showDialog or
    // a Long parsed by the integer format. intValue truncates a Long outside the int range.
    int nw = ((Number) widthField.getValue()).intValue();
    int nh = ((Number) heightField.getValue()).intValue();
    // Integer division truncates toward zero. Widening from 100 to 151 gives dx = 25, and
    // shrinking from 100 to 60 gives dx = -20.
    int dx = (nw - w) / 2;
    int dy = (nh - h) / 2;
    // The west column and north row keep offset 0, the middle column and row use dx or dy, and the
    // east column and south row use 2*dx or 2*dy. With w = 100 and nw = 151 the east offset is 50,
    // leaving 1 pixel on the right.
    int x = 0;
    int y = 0;
    // Comparing with == works only because anchor is always assigned a string literal, and
    // literals are interned. Any anchor that matches no branch, including "NW", keeps x = y = 0.
    if(anchor == "N")
       x = dx;
    if(anchor == "NE")
       x = 2*dx;
    if(anchor == "W")
       y = dy;
    if(anchor == "C") {
       x = dx;
       y = dy;
    }
    if(anchor == "E") {
       x = 2*dx;
       y = dy;
    }
    if(anchor == "SW")
       y = 2*dy;
    if(anchor == "S") {
       x = dx;
       y = 2*dy;
    }
    if(anchor == "SE") {
       x = 2*dx;
       y = 2*dy;
    }
    this.scene.reposition(nw, nh, x, y);
    // A transparent background is stored as alpha-0 black, which is the value showDialog
    // recognises as transparent.
    if(transparentRadio.isSelected())
      this.scene.background = new Color(0,0,0,0);
    else
      this.scene.background = color;
    confirmed = true;
    this.setVisible(false);
  }

  /**
   * Метод привязки изображения в верхней части холста.
   *
   * @param ae Ссылка на событие.
   */
  public final void selectNorth(ActionEvent ae) {
    anchor = "N";
    anchorLabel.setText("Anchor: " + anchor);
  }

  /**
   * Метод привязки изображения в правом верхнем углу.
   *
   * @param ae Ссылка на событие.
   */
  public final void selectNorthEast(ActionEvent ae) {
    anchor = "NE";
    anchorLabel.setText("Anchor: " + anchor);
  }

  /**
   * Метод привязки изображения в левой части холста.
   *
   * @param ae Ссылка на событие.
   */
  public final void selectWest(ActionEvent ae) {
    anchor = "W";
    anchorLabel.setText("Anchor: " + anchor);
  }

  /**
   * Метод привязки изображения по центру холста.
   *
   * @param ae Ссылка на событие.
   */
  public final void selectCenter(ActionEvent ae) {
    anchor = "C";
    anchorLabel.setText("Anchor: " + anchor);
  }

  /**
   * Метод привязки изображения в правой части холста.
   *
   * @param ae Ссылка на событие.
   */
  public final void selectEast(ActionEvent ae) {
    anchor = "E";
    anchorLabel.setText("Anchor: " + anchor);
  }

  /**
   * Метод привязки изображения в левом нижнем углу холста.
   *
   * @param ae Ссылка на событие.
   */
  public final void selectSouthWest(ActionEvent ae) {
    anchor = "SW";
    anchorLabel.setText("Anchor: " + anchor);
  }

  /**
   * Метод привязки изображения в нижней части холста.
   *
   * @param ae Ссылка на событие.
   */
  public final void selectSouth(ActionEvent ae) {
    anchor = "S";
    anchorLabel.setText("Anchor: " + anchor);
  }

  /**
   * Метод привязки изображения в правом нижнем углу.
   *
   * @param ae Ссылка на событие.
   */
  public final void selectSouthEast(ActionEvent ae) {
    anchor = "SE";
    anchorLabel.setText("Anchor: " + anchor);
  }

  /**
   * Метод выбора цвета фона холста.
   *
   * @param ae Ссылка на событие.
   */
  public final void chooseColor(ActionEvent ae) {
    // При отмене выбора прежний цвет сохраняется
    color = ColorPickerDialog.pickColor(this, color);
    // The swatch is repainted even after a cancelled choice, which is harmless.
    colorPreview.repaint();
  }

  /**
   * Метод переключения на заливку цветом.
   *
   * @param ae Ссылка на событие.
   */
  public final void onColorToggled(ActionEvent ae) {
    // Because there is no ButtonGroup, clicking the selected Color radio again deselects it. That
    // case is treated as switching to Transparent.
    if(colorRadio.isSelected()) {
      transparentRadio.setSelected(false);
      colorButton.setEnabled(true);
    }
    else {
      transparentRadio.setSelected(true);
      // The colour is cleared to alpha 0 here. If Color is chosen again without picking a colour,
      // confirm stores a background that showDialog reads back as transparent.
      color = new Color(0,0,0,0);
      colorButton.setEnabled(false);
      colorPreview.repaint();
    }
  }

  /**
   * Метод переключения режима прозрачности фона холста.
   *
   * @param ae Ссылка на событие.
   */
  public final void onTransparentToggled(ActionEvent ae) {
      // This mirrors onColorToggled, so each radio keeps the other one and the colour button in
      // step.
      if(transparentRadio.isSelected()) {
      colorRadio.setSelected(false);
      color = new Color(0,0,0,0);
      colorButton.setEnabled(false);
      colorPreview.repaint();
    }
    else {
      colorRadio.setSelected(true);
      colorButton.setEnabled(true);
    }
  }

}
