package line6editbase.editor;

import cmn.l6java.core.IL6ErrorHandler;
import cmn.l6java.device.L6Device;
import cmn.l6java.gui.L6ActionListenerThread;
import cmn.l6java.gui.L6Image;
import cmn.l6java.gui.L6MenuBar;
import cmn.l6java.gui.L6Panel;
import cmn.l6java.gui.editorcontrols.IL6Control;
import cmn.l6java.gui.editorcontrols.L6ComboBox;
import cmn.l6java.gui.editorcontrols.L6Knob;
import cmn.l6java.gui.editorcontrols.L6ParamLabel;
import cmn.l6java.patch.L6ParamDefinition;
import cmn.l6java.utils.L6PreferenceManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

/**
 * The window side of an editor: a skinned fixed-layout panel, controls bound to parameters, a
 * status bar showing a description of what the pointer is over, items in the window's "Editor"
 * menu, and a thread that runs button actions away from the event thread.
 */
public abstract class L6EditorGUIBase extends L6Editor implements ActionListener
{
	/**
	 * The editor is this thread's listener; the thread is started where the GUI is built and
	 * stopped in OnDestroy.
	 */
	private L6ActionListenerThread m_action_thread = new L6ActionListenerThread(this, "Editor action thread");
	private JLabel m_status_bar = null;
	private L6MenuBar.Menu m_editor_menu = null;

	protected L6EditorGUIBase(L6Editor.EditorHandler handler, IL6ErrorHandler err_handler, L6PreferenceManager prefs, L6Device dev, String title)
	{
		super(handler, err_handler, prefs, dev, title);
	}

	/** Buttons, menu items and the action thread deliver here. */
	public abstract void OnAction(ActionEvent e);

	public void actionPerformed(ActionEvent e)
	{
		OnAction(e);
	}

	/** The editor starts it when its GUI is built. */
	protected L6ActionListenerThread GetActionThread()
	{
		return m_action_thread;
	}

	public void OnDestroy()
	{
		super.OnDestroy();
		// Stopped after the base teardown so the thread does not outlive the editor.
		m_action_thread.Stop(0);
	}

	/** The window takes the image's size; components are placed at fixed positions on it. */
	protected void SetBackground(L6Image image)
	{
		GetPanel().SetAbsoluteLayout();
		GetPanel().SetBackground(image, true);
		pack();
	}

	protected void SetStatusBarComponent(JLabel status_bar)
	{
		m_status_bar = status_bar;
	}

	protected void AddEditorMenuItem(String text, ActionListener listener, String command)
	{
		// The "Editor" menu is made on the first item, so an editor that adds none shows no empty
		// menu.
		if (m_editor_menu == null)
		{
			// Assumes the window's menu bar is an L6MenuBar.
			m_editor_menu = ((L6MenuBar)getJMenuBar()).AddMenu("Editor");
			pack(); // the menu bar may have grown
		}
		m_editor_menu.AddItem(text, listener, command);
	}

	protected void AddMouseoverDescription(Component c, String text)
	{
		// With no control, the fixed text is shown as it is.
		c.addMouseListener(new MouseoverListener(text, null));
	}

	/** The text is the description (or else the name) of the control's parameter. */
	protected void AddMouseoverDescription(IL6Control c)
	{
		c.GetComponent().addMouseListener(new MouseoverListener(null, c));
	}

	private class MouseoverListener extends MouseAdapter
	{
		private String m_text;
		private IL6Control m_control;

		public MouseoverListener(String text, IL6Control control)
		{
			m_text = text;
			m_control = control;
		}

		public void mouseEntered(MouseEvent e)
		{
			// Listeners made for a control carry no fixed text, so before a patch is shown the
			// status bar is cleared instead.
			String text = m_text;
			if (m_control != null)
			{
				// the definition is known only once the control shows a patch
				L6ParamDefinition def = m_control.GetCore().GetParamDefinition();
				if (def != null)
					text = (def.GetDescription() != null) ? def.GetDescription() : def.GetName();
			}
			// SetStatusBarComponent must have been called before the pointer enters any described
			// component.
			m_status_bar.setText(text);
		}

		public void mouseExited(MouseEvent e)
		{
			m_status_bar.setText(null);
		}
	}

	//////////////////////////////////////////////////////////////////////
	// Controls bound to a parameter of the current patch
	//////////////////////////////////////////////////////////////////////
	protected L6Knob CreateKnob(int param_id, L6Panel parent, int x, int y, L6Image[] frames)
	{
		return CreateKnob(param_id, parent, x, y, false, frames);
	}

	/** centered places the knob's centre, not its top left corner, at x, y. */
	protected L6Knob CreateKnob(int param_id, L6Panel parent, int x, int y, boolean centered, L6Image[] frames)
	{
		L6Knob knob = new L6Knob(frames);
		if (centered)
			parent.Add(knob, x - knob.getWidth() / 2, y - knob.getHeight() / 2);
		else
			parent.Add(knob, x, y);
		// Binds the knob to the parameter so it follows the current patch.
		AddControl(param_id, knob);
		return knob;
	}

	/** The list holds the values the parameter's format names. */
	protected L6ComboBox CreateCombo(int param_id, L6Panel parent, int x, int y, int w, int h)
	{
		// Empty at creation; the items come from the parameter's format once a patch is shown.
		L6ComboBox combo = new L6ComboBox(null, null, null);
		parent.Add(combo, x, y, w, h);
		AddControl(param_id, combo);
		return combo;
	}

	/** A label showing the parameter's value; a background colour makes it opaque, null leaves it transparent. */
	protected L6ParamLabel CreateParamLabel(int param_id, L6Panel parent, int x, int y, int w, int h, Color background, Font font)
	{
		L6ParamLabel label = new L6ParamLabel();
		if (background != null)
		{
			label.setBackground(background);
			label.SetOpaque(true);
		}
		label.setFont(font);
		parent.Add(label, x, y, w, h);
		AddControl(param_id, label);
		return label;
	}

	protected L6ParamLabel CreateParamLabelTransparent(int param_id, L6Panel parent, int x, int y, int w, int h, boolean anti_aliased, Color foreground, Font font)
	{
		// A null background keeps the label transparent before the text settings are applied.
		L6ParamLabel label = CreateParamLabel(param_id, parent, x, y, w, h, null, font);
		label.SetAntiAliased(anti_aliased);
		label.setForeground(foreground);
		return label;
	}
}
