package cmn.l6java.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * A FlowLayout that stacks visible components top to bottom and centers each one horizontally
 * within the container's insets and gaps.
 */
public class L6VerticalFlowLayout extends FlowLayout
{
  /**
   * An enumerated value representing top justification. Widgets are
   * centered horizontally and flush top.
   */
  public final static int TOP = 0;
  /**
   * An enumerated value representing bottom justification. Widgets are
   * centered horizontally and flush bottom.
   */
  public final static int BOTTOM = 2;

  /**
   * Construct a VerticalFlowLayout with a default centered justification,
   * and default horizontal and vertical gap of 5 pixels.
   */
  public L6VerticalFlowLayout()
  {
    super();
  }

  /**
   * Construct a VerticalFlowLayout with a specified justification, and
   * default horizontal and vertical gap of 5 pixels.
   *
   * @param align A flag indicating how to justify the components.
   */
  public L6VerticalFlowLayout(int align)
  {
    super(align);
  }

  /**
   * Construct a VerticalFlowLayout with specified justification, horizontal
   * gap, and vertical gap.
   *
   * @param align A flag indicating how to justify the components.
   * @param hgap  The horizontal gap in pixels.
   * @param vgap  The vertical gap in pixels.
   */
  public L6VerticalFlowLayout(int align, int hgap, int vgap)
  {
    super(align, hgap, vgap);
  }

  /**
   * Positions the components of one column, centering them horizontally
   * and offsetting them vertically according to the alignment.
   *
   * @param target The container in which to lay out components.
   */
  private void moveComponents(Container target, int x, int y, int width, int colh, int start, int end, boolean ltr)
  {
    synchronized (target.getTreeLock())
    {
      // Moves the column's starting y by an amount chosen from the inherited alignment constant.
      // CENTER adds half of the leftover height colh.
      switch (getAlignment())
      {
        case LEFT:     y += ltr ?    0 : colh; break;
        case CENTER:   y += colh / 2;         break;
        case RIGHT:    y += ltr ? colh :    0; break;
        case TRAILING: y += width;            break;
      }

      Insets insets = target.getInsets();

      for (int i = start; i < end; i++)
      {
        Component c = target.getComponent(i);
        if (c.isVisible())
        {
          // Right-to-left orientation mirrors the column vertically, placing components measured
          // from the bottom edge.
          if (ltr)
            c.setLocation(x + (target.getWidth() - (insets.left + insets.right + (getHgap()*2)) - c.getWidth())/2, y);
          else
            c.setLocation(x + (target.getWidth() - (insets.left + insets.right + (getHgap()*2)) - c.getWidth())/2, target.getHeight() - y - c.getHeight());

          // Each visible component advances y by its height plus the vertical gap. Hidden
          // components take no space.
          y += c.getHeight() + getVgap();
        }
      }
    }
  }

  /**
   * Overrides superclass method in order to provide component alignment.
   * This method is typically called when the container frame needs to
   * be displayed.  In order to ensure that the components in a column
   * are aligned to a given column width, the components have to be
   * moved after each column is laid out.
   *
   * @param target The container in which to lay out components.
   */
  public void layoutContainer(Container target)
  {
    synchronized (target.getTreeLock())
    {
      Insets insets = target.getInsets();
      // Usable column height after the top and bottom insets and a vertical gap at each end.
      int maxheight = target.getHeight() - (insets.top + insets.bottom + getVgap()*2);
      int nmembers = target.getComponentCount();
      int x = insets.left + getHgap(), colw = 0, start = 0, colh = 0;
      Dimension dim;
      boolean ltr = target.getComponentOrientation().isLeftToRight();

      for (int i = 0 ; i < nmembers ; i++)
      {
        Component m = target.getComponent(i);
        if (m.isVisible())
        {
          dim = m.getPreferredSize();
          // Components are resized to their preferred size before being placed.
          m.setSize(dim.width, dim.height);

          // The first component in a column is always accepted, even if it is taller than
          // maxheight.
          if (colh == 0 || (colh + dim.height) <= maxheight)
          {
            if (colh > 0)
            {
              colh += getVgap();
            }

            colh += dim.height;
            colw = Math.max(colw, dim.width);
          }
          else
          {
            moveComponents(target, x, insets.top + getVgap(), colw, maxheight - colh, start, i, ltr);

            x += getHgap() + colw;
            colh = dim.height;
            colw = dim.width;
            start = i;
          }
        }
      }

      // Places the last column, which covers components from start to the end.
      moveComponents(target, x, insets.top + getVgap(), colw, maxheight - colh, start, nmembers, ltr);
    }
  }

  /**
   * Overrides superclass method in order to provide maximal width semantics.
   * Usually, the preferred size for left or right justified components is
   * the natural width of the component.  For a vertical flow layout, the
   * maximum component width must be used to compute the preferred size.
   *
   * @param target The container in which to lay out components.
   */
  public Dimension preferredLayoutSize(Container target)
  {
    // Width is the widest visible component. Height sums visible heights with a vertical gap
    // between each pair. For example, heights 20 and 30 with vgap 5 and no insets give 20+5+30+10
    // = 65, including the outer gaps.
    Dimension dim;
    synchronized (target.getTreeLock())
    {
      dim = new Dimension(0, 0);
      int nmembers = target.getComponentCount();
      boolean firstVisibleComponent = true;

      for (int i = 0 ; i < nmembers ; i++)
      {
        Component m = target.getComponent(i);
        if (m.isVisible())
        {
          Dimension d = m.getPreferredSize();
          dim.width = Math.max(dim.width, d.width);

          if (firstVisibleComponent)
          {
            firstVisibleComponent = false;
          }
          else
          {
            dim.height += getVgap();
          }

          dim.height += d.height;
        }
      }

      Insets insets = target.getInsets();
      dim.width += insets.left + insets.right + getHgap()*2;
      dim.height += insets.top + insets.bottom + getVgap()*2;
    }

    return dim;
  }

  /**
   * Overrides superclass method in order to provide maximal width semantics.
   * Usually, the minimum size for left or right justified components is
   * the natural width of the component.  For a vertical flow layout, the
   * maximum component width must be used to compute the preferred size.
   *
   * @param target The container in which to lay out components.
   */
  public Dimension minimumLayoutSize(Container target)
  {
    // Same width rule as preferredLayoutSize, but built from minimum sizes, with the gap added
    // before every visible component except index 0.
    Dimension dim;
    synchronized (target.getTreeLock())
    {
      dim = new Dimension(0, 0);
      int nmembers = target.getComponentCount();

      for (int i = 0 ; i < nmembers ; i++)
      {
        Component m = target.getComponent(i);
        if (m.isVisible())
        {
          Dimension d = m.getMinimumSize();
          dim.width = Math.max(dim.width, d.width);

          if (i > 0)
          {
            dim.height += getHgap();
          }

          dim.height += d.height;
        }
      }

      Insets insets = target.getInsets();
      dim.width += insets.left + insets.right + getHgap()*2;
      dim.height += insets.top + insets.bottom + getVgap()*2;
    }

    return dim;
  }
}
