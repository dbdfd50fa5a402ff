/*
 * Supplies the look of each row in an L6PatchTree by reconfiguring this single JLabel for every
 * value. GetPatchTreeRenderer fills a reused Info with colours, text and icon. It asks the
 * optional Formatter first, then falls back to bank and patch data and a per-device location
 * formatter. It copies Info onto the label and returns the label. When the row lies inside a drop
 * target, paint draws a horizontal gradient behind the normal label painting.
 */
package cmn.l6java.gui.patch;

import cmn.l6java.device.L6DeviceLocationFormatter;
import cmn.l6java.device.L6ProductConstants;
import cmn.l6java.gui.L6GUIUtils;
import cmn.l6java.patch.L6Bundle;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchBank;
import cmn.l6java.patch.L6PatchPath;
import cmn.l6java.resources.L6CommonResources;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;
import javax.swing.JLabel;

public class L6PatchTreeRenderer
	extends JLabel
	implements L6PatchTree.PatchTreeRenderer
{
	//===========================================================
	// Overridable Strings
	public static String PATCHTREERENDERER_DRAG_COLOR = null;
	public static String PATCHTREERENDERER_TEXT_COLOR = null;
	public static String PATCHTREERENDERER_SELBG_COLOR = null;
	public static String PATCHTREERENDERER_SELTEXT_COLOR = null;
	
	/**
	 * Set on every GetPatchTreeRenderer call and read in paint, so it describes whichever row was
	 * configured last.
	 */
	private boolean m_custom_draw = false;
	/**
	 * Decoded once per instance from the static strings, so those strings must be set before a
	 * renderer is built; null falls back to the given defaults, and later changes do not affect
	 * existing renderers.
	 */
	private Color m_dragcolor = L6GUIUtils.DecodeColor(PATCHTREERENDERER_DRAG_COLOR,new Color(0.8f,0.8f,0.9f));
	private Color m_textcolor = L6GUIUtils.DecodeColor(PATCHTREERENDERER_TEXT_COLOR,Color.black);
	private Color m_seltextcolor = L6GUIUtils.DecodeColor(PATCHTREERENDERER_SELTEXT_COLOR,Color.black);
	private Color m_selbgcolor = L6GUIUtils.DecodeColor(PATCHTREERENDERER_SELBG_COLOR,new Color(0.6f,0.6f,0.8f));

	private Formatter m_formatter = null;
	/**
	 * Reused for every row; the resets at the top of GetPatchTreeRenderer keep text and icon from
	 * a previous row from leaking into the next.
	 */
	private Info m_render_info = new Info();
	private L6DeviceLocationFormatter.Info m_device_location_info = new L6DeviceLocationFormatter.Info();

	public void SetFormatter(Formatter formatter) { m_formatter = formatter; }
	
    public Component GetPatchTreeRenderer(L6PatchTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus, boolean inside_drop_target)
    {
    	m_render_info.foreground = selected ? m_seltextcolor : m_textcolor;
    	m_render_info.background = selected ? m_selbgcolor : null;
    	m_render_info.text = null;
    	m_render_info.icon = null;

    	m_custom_draw = inside_drop_target;
    	
		if (value instanceof L6PatchBank)
		{
			L6PatchBank bank = (L6PatchBank)value;
			int bank_index = L6PatchPath.GetIndex(bank);
			// The formatter gets the first say; if there is none, or it returns false, the row
			// shows the bank name, with one icon for fixed banks and another for other banks.
			if (m_formatter == null || !m_formatter.GetPatchTreeItemRenderInfo(m_render_info,tree.GetBundle(),bank,bank_index))
			{
				m_render_info.text = ((L6PatchBank)value).GetName();
				m_render_info.icon = bank.IsFixed() ? L6CommonResources.SmallFileIcons.TONE_BANK : L6CommonResources.SmallFileIcons.TONE_FOLDER;
			}
		}
		else if (value instanceof L6Patch)
		{
			L6Patch patch = (L6Patch)value;
			L6Bundle parent_bundle = L6PatchPath.GetParentBundle(patch);
			// A patch is floating when it has no parent bundle or that bundle is not fixed;
			// floating patches get bank index -1 and never reach the formatter.
			boolean is_floating = parent_bundle == null || !parent_bundle.IsFixed();
			int patch_index = L6PatchPath.GetPatchIndex(patch);
			int bank_index = is_floating ? -1 : L6PatchPath.GetBankIndex(patch);
			
			if (is_floating)
			{
				// Type 2 gets the amp setup icon, type 1 the FX setup icon, and any other type the
				// plain tone icon.
				switch (patch.GetType())
				{					
					case 2: m_render_info.icon = L6CommonResources.SmallFileIcons.AMPSETUP; break;
					case 1: m_render_info.icon = L6CommonResources.SmallFileIcons.FXSETUP; break;
					default: m_render_info.icon = L6CommonResources.SmallFileIcons.TONE; break;
				}
				
				m_render_info.text = patch.GetName();
			}
			else if (!is_floating && m_formatter != null && m_formatter.GetPatchTreeItemRenderInfo(m_render_info,tree.GetBundle(),patch,bank_index,patch_index))
			{
				// The formatter has already filled info, so nothing more is set here.
				; // do nothing
			}
			else 
			{
				// The location formatter is looked up by the patch's target MIDI ID; its prefix
				// goes before the name, so prefix "X" and name "Y" give "X - Y". Without a
				// formatter, the name and tone icon are used.
				L6DeviceLocationFormatter formatter = L6ProductConstants.GetLocationFormatter(patch.GetTargetMIDIID());
				if (formatter != null)								
				{
					formatter.GetDeviceLocationFormat(m_device_location_info,patch.GetTargetMIDIID(),patch,bank_index,patch_index,0);
					
					if (is_floating)
						m_render_info.text = patch.GetName();
					else
						m_render_info.text = m_device_location_info.prefix + " - " + patch.GetName();
					m_render_info.icon = m_device_location_info.icon;
				}
				else
				{
					m_render_info.icon = L6CommonResources.SmallFileIcons.TONE;
					m_render_info.text = ((L6Patch)value).GetName();					
				}
			}
		}
		
		setForeground(m_render_info.foreground);
		// The label is opaque only when a background was chosen, so unselected rows let the tree
		// show through.
		setOpaque(m_render_info.background != null);
		setBackground(m_render_info.background);		
		setText(m_render_info.text);
		setIcon(m_render_info.icon);

		return this;
    }
    
    public void paint(Graphics g)
    {
    	if (m_custom_draw)
    	{
			Graphics2D g2D = (Graphics2D)g;
			// The gradient runs from the drag colour at the left edge to the parent's background
			// at the right edge.
			GradientPaint gradient = new GradientPaint(0, 0, m_dragcolor, getWidth(), 0, getParent().getBackground());			
			g2D.getPaint();
			
			g2D.setPaint(gradient);
			g2D.fillRect(0, 0, getWidth(), getHeight());
    	}

		// The label is painted after the fill, so its text and icon appear on top of the gradient.
		super.paint(g);
    }
    
    //===========================================================
    
    public static class Info
    {
    	/**
    	 * A Formatter fills these fields; a null background makes the row transparent.
    	 */
    	public Color background = null;
    	public Color foreground = null;
    	public Icon icon = null;
    	public String text = null;    	
    }
    
    public interface Formatter
    {
 		/**
 		 * Returns true when info was filled; false makes the renderer use its default text and
 		 * icon.
 		 */
 		public boolean GetPatchTreeItemRenderInfo(Info info_to_fill, L6Bundle bundle, L6PatchBank bank, int bank_index);    	
 		public boolean GetPatchTreeItemRenderInfo(Info info_to_fill, L6Bundle bundle, L6Patch patch, int bank_index, int patch_index);
    }
}
