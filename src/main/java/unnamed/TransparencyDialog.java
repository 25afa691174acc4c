package unnamed;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 *
 * Класс диалогового окна для указания слою прозрачности.
 *
 */
public class TransparencyDialog extends JDialog {
  /** Панель компонента. */
  public JPanel contentPanel = new JPanel();
  /** Слайдер прозрачности. */
  public JSlider transparencySlider = new JSlider(1, 255, 255);
  /** Надпись "Прозрачность". */
  public JLabel transparencyLabel = new JLabel();
  /** Кнопка отмены действия. */
  public JButton cancelButton = new JButton();
  /** Флажок режима просмотра результатов действия. */
  public JCheckBox previewCheckBox = new JCheckBox();
  /** Кнопка подтверждения изменений прозрачности слоя. */
  public JButton okButton = new JButton();
  /** Признак подтверждения действий. */
  public boolean confirmed;
  /** Изображение, выбранному слою которого указывается прозрачность. */
  public Scene scene;
  /** Вспомогательное превью-хранилище результатов установлении прозрачности. */
  public Scene previewScene;
  /** Ссылка на панель-холст.*/
  public JPanel canvasPanel;
  /** Индекс выбранного элемента слоя. */
  public int layerIndex;

  /**
   * Конструктор класса - стандартный.
   *
   * @param frame Ссылка на главное окно редактора.
   * @param title Заголовок диалогового окна.
   * @param modal Признак модальности.
   */
  public TransparencyDialog(Frame frame, String title, boolean modal) {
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
   * Конструктор класса по умолчанию.
   */
  public TransparencyDialog() {
    this(null, "", true);
  }

  /**
   * Метод размещения и настройки компонентов окна диалога.
   *
   * @throws Exception Исключение - ошибка загрузки компонентов.
   */
  public final void initComponents() throws Exception {
    contentPanel.setLayout(null);
    contentPanel.setMinimumSize(new Dimension(270, 170));
    contentPanel.setPreferredSize(new Dimension(270, 170));
    // The minimum of 1 keeps the applied alpha above 0. Pixels at alpha 0 are skipped when the
    // alpha is applied, so a value of 0 could never be raised again by moving the slider back.
    transparencySlider.setMinimum(1);
    transparencySlider.setBounds(new Rectangle(5, 32, 255, 24));
    // This listener fires on every value change, including the reset to 255 in showDialog when the
    // slider was left elsewhere.
    transparencySlider.addChangeListener(new ChangeListener() {
      public final void stateChanged(ChangeEvent ce) {
        onTransparencyChanged(ce);
      }
    });
    transparencyLabel.setText("Transparency:");
    transparencyLabel.setBounds(new Rectangle(9, 10, 142, 17));
    cancelButton.setText("Cancel");
    cancelButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent ae) {
        cancel(ae);
      }
    });
    cancelButton.setBounds(new Rectangle(171, 76, 86, 27));
    previewCheckBox.setSelected(true);
    previewCheckBox.setText("Preview");
    previewCheckBox.setBounds(new Rectangle(5, 81, 73, 25));
    previewCheckBox.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent ae) {
        onPreviewToggled(ae);
      }
    });
    okButton.setBounds(new Rectangle(83, 76, 79, 27));
    okButton.setText("OK");
    okButton.addActionListener(new ActionListener() {
      public final void actionPerformed(ActionEvent ae) {
        confirm(ae);
      }

    });
    getContentPane().add(contentPanel);
    contentPanel.add(transparencySlider, null);
    contentPanel.add(transparencyLabel, null);
    contentPanel.add(okButton, null);
    contentPanel.add(cancelButton, null);
    contentPanel.add(previewCheckBox, null);
    // The look and feel is set globally, and updateComponentTreeUI restyles the components already
    // created.
    try { UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName()); }
    catch (UnsupportedLookAndFeelException e) { System.err.println("Unsupported Look And Feel"); }
    SwingUtilities.updateComponentTreeUI(contentPanel);
  }

  /**
   * Метод вызова диалогового окна.
   *
   * @param scene Ссылка на изображение.
   * @param canvasPanel Ссылка на панель рисования.
   * @return  Признак подтверждения действий.
   */
  public final boolean showDialog(Scene scene, JPanel canvasPanel) {
    Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
    int screenWidth = screensize.width;
    int screenHeight = screensize.height;
    this.setLocation((screenWidth - this.getWidth()) / 2, (screenHeight - this.getHeight()) / 2);
    this.scene = scene;
    // The layer's own image, put back when the dialog is cancelled or closed.
    BufferedImage original = scene.selected >= 0 ? scene.items[scene.selected].image : null;
    try {
        // Serialising and deserialising gives previewScene its own copies of the items, so slider
        // changes edit copied pixels rather than the layer's originals.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bos);
        out.writeObject(scene);
        out.close();
        byte[] buf = bos.toByteArray();
        bos.close();
        ByteArrayInputStream bis = new ByteArrayInputStream(buf,0,bos.size());
        this.previewScene = (Scene)new ObjectInputStream(bis).readObject();
    }
    catch(Exception e) {
        // Without the copy there is nothing to preview on, so the dialog does not open.
        e.printStackTrace();
        return false;
    }
    this.canvasPanel = canvasPanel;
    // previewScene and layerIndex are set before the slider reset below, because that reset can
    // trigger onTransparencyChanged. A negative index makes the handler do nothing.
    layerIndex = this.previewScene.selected;
    transparencySlider.setValue(255);
    confirmed = false;
    this.show();
    if(!confirmed && layerIndex >= 0)
      this.scene.items[layerIndex].image = original;
    // References are dropped after the dialog closes, so the handlers work only while showDialog
    // is waiting.
    this.canvasPanel = null;
    this.scene = null;
    this.previewScene = null;
    return confirmed;
  }

    /**
     * Обработчик изменения прозрачности: применяет значение слайдера
     * к непрозрачным пикселям выбранного элемента.
     *
     * @param ce Ссылка на событие.
     */
  public final void onTransparencyChanged(ChangeEvent ce) {
    // The alpha is overwritten, not scaled, so changes do not compound. Moving from 255 to 100 to
    // 200 ends with alpha 200 on every pixel that was not fully transparent. Partially transparent
    // edges become uniform.
    if(layerIndex >=0) {
        BufferedImage image = this.previewScene.items[layerIndex].image;
        int w = this.previewScene.items[layerIndex].width;
        int h = this.previewScene.items[layerIndex].height;
        WritableRaster raster = image.getRaster();
        // The array is reused by getPixel. Band 3 is read as alpha, so the image needs four bands
        // with alpha last.
        int[] pixel = new int[4];
        // The loop bounds come from the item's width and height, which must not exceed the
        // raster's size.
        for(int j = 0;j <= h-1;j++)
            for(int i = 0;i <= w-1;i++) {
                pixel = raster.getPixel(i,j,pixel);
                if(pixel[3] != 0) {
                    pixel[3] = transparencySlider.getValue();
                    raster.setPixel(i,j,pixel);
                }
            }
        // The real scene's item now references the edited copy, so a canvas repaint shows the new
        // alpha.
        this.scene.items[layerIndex].image = image;
        // The image changes whether or not preview is on. Only the repaint depends on the
        // checkbox.
        if (previewCheckBox.isSelected())
          canvasPanel.repaint();
      }
  }

  /**
   * Метод отмены вносимых изменений.
   *
   * @param ae Ссылка на событие.
   */
  public final void cancel(ActionEvent ae) {
    this.setVisible(false);
  }

  /**
   * Метод переключения режима предпросмотра.
   *
   * @param ae Ссылка на событие.
   */
  public final void onPreviewToggled(ActionEvent ae) {
    // Painting directly, right when preview is switched back on, shows the changes made while
    // preview was off.
    if(previewCheckBox.isSelected()) {
        Graphics g = canvasPanel.getGraphics();
        canvasPanel.paint(g);
        g.dispose();
    }
  }

  /**
   * Метод подтверждения действий.
   *
   * @param ae Ссылка на событие.
   */
  public final void confirm(ActionEvent ae) {
    confirmed = true;
    this.setVisible(false);
 }

}
