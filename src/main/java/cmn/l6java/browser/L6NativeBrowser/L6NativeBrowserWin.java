package cmn.l6java.browser.L6NativeBrowser;

import cmn.l6java.core.L6Dbg;
import cmn.l6java.core.L6Thread;
import cmn.l6java.utils.L6StaticUtils;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.File;

/**
 * Windows browser canvas backed by a native instance that runs its own message loop on a dedicated
 * thread.
 */
public class L6NativeBrowserWin
	extends Canvas
	implements L6NativeBrowser.NativeBrowserBase, ComponentListener
{
	// null value for the instance id
	private static final int NULL_INSTANCE_VALUE = 0;
	
	// native instance ID
	private int m_instanceID = NULL_INSTANCE_VALUE;

	// handler we call callbacks on
	private L6NativeBrowser.NativeBrowserHandler m_handler = null;
		
	
	// set once the native code has been loaded and initialized
	private static boolean NATIVE_OK = false;
	/**
	 * If either library fails to load, halt is called; NATIVE_OK stays false unless native init
	 * succeeds.
	 */
	static
	{
		// make sure we loaded native code
		if(L6StaticUtils.IsWindows())
		{
			// load the browser DLL, then the JNI library
			String dllpath = L6StaticUtils.LoadLibraryGetPath(L6NativeBrowserWin.class, "L6Browser3.dll", true);
			if(dllpath == null)
			{
				L6Dbg.halt("Could not load L6Browser3.dll! exiting...");
			}
			else if(!L6StaticUtils.LoadLibrary(L6NativeBrowserWin.class, "L6NativeBrowser.jnilib.win"))
			{
				L6Dbg.halt("Could not load L6NativeBrowser library! exiting...");
			}
			else
			{
				// tell the native library where it is, and that it has been loaded
				String basedir = new File(dllpath).getParent();
				NATIVE_OK = nativeStaticInit(basedir);
			}
		}
	}
	
	// native implementation of static methods
	private static native boolean nativeStaticInit(String baseInstallPath);
	
	// native implementation of construction & destruction
	private native int nativeCreateInstance();
	private native void nativeDestroyInstance(int inst);
	
	// main UI loop for application
	private native void nativeRunBrowserLoop(int inst);
	private native void nativeStopBrowserLoop(int inst);
	
	// commands
	private native void nativeGo(int inst, String url);
	private native void nativeBack(int inst);
	private native void nativeForward(int inst);
	private native void nativeSetSize(int inst, int w, int h);
	private native void nativeRefresh(int inst);
	private native void nativeStop(int inst);
	private native void nativeSetUserAgentString(String str);

	// constructor
	public L6NativeBrowserWin()
	{
		addComponentListener(this);
	}
	
	public void SetHandler(L6NativeBrowser.NativeBrowserHandler handler)
	{
		m_handler = handler;
	}
	
	public void Destroy()
	{
		// shut down runloop	
		StopRunLoop();

		// destroy instance
		if(m_instanceID != NULL_INSTANCE_VALUE)
		{
			nativeDestroyInstance(m_instanceID);
		}
		
		m_instanceID = NULL_INSTANCE_VALUE;
	}

	public Component GetComponent()
	{
		return this;
	}
	
	public void finalize()
	{
		Destroy();
	}


	// added to parent
	private boolean m_started = false;
	public void addNotify()
	{
		super.addNotify();
		
		// Without native code no instance or thread is created, and all commands stay no-ops.
		if(!NATIVE_OK) return;

		// create instance
		synchronized(this)
		{
			// The native loop blocks, so it runs on its own thread; this thread waits until the
			// instance exists.
			L6Thread t = new L6Thread("Native Browser UI Thread") {
				public void Run()
				{
					CreateAndRun();
				}
			};
			t.Start();
			
			// wait for starting to finish
			try{ wait(); }
			catch(InterruptedException e) { }
		}
	}
	
	// creates instance, and starts native run loop. assumes thread is owned
	//   by UI toolkit, and then may refuse to exit.
	private boolean CreateAndRun()
	{
		boolean ok = true;
		
		// create instance
		synchronized(this)
		{
			// On re-adding, the previous native instance is destroyed before a new one is made.
			if(m_instanceID != NULL_INSTANCE_VALUE) nativeDestroyInstance(m_instanceID);
			m_instanceID = nativeCreateInstance();
			if(m_instanceID != NULL_INSTANCE_VALUE) UpdateSize();
			ok = m_instanceID != NULL_INSTANCE_VALUE;
			
			// Set even if creation failed, so StopRunLoop will still try to stop the loop.
			m_started = true;
			notifyAll();
		}
		
		// run runloop
		if(ok)
		{
			// Blocks until the loop is stopped; the notifyAll after it wakes StopRunLoop.
			nativeRunBrowserLoop(m_instanceID);
			synchronized(this)
			{
				notifyAll();
			}
		}
		
		return ok;
	}

	// stops native run loop
	private void StopRunLoop()
	{
		if(!m_started)
		{
			return;
		}
		
		synchronized(this)
		{
			// Sent while holding the lock; the wait releases it so the browser thread can notify
			// on exit.
			nativeStopBrowserLoop(m_instanceID);
			
			// wait for nativeRun end
			try{ wait(5000); }
			catch(InterruptedException e){}
		}
	}
	
	// go to URL
	public boolean GoToURL(String url)
	{
		if(m_instanceID != NULL_INSTANCE_VALUE)
			nativeGo(m_instanceID, url);

		// Always reports success, even with no native instance.
		return true;
	}

	// back
	public void GoBack()
	{
		if(m_instanceID != NULL_INSTANCE_VALUE)
			nativeBack(m_instanceID);
	}

	// forward
	public void GoForward()
	{
		if(m_instanceID != NULL_INSTANCE_VALUE)
			nativeForward(m_instanceID);
	}

	// refresh
	public void Refresh()
	{
		if(m_instanceID != NULL_INSTANCE_VALUE)
			nativeRefresh(m_instanceID);
	}
	
	// stop
	public void Stop()
	{
		if(m_instanceID != NULL_INSTANCE_VALUE)
			nativeStop(m_instanceID);
	}
	
	// set user-agent (not supported on this platform)
	public void SetUserAgentString(String str)
	{
	}

	// ----------------------------------
	// native callback methods
	//  these are called from JNI on the same thread that is running the browser
	// ----------------------------------

	// called by native code to see if it should go to the URL
	protected boolean OnBrowseToURL(String url)
	{
		// With no handler every navigation is allowed.
		return m_handler == null ? true : m_handler.OnBrowseToURL(url);
	}
	
	// called by native code to update progress
	protected void OnProgress(int prog, int max)
	{
		if(m_handler != null) m_handler.OnProgress(prog, max);
	}

	// ----------------------------------

	public void componentHidden(ComponentEvent arg0) { }
	public void componentMoved(ComponentEvent arg0) { }
	public void componentResized(ComponentEvent arg0)
	{
		UpdateSize();
	}
	public void componentShown(ComponentEvent arg0) { }
	
	private void UpdateSize()
	{
		if(m_instanceID != NULL_INSTANCE_VALUE) nativeSetSize(m_instanceID, getWidth(), getHeight());
	}

	public void paint(Graphics g)
	{
		g.setColor(Color.black);
		g.drawLine(0, 0, getWidth(), getHeight());
		
	}
}
