/*
 * A popup menu that opens itself from mouse events on registered components and keeps a lookup
 * from action command to menu item. Items added directly or through a submenu share that lookup,
 * so commands can be enabled, disabled or fetched by name. All hotspot components share one mouse
 * adapter, which checks both press and release because platforms differ in which one is the popup
 * trigger. In any-button mode a press alone opens the menu.
 */
package cmn.l6java.gui;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class L6PopupMenu extends JPopupMenu
{
  //-------------------- Internal --------------------

  private class PopupAdapter extends MouseAdapter
  {
    public void mousePressed(MouseEvent e)
    {
      MaybeShowPopup(e,true);
    }

    public void mouseReleased(MouseEvent e)
    {
      MaybeShowPopup(e,false);
    }
  }

  //-------------------- Members --------------------

  private PopupAdapter m_adapter=new PopupAdapter();
  /**
   * Maps each command to its item and is shared with every submenu. A repeated command replaces
   * the earlier entry, which can then no longer be reached by command.
   */
  private HashMap m_map=new HashMap();
  private boolean m_trigger_on_any_mouse_button=false;

  //-------------------- Constructor --------------------

  public L6PopupMenu()
  {
  }
  public L6PopupMenu(boolean any_mouse_button_triggers)
  {
    m_trigger_on_any_mouse_button=any_mouse_button_triggers;
  }
  public L6PopupMenu(Component c)
  {
    AddPopupHotSpot(c);
  }

  //-------------------- Public --------------------

  public SubMenu AddSubMenu(String title)
  {
    SubMenu menu=new SubMenu(title);
    add(menu);
    return menu;
  }

  public MenuItem AddMenuItem(String title,ActionListener listener,String command)
  {
    MenuItem mi=new MenuItem(title,listener,command);
    add(mi);
    m_map.put(command,mi);
    return mi;
  }

  public void AddSeperator()
  {
    addSeparator();
  }

  public void AddPopupHotSpot(Component component)
  {
    component.addMouseListener(m_adapter);
  }

  public void RemovePopupHotSpot(Component component)
  {
    component.removeMouseListener(m_adapter);
  }

  public void SetCommandEnabled(String command,boolean enabled)
  {
    // An unknown command finds nothing and is ignored.
    Object obj=m_map.get(command);
    if (obj instanceof Component) {
      ((Component) obj).setEnabled(enabled);
    }
  }

  public Component GetItemForCommand(String command)
  {
    Object obj=m_map.get(command);
    if (obj instanceof Component) {
      return (Component) obj;
    }
    return null;
  }

  //-------------------- Private --------------------

  private boolean MaybeShowPopup(MouseEvent event,boolean pressed)
  {
    // In any-button mode only presses open the menu; otherwise the platform popup trigger decides,
    // and it may come on press or on release.
    boolean maybe=m_trigger_on_any_mouse_button ? pressed : event.isPopupTrigger();
    if (maybe) {
      Show(event.getComponent(),event.getX(),event.getY());
      return true;
    }
    return false;
  }

  public void Show(Component component,int x,int y)
  {
    // An open menu is hidden first, then shown again at the new location.
    if (isVisible()) setVisible(false);
    show(component,x,y);
    requestFocus();
    repaint();
  }
  public void Hide()
  {
    setVisible(false);
  }

  //-------------------- Inner Classes --------------------

  public class SubMenu extends JMenu
  {
    public SubMenu(String title)
    {
      super(title);
    }

    public MenuItem AddMenuItem(String title,ActionListener listener,String command)
    {
      MenuItem mi=new MenuItem(title,listener,command);
      add(mi);
      // Registers in the enclosing menu's command map, so SetCommandEnabled on the top menu
      // reaches submenu items too.
      m_map.put(command,mi);
      return mi;
    }

    public void AddSeperator()
    {
      addSeparator();
    }

  }

  public class MenuItem extends JMenuItem
  {
    public MenuItem(String title,ActionListener listener,String command)
    {
      super(title);
      this.addActionListener(listener);
      this.setActionCommand(command);
    }
  }

} // end of class
