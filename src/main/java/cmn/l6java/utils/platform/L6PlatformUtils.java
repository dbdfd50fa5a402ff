package cmn.l6java.utils.platform;

import cmn.l6java.core.L6Dbg;
import cmn.l6java.utils.L6StaticUtils;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.MemoryImageSource;
import java.io.File;
import java.io.IOException;

public class L6PlatformUtils 
{
	// Win32 registry root keys
	public static final int HKEY_CLASSES_ROOT	= 0x80000000;
	public static final int HKEY_CURRENT_USER	= 0x80000001;
	public static final int HKEY_LOCAL_MACHINE	= 0x80000002;
	
	// private cache vars
	private static int g_platform;
	private static Cursor g_trans_cursor=null;
	private static Robot g_robot=null;
	static String g_cached_exe_path;
	
	// platform flags
	private static final int MAC_OS=0;
	private static final int WIN32=1;
	
	/**
	 * The native library is loaded before anything else so that _StaticInit runs only when loading
	 * succeeded; later native calls throw if it failed.
	 */
	static
	{
		// Select platform and load the appropriate library
		String libname = "L6PlatformUtils.jnilib." + (L6StaticUtils.IsWindows() ? "win" : "mac");
		if( !L6StaticUtils.LoadLibrary(L6PlatformUtils.class,libname) )
			L6Dbg.pl("Could not load L6PlatformUtils native library!");
		else
			_StaticInit();				
		
		// transparent cursor
		try {
			int[] pix = new int[16*16];
			Image image = Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(16,16,pix,0,16));
			Point hotspot = new Point(0,0);
			g_trans_cursor = Toolkit.getDefaultToolkit().createCustomCursor(image,hotspot,"invisiblecursor");
		} catch( HeadlessException he ) {
			L6Dbg.pl("Failed to create transparent cursor!");
		}
		
		// method for forcing cursor position
		try {
			// Robot can fail on headless setups; leaving it null makes SetCursorPosition use the
			// native call instead.
			g_robot = new Robot();
		} catch( AWTException awte ) {
			// not fatal, cursor moves fall back to the native call
			L6Dbg.pl("Failed to create awt robot!");
		}
		
		// figure out what platform we're on
		g_platform = L6StaticUtils.GetOSType();
		
		// misc
		g_cached_exe_path = null;
	}	
		
	////////////////////////
	// native methods
	public void finalize()
	{
		// Runs per instance, yet the constructor is private, so this only fires for instances made
		// from within this class.
		_StaticDestroy();
	}
	
	private static native void _StaticInit();
	private static native void _StaticDestroy();
	
	private static native void _SetCursorPosition( int x, int y );
    private static native int _SetCursorVisible( boolean show_or_hide );
    private static native boolean _IsSystemFile( String absolute_path );
    private static native String _GetApplicationDataDirectory();
    private static native String _GetUserDocumentsDirectory();
    private static native String _GetApplicationsDirectory();
    private static native boolean _IsL6AppRunning();
    private static native void _SetWindowAlwaysOnTop( Window window, boolean alwaysontop );
    private static native boolean _MoveToRecycleBin( String absolute_path );
    private static native long _ComputeDirectoryFingerprint( String absolute_path );
    
    private static native String[] _Win32EnumRegKeySubKeys( int hkey_rootkey, String keypath );
    private static native String[] _Win32EnumRegKeyValues( int hkey_rootkey, String keypath );
    private static native byte[] _Win32GetRegKeyValueBytes( int hkey_rootkey, String keypath, String valuename );
    private static native boolean _Win32SetRegKeyValueString( int hkey_rootkey, String keypath, String valuename, String newvalue );
    private static native boolean _Win32SetRegKeyValueDWORD( int hkey_rootkey, String keypath, String valuename, int newvalue );
    private static native boolean _Win32NotifyFileAssocChanged();
    private static native void _Win32ForceWindowToFront( Window window );
    static native String _Win32GetEXEPath();
	////////////////////////
    
    
    ////////////////////////
    // public methods
 	private L6PlatformUtils()
	{
	}
  
	
	/**
	 * @return a File pointing to the '%userprofile%\My Documents\' (Win32) or '~/Documents/' (Unix) directory
	 */
	public static File GetUserDocumentsDirectory()
	{
		String result = _GetUserDocumentsDirectory();
		return result==null ? null : new File(result);
	}
	
	/**
	 * @return a File pointing to the '%userprofile%\Application Data\' (Win32) or '~/Library' directory
	 */
	public static File GetApplicationDataDirectory()
	{
		String result = _GetApplicationDataDirectory();
		return result==null ? null : new File(result);
	}
	
	/**
	 * @return a File pointing to the path where applications are stored.
	 */
	public static File GetApplicationsDirectory()
	{
		String result = _GetApplicationsDirectory();
		return result==null ? null : new File(result);
	}
	
	/**
	 * @return true if another L6 app is running.
	 */
	public static boolean IsL6AppRunning()
	{
		return _IsL6AppRunning();
	}
	
	/**
	 * Forces the pointer to get shown or hidden.
	 */
	public static void SetCursorVisible( Component comp, boolean show_or_hide )
	{
		// A null cursor makes the component inherit its parent's cursor, which shows it again.
		comp.setCursor(show_or_hide?null:g_trans_cursor);
	}	
	
	/**
	 * Moves the pointer to the given screen position.
	 */
	public static void SetCursorPosition( int x, int y )
	{
		if( g_robot != null )
			g_robot.mouseMove( x, y );
		else
			_SetCursorPosition( x,  y);
	}

	public static void SetWindowAlwaysOnTop( Window window, boolean alwaysontop )
	{
		_SetWindowAlwaysOnTop( window, alwaysontop );
	}
		
	/**
	 * Brings window to top on win32 platform, ignored on other platforms
	 */
	public static void ForceWindowToFront( Window window )
	{
		if( g_platform == WIN32 )
			_Win32ForceWindowToFront( window );
	}
	
	/**
	 * This function will move a single system file to the recycle bin (W32) or to ~/.Trash (other platforms).
	 * @param systemfile
	 * @return true upon success
	 */
	public static boolean MoveToRecycleBin( File systemfile )
	{
		if( g_platform == WIN32 )
			return _MoveToRecycleBin( systemfile.getAbsolutePath() );
		else
		{
			// Simply move it to a ".Trash" directory in the user's home directory
			File trashDir = new File( System.getProperty("user.home"), ".Trash" );
			// renameTo fails, returning false, when ~/.Trash does not exist or lies on another
			// file system; an existing file of the same name there makes the outcome platform
			// dependent.
			return systemfile.renameTo( new File(trashDir,systemfile.getName()) );
		}
	}
	
	/**
	 * This function will return a long value identifying the given DIRECTORY and its contents.
	 * @param absolute_path_to_directory
	 */
	public static long ComputeDirectoryFingerprintWin32( String absolute_path_to_directory )
	{
		return _ComputeDirectoryFingerprint( absolute_path_to_directory );
	}
	
	/**
	 * Opens a standard 'shell' window at the given folder location.
	 * @param f
	 * @return true if successful
	 */
	public static boolean OpenShellWindow( File f )
	{
		if( f == null )
			return false;
		else
			return OpenShellWindow( f.getPath() );
	}

	/**
	 * Opens a standard 'shell' window at the given folder location.
	 * @param path
	 * @return true upon success
	 */
	public static boolean OpenShellWindow( String path )
	{
		if( path == null )
			return false;
		
		try {
			switch( g_platform )
			{
			case MAC_OS :
				{
					String cmd[] = {"open",path};
					Process p = Runtime.getRuntime().exec(cmd);
					// Both branches block until the launched helper exits and treat only exit code
					// 0 as success.
					if( p != null && p.waitFor() == 0 )
						return true;
					else
						return false;
				}
			case WIN32 :
				{
					String cmd[] = {"rundll32","url.dll,FileProtocolHandler",path};
					Process p = Runtime.getRuntime().exec(cmd);
					if( p != null && p.waitFor() == 0 )
						return true;
					else
						return false;
				}
			default :
				L6Dbg.pl("OpenShellWindow() not implemented on this platform!");
				return false;
			} 
		}
		catch (IOException e) {
			L6Dbg.ex(e);
			return false;
		}
		catch (InterruptedException e) {
			// The interrupt status is not restored here.
			return false;
		}
	}
	
	/**
	 * Opens a given url in the default web browser
	 * @param url_to_open
	 * @return true upon success
	 */
	public static boolean OpenWebBrowser( String url_to_open )
	{
		// The URL goes to the same shell launcher, so the default handler for the scheme opens it.
		return OpenShellWindow( url_to_open );
	}
	
	/**
	 * @return true if the given file is a system file
	 */
	public static boolean IsSystemFile( File f )
	{
		if( f == null )
			return false;
		else
			return _IsSystemFile( f.getPath() );
	}
	

	/**
	 * Reg key paths must be unique to the app, when associating an extension!
	 * This creates: HKEY_CLASSES_ROOT\<KeyPath>
	 * @param appname
	 * @param exepath
	 * @param ext
	 * @param keypath
	 * @param description
	 * @param iconfilename
	 * @param iconindex
	 * @return true if file extension was sucessfully associated with app as 'desc'
	 */
	public static boolean AddFileExtAssociation_Win32( String appname, String exepath, String ext, String keypath, String description, String iconfilename, int iconindex )
	{
		// First things first. if this is already associated, nothing needs to be done. phew!
		if( IsFileExtAssociated_Win32(exepath,ext) )
			return true;
		
		// Make sure icon filename points somewhere real
		if( iconfilename == null )
			iconfilename = exepath;
		
		// This creates "Piscs.myfilename" and makes it so the "exepath" application
		// will be executed whenever Windows UI accesses a ".myfilename' extension file.
		// The description field allows windows explorer to show a user-friendly name
		// if you enable the "Details" check box. 
		Win32RegValue key = new Win32RegValue(L6PlatformUtils.HKEY_CLASSES_ROOT, keypath, "");
		// Order matters: the class key, its open command and icon are written before the extension
		// is pointed at it, so the extension never points to a half-built key.
		if( !key.SetString(description) )
			return false;		
		Win32RegValue def = new Win32RegValue(L6PlatformUtils.HKEY_CLASSES_ROOT, keypath+"\\shell\\open\\command", "");
		// Both the executable and %1 are quoted so paths with spaces survive;
		// IsFileExtAssociated_Win32 relies on the leading quote to extract the path.
		if( !def.SetString("\""+exepath+"\" \"%1\"") )
			return false;
		Win32RegValue icon = new Win32RegValue(L6PlatformUtils.HKEY_CLASSES_ROOT, keypath+"\\DefaultIcon", "");
		// Windows icon references take the form "file,index", e.g. "C:\App\app.exe,0".
		if( !icon.SetString(iconfilename+","+iconindex) )
			return false;
		
		// and finally, backup original association for this key if one exists
		key = new Win32RegValue( L6PlatformUtils.HKEY_CLASSES_ROOT, "."+ext, "");
		String orig = key.GetString();
		// The previous handler is saved in a value named appname + "_backup" under the extension
		// key, which RemoveFileExtAssociation_Win32 reads back.
		if( orig != null && !orig.equals("") )
		{
			Win32RegValue backup = new Win32RegValue( L6PlatformUtils.HKEY_CLASSES_ROOT, "."+ext, appname+"_backup");
			// A failed backup write is ignored and does not stop the association.
			backup.SetString( orig );
		}
		
		// And finally, associate our app with this file extension (didn't we start with this??  no pop quiz)
		if( !key.SetString(keypath) )
			return false;
		
		// And finally, for real, notify windows that a refresh of file assocs is in order
		if( !_Win32NotifyFileAssocChanged() )
			return false;

		return true;
	}
	
	/**
	 * This will 'remove' a file extension previously associated with 'exepath'.
	 * No confirmation is executed -- You should implement this, if necessary.
	 * @param exepath
	 * @param ext
	 * @return true if file extension association was successfully reset
	 */
	public static boolean RemoveFileExtAssociation_Win32( String appname, String exepath, String ext )
	{
		// First things first. if this isn't associated, nothing needs to be done. phew!
		if( !IsFileExtAssociated_Win32(exepath,ext) )
			return true;
		
		// find its registry key name ("pisc" has "PiscsFile", etc)
		Win32RegValue key = new Win32RegValue( L6PlatformUtils.HKEY_CLASSES_ROOT, "."+ext, "");
		String pykey = key.GetString();
		if( pykey != null && !pykey.equals("") )
		{
			// the key is looked up but left in place
			Win32RegKey rk = new Win32RegKey( L6PlatformUtils.HKEY_CLASSES_ROOT, pykey );
		}

		// reset original association for this file ext if one exists
		key = new Win32RegValue( L6PlatformUtils.HKEY_CLASSES_ROOT, "."+ext, appname+"_backup");
		String orig = key.GetString();
		// Without a backup, the extension's default value is cleared.
		if( orig != null && !orig.equals("") )
		{
			Win32RegValue value = new Win32RegValue( L6PlatformUtils.HKEY_CLASSES_ROOT, "."+ext, "");
			// A failed restore still goes on to the shell notification.
			if( !value.SetString( orig ) )
			{
				 //continue anyway
			}
		}
		else if( !new Win32RegValue( L6PlatformUtils.HKEY_CLASSES_ROOT, "."+ext, "").SetString("") )
			return false;
		
		// And finally, for real, notify windows that a refresh of file assocs is in order
		if( !_Win32NotifyFileAssocChanged() )
			return false;
		
		return true;
	}
	
	/**
	 * @param exepath - path of this program 
	 * @param ext - file extension without the .
	 * @return true if extension is associated to exepath
	 */
	public static boolean IsFileExtAssociated_Win32( String exepath, String ext )
	{
		String pyfilename = new Win32RegValue(HKEY_CLASSES_ROOT,"."+ext,"").GetString();
		if( pyfilename == null || pyfilename.equals("") )
			return false;
		
		String regexepath = new Win32RegValue(L6PlatformUtils.HKEY_CLASSES_ROOT,pyfilename+"\\shell\\open\\command","").GetString();
		if( regexepath == null )
			return false;
		// A quoted command yields the text between the first pair of quotes, e.g. "\"C:\A
		// B\x.exe\" \"%1\"" gives C:\A B\x.exe; an unclosed quote takes the rest of the string.
		if( regexepath.startsWith("\"") ) // handle quotes
		{
			int idx = regexepath.indexOf("\"",1);
			regexepath = regexepath.substring(1,idx!=-1?idx:regexepath.length());
		}
		else // handle arguments
		{
			// Unquoted commands are cut at the first space, so an unquoted path containing spaces
			// never matches.
			int idx = regexepath.indexOf(' ');
			if( idx != -1 )
				regexepath = regexepath.substring( 0, idx );
		}
		
		// ensure the file exists and is the same
		File regexe = new File( regexepath );		
		File diskexe = new File( exepath );
		// File.equals compares abstract paths, case-insensitively on Windows, not canonical files,
		// so differing relative or 8.3 forms of the same executable count as different.
		if( !regexe.exists() || !diskexe.exists() || !regexe.equals(diskexe) )
			return false;
		
		// made it this far.. good enough
		return true;
	}
	
	public static String GetEXEPathWin32()
	{
		// The native lookup runs only until a non-null path is cached; SetEXEPathWin32 can
		// override it, and null forces a new lookup.
		if( g_cached_exe_path == null )
			g_cached_exe_path = _Win32GetEXEPath();
		return g_cached_exe_path;
	}
	
	public static void SetEXEPathWin32( String exepath )
	{
		g_cached_exe_path = exepath;
	}
	
	public static class WrongPlatformException extends Exception
	{
		public WrongPlatformException()
		{
		}
		
		public WrongPlatformException( String desc )
		{
			super( desc );
		}
	}
	
	
	/**
	 * Handy class helping you navigate any level of the win32 registry
	 * It's lightweight, but should be cached if performance becomes an issue.
	 */
	public static class Win32RegValue
	{
		private int m_rootkey = L6PlatformUtils.HKEY_LOCAL_MACHINE;
		private String m_keypath = null;
		private String m_name = null;

		public Win32RegValue( int rootkey, String keypath, String name )
		{
			m_rootkey = rootkey;
			m_keypath = keypath;
			m_name = name;
		}
		
		public String GetName()
		{
			return m_name;
		}
		
		public String GetKeyPath()
		{
			return m_keypath;
		}
		
		public byte[] GetBytes()
		{
			return _Win32GetRegKeyValueBytes( m_rootkey, m_keypath, m_name );
		}

		public String GetString()
		{
			byte[] value = GetBytes();
			if( value == null )
				return null;
			
			// get rid of trailing nulls
			int z=0;
			// This counts every non-zero byte, not a prefix, and the String uses the platform
			// default charset.
			for( int i=0;i<value.length;i++ )
				if( value[i] != 0 )
					z++;
			
			return new String(value,0,z);
		}
		
		public boolean SetString( String value )
		{
			return _Win32SetRegKeyValueString( m_rootkey, m_keypath, m_name, value );
		}
		
		public int GetDWORD()
		{
			byte[] value = GetBytes();
			if( value == null || value.length < 4 )
				return 0;

			// Registry DWORDs are little-endian: bytes {0x01,0x02,0x00,0x00} give 0x0201 = 513.
			// Missing or short data reads as 0.
			return (((int)value[3] & 0xff) << 24) | (((int)value[2] & 0xff) << 16) | (((int)value[1] & 0xff) << 8) | ((int)value[0] & 0xff);
		}
		
		public boolean SetDWORD( int value )
		{
			return _Win32SetRegKeyValueDWORD( m_rootkey, m_keypath, m_name, value );
		}
	}
	
	/**
	 * Handy class helping you navigate any level of the win32 registry
	 * It's lightweight, but should be cached if performance becomes an issue.
	 */
	public static class Win32RegKey
	{
		private int m_rootkey = L6PlatformUtils.HKEY_LOCAL_MACHINE;
		private String m_path = null;
		
		public Win32RegKey( int rootkey, String path )
		{
			m_rootkey = rootkey;
			m_path = path;
		}
		
		public String GetName()
		{
			// Returns the last path segment; with no backslash, lastIndexOf gives -1 and the whole
			// path is returned.
			int idx = m_path.lastIndexOf('\\')+1;
			return m_path.substring(idx);
		}
		
		public String GetPath()
		{
			return m_path;
		}
		
		/**
		 *  Returns null if an error occurs.
		 */
		public Win32RegKey[] EnumSubKeys()
		{
			String[] result = _Win32EnumRegKeySubKeys( m_rootkey, m_path );
			if( result == null )
				return null;
			
			Win32RegKey[] tmp = new Win32RegKey[result.length];
			for( int i=0;i<tmp.length;i++ )
				tmp[i] = new Win32RegKey( m_rootkey, m_path+"\\"+result[i] );
			
			return tmp;
		}

		public Win32RegValue[] EnumValues()
		{
			String[] result = _Win32EnumRegKeyValues( m_rootkey, m_path );
			if( result == null )
				return null;
			
			Win32RegValue[] tmp = new Win32RegValue[result.length];
			for( int i=0;i<tmp.length;i++ )
				tmp[i] = new Win32RegValue( m_rootkey, m_path, result[i] );

			return tmp;
		}
	}
}
