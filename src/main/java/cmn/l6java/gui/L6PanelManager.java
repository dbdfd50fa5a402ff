/*
 * Switches among registered panels so that one at a time is visible, and keeps each panel's button
 * selected only while its panel shows. Panels get their list index as id in the order they are
 * registered. Clicks on their buttons, or on other buttons whose action command holds an id,
 * arrive at actionPerformed and end in ShowPanel. ShowPanel hides the previous panel, shows the
 * new one and then tells the handler.
 */
package cmn.l6java.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.AbstractButton;

public class L6PanelManager implements ActionListener
{

  public interface PanelManagerHandler
  {
    /**
     * Called after every ShowPanel, including calls for an id that has no panel.
     */
    public void PanelShown(L6PanelManager manager,int id);
  }

  /**
   * Maps each registered button to its panel id, keyed by the button object itself.
   */
  private HashMap m_button_map=new HashMap();
  private Vector m_entries=new Vector();
  /**
   * -1 means no panel has been shown yet.
   */
  private int m_current_panel=-1;
  private PanelManagerHandler m_handler=null;

  public L6PanelManager(PanelManagerHandler handler)
  {
    m_handler=handler;
  }

  /**
   * The id is the entry's index, 0 for the first panel. Either argument may be null, and the panel
   * stays hidden until ShowPanel selects it.
   */
  public int AddPanel(Component panel,AbstractButton button)
  {
    PanelEntry pe=new PanelEntry(panel,button);
    int id=m_entries.size();
    if (button!=null) {
      button.addActionListener(this);
      m_button_map.put(button,new Integer(id));
    }
    m_entries.add(pe);
    if (panel!=null) panel.setVisible(false);
    return id;
  }

  public void ShowPanel(int id)
  {
    Component old_panel=GetPanel(m_current_panel);
    AbstractButton old_button=GetButton(m_current_panel);
    if (old_panel!=null) old_panel.setVisible(false);
    if (old_button!=null) old_button.setSelected(false);
    // The id is stored even when it is out of range, so GetSelectedPanelIndex returns it while no
    // panel shows.
    m_current_panel=id;
    Component new_panel=GetPanel(m_current_panel);
    AbstractButton new_button=GetButton(m_current_panel);
    if (new_panel!=null) {
      new_panel.setVisible(true);
    }
    if (new_button!=null) new_button.setSelected(true);
    if (m_handler!=null) m_handler.PanelShown(this,id);
  }

  private Component GetPanel(int id)
  {
    PanelEntry pe=null;
    if (id>=0 && id<m_entries.size()) {
      pe=(PanelEntry) m_entries.get(id);
    }
    if (pe==null) return null;
    return pe.panel;
  }

  public int GetNumPanels()
  {
    return m_entries.size();
  }
  private AbstractButton GetButton(int id)
  {
    PanelEntry pe=null;
    if (id>=0 && id<m_entries.size()) {
      pe=(PanelEntry) m_entries.get(id);
    }
    if (pe==null) return null;
    return pe.button;
  }

  public int GetSelectedPanelIndex()
  {
    return m_current_panel;
  }

  public void actionPerformed(ActionEvent e)
  {
    // look up the button for this
    Object source=e.getSource();
    Integer id=(Integer) m_button_map.get(source);
    if (id!=null) {
      ShowPanel(id.intValue());
    } else {
      // Buttons mapped through MapOtherButtonToPanel carry the panel id as their action command; a
      // command that is not a number is ignored.
      String extra=e.getActionCommand();
      if (extra==null) return;
      try {
        int ex=Integer.parseInt(extra);
        ShowPanel(ex);
      } catch (NumberFormatException e2) {
      }
    }
  }
  /**
   * Overwrites the button's action command with the id as text. The button is not put in the map,
   * so actionPerformed finds its panel through that command.
   */
  public void MapOtherButtonToPanel(AbstractButton button,int panel_id)
  {
    button.addActionListener(this);
    button.setActionCommand(""+panel_id);
  }

  private class PanelEntry
  {
    Component panel=null;
    AbstractButton button=null;
    public PanelEntry(Component panel,AbstractButton button)
    {
      this.panel=panel;
      this.button=button;
    }
  }
}
