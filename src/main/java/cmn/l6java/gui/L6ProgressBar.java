/*
 * Draws a horizontal progress bar as a Swing component, painting in three layers: the background
 * (an image, or a fill in the background color when opaque), then a bar filled from the left edge
 * to a fraction of the width, then optional centered text. Each setter stores its value and
 * requests a repaint. SetText and SetFont both re-measure the text, and paint uses that cached
 * size to center it.
 */
package cmn.l6java.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;

public class L6ProgressBar extends JComponent
{
  /**
   * Fraction of the width to fill; paint multiplies the width by it with no clamping, so 0.5 on a
   * 200-pixel bar fills 100 pixels.
   */
  private float m_level = 0.0f;

  private L6Image m_bg_image = null;
  private L6Image m_bar_image = null;

  private String m_text = null;
  /**
   * Measured text size in pixels, truncated to int; -1 means not measured, and paint then draws
   * the text at the origin.
   */
  private int m_text_w = -1, m_text_h = -1;

  private static Font g_default_font = new Font("Verdana", Font.PLAIN, 12);
  private Font m_font = g_default_font;
  private Color m_text_color = null;

  /**
   * Identity transform, antialiased, no fractional metrics; reused for every text measurement.
   */
  private FontRenderContext m_frc = new FontRenderContext(null, true, false);


  public L6ProgressBar()
  {
    setOpaque(true);
  }

  /**
   * Sizes the component to the background image and turns opacity off, so pixels the images leave
   * uncovered are not filled.
   */
  public L6ProgressBar(L6Image bg_image, L6Image bar_image)
  {
    SetBackgroundImage(bg_image, true);
    SetBarImage(bar_image);

    setOpaque(false);
  }


  public void SetProgress(float level)
  {
    m_level = level;
    repaint();
  }

  public void SetText(String text)
  {
    m_text = text;
    // Re-measures the new text with the current font so that centering stays correct.
    SetFont(m_font);
    repaint();
  }

  public void SetFont(Font font)
  {
    m_font = font;
    String text = m_text;

    if (m_font != null && text != null)
    {
      m_font.getLineMetrics(text, m_frc);

      Rectangle2D bounds = m_font.getStringBounds(text, m_frc);
      m_text_w = (int)bounds.getWidth();
      m_text_h = (int)bounds.getHeight();
    }
    else
    {
      m_text_w = m_text_h = -1;
    }

    repaint();
  }

  public void SetTextColor(Color color)
  {
    m_text_color = color;
    repaint();
  }


  public void SetBackgroundImage(L6Image image, boolean set_size)
  {
    m_bg_image = image;

    if (set_size && image != null) setSize(image.Width(), image.Height());

    repaint();
  }

  public void SetBarImage(L6Image image)
  {
    m_bar_image = image;
    repaint();
  }


  public void paint(Graphics g)
  {
    int w = getWidth();
    int h = getHeight();

    if (m_bg_image != null)
    {
      m_bg_image.paintIcon(this, g, 0, 0);
    }
    else if (isOpaque())
    {
      g.setColor(getBackground());
      g.fillRect(0, 0, w, h);
    }

    if (m_bar_image != null)
    {
      Shape saved_clip = g.getClip();
      // Clips the bar image to the filled part, e.g. a width of 200 at level 0.25 shows 50 pixels;
      // the clip is restored afterwards so the text is not cut off.
      g.setClip(0, 0, (int)(w*m_level), h);
      m_bar_image.paintIcon(this, g, 0, 0);
      g.setClip(saved_clip);
    }
    else
    {
      g.setColor(getForeground());
      g.fillRect(0, 0, (int)(w*m_level), h);
    }

    if (m_text != null)
    {
      int text_x = 0;
      int text_y = 0;

      if (m_text_w != -1)
      {
        text_x = (w - m_text_w) / 2;
        // Centers horizontally and places the baseline from the height, e.g. h=20 and m_text_h=14
        // give y=17.
        text_y = (h + m_text_h) / 2;
      }

      g.setFont(m_font);
      g.setColor(m_text_color);
      g.drawString(m_text, text_x, text_y);
    }
  }

}
