/*
 * Builds a popup menu from a tree model, rebuilding it on every Show. The root object's item holds
 * its children in m_data, as a Vector, an array or a single object. The model maps each child
 * object to an item: a leaf becomes a plain menu item, and a non-leaf becomes a submenu that is
 * filled recursively. Clicking a leaf, or releasing the mouse on a selectable submenu, calls
 * Select. Select either stores the choice and fires the modal signal, or notifies the registered
 * listeners.
 */
package cmn.l6java.gui;

import cmn.l6java.core.L6Signal;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

public class L6StructuredPopupMenu extends L6PopupMenu implements PopupMenuListener
{
  /**
   * One node of the menu tree: m_object is the value reported when the node is selected, and
   * m_data holds its children when it is not a leaf.
   */
  public static class StructuredPopupMenuItem
  {
    public Icon m_icon = null;
    public String m_text = null;
    public Object m_data = null;
    public Object m_object = null;
    public boolean m_leaf = true;
    public boolean m_can_select = true;


    public StructuredPopupMenuItem() {}
    /**
     * The parameters come in a different order from the fields: object, data, text, icon, leaf,
     * can_select.
     */
    public StructuredPopupMenuItem(Object object, Object data, String text, Icon icon, boolean leaf, boolean can_select) { m_text = text; m_icon = icon; m_object = object; m_data = data; m_leaf = leaf; m_can_select = can_select; }
  }


  public interface StructuredPopupMenuModel
  {
    public Object GetRootObject();
    public StructuredPopupMenuItem GetMenuItemForObject(Object object);
  }


  public interface StructuredPopupMenuListener
  {
    public void OnStructuredPopupMenuSelect(L6StructuredPopupMenu menu, Object object);
  }


  private StructuredPopupMenuModel m_model = null;
  private Vector m_listeners = new Vector();

  /**
   * Fixed row height that overrides the preferred height of every item and submenu.
   */
  private int m_item_height = 16;

  /**
   * Inner items and submenus copy the colors and border from here; it is always this instance.
   */
  private L6StructuredPopupMenu m_parent_popup_menu = this;

  /**
   * Holds the last selection while the modal signal is used; a cancelled popup clears it to null.
   */
  private Object m_modal_selection = null;
  private L6Signal m_modal_signal = null;


  public L6StructuredPopupMenu(StructuredPopupMenuModel model)
  {
    super(true);

    m_model = model;

    setBackground(Color.white);
    setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.black));

    addPopupMenuListener(this);
  }

  public void Show(Component owner, int x, int y)
  {
    // Rebuilds from the model first, so the menu shows the model's current state.
    Update();
    super.Show(owner, x, y);
  }

  public void AddSelectionListener(StructuredPopupMenuListener listener)
  {
    m_listeners.add(listener);
  }

  public void RemoveSelectionListener(StructuredPopupMenuListener listener)
  {
    m_listeners.remove(listener);
  }


  private void Update()
  {
    // Drops the previous items; the root item itself is never shown, only its children.
    removeAll();
    PopulateSubMenu(this, m_model.GetMenuItemForObject(m_model.GetRootObject()).m_data);
  }

  public void popupMenuCanceled(PopupMenuEvent e)
  {
    m_modal_selection = null;
  }

  public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
  {
    // Fires on every hide, whether a choice was made or the menu was cancelled.
    if (m_modal_signal != null) m_modal_signal.Fire(true);
  }

  public void popupMenuWillBecomeVisible(PopupMenuEvent e) {}


  private void Populate(Container menu, Object object)
  {
    Populate(menu, m_model.GetMenuItemForObject(object));
  }

  private void Populate(Container menu, StructuredPopupMenuItem mi)
  {
    // Objects for which the model returns no item are skipped.
    if (mi == null) return;

    if (mi.m_leaf)
    {
      menu.add(new Item(mi));
    }
    else
    {
      menu.add(CreateSubMenu(menu, mi));
    }
  }

  private SubMenu CreateSubMenu(Container menu, StructuredPopupMenuItem mi)
  {
    return new SubMenu(mi);
  }

  private void PopulateSubMenu(Container menu, Object data)
  {
    // Children may be given as a Vector, as an Object array, or as one object that is not a
    // collection.
    if (data instanceof Vector)
    {
      Vector v = (Vector)data;

      for (int j = 0 ; j < v.size() ; j++)
        Populate(menu, v.get(j));
    }
    else
    if (data instanceof Object[])
    {
      Object[] objects = (Object[])data;

      for (int j = 0 ; j < objects.length ; j++)
        Populate(menu, objects[j]);
    }
    else
    {
      Populate(menu, (Object)data);
    }
  }


  /**
   * In modal use even a null choice is stored and signalled; otherwise a null choice notifies no
   * listener.
   */
  private void Select(Object object)
  {
    if (m_modal_signal != null)
    {
      m_modal_selection = object;
      m_modal_signal.Fire();
    }
    else
    {
      if (object != null) NotifyListeners(object);
    }
  }

  private void NotifyListeners(Object object)
  {
    for (int i = 0 ; i < m_listeners.size() ; i++)
    {
      StructuredPopupMenuListener listener = (StructuredPopupMenuListener)m_listeners.get(i);
      listener.OnStructuredPopupMenuSelect(this, object);
    }
  }



  private class Item extends JMenuItem implements ActionListener
  {
    private Object m_object = null;

    /**
     * The action command set below; actionPerformed compares it by reference.
     */
    private String kSELF = "self";


    public Item(StructuredPopupMenuItem mi)
    {
      super(mi.m_text);

      m_object = mi.m_object;

      setIcon(mi.m_icon);

      setOpaque(true);

      setForeground(m_parent_popup_menu.getForeground());
      setBackground(m_parent_popup_menu.getBackground());

      addActionListener(this);
      setActionCommand(kSELF);
    }

    public Object GetObject()
    {
      return m_object;
    }

    public void paint(Graphics g)
    {
      super.paint(g);
    }


    public void actionPerformed(ActionEvent event)
    {
      if (event.getActionCommand() == kSELF)
        Select(m_object);
    }


    /**
     * The width comes from the superclass and the height is forced to the shared item height.
     */
    public Dimension getPreferredSize() { Dimension d = super.getPreferredSize(); d.height = m_item_height; return d; }
  }



  private class SubMenu extends JMenu implements MouseListener
  {
    private Object m_object;


    public SubMenu(StructuredPopupMenuItem mi)
    {
      super(mi.m_text);

      setIcon(mi.m_icon);

      m_object = mi.m_object;

      // Builds its children immediately, so each Update builds the whole tree.
      PopulateSubMenu(this, mi.m_data);

      // Only selectable non-leaf items react to the mouse, and they select the submenu's own
      // object.
      if (mi.m_can_select) addMouseListener(this);

      // The nested popup copies the top menu's border and colors so that every level looks the
      // same.
      getPopupMenu().setBorder(m_parent_popup_menu.getBorder());
      getPopupMenu().setForeground(m_parent_popup_menu.getForeground());
      getPopupMenu().setBackground(m_parent_popup_menu.getBackground());

      setForeground(m_parent_popup_menu.getForeground());
      setBackground(m_parent_popup_menu.getBackground());
    }


    public Dimension getPreferredSize() { Dimension d = super.getPreferredSize(); d.height = m_item_height; return d; }


    public void mouseClicked(MouseEvent event) {}
    public void mouseEntered(MouseEvent event) {}
    public void mouseExited(MouseEvent event) {}
    public void mousePressed(MouseEvent event) {}
    /**
     * Selection happens on release only, so a full click selects once.
     */
    public void mouseReleased(MouseEvent event) { Choose(); }

    private void Choose()
    {
      Select(m_object);

      // The invoker is read before hiding, then gets focus back. Hiding also fires
      // popupMenuWillBecomeInvisible, so in modal use the signal fires after Select has fired it.
      Component invoker = m_parent_popup_menu.getInvoker();
      m_parent_popup_menu.setVisible(false);
      if (invoker != null) invoker.requestFocus();
    }

  }

}
