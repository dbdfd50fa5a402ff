package line6editbase.editor;

import cmn.l6java.app.L6App;
import cmn.l6java.core.IL6ErrorHandler;
import cmn.l6java.core.L6ProgressSignal;
import cmn.l6java.device.L6Device;
import cmn.l6java.gui.L6Frame;
import cmn.l6java.gui.L6ImageLoader;
import cmn.l6java.gui.L6MenuBar;
import cmn.l6java.gui.editorcontrols.IL6Control;
import cmn.l6java.gui.editorcontrols.IL6RouterListener;
import cmn.l6java.gui.editorcontrols.L6ParamRouter;
import cmn.l6java.midi.L6MIDIException;
import cmn.l6java.patch.L6ParamDefinition;
import cmn.l6java.patch.L6ParamMap;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.patch.L6PatchManager;
import cmn.l6java.utils.L6PreferenceManager;

import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The editing core of an editor window: the device and its patch manager, the patch being
 * edited and how (the edit mode), the parameter routing between that patch, the controls and the
 * device, and the hooks an editor overrides.
 *
 * Edit modes: 0 a new patch, 1 a slot of the device's bundle, 2 a patch file, 3 a patch inside
 * an open bundle or collection. The patch being edited is always the patch manager's current
 * patch.
 */
public abstract class L6Editor
	extends L6Frame
	implements IL6ErrorHandler, IL6RouterListener, L6PreferenceManager.PreferenceListener,
		L6Device.DeviceConnectionStatusListener, L6PatchManager.PatchManagerListener
{
	/**
	 * An editor's images, loaded by Init before OnInit runs.
	 */
	public static abstract class ImageLoader extends L6ImageLoader.InnerClassImageLoader
	{
		public ImageLoader(Class resource_class, String path_base)
		{
			super(resource_class, path_base);
		}

		/**
		 * Final, so subclasses put their loading in OnInitImages.
		 */
		protected final void OnInit()
		{
			OnInitImages();
		}

		protected abstract void OnInitImages();
	}

	/**
	 * Implemented by the app.
	 */
	public interface EditorHandler
	{
		public void OnEditorMetaDataChanged(L6Editor editor);
		public void OnEditorBundleStructureChanged(L6Editor editor);
		public void OnEditorCloseRequest(L6Editor editor);
	}

	private EditorHandler m_handler;
	private IL6ErrorHandler m_err_handler;
	private L6PreferenceManager m_prefs;
	private L6Device m_device;
	private String m_title;
	private L6ParamRouter m_router = new L6ParamRouter(this);
	/**
	 * These three are read and written on both the thread running Init and the event thread;
	 * volatile makes each write visible to the other thread.
	 */
	private volatile int m_edit_mode = 0;
	private volatile File m_current_file = null;
	private volatile boolean m_initialized = false;
	/**
	 * Id of the parameter whose OnParamChange is running, or -1 when none. ParamChange saves and
	 * restores it around nested changes.
	 */
	private int m_changing_param = -1;

	protected L6Editor(EditorHandler handler, IL6ErrorHandler err_handler, L6PreferenceManager prefs, L6Device dev, String title)
	{
		// Closing goes through OnClose to the handler, which decides whether the editor is
		// destroyed.
		super(title, WindowConstants.DO_NOTHING_ON_CLOSE);
		m_handler = handler;
		m_err_handler = err_handler;
		m_prefs = prefs;
		m_device = dev;
		m_title = title;
	}

	//////////////////////////////////////////////////////////////////////
	// Hooks
	//////////////////////////////////////////////////////////////////////
	protected abstract L6Editor.ImageLoader GetImageLoader();
	/**
	 * Returning false stops Init before any patch manager or device listener is registered.
	 */
	public abstract boolean OnInit(L6ProgressSignal progress);
	protected abstract void OnEditorDestroyed();
	public abstract void OnDeviceChanged(L6Device old_dev, L6Device new_dev);
	/**
	 * True when this change should mark the slot as differing from the device.
	 */
	protected abstract boolean IsSyncClearedByParamChange(int param, int value, boolean local);
	protected abstract void OnEditModeChanged(int edit_mode);
	protected abstract void OnBundleStructureChanged();
	protected abstract void OnUpdateAll();
	protected abstract void OnBeginLoadingPatch();
	protected abstract void OnEndLoadingPatch();
	protected abstract void OnPatchSwitched(int bank, int patch_index);
	protected abstract void OnConnectionStatusChanged(boolean connected);
	protected abstract void OnBusyStatusChanged(boolean busy);
	/**
	 * Returning false refuses the switch and leaves everything as it was.
	 */
	protected abstract boolean OnSetCurrentPatch(L6Patch patch, int bank, int patch_index);

	/** After the current patch's data was replaced from the device. */
	protected void OnPatchDataSet()
	{
	}

	/**
	 * A parameter changed: from a control (local false) or from the device (local true). Stores
	 * it in the current patch, sends a control's change to the device, shows the stored value on
	 * its controls and marks the slot as differing from the device.
	 */
	protected void OnParamChange(int param, int value, boolean local)
	{
		StoreParam(param, value, local);
		m_router.UpdateControlFromPatch(GetParamMap(), GetCurrentPatch(), param);
	}

	//////////////////////////////////////////////////////////////////////
	// Life cycle (called by the app)
	//////////////////////////////////////////////////////////////////////
	public void SetEditorMenuBar(L6MenuBar bar)
	{
		setJMenuBar(bar);
	}

	/**
	 * Loads the images, builds the editor (OnInit) and, on the event thread once the editor's
	 * GUI exists, starts listening to the device and shows the current patch. Without a current
	 * patch the editor starts on a new one.
	 */
	public boolean Init(L6ProgressSignal progress)
	{
		// Images are loaded before OnInit, which builds the GUI that uses them.
		GetImageLoader().Init(progress);
		if (GetCurrentPatch() == null)
			EditPatch(m_device.GetDefaultPatch().Clone(), 0, null);
		if (GetCurrentBankIndex() != -1)
			m_edit_mode = 1;
		m_prefs.AddPreferenceListener(this);
		// Paired with OnDeviceChanged(m_device, null) in OnDestroy.
		OnDeviceChanged(null, m_device);
		if (!OnInit(progress))
			return false;
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// Set first, so PatchSwitched and the listener callbacks below do their work.
				m_initialized = true;
				GetPatchManager().AddListener(L6Editor.this);
				m_device.AddDeviceConnectionStatusListener(L6Editor.this);
				OnConnectionStatusChanged(m_device.IsConnected(false));
				// Paired with the OnEndLoadingPatch inside PatchSwitched.
				OnBeginLoadingPatch();
				PatchSwitched(GetCurrentBankIndex(), GetCurrentPatchIndex());
				OnPreferencesLoaded(m_prefs);
			}
		});
		return true;
	}

	public void Destroy()
	{
		dispose();
	}

	public void OnClose(WindowEvent e)
	{
		m_handler.OnEditorCloseRequest(this);
	}

	public void OnDestroy()
	{
		// OnEditorDestroyed runs only if Init got as far as the event-thread step. The listeners
		// are removed either way.
		if (m_initialized)
		{
			m_initialized = false;
			OnEditorDestroyed();
		}
		GetPatchManager().RemoveListener(this);
		m_device.RemoveDeviceConnectionStatusListener(this);
		m_prefs.RemovePreferenceListener(this);
		OnDeviceChanged(m_device, null);
	}

	public boolean IsInitialized()
	{
		return m_initialized;
	}

	//////////////////////////////////////////////////////////////////////
	// What is edited
	//////////////////////////////////////////////////////////////////////
	/** Edits the device bundle's slot; the device is switched to it. */
	public void EditDevicePatch(int bank, int slot)
	{
		SetCurrentPatch(bank, slot, true);
	}

	/**
	 * Edits a patch that is no device slot: edit mode 0 (new), 2 (file) or 3 (in a bundle or
	 * collection). It is sent to the device's edit buffer.
	 */
	public void EditPatch(L6Patch patch, int edit_mode, File file)
	{
		if (!OnSetCurrentPatch(patch, -1, -1))
			return;
		if (m_initialized)
			OnBeginLoadingPatch();
		// Set only after the hook accepted the patch, so a refused patch leaves edit mode and file
		// unchanged.
		m_edit_mode = edit_mode;
		m_current_file = file;
		GetPatchManager().SetCurrentPatch(patch, -1, -1);
		try
		{
			GetPatchManager().SendEditBuffer();
		}
		catch (L6MIDIException x)
		{
			// A failed send is reported, but the patch stays current and is still shown.
			HandleException(this, x, null);
		}
		PatchSwitched(-1, -1);
	}

	/** Edits the device bundle's slot; with send, the device is switched to it. */
	public void SetCurrentPatch(int bank, int patch_index, boolean send)
	{
		if (!OnSetCurrentPatch(GetPatchManager().GetPatch(bank, patch_index), bank, patch_index))
			return;
		if (m_initialized)
			OnBeginLoadingPatch();
		m_edit_mode = 1;
		m_current_file = null;
		try
		{
			GetPatchManager().SetCurrentPatch(bank, patch_index, send);
		}
		catch (L6MIDIException x)
		{
			// A failed switch on the device is reported, and the slot is still shown as current.
			HandleException(this, x, null);
		}
		PatchSwitched(bank, patch_index);
	}

	// shows the new current patch; OnBeginLoadingPatch ran before
	private void PatchSwitched(int bank, int patch_index)
	{
		if (!m_initialized)
			return;
		UpdateAllControls();
		OnPatchSwitched(bank, patch_index);
		OnEditModeChanged(m_edit_mode);
		OnEndLoadingPatch();
	}

	public int GetEditMode() { return m_edit_mode; }
	public File GetCurrentFile() { return m_current_file; }
	public L6Device GetDevice() { return m_device; }
	public L6PatchManager GetPatchManager() { return m_device.GetPatchManager(); }
	public L6ParamMap GetParamMap() { return m_device.GetParamMap(); }
	public L6Patch GetCurrentPatch() { return GetPatchManager().GetCurrentPatch(); }
	public int GetCurrentBankIndex() { return GetPatchManager().GetCurrentBankIndex(); }
	public int GetCurrentPatchIndex() { return GetPatchManager().GetCurrentPatchIndex(); }
	public L6PreferenceManager GetPrefs() { return m_prefs; }
	public File GetDataDir() { return L6App.GetAppInstance().GetAppDataDir(); }

	public void SetBusy(boolean busy)
	{
		OnBusyStatusChanged(busy);
	}

	/** The app changed the device bundle. */
	public void BundleStructureChanged()
	{
		if (m_initialized)
			OnBundleStructureChanged();
	}

	public void SendEditBuffer() throws L6MIDIException
	{
		GetPatchManager().SendEditBuffer();
	}

	/**
	 * Takes the device's edit buffer into the current patch, e.g. after the device edited it;
	 * mark_modified marks the slot as differing from the device.
	 */
	public void MergeEditBuffer(boolean mark_modified)
	{
		try
		{
			L6Patch eb = GetPatchManager().GetEditBufferFromDevice();
			if (eb == null)
				return;
			GetCurrentPatch().CopyModelDataFrom(eb);
		}
		catch (L6MIDIException x)
		{
			HandleException(this, x, null);
			return;
		}
		if (mark_modified)
			GetPatchManager().SetPatchSynchronized(GetCurrentBankIndex(), GetCurrentPatchIndex(), false);
		OnPatchDataSet();
		UpdateAllControls();
	}

	public void UpdateFrameTitle()
	{
		L6Patch patch = GetCurrentPatch();
		String name = (patch == null) ? null : patch.GetName();
		setTitle((name == null) ? m_title : m_title + " - " + name);
	}

	protected void NotifyHandlerOfMetaDataChange()
	{
		// A metadata change always marks the slot as differing before the handler is told.
		GetPatchManager().SetPatchSynchronized(GetCurrentBankIndex(), GetCurrentPatchIndex(), false);
		m_handler.OnEditorMetaDataChanged(this);
	}

	protected void NotifyHandlerOfBundleStructureChanged()
	{
		m_handler.OnEditorBundleStructureChanged(this);
		OnBundleStructureChanged();
	}

	public void HandleException(Object who, Throwable e, String message)
	{
		m_err_handler.HandleException(who, e, message);
	}

	//////////////////////////////////////////////////////////////////////
	// Parameters of the current patch
	//////////////////////////////////////////////////////////////////////
	protected void AddControl(int param_id, IL6Control control)
	{
		m_router.AddControl(param_id, control);
		// A control added while a patch is current shows its value at once.
		if (GetCurrentPatch() != null)
			m_router.UpdateControlFromPatch(GetParamMap(), GetCurrentPatch(), control);
	}

	/** Shows the current patch on every control, then the editor's own views and title (when built). */
	public void UpdateAllControls()
	{
		// Controls are updated even before Init completes; the editor's own views only afterwards.
		m_router.UpdateControlsFromPatch(GetParamMap(), GetCurrentPatch());
		if (m_initialized)
		{
			OnUpdateAll();
			UpdateFrameTitle();
		}
	}

	public int GetParam(int id) { return GetParamMap().GetParam(GetCurrentPatch(), id); }
	public int GetIntParam(int id) { return GetParamMap().GetParamValueInt(GetCurrentPatch(), id); }
	public float GetFloatParam(int id) { return GetParamMap().GetParamValueFloat(GetCurrentPatch(), id); }
	public boolean GetBooleanParam(int id) { return GetParamMap().GetParamValueBoolean(GetCurrentPatch(), id); }

	/**
	 * bound clamps the value to the parameter's range. Without notify the value is only stored;
	 * with it, it is a control's change (OnParamChange), which goes to the device with any values
	 * stored before it, and then every control is updated.
	 */
	public void SetIntParam(int id, int value, boolean bound, boolean notify)
	{
		L6ParamDefinition def = bound ? GetParamMap().GetParamDefinition(GetCurrentPatch(), id) : null;
		// Without a definition the value is stored unclamped.
		if (def != null)
			value = def.GetRange().BoundInt(value);
		SetParam(id, value, notify);
	}

	public void SetFloatParam(int id, float value, boolean bound, boolean notify)
	{
		L6ParamDefinition def = bound ? GetParamMap().GetParamDefinition(GetCurrentPatch(), id) : null;
		if (def != null)
			value = def.GetRange().BoundFloat(value);
		// Stored as the float's IEEE bits, for example 1.0f as 0x3F800000, in the same int slot
		// used by int parameters.
		SetParam(id, Float.floatToIntBits(value), notify);
	}

	public void SetBooleanParam(int id, boolean value, boolean notify)
	{
		SetParam(id, value ? 1 : 0, notify);
	}

	private void SetParam(int id, int bits, boolean notify)
	{
		if (!notify)
		{
			GetParamMap().SetParam(GetCurrentPatch(), id, bits);
			return;
		}
		// a parameter set again by its own OnParamChange (the 12-string mix lock) is only stored
		if (id == m_changing_param)
			StoreParam(id, bits, false);
		else
			ParamChange(id, bits, false);
		// Every control is updated, not only this one, since OnParamChange may have set other
		// parameters.
		UpdateAllControls();
	}

	private void ParamChange(int id, int bits, boolean local)
	{
		int outer = m_changing_param;
		m_changing_param = id;
		try
		{
			OnParamChange(id, bits, local);
		}
		finally
		{
			m_changing_param = outer;
		}
	}

	// a change from the device (local) is not sent back
	private void StoreParam(int id, int bits, boolean local)
	{
		try
		{
			// The last argument says whether to send to the device. A device change (local true)
			// is stored only, not echoed back.
			GetPatchManager().SetParam(id, bits, !local);
		}
		catch (L6MIDIException x)
		{
			HandleException(this, x, null);
		}
		if (IsSyncClearedByParamChange(id, bits, local))
			GetPatchManager().SetPatchSynchronized(GetCurrentBankIndex(), GetCurrentPatchIndex(), false);
	}

	//////////////////////////////////////////////////////////////////////
	// Listeners
	//////////////////////////////////////////////////////////////////////
	public void OnControlChange(L6ParamRouter router, IL6Control control)
	{
		// Control changes made before Init completes, such as while OnInit sets up controls, are
		// ignored.
		if (m_initialized)
			ParamChange(control.GetCore().GetID(), control.GetCore().GetValueRef().GetBits(), false);
	}

	public void OnDeviceConnectionStatusChanged(L6Device device, boolean connected)
	{
		// Passed on directly on the calling thread, unlike the parameter and patch changes below.
		OnConnectionStatusChanged(connected);
	}

	// Device changes arrive on MIDI threads; they are handled on the event thread.
	public void OnDeviceParamChange(final int param_id, final int value)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// Checked when the update runs, so changes still queued after OnDestroy are
				// dropped.
				if (m_initialized)
					OnParamChange(param_id, value, true);
			}
		});
	}

	/** The device switched to a slot, which the patch manager made current. */
	public void OnDevicePatchChange(final int bank, final int slot)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				if (!m_initialized)
					return;
				// A switch on the device always means slot mode and drops any file.
				m_edit_mode = 1;
				m_current_file = null;
				OnBeginLoadingPatch();
				PatchSwitched(bank, slot);
			}
		});
	}

	/** The app's view of the bundle shows which slots differ from the device. */
	public void OnPatchSyncStatusChange(int bank, int patch_index, boolean synced)
	{
		// Any sync change makes the handler redraw its bundle view.
		m_handler.OnEditorBundleStructureChanged(this);
	}
}
