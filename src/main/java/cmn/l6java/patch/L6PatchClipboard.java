/*
 * Keeps one copied patch in a single shared instance: CopyFrom stores a copy of the source,
 * PasteTo copies it into a target patch, and passing null to CopyFrom empties it.
 */
package cmn.l6java.patch;

public class L6PatchClipboard
{
	private static L6PatchClipboard g_instance = new L6PatchClipboard();

	// implementation:

	private L6Patch m_patch = null;

	private L6PatchClipboard() {}

	public static L6PatchClipboard GetInstance()
	{
		return(g_instance);
	}

	public void CopyFrom(L6Patch patch)
	{
		if (patch != null)
		{
			// The first copy clones the source; later copies overwrite that same held patch in
			// place.
			if (m_patch == null)
				m_patch = (L6Patch) patch.clone();
			else
				m_patch.CopyFrom(patch, true);
		}
		else
		{
			//clears clipboard
			m_patch = null;
		}
	}

	public void Clear()
	{
		m_patch = null;
	}

	public boolean PasteTo(L6Patch dest)
	{
		if (m_patch != null && dest != null)
		{
			dest.CopyFrom(m_patch, true);
			return(true);
		}

		return(false);
	}

	public L6Patch GetContents()
	{
		return(m_patch);
	}

	public boolean HasData()
	{
		return(m_patch != null);
	}


}
