/*
 * Wraps one MIDI port group on a shared L6MIDIEngine so that callers can open it, identify the
 * attached device, send CC, PC and sysex messages, and receive incoming MIDI. Open takes the
 * engine's lock with this object as claimant, opens ports through the subclass's _OpenPorts, and
 * passes itself to the engine's SelectDeviceIO. Close undoes these steps in turn and releases that
 * lock. Incoming events arrive through the MIDIListener callback OnMIDIEvent, are filtered by
 * receive channel and are forwarded to the MIDIHandler. WaitForSysexData pulls data directly
 * instead, and hands any non-sysex messages to the same handler. The two subclasses open either
 * named hardware ports or an L6 hardware device.
 */
package cmn.l6java.midi;

import cmn.l6java.core.L6OwnedLock;
import cmn.l6java.midi.L6MIDIJava.L6MIDIJava;

public abstract class L6MIDIDeviceIO implements L6MIDISender, L6MIDIJava.MIDIListener
{
  protected L6MIDIEngine m_engine = null;
  protected L6MIDIPortState m_portstate = null;
  protected MIDIHandler m_handler = null;
  protected boolean m_is_open = false;

  protected int m_tx_channel = 0;
  protected int m_rx_channel = 0;  // if == -1, then any channel OK.
  /**
   * SendSysex overwrites byte 0 of this array before each header send, so SetSysexHeader must
   * supply at least one byte before any send with doH set.
   */
  protected byte[] m_sysex_header = new byte[0];

  /**
   * This is a placeholder with ID -1 and version 0. FindAndSelectDevice resets and refills this
   * same object in place each time DetectDevice runs.
   */
  protected L6MIDIDeviceInfo m_device_info = new L6MIDIDeviceInfo(-1, 0);
  /**
   * A value of -1 means any device will do. Any other value is the device ID to select when the
   * port group is opened.
   */
  protected int m_detected_device_ID = -1;

  protected static final byte[] TERMINATOR = {(byte) 0xf7};

  /**
   * Used only by Lock, Unlock and IsLocked. It is separate from the engine lock that Open and
   * Close take.
   */
  private L6OwnedLock m_lock = new L6OwnedLock();

  L6MIDIDeviceIO(L6MIDIEngine engine, L6MIDIPortState portstate, int detected_device_ID)
  {
    m_engine = engine;
    m_portstate = portstate;
    m_detected_device_ID = detected_device_ID;
  }

  public String toString()
  {
    // The device ID is printed in base 16, so an ID of 26 appears as "1a".
    return new StringBuffer().append("MIDIIO: ").append(m_portstate).append(", devID = ").append(Integer.toString(m_detected_device_ID, 0x10)).toString();
  }

  public void SetHandler(MIDIHandler handler)
  {
    m_handler = handler;
  }

  public boolean IsOpen()
  {
    return m_is_open;
  }

  public boolean Lock(Object claimant, int timeoutMS)
  {
    return m_lock.Acquire(claimant, timeoutMS);
  }

  public void Unlock(Object claimant)
  {
    m_lock.Release(claimant);
  }

  public boolean IsLocked()
  {
    return m_lock.IsLocked();
  }

  /**
   * The array is stored by reference, and SendSysex writes into its first byte, so the caller's
   * array changes too.
   */
  public void SetSysexHeader(byte[] header)
  {
    m_sysex_header = header;
  }

  public void SetMIDIChannel(int channel)
  {
    m_tx_channel = channel;

    // also set rx channel by default.
    m_rx_channel = channel;
  }

  /**
   * Returning early when not open keeps an instance that never took the engine lock from releasing
   * it.
   */
  public void Close()
  {
    if (!m_is_open)
      return;

    m_engine.Close();
    _OnClosePorts();
    // Passing null clears the engine's handler, so no further events reach this object.
    m_engine.SelectDeviceIO(null);
    m_engine.Unlock(this);
    m_is_open = false;
  }

  /**
   * In this class it always returns false. Subclasses may override it.
   */
  public boolean MaybeAbort()
  {
    return false;
  }

  public boolean Open()
  {
    // The && short-circuits, so each step runs only if the one before it succeeded. The lock is
    // tried with a zero timeout.
    if (!m_is_open && m_engine.Lock(this, 0) && _OpenPorts() && m_engine.SelectDeviceIO(this)) {
      m_is_open = true;

      // When a specific ID is known, it is selected without forcing a rescan, so the engine's
      // cached detect list is reused if one exists.
      if (m_detected_device_ID != -1) {
        DetectDevice(false);
      }
    }

    // Any failed step leaves m_is_open false, so the lock taken for this claimant is released
    // here.
    if (!m_is_open) {
      m_engine.Unlock(this);
    }

    return m_is_open;
  }

  /** Must be called after opening; returns -1 if not open. */
  public int DetectDevice()
  {
    // This forces a fresh scan. The protected overload fills m_device_info and returns the matched
    // ID, or -1.
    return DetectDevice(true);
  }

  protected int DetectDevice(boolean lookup)
  {
    if (!m_is_open)
      return -1;

    int detected_ID = m_engine.FindAndSelectDevice(m_detected_device_ID, lookup, m_device_info);

    return detected_ID;
  }

  public L6MIDIDeviceInfo GetDeviceInfo()
  {
    return m_device_info;
  }

  public void Pause(int ms)
  {
    if (!m_is_open)
      return;

    // An interrupt ends the pause early and is swallowed.
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
    }
  }

  public boolean SendCC(int cc, int val)
  {
    return SendCC(m_tx_channel, cc, val);
  }

  public boolean SendCC(int ch, int cc, int val)
  {
    if (!m_is_open)
      return false;

    // Each value is cast to byte, so only its low 8 bits reach the engine; for example, 200
    // becomes (byte)-56.
    m_engine.SendCC((byte) ch, (byte) cc, (byte) val);
    return true;
  }

  public boolean SendPC(int pc)
  {
    return SendPC(m_tx_channel, pc);
  }

  public boolean SendPC(int ch, int pc)
  {
    if (!m_is_open)
      return false;
    
    m_engine.SendPC((byte) ch, (byte) pc);
    return true;
  }

  public boolean SendSysex(byte[] bytes, boolean waitForSend)
  {
    return SendSysex(bytes, waitForSend, true, true);
  }

  /**
   * doH and doT let one message go out over several calls: the header is sent with the first piece
   * and the 0xF7 terminator with the last.
   */
  public boolean SendSysex(byte[] bytes, boolean waitForSend, boolean doH, boolean doT)
  {
    if (!m_is_open)
      return false;
    
    if (doH) {
      // The tx channel is ORed into the low nibble of the first header byte. Channel 0 gives 0xF0
      // and channel 2 gives 0xF2.
      m_sysex_header[0] = (byte)(0xf0 | m_tx_channel);
      m_engine.SendSysex(m_sysex_header, waitForSend);
    }

    m_engine.SendSysex(bytes, waitForSend);

    if (doT)
      m_engine.SendSysex(TERMINATOR, waitForSend);

    return true;
  }

  public void SuspendDispatch()
  {
    if (!m_is_open)
      return;

    m_engine.SuspendMIDIDispatchThread();
  }

  public void ResumeDispatch()
  {
    if (!m_is_open)
      return;

    m_engine.ResumeMIDIDispatchThread();
  }

  public byte[] WaitForMIDIData(int timeoutMS)
  {
    if (!m_is_open)
      return null;

    return m_engine.WaitForMIDIData(timeoutMS);
  }

  public byte[] WaitForSysexData(int timeoutMS)
  {
    if (!m_is_open)
      return null;

    byte[] data = null;
    // Each wait gets the full timeoutMS again after a non-sysex message, so the total time spent
    // can exceed timeoutMS. The loop ends when WaitForMIDIData returns null.
    while ((data = WaitForMIDIData(timeoutMS)) != null) {
      // Only the upper nibble is tested, so any first byte from 0xF0 to 0xFF counts as sysex here.
      if (data.length > 0 && (data[0] & 0xf0) == 0xf0) {
        // received sysex
        return data;
      }
      DispatchMIDI(data);
    }
   
    return null;
  }

  /**
   * Subclasses open their ports on the engine here. Returning false makes Open release the engine
   * lock.
   */
  protected abstract boolean _OpenPorts();
  protected void _OnClosePorts()
  {
  }

  public void OnMIDIEvent(byte[] data)
  {
    // The channel is the low nibble of the status byte, so 0xB3 matches an rx channel of 3.
    if (m_rx_channel == -1 || (data[0] & 0xf) == m_rx_channel) {

      DispatchMIDI(data);
    }
  }

  /**
   * This is public so that WaitForSysexData can pass non-sysex data through. It does nothing when
   * no handler is set.
   */
  public void DispatchMIDI(byte[] data)
  {
    if (m_handler != null)
      m_handler.OnMIDIEvent(this, data);
  }


  // ******************************************************************************
  static class HWPorts extends L6MIDIDeviceIO
  {
    HWPorts(L6MIDIEngine engine, L6MIDIPortState.HWMIDIPorts ports, int detected_device_ID)
    {
      super(engine, ports, detected_device_ID);
    }
    
    protected boolean _OpenPorts()
    {
      L6MIDIPortState.HWMIDIPorts ports = (L6MIDIPortState.HWMIDIPorts) m_portstate;
      // The ports are opened on the engine by their output and input names.
      return m_engine.Open(ports.m_out_name, ports.m_in_name);
    }
  }

  static class L6HWPorts extends L6MIDIDeviceIO implements L6MIDIJava.L6HWDeviceChangeCallbackListener
  {
    L6HWPorts(L6MIDIEngine engine, L6MIDIPortState.L6HWMIDIPorts ports, int detected_device_ID)
    {
      super(engine, ports, detected_device_ID);
    }

    protected boolean _OpenPorts()
    {
      L6MIDIPortState.L6HWMIDIPorts ports = (L6MIDIPortState.L6HWMIDIPorts) m_portstate;
      // The listener is registered only on success. _OnClosePorts removes it again when Close
      // runs.
      boolean success = m_engine.OpenL6HW(ports.m_l6hw_dev);
      if (success) {
        // be notified if device detaches.
        L6MIDIEngine.AddL6HWDeviceChangeCallbackListener(this);
      }
      return success;
    }

    protected void _OnClosePorts()
    {
      L6MIDIEngine.RemoveL6HWDeviceChangeCallbackListener(this);
    }

    /** callback for L6HWDeviceChangeCallbackListener */
    public void OnL6HWDeviceChange(L6MIDIJava.L6HWDevice device)
    {
      L6MIDIPortState.L6HWMIDIPorts ports = (L6MIDIPortState.L6HWMIDIPorts) m_portstate;

      // Events for other devices are ignored. The device is matched by object reference against
      // the one this port group opened.
      if (device == ports.m_l6hw_dev && m_handler != null) {
        m_handler.OnMIDIDeviceConnectionStatusChanged(this, device.IsConnected());
      }
    }
  }

  // ******************************************************************************
  public interface MIDIHandler
  {
    /**
     * Called with the device's new connection state when an opened L6 hardware device changes.
     */
    void OnMIDIDeviceConnectionStatusChanged(L6MIDIDeviceIO io, boolean connected);
    void OnMIDIEvent(L6MIDIDeviceIO io, byte[] midi);
  }
}
