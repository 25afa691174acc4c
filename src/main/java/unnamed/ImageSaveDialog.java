/*
 * Renders a Scene into an image and either writes it to a file the user picks or returns it as an
 * encoded string. saveImage drives the interaction: it shows a file chooser with one filter per
 * format and confirms overwrites. It then derives a format code from the chosen filter (0 JPEG, 1
 * BMP, 2 PNG, 3 GIF, 4 ELIF), appends a missing extension, asks for JPEG quality and passes the
 * result to writeImage. writeImage and encodeToString repeat the same rendering steps: they paint
 * the scene at scale 1 onto an ARGB image and, for GIF, reduce it to a palette with a transparent
 * index before encoding. encodeToString also stores its quality argument in the jpegQuality field.
 */
package unnamed;

import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiException;
import com.sun.jimi.core.JimiWriter;
import com.sun.jimi.core.options.JPGOptions;
import com.sun.jimi.core.options.PNGOptions;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class ImageSaveDialog  extends JDialog {
   /**
    * Set by saveImage and passed on to writeImage.
    */
   public Scene document;
   /**
    * writeImage sets these from the scene's size on each call. encodeToString uses locals of the
    * same names and leaves these fields unchanged.
    */
   public int imageWidth;
   public int imageHeight;
   /**
    * saveImage's quality variable starts from this value, and encodeToString overwrites it with
    * its own quality argument.
    */
   public int jpegQuality = 80;
   
   /**
    * Cria uma instância nova da classe ImageSaveDialog.
    * Entradas:
    * @param parent: frame-pai do ImageSaveDialog.
    * @param title: título do ImageSaveDialog.
    * @param modal: true se o ImageSaveDialog for modal, false caso contrário.
    */
   public ImageSaveDialog(Frame parent, String title, boolean modal) {
      super(parent, title, modal);
      try {
         // If jbInit throws, pack is skipped and only the stack trace is printed.
         jbInit();
         pack();
      }catch (Exception ex) {
         ex.printStackTrace();
      }
   }
   
   /**
    * Cria uma instância nova da classe ImageSaveDialog.
    */
   public ImageSaveDialog() {
      this(null, "", false);
   }
    
    /**
     * Inicia o ImageSaveDialog.
     * @throws java.lang.Exception: Exceção.
     */
   public final void jbInit() throws Exception {
      //* Altera o aparecimento da janela.
      try {
         // Sets the look and feel for the whole application before the chooser and option panes
         // are created; look-and-feel failures other than the unsupported case propagate to the
         // constructor.
         UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      }catch (UnsupportedLookAndFeelException e) {
         System.err.println("Unsupported Look And Feel");
      }
   }
    
    /**
     * Pede um arquivo e salva nele a imagem do documento.
     * @param doc: scene do documento.
     * @return false se o usuário cancelou as opções do JPEG ou a substituição do arquivo, ou se
     * o arquivo não foi escrito; true caso contrário.
     */
   public final boolean saveImage(Scene doc) {
      this.document = doc;
      String filename;
      int fileType, quality;
      ExtensionFileFilter gifFilter, pngFilter, jpegFilter, bmpFilter, elifFilter;
      // saved starts true, so cancelling the chooser returns true without writing anything; each
      // later step can only turn it false before writeImage runs.
      boolean saved = true;
      boolean gotFile = false;
      int result = JFileChooser.CANCEL_OPTION;
        
      // Pede o arquivo.
      JFileChooser saveDialog = new JFileChooser();
      saveDialog.setSize(200, 200);
      // With the all-files filter removed, every selection is made under one of the five format
      // filters added below.
      saveDialog.setAcceptAllFileFilterUsed(false);
        
      // Cria e adiciona os filtros.
      jpegFilter = new ExtensionFileFilter();
      jpegFilter.addExtension(".jpg");
      jpegFilter.addExtension(".jpeg");
      jpegFilter.setDescription("JPEG (*.jpg, *.jpeg)");
        
      gifFilter = new ExtensionFileFilter();
      gifFilter.addExtension(".gif");
      gifFilter.setDescription("GIF (*.gif)");
        
      pngFilter = new ExtensionFileFilter();
      pngFilter.addExtension(".png");
      pngFilter.setDescription("PNG (*.png)");
        
      bmpFilter = new ExtensionFileFilter();
      bmpFilter.addExtension(".bmp");
      bmpFilter.setDescription("BMP (*.bmp)");
        
      elifFilter = new ExtensionFileFilter();
      elifFilter.addExtension(".elif");
      elifFilter.setDescription("ELIF (*.elif)");
        
      saveDialog.addChoosableFileFilter(bmpFilter);
      saveDialog.addChoosableFileFilter(pngFilter);
      saveDialog.addChoosableFileFilter(gifFilter);
      saveDialog.addChoosableFileFilter(elifFilter);
      // Adding a filter does not make it the current one, so JPEG is preselected here.
      saveDialog.addChoosableFileFilter(jpegFilter);
      saveDialog.setFileFilter(jpegFilter);
      
      // The chooser is shown again whenever an approved file already exists and the user does not
      // press OK on the replace prompt. A cancelled chooser ends the loop, because the prompt is
      // only reached on approval.
      while (gotFile == false) {
         gotFile = true;
         result = saveDialog.showSaveDialog(ImageSaveDialog.this);
         // Confirma sobrescrever.
         if ((result == JFileChooser.APPROVE_OPTION) &&
              (saveDialog.getSelectedFile().exists()) &&
               (JOptionPane.showConfirmDialog(ImageSaveDialog.this,
               "File exists. Do you want to replace it?",
               "Warning", JOptionPane.OK_CANCEL_OPTION,
               JOptionPane.WARNING_MESSAGE) != JOptionPane.OK_OPTION)) {
            gotFile = false;
         }
      }
            
      if (result == JFileChooser.APPROVE_OPTION) {
         filename = saveDialog.getSelectedFile().getAbsolutePath();
         // The format comes from the selected filter's description, not from the typed name. If
         // the description matches none of the five below, fileType stays 0 and the file is
         // written as JPEG.
         String filterName = saveDialog.getFileFilter().getDescription();
                
         // Determina o tipo de arquivo.
         fileType = 0;
         if (filterName == "JPEG (*.jpg, *.jpeg)") {
            fileType = 0;
         }
         if (filterName == "BMP (*.bmp)") {
            fileType = 1;
         }
         if (filterName == "PNG (*.png)") {
            fileType = 2;
         }
         if (filterName == "GIF (*.gif)") {
            fileType = 3;
         }
         if (filterName == "ELIF (*.elif)") {
            fileType = 4;
         }
                
         //Adiciona a extensão ao arquivo.
         String tempFileName = filename;
         // The extension checks use a lowercased copy while filename keeps the user's case; for
         // example "Shot.PNG" under the PNG filter stays as it is, while "shot" becomes
         // "shot.png".
         tempFileName = tempFileName.toLowerCase();
         switch (fileType) {
            case 0:
               if ((tempFileName.endsWith(".jpg") == false) &&
                  (tempFileName.endsWith(".jpeg") == false)) {
                  filename = filename + ".jpg";
              }
              break;
            case 1:
               if (tempFileName.endsWith(".bmp") == false) {
                  filename = filename + ".bmp";
               }
               break;
            case 2:
              if (tempFileName.endsWith(".png") == false) {
                  filename = filename + ".png";
              }
              break;
            case 3:
               if (tempFileName.endsWith(".gif") == false) {
                  filename = filename + ".gif";
               }
               break;
            case 4:
               if (tempFileName.endsWith(".elif") == false) {
                  filename = filename + ".elif";
               }
               break;
            }
            // Confirma sobrescrever o arquivo com a extensão acrescentada.
            if (!filename.equals(saveDialog.getSelectedFile().getAbsolutePath()) &&
                 new File(filename).exists()) {
               saved = JOptionPane.showConfirmDialog(ImageSaveDialog.this,
                  "File exists. Do you want to replace it?",
                  "Warning", JOptionPane.OK_CANCEL_OPTION,
                  JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION;
            }
            // The BMP, PNG, GIF and ELIF writers ignore quality. For JPEG it is replaced by the
            // slider value, or the save is dropped if the options dialog returns false.
            quality = jpegQuality;
            if (saved && fileType == 0) {
               // A modal dialog with no owner: showDialog returns only after the dialog closes,
               // and dispose then releases its window.
               QualityDialog dlg = new QualityDialog( null, "JPEG Options", true);
               saved = dlg.showDialog();
               if (saved == true) {
                  quality = dlg.qualitySlider.getValue();
               }
               dlg.dispose();
            }
            if (saved) {
               saved = writeImage(fileType, quality, filename, document);
               if (!saved) {
                  // Used as a one-button error message; the value the prompt returns is ignored.
                  JOptionPane.showConfirmDialog(ImageSaveDialog.this, "Can't write file " + filename,
                     "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
               }
            }
        }
        return saved;
    }
    
    /**
     * Escreve a imagem do documento no arquivo filename.
     * @param fileType: tipo do arquivo.
     * @param quality: qualidade do JPEG.
     * @param filename: nome do arquivo.
     * @param doc: scene do documento.
     * @return true se o arquivo foi escrito com sucesso, false caso
     * contrário.
     */
   public final boolean writeImage(int fileType, int quality,
           String filename, Scene doc) {
      JimiWriter jimiWriter;
      JPGOptions jpgOptions;
      Graphics graphics;
      int[] pixel = new int[4];
      int[] alphaValue = new int[1];
      BufferedImage image;
      BufferedImage baseImage;
      int x, y;
      FileOutputStream out;
      ObjectOutputStream s;
        
      // Obtém o tamanho da imagem.
      this.imageWidth = doc.width;
      // The image is sized from the scene's width and height fields; a zero or negative size makes
      // the BufferedImage constructor throw, and that exception is not caught here.
      this.imageHeight = doc.height;
        
      // Cria a imagem.
      image = new BufferedImage(this.imageWidth, this.imageHeight,
                BufferedImage.TYPE_INT_ARGB);
        
      //Obtém o contexto de gráficos.
      graphics = image.createGraphics();
        
      // Desenha o documento.
      if (fileType != 3) {  // Todos exceto o GIF.
         // Every format except GIF gets a white background, so unpainted areas come out white
         // rather than transparent; GIF keeps alpha 0 there for the transparency step below.
         graphics.setColor(new Color(255, 255, 255));
         graphics.fillRect(0, 0, this.imageWidth, this.imageHeight);
      }
      try {
         // A failure while painting returns false before any file is opened.
         doc.paint(graphics, null, /*scale*/ 1.0f, /*computeOnly*/ false,
             /*print*/ false);
      } catch (Exception err) {
         return false;
      }
      
      // Converte para formato indexado para imagens GIF.
      baseImage = image;
        // Index 255 is reserved. The scene is quantized with 255 as the colour argument, its
        // palette is copied into 256-entry arrays, entry 255 is set to white, and the new
        // IndexColorModel declares 255 as the transparent index. The cast assumes the quantized
        // image uses an IndexColorModel.
        if (fileType == 3) {  //GIF.
            BufferedImage quantized = ColorQuantizer.quantize(image, 255);
            IndexColorModel mdl = (IndexColorModel)quantized.getColorModel();
            byte[] r = new byte[256];
            byte[] g = new byte[256];
            byte[] b = new byte[256];
            for (int i = 0; i <= mdl.getMapSize(); i++) {
                r[i] = (byte)mdl.getRed(i);
                g[i] = (byte)mdl.getGreen(i);
                b[i] = (byte)mdl.getBlue(i);
            }
            r[255] = (byte)255;
            g[255] = (byte)255;
            b[255] = (byte)255;
            // 8 bits per pixel, 256 palette entries, no alpha array, and 255 as the transparent
            // pixel index.
            mdl = new IndexColorModel(8, 256, r, g, b, 255);
            baseImage = new BufferedImage(this.imageWidth,
              this.imageHeight, BufferedImage.TYPE_BYTE_INDEXED, mdl);
            graphics = baseImage.createGraphics();
            // Drawing the quantized image into the indexed one maps each colour to the closest
            // entry of the new palette.
            graphics.drawImage(quantized, 0, 0, null);
            WritableRaster raster = baseImage.getRaster();
            WritableRaster rasterSource = image.getRaster();
            // The indexed raster has a single band, so a one-element array holding 255 sets a
            // pixel to the transparent index.
            alphaValue[0] = 255;
            // Pixels transparentes usam o índice transparente 255.
            for (y = 0; y <= this.imageHeight - 1; y++) {
                for (x = 0; x <= this.imageWidth - 1; x++) {
                    // getPixel fills the reused four-element array with the ARGB source's red,
                    // green, blue and alpha samples, so pixel[3] is alpha; for example a pixel the
                    // scene never painted has alpha 0 and becomes index 255.
                    pixel = rasterSource.getPixel(x, y, pixel);
                    if (pixel[3] == 0) {
                        raster.setPixel(x, y, alphaValue);
                    }
                }
            }
        }
      
      // Salva a imagem.
      switch (fileType) {
         // Each case hands baseImage to the writer for one format code, and a writer exception
         // returns false.
         case 0:  // JPEG.
            try {
               jpgOptions = new JPGOptions();
               // The quality is passed to Jimi unchanged; saveImage takes it from the options
               // dialog's slider.
               jpgOptions.setQuality(quality);
               jimiWriter = Jimi.createJimiWriter(".jpg");
               // Compacta a imagem para o arquivo de saída.
               jimiWriter.setSource(baseImage);
               jimiWriter.setOptions(jpgOptions);
               jimiWriter.putImage(filename);
           }catch (JimiException err) {
              return false;
           }
           break;
        case 1:  // BMP.
            try {
                jimiWriter = Jimi.createJimiWriter(".bmp");
                // Compacta a imagem para o arquivo de saída.
                jimiWriter.setSource(baseImage);
                jimiWriter.putImage(filename);
            }catch (JimiException err) {
               return false;
            }
            break;
        case 2:  //PNG.
            try {
	           PNGOptions po = new PNGOptions();
	           po.setCompressionType(3);
	           jimiWriter = Jimi.createJimiWriter(".png");
	           // Compacta a imagem para o arquivo de saída.
	           jimiWriter.setSource(baseImage);
	           // Aplica as opções.
	           jimiWriter.setOptions(po);
	           jimiWriter.putImage(filename);
           }catch (JimiException err) {
               return false;
           }
           break;
        case 3:  // GIF.
        	try {
                // The stream is closed in the finally block whether or not encoding throws. Any
                // exception, including a failure to open the file, prints its trace and returns
                // false.
                File f = new File(filename);
                FileOutputStream fos = new FileOutputStream(f);
                try {
                    GifEncoder encoder = new GifEncoder(baseImage);
                    encoder.encodeImage(fos);
                } finally {
                    fos.close();
                }
            } catch (Exception err) {
               err.printStackTrace();
               return false;
            }
            break;
        case 4:  // ELIF.
            // ELIF stores the Scene object itself through Java serialization, not the rendered
            // pixels. The scene's object graph must be Serializable, or writeObject throws and
            // false is returned.
            try {
                File f = new File(filename);
                out = new FileOutputStream(f);
                try {
                    s = new ObjectOutputStream(out);
                    s.writeObject(doc);
                    s.close();
                } finally {
                    out.close();
                }
            }catch (Exception err) {
		    	err.printStackTrace();
               return false;
            }
            break;
        }
        // Reached for every format code after a successful write, and also for a code outside 0 to
        // 4, which writes nothing.
        return true;
    }
    
    /**
     * Codifica a imagem de acordo com o filename.
     * @param filename: nome do arquivo.
     * @param doc: scene do documento.
     * @param quality: qualidade do JPEG.
     * @return bytecode de imagem em string.
     */
    public final String encodeToString(String filename, Scene doc, int quality) {
    	// Stores the quality in the shared field, so later saveImage calls start from it.
    	jpegQuality = quality;
		ByteArrayOutputStream baos;
        String encodedImageString = "";
        byte[] imageBytes;
        JimiWriter jimiWriter;
        JPGOptions jpgOptions;
        Graphics graphics;
        // These locals shadow the imageWidth and imageHeight fields, which this method leaves
        // unchanged.
        int x, y, fileType, imageWidth, imageHeight;
        int[] pixel = new int[4];
        int[] alphaValue = new int[1];
        BufferedImage image, baseImage;
        ObjectOutputStream s;
        
        //Determina o tipo de arquivo.
        String tempFileName = filename;
        // Unlike saveImage, the format comes only from the filename's extension, compared
        // case-insensitively; for example "x.JPEG" gives 0, while "x.tif" gives -1, which returns
        // the empty string without rendering.
        tempFileName = tempFileName.toLowerCase();
        fileType = -1;
        if (tempFileName.endsWith(".jpg")) {
            fileType = 0;
        }
        else if (tempFileName.endsWith(".jpeg")) {
            fileType = 0;
        }
        else if (tempFileName.endsWith(".bmp")) {
            fileType = 1;
        }
        else if (tempFileName.endsWith(".png")) {
            fileType = 2;
        }
        else if (tempFileName.endsWith(".gif")) {
            fileType = 3;
        }
        else if (tempFileName.endsWith(".elif")) {
            fileType = 4;
        }
        if (fileType != -1) {
            // Obtém o tamanho da imagem.
            imageWidth = doc.getWidth();
            imageHeight = doc.getHeight();
            // Cria a imagem.
            image = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_ARGB);
            //Obtém o contexto de gráficos.
            graphics = image.createGraphics();
            // Desenha o documento.
            if (fileType != 3) {  // Todos exceto o GIF.
                graphics.setColor(new Color(255, 255, 255));
                graphics.fillRect(0, 0, imageWidth, imageHeight);
            }
            try {
                doc.paint(graphics, null, /*scale*/ 1.0f, /*computeOnly*/ false,
                    /*print*/ false);
            }catch (Exception err) {
                // A painting failure returns the empty string.
                return encodedImageString;
            }
            
            // Converte para formato indexado para imagens GIF.
            baseImage = image;
            // The same palette reduction as in writeImage, with index 255 kept as the transparent
            // white entry.
            if (fileType == 3) {  //GIF.
                BufferedImage quantized = ColorQuantizer.quantize(image, 255);
                IndexColorModel mdl = (IndexColorModel)quantized.getColorModel();
                byte[] r = new byte[256];
                byte[] g = new byte[256];
                byte[] b = new byte[256];
                for (int i = 0; i <= mdl.getMapSize(); i++) {
                    r[i] = (byte)mdl.getRed(i);
                    g[i] = (byte)mdl.getGreen(i);
                    b[i] = (byte)mdl.getBlue(i);
                }
                r[255] = (byte)255;
                g[255] = (byte)255;
                b[255] = (byte)255;
                mdl = new IndexColorModel(8, 256, r, g, b, 255);
                baseImage = new BufferedImage(imageWidth,
                  imageHeight, BufferedImage.TYPE_BYTE_INDEXED, mdl);
                graphics = baseImage.createGraphics();
                graphics.drawImage(quantized, 0, 0, null);
                WritableRaster raster = baseImage.getRaster();
                WritableRaster rasterSource = image.getRaster();
                alphaValue[0] = 255;
                // Pixels transparentes usam o índice transparente 255.
                for (y = 0; y <= imageHeight - 1; y++) {
                    for (x = 0; x <= imageWidth - 1; x++) {
                        pixel = rasterSource.getPixel(x, y, pixel);
                        if (pixel[3] == 0) {
                            raster.setPixel(x, y, alphaValue);
                        }
                    }
                }
            }
            
            //Salva a imagem.
            baos = new ByteArrayOutputStream();
            // The one-byte placeholder marks that no encoder succeeded. Each failure leaves it in
            // place, and the length check below then skips encoding and returns the empty string.
            imageBytes = new byte[1];
            switch (fileType) {
                case 0:  // JPEG.
                    try {
                        jpgOptions = new JPGOptions();
                        jpgOptions.setQuality(jpegQuality);
                        jimiWriter = Jimi.createJimiWriter(".jpg");
                        // Compacta a imagem para o fluxo de saída.
                        jimiWriter.setSource(baseImage);
                        jimiWriter.setOptions(jpgOptions);
                        jimiWriter.putImage(baos);
                        imageBytes = baos.toByteArray();
                    }catch (JimiException err) {}
                    break;
    
                case 1:  // BMP.
                    try {
                        jimiWriter = Jimi.createJimiWriter(".bmp");
                        // Compacta a imagem para o fluxo de saída.
                        jimiWriter.setSource(baseImage);
                        jimiWriter.putImage(baos);
                        imageBytes = baos.toByteArray();
                    }catch (JimiException err) {}
                    break;
                case 2:  //PNG.
                    try {
	                   PNGOptions po = new PNGOptions();
	                   po.setCompressionType(3);
	                   jimiWriter = Jimi.createJimiWriter(".png");
	                   // Compacta a imagem para o fluxo de saída.
	                   jimiWriter.setSource(baseImage);
	                   // Aplica as opções.
	                   jimiWriter.setOptions(po);
	                   jimiWriter.putImage(baos);
	                   imageBytes = baos.toByteArray();
                    }catch (JimiException err) {}
                    break;
                case 3:  // GIF.
                    try {
                        GifEncoder encoder = new GifEncoder(baseImage);
                        encoder.encodeImage(baos);
                        imageBytes = baos.toByteArray();
                    } catch (Exception err) {
                        err.printStackTrace();
                        break;
                    }
                    break;
                case 4:  // ELIF.
                    try {
                        s = new ObjectOutputStream(baos);
                        // As in writeImage, ELIF holds the serialized Scene rather than pixels.
                        s.writeObject(doc);
                        s.close();
                        imageBytes = baos.toByteArray();
                    }catch (Exception err) {
                        err.printStackTrace();
                        break;
                    }
                    break;
                }
                // The bytes pass through ByteStreamEncoder and are turned into text with the
                // platform default charset.
                if (imageBytes.length != 1) {
                    ByteStreamEncoder enc = new ByteStreamEncoder(imageBytes);
                    encodedImageString = new String(enc.encode().toByteArray());
                }
        }
        return encodedImageString;
    }
}
