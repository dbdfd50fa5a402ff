/*
 * Holds the value and parameter definition behind one editor control and keeps them in step with
 * the control's owner and its peers. Setters store into a union value reference, usually quantize
 * it through the active format, optionally refresh the owning control, and then push the value and
 * definition to each peer. Formats come from an override when one is set, else from the parameter
 * definition, and drive quantizing, display conversion and text parsing. Change listeners are
 * called directly or queued in one static notifier that drains on its own thread or on the Swing
 * event thread, depending on ASYNC_NOTIFY_MODE.
 */
package cmn.l6java.gui.editorcontrols;

import cmn.l6java.core.L6Dbg;
import cmn.l6java.core.L6ObjectRef;
import cmn.l6java.core.L6Thread;
import cmn.l6java.core.L6ValueRange;
import cmn.l6java.core.L6ValueUnionRef;
import cmn.l6java.patch.L6ParamDefinition;
import cmn.l6java.patch.L6ParamFormat;
import cmn.l6java.utils.L6StaticUtils;

import java.awt.Component;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class L6ControlCore {

	public static final int		ASYNC_DISABLED = 0;
	public static final int		ASYNC_AWT_IDLE = 1;
	public static final int		ASYNC_THREAD = 2;
	/**
	 * Read when the notifier class is first used: its background thread is started only if the
	 * mode is ASYNC_THREAD at that moment, so later changes do not start it. macOS defaults to
	 * draining on the Swing event thread, other systems to the thread.
	 */
	public static int		ASYNC_NOTIFY_MODE = L6StaticUtils.IsMacOS() ? ASYNC_AWT_IDLE : ASYNC_THREAD;

	/**
	 * Off, so that listeners see the control's value as it is when the queue drains: a queued copy
	 * written back would undo a value set after it was queued, off the event thread.
	 */
	public static boolean	COPY_LAST_CONTROL_STATES_IN_QUEUE = false;

	private boolean			m_auto_hide = true;
	private Component		m_auto_hide_component = null;
	private boolean			m_quantize = true;

	/**
	 * Kept in add order; a listener added twice is called twice, and removal drops only its first
	 * match.
	 */
	protected Vector		m_listeners = new Vector(1);
	protected IL6Control	m_parent = null;
	protected int			m_ID = -1;
	protected Vector		m_peers = new Vector(1);

	protected L6ObjectRef			m_param_definition_ref = new L6ObjectRef();
	protected L6ValueUnionRef		m_param_value_ref = new L6ValueUnionRef();
	protected L6ParamFormat			m_format_override = null;

	public L6ControlCore(IL6Control parent)
	{
		m_parent = parent;
	}

	public int GetID()
	{
		return m_ID;
	}

	/**
	 * IDs are write-once with -1 meaning unset, so SetID(5) followed by SetID(7) keeps 5 and only
	 * logs the second call.
	 */
	public void SetID(int ID)
	{
		if (m_ID == -1)
		{
			m_ID = ID;
		}
		else
		{
			L6Dbg.pl("Tried to set a control ID more than once!");
		}
	}

	public void SetAutoHide(boolean val)
	{
		m_auto_hide = val;
	}

	public void	SetAutoHideComponent(Component c)
	{
		m_auto_hide_component = c;
	}

	/**
	 * Unlike the other value setters this does not quantize. value_bits is read by the new
	 * definition's type: for a float parameter 0x3F800000 becomes 1.0f, for a boolean any nonzero
	 * value such as 2 becomes true, and with no definition the raw bits are stored as they are.
	 */
	public void SetParam(L6ParamDefinition param, int value_bits, boolean notify_listeners)
	{
		m_param_definition_ref.Set(param);
		if (param == null)
		{
			m_param_value_ref.SetBits(value_bits);
		}
		else
		if (param.IsFloat())
		{
			m_param_value_ref.SetFloat(Float.intBitsToFloat(value_bits));
		}
		else
		if (param.IsBoolean())
		{
			m_param_value_ref.SetBoolean(value_bits != 0 ? true : false);
		}
		else
		{
			m_param_value_ref.SetInt(value_bits);
		}
		if (notify_listeners) UpdateParent();
		UpdatePeers();
	}

	/**
	 * Uses the override format when one is set, so quantizing follows it rather than the
	 * definition's own format; does nothing when there is no format.
	 */
	private void Quantize()
	{
		L6ParamFormat fmt = GetFormat();
		if (fmt != null) fmt.Quantize(m_param_value_ref, (L6ParamDefinition)m_param_definition_ref.Get());
	}

	public int GetIntValue()
	{
		return m_param_value_ref.GetAsInt();
	}

	public boolean GetBooleanValue()
	{
		return m_param_value_ref.GetAsBoolean();
	}

	public void SetIntValue(int val, boolean notify_listeners)
	{
		m_param_value_ref.SetInt(val);
		if (m_quantize) Quantize();
		if (notify_listeners) UpdateParent();
		UpdatePeers();
	}

	public void SetBooleanValue(boolean val, boolean notify_listeners)
	{
		m_param_value_ref.SetBoolean(val);
		if (notify_listeners) UpdateParent();
		UpdatePeers();
	}

	public float GetFloatValue()
	{
		return m_param_value_ref.GetAsFloat();
	}

	public void SetFloatValue(float val, boolean notify_listeners)
	{
		m_param_value_ref.SetFloat(val);
		if (m_quantize) Quantize();
		if (notify_listeners) UpdateParent();
		UpdatePeers();
	}

	/**
	 * Without a definition the stored value is taken as already normalized; otherwise the
	 * definition's range maps it.
	 */
	public float GetNormalizedValue()
	{
		L6ParamDefinition pd = (L6ParamDefinition)m_param_definition_ref.Get();
		if (pd == null) return m_param_value_ref.GetAsFloat();
		return pd.GetRange().Normalize(m_param_value_ref.GetAsFloat(), true);
	}

	public void SetNormalizedValue(float norm, boolean notify_listeners)
	{
		L6ParamDefinition pd = (L6ParamDefinition)m_param_definition_ref.Get();
		if (pd == null)
		{
			m_param_value_ref.SetFloat(norm);
		}
		else
		{
			// The denormalized value is stored as the range's own type rather than always as a
			// float.
			m_param_value_ref.Set(pd.GetRange().DeNormalize(norm, true), pd.GetRange().GetType());
		}
		if (m_quantize) Quantize();
		if (notify_listeners) UpdateParent();
		UpdatePeers();
	}

	public double GetDisplayedValue()
	{
		L6ParamFormat fmt = GetFormat();
		// Reads the value as a float, so an int value of 3 gives 3.0 before any format converts it
		// to display units.
		double dresult = GetFloatValue();
		if (fmt == null) return dresult;
		return fmt.TranslateToDisplayedValue((double)dresult);
	}

	public void SetDisplayedValue(double dval, boolean notify_listeners)
	{
		L6ParamFormat fmt = GetFormat();
		// Converts back from display units first, then narrows to float and goes through
		// SetFloatValue, so the result is quantized and peers are updated like any float write.
		if (fmt != null) dval = fmt.TranslateFromDisplayedValue(dval);
		SetFloatValue((float)dval, notify_listeners);
	}

	public L6ValueUnionRef GetValueRef()
	{
		// The live reference, not a copy; writing through it skips quantizing, parent refresh and
		// peer updates.
		return m_param_value_ref;
	}

	public L6ValueRange GetRange()
	{
		L6ParamDefinition p = (L6ParamDefinition)m_param_definition_ref.Get();
		if (p == null) return null;
		return p.GetRange();
	}

	public L6ObjectRef GetParamDefinitionRef()
	{
		return m_param_definition_ref;
	}
	public L6ParamDefinition GetParamDefinition()
	{
		return (L6ParamDefinition)m_param_definition_ref.Get();
	}

	public void SetValue(L6ValueUnionRef value_ref, boolean notify_listeners)
	{
		m_param_value_ref.Copy(value_ref);
		if (m_quantize) Quantize();
		if (notify_listeners) UpdateParent();
		UpdatePeers();
	}

	public void SetValueBits(int value_bits, boolean notify_listeners)
	{
		m_param_value_ref.SetBits(value_bits);
		if (m_quantize) Quantize();
		if (notify_listeners) UpdateParent();
		UpdatePeers();
	}

	public void SetFormatOverride(L6ParamFormat f)
	{
		m_format_override = f;
	}

	public L6ParamFormat GetFormat()
	{
		if (m_format_override != null) return m_format_override;
		return GetFormatNoOverride();
	}
	public L6ParamFormat GetFormatNoOverride()
	{
		L6ParamDefinition p = (L6ParamDefinition)m_param_definition_ref.Get();
		if (p == null) return null;
		return p.GetFormat();
	}


	public void UpdateParent()
	{
		// With auto hide on, the control is shown only while a parameter definition is attached,
		// using the dedicated component if one was given, else the parent's. The parent is
		// refreshed in every case.
		if (m_auto_hide)
		{
			Component c = m_auto_hide_component;
			if (c == null) c = m_parent.GetComponent();
			if (c != null) c.setVisible(m_param_definition_ref.Get() == null ? false : true);
		}
		m_parent.Update();
	}

	public void UpdatePeers()
	{
		// Each peer gets this core's value and definition and refreshes its own parent, but its
		// UpdatePeers is not called, so two controls that list each other do not loop. Peers are
		// refreshed even when the caller asked not to notify.
		for (int i = 0; i < m_peers.size(); i++)
		{
			IL6Control effectcontrol = (IL6Control)m_peers.get(i);
			effectcontrol.GetCore().m_param_value_ref.Copy(m_param_value_ref);
			effectcontrol.GetCore().m_param_definition_ref.Set(m_param_definition_ref.Get());
			effectcontrol.GetCore().UpdateParent();
		}
	}

	public IL6Control[] GetPeers()
	{
		// Returns a new array, so later AddPeer calls do not change a result already handed out.
		IL6Control[] result = new IL6Control[m_peers.size()];
		m_peers.toArray(result);
		return result;
	}

	public void AddPeer(IL6Control peer)
	{
		// peers are held by strong references
		if (m_peers.indexOf(peer) != -1) return;
		m_peers.add(peer);
	}

	public void AddChangeListener(IL6ControlChangeListener listener)
	{
		m_listeners.add(listener);
	}

	public void RemoveChangeListener(IL6ControlChangeListener listener)
	{
		m_listeners.remove(listener);
	}

	public void RemoveAllChangeListeners()
	{
		m_listeners.removeAllElements();
	}

	public void NotifyChangeListeners()
	{
		boolean is_async = ASYNC_NOTIFY_MODE != ASYNC_DISABLED;
		NotifyChangeListeners(is_async);
	}
	private void NotifyChangeListeners(boolean as_runnable)
	{
		if (as_runnable)
		{
			NotifyThread.NotifyLater(this);
		}
		else
		{
			// Listeners receive the owning control, not this core; null entries are skipped.
			for (int i = 0; i < m_listeners.size(); i++)
			{
				IL6ControlChangeListener l = (IL6ControlChangeListener)m_listeners.get(i);
				if (l != null) l.OnControlChange(m_parent);
			}
		}
	}

	public String GetFormattedValue(int length, boolean no_override)
	{
		L6ParamFormat pf = no_override ? GetFormatNoOverride() : GetFormat();
		if (pf == null) return null;
		return pf.ToString(m_param_value_ref, GetParamDefinition(), length);
	}

	public boolean SetFormattedValue(String s, boolean no_override, boolean auto_set_and_notify)
	{
		boolean is_set = false;
		L6ParamFormat pf = no_override ? GetFormatNoOverride() : GetFormat();
		// FromString writes straight into the stored value; with no format or a failed parse false
		// is returned and nothing is quantized or propagated. auto_set_and_notify governs only the
		// parent refresh, while peers are updated on any successful parse.
		if (pf != null) is_set = pf.FromString(s, m_param_value_ref, GetParamDefinition());
		if (is_set)
		{
			if (m_quantize) Quantize();
			if (auto_set_and_notify) UpdateParent();
			UpdatePeers();
		}
		return is_set;
	}

	private static final class NotifyThread extends L6Thread
	{
		/**
		 * Snapshot of a control's value, queued only when COPY_LAST_CONTROL_STATES_IN_QUEUE is on.
		 */
		public static class ControlState
		{
			boolean					set_value = true;
			public L6ControlCore	core = null;
			public L6ValueUnionRef	value = new L6ValueUnionRef();
			public ControlState(L6ControlCore c)
			{
				core = c;
				value.Copy(core.GetValueRef());
			}
		}

		public class ProcessQueueRunnable implements Runnable
		{
			public void run()
			{
				while(!m_queue.isEmpty())
				{
					Object o = null;
					// Each entry is removed under the lock and handled after the lock is released,
					// so other threads can keep queuing while listeners run.
					synchronized(m_queue)
					{
						o = m_queue.removeFirst();
					}
					if (o instanceof L6ControlCore)
					{
						L6ControlCore c = (L6ControlCore)o;
						c.NotifyChangeListeners(false);
					}
					else
					if (COPY_LAST_CONTROL_STATES_IN_QUEUE && o instanceof ControlState)
					{
						ControlState cs = (ControlState)o;
						// Writing the snapshot back with notification on quantizes it and
						// refreshes the parent and peers before the listeners are called directly.
						if (cs.set_value) cs.core.SetValue(cs.value, true);
						cs.core.NotifyChangeListeners(false);
					}
				}
			}
		}


		/**
		 * One notifier shared by all cores, created the first time NotifyLater or StopNotify
		 * touches this class.
		 */
		private static NotifyThread		g_notify_thread = new NotifyThread();
		private static boolean			m_stop = false;
		private LinkedList 				m_queue = new LinkedList();
		ProcessQueueRunnable			m_processqueuerunnable = new ProcessQueueRunnable();

		private NotifyThread()
		{
			super("L6ControlCore notify thread");
			if (ASYNC_NOTIFY_MODE == ASYNC_THREAD)
				this.start();
		}

		/**
		 * New entries are always added to the tail of the queue,
		 * so that notifications keep the order in which controls changed.
		 */
		public static void NotifyLater(L6ControlCore core)
		{
			synchronized(g_notify_thread.m_queue)
			{
				// a control already waiting in the queue only gets its stored value refreshed
				Iterator it = g_notify_thread.m_queue.iterator();
				while(it.hasNext())
				{
					Object o = it.next();
					// A core queued by reference stays where it is, keeping its original place in
					// the order.
					if (o == core) return;
					else
					if (COPY_LAST_CONTROL_STATES_IN_QUEUE && o instanceof ControlState)
					{
						ControlState cs = (ControlState)o;
						if (cs.core == core)
						{
							cs.set_value = true;
							cs.value.Copy(core.GetValueRef());
							return;
						}
					}
				}
				if (COPY_LAST_CONTROL_STATES_IN_QUEUE)
				{
					ControlState cs = new ControlState(core);
					g_notify_thread.m_queue.addLast(cs);
				}
				else
				{
					g_notify_thread.m_queue.addLast(core);
				}
				// In thread mode the waiting Run loop is woken; in AWT mode one drain is posted
				// per call, and since each drain empties the whole queue, drains posted later may
				// find nothing left.
				if (ASYNC_NOTIFY_MODE == ASYNC_THREAD)
				{
					g_notify_thread.m_queue.notify();
				}
				else
				if (ASYNC_NOTIFY_MODE == ASYNC_AWT_IDLE)
				{
					SwingUtilities.invokeLater(g_notify_thread.m_processqueuerunnable);
				}
			}
		}


		public static void StopNotify()
		{
			// Sets the stop flag and wakes the loop so a waiting Run returns instead of draining.
			synchronized(g_notify_thread.m_queue)
			{
				m_stop = true;
				g_notify_thread.m_queue.notifyAll();
			}
		}

		public void Run()
		{
			// Waits only while the queue is empty, checks the stop flag after waking, then drains;
			// an interrupt during the wait ends the loop. Outside thread mode it makes at most one
			// pass.
			while(!IsStopping())
			{
				synchronized(m_queue)
				{
					if (m_queue.isEmpty())
					{
						try{m_queue.wait();}
						catch(InterruptedException ie){return;}
					}
				}
				if (m_stop) return;
				m_processqueuerunnable.run();
				if (ASYNC_NOTIFY_MODE != ASYNC_THREAD) break;
			}
		}

	}
}
