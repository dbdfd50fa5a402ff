/*
 * Holds the ID, version and optional name of a detected device. FindAndSelectDevice resets and
 * refills an instance in place. When no name is set, GetName looks one up from the product
 * constants by ID.
 */
package cmn.l6java.midi;

import cmn.l6java.core.L6Version;
import cmn.l6java.device.L6ProductConstants;

public class L6MIDIDeviceInfo
{
  private int m_ID = -1;
  private L6Version m_version = new L6Version();
  private String m_name = null;

  public L6MIDIDeviceInfo(int ID, int versionInt)
  {
    m_ID = ID;
    m_version.Set(versionInt);
  }

  public L6MIDIDeviceInfo(int ID, String name, int versionInt)
  {
    m_ID = ID;
    m_version.Set(versionInt);
    m_name = name;
  }

  public int GetID()
  {
    return m_ID;
  }

  public void SetID(int ID)
  {
    m_ID = ID;
  }

  public void SetName(String name)
  {
    m_name = name;
  }

  public String GetName()
  {
    if (m_name == null)
      return L6ProductConstants.GetNameForID(m_ID);
    return m_name;
  }

  public String toString()
  {
    return GetName();
  }

  public L6Version GetVersion()
  {
    return m_version;
  }
}
