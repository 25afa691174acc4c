package unnamed;

import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes one 8-bit indexed image as a GIF89a stream: a global color table, optional transparency,
 * and LZW data split into sub-blocks.
 */
public class GifEncoder
{
  private byte[] pixels; // pixel nesnelerinden dizi vardır
  private byte[] redMap;
  private byte[] greenMap;
  private byte[] blueMap;

  private boolean interlaced = false;
  private int width, height;
  private int pixelIndex, pixelCount; // Imaj indeksinin endeks sayısı vardır
  private int transparentIndex = -1;  // Şeffaflık için gerekli değerler

  public int screenWidth, screenHeight;

  public boolean interlaceFlag;

  public static final int EOF = -1;
  public static final int BITS = 12;

  /**
   * pixels holds one palette index per pixel, row by row; only the first width * height entries
   * are read.
   */
  public GifEncoder(int width, int height, byte[] pixels, byte[] rMap, byte[] gMap, byte[] bMap)
  {
    this.width = width;
    this.height = height;
    this.pixels = pixels;
    this.redMap = rMap;
    this.greenMap = gMap;
    this.blueMap = bMap;
    this.interlaced = false;
    this.pixelIndex = 0;
    this.pixelCount = width * height;
  }

  /**
   * Only images with an IndexColorModel are accepted; anything else throws
   * IllegalArgumentException. If the grab is interrupted, the error is printed, the thread keeps
   * its interrupt and construction stops with an IllegalStateException.
   */
  public GifEncoder(Image image)
  {
    width = image.getWidth(null);
    height = image.getHeight(null);
    pixels = new byte[width * height];
    PixelGrabber pg = new PixelGrabber(image, 0, 0, width, height, false);
    try {
      pg.grabPixels();
    } catch (InterruptedException e) {
      System.err.println(e);
      Thread.currentThread().interrupt();
      throw new IllegalStateException("Interrupted while grabbing the pixels");
    }
    ColorModel cm = pg.getColorModel();
    if (cm instanceof IndexColorModel)
    {
      pixels = (byte[]) pg.getPixels();
      // getTransparentPixel returns -1 when there is none, which matches the "no transparency"
      // value checked in writeFile.
      setTransparentIndex(((IndexColorModel) cm).getTransparentPixel());
      IndexColorModel icm = (IndexColorModel) cm;
      int mapSize = icm.getMapSize();
      redMap = new byte[mapSize];
      greenMap = new byte[mapSize];
      blueMap = new byte[mapSize];
      icm.getReds(redMap);
      icm.getGreens(greenMap);
      icm.getBlues(blueMap);
      this.interlaced = false;
      this.pixelIndex = 0;
      this.pixelCount = width * height;
    }
    else
      throw new IllegalArgumentException("Image must be 8-bit");
  }

  /**
   * Pads the color table to a power of two. Example: 200 colors give code size 8 and 256 entries;
   * 3 colors give size 2 and 4 entries, the extra one left at zero.
   */
  public final void encodeImage(OutputStream outs) throws IOException
  {
    int numColors = redMap.length;
    int initCodeSize;
    if (numColors <= 2)
      initCodeSize = 1;
    else if (numColors <= 4)
      initCodeSize = 2;
    else if (numColors <= 16)
      initCodeSize = 4;
    else
      initCodeSize = 8;

    int arrSize = 1 << initCodeSize;
    byte[] newReds = new byte[arrSize];
    byte[] newGreens = new byte[arrSize];
    byte[] newBlues = new byte[arrSize];

    // Renk tablosu 2'nin kuvveti boyutuna genişletilir
    for (int i = 0; i < numColors; i++)
    {
      newReds[i] = redMap[i];
      newGreens[i] = greenMap[i];
      newBlues[i] = blueMap[i];
    }
    writeFile(outs, width, height, interlaced, (byte) 0, getTransparentIndex(), initCodeSize,
      newReds, newGreens, newBlues);
  }

  public final void setTransparentIndex(int index) // Şeffaf imaj indeksi için gerekmekte
  {
    this.transparentIndex = index;
  }

  public final int getTransparentIndex() {
    return transparentIndex;
  }

  public static void writeString(OutputStream outs, String str)
    throws IOException {
    byte[] buf = str.getBytes();
    outs.write(buf);
  }

  /**
   * The order is fixed by the format: header, screen descriptor, global table, optional graphic
   * control extension, image descriptor, image data, trailer.
   */
  public final void writeFile(OutputStream outs, int width, int height,
                         boolean interlace, byte bgColor,
                         int transparentIndex, int initCodeSize,
                         byte[] rMap, byte[] gMap, byte[] bMap)
    throws IOException {
    screenWidth = width;
    screenHeight = height;
    interlaceFlag = interlace;
    int numColors = 1 << initCodeSize; // Her bir renk bunlara bağlı olarak numara verilmeli
    int codeSize = initCodeSize;

    // LZW minimum kod boyutu en az 2 olmalı
    if (codeSize <= 1)
      codeSize = 2;

    writeString(outs, "GIF89a");

    // Logical screen size
    writeShort(screenWidth, outs);
    writeShort(screenHeight, outs);

    // Global color table, 8-bit color resolution, color table size
    byte b = (byte) (0x80 | 0x70 | (initCodeSize - 1));
    // Example: code size 8 gives 0x80 | 0x70 | 7 = 0xF7, declaring a table of 2^8 entries.
    writeByte(b, outs);

    writeByte(bgColor, outs);  // Arkaplan rengi
    writeByte((byte)0, outs); // Pixel aspect ratio

    // Global color table
    for (int i = 0; i < numColors; i++) {
      writeByte(rMap[i], outs);
      writeByte(gMap[i], outs);
      writeByte(bMap[i], outs);
    }

    // Graphic control extension for the transparent color
    if (transparentIndex != -1) {
      // Introducer 0x21 and label 0xF9, 4 data bytes, flags 1 (transparency on), zero delay, the
      // index, then a block terminator.
      writeByte((byte) 0x21, outs);
      writeByte((byte) 0xf9, outs);
      writeByte((byte) 4, outs);
      writeByte((byte) 1, outs);
      writeByte((byte) 0, outs);
      writeByte((byte) 0, outs);
      writeByte((byte) transparentIndex, outs);
      writeByte((byte) 0, outs);
    }

    // Image descriptor
    writeByte((byte) 0x2c, outs);

    // Image position x,y = 0,0

    writeShort(0, outs);
    writeShort(0, outs);

    // Image size

    writeShort(width, outs);
    writeShort(height, outs);

    // Image flags
    b = 0;
    if (interlace) {
      b |= 0x40;
    }
    writeByte(b, outs);

    // LZW minimum code size, then the compressed image data
    writeByte((byte) codeSize, outs);
    // Codes start one bit wider than the minimum code size. For size 8 they start at 9 bits, with
    // clear code 256 and end code 257.
    compress(codeSize + 1, outs);

    // A zero-length sub-block ends the image data; 0x3B then ends the file.
    outs.write(0);  // Resim oluşması biter

    // GIF Dosyası
    outs.write(0x3b);
  }

  // Sıradaki pikseli döndürür, sonda -1
  public final int nextPixel() throws IOException
  {
    if (pixelIndex == pixelCount)
      return EOF;
    // Masking turns the signed byte into an index 0..255.
    return pixels[pixelIndex++] & 0xff;
  }

  /**
   * Little-endian, as GIF requires: 300 is written as 0x2C, 0x01.
   */
  public final void writeShort(int value, OutputStream outs) throws IOException
  {
    writeByte( (byte) (value & 0xff), outs);
    writeByte( (byte) ((value >> 8) & 0xff), outs);
  }

  public final void writeByte(byte value, OutputStream outs) throws IOException
  {
    outs.write(value);
  }

  /**
   * bitMasks[n] keeps the low n bits; only indexes 0..7 are reached, because outputCode drains
   * whole bytes.
   */
  public int bitMasks[] = {
    0x0000, 0x0001, 0x0003, 0x0007, 0x000F,
    0x001F, 0x003F, 0x007F, 0x00FF,
    0x01FF, 0x03FF, 0x07FF, 0x0FFF,
    0x1FFF, 0x3FFF, 0x7FFF, 0xFFFF
  };

  public final int maskForBits(int n) {
    return (1 << n) - 1;
  }

  public  int maxBits = BITS;

  public int maxCode; // maksimum kod değeri bit sayısına göre belirlenir

  /**
   * 4096 codes fit in 12 bits; once freeEntry reaches this, the table is cleared.
   */
  public int maxTableSize = 1 << maxBits; //kod girdisi miktarıyla uyumlu olması gerekiyor

    /**
     * -1 marks an empty slot; occupied slots hold (pixel << maxBits) + prefix code, which is never
     * negative.
     */
    public int[] hashKeys = new int[HASHSIZE]; //Kodların hashleri

    public int[] hashCodes = new int[HASHSIZE];

    public int hashSize = HASHSIZE;

  /**
   * initCodeSize here is the starting code width in bits, one more than the minimum code size
   * written to the file.
   */
  public final void compress(int initCodeSize, OutputStream outs) throws IOException
  {
    int fcode;
    int i;
    int c;
    int hsize_reg;
    int hshift;

    this.initCodeSize = initCodeSize;
    clearFlag = false;//Temizlik durmu
    currentSize = initCodeSize;
    maxCode = maskForBits(currentSize);//kod en fazla bit

    clearCode = 1 << (initCodeSize - 1);
    endCode = clearCode + 1; //EndCode

    freeEntry = clearCode + 2;

    resetAccumCount();

    int ent = nextPixel();

    hshift = 0;
    int hsize = this.hashSize;
    // For 5003 slots the loop runs four times (5003, 10006, 20012, 40024), so hshift ends up as 4.
    for ( fcode = hsize;  fcode < 65536; fcode *= 2 )
      ++hshift;
    hshift = 8 - hshift;

    hsize_reg = hsize;
    clearHashTable( hsize_reg );
    outputCode(clearCode,outs);

    outer_loop:
    while ( (c = nextPixel()) != EOF ) // nextPixel metodu ile pikseller üzerinde tespit ettiği renkler üzerine geliyor
    {
      fcode = (c << maxBits) + ent;
      // With hshift 4, a pixel up to 255 and a prefix up to 4095 give an index of at most 4095,
      // inside the 5003 slots.
      i = (c << hshift) ^ ent;

      if ( hashKeys[i] == fcode ) {
        ent = hashCodes[i];
        continue;
      } else if (hashKeys[i] >= 0)
      {
        // Collisions probe backwards by hsize - i, wrapping below zero. Slot 0 uses step 1, since
        // a step of hsize would land on itself.
        int disp = hsize_reg - i;
        if ( i == 0 )          // unprobed
          disp = 1;

        do
        {   // Hash tablosunda ikincil arama
          if ( (i -= disp) < 0)
            i += hsize_reg;
          if ( hashKeys[i] == fcode ) {
            ent = hashCodes[i];
            continue outer_loop; // Bulana kadar döngüye devam et
          }
        }
        while ( hashKeys[i] >= 0 );
      }

      // Prefix + pixel is not in the table: emit the prefix and restart from this pixel. The pair
      // becomes the next code, or the table is cleared once all 4096 codes are taken.
      outputCode(ent,outs);
      ent = c;
      if ( freeEntry < maxTableSize ) {
        hashCodes[i] = freeEntry++;
        hashKeys[i] = fcode;
      } else
        resetTable(outs);
    }
    // Son kod ve bitiş kodu yazılır
    outputCode(ent,outs);
    outputCode(endCode,outs);
  }

  public int currentSize; // Mevcut kod boyutu (bit cinsinden)

  public boolean clearFlag; // Şu anki görüntünün durumunun temizlenme durumu

  public int initCodeSize; // Başlangıç kod boyutu

  public int clearCode;

  public int endCode;

  public int freeEntry = 0;// Temizleme kodu için serbest giriş

  public int currentAccum = 0;

  public int currentBits = 0;    // Mevcut bit sayısı Son biten

  public int accumCount;      // Mevcut anda tampona eklenen baytların sayısı

  public byte accumBuffer[] = new byte[256];  // çıkış tamponu ve bayt stringinde

  /**
   * Packs the code low bits first at the current width, then widens for later codes. Widening
   * after the write keeps the decoder switching at the same point.
   */
  public final void outputCode(int code, OutputStream outs)
    throws IOException
  {
    currentAccum &= bitMasks[currentBits];

    if (currentBits > 0)
      currentAccum |= (code << currentBits);
    else
      currentAccum = code;

    currentBits += currentSize;

    while (currentBits >= 8) { // Bit akışına girerken ek bitlerin kontrolünü yapıyoruz
      appendByte((byte)(currentAccum & 0xff), outs);
      currentAccum >>= 8;
      currentBits -= 8;
    }
    //Eğer serbest giriş çıkış kodlarının değişip değişmediğinin kontrolünü yaparız
    if ( freeEntry > maxCode || clearFlag ) {
      if (clearFlag) {
        maxCode = maskForBits(currentSize = initCodeSize);
        clearFlag = false;
      } else {
        // Example: after code 511 is allocated at 9 bits, freeEntry 512 exceeds maxCode 511 and
        // codes become 10 bits wide.
        ++currentSize;
        // At 12 bits maxCode becomes 4096, which freeEntry never exceeds, so the width stays 12
        // until a clear.
        if ( currentSize == maxBits )
          maxCode = maxTableSize;
        else
          maxCode = maskForBits(currentSize);
      }
    }
    // The end code pushes out the last partial byte, padded with zero bits, and then the final
    // sub-block.
    if (code == endCode) { // En sondaysak bu çıkışı boşaltmak gerekir
      while (currentBits > 0) {
        appendByte((byte)(currentAccum & 0xff), outs);
        currentAccum >>= 8;
        currentBits -= 8;
      }
      flushBlock(outs);
    }
  }

  public final void resetTable(OutputStream outs) throws IOException  { // Tablo dolunca temizlenir ve temizleme kodu yazılır
    clearHashTable(hashSize);
    freeEntry = clearCode + 2;
    // clearFlag makes the outputCode call below write clearCode at the current width, then drop
    // back to initCodeSize.
    clearFlag = true;

    outputCode(clearCode,outs);
  }

  public final void clearHashTable(int hsize) {
    for(int i=0; i<hsize; ++i)
      hashKeys[i] = -1;
  }

  public final static int HASHSIZE = 5003;

  public final void resetAccumCount()
  {
    accumCount = 0;
  }

  public final void appendByte(byte c, OutputStream outs)
    throws IOException {
    accumBuffer[accumCount++] = c;
    // GIF sub-blocks hold at most 255 bytes; this flushes at 254.
    if (accumCount >= 254)
      flushBlock(outs);
  }

  public final void flushBlock(OutputStream outs)
    throws IOException
  {
    if (accumCount > 0) {
      // Each sub-block is a length byte followed by that many data bytes.
      outs.write(accumCount);
      outs.write(accumBuffer, 0, accumCount);
      accumCount=0;
    }
  }
}
