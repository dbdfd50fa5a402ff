/*
 * Supplies a focus traversal order taken from an explicit list of components instead of the
 * container's layout. The next and previous components are the list neighbors, optionally wrapping
 * at the ends. A component that is not in the list gets null, and the container arguments are
 * ignored.
 */
package cmn.l6java.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.Vector;

public class L6SimpleFocusTraversalPolicy extends FocusTraversalPolicy
{
  /**
   * Ordered traversal list; duplicates are allowed, and lookups find the first occurrence.
   */
  private Vector m_components = new Vector();
  private boolean m_wraps = true;
  private boolean m_focus_default = false;


  public void AddComponent(Component c)
  {
    m_components.add(c);
  }

  public void InsertComponent(Component c, int i)
  {
    int size = m_components.size();

    // Clamps the position, e.g. i=10 with three entries appends at the end and i=-2 inserts at the
    // front.
    if (i > size)
      i = size;
    else
    if (i < 0)
      i = 0;

    m_components.add(i, c);
  }

  public void RemoveComponent(Component c)
  {
    // Vector.remove uses equals and drops only the first matching entry.
    m_components.remove(c);
  }

  public void ClearComponents()
  {
    m_components.removeAllElements();
  }

  public void SetWraps(boolean wraps)
  {
    m_wraps = wraps;
  }

  public void SetFocusDefault(boolean d)
  {
    m_focus_default = d;
  }


  // Methods from FocusTraversalPolicy

  public Component getComponentAfter(Container aContainer, Component aComponent)
  {
    int i = IndexInList(aComponent);
    if (i == -1) return null;

    int size = m_components.size();
    Component result = null;

    // From the last entry, wrapping returns the first; without wrapping the result stays null.
    if (i == size - 1 && m_wraps && size > 0)
      result = (Component)m_components.get(0);
    else
    if (i < size - 1)
      result = (Component)m_components.get(i + 1);

    return result;
  }

  public Component getComponentBefore(Container aContainer, Component aComponent)
  {
    int i = IndexInList(aComponent);
    if (i == -1) return null;

    int size = m_components.size();
    Component result = null;

    // From the first entry, wrapping returns the last; without wrapping the result stays null.
    if (i == 0 && m_wraps && size > 0)
      result = (Component)m_components.get(size - 1);
    else
    if (i > 0 && i < size)
      result = (Component)m_components.get(i - 1);

    return result;
  }

  public Component getDefaultComponent(Container aContainer)
  {
    // Offers a default component only when enabled with SetFocusDefault, and then only the first
    // entry.
    if (!m_focus_default || m_components.size() == 0) return null;
    return (Component)m_components.get(0);
  }

  public Component getFirstComponent(Container aContainer)
  {
    return m_components.size() > 0 ? (Component)m_components.get(0) : null;
  }

  public Component getLastComponent(Container aContainer)
  {
    int size = m_components.size();
    return size > 0 ? (Component)m_components.get(size - 1) : null;
  }


  private int IndexInList(Component c)
  {
    int size = m_components.size();

    // Matches by reference, not equals.
    for (int i = 0 ; i < size ; i++)
      if (m_components.get(i) == c) return i;

    return -1;
  }

}
