/*
 * Scans for attached devices, caches the IDs found and selects one by ID. A claimant lock decides
 * which L6MIDIDeviceIO owns the engine. A static list of L6 hardware port states grows as more
 * devices appear in g_L6HW_devices. main is a command-line probe: it prints the port names, then
 * opens each detected device on every port group and reports the size of each incoming MIDI
 * message.
 */
package cmn.l6java.midi;

import cmn.l6java.core.L6OwnedLock;
import cmn.l6java.midi.L6MIDIJava.L6MIDIJava;

import java.util.Vector;

public class L6MIDIEngine extends L6MIDIJava
{
  /**
   * Timeout passed to the native device scan. It is public and static, so one setting applies to
   * every engine.
   */
  public static int SCAN_TIMEOUT = 75;

  private L6OwnedLock m_lock = new L6OwnedLock();
  
  private int[] m_cached_detect_list = null;

  /**
   * Shared by all engines. The code here only ever appends to it.
   */
  private static Vector g_l6hw_portstates = new Vector();

  public static void main(String[] argv)
  {
    // Natives are initialised before any engine is built and torn down after Destroy.
    Static_Init(0);
    L6MIDIEngine midie = new L6MIDIEngine();

    int i;

    String[] ins = GetInNames();
    String[] outs = GetOutNames();

    for (i = 0; i < ins.length; i++) {
      System.out.println(new StringBuffer().append("In(").append(i).append(") = ").append(ins[i]).toString());
    }
    for (i = 0; i < outs.length; i++) {
      System.out.println(new StringBuffer().append("Out(").append(i).append(") = ").append(outs[i]).toString());
    }

    L6MIDIPortState.L6HWMIDIPorts[] l6hw_portstates = midie.GetAllL6HWPorts();

    for (i = 0; i < l6hw_portstates.length; i++) {
      System.out.println(new StringBuffer().append("L6HW(").append(i).append(") = ").append(l6hw_portstates[i]).toString());
      PrintAllDetectedDevs(midie, l6hw_portstates[i]);
    }

    // A fixed pair of named hardware ports is probed as well as the L6 hardware ports.
    L6MIDIPortState.HWMIDIPorts[] hw_portstates = new L6MIDIPortState.HWMIDIPorts[]{
      new L6MIDIPortState.HWMIDIPorts("In-B USB MidiSport 2x2", "Out-B USB MidiSport 2x2"),
    };

    for (i = 0; i < hw_portstates.length; i++) {
      System.out.println(new StringBuffer().append("MIDI(").append(i).append(") = ").append(hw_portstates[i]).toString());
      PrintAllDetectedDevs(midie, hw_portstates[i]);
    }

    midie.Destroy();
    L6MIDIJava.Static_Destroy();
    System.exit(0);
  }

  private static void PrintAllDetectedDevs(L6MIDIEngine midie, L6MIDIPortState ps)
  {
    L6MIDIDeviceIO[] l6hw_devs = ps.DetectDevices(midie);
    if (l6hw_devs == null)
      return;

    for (int i = 0; i < l6hw_devs.length; i++) {
      L6MIDIDeviceIO devio = l6hw_devs[i];
      System.out.println(new StringBuffer().append("  Dev(").append(i).append(") = ").append(devio).toString());

      if (devio.Open()) {
        System.out.println(new StringBuffer().append("    detected ").append(Integer.toString(devio.DetectDevice(), 0x10)).toString());

        // Dispatch is suspended so that incoming data can be pulled with WaitForMIDIData. Each
        // wait lasts up to 5000 ms, and the loop stops at the first null.
        devio.SuspendDispatch();

        byte[] midi = null;
        while ((midi = devio.WaitForMIDIData(5000)) != null) {
          System.out.println("MIDI IN: " + midi.length + " bytes");
        }

        devio.ResumeDispatch();

        devio.Close();
      }
      else {
        System.out.println("  Failed open!");
      }
    }
  }

  public L6MIDIEngine()
  {
    super(null);

    // The shared port-state list is brought up to date each time an engine is built.
    UpdateL6HWPortStateList();
  }

  /** ScanForDevices for all MIDI I/O devices this engine controls.  If the detected data is
      invalid, there are *no* cases where this will return null, only an empty array. */
  int[] DetectDevices(boolean force)
  {
    // With no cached list, the first call always scans.
    if (m_cached_detect_list == null)
      force = true;

    if (force) {
      m_cached_detect_list = native_GetDetectedDeviceIDs(m_CPP_instance_ptr, SCAN_TIMEOUT);
      // A null from the native scan is cached as an empty array. This keeps the no-null promise,
      // and later unforced calls skip the rescan.
      if (m_cached_detect_list == null)
        m_cached_detect_list = new int[0];
    }

    return m_cached_detect_list;
  }

  int FindAndSelectDevice(int detected_id, boolean force, L6MIDIDeviceInfo devInfo)
  {
    int i;

    // set return values to defaults.
    if (devInfo != null) {
      // These defaults mean a failed search leaves ID -1, version 0 and no name.
      devInfo.SetID(-1);
      devInfo.GetVersion().Set(0);
      devInfo.SetName(null);
    }

    // Asking for any device (-1) always rescans. A specific ID reuses the cached list unless force
    // is set.
    if (force || detected_id == -1) {
      // force an update only if forced or we're looking for anything.
      force = true;
    }
    int[] DETS = DetectDevices(force);

    for (i = 0; i < DETS.length; i++) {
      // The first match wins, and the native side selects it by its index in the list. For
      // example, with DETS {0x10, 0x20}, ID 0x20 selects index 1, while -1 selects index 0 and
      // returns 0x10.
      if (DETS[i] == detected_id || detected_id == -1) {
        // SELECT it!
        native_SetCurrentDevice(m_CPP_instance_ptr, i);

        if (devInfo != null) {
          devInfo.SetID(DETS[i]);
          devInfo.GetVersion().Set(native_GetCurDeviceVersion(m_CPP_instance_ptr));
          // The name is cleared so that GetName derives it from the ID.
          devInfo.SetName(null);
        }

        return DETS[i];
      }
    }
    
    return -1;
  }

  /**
   * Always returns true. Close passes null here to clear the handler.
   */
  public boolean SelectDeviceIO(L6MIDIDeviceIO io)
  {
    SetHandler(io);
    return true;
  }

  boolean Lock(Object claimant, int timeoutMS)
  {
    return m_lock.Acquire(claimant, timeoutMS);
  }

  synchronized void Unlock(Object claimant)
  {
    m_lock.Release(claimant);
  }

  private static void UpdateL6HWPortStateList()
  {
    int numDev = g_L6HW_devices.size();
    int numPorts = g_l6hw_portstates.size();
    
    // Existing entries keep their positions, so the device at index i keeps port state i. Only
    // devices beyond the current count get new entries.
    if (numDev > numPorts) {
      // add port states for newly found devices.
      for (int i = numPorts; i < numDev; i++)
        g_l6hw_portstates.add(new L6MIDIPortState.L6HWMIDIPorts((L6HWDevice) g_L6HW_devices.get(i)));
    }
  }

  /** Return all L6 Hardware port states. */
  public L6MIDIPortState.L6HWMIDIPorts[] GetAllL6HWPorts()
  {
    // Returns a new typed array built from the shared list at the time of the call.
    L6MIDIPortState.L6HWMIDIPorts[] ports = 
      (L6MIDIPortState.L6HWMIDIPorts[]) g_l6hw_portstates.toArray(new L6MIDIPortState.L6HWMIDIPorts[g_l6hw_portstates.size()]);
    return ports;
  }
}
