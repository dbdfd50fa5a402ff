/*
 * Lightweight AWT label that paints a string, either on one line or word-wrapped into several
 * lines, aligned left, centred or right inside its bounds. RecalcText measures the text whenever
 * the text, font or multiline mode changes, and again on each resize in multiline mode. It stores
 * the bounds, the ascent, the wrapped lines and each line's size in fields that Paint then reads.
 * The component listens to its own resize events because wrapping depends on the current width,
 * and it can fill its background or drop out of hit testing.
 */
package cmn.l6java.gui.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.Icon;

public class L6SimpleLabel extends Component implements ComponentListener {


    /**
     * Null means nothing is measured or painted.
     */
    protected String m_text = null;

    protected Icon m_icon = null;

    protected int m_text_align = 0;
    protected int m_icon_gap = 0;
    /**
     * Render context used for every measurement, with no transform, anti-aliased metrics and no
     * fractional metrics, whatever m_antialiased says.
     */
    protected FontRenderContext m_frc = new FontRenderContext(null, true, false);

    protected boolean m_antialiased = true;

    /**
     * Bounds from the latest RecalcText: the string bounds in single-line mode, or the widest line
     * by the summed line heights in multiline mode, and zero when font or text is null.
     */
    protected Rectangle2D m_font_rect = new Rectangle2D.Double();
    /**
     * Ascent used to place the baseline; in multiline mode it holds the ascent of the last wrapped
     * line measured.
     */
    protected float m_linemetrics_ascent = 0;

    protected boolean m_opaque = false;
    protected boolean m_ghost = false; // Makes the label transparent to the pointer.
    protected boolean m_multiline = false;
    /**
     * Filled only in multiline mode and set to null by single-line measuring; entry i pairs with
     * m_line_attrs[i].
     */
    protected String[] m_lines = null;
    protected Point2D.Float[] m_line_attrs = null; // Width and height of each wrapped line.


    /**
     * Shared by every constructor that takes no font.
     */
    protected static Font g_default_font = new Font("Verdana", Font.PLAIN, 12);


    public L6SimpleLabel()  {
        this(null, g_default_font, false);

    }


    public L6SimpleLabel(boolean anti_aliased)  {
        this(null, g_default_font, anti_aliased);

    }


    public L6SimpleLabel(String a_text, boolean anti_aliased)  {
        this(a_text, g_default_font, anti_aliased);

    }


    /**
     * Font and anti-aliasing are set before the text, so the RecalcText inside SetText measures
     * with the given font.
     */
    public L6SimpleLabel(String a_text, Font font, boolean anti_aliased)  {
        setFont(font);
        SetAntiAliased(anti_aliased);
        SetText(a_text);
        addComponentListener(this);

    } // L6SimpleLabel (


    /**
     * Measures at once; multiline wrapping uses the current width, which is 0 until the component
     * is laid out, and is redone on each resize.
     */
    public void SetText(String a_text) {
        m_text = a_text;
        RecalcText();

        repaint();

    } // SetText (


    /**
     * Switching mode rebuilds or clears m_lines, so Paint does not read wrapped lines from the
     * other mode.
     */
    public void SetMultiLine(boolean a_multiline) {
        m_multiline = a_multiline;
        RecalcText();

        repaint();

    } // SetMultiLine (


    public void SetGhost(boolean a_ghost) {
        m_ghost = a_ghost;

    }


    /**
     * Overrides Component.setFont so that every font change re-measures the text before
     * repainting.
     */
    public void setFont(Font a_font) {
        super.setFont(a_font);
        RecalcText();

        repaint();

    } // setFont (


    public void SetIcon(Icon an_icon) {
        m_icon = an_icon;
        repaint();

    } // SetIcon (


    /** Text Alignment
    *
    * @param a_text_align Text alignment in the component: negative for left,
    * 0 for centered, positive for right.
    */
    public void SetTextAlign(int a_text_align)
    {
        m_text_align = a_text_align;
        repaint();

    } // SetTextAlign (


    public int GetTextAlign() {
        return m_text_align;

    } // GetTextAlign (


    /** Opaque Background
    *
    * @param a_opaque New opaque mode
    */
    public void SetOpaque(boolean a_opaque)
    {
        m_opaque = a_opaque;
        repaint();

    } // SetOpaque (


    /** Icon/text gap.
    *
    * @param a_gap Gap (= empty space) between the icon and the text, in pixels.
    */
    public void SetIconTextGap(int a_gap)
    {
        m_icon_gap = a_gap;
        repaint();

    } // SetIconTextGap (


    /** AntiAliased Text
    *
    * @param a_anti_aliased New antialiased mode
    */
    public void SetAntiAliased(boolean a_anti_aliased)
    {
        m_antialiased = a_anti_aliased;
        repaint();

    } // SetAntialiased (


    /**
     * Multiline text is split at newlines and each paragraph is broken at line-break points by a
     * LineBreakMeasurer at the current width. A null font or text zeroes the bounds and ascent but
     * leaves m_lines as it was.
     */
    protected void RecalcText() {
        java.awt.Font l_font = getFont();
        if ((l_font != null) && (m_text != null)) {
            if (m_multiline) {

                Vector    l_lines     = new Vector();
                Vector    l_line_attr = new Vector();
                // Empty paragraphs are skipped, so "a\n\nb" yields two lines with no blank line
                // between them.
                String[] l_strings   = m_text.split("\n");
                int i;

                float l_total_x = 0;
                float l_total_y = 0;

                float l_wrapping_width = getWidth();

                for (i = 0; i < l_strings.length; i++) {

                    String l_string = l_strings[i];
                    int    l_text_len = l_string.length();
                    if (l_text_len == 0) {
                        continue;
                    }
                    char[] l_chars = l_string.toCharArray();

                    java.text.AttributedString l_astr = new java.text.AttributedString(l_string);
                    l_astr.addAttribute(TextAttribute.FONT, l_font);

                    java.text.BreakIterator l_word_break = java.text.BreakIterator.getLineInstance();

                    // A new measurer per paragraph; its position starts at 0 and advances by the
                    // characters each nextLayout consumes.
                    LineBreakMeasurer l_measurer = new LineBreakMeasurer(l_astr.getIterator(), l_word_break, m_frc);

                    int l_layout_ofs;

                    while ((l_layout_ofs = l_measurer.getPosition()) < l_text_len) {

                        // Create a TextLayout object for the next segment.
                        // This increments the measurer.
                        TextLayout l_text_layout = l_measurer.nextLayout(l_wrapping_width);

                        int l_current_substr_len = l_text_layout.getCharacterCount();
                        // The line text is cut from the paragraph at the measurer's start offset
                        // with the layout's character count, so the lines follow the paragraph in
                        // order.
                        l_lines.add(new String(l_chars, l_layout_ofs, l_current_substr_len));

                        Rectangle2D l_bounds = l_text_layout.getBounds();

                        float l_line_bounds_width  = (float)l_bounds.getWidth();

                        // The line height is built from ascent, descent and leading rather than
                        // from the tighter layout bounds.
                        float l_line_bounds_ascent = l_text_layout.getAscent();
                        m_linemetrics_ascent = l_line_bounds_ascent;

                        // Keeps the widest line as the overall width.
                        if (l_line_bounds_width > l_total_x) {
                            l_total_x = l_line_bounds_width;
                        }

                        float l_line_bounds_height  = l_text_layout.getDescent() +
                                                      l_text_layout.getLeading() +
                                                      l_line_bounds_ascent;
                        l_line_attr.add(new java.awt.geom.Point2D.Float(l_line_bounds_width,
                                                                        l_line_bounds_height));

                        // Heights add up; three lines of 15 give a block 45 high.
                        l_total_y += l_line_bounds_height;
                    }
                }

                m_font_rect.setRect(0, 0, l_total_x, l_total_y);
                m_lines     = (String[])l_lines.toArray(new String[l_lines.size()]);
                m_line_attrs = (Point2D.Float[])l_line_attr.toArray(new Point2D.Float[l_line_attr.size()]);

            } else {
                m_lines = null;
                m_line_attrs = null;
                // Here the bounds object is replaced by getStringBounds' result instead of updated
                // in place.
                m_font_rect = l_font.getStringBounds(m_text, m_frc);

                java.awt.font.LineMetrics l_line_metrics = l_font.getLineMetrics(m_text, m_frc);
                m_linemetrics_ascent = l_line_metrics.getAscent();
            }
        } else {
            m_font_rect.setRect(0, 0, 0, 0);
            m_linemetrics_ascent = 0;
        }
    }


    /**
     * Uses the component's foreground; Paint takes the colour as an argument so other callers can
     * pass a different one.
     */
    public void paint(java.awt.Graphics a_graphics) {
        Paint(a_graphics, getForeground());
    }


    protected void Paint(java.awt.Graphics a_graphics, Color a_foreground) {

        int l_width  = getWidth();
        int l_height = getHeight();

        Graphics2D l_graphics = (Graphics2D)a_graphics;

        if (m_opaque)
        {
            l_graphics.setColor(getBackground());
            l_graphics.fillRect(0, 0, l_width, l_height);
        }

        java.awt.Font l_font = getFont();
        if ((l_font != null) && (m_text != null)) {

            l_graphics.setFont(l_font);
            l_graphics.setColor(a_foreground);

            // The hint is only set when anti-aliasing is on; otherwise the Graphics keeps whatever
            // hint it already had.
            Object l_text_aa_setting = m_antialiased ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : null;
            if (l_text_aa_setting != null) {
                l_graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, l_text_aa_setting);
            }

            // A negative alignment leaves x at 0, the left edge; only centre and right change it.
            float l_ofs_x = 0, l_ofs_y = 0;

            if (m_multiline) {

                // Centres the whole block and puts the first baseline one ascent below its top:
                // height 100, block 45 and ascent 12 give 50 - 22.5 + 12 = 39.5. l_height/2 is
                // integer division.
                l_ofs_y = (float)((l_height/2) - m_font_rect.getHeight() / (double)2) + m_linemetrics_ascent;

                for (int i = 0; i < m_lines.length; i++) {

                    if (m_text_align == 0) {
                        l_ofs_x = (l_width/2) - m_line_attrs[i].x/2;
                    } else if (m_text_align > 0) {
                        l_ofs_x = l_width - m_line_attrs[i].x;
                    }

                    if (m_antialiased) {
                        // Anti-aliased text is drawn half a pixel up and to the left.
                        l_graphics.drawString(m_lines[i], l_ofs_x - 0.5f, l_ofs_y - 0.5f);
                    } else {
                        l_graphics.drawString(m_lines[i], l_ofs_x, l_ofs_y);
                    }

                    // The next baseline moves down by this line's full height.
                    l_ofs_y += m_line_attrs[i].y;
                }
            } else {

                if (m_text_align == 0) {
                    // Width 100 and text 40 wide give x = 50 - 20 = 30.
                    l_ofs_x = (float)((l_width/2) - m_font_rect.getWidth() / (double)2);
                } else if (m_text_align > 0) {
                    l_ofs_x = (float)(l_width - m_font_rect.getWidth());
                }

                // Baseline at the middle plus half the ascent: height 20 and ascent 12 give 10 + 6
                // = 16.
                l_ofs_y = (l_height/2) + m_linemetrics_ascent/2;

                if (m_antialiased) {
                    l_graphics.drawString(m_text, l_ofs_x - 0.5f, l_ofs_y - 0.5f);
                } else {
                    l_graphics.drawString(m_text, l_ofs_x, l_ofs_y);
                }
            }

        } // if text && font


    } // Paint (


    /**
     * In ghost mode every point is reported as outside, so hit tests that rely on contains pass
     * over the label.
     */
    public boolean contains(int a_x, int a_y) {
        if (m_ghost) {
            return false;
        } else {
            return super.contains(a_x, a_y);
        }
    }


    public void componentHidden(ComponentEvent e) {
    }

    public void componentMoved(ComponentEvent e) {
    }

    /**
     * Only wrapped text depends on the width, so only multiline mode re-measures; no repaint is
     * requested here.
     */
    public void componentResized(ComponentEvent e) {
        if (m_multiline) {
            RecalcText();
            // Re-build the paragraph.
        }
    }

    public void componentShown(ComponentEvent e) {
    }


} // class L6SimpleLabel
