package line6editbase.editor;

import cmn.l6java.gui.components.L6TextArea;
import cmn.l6java.gui.components.L6TextField;
import cmn.l6java.patch.L6MetaTagSet;
import cmn.l6java.patch.L6Patch;

import java.util.Vector;

/**
 * Makes the text controls that edit a patch's name and meta tags (author, notes). The controls
 * are placed by the editor; a change typed by the user is reported to the handler.
 */
public class L6MetaPanelBase
{
	public interface MetaPanelHandler
	{
		/**
		 * source is the panel and control the field the user edited.
		 */
		public void OnMetaDataModified(L6MetaPanelBase source, L6MetaPanelBase.MetaControl control);
	}

	/**
	 * A control bound to the patch name (no tag) or to one meta tag.
	 */
	public interface MetaControl
	{
		public void UpdateFromPatch(L6Patch patch);
		public void UpdatePatch(L6Patch patch);
	}

	public class TextFieldMetaControl extends L6TextField implements MetaControl, L6TextField.TextFieldListener
	{
		private String m_tag;

		public TextFieldMetaControl(int max_chars, String tag)
		{
			super(max_chars);
			m_tag = tag;
			AddTextFieldListener(this);
		}

		public void UpdateFromPatch(L6Patch patch)
		{
			setText(GetText(patch, m_tag));
		}

		public void UpdatePatch(L6Patch patch)
		{
			SetText(patch, m_tag, getText());
		}

		public void OnTextFieldChanged(L6TextField field, boolean user_change)
		{
			// Text set by UpdateFromPatch arrives with user_change false, so showing a patch is
			// not reported as an edit.
			if (user_change)
				m_handler.OnMetaDataModified(L6MetaPanelBase.this, this);
		}
	}

	public class TextAreaMetaControl extends L6TextArea implements MetaControl, L6TextArea.TextAreaListener
	{
		private String m_tag;

		public TextAreaMetaControl(String tag)
		{
			m_tag = tag;
			AddTextAreaListener(this);
		}

		public void UpdateFromPatch(L6Patch patch)
		{
			setText(GetText(patch, m_tag));
		}

		public void UpdatePatch(L6Patch patch)
		{
			SetText(patch, m_tag, getText());
		}

		public void OnTextAreaChanged(L6TextArea area, boolean user_initiated)
		{
			// As with the field, only typing by the user is reported.
			if (user_initiated)
				m_handler.OnMetaDataModified(L6MetaPanelBase.this, this);
		}
	}

	private MetaPanelHandler m_handler;
	/**
	 * Holds every control made by this panel in creation order; both update loops walk it.
	 */
	private Vector m_controls = new Vector();

	public L6MetaPanelBase(MetaPanelHandler handler)
	{
		m_handler = handler;
	}

	public TextFieldMetaControl CreateNameTextField(int max_chars)
	{
		return CreateMetaTextField(max_chars, null);
	}

	public TextFieldMetaControl CreateMetaTextField(int max_chars, String tag)
	{
		TextFieldMetaControl c = new TextFieldMetaControl(max_chars, tag);
		m_controls.add(c);
		return c;
	}

	public TextAreaMetaControl CreateMetaTextArea(String tag)
	{
		TextAreaMetaControl c = new TextAreaMetaControl(tag);
		m_controls.add(c);
		return c;
	}

	/** Shows the patch's name and tags; the handler is not told. */
	public void UpdateMetaFromPatch(L6Patch patch)
	{
		for (int i = 0; i < m_controls.size(); i++)
			((MetaControl)m_controls.get(i)).UpdateFromPatch(patch);
	}

	/** Writes every control's text into the patch. */
	public void UpdatePatchFromMeta(L6Patch patch)
	{
		for (int i = 0; i < m_controls.size(); i++)
			((MetaControl)m_controls.get(i)).UpdatePatch(patch);
	}

	// a null tag stands for the patch name
	private static String GetText(L6Patch patch, String tag)
	{
		// A null patch gives null text, which empties every control.
		if (patch == null)
			return null;
		if (tag == null)
			return patch.GetName();
		L6MetaTagSet meta = patch.GetMeta();
		// A patch without meta gives null for every tag.
		return (meta == null) ? null : meta.GetTag(tag);
	}

	private static void SetText(L6Patch patch, String tag, String text)
	{
		// Unlike GetText, there is no null check here, so the patch must not be null.
		if (tag == null)
			patch.SetName(text);
		else
			patch.GetValidMeta().SetTag(tag, text);
	}
}
