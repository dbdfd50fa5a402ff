package cmn.l6java.gui;

import cmn.l6java.core.IL6SafeCloneable;
import cmn.l6java.utils.L6WeakRefVector;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Extended menu bar implementation. This adds an API to easily add menus and menu items, and create a generic "Windows" menu.
 */
public class L6MenuBar extends JMenuBar {
	private HashMap m_map = new HashMap();
	private static AppWindowsMenuNexus g_appwindowsmenunexus = new AppWindowsMenuNexus();
	private static L6WeakRefVector g_appwindowmenus = new L6WeakRefVector();

	/**
	 * Add menu.
	@param text Menu text.
	@return New menu object.
	 */
	public Menu AddMenu(String text) {
		return(AddMenu(text,-1));
	}

	/**
	 * Add menu with mnemonic.
	@param text Menu text.
	@param mne_key Java KeyEvent keycode, e.g. KeyEvent.VK_F.
	@return New menu object.
	 */
	public Menu AddMenu(String text,int mne_key) {
		Menu m = new Menu(text);
		if (mne_key != -1) m.setMnemonic(mne_key);
		add(m);
		AddMapEntry(text,m);
		return(m);
	}
	
	/**
	 * Add special window list menu. See {@link #AddToWindowsMenu(Window)} for instructions on adding windows to this menu.
	@param wnd Parent dialog or frame to which command applies.
	@param append_close If true, adds close menu item, which sends a window-closing event to the parent window.
	@return New menu object.
	@see #AddWindowsMenu(int,Window,boolean)
	 */
	public AppWindowsMenu AddWindowsMenu(Window wnd,boolean append_close) {
		return(AddWindowsMenu(-1,wnd,append_close));
	}

	/**
	 * Add special window list menu. See {@link #AddToWindowsMenu(Window)} for instructions on adding windows to this menu.
	@param append_close If true, adds close menu item, which sends a window-closing event to the parent window.
	@return New menu object.
	@see #AddWindowsMenu(Window,boolean)
	 */
	public AppWindowsMenu AddWindowsMenu(int mne_key,Window wnd,boolean append_close) {
		AppWindowsMenu m = new AppWindowsMenu(wnd,append_close);
		if (mne_key != -1) m.setMnemonic(mne_key);
		add(m);
		return(m);
	}
	
	/**
	 * Entries with a null key or component are ignored. A repeated key replaces the earlier entry,
	 * so SetItemEnabled then affects only the last item added under that text or command.
	 */
	private void AddMapEntry(String key,Component m) {
		if (key != null && m != null) {
			m_map.put(key,m);
		}
	}

	/* Enable or disable menu item. */
	public void SetItemEnabled(String command,boolean enable) {
		// Looks up by command for items and by text for menus. An unknown name does nothing.
		Component m = (Component)m_map.get(command);
		if (m != null) m.setEnabled(enable);
	}

	/*
	 * Static methods, effect ALL L6MenuBar menu bars in the app classloader space!
	 */
	 
	/**
	 Add window or dialog to the list of windows in the Window menu.
	 All windows added to this list will automatically be removed when they are closed. This is all handled internally. 
	@param wnd The Frame or Dialog parent window to add to the list of windows.
	@see #AddWindowsMenu(Window,boolean)
	@see #AddWindowsMenu(int,Window,boolean)
	 */
	public static void AddToWindowsMenu(Window wnd) {
		g_appwindowsmenunexus.AddWindow(wnd);
	}

	//Iterate through weak list of window menu items, and update them all (called in all intstances!)
	private static void UpdateAllWindowMenus() {
		synchronized (g_appwindowmenus) {
			// Drops menus whose weak references have been cleared, so only live menus are rebuilt.
			// A menu collected during the loop is purged by Get, so the size is read on each pass.
			g_appwindowmenus.Purge();
			for(int i=0; i<g_appwindowmenus.Size(); i++) {
				// Each menu is rebuilt in full, so every Windows menu in the app shows the same
				// list after any add, close or activation.
				g_appwindowsmenunexus.Update((AppWindowsMenu)g_appwindowmenus.Get(i));
			}
		}
	}

	/*
	 * AppWindowsMenuNexus
	 */
	 
	//Hub/nexus for actions.
	//There will only be one of these per app classloader.
	private static class AppWindowsMenuNexus implements ActionListener,WindowListener {
		private final static String kSHOWWINDOW = "showwnd";
		private final static String kCLOSEWINDOW = "closewnd";
		private Vector m_windows = new Vector();
		private Vector m_other = new Vector();

		private AppWindowsMenuNexus m_this_AppWindowsMenuNexus = this;

		public AppWindowsMenuNexus() {
		}

		public void AddWindow(Window wnd) {
			// Holds the same lock as UpdateAllWindowMenus, so no menu is rebuilt while the window
			// list is changing.
			synchronized (g_appwindowmenus) {
				m_windows.add(wnd);
				// Registering as listener is what removes the window again on windowClosed and
				// refreshes menus on activation.
				wnd.addWindowListener(this);
				L6MenuBar.UpdateAllWindowMenus();
			}
		}

		public void AddOther(String text,String command,ActionListener listener) {
			m_other.add(new OtherMenuItem(text,command,listener));
		}
		/**
		 * Only the first item with this command is removed. A null command throws.
		 */
		public void RemoveOther(String command) {
			for(int i=0; i<m_other.size(); i++) {
				if (command.equals(((OtherMenuItem)m_other.get(i)).getActionCommand())) {
					m_other.remove(i);
					break;
				}
			}
		}
		
		public class OtherMenuItem extends JMenuItem implements IL6SafeCloneable {
			private ActionListener m_al;

			public OtherMenuItem(String label,String command,ActionListener listener) {
				super(label);
				setActionCommand(command);
				addActionListener(listener);
				m_al = listener;
			}

			/**
			 * Each menu gets its own copy, because a Swing component can have only one parent. A
			 * shared instance would move between menus.
			 */
			public Object clone() {
				return (new OtherMenuItem(getText(),getActionCommand(),m_al));
			}
		}

		public void Update(AppWindowsMenu wm) {
			if (wm == null) return;
			synchronized (g_appwindowmenus) {
				// The menu is cleared and rebuilt on every call, so items added directly to it do
				// not survive the next update.
				wm.removeAll();
				//Other menu items
				boolean has_sep = false;
				for(int i=0; i<m_other.size(); i++) {
					OtherMenuItem omi = (OtherMenuItem)m_other.get(i);
					wm.add((Component)omi.clone());
					has_sep = true;
				}
				// The separator appears only when at least one other item was added, so the menu
				// never starts with a bare separator.
				if (has_sep) wm.addSeparator();
				//Windows
				char key = '1';
				for(int i=0; i<m_windows.size(); i++) {
					Window wnd = (Window)m_windows.get(i);
					WindowMenuItem wmi = new WindowMenuItem(wnd);
					if (wnd.isVisible()) {
						// Only the first nine visible windows get Alt+1 through Alt+9. The key
						// counter advances for visible windows only, so hidden windows never use
						// up a shortcut.
						if (key<='9') wmi.setAccelerator(KeyStroke.getKeyStroke(key,InputEvent.ALT_DOWN_MASK));
						wm.add(wmi);
						// The item for the menu's own window is shown but disabled. A null parent
						// window matches no entry.
						if (wnd == wm.m_parent_window) wmi.setEnabled(false); //MUST be a JFrame or JDialog...
						key++;
					}
				}
				//close
				if (wm.m_show_close) {
					wm.addSeparator();
					WindowMenuItem wmi = new WindowMenuItem(wm.m_parent_window,"Close",kCLOSEWINDOW); //MUST be a JFrame or JDialog...
					// Uses the platform menu shortcut modifier with W for Close.
					wmi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
					wm.add(wmi);
				}
			}
		}

		//When user selects an appwindow's menu item, then show, raise to front, and de-iconify if necessary!
		public void actionPerformed(ActionEvent evt) {
			String command = evt.getActionCommand();
			// Identity comparison works because both items and this test use the same constant
			// strings. A listener that set an equal but separate string would not match.
			if (command == kSHOWWINDOW) {
				WindowMenuItem wmi = (WindowMenuItem)evt.getSource();
				if (wmi.m_window instanceof JFrame) {
					JFrame jf = (JFrame)wmi.m_window;
					// Clears only the iconified bit, so a maximized state is kept when restoring
					// the window.
					jf.setExtendedState(jf.getExtendedState() & ~JFrame.ICONIFIED);  //reset to non-iconified
				}
				wmi.m_window.toFront();
			} else if (command == kCLOSEWINDOW) {
				WindowMenuItem wmi = (WindowMenuItem)evt.getSource();
				// Sends a closing event rather than disposing, so the window's own close handling
				// decides what happens.
				wmi.m_window.dispatchEvent(new WindowEvent(wmi.m_window,WindowEvent.WINDOW_CLOSING));
			}
		}

		public void windowActivated(WindowEvent evt) {
			L6MenuBar.UpdateAllWindowMenus();
		}
		public void windowClosed(WindowEvent evt) {
			synchronized (g_appwindowmenus) {
				Window wnd = evt.getWindow();
				// The window leaves the list only once it is closed, not while closing, so a
				// cancelled close keeps it listed.
				m_windows.remove(wnd);
				L6MenuBar.UpdateAllWindowMenus();
			}
		}
		public void windowClosing(WindowEvent evt) {
		}
		public void windowDeactivated(WindowEvent evt) {
		}
		public void windowDeiconified(WindowEvent evt) {
		}
		public void windowIconified(WindowEvent evt) {
		}
		public void windowOpened(WindowEvent evt) {
		}

		public class WindowMenuItem extends JMenuItem {
			public Window m_window;
			WindowMenuItem(Window wnd) {
				// Frames and Dialogs supply a title. Other windows get an item with no text.
				super((wnd instanceof Frame) ? ((Frame)wnd).getTitle() : (wnd instanceof Dialog) ? ((Dialog)wnd).getTitle() : null);
				m_window = wnd;
				setActionCommand(kSHOWWINDOW);
				addActionListener(m_this_AppWindowsMenuNexus);
			}
			WindowMenuItem(Window wnd,String text,String command) {
				super();
				m_window = wnd;
				setText(text);
				setActionCommand(command);
				addActionListener(m_this_AppWindowsMenuNexus);
			}
		}
	}

	/**
	* Dropdown "Windows" menu subclass of JMenu.
	*/
	public class AppWindowsMenu extends JMenu implements MenuListener {
		private Vector m_other; //other (user-defined) menu items
		private Window m_parent_window; //window whose item is shown disabled; may be null
		private boolean m_show_close; //if true, show "Close" item at end of menu

		protected AppWindowsMenu(Window wnd,boolean append_close) {
			super("Windows");
			m_other = new Vector();
			m_show_close = append_close;
			m_parent_window = wnd;
			addMenuListener(this);
			// Registered weakly, so a discarded menu bar does not keep its menu alive. The nexus
			// refreshes it until it is collected.
			g_appwindowmenus.Add(this);
		}

	  /**
	 * Add other component. This allows you to add custom actions/functionality to the menu that are NOT part of the default window list, i.e. a 
	  * "Manage Windows" menu when using tabbed interfaces.
	  * <p>If Component is a JMenuItem, use setActionCommand() to filter at your ActionListener. Another way is to simply subclass JMenuItem yourself to 
	  * produce a custom menu with its own listener.
	  * <p>Note that all added other components will be added after the initial window listing. The menu is regenerated each time it is opened.
	  * @see #RemoveOther
	   */
		public void AddOther(Component i) {
			m_other.add(i);
		}
	  /**
	  * Remove other component.
	  * @see #AddOther(Component)
	   */
		public void RemoveOther(Component i) {
			m_other.remove(i);
		}
		//-MenuListener interface
		public void menuCanceled(MenuEvent evt) { }
		public void menuDeselected(MenuEvent evt) { }
		public void menuSelected(MenuEvent evt) {
			//Dynamic, updated immediately prior to opening!
			g_appwindowsmenunexus.Update(this); //add apps windows
			//other - added AFTER app windows
			if (m_other.size() > 0) {
				addSeparator();
				for(int i=0; i<m_other.size(); i++) {
					add((Component)m_other.get(i));
				}
			}
		}
	}



	/*
	 * MenuItem
	 */

	/**
	 * Menu item subclass of JMenuItem.
	 */
	public class MenuItem extends JMenuItem {
		public MenuItem(String text,int mne_key,int acc_key,int mods,ActionListener listener,String command) {
			super(text);
			if (mne_key != -1) setMnemonic(mne_key);
			// The platform menu shortcut modifier is always added to any extra modifiers. For
			// example, acc_key VK_S with SHIFT_DOWN_MASK becomes Shift plus the shortcut key plus
			// S.
			if (acc_key != -1) setAccelerator(KeyStroke.getKeyStroke(acc_key,mods | Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
			if (listener != null) addActionListener(listener);
			if (command != null) setActionCommand(command);
		}
	}


	/*
	 * Menu
	 */

	/**
	 * Menu subclass of JMenu.
	 */
	public class Menu extends JMenu {
	  /**
	   * Create menu.
	  	@param text Menu text.
	   */
		public Menu(String text) {
			super(text);
		}
		public MenuItem AddItem(String text,ActionListener listener,String command) {
			return(AddItem(text,-1,-1,listener,command));
		}
		public MenuItem AddItem(String text,int mne_key,int acc_key,ActionListener listener,String command) {
			return(AddItem(text,mne_key,acc_key,0,listener,command)); //no mod
		}
		public MenuItem AddItem(String text,int mne_key,int acc_key,int mods,ActionListener listener,String command) {
			MenuItem item = new MenuItem(text,mne_key,acc_key,mods,listener,command);
			add(item);
			AddMapEntry(command,item);
			return(item);
		}
		public Menu AddMenu(String text) {
			return(AddMenu(text,-1));
		}
		public Menu AddMenu(String text,int mne_key) {
			Menu m = new Menu(text);
			if (mne_key != -1) m.setMnemonic(mne_key);
			add(m);
			AddMapEntry(text,m);
			return(m);
		}
	  /**
	   * Add separator line.
	   */
		public void AddSeparator() {
			addSeparator();
		}
	}
}
