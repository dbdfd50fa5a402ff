package cmn.l6java.utils.platform;

import cmn.l6java.utils.L6StaticUtils;

import java.io.File;

public class L6FileExtAssociationUtils
{
	private static boolean g_isWin32;
	static
	{
		// The flag is fixed once at class load, so every method below takes the same branch for
		// the life of the process.
		g_isWin32 = L6StaticUtils.IsWindows();
	}
	
	/**
	 * This class acts as a holding object
	 */
	public static class Association
	{
		private String m_appname=null;
		private String m_ext=null;
		private String m_desc=null;
		private String m_iconFileName=null;
		private int m_iconIndex=0;
	
		public Association( String appname, String ext, String desc, String iconFileName, int iconIndex )
		{
			m_appname = appname;
			m_ext = ext;
			m_desc = desc;
			m_iconFileName = iconFileName;
			m_iconIndex = iconIndex;
		}
		
		/**
		 * @return true if this extension is already associated with our application.
		 */
		public boolean IsAssociated()
		{
			// The app name is passed but not consulted; the check only compares the registered
			// command's executable with this program's path.
			return L6FileExtAssociationUtils.GetFileExtAssociation(m_appname,m_ext);
		}

		/**
		 * Returns the result of the add or the remove; removing an extension that is not
		 * associated counts as success.
		 */
		public boolean SetAssociated( boolean bAssociate )
		{	
			boolean bResult=false;
			
			if( bAssociate )
				bResult = L6FileExtAssociationUtils.SetFileExtAssociation(m_appname,m_ext,m_desc,m_iconFileName,m_iconIndex);
			else
				bResult = L6FileExtAssociationUtils.RemoveFileExtAssociation(m_appname,m_ext);
			
			return bResult;
		}
		
		public String toString()
		{
			return	"Association(" + 
						m_appname + "," +
						m_ext + "," +
						m_desc + "," +
						m_iconFileName + "," +
						m_iconIndex + ")";
		}
	}
	
	private L6FileExtAssociationUtils()
	{
	}
	
	public static boolean SetFileExtAssociation( String appname, String ext, String desc, String iconfilename, int iconidx )
	{
		if( g_isWin32 )
		{
			String exepath = L6PlatformUtils.GetEXEPathWin32();
			// Without a known executable path no command or icon can be written, so every
			// operation fails quietly.
			if( exepath == null || exepath.equals("") )
				return false;
			
			// registry key name is built from the app name and the description, without spaces
			String keypath = (appname + "." + desc).replaceAll(" ","");
			
			// If the iconfilename is not null, we assume it's relative (so that the user has flexibility
			// in zipping up and moving the application).
			String fullIconFileName = iconfilename;
			// A relative icon name is resolved against the executable's folder, e.g.
			// "icons/doc.ico" next to "C:\App\app.exe" becomes "C:\App\icons\doc.ico"; null is
			// passed on and the executable itself is used as the icon.
			if( iconfilename != null)
			{
				File eh = new File(exepath);
				fullIconFileName = new File(eh.getParentFile(),iconfilename).getPath();
			}
			
			return L6PlatformUtils.AddFileExtAssociation_Win32(	appname, exepath, ext, keypath, desc, fullIconFileName, iconidx );
				
		}
		// else, mac
			
		return false;
	}
	
	public static boolean RemoveFileExtAssociation( String appname, String ext )
	{
		if( g_isWin32 )
		{
			String exepath = L6PlatformUtils.GetEXEPathWin32();
			if( exepath == null || exepath.equals("") )
				return false;

			return L6PlatformUtils.RemoveFileExtAssociation_Win32( appname, exepath, ext );
		}
		// else, mac
		
		return false;
	}
	
	public static boolean GetFileExtAssociation( String appname, String ext )
	{
		if( g_isWin32 )
		{
			String exepath = L6PlatformUtils.GetEXEPathWin32();
			if( exepath == null || exepath.equals("") )
				return false;

			return L6PlatformUtils.IsFileExtAssociated_Win32( exepath, ext );
		}
		// else, mac
		
		return false;
	}
	
}
