package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 *
 * Класс реализует модальное диалоговое окно выбора цвета.
 *
 */
public class ColorPickerDialog extends JDialog {
  /** Панель для размещения компонентов диалога. */
  public JPanel contentPanel = new JPanel();
  /** Переключатель прозрачности. */
  public JRadioButton transparentRadio = new JRadioButton();
  /** Переключатель покраски цветом. */
  public JRadioButton colorRadio = new JRadioButton();
  /** Окно-индикатор выбранного цвета. */
  public JPanel colorPreview = new JPanel() {
      // The swatch paints the current colour inside the one-pixel border, after the standard panel
      // painting.
      @Override
      public final void paint(Graphics g) {
        super.paint(g);
        g.setColor(color);
        // A 30x24 swatch gets a 28x22 fill at (1,1), which leaves the black border visible.
        g.fillRect(1,1, colorPreview.getWidth() - 2, colorPreview.getHeight() - 2);
      }};
  /** Кнопка выбора цвета. */
  public JButton colorButton = new JButton();
  /** Кнопка отмены выбора. */
  public JButton cancelButton = new JButton();
  /** Кнопка подтверждения выбора. */
  public JButton okButton = new JButton();
  /** Текущий выбранный цвет. */
  public Color color;
  /** Признак подтверждения действия. */
  public boolean confirmed;

  /**
   * Конструктор создает окно вызываемого диалога и формирует на его
   * основе графический интерфейс.
   *
   * @param frame Ссылка на главное окно редактора.
   * @param title Заголовок диалогового окна.
   * @param modal Признак модальности.
   */
  public ColorPickerDialog(Frame frame, String title, boolean modal) {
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
   * Простой конструктор по умолчанию.
   */
  public ColorPickerDialog() {
    this(null, "", true);
  }

  /**
   * Метод размещения компонентов графического интерфейса в окне диалога.
   *
   * @throws Exception Ошибка при инициализации компонентов.
   */
  public final void initComponents() throws Exception {
    // With the null layout every child uses absolute bounds, and pack() sizes the window from the
    // 270x100 preferred size.
    contentPanel.setLayout(null);
    contentPanel.setForeground(Color.white);
    contentPanel.setPreferredSize(new Dimension(270, 100));
    // The radio state is not reset in showDialog, so the previous mode is still shown on the next
    // call.
    transparentRadio.setSelected(true);
    transparentRadio.setText("Transparent");
    transparentRadio.setBounds(new Rectangle(19, 16, 103, 25));
    transparentRadio.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent ae) {
        onTransparentToggled(ae);
      }
    });
    colorRadio.setToolTipText("");
    colorRadio.setText("Color");
    colorRadio.setBounds(new Rectangle(130, 16, 64, 25));
    colorRadio.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent ae) {
        onColorToggled(ae);
      }
    });
    colorPreview.setBorder(BorderFactory.createLineBorder(Color.black));
    colorPreview.setBounds(new Rectangle(196, 13, 30, 24));
    colorButton.setBounds(new Rectangle(236, 17, 29, 19));
    colorButton.setText("...");
    colorButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent ae) {
        chooseColor(ae);
      }
    });
    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent ae) {
        cancel(ae);
      }
    });
    cancelButton.setBounds(new Rectangle(180, 59, 86, 27));
    okButton.setBounds(new Rectangle(92, 59, 79, 27));
    okButton.setText("OK");
    okButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent ae) {
        confirm(ae);
      }
    });
    getContentPane().add(contentPanel);
    contentPanel.add(transparentRadio, null);
    contentPanel.add(colorRadio, null);
    contentPanel.add(colorButton, null);
    contentPanel.add(colorPreview, null);
    contentPanel.add(cancelButton, null);
    contentPanel.add(okButton, null);
  }

  /**
   * Обработчик события - кнопка отмены выбора цвета.
   *
   * @param ae Ссылка на событие.
   */
  public final void cancel(ActionEvent ae) {
    this.setVisible(false);
  }

  /**
   * Обработчик события - кнопка подтверждения выбора цвета.
   *
   * @param ae Ссылка на событие.
   */
  public final void confirm(ActionEvent ae) {
    confirmed = true;
    this.setVisible(false);
  }

  /**
   * Вызывает модальное диалоговое окно.
   *
   * @param ae Ссылка на событие.
   */
  public final void chooseColor(ActionEvent ae) {
    color = pickColor(this, color);
  }

  /**
   * Цвет, выбранный в диалоге выбора цвета, или прежний цвет, если выбор отменён.
   *
   * @param parent Окно, над которым открывается диалог.
   * @param current Прежний цвет.
   * @return Выбранный или прежний цвет.
   */
  public static Color pickColor(Component parent, Color current) {
    Color chosen = JColorChooser.showDialog(parent, "Color selecting ", current);
    return chosen != null ? chosen : current;
  }

  /**
   * Вызов диалога.
   *
   * @param color Ссылка на цвет.
   * @return Выбранный цвет или прежний, неизменный цвет.
   */
  public final Color showDialog(Color color) {
    // confirmed is cleared before show(). For a modal dialog, show() returns only after cancel,
    // confirm or the window being closed.
    confirmed = false;
    this.color = color;
    this.show();
    // On cancel or close, the parameter is returned rather than this.color, so a colour picked and
    // then cancelled is discarded. Transparent mode always yields alpha-0 black.
    if(confirmed) {
        if(transparentRadio.isSelected())
            return new Color(0,0,0,0);
        else
            return this.color;
    }
    else
        return color;
  }

  /**
   * Метод прозрачности.
   *
   * @param ae Ссылка на событие.
   */
  public final void onTransparentToggled(ActionEvent ae) {
    // The radios have no ButtonGroup, so each handler sets the other radio to the opposite state.
    if(transparentRadio.isSelected()) {
        colorRadio.setSelected(false);
    }
    else {
        colorRadio.setSelected(true);
    }
  }

  /**
   * Метод переключения переключателя покраски цветом.
   *
   * @param ae Ссылка на событие.
   */
  public final void onColorToggled(ActionEvent ae) {
    if(colorRadio.isSelected()) {
        transparentRadio.setSelected(false);
    }
    else {
        transparentRadio.setSelected(true);
    }
  }
}
