/*
 * Shows details of a tone file or in-memory patch: a header line with the item's kind and icon, a
 * name row, a configurable list of metadata rows, and optionally a product picture in the
 * lower-right corner. SetInfo(File) reads the file's type code, loads a patch or builds a
 * name-only bundle, and hands it to SetInfo(Object, boolean). That method clears the panel, sets
 * the type and product, and passes the name and tag set to every row. Each row's formatter decides
 * whether it shows text for file-loaded or in-memory data. Rows are laid out in a grid bag in
 * construction order via the shared m_current_row counter.
 */
package cmn.l6java.gui.patch;

import cmn.l6java.core.L6Dbg;
import cmn.l6java.device.L6ProductConstants;
import cmn.l6java.gui.L6Image;
import cmn.l6java.gui.L6Panel;
import cmn.l6java.io.L6FileUtils;
import cmn.l6java.io.iff.L6IFFUtils;
import cmn.l6java.io.iff.L6IFF_FCC;
import cmn.l6java.patch.L6Bundle;
import cmn.l6java.patch.L6MetaTagSet;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchBank;
import cmn.l6java.patch.L6PatchMetaTagWrapper;
import cmn.l6java.patch.L6PatchUtils;
import cmn.l6java.resources.L6CommonResources;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class L6ToneInfoPanel extends L6Panel
{
	/**
	 * When true, patches passed in as objects rather than read from a file get their generated
	 * metadata refreshed before display.
	 */
	private static final boolean AUTO_UPDATE_PATCH_GENERATEDMETA = true;
	
	// Constants
	private final double META_LABEL_WIDTH_WEIGHT = 0.2;
	/**
	 * Width of the strut in column 2 that separates captions in column 1 from values in column 3.
	 */
	private final int META_LABEL_GAP = 3;
	private final int META_LABEL_HEIGHT = 16;
	private final Color META_LABEL_COLOR = Color.yellow;
	private final Color META_TEXT_COLOR = Color.white;
	private final Color PANEL_COLOR = new Color((float)0.8, (float)0.3, (float)0.7);
	private final Font META_FONT = new Font("Verdana", Font.PLAIN, 10);
	private final Font TYPE_FONT = new Font("Verdana", Font.BOLD, 13);
	
	// Components
	private MetaLabel m_meta_name = null;
	private TypeDisplay m_typedisplay = null;
	/**
	 * Holds the MetaLabel rows built from the display entries; the name row is kept apart in
	 * m_meta_name and is updated without a formatter.
	 */
	private Vector m_labels = new Vector();
	
	// Members
	private boolean m_use_images = false;
	private int m_type = 0;
	/**
	 * -1 means no product; starting at -1 makes the first real product ID differ and triggers an
	 * image lookup.
	 */
	private int m_prodID = -1;
	private L6Image m_prod_img = null;
		
	// Types
	public static final int UNKNOWN = 0;
	public static final int PATCH = 1;
	public static final int FXSETUP = 2;
	public static final int AMPSETUP = 3;
	public static final int BUNDLE = 4;
	public static final int COLLECTION = 5;
	
	private static boolean g_loaded = false;
	/**
	 * Next free grid row; row 0 is taken by the header, and each Create method takes one row and
	 * advances it.
	 */
	private int m_current_row = 0;
	/**
	 * Read only by the one-argument constructor, so SetDefaultMetaDisplayEntries must be called
	 * first; a null array makes the constructor's loop throw NullPointerException.
	 */
	private static MetaDisplayEntry[] g_default_display_entries = null;

	public L6ToneInfoPanel(boolean use_images)
	{
		this(use_images, g_default_display_entries);
	}
	
	public L6ToneInfoPanel(boolean use_images, MetaDisplayEntry[] display_entries)
	{
		LoadImgs();
	
		m_use_images = use_images;		
		
		SetGridBagLayout();
		// Strut at column 2 keeps a fixed gap between caption and value columns.
		AddGridBag(Box.createHorizontalStrut(META_LABEL_GAP), 2, 0, 1, 1);
		m_typedisplay = new TypeDisplay();
		m_typedisplay.setForeground(META_TEXT_COLOR);
		m_typedisplay.setFont(TYPE_FONT);
		// Header sits in row 0 and spans all three columns.
		AddGridBag(m_typedisplay, 1, m_current_row++, 3, 1, -1, 30, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH);
			
		// Create labels for the meta tags we want to display
		m_meta_name = CreateMetaLabel("Name:", null);
		// Each entry takes the next grid row in array order; entries whose type is neither LABEL
		// nor AREA add no row.
		for (int i = 0; i < display_entries.length; i++)
		{
			switch (display_entries[i].m_type)
			{
				case MetaDisplayEntry.LABEL:
					AddMetaLabel(display_entries[i].m_label_text, display_entries[i].m_formatter);
					break;
				case MetaDisplayEntry.AREA:
					AddMetaArea(display_entries[i].m_label_text, display_entries[i].m_formatter);
					break;
			}
		}
	
		// Non-opaque so the parent's background shows through behind the text and product image.
		setOpaque(false);
	}
	
	public static void SetDefaultMetaDisplayEntries(MetaDisplayEntry[] display_entries)
	{
		g_default_display_entries = display_entries;
	}
	
	private static void LoadImgs()
	{
	}
	
	/**
	 * The image is reloaded only when the product ID changes, so consecutive items for the same
	 * product reuse it; the header is refreshed on every call.
	 */
	private void SetTypeAndProduct(int type, int prodID)
	{		
		m_type = type;
		int old_prod = m_prodID;
		m_prodID = prodID;
		
		if (m_prodID != old_prod)
			m_prod_img = GetProductImageForID(m_prodID);
		
		m_typedisplay.SetType(m_type, m_prodID);
		repaint();
	}
	
	public int GetType()
	{ return m_type; }
	
	public int GetProductID()
	{ return m_prodID; }
	
	public void SetInfo(File file)
	{
		// The item's kind is decided from the type code in the file header, not from the file
		// extension.
		int iff_fcc = L6IFFUtils.GetIFFFileType32(file);
		
		Object data = null;
		
		// If loading fails (logged) or yields something other than an L6Patch, data stays null and
		// SetInfo leaves the panel cleared.
		if (L6PatchUtils.IsPatch_FCC(iff_fcc))
		{ 
			try
			{
				Object patch_obj = L6PatchUtils.LoadPatchObject(file);
				if (patch_obj instanceof L6Patch)
					data = patch_obj;
				
			}
			catch (IOException e)
			{
				L6Dbg.ex(e, 1);
			}
		}
		else if (L6PatchUtils.IsBundle_FCC(iff_fcc))
		{
			// Bundles are not read; only a name taken from the file name is shown, and the fixed
			// flag is set when the type code is L6BA. Their metadata rows stay blank because no
			// tag set is passed.
			data = new L6Bundle(iff_fcc == L6IFF_FCC.L6BA);
			((L6Bundle)data).SetName(L6FileUtils.GetNameWithoutExtension(file));
		}
		
		SetInfo(data, true);
	}
	
	public void SetInfo(Object data, boolean from_file)
	{
		// Clearing first means unsupported or null input, including patch banks, leaves an empty
		// panel instead of stale details.
		ClearInfo();
	
		if (data == null)
			return;
	
		if (data instanceof L6Patch)
		{
			L6Patch patch = (L6Patch)data;
			int type = PATCH;
			
			// Patch type 1 is shown as an FX setup, 2 as an amp setup, and any other value as a
			// plain tone.
			switch (patch.GetType())
			{
				case 1:
					type = FXSETUP;
					break;
					
				case 2:
					type = AMPSETUP;
					break;
					
				default:
					type = PATCH;
			}
			
			// The patch's target MIDI ID serves as the product ID for both the header text and the
			// product image.
			SetTypeAndProduct(type, patch.GetTargetMIDIID());	
			
			// Only in-memory patches are refreshed; metadata from files is shown as stored.
			if (!from_file && AUTO_UPDATE_PATCH_GENERATEDMETA)
				patch.UpdateGeneratedMetaData();
				
			UpdateMetaLabels(patch.GetName(), patch.GetMeta(), from_file);
		}
		else if (data instanceof L6PatchBank)
		{
			// No info display for patch banks
		}
		else if (data instanceof L6Bundle)
		{
			// Bundles have no product, so -1 drops any product image.
			SetTypeAndProduct((((L6Bundle)data).IsFixed() ? BUNDLE : COLLECTION), -1);
			
			UpdateMetaLabels(((L6Bundle)data).GetName(), null, from_file);
		}
		else if (data instanceof File)
		{
			// A File object is routed to the file overload, which always reports from_file as true
			// regardless of the argument passed here.
			SetInfo((File)data);
		}
	}
	
	public void ClearInfo()
	{
		// A null tag set blanks every row regardless of its formatter.
		UpdateMetaLabels(null, null, false);
		
		SetTypeAndProduct(UNKNOWN, -1);
	}
	
	private void UpdateMetaLabels(String name, L6MetaTagSet meta, boolean from_file)
	{
		m_meta_name.SetText(name);
	
		for (int i = 0; i < m_labels.size(); i++)
			((MetaLabel)m_labels.get(i)).Update(meta, from_file);
	}
	
	private void AddMetaLabel(String text, MetaFormatter formatter)
	{
		m_labels.add(CreateMetaLabel(text, formatter));
	}
	
	private void AddMetaArea(String text, MetaFormatter formatter)
	{
		m_labels.add(CreateAreaMetaLabel(text, formatter));
	}
	
	private MetaLabel CreateMetaLabel(String text, MetaFormatter formatter)
	{
		return CreateMetaLabel(text, formatter, META_LABEL_HEIGHT, META_LABEL_COLOR, META_TEXT_COLOR, META_FONT);
	}
	
	/**
	 * Places a right-aligned caption in column 1 and a single-line value label in column 3 of the
	 * current row. The value gets weight 1.0 so it takes the remaining width.
	 */
	private MetaLabel CreateMetaLabel(String text, MetaFormatter formatter, int height, Color label_color, Color text_color, Font font)
	{
		JLabel label = new JLabel(text);
		label.setOpaque(false);
		label.setForeground(label_color);
		label.setFont(font);
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		
		JLabel meta_label = new JLabel();
		meta_label.setOpaque(false);
		meta_label.setForeground(text_color);
		meta_label.setFont(font);
		
		AddGridBag(label, 1, m_current_row, 1, 1, -1, height, META_LABEL_WIDTH_WEIGHT, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH);
		AddGridBag(meta_label, 3, m_current_row, 1, 1, -1, height, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH);
		
		m_current_row++;
		
		return new MetaLabel(formatter, meta_label);
	}
	
	private MetaLabel CreateAreaMetaLabel(String text, MetaFormatter formatter)
	{
		return CreateAreaMetaLabel(text, formatter, META_LABEL_HEIGHT, META_LABEL_COLOR, META_TEXT_COLOR, META_FONT);
	}
	
	/**
	 * The value is a JTextArea inside a borderless scroll pane. Disabling it makes it read-only
	 * while setDisabledTextColor keeps the normal colour, word wrap with no horizontal scrollbar
	 * fits lines to the width, and vertical weight 1.0 lets area rows absorb extra height. The
	 * caption is anchored north so it stays at the top of a tall row.
	 */
	private MetaLabel CreateAreaMetaLabel(String text, MetaFormatter formatter, int height, Color label_color, Color text_color, Font font)
	{
		JLabel label = new JLabel(text);
		label.setOpaque(false);
		label.setForeground(label_color);
		label.setFont(font);
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		
		JTextArea meta_label = new JTextArea();
		meta_label.setOpaque(false);
		meta_label.setForeground(text_color);
		meta_label.setFont(font);
		meta_label.setEnabled(false);
		meta_label.setDisabledTextColor(text_color);
		meta_label.setOpaque(false);
		meta_label.setLineWrap(true);
		meta_label.setWrapStyleWord(true);
		meta_label.setCursor(null);
		JScrollPane scroll_area = new JScrollPane(meta_label, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scroll_area.getViewport().setOpaque(false);
		scroll_area.setOpaque(false);
		scroll_area.setBorder(null);
		scroll_area.getVerticalScrollBar().setOpaque(false);
		
		AddGridBag(label, 1, m_current_row, 1, 1, -1, height, META_LABEL_WIDTH_WEIGHT, 0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL);
		AddGridBag(scroll_area, 3, m_current_row, 1, 1, -1, height, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH);
		
		m_current_row++;
		
		return new MetaLabel(formatter, meta_label);
	}
	
	/**
	 * An empty string becomes null so no blank tooltip is set.
	 */
	private void SetTextAndToolTip(JLabel label, String text)
	{
		if ("".equals(text))
			text = null;
		
		label.setToolTipText(text);
		label.setText(text);
	}
	
	/**
	 * Maps a product ID to a packaged picture, sharing one image across each product family. Any
	 * other ID, including -1, returns null so nothing is drawn. A new L6Image is built on each
	 * call.
	 */
	private L6Image GetProductImageForID(int prodID)
	{
		L6Image img = null;
		
		switch (prodID)
		{
			case L6ProductConstants.FLEXTONEII:
			case L6ProductConstants.POD2:
			case L6ProductConstants.POD2_PRO:
				img = new L6Image(L6ToneInfoPanel.class, "images/toneinfopanel/pod2.png");
				break;
					
			case L6ProductConstants.VETTA2:
			case L6ProductConstants.VETTA2_COMBO:
			case L6ProductConstants.VETTA2_HEAD:
				img = new L6Image(L6ToneInfoPanel.class, "images/toneinfopanel/vetta2.png");
				break;
					
			case L6ProductConstants.PODXT:
			case L6ProductConstants.PODXT_PRO:
			case L6ProductConstants.PODXT_LIVE:
				img = new L6Image(L6ToneInfoPanel.class, "images/toneinfopanel/podxt.png");
				break;
				
			case L6ProductConstants.FLEXTONEIII:
				img = new L6Image(L6ToneInfoPanel.class, "images/toneinfopanel/flex3.png");
				break;
				
			case L6ProductConstants.HD147:
				img = new L6Image(L6ToneInfoPanel.class, "images/toneinfopanel/hd147.png");
				break;
			
			case L6ProductConstants.BASSPODXT:
			case L6ProductConstants.BASSPODXT_PRO:
			case L6ProductConstants.BASSPODXT_LIVE:
				img = new L6Image(L6ToneInfoPanel.class, "images/toneinfopanel/basspodxt.png");
				break;
			
			case L6ProductConstants.VARIAX_500_700:
			case L6ProductConstants.VARIAX_300_600:
			case L6ProductConstants.VARIAX_TYLER:
				img = new L6Image(L6ToneInfoPanel.class, "images/toneinfopanel/variax.png");
				break;
				
			case L6ProductConstants.VARIAX_ACOUSTIC:
				img = new L6Image(L6ToneInfoPanel.class, "images/toneinfopanel/variax_acoustic.png");
				break;
			
			default:
				// No image for other products
				break;
		}
		
		return img;
	}
	
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		
		int w = getWidth();
		int h = getHeight();
		
		Graphics2D g2d = (Graphics2D)g;
				
		Paint oldPaint = null;
		
		// Drawn flush with the bottom-right corner, only when images are enabled and the product
		// has one.
		if (m_use_images && m_prod_img != null)
			m_prod_img.paintIcon(this, g, w - m_prod_img.Width(), h - m_prod_img.Height());
	}
	
	/**
	 * Describes one metadata row: LABEL gives a single-line value, AREA a wrapping multi-line one.
	 * Its private fields are read directly by the outer constructor.
	 */
	public static class MetaDisplayEntry
	{
		public static final int LABEL = 0;
		public static final int AREA = 1;
		
		private String m_label_text = null;
		private MetaFormatter m_formatter = null;
		private int m_type = LABEL;
		
		public MetaDisplayEntry(int type, String text, MetaFormatter formatter)
		{
			m_type = type;
			m_label_text = text;
			m_formatter = formatter;
		}
	}
	
	/**
	 * FormatMetaText turns a tag set into display text, where null means a blank row. GetFileMode
	 * chooses whether the row shows for file-loaded data, in-memory data, or both.
	 */
	public static interface MetaFormatter
	{
		public static final int FILE_ONLY = 0;		// Display only when from file
		public static final int OBJECT_ONLY = 1;	// Display only when object 
		public static final int BOTH = 2;			// Always display
		
		String FormatMetaText(L6MetaTagSet meta_tags);
		int GetFileMode();
	}
	
	public static class SimpleMetaFormatter implements MetaFormatter
	{
		private String m_tag = null;
		private int m_mode = BOTH;
	
		public SimpleMetaFormatter(String tag, int file_mode)
		{
			m_tag = tag;
			m_mode = file_mode;
		}
		
		public String FormatMetaText(L6MetaTagSet meta_tags)
		{
			// meta_tags is never null here because MetaLabel.Update blanks the row before calling
			// the formatter.
			return meta_tags.GetTag(m_tag);
		}
		
		public int GetFileMode()
		{ return m_mode; }
	}
	
	public static class DateMetaFormatter implements MetaFormatter
	{
		private Date m_date = new Date();
		/**
		 * Doubled single quotes print a literal apostrophe and the quoted 'at' prints as plain
		 * text; the Date and format objects are reused across calls.
		 */
		private SimpleDateFormat m_dateformat = new SimpleDateFormat("MMM d, ''yy 'at' h:mm a");
		
		public String FormatMetaText(L6MetaTagSet meta_tags)
		{
			// The stored date is written into the reused m_date; false means no date, giving a
			// blank row.
			if (!L6PatchMetaTagWrapper.GetDate(meta_tags, m_date))
				return null;
			
			return m_dateformat.format(m_date);
		}
		
		public int GetFileMode()
		{ return FILE_ONLY; }
	}
	
	public static class PickupMetaFormatter implements MetaFormatter
	{
		public String FormatMetaText(L6MetaTagSet meta_tags)
		{
			String style = L6PatchMetaTagWrapper.GetPickupStyle(meta_tags);
			String position = L6PatchMetaTagWrapper.GetPickupPosition(meta_tags);
			String text = null;
			
			// Joins whichever parts exist: style "S" and position "P" give "S - P", one alone is
			// shown alone, and neither gives null.
			if (style != null && position != null)
				text = style + " - " + position;
			else if (style == null && position != null)
				text = position;
			else if (style != null && position == null)
				text = style;
							
			return text;
		}
		
		public int GetFileMode()
		{ return BOTH; }
	}
	
	private class MetaLabel
	{
		private String m_tag = null;
		private MetaFormatter m_formatter = null;
		private JComponent m_component = null;
		
		public MetaLabel(MetaFormatter formatter, JComponent meta_label)
		{ m_formatter = formatter; m_component = meta_label; }
		
		/**
		 * A null tag set blanks the row. With a tag set but no formatter, the existing text is
		 * left unchanged. Otherwise FILE_ONLY rows are blank for in-memory data, OBJECT_ONLY rows
		 * are blank for file data, and BOTH rows always format.
		 */
		public void Update(L6MetaTagSet meta, boolean from_file)
		{ 
			if (meta == null)
				SetText(null);
			else if (m_formatter != null)
			{
				int file_mode = m_formatter.GetFileMode();
				String text = null;
				
				if ((file_mode == MetaFormatter.FILE_ONLY && !from_file) ||
					(file_mode == MetaFormatter.OBJECT_ONLY && from_file))
				{
					text = null;
				}
				else
				{
					text = m_formatter.FormatMetaText(meta);
				}
					
				SetText(text);
			}
		}
		
		private void SetText(String text)
		{
			// Labels also get the text as a tooltip so truncated values can be read. Text areas
			// move the caret to 0 so the scroll pane shows the start of the text.
			if (m_component instanceof JLabel)
			{
				((JLabel)m_component).setText(text);
				((JLabel)m_component).setToolTipText(text);				
			}
			else if (m_component instanceof JTextArea)
			{
				((JTextArea)m_component).setText(text);
				((JTextArea)m_component).setCaretPosition(0);
			}
		}
	}
	
	/**
	 * Header label combining the product name with the item kind, plus a small file icon; it is
	 * centred with a 7-pixel gap between icon and text.
	 */
	public static class TypeDisplay extends JLabel
	{
		public TypeDisplay()
		{
			setHorizontalAlignment(SwingConstants.CENTER);
			setIconTextGap(7);
		}
		
		public void SetType(int type, int prodID)
		{
			// The product name is only used for tone, FX setup and amp setup. Bundles and
			// collections use fixed words, and UNKNOWN leaves text and icon null, which empties
			// the header.
			String prod_name = L6ProductConstants.GetNameForID(prodID);
			String text = null;
			L6Image icon = null;
			
			switch (type)
			{
				case PATCH:
					// Variax products are labelled "Model" instead of "Tone".
					text = prod_name + (L6ProductConstants.IsVariax(prodID) ? " Model" : " Tone");
					icon = L6CommonResources.SmallFileIcons.TONE;
					break;
				
				case FXSETUP:
					text = prod_name + " FX Setup";
					icon = L6CommonResources.SmallFileIcons.FXSETUP;
					break;
						
				case AMPSETUP:
					text = prod_name + " Amp Setup";
					icon = L6CommonResources.SmallFileIcons.AMPSETUP;
					break;
					
				case BUNDLE:
					text = "Bundle";
					icon = L6CommonResources.SmallFileIcons.BUNDLE;
					break;
					
				case COLLECTION:
					text = "Collection";
					icon = L6CommonResources.SmallFileIcons.COLLECTION;
					break;
				default:
					// Unknown
					break;
			}
			
			setText(text);
			setIcon(icon);
		}
		
		public void paint(Graphics g)
		{
			Graphics2D gg = (Graphics2D)g;
			// Turns on text antialiasing and shifts drawing by half a pixel before the normal
			// JLabel painting.
			gg.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			gg.translate(0.5, 0.5);
			
			super.paint(g);
		}
	}
}
