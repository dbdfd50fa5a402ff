package cmn.l6java.utils;

import cmn.l6java.core.L6Dbg;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.Method;
import java.util.Vector;

/**
 * This class does NOTHING
 * on systems not mac OS
 * We do it purely to avoid compiletime linkage
 */
public class L6MacMenuHandler
{
    private L6MacMenuHandler()
    {
    }

    /**
     * We support having multiple objects support the menu callbacks.
     * The Events are dispatched to the listeners in order of registration.
     */
    private static Vector m_listeners = new Vector();

    static Class cachedClass;

    static
    {
		// Only runs when the mrj.version system property is set; everywhere else the class loads
		// with no listeners wired to any menu, so the On* methods are called only if something
		// else invokes them.
		if (System.getProperty("mrj.version") != null) {
            try {
                /**
                 * Load the L6MacMenuHandler_Mac class from the L6MacMenuHandler.mac resource
                 * and call its static Init method to set up the menu.
                 */
                Class classloader_target = ( cachedClass == null ) ? ( cachedClass = class$("cmn.l6java.utils.L6MacMenuHandler") ) :cachedClass;

                // The handler class is loaded from a resource by name rather than referenced
                // directly, so this file compiles and links without the Mac-only class on the
                // classpath.
                Class menu_handler_class = L6StaticUtils.LoadClassAsResource(
                        classloader_target,
                        "L6MacMenuHandler.mac",
                        "cmn.l6java.utils.L6MacMenuHandler_Mac");

                // Init must be public, static and take no arguments, because it is looked up with
                // no parameter types and invoked with a null target.
                Method m = menu_handler_class.getMethod("Init", null);
                m.invoke(null,null);
            }
            catch (Exception e) {
                // Any failure to load or initialise the Mac handler is logged and swallowed, so
                // class initialisation never fails because of it.
                L6Dbg.ex(e,3);
            }
        }
    }

    /**
     * register a listener with the manager. Any of the command strings may be null to skip that event
     * @param listener the listener you wish to register
     * @param about "about" command string
     * @param prefs "preferences" command string
     * @param quit "quit" command string
     * @param open "open" command string
     */
    public static void AddActionListener(ActionListener listener, String about, String prefs, String quit, String open) 
	{
		// Listeners are appended and never removed; a listener registered twice receives each
		// event twice.
		m_listeners.add(new RegisteredListener(listener, about, prefs, quit, open));
	}

	public static void OnQuit()
	{
		// Each listener whose quit string is non-null gets its own event carrying that string as
		// the command, with this class as the source.
		for (int i = 0; i < m_listeners.size(); i++)
		{
			RegisteredListener listener = (RegisteredListener) m_listeners.get(i);
			if( listener.quit != null )
				listener.action_listener.actionPerformed(new ActionEvent(((cachedClass == null) ? (cachedClass = class$("cmn.l6java.utils.L6MacMenuHandler")) : cachedClass), 0, listener.quit));
		}
	}
	
	public static void OnPrefs()
	{
		for (int i = 0; i < m_listeners.size(); i++)
		{
			RegisteredListener listener = (RegisteredListener) m_listeners.get(i);
			if( listener.prefs != null )
				listener.action_listener.actionPerformed(new ActionEvent(((cachedClass == null) ? (cachedClass = class$("cmn.l6java.utils.L6MacMenuHandler")) : cachedClass), 0, listener.prefs));
		}
	}
	
	public static void OnAbout()
	{
		for (int i = 0; i < m_listeners.size(); i++)
		{
			RegisteredListener listener = (RegisteredListener) m_listeners.get(i);
			if( listener.about != null )
				listener.action_listener.actionPerformed(new ActionEvent(((cachedClass == null) ? (cachedClass = class$("cmn.l6java.utils.L6MacMenuHandler")) : cachedClass), 0, listener.about));
		}
	}
	
	public static void OnOpen(File file)
	{
		for (int i = 0; i < m_listeners.size(); i++)
		{
			RegisteredListener listener = (RegisteredListener) m_listeners.get(i);
			if( listener.open != null )
				listener.action_listener.actionPerformed(new ActionEvent(file, 0, listener.open));
		}
	}

    static Class class$(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
            // A missing class surfaces as an Error with the ClassNotFoundException as its cause,
            // not as a checked exception.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static class RegisteredListener
	{
		public RegisteredListener(ActionListener al, String about, String prefs, String quit, String open)
		{
			this.open = open;
			this.quit = quit;
			this.prefs = prefs;
			this.about = about;
			action_listener = al;
		}

		public ActionListener action_listener;
		public String about;
		public String prefs;
		public String quit;
		public String open;
	}

}
