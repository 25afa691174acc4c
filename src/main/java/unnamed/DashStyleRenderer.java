/*
 * Renders each entry of a Swing list or combo box as a horizontal line in one of four dash
 * patterns, chosen by an Integer style code held as the list value. getListCellRendererComponent
 * stores that code and the row's selection colours on this one shared label. paint then draws the
 * label and a one-pixel line across its full width at mid-height, in the matching pattern.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class DashStyleRenderer extends JLabel
    implements ListCellRenderer
{
    /**
     * Set from the list value before each paint. 0, or any code not listed below, matches no case
     * in paint, so the line uses whatever stroke the graphics already carries.
     */
    public int style = 0;
    public static final int STYLE_DASHED = 1;
    public static final int STYLE_DOTTED = 2;
    public static final int STYLE_LONG_DASH = 3;
    public static final int STYLE_DASH_DOT = 4;
    
    /**
     * Each array alternates drawn and skipped lengths in user units. With a square cap on a
     * 1-pixel stroke, a 0-length entry still draws a one-pixel dot.
     */
    public static final float[] PATTERN_SHORT_DASH = { 1,1 };
    public static final float[] PATTERN_DOT = { 0,2 };
    public static final float[] PATTERN_LONG_DASH = { 2,4 };
    public static final float[] PATTERN_DASH_DOT = { 0,2,3,2 };
    
    public DashStyleRenderer() {
        // Opaque, so super.paint fills the cell with the selection or list background before the
        // line is drawn.
        setOpaque(true);
    }
    
    @Override
    public final void paint(Graphics g) {
        super.paint(g);
        
        int centerY = getHeight()/2;
        int iWidth = getWidth();
        Graphics2D g2d= (Graphics2D)g;
        
        // set a dashed line
        switch(style) {
            case STYLE_DASHED: {
                g2d.setStroke(new BasicStroke(1F, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1F, PATTERN_SHORT_DASH, 1F));
                break;
            }
            case STYLE_DOTTED: {
                g2d.setStroke(new BasicStroke(1F, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1F, PATTERN_DOT, 1F));
                break;
            }
            case STYLE_LONG_DASH: {
                g2d.setStroke(new BasicStroke(1F, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1F, PATTERN_LONG_DASH, 1F));
                break;
            }
            case STYLE_DASH_DOT: {
                g2d.setStroke(new BasicStroke(1F, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1F, PATTERN_DASH_DOT, 1F));
                break;
            }
        }
        
        g2d.drawLine(0, centerY, iWidth, centerY);
    }

    /**
     * value must be an Integer: any other type throws ClassCastException, and null throws
     * NullPointerException on unboxing. The same label is returned for every row, so what is set
     * here lasts only until the next row is rendered.
     */
    public final Component getListCellRendererComponent(JList list,Object value,int index,boolean isSelected,boolean cellHasFocus) {
        style = (Integer) value;
        if (isSelected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        } else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }
        return this;
    }
}
