/*
 * A modal dialog that runs in one of two modes, chosen by the constructor. Create mode takes a
 * name and unchecked boxes built from a patch; apply mode has boxes built from a template, all
 * checked. Each template item becomes a TemplateItemCheckbox laid out in groups of ROWS. OnAction
 * checks the input on OK, sets m_result and closes. Show blocks until the dialog closes, then
 * returns the checked items, or null if OK was never accepted.
 */
package cmn.l6java.gui.patch;

import cmn.l6java.gui.L6Dialog;
import cmn.l6java.gui.L6GridBagConstraints;
import cmn.l6java.gui.L6MsgDialog;
import cmn.l6java.gui.L6Panel;
import cmn.l6java.gui.components.L6ActionButton;
import cmn.l6java.gui.components.L6TextField;
import cmn.l6java.patch.L6ParamMap;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchTemplate;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class L6TemplateDialog 
	extends L6Dialog
{
	//=====================================
	// Commands
	private static final String kOK = "OK";
	/**
	 * OnAction compares commands with == rather than equals, so a command matches only when it is
	 * the same String instance as one of these constants.
	 */
	private static final String kCANCEL = "cancel";	
	private static final String kCHECK_ALL = "cha";
	private static final String kUNCHECK_ALL = "ucha";

	//=====================================
	// Data Members
	private L6ParamMap m_map;
	/**
	 * Holds TemplateItemCheckbox objects in item order; GetCheckedItems keeps that order.
	 */
	private Vector m_checkboxes = new Vector();
	/**
	 * Set to true only when OK passes the checks; Cancel or closing the window leaves it false, so
	 * Show returns null.
	 */
	private boolean m_result = false;
	/**
	 * Picks the OK checks: true only for the create constructor, which also needs a name.
	 */
	private boolean m_create = false;
	/**
	 * Stays null in apply mode, so GetName returns null there.
	 */
	private JTextField m_name_field = null;
	
	/**
	 * Item i goes to grid position (i / ROWS, i % ROWS); for example, item 23 goes to (2, 3), so
	 * each run of 10 items shares its first coordinate.
	 */
	private static final int ROWS = 10;
	
	public L6TemplateDialog(Frame owner, L6ParamMap param_map, L6Patch create_from_patch)
	{
		super(owner,"Create Template",true);
		SetWidgetClosable(true);
	
		m_map = param_map;
		m_create = true;
		
		L6Panel panel = GetPanel();
		panel.SetBorderLayout(5,5);
		panel.setBorder(BorderFactory.createEmptyBorder(10,10,0,10));
		
		L6Panel north_panel = L6Panel.CreateBorderPanel(5,5,false);
		{
			m_name_field = new L6TextField(28);
			L6Panel labelfieldpanel = L6Panel.CreateFlowPanel(1,false);
				labelfieldpanel.Add(new JLabel("Name:"));
				labelfieldpanel.Add(Box.createHorizontalStrut(5));					
				labelfieldpanel.Add(m_name_field);
			north_panel.Add(labelfieldpanel,BorderLayout.NORTH);
			north_panel.Add(new JLabel("<html><center>Select the components of the patch<br>that you wish to create a template from:",SwingConstants.CENTER),BorderLayout.CENTER);
			L6Panel check_panel = L6Panel.CreateFlowPanel(1,false);
				check_panel.Add(new L6ActionButton("Check All",this,kCHECK_ALL));
				check_panel.Add(new L6ActionButton("Uncheck All",this,kUNCHECK_ALL));
			north_panel.Add(check_panel,BorderLayout.SOUTH);
		}
		panel.Add(north_panel,BorderLayout.NORTH);
		
		{
			L6Panel panelc = L6Panel.CreateGridBagPanel(false);
			
			{
				L6GridBagConstraints gbc = new L6GridBagConstraints();
				gbc.Size(1,1);
				gbc.Fill(false,false);
				gbc.Insets(1,1,1,1);
				gbc.Anchor(-1,0);
				
				int num_cols = 0;
			
				// In create mode the items come from the patch and start unchecked, so the user
				// opts each one in.
				L6PatchTemplate.TemplateItem[] checkitems = m_map.GetTemplateItemsFromPatch(create_from_patch);
				for(int i=0;i<checkitems.length;i++)
				{
               		TemplateItemCheckbox checkbox = new TemplateItemCheckbox(checkitems[i]);
               		checkbox.setSelected(false);
               		m_checkboxes.add(checkbox);

               		gbc.Pos(i / ROWS,i % ROWS);
               		panelc.Add(checkbox,gbc);
				}
			}
			
			panel.Add(panelc,BorderLayout.CENTER);
		}

		{
			L6Panel south_panel = L6Panel.CreateFlowPanel(1,10,10,false);
				south_panel.Add(new L6ActionButton("Cancel",this,kCANCEL));
				// As the default button, OK is triggered by Enter and goes through the same
				// checks.
				south_panel.Add(SetDefaultButton(new L6ActionButton("OK",this,kOK)));
			panel.Add(south_panel,BorderLayout.SOUTH);
		}
		
		pack();	
	}

	public L6TemplateDialog(Frame owner, L6ParamMap param_map, L6PatchTemplate use_template)
	{
		super(owner,"Apply Template",true);
		SetWidgetClosable(true);
		
		m_map = param_map;
		m_create = false;
		
		L6Panel panel = GetPanel();
		panel.SetBorderLayout(5,5);
		panel.setBorder(BorderFactory.createEmptyBorder(10,10,0,10));
		
		{
			L6Panel north_panel = L6Panel.CreateBorderPanel(5,5,false);
			{
				north_panel.Add(new JLabel("Select the components of the template that you wish to apply:",SwingConstants.CENTER),BorderLayout.NORTH);
				L6Panel check_panel = L6Panel.CreateFlowPanel(1,false);
					check_panel.Add(new L6ActionButton("Check All",this,kCHECK_ALL));
					check_panel.Add(new L6ActionButton("Uncheck All",this,kUNCHECK_ALL));
				north_panel.Add(check_panel,BorderLayout.SOUTH);
			}
			panel.Add(north_panel,BorderLayout.NORTH);
		}
		
		{
			L6Panel panelc = L6Panel.CreateGridBagPanel(false);
			
			{
				L6GridBagConstraints gbc = new L6GridBagConstraints();
				gbc.Size(1,1);
				gbc.Fill(false,false);
				gbc.Insets(1,1,1,1);
				gbc.Anchor(-1,0);
	
				int num_cols = 0;
				
				// In apply mode the items come from the template and start checked.
				L6PatchTemplate.TemplateItem[] items = m_map.GetTemplateItemsFromTemplate(use_template);
				int i;
				for(i=0;i<items.length;i++)
				{
					TemplateItemCheckbox checkbox = new TemplateItemCheckbox(items[i]);
					checkbox.setSelected(true);
					m_checkboxes.add(checkbox);
	
					gbc.Pos(i / ROWS,i % ROWS);
					panelc.Add(checkbox,gbc);
				}
			}
			
			panel.Add(panelc,BorderLayout.CENTER);
		}
		
		{
			L6Panel south_panel = L6Panel.CreateFlowPanel(1,10,10,false);
				south_panel.Add(new L6ActionButton("Cancel",this,kCANCEL));
				south_panel.Add(SetDefaultButton(new L6ActionButton("OK",this,kOK)));
			panel.Add(south_panel,BorderLayout.SOUTH);
		}
		
		pack();	
	}
	
	public void OnAction(ActionEvent e)
	{
		Object o = e.getActionCommand();
		if (o==kOK)
		{
			if (m_create) 
			{
				// A missing or empty name shows an alert and returns early, leaving the dialog
				// open.
				String name = GetName();
				if (name==null || "".equals(name))
				{
					L6MsgDialog.ShowAlert(this,"Error","Please enter a name.");
					return;
				}

				if (GetNumChecked()==0)
				{
					L6MsgDialog.ShowAlert(this,"Error","Please select at least one item.");
					return;
				}
			}
			else
			{
				// Apply mode checks only that at least one item is ticked; create mode applies the
				// same rule after its name check.
				if (GetNumChecked()==0)
				{
					L6MsgDialog.ShowAlert(this,"Error","Please select at least one item.");
					return;						
				}
			}
			
			m_result = true;
			Close();
		}
		else if (o==kCANCEL)
		{
			Close();
		}
		else if (o==kCHECK_ALL)
		{
			SetAllChecked(true);
		}
		else if (o==kUNCHECK_ALL)
		{
			SetAllChecked(false);
		}
	}

	/**
	 * show() on a modal dialog blocks until Close, so m_result is final when it is read; after OK
	 * the array holds at least one item.
	 */
	public L6PatchTemplate.TemplateItem[] Show()
	{
		show();
		return m_result ? GetCheckedItems() : null;
	}

	public String GetName()
	{
		// Reads the field's current text, so it is meaningful after Show returns from a create
		// dialog.
		return m_name_field == null ? null : m_name_field.getText();
	}
	
	/**
	 * Works in two passes, first counting and then filling, so the array is exactly sized; for
	 * example, boxes [on, off, on] give a 2-item array with items 0 and 2.
	 */
	private L6PatchTemplate.TemplateItem[] GetCheckedItems()
	{
		int size = 0;
		int n = m_checkboxes.size();
		for(int i=0;i<n;i++)
		{
			if ( ((TemplateItemCheckbox)m_checkboxes.get(i)).isSelected() )
				size++;
		}
		L6PatchTemplate.TemplateItem[] checked_items = new L6PatchTemplate.TemplateItem[size];
		int set_i = 0;
		for(int i=0;i<n;i++)
		{
			TemplateItemCheckbox checkbox = (TemplateItemCheckbox)m_checkboxes.get(i);
			if (checkbox.isSelected())
				checked_items[set_i++] = checkbox.m_template_item;
		}
		return checked_items;		
	}
	
	/**
	 * Counts the ticked boxes; OnAction refuses OK while this is 0.
	 */
	private int GetNumChecked()
	{
		int size = 0;
		int n = m_checkboxes.size();
		for(int i=0;i<n;i++)
		{
			if ( ((TemplateItemCheckbox)m_checkboxes.get(i)).isSelected() )
				size++;
		}
		return size;
	}

	private void SetAllChecked(boolean checked)
	{
		int n = m_checkboxes.size();
		for(int i=0;i<n;i++)
			((TemplateItemCheckbox)m_checkboxes.get(i)).setSelected(checked);
	}
	
	/**
	 * Each checkbox keeps the item it stands for and takes its label from the item's toString.
	 */
	private class TemplateItemCheckbox
		extends JCheckBox
	{
		public L6PatchTemplate.TemplateItem m_template_item;
		
		public TemplateItemCheckbox(L6PatchTemplate.TemplateItem template_item)
		{
			super(template_item.toString());
			m_template_item = template_item;
		}
	}
}
