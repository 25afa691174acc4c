/*
 * Holds one movable picture element: a bitmap in `image`, placed at posX/posY and shown at width ×
 * height, built from an image, from a text editor or from a drawn line, rectangle or ellipse. Most
 * edits (crop, cut, scale, rotate, flip, gray, smooth) grab the current pixels and replace `image`
 * with a new ARGB buffer, often also changing the size or position fields that drawSprite later
 * reads. Text sprites copy their editor into `image` through setRendered or renderTextImage, and
 * shape sprites are redrawn from their stroke and colour fields by drawShape. A shadow is a second
 * Sprite kept in `shadow`: addShadow builds it, and drawSprite draws it before the sprite itself.
 * Because `image` is transient, writeObject and readObject carry its pixels as an int array after
 * the default fields.
 */
package unnamed;

import com.sun.jimi.core.filters.Flip;
import com.sun.jimi.core.filters.Smooth;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.View;

/**
 * A movable picture element. A sprite is built from an Image
 * (TYPE_IMAGE), from a text component (TYPE_TEXT) or from a drawn
 * shape (kind 3: line, 4: rectangle, 5: ellipse).
 */

public class Sprite extends Component implements Serializable {
	final public static int TYPE_TEXT = 1;
	final public static int TYPE_IMAGE = 2;
	final public static int ANCHOR_LEFT = 1;
	final public static int ANCHOR_RIGHT = 2;
	final public static int ANCHOR_TOP = 3;
	final public static int ANCHOR_BOTTOM = 4;
	final public static int ANCHOR_CENTER = 5;
	final public static int ANCHOR_FILL = 6;
	final public static int ANCHOR_NONE = 7;

	public int[] pixels = new int[10000];
	public String label;
	/**
	 * Stays 0 until a constructor sets it; isShape accepts 3, 4 and 5, isImage accepts only
	 * TYPE_IMAGE, and detachText turns a text sprite into TYPE_IMAGE.
	 */
	public int kind = 0;
	/**
	 * Top-left corner in drawing coordinates; crop and rotateInBox overwrite it with values
	 * relative to their rectangle or box rather than the old canvas.
	 */
	public int posX, posY;
	/**
	 * Displayed size; it may differ from the image's own size, because drawSprite scales by width
	 * / image width, and resizeToImage brings the two back together.
	 */
	public int width, height;
	/**
	 * Not serialized by default; readObject rebuilds it from the pixel array that writeObject
	 * appends.
	 */
	public transient BufferedImage image;
	/**
	 * On a shadow sprite, addShadow fills this with a copy of the owner's image data.
	 */
	public transient BufferedImage snapshot;
	/**
	 * Transient, so a deserialized sprite has no editor and renderTextImage then does nothing.
	 */
	public transient ShapeSource editor;
	public GlyphSource textPane;
	public String[] tokens;
	/**
	 * For lines, 6 runs from top left to bottom right; any other value runs from bottom left to
	 * top right.
	 */
	public int direction;
	/**
	 * Zero suppresses every outline below; the shape constructor also widens the bounds by half
	 * this value on each side.
	 */
	public int strokeWidth;
	public int arcSize;
	/**
	 * Picks the dash pattern in drawShape; a value matching none of its four cases keeps the
	 * short-dash pattern.
	 */
	public int dashStyle;
	public Color foreColor;
	public Color fillColor;

	/**
	 * Recorded by setRendered and renderTextImage; passing false to them is what rebuilds the
	 * image.
	 */
	public boolean rendered = false;
	public boolean antialias = true;
	public boolean filled;
	public boolean enabled = true;
	/**
	 * Both shadowed and a non-null shadow are needed before drawSprite draws a shadow;
	 * shadowActive decides whether renderTextImage also hands its buffer to the shadow.
	 */
	public boolean shadowed = false;
	public boolean shadowActive = true;
	/**
	 * Read from the shadow sprite, not the owner: addShadow stores it there, and drawSprite and
	 * renderTextImage read shadow.shadowAlpha.
	 */
	public int shadowAlpha;
	public int shadowDx, shadowDy;
	public Color shadowColor;
	public Sprite shadow = null;

	/**
	 * applyAlphaMask does nothing while this is false.
	 */
	public boolean alphaEnabled = false;

	public float scale;
	public int angle;


	/* Constructor 1: Create a sprite from an image
	 * After creating, its position is set to (x, y) and the sprite is labeled
	 */
	public Sprite(Image image, int x, int y, String label) {
		posX = x;
		posY = y;
		this.label = label;
		// Sizes are read with no observer, so the image must already be loaded; an unknown size of
		// -1 makes toBufferedImage's BufferedImage constructor throw.
		width = image.getWidth(null);
		height = image.getHeight(null);
		this.image = toBufferedImage(image);
		kind =TYPE_IMAGE;
	}



	/*
	 * Constructor 2: Create a sprite from an image
	 * After creating, its position is set to (x, y), the sprite is labeled
	 * and its enabled flag is set
	 */
	
	public Sprite(Image image, int x, int y, String label, boolean enabled) {
		posX = x;
		posY = y;
		this.label = label;
		this.enabled = enabled;
		width = image.getWidth(null);
		height = image.getHeight(null);
		this.image = toBufferedImage(image);
		kind =TYPE_IMAGE;
	}



	/*
	 * Constructor 3: Create a text sprite from a GlyphSource
	 * After creating, its position is set to (x, y) and the sprite is labeled
	 */
	
	public Sprite(GlyphSource textPane, int x, int y, String label) {
		posX = x;
		posY = y;
		this.label = label;
		this.kind = TYPE_TEXT;
		this.textPane = textPane;
		// Every key event on the pane calls resizeToText(true), so the sprite grows with the typed
		// text.
		this.textPane.addKeyListener( new FieldKeyListener() );

	}


	/* Constructor 4: Create a text sprite with a ShapeSource
	 * After creating, its position is set to (x, y) and the sprite is labeled
	 */
	
	public Sprite(ShapeSource pane, int x, int y, String label) {
		posX = x;
		posY = y;
		this.label = label;
		this.kind = TYPE_TEXT;
		this.editor = pane;
		// Every key event on the editor calls resizeToEditor, which sets width, height and the
		// editor's size.
		this.editor.addKeyListener( new TextKeyListener() );

	}

	/* Constructor 5: Create a shape sprite
	 * The bounds are widened by the stroke width and the shape is drawn into the image
	 */
  
	public Sprite(int kind, int x, int y, int width, int height, int direction, int strokeWidth, Color foreColor, Color fillColor, int dashStyle, int arcSize, boolean filled, String label) {
		// Integer halving: stroke 5 gives 2, so x 10, width 100 becomes posX 8, width 104; an odd
		// stroke's extra pixel is dropped.
		posX = x - strokeWidth / 2;
		posY = y - strokeWidth / 2;
		this.width = width + strokeWidth / 2 * 2;
		this.height = height + strokeWidth / 2 * 2;
		this.kind = kind;
		this.direction = direction;
		this.strokeWidth = strokeWidth;
		this.foreColor = foreColor;
		this.fillColor = fillColor;
		this.dashStyle = dashStyle;
		this.arcSize = arcSize;
		this.filled = filled;
		this.label = label;

		// The buffer matches the widened bounds, and drawShape at (0, 0) insets the outline by
		// half the stroke to fit inside it.
		BufferedImage image = new BufferedImage(this.width, this.height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();

		drawShape(g, 0, 0);

		this.image = image;

		g.dispose();

	}

	/*
	 * Paints the text pane into the sprite's image when rendering is switched off
	 */
	public final void setRendered(boolean rendered) {
		int cols, rows;

		// Only false rebuilds the image from the pane; true just records the flag.
		if (!rendered) {
			cols = textPane.getWidth();
			rows = textPane.getHeight();

			// Sized to the pane, outside the try, so a pane with zero width or height makes the
			// BufferedImage constructor throw out of this method.
			BufferedImage bufImage = new BufferedImage(cols, rows, BufferedImage.TYPE_INT_ARGB);

			Graphics2D g2 = bufImage.createGraphics();
			try {
				Color caretColor = textPane.getCaretColor(); // save it
				Color selectedTextColor = textPane.getSelectedTextColor();
				Color selectionColor = textPane.getSelectionColor();
				// Caret and selection are hidden and selected text painted in the normal
				// foreground so the captured image shows plain text; the saved colours are put
				// back afterwards.
				textPane.setCaretColor(new Color(0, 0, 0, 0)); // transparent until end of paint!
				textPane.setSelectionColor(new Color(0, 0, 0, 0));
				textPane.setSelectedTextColor(textPane.getForeground());

				textPane.painting = true;
				textPane.paint(g2);
				textPane.painting = false;

				textPane.setCaretColor(caretColor); // restore it
				textPane.setSelectionColor(selectionColor);
				textPane.setSelectedTextColor(selectedTextColor);


			} catch (Exception ee) {
				ee.printStackTrace();
			}

			// The sprite's size now follows the captured pane, replacing any earlier width and
			// height.
			image = bufImage;
			width = image.getWidth(null);
			height = image.getHeight(null);
		}
		this.rendered = rendered;
	}


	/**
	 * Lays out the editor's text into the sprite's image when rendering is
	 * switched off, and passes the image on to an active shadow
	 */
	public final void renderTextImage( boolean rendered) {

		int cols, rows;

		// With rendered true or no editor, only the flag changes; nothing is drawn.
		if (!rendered && editor != null) {
			// The document's zoom property is put at 1.0 before the editor's width and height are
			// read and the text is laid out.
			editor.getDocument().putProperty( "ZOOM_FACTOR", 1.0 );
			cols = editor.getWidth();
			rows = editor.getHeight();

			BufferedImage bufImage = new BufferedImage(cols, rows, BufferedImage.TYPE_INT_ARGB);

			bufImage.createGraphics();
			Graphics2D g2 = bufImage.createGraphics();
			g2.setColor(new Color(0, 0, 0));

			g2.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_SPEED);

			if (antialias)
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			else
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);



			// Saved before the try so the finally block can restore them even when layout throws.
			Color caretColor = editor.getCaretColor(); // save it
			Color selectedTextColor = editor.getSelectedTextColor();
			Color selectionColor = editor.getSelectionColor();
			// A different editor kit makes this cast throw before the try, so neither the flag nor
			// the image changes.
			TextEditorKit kit = (TextEditorKit) editor.getEditorKit();
			try {
				editor.setCaretColor(new Color(0, 0, 0, 0)); // transparent until end of paint!
				editor.setSelectionColor(new Color(0, 0, 0, 0));
				editor.setSelectedTextColor(editor.getForeground());

				kit.painting = true;

				String text = editor.getText();
				// With empty text, addAttribute throws IllegalArgumentException; the catch prints
				// it, the blank image is still used and the editor's colours are restored below.
				AttributedString attrs = new AttributedString(text);
				// Only the first paragraph's attributes are read, so its colour, family, size,
				// underline, bold and italic apply to the whole text.
				AttributeSet as = editor.getStyledDocument().getParagraphElement( 0 ).getAttributes();
				as = as.copyAttributes();

				editor.getGraphics();

				Color color = (Color) as.getAttribute( StyleConstants.Foreground );
				attrs.addAttribute( TextAttribute.FOREGROUND, color );
				attrs.addAttribute( TextAttribute.FAMILY, StyleConstants.getFontFamily( as ) );

				// getFontSize returns an int, while TextAttribute.SIZE takes a Float.
				attrs.addAttribute( TextAttribute.SIZE, (float) StyleConstants.getFontSize( as ) ) ;

				if( StyleConstants.isUnderline( as ) )
					attrs.addAttribute( TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON ) ;
				if( StyleConstants.isBold( as ) )
					attrs.addAttribute( TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD ) ;
				if( StyleConstants.isItalic( as ) )
					attrs.addAttribute( TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE ) ;

				// StyleConstants alignment values are 0 left, 1 centre, 2 right; the value
				// multiplies half the spare width below.
				int alignment = 0 ; //standard alignment left
				if( as.getAttribute( StyleConstants.Alignment ) != null )
					alignment = (Integer)(as.getAttribute( StyleConstants.Alignment ));

				AttributedCharacterIterator paragraph = attrs.getIterator();

				FontRenderContext frc = g2.getFontRenderContext() ;
				LineBreakMeasurer measurer = new LineBreakMeasurer( paragraph, frc ) ;

				Insets insets = editor.getInsets();
				// Running baseline position, starting at the top inset.
				int pos = insets.top;
				int winwidth = editor.getSize().width - insets.right - insets.left ;
				float breakWidth = winwidth ;
				float drawPosX = 0.0f;

				while( measurer.getPosition() < paragraph.getEndIndex() ) {
					// Lines break at the editor width minus its left and right insets, and after
					// each newline. Alignment 0, 1 and 2 put the line left, centred and right.
					int lineEnd = text.indexOf( '\n', measurer.getPosition() ) + 1;
					// indexOf returns -1 when no newline follows, giving 0 and so the text length
					// as the limit; for "ab\ncd" at position 0 the limit is 3, just after the
					// newline.
					TextLayout layout = measurer.nextLayout( breakWidth, lineEnd > 0 ? lineEnd : text.length(), false );
					drawPosX = (int)(insets.left + alignment * (breakWidth - layout.getVisibleAdvance()) / 2);
					// TextLayout.draw takes the baseline, so the ascent is added before drawing
					// and descent plus leading after, each truncated to whole pixels.
					pos = (int)(pos + layout.getAscent());
					layout.draw( g2, drawPosX, pos );
					pos = (int)(pos + (layout.getDescent()+layout.getLeading()));
				}

				// The editor is hidden only once layout succeeds; from then on the image stands
				// for the text.
				editor.setVisible(false);
			} catch (Exception ee) {
				ee.printStackTrace();
			} finally {
				// Runs on success and failure alike, so the editor's colours and the kit flag are
				// always put back and the Graphics released.
				kit.painting = false;
				editor.setCaretColor(caretColor); // restore it
				editor.setSelectionColor(selectionColor);
				editor.setSelectedTextColor(selectedTextColor);
				g2.dispose();
			}

			image = bufImage;


			// The shadow gets this same buffer; applyAlphaMask writes its alpha into a new copy,
			// so the sprite's own image keeps full opacity.
			if (shadowed && shadowActive) {
				shadow.image = bufImage;
				shadow.applyAlphaMask(shadow.shadowAlpha);
			}
			width = image.getWidth(null);
			height = image.getHeight(null);
		}
		this.rendered = rendered;
	}


	/* This method is called to get the sprite type*/
	public final int getKind() {
		return kind;
	}


	/* This method is called to draw the sprite */
	public final void drawSprite(Graphics2D g2d, ImageObserver ob, float scale) {
		// fx and fy stretch the image to the displayed size: width 200 over an image 100 wide
		// gives fx 2.
		float fx, fy;
		try {

			// Works on a copy so the scaling and hints below do not change the caller's Graphics.
			Graphics2D g = (Graphics2D) g2d.create();

			g.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_SPEED);
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			fx = (float) width / image.getWidth();
			fy = (float) height / image.getHeight();

			// The shadow is drawn first so the sprite paints over it.
			if ( shadow != null && shadowed) {

				// Text shadow: the colour is switched to shadowColor and rendered with
				// shadowActive true, which copies the buffer into the shadow; the colour is then
				// restored and rendered with shadowActive false. Reordering these steps would draw
				// the shadow or the text in the wrong colour.
				if (kind == TYPE_TEXT) {
					if (editor != null) {
						g.scale(fx, fy);

						StyledDocument doc = editor.getStyledDocument();
						AttributeSet as = doc.getParagraphElement( 0 ).getAttributes();
						as = as.copyAttributes();

						SimpleAttributeSet sas = new SimpleAttributeSet();
						sas.setResolveParent( as );

						Color textColor = (Color) as.getAttribute( StyleConstants.Foreground );
						StyleConstants.setForeground( sas, shadowColor );
						// With replace true and sas resolving to the copied first-paragraph
						// attributes, only the foreground differs from what the paragraph had.
						doc.setParagraphAttributes(1, editor.getText().length(), sas, true);

						shadowActive = true;
						renderTextImage(false);
						// Inside the scaled Graphics, posX / fx lands back on posX, while the
						// shadow offsets are multiplied by fx.
						g.drawImage(shadow.image, (int) (posX / fx) + shadowDx, (int) (posY / fy) + shadowDy, ob);
						// The text itself is scaled below, as any image.
						g.scale(1 / fx, 1 / fy);

						StyleConstants.setForeground( sas, textColor );
						if( doc != null )
							doc.setParagraphAttributes(1, editor.getText().length(), sas, true);

						shadowActive = false;
						renderTextImage(false);
					}

				}
				else {
					// Rebuilt on every draw from this sprite's shape and shadowColor, using the
					// alpha kept on the shadow sprite, and drawn unscaled.
					shadow.image = applyAlpha(shadow.shadowAlpha);
					g.drawImage(shadow.image, posX + shadowDx, posY + shadowDy, ob);
				}

			}

			// Shapes are always redrawn at the current width and height instead of scaling their
			// image, so they stay sharp at any size.
			if (fx == 1 && fy == 1) {
				if (isShape())
					drawShape(g, posX, posY);
				else
					g.drawImage(image, posX, posY, ob);
			} else {
				if (isShape())
					drawShape(g, posX, posY);
				else {
					g.scale(fx, fy);
					// Dividing by the scale keeps the on-screen corner at posX: posX 100 with fx 2
					// draws at 50 in scaled space.
					g.drawImage(image, (int) (posX / fx), (int) (posY / fy), ob);
				}
			}

			g.dispose();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	// Draws the shape (kind 3: line, 4: rectangle, 5: ellipse) at (x, y)
	public final void drawShape(Graphics2D g, int x, int y) {
		// Starting pattern, kept when dashStyle matches none of the cases below.
		float[] dash = DashStyleRenderer.PATTERN_SHORT_DASH;

		if (antialias)
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		else
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);

		switch (dashStyle) {
		case DashStyleRenderer.STYLE_DASHED:
			dash = DashStyleRenderer.PATTERN_SHORT_DASH;
			break;
		case DashStyleRenderer.STYLE_DOTTED:
			dash = DashStyleRenderer.PATTERN_DOT;
			break;
		case DashStyleRenderer.STYLE_LONG_DASH:
			dash = DashStyleRenderer.PATTERN_LONG_DASH;
			break;
		case DashStyleRenderer.STYLE_DASH_DOT:
			dash = DashStyleRenderer.PATTERN_DASH_DOT;
			break;
		}

		// With zero stroke the Graphics keeps its current stroke, and every outline below is
		// skipped anyway.
		if (strokeWidth > 0)
			g.setStroke(new BasicStroke(
			                strokeWidth,
			                BasicStroke.CAP_SQUARE,
			                BasicStroke.JOIN_MITER, 1,
			                dash,
			                1.0f));

		// Offsets keep a thick outline inside the widened bounds: width 104 with stroke 5 draws
		// from x + 2 over 99 pixels.
		int halfStroke = strokeWidth / 2;
		if (kind == 3) {
			g.setColor(foreColor);
			if (strokeWidth > 0) {
				// direction 6 draws the line from top left to bottom right
				if (direction == 6)
					g.drawLine(x + halfStroke, y + halfStroke, width - 1 + x - halfStroke * 2, height - 1 + y - halfStroke * 2);
				else
					g.drawLine(x + halfStroke, height - 1 + y - halfStroke * 2, width - 1 + x - halfStroke * 2, y + halfStroke);
			}
		} else if (kind == 4) {
			// Fill first so the outline paints over its edge.
			if (filled) {
				g.setColor(fillColor);
				g.fillRoundRect(x + halfStroke, y + halfStroke, width - 1 - halfStroke * 2, height - 1 - halfStroke * 2, arcSize, arcSize);
			}
			g.setColor(foreColor);
			if (strokeWidth > 0)
				g.drawRoundRect(x + halfStroke, y + halfStroke, width - 1 - halfStroke * 2, height - 1 - halfStroke * 2, arcSize, arcSize);
		} else if (kind == 5) {
			if (filled) {
				g.setColor(fillColor);
				g.fillOval(x + halfStroke, y + halfStroke, width - 1 - halfStroke * 2, height - 1 - halfStroke * 2);
			}
			g.setColor(foreColor);
			if (strokeWidth > 0)
				g.drawOval(x + halfStroke, y + halfStroke, width - 1 - halfStroke * 2, height - 1 - halfStroke * 2);
		}


		// Only the antialias hint is reset here; stroke and colour stay as set above.
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
	}




	// Method to add a shadow to this sprite
	public final void addShadow(int offX, int offY, Color color, int alpha) {
		// Without an image nothing changes and shadowed stays false.
		if ( image == null ) return;

		// Must come before applyAlpha, which draws the silhouette in shadowColor.
		shadowColor = color;
		shadowDx = offX;
		shadowDy = offY;

		BufferedImage shadowImage = applyAlpha(alpha);

		// The shadow is an ordinary image sprite; drawSprite still places it from the owner's
		// position plus the offsets, not from its own posX and posY.
		shadow = new Sprite(shadowImage, (posX + shadowDx), (posY + shadowDy), "");
		shadow.shadowAlpha = alpha;
		// setData is clipped to this width × height buffer, so a larger image is cut off at its
		// right and bottom edges.
		BufferedImage snap = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

		shadow.snapshot = snap;
		shadow.snapshot.setData(image.getData());
		shadowed = true;
	}


	// Method to remove a shadow
	public final void removeShadow() {
		// Clearing either field is enough to stop drawSprite drawing a shadow.
		shadow = null;
		shadowed = false;
	}


	public final Point getPosition() {
		Point p = new Point();
		p.setLocation( posX, posY );
		return p;
	}


	public final void setPosition( Point p ) {
		posX = (int)p.getX();
		posY = (int)p.getY();
	}


	public final void setAntialias(boolean antialias) {
		this.antialias = antialias;
		// The editor gets the same flag so its own painting matches the sprite.
		if (editor != null)	editor.antiAlias = antialias;
	}


	/**
	 * Keeps the part of the sprite that overlaps the rectangle and returns true; without an
	 * overlap it returns false and nothing changes.
	 */
	public final boolean crop(Rectangle rect) {
		int x1, y1, x2, y2;

		x1 = (int) rect.getX();
		y1 = (int) rect.getY();
		x2 = (int) rect.getX() + (int) rect.getWidth() - 1;
		y2 = (int) rect.getY() + (int) rect.getHeight() - 1;
		int xi1, yi1, xi2, yi2;
		int xf1, yf1;
		int xf2, yf2;
		int wi, hi;

		xi1 = posX;
		yi1 = posY;
		xi2 = posX + width - 1;
		yi2 = posY + height - 1;

		// Overlap in canvas coordinates: the left and top edges are the larger of sprite and
		// rectangle, and xf2/yf2 record where the sprite starts relative to the rectangle.
		if (xi1 < x1) {
			xf1 = x1;
			xf2 = 0;
		} else {
			xf1 = xi1;
			xf2 = posX - x1;
		}

		if (yi1 > y1) {
			yf1 = yi1;
			yf2 = posY - y1;
		} else {
			yf1 = y1;
			yf2 = 0;
		}

		if (xi2 < x2)
			x2 = xi2;

		if (yi2 < y2)
			y2 = yi2;

		// Canvas coordinates become image coordinates: sprite at 10 with width 50 and rectangle
		// 30..129 gives columns 20..49, width 30.
		xi1 = xf1 - posX;
		xi2 = x2 - posX;
		yi1 = yf1 - posY;
		yi2 = y2 - posY;
		wi = xi2 - xi1 + 1;
		hi = yi2 - yi1 + 1;

		// A sprite wholly outside the rectangle gives a width or height of zero or less here.
		if (wi > 0 && hi > 0) {
			int[] pixelBuffer = new int[wi * hi];

			PixelGrabber getter = new PixelGrabber(image, xi1, yi1, wi, hi, pixelBuffer, 0, wi);
			try {
				getter.grabPixels();
			} catch (InterruptedException ex) {
			}

			Canvas c = new Canvas();
			this.image = toBufferedImage(c.createImage(new MemoryImageSource(wi, hi, pixelBuffer, 0, wi)));

			// The cropped sprite is placed relative to the rectangle's top-left, so it starts at 0
			// when it began left of or above the rectangle.
			posX = xf2;
			posY = yf2;
			width = wi;
			height = hi;
			return true;
		} else
			return false;


	}


	public final Image maskToImage(ImageMask mask) {

		// The mask has its own size, which may differ from the sprite's.
		int wm = mask.getWidth();
		int hm = mask.getHeight();
		int[] mpixels = mask.getPixels();
		int maxX = Integer.MIN_VALUE;
		int maxY = Integer.MIN_VALUE;
		int minX = Integer.MAX_VALUE;
		int minY = Integer.MAX_VALUE;



		// After this loop maxX and maxY hold the largest marked column and row, and minX and minY
		// the smallest. Marks in columns 3 to 7 give maxX = 7, minX = 3 and w = 5.
		for (int y = 0; y <= hm - 1; y++) {
			for (int x = 0; x <= wm - 1; x++) {
				if (mpixels[y * wm + x] == 1) {
					if (maxX < x) maxX = x;
					if (minX > x) minX = x;
					if (maxY < y) maxY = y;
					if (minY > y) minY = y;
				}
			}
		}

		Canvas c = new Canvas();
		int initialTransparentColor = 0;
		int w = maxX - minX + 1;
		int h = maxY - minY + 1;
		int[] pix = new int[w * h];
		// Pixels are read from the image returned by the mask's applyTo, not from the raw sprite
		// image.
		BufferedImage scaled = mask.applyTo(image);

		PixelGrabber pg = new PixelGrabber(scaled, minX, minY, w, h, pix, 0, w);
		try {
			pg.grabPixels();
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}


		// Pixels inside the bounding box but outside the marked set become 0, fully transparent in
		// ARGB.
		for (int y = 0; y <= h - 1; y++) {
			for (int x = 0; x <= w - 1; x++) {
				if (mpixels[(y + minY) * wm + x + minX] != 1)
					pix[y * w + x] = initialTransparentColor;
			}
		}

		return c.createImage(new MemoryImageSource(w, h, pix, 0, w));
	}


	// Converts a Flood Fill View to an Image
	public final Image maskToImage(FloodFillView ff) {

		int x = 0;
		int y = 0;
		int maxX = Integer.MIN_VALUE;
		int maxY = Integer.MIN_VALUE;
		int minX = Integer.MAX_VALUE;
		int minY = Integer.MAX_VALUE;

		// Scans the sprite's displayed width × height and asks the view which pixels are marked.
		for (y = 0; y <= height - 1; y++) {
			for (x = 0; x <= width - 1; x++) {
				if (ff.isMarked(x, y)) {
					if (maxX < x) maxX = x;
					if (minX > x) minX = x;
					if (maxY < y) maxY = y;
					if (minY > y) minY = y;
				}
			}
		}

		Canvas c = new Canvas();
		int w = maxX - minX + 1;
		int h = maxY - minY + 1;
		int[] pix = new int[w * h];

		// Unlike the mask version, pixels come straight from the sprite's own image.
		PixelGrabber pg = new PixelGrabber(image, minX, minY, w, h, pix, 0, w);
		try {
			pg.grabPixels();
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}

		for (y = 0; y <= h - 1; y++) {
			for (x = 0; x <= w - 1; x++) {
				if (!ff.isMarked(x + minX, y + minY))
					pix[y * w + x] = 0;
			}
		}

		return c.createImage(new MemoryImageSource(w, h, pix, 0, w));
	}


	/**
	 * Same overlap rules as crop, but returns a copy and leaves the sprite unchanged; gives null
	 * when nothing overlaps.
	 */
	public final Image cropToImage(Rectangle rect) {
		int x1, y1, x2, y2;

		x1 = (int) rect.getX();
		y1 = (int) rect.getY();
		x2 = (int) rect.getX() + (int) rect.getWidth() - 1;
		y2 = (int) rect.getY() + (int) rect.getHeight() - 1;
		int xi1, xi2, yi1, yi2;
		int xf1, yf1;
		int wi, hi;

		xi1 = posX;
		xi2 = posX + width - 1;
		yi1 = posY;
		yi2 = posY + height - 1;

		if (xi1 < x1) {
			xf1 = x1;
		} else {
			xf1 = xi1;
		}

		if (yi1 > y1) {
			yf1 = yi1;
		} else {
			yf1 = y1;
		}

		if (xi2 < x2)
			x2 = xi2;

		if (yi2 < y2)
			y2 = yi2;

		xi1 = xf1 - posX;
		xi2 = x2 - posX;
		yi1 = yf1 - posY;
		yi2 = y2 - posY;
		wi = xi2 - xi1 + 1;
		hi = yi2 - yi1 + 1;

		if (wi > 0 && hi > 0) {
			int[] pix = new int[wi * hi];

			PixelGrabber pg = new PixelGrabber(image, xi1, yi1, wi, hi, pix, 0, wi);
			try {
				pg.grabPixels();
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}

			Canvas c = new Canvas();

			return c.createImage(new MemoryImageSource(wi, hi, pix, 0, wi));
		} else
			return null;


	}


	public final BufferedImage toBufferedImage(Image image) {
		// Always returns a new ARGB buffer; the source size is read with no observer, so it must
		// already be known.
		BufferedImage bufImage = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = bufImage.createGraphics();
		g2.drawImage(image, 0, 0, null);
		g2.dispose();
		return bufImage;
	}


	/**
	 * Pixels whose red, green and blue match, whatever their alpha, become 0, fully transparent.
	 */
	public final void replaceColor(int oldRed, int oldGreen, int oldBlue) {
		int[] pixelBuffer = new int[width * height];
		int transArgb = 0;
		Canvas c = new Canvas();
		PixelGrabber pg = new PixelGrabber(image, 0, 0, width, height, pixelBuffer, 0, width);
		try {
			pg.grabPixels();
		} catch (Exception e) {
			e.printStackTrace();
		}

		for (int i = 0; i < pixelBuffer.length; i++) {
			int pixel = pixelBuffer[i];
			// Channel split of ARGB: 0xFF336699 gives red 0x33, green 0x66, blue 0x99.
			int r = (pixel >> 16) & 0xff;
			int g = (pixel >> 8) & 0xff;
			int b = pixel & 0xff;
			if (r == oldRed && b == oldBlue && g == oldGreen)
				pixelBuffer[i] = transArgb;
			image = toBufferedImage(c.createImage(new MemoryImageSource(width, height, pixelBuffer, 0, width)));

		}

	}


	// Cuts the pixels marked in the flood fill mask out of the sprite and returns them as an image
	public final Image cutMask(FloodFillView ff) {
		// Marked pixels move into the returned image, sized to their bounding box, and become 0 in
		// the sprite; unmarked cells of the box stay 0 in the result.
		int transparentColor = 0;
		int maxX = Integer.MIN_VALUE;
		int maxY = Integer.MIN_VALUE;
		int minX = Integer.MAX_VALUE;
		int minY = Integer.MAX_VALUE;

		for (int y = 0; y <= height - 1; y++) {
			for (int x = 0; x <= width - 1; x++) {
				if (ff.isMarked(x, y)) {
					if (maxX < x) maxX = x;
					if (minX > x) minX = x;
					if (maxY < y) maxY = y;
					if (minY > y) minY = y;
				}
			}
		}

		Canvas c = new Canvas();
		int h = maxY - minY + 1;
		int w = maxX - minX + 1;
		int[] pix = new int[h * w];
		int[] allPixels = new int[width * height];
		try {
			new PixelGrabber(image, 0, 0, width, height, allPixels, 0, width).grabPixels();
		} catch (InterruptedException ex) {
		}

		for (int y = minY; y <= minY + h - 1; y++) {
			for (int x = minX; x <= minX + w - 1; x++) {
				if (ff.isMarked(x, y)) {
					pix[(y - minY) * w + x - minX] = allPixels[y * width + x];
					allPixels[y * width + x] = transparentColor;
				}
			}
		}

		// The sprite keeps its width and height, with holes where the cut pixels were.
		image = toBufferedImage(c.createImage(new MemoryImageSource(width, height, allPixels, 0, width)));
		return c.createImage(new MemoryImageSource(w, h, pix, 0, w));
	}


	// Cuts the pixels marked in the mask out of the sprite and returns them as an image
	public final Image cutMask(ImageMask mask) {
		int[] mpixels = mask.getPixels();
		int transparentColor = 0;
		int maxX = Integer.MIN_VALUE;
		int maxY = Integer.MIN_VALUE;
		int minX = Integer.MAX_VALUE;
		int minY = Integer.MAX_VALUE;

		for (int y = 0; y <= height - 1; y++) {
			for (int x = 0; x <= width - 1; x++) {
				// The mask is indexed with the sprite's width as its row length, so it must hold
				// at least width × height entries laid out that way.
				if (mpixels[y * width + x] == 1) {
					if (maxX < x) maxX = x;
					if (minX > x) minX = x;
					if (maxY < y) maxY = y;
					if (minY > y) minY = y;
				}
			}
		}

		Canvas c = new Canvas();
		int h = maxY - minY + 1;
		int w = maxX - minX + 1;
		int[] pix = new int[h * w];
		int[] allPixels = new int[width * height];
		try {
			new PixelGrabber(image, 0, 0, width, height, allPixels, 0, width).grabPixels();
		} catch (InterruptedException ex) {
		}

		for (int y = minY; y <= minY + h - 1; y++) {
			for (int x = minX; x <= minX + w - 1; x++) {
				if (mpixels[y * width + x] == 1) {
					pix[(y - minY) * w + x - minX] = allPixels[y * width + x];
					allPixels[y * width + x] = transparentColor;
				}
			}
		}

		image = toBufferedImage(c.createImage(new MemoryImageSource(width, height, allPixels, 0, width)));
		return c.createImage(new MemoryImageSource(w, h, pix, 0, w));
	}


	// Returns the part of the sprite inside the rectangle and clears it in the sprite
	public final Image copyRegion(Rectangle rect) {
		int x1, y1, x2, y2;
		Image region;
		x1 = (int) rect.getX();
		y1 = (int) rect.getY();
		x2 = (int) rect.getX() + (int) rect.getWidth() - 1;
		y2 = (int) rect.getY() + (int) rect.getHeight() - 1;
		int xi1, xi2, yi1, yi2;
		int xf1, yf1;
		int wi, hi;

		xi1 = posX;
		xi2 = posX + width - 1;
		yi1 = posY;
		yi2 = posY + height - 1;

		// Same overlap calculation as crop; the cleared area below uses the resulting image
		// coordinates.
		if (xi1 < x1) {
			xf1 = x1;
		} else {
			xf1 = xi1;
		}

		if (yi1 > y1) {
			yf1 = yi1;
		} else {
			yf1 = y1;
		}

		if (xi2 < x2)
			x2 = xi2;

		if (yi2 < y2)
			y2 = yi2;

		xi1 = xf1 - posX;
		xi2 = x2 - posX;
		yi1 = yf1 - posY;
		yi2 = y2 - posY;
		wi = xi2 - xi1 + 1;
		hi = yi2 - yi1 + 1;
		if (wi > 0 && hi > 0) {
			int[] pixelBuffer = new int[wi * hi];
			int x, y;

			PixelGrabber pg = new PixelGrabber(image, xi1, yi1, wi, hi, pixelBuffer, 0, wi);
			try {
				pg.grabPixels();
			} catch (InterruptedException ex) {
			}

			Canvas c = new Canvas();

			region = c.createImage(new MemoryImageSource(wi, hi, pixelBuffer, 0, wi));

			int transparentColor = 0;
			int pixelBuffer2[] = new int[width * height];
			PixelGrabber pg2 = new PixelGrabber(image, 0, 0, width, height, pixelBuffer2, 0, width);

			try {
				pg2.grabPixels();
			} catch (InterruptedException ex) {
			}

			// Only the copied rectangle is cleared; the rest of the sprite keeps its pixels and
			// its size.
			for (y = yi1; y <= yi2; y++)
				for (x = xi1; x <= xi2; x++)
					pixelBuffer2[y * width + x] = transparentColor;

			image = toBufferedImage(c.createImage(new MemoryImageSource(width, height, pixelBuffer2, 0, width)));

			return region;
		} else
			return null;


	}



	public final void scale(double xPercent, double yPercent, int interpolationPolicy, boolean hold) {

		if (isShape()) {
			// Percent values, rounded to the nearest pixel: 150 turns width 200 into 300. A result
			// below one pixel makes the BufferedImage constructor throw when the image is rebuilt.
			width = (int) Math.round(width * (xPercent / 100));
			height = (int) Math.round(height * (yPercent / 100));
			refreshImage();
		} else {
			// The current image is first drawn unscaled into a buffer of the displayed size, so
			// that size is what gets scaled.
			BufferedImage im = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2 = im.createGraphics();
			g2.drawImage(image, 0, 0, null);
			AffineTransform affine = new AffineTransform();
			affine.scale(xPercent / 100, yPercent / 100);
			width = (int) Math.round(width * (xPercent / 100));
			height = (int) Math.round(height * (yPercent / 100));

			BufferedImage im2 = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			// interpolationPolicy is one of AffineTransformOp's TYPE_ constants.
			AffineTransformOp scaleOp = new AffineTransformOp(affine, interpolationPolicy);

			scaleOp.filter(im, im2);
			image = im2;
		}

		// Without hold the position scales too, as if the whole canvas were zoomed about its
		// origin: posX 40 at 150% becomes 60, truncated rather than rounded.
		if (!hold) {
			posX = (int) (posX * (xPercent / 100));
			posY = (int) (posY * (yPercent / 100));
		}
	}




	// Rotates the image; direction 2 turns by +angle, any other value by -angle
	public final void rotate(int angle, int direction) {
		double radians;

		if (direction == 2)
			radians = Math.toRadians(angle);
		else
			radians = Math.toRadians(-angle);

		final BufferedImage im = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = im.createGraphics();
		g2.drawImage(image, 0, 0, null);

		// Bounding box of the turned rectangle plus 2 pixels: 100 × 50 at 90 degrees gives 52 ×
		// 102.
		double newWidth = Math.abs(height * Math.sin(radians)) + Math.abs(width * Math.cos(radians)) + 2.0;
		double newHeight = Math.abs(height * Math.cos(radians)) + Math.abs(width * Math.sin(radians)) + 2.0;

		final AffineTransform affineTransform = new AffineTransform();
		// The rotation, about the old centre, is applied first, then the shift by half the growth
		// centres the result in the larger box.
		affineTransform.preConcatenate(new AffineTransform(1.0, 0.0, 0.0, 1.0, (newWidth - width) / 2.0, (newHeight - height) / 2.0));
		affineTransform.rotate(radians, width / 2, height / 2);


		BufferedImage im2 = new BufferedImage((int) newWidth, (int) newHeight, BufferedImage.TYPE_INT_ARGB);
		final AffineTransformOp affineTransformOp = new AffineTransformOp(affineTransform, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
		affineTransformOp.filter(im, im2);

		// posX and posY are unchanged, so the enlarged image extends right and down from the same
		// corner.
		image = im2;
		height = (int) newHeight;
		width = (int) newWidth;
	}



	// Rotates the image inside a newWidth x newHeight box and trims it to its non-transparent
	// pixels
	public final void rotateInBox(int angle, int direction, int width, int height, int newWidth, int newHeight) {
		// The width and height parameters hide the fields of the same name within this method.
		double radians;

		if (direction == 2)
			radians = Math.toRadians(angle);
		else
			radians = Math.toRadians(-angle);

		BufferedImage im = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = im.createGraphics();
		// The image is drawn at the sprite's position inside a width × height box, so the box is
		// in the same coordinates as posX and posY.
		g2.drawImage(image, posX, posY, null);

		AffineTransform affine = new AffineTransform();
		affine.preConcatenate(new AffineTransform(1, 0, 0, 1, (newWidth - width) / 2, (newHeight - height) / 2));
		affine.rotate(radians, width / 2, height / 2);

		BufferedImage im2 = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_ARGB);
		AffineTransformOp rotateOp = new AffineTransformOp(affine, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);


		rotateOp.filter(im, im2);
		PixelGrabber pg;
		int[] pixelBuffer2 = new int[newWidth * newHeight];
		int x, y;
		int transparentColor = 0;
		int xMax = Integer.MIN_VALUE;
		int yMax = Integer.MIN_VALUE;
		int xMin = Integer.MAX_VALUE;
		int yMin = Integer.MAX_VALUE;

		try {
			pg = new PixelGrabber(im2, 0, 0, newWidth, newHeight, pixelBuffer2, 0, newWidth);
			pg.grabPixels();
		} catch (InterruptedException ex) {}


		// Bounding box of every pixel whose ARGB value is not 0.
		for (y = 0; y <= newHeight - 1; y++) {
			for (x = 0; x <= newWidth - 1; x++) {
				if (pixelBuffer2[y * newWidth + x] != transparentColor) {
					if (xMax < x) xMax = x;
					if (xMin > x) xMin = x;
					if (yMax < y) yMax = y;
					if (yMin > y) yMin = y;
				}
			}
		}

		int wi = xMax - xMin + 1;
		int hi = yMax - yMin + 1;

		Canvas c = new Canvas();

		this.height = hi;
		this.width = wi;


		try {
			// The trimmed box is never larger than the full buffer, so the same array can hold it.
			pg = new PixelGrabber(im2, xMin, yMin, wi, hi, pixelBuffer2, 0, wi);
			pg.grabPixels();
		} catch (InterruptedException ex) {}

		image = toBufferedImage(c.createImage(new MemoryImageSource(wi, hi, pixelBuffer2, 0, wi)));

		// The new position is relative to the newWidth x newHeight box.
		posX = xMin;
		posY = yMin;
	}




	/**
	 * Width and height are reset to the image's real size before flipping, so any displayed scale
	 * is lost.
	 */
	public final void flip(int direction) {
		ImageProducer prod = image.getSource();
		Flip flip = new Flip(prod, direction);
		FilteredImageSource source = new FilteredImageSource(prod, flip);
		width = image.getWidth(null);
		height = image.getHeight(null);
		image = toBufferedImage(new Canvas().createImage(source));
	}




	public final void toGray() {
		BufferedImage im = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = im.createGraphics();
		g2.drawImage(image, 0, 0, null);
		// The image is drawn unscaled into a buffer of the displayed size, which the conversion
		// result then replaces.
		ColorConvertOp op = new ColorConvertOp(ColorSpace.getInstance(ColorSpace.CS_GRAY), null);
		image = op.filter(im, null);
	}


	// Fit the image to the sprite's size
	public final void resizeToImage() {
		if (image == null)
			return;
		float xPercent, yPercent;

		int w = image.getWidth();
		int h = image.getHeight();
		// Worked case: width 300 over an image 200 wide gives 150%; width is set back to 200 and
		// scale brings it to 300, with hold keeping the position.
		if ( w != width || h != height ) {

			// Shapes are simply redrawn at the stored size instead of being resampled.
			if (kind == 4 || kind == 3 || kind == 5) {
				refreshImage();
			} else {
				xPercent = (float) width / (float) w;
				xPercent *= 100;
				yPercent = (float) height / (float) h;
				yPercent *= 100;

				width = w; // scale from the image's current size
				height = h;

				scale(xPercent, yPercent, AffineTransformOp.TYPE_BILINEAR, true);
			}
		}
	}



	// Paints a square (style 1) or round (style 0) dot; a fully transparent color erases
	public final void drawDot(int x, int y, int size, int style, Color aColor) {
		// Draws straight into the image, so x and y are image coordinates, not canvas coordinates;
		// a style other than 0 or 1 draws nothing.
		Graphics2D g2 = image.createGraphics();

		if (aColor.getAlpha() == 0) { // erase instead of paint
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.CLEAR, 0.0f));
			g2.setPaint(aColor);
		} else
			g2.setColor(aColor);

		if (style == 1)
			g2.fillRect(x - (size / 2), y - (size / 2), size, size);

		if (style == 0) {
			g2.fillArc(x - (size / 2), y - (size / 2), size, size, 0, 360);
			g2.clipRect(x - (size / 2), y - (size / 2), size, size);
		}

		g2.dispose();
	}




	/**
	 * The current image, such as one captured by setRendered, stays as the sprite's picture, and
	 * applyAlpha then treats it as an image.
	 */
	public final void detachText() {
		textPane = null;
		kind = TYPE_IMAGE;
	}



	/**
	 * Redraws a shape at the current width and height; for other kinds drawShape draws nothing, so
	 * the image becomes blank, and a zero size throws.
	 */
	public final void refreshImage() {

		BufferedImage im = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = im.createGraphics();

		this.drawShape(g2, 0, 0);
		image = im;

		g2.dispose();
	}


	public final boolean isShape() {
		if (kind == 3 || kind == 4 || kind == 5)
			return true;
		else return false;
	}


	public final boolean isImage() {
		if (kind == TYPE_IMAGE)
			return true;
		else return false;
	}


	public final String getLabel() {
		return label;
	}



	/* Write a Sprite on a stream
	* Called by ObjectOutputStream
	*/
	private final void writeObject(ObjectOutputStream out) throws IOException {

		// Order matters: default fields, then width, height and the pixel array, which readObject
		// reads back in the same order.
		int[] pixelBuffer = new int[width * height];
		out.defaultWriteObject();
		// Grabs a width × height rectangle from the image's top-left, so the stored pixels follow
		// the displayed size, not the image's own.
		PixelGrabber grab = new PixelGrabber(image, 0, 0, width, height, pixelBuffer, 0, width);
		try {
			grab.grabPixels();
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
		out.writeInt(width);
		out.writeInt(height);
		out.writeObject(pixelBuffer);
		out.flush();
	}



	/* Read a sprite from a stream
	 * Called by the ObjectInputStream
	 */
	private final void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {

		in.defaultReadObject();
		width = in.readInt();
		height = in.readInt();
		int[] pixelBuffer = (int[]) in.readObject();
		Canvas c = new Canvas();
		// The image is rebuilt at the stored width and height from the pixels written by
		// writeObject.
		image = toBufferedImage(c.createImage(new MemoryImageSource(width, height, pixelBuffer, 0, width)));
	}



	// Resize a component for text
	public final void resizeToText( boolean compoundWorkAround ) {
		int wl, hl;

		// The root view is laid out at 5000 × 5000 before its preferred spans are read.
		View root = textPane.getUI().getRootView( textPane );
		root.setSize( 5000f, 5000f ) ;


		// getGraphics returns null for a component that is not displayable, so the pane must be on
		// screen when this runs.
		Graphics2D g2 = (Graphics2D) textPane.getGraphics();
		FontRenderContext frc = g2.getFontRenderContext();
		// Margins of one wide character and one line with ascenders and descenders are added to
		// the text's preferred size.
		wl = (int)textPane.getFont().getStringBounds( "W", frc ).getWidth();
		hl = (int)textPane.getFont().getStringBounds( "TWygpg", frc ).getHeight();
		g2.dispose();

		if (compoundWorkAround) {
			wl *= 2;
			hl *= 2;
		}

		width = (int) (root.getPreferredSpan(  View.X_AXIS ) + wl);
		height = (int) (root.getPreferredSpan(  View.Y_AXIS ) + hl);

		textPane.setSize( width, height );
	}



	// Resize a component for text; the flag is not used here
	public final void resizeToEditor( boolean compoundWorkAround ) {
		int wl, hl;

		View root = editor.getUI().getRootView( editor );
		root.setSize( 5000f, 5000f ) ;


		// As with the text pane, the editor must be displayable for getGraphics to return a
		// Graphics.
		Graphics2D g2 = (Graphics2D) editor.getGraphics();
		FontRenderContext frc = g2.getFontRenderContext();
		wl = (int)editor.getFont().getStringBounds( "W", frc ).getWidth();
		hl = (int)editor.getFont().getStringBounds( "TWygpg", frc ).getHeight();
		g2.dispose();

		height = (int)(root.getPreferredSpan(  View.Y_AXIS ) + hl);
		width = (int)(root.getPreferredSpan(  View.X_AXIS ) + wl);

		editor.setSize( width, height );
	}


	public final void smooth( int coefficient ) {
		ImageProducer prod = image.getSource();
		// The coefficient is handed to the Smooth filter as is, and the filtered result replaces
		// the image.
		Smooth filter = new Smooth( prod, coefficient );
		FilteredImageSource source = new FilteredImageSource( prod, filter);
		image = toBufferedImage( createImage( source ) );
	}


	// Builds the shadow image: the sprite's outline in the shadow color with the given alpha
	public final BufferedImage applyAlpha(int alpha) {

		// Builds a silhouette of the sprite in shadowColor, then gives every drawn pixel the
		// requested alpha.
		BufferedImage imageShadow = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		WritableRaster oldImageRaster;


		Graphics2D g2 = imageShadow.createGraphics();
		g2.setColor(shadowColor);

		int halfStroke = strokeWidth / 2;

		// Text returns its image unchanged and ignores alpha; an image becomes a solid rectangle
		// of its full size.
		if (kind == TYPE_TEXT )
			return image;
		else if (kind == TYPE_IMAGE)
			g2.fillRect(0, 0, image.getWidth(), image.getHeight());

		else if (kind == 4) {
			// Rectangles ignore arcSize and stroke width here; an unfilled one gets a 1-pixel
			// outline.
			if (filled)
				g2.fillRect(0, 0, image.getWidth(), image.getHeight());
			else
				g2.drawRect(0, 0, image.getWidth() - 1, image.getHeight() - 1);
		} else if (kind == 5) {
			if (filled)
				g2.fillOval(0, 0, width - 1 - halfStroke * 2, height - 1 - halfStroke * 2);
			if (strokeWidth > 0)
				g2.drawOval(0, 0, width - 1 - halfStroke * 2, height - 1 - halfStroke * 2);
		}

		else if (kind == 3) {
			if (strokeWidth > 0) {
				if (direction == 6)
					g2.drawLine(halfStroke, halfStroke, width - 1 - halfStroke * 2, height - 1 - halfStroke * 2);
				else
					g2.drawLine(halfStroke, height - 1 - halfStroke * 2, width - 1 - halfStroke * 2, halfStroke);
			}
		}



		BufferedImage imageAlpha = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

		try {
			// copyData into imageAlpha's raster returns that raster, so the alpha changes below
			// end up in the returned image.
			oldImageRaster = imageShadow.copyData(imageAlpha.getRaster());
		} catch (Exception ex) {
			oldImageRaster = null;
		}
		if (oldImageRaster != null) {

			int[] pixel = new int[4];
			int y = 0;
			int x = 0;
			for (y = 0; y <= height - 1; y++) {


				for (x = 0; x <= width - 1; x++) {
					pixel = oldImageRaster.getPixel(x, y, pixel);

					// Only drawn pixels change: alpha 128 makes them half transparent, and fully
					// transparent pixels stay so.
					if (pixel[3] != 0) {
						pixel[3] = alpha;
						oldImageRaster.setPixel(x, y, pixel);
					}
				}
			}
		}

		g2.dispose();
		return imageAlpha;
	}


	/**
	 * Sets the alpha of every non-transparent pixel of the image,
	 * if alphaEnabled is set; used on the shadow sprite
	 */
	public final void applyAlphaMask(int alpha) {
		if (alphaEnabled) {
			BufferedImage shadowBufferedImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
			// The copy receives the alpha change, so a buffer shared with the owning text sprite
			// keeps its own alpha.
			shadowBufferedImage.setData(image.getData());
			WritableRaster wr = null;
			int x, y;
			int w = image.getWidth();
			int h = image.getHeight();

			try {
				wr = image.copyData(shadowBufferedImage.getRaster());

				if (wr != null) {
					int[] pixel = new int[4];

					for (y = 0; y <= h - 1; y++) {
						for (x = 0; x <= w - 1; x++) {
							pixel = wr.getPixel(x, y, pixel);

							if (pixel[3] != 0) {
								pixel[3] = alpha;
								wr.setPixel(x, y, pixel);
							}
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			image = shadowBufferedImage;

		}
	} // end applyAlphaMask




	// INNER CLASSES
	private class FieldKeyListener implements KeyListener {


		/**
		 * The sprite is resized on press, type and release alike, so the release event also
		 * measures the text after the keystroke's edit.
		 */
		public final void keyPressed(KeyEvent e) {
			resizeToText( true );
		}


		public final void keyTyped(KeyEvent e) {
			resizeToText( true );
		}

		public final void keyReleased(KeyEvent e) {
			resizeToText( true );
		}

	}


	private class TextKeyListener implements KeyListener {


		/**
		 * Same pattern as the text pane listener, resizing the editor sprite on every key event.
		 */
		public final void keyPressed(KeyEvent e) {
			resizeToEditor( true );
		}


		public final void keyTyped(KeyEvent e) {
			resizeToEditor( true );
		}

		public final void keyReleased(KeyEvent e) {
			resizeToEditor( true );
		}

	}


}// end Sprite class
