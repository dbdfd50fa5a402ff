/*
 * Panel that can paint itself and its children translucently: SetAlpha builds a source-over
 * composite and SetAlphaEnabled turns its use in paint on or off.
 */
package cmn.l6java.gui;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;

public class L6AlphaPanel extends L6Panel
{
  private boolean m_alpha_enabled = false;
  private Composite m_composite = null;
  
  public L6AlphaPanel()
  {
    super();
    
    // Not opaque, so whatever lies behind shows through translucent painting.
    setOpaque(false);
  }
  
  public void SetAlphaEnabled(boolean b_enabled)
  {
    m_alpha_enabled = b_enabled;
    repaint();
  }
  
  public void SetAlpha(float alpha)
  {
    // Clamped to the valid range, so 1.5 becomes 1.0; no repaint is requested here.
    if(alpha < 0.0f) alpha = 0.0f;
    if(alpha > 1.0f) alpha = 1.0f;
    
    m_composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
  }
  
  @Override
  public void paint(Graphics g)
  {
    if(m_alpha_enabled == true && m_composite != null)
    {
      Graphics2D g2 = (Graphics2D)g;
      Composite c = g2.getComposite();
      g2.setComposite(m_composite);
      super.paint(g);
      // Restores the caller's composite so later painting on the same Graphics is unaffected.
      g2.setComposite(c);
    }
    else
    {
      super.paint(g);
    }
  }
}
