/*
 * Keeps an ordered list of components so visibility or enabled state can be set on all of them at
 * once; a component added twice is stored and updated twice.
 */
package cmn.l6java.gui;

import java.awt.Component;
import java.util.Vector;

public class L6ComponentGroup
{
  private Vector m_components = new Vector();
  
  public L6ComponentGroup()
  {
  }
  
  public Component AddComponent(Component c)
  {
    m_components.add(c);
    
    return c;
  }
  
  public boolean RemoveComponent(Component c)
  {
    // Removes only the first occurrence and returns false if the component was absent.
    return m_components.remove(c);
  }
  
  public void SetVisible(boolean vis)
  {
    int size = Size();
    
    for(int i = 0; i < size; i++)
    {
      // Each setVisible call goes through GetComponent, which casts the stored element back to
      // Component.
      GetComponent(i).setVisible(vis);
    }
  }
 
  public void SetEnabled(boolean en)
  {
    int size = Size();
    
    for(int i = 0; i < size; i++)
    {
      GetComponent(i).setEnabled(en);
    }
  }
  
  public int Size()
  {
    return m_components.size();
  }
  
  public Component GetComponent(int i)
  {
    return (Component)m_components.get(i);
  }
  
  public void Clear()
  {
    m_components.removeAllElements();
  }
}
