/*
 * Decides which files a file chooser and a file browser show, and how they are labelled, from a
 * per-instance list of accepted extensions. The chooser checks only the extension, and directories
 * always pass. Browser items also ask L6IFFUtils for the file's 32-bit IFF type to pick an icon.
 * Nested subclasses preset extensions for patch, bundle or collection files, or any mix of them.
 * On save, the filter's default extension is appended when the chosen name lacks an accepted one.
 */
package cmn.l6java.io;

import cmn.l6java.core.L6Globals;
import cmn.l6java.io.iff.L6IFFUtils;
import cmn.l6java.io.iff.L6IFF_FCC;
import cmn.l6java.patch.L6Bundle;
import cmn.l6java.patch.L6Patch;
import cmn.l6java.resources.L6CommonResources;

import java.io.File;
import java.util.Collection;
import java.util.Vector;

import javax.swing.Icon;

public class
L6ToneFileFilter
		extends L6FileChooser.Filter
		implements L6FileBrowser.FileBrowserFilter
{
	/////////////////////////////////////////////////////////////////////////////////////
	private Icon			TONE_ICON				= L6CommonResources.SmallFileIcons.TONE;
	private Icon			GP1_FILE_ICON			= L6CommonResources.SmallFileIcons.GP1_FILE;
	private Icon			LIB_FILE_ICON			= L6CommonResources.SmallFileIcons.LIB_FILE;
	private Icon			AMPSETUP_ICON			= L6CommonResources.SmallFileIcons.AMPSETUP;
	private Icon			FXSETUP_ICON			= L6CommonResources.SmallFileIcons.FXSETUP;
	private Icon			BUNDLE_ICON				= L6CommonResources.SmallFileIcons.BUNDLE;
	private Icon			COLLECTION_ICON			= L6CommonResources.SmallFileIcons.COLLECTION;
	private Icon			LOCKED_BANK_FILE_ICON	= L6CommonResources.SmallFileIcons.LOCKED_BANK_FILE_ICON;
	private Icon			UNLOCKED_BANK_FILE_ICON	= L6CommonResources.SmallFileIcons.UNLOCKED_BANK_FILE_ICON;

	private boolean				m_bundles_only			= false;

	public static String		DEFAULT_PATCH_EXT		= "l6t";
	public static String		DEFAULT_BUNDLE_EXT		= "l6b";
	public static String		DEFAULT_COLLECTION_EXT	= "l6c";
	public static String		DEFAULT_TEMPLATE_EXT	= null;

	/**
	 * Shared by all filters but copied into a filter's list only while a patch-accepting filter is
	 * being constructed, so extensions added later do not reach existing filters.
	 */
	private	static Vector		g_alternate_patch_extensions	= new Vector( );

	public static void
	AddAlternatePatchExt( String a_ext )
	{
		g_alternate_patch_extensions.add( a_ext );
	}

	/**
	 * Matched with Vector.indexOf, which uses equals, so an extension counts only if it is stored
	 * exactly as given.
	 */
	private Vector				m_valid_extensions				= new Vector( );
	private	String				m_default_ext					= null;
	private	String				m_description					= "";

	public
	L6ToneFileFilter( String a_description )
	{
		m_description							= a_description;
	}

	public void
	AddExtension( String a_ext )
	{
		m_valid_extensions.add( a_ext );
	}

	public void
	AddExtensions( Collection a_ext_c )
	{
		m_valid_extensions.addAll( a_ext_c );
	}

	public void
	SetDefaultExt( String a_default_ext )
	{
		m_default_ext			= a_default_ext;
	}

	public String
	GetDefaultExt( )
	{
		return( m_default_ext );
	}

	public L6FileBrowser.FileBrowserItem
	GetFileBrowserItem( File a_file )
	{
		L6FileBrowser.FileBrowserItem	ret_fbi		= null;
		Icon							ico			= null;
		Object							uo			= null;

		// A file with an unaccepted extension, or with an IFF type outside the codes below, yields
		// null, so callers must handle a missing item.
		if	( IsValidExtension( a_file ) )
		{
			int		file_type	= L6IFFUtils.GetIFFFileType32( a_file );
			if	( file_type == L6IFF_FCC.L6PA )
			{
				ico					= TONE_ICON;
			}
			else if	( file_type == L6IFF_FCC.L6AS )
			{
				ico					= AMPSETUP_ICON;
			}
			else if	( file_type == L6IFF_FCC.L6FS )
			{
				ico					= FXSETUP_ICON;
			}
			else if	( file_type == L6IFF_FCC.L6BA )
			{
				ico					= BUNDLE_ICON;
			}
			else if	( file_type == L6IFF_FCC.L6CO )
			{
				ico					= COLLECTION_ICON;
			}
			else if ( file_type == L6IFF_FCC.BANK )
			{
				ico					= LOCKED_BANK_FILE_ICON;
			}
			else if ( file_type == L6IFF_FCC.FLDR )
			{
				ico					= UNLOCKED_BANK_FILE_ICON;
			}
			else if	( file_type == L6IFF_FCC.L6GP )
			{
				ico					= GP1_FILE_ICON;
			}
			else if	( file_type == L6IFF_FCC.SSLB )
			{
				ico					= LIB_FILE_ICON;
			}
			else
			{
			}

			if	( ico != null )
			{
				ret_fbi				=
					new L6FileBrowser.FileBrowserItem(
						L6FileUtils.GetNameWithoutExtension( a_file ),
						ico
					);
			}
		}

		return( ret_fbi );
	}

	public boolean
	AcceptFileChooserFile( File a_file )
	{
		boolean					ret;

		ret						= false;

		// Directories pass regardless of extension so the user can still navigate into them.
		if	( a_file.isDirectory( ) == true )
		{
			ret					= true;
		}
		else
		{
			ret					= IsValidExtension( a_file );
		}

		return( ret );
	}

	public boolean
	IsValidExtension( File a_file )
	{
		boolean				ret;
		String				ext;

		ext					= L6FileUtils.GetFileExtension( a_file );
		ret					= ( m_valid_extensions.indexOf( ext ) != -1 );

		return( ret );
	}

	public boolean
	IsValidExtension( String a_ext )
	{
		boolean				ret;

		ret					= ( m_valid_extensions.indexOf( a_ext ) != -1 );

		return( ret );
	}

	public String
	GetFileChooserFilterDescription( )
	{
		return( m_description );
	}

	public File
	ModifyFileChooserSaveFile( File a_file )
	{
		File					ret;

		ret						= a_file;

		// With no default extension, the chosen file is returned unchanged even when its extension
		// is not accepted.
		if	( m_default_ext == null )
		{
			return( ret );
		}

		// For example, under a patch filter "song" gets l6t added by L6FileUtils.AddExtension,
		// while "song.l6t" is kept as is.
		if	( IsValidExtension( a_file ) == false )
		{
			ret					=
				L6FileUtils.AddExtension( a_file, m_default_ext );
		}

		return( ret );
	}

	public static class
	PatchFileFilter
			extends L6ToneFileFilter
	{
		public
		PatchFileFilter( )
		{
			super( L6Globals.TONESTR + " files" );

			AddExtension( DEFAULT_PATCH_EXT );
			// Alternates are appended after the default, and only those registered before this
			// constructor runs are included.
			AddExtensions( g_alternate_patch_extensions );

			SetDefaultExt( DEFAULT_PATCH_EXT );
		}
	}

	public static class
	BundleFileFilter
			extends L6ToneFileFilter
	{
		public
		BundleFileFilter( )
		{
			super( "Bundle files" );

			AddExtension( DEFAULT_BUNDLE_EXT );
			SetDefaultExt( DEFAULT_BUNDLE_EXT );
		}
	}

	public static class
	CollectionFileFilter
			extends L6ToneFileFilter
	{
		public
		CollectionFileFilter( )
		{
			super( "Collection files" );

			AddExtension( DEFAULT_COLLECTION_EXT );
			SetDefaultExt( DEFAULT_COLLECTION_EXT );
		}
	}

	public static class
	MultiTypeFileFilter
			extends L6ToneFileFilter
	{
		/**
		 * Bit flags: a_types may combine them, but a_default must be exactly one flag for a
		 * default extension to be set.
		 */
		public static final int		PATCHES			= 0x0001;
		public static final int		BUNDLES			= 0x0002;
		public static final int		COLLECTIONS		= 0x0004;
		public static final int		ALL				= PATCHES | BUNDLES | COLLECTIONS;

		public
		MultiTypeFileFilter( int a_types, int a_default, String a_description )
		{
			super( a_description );

			if	( ( a_types & PATCHES ) != 0 )
			{
				AddExtension( DEFAULT_PATCH_EXT );
				AddExtensions( g_alternate_patch_extensions );
			}

			if	( ( a_types & BUNDLES ) != 0 )
			{
				AddExtension( DEFAULT_BUNDLE_EXT );
			}

			if ( ( a_types & COLLECTIONS ) != 0 )
			{
				AddExtension( DEFAULT_COLLECTION_EXT );
			}

			// A combined or zero a_default, such as ALL, falls to default and leaves m_default_ext
			// null, so saved files get no extension. For example, types PATCHES|BUNDLES with
			// default BUNDLES accept l6t, the alternates and l6b, and append l6b on save.
			switch	( a_default )
			{
				case	PATCHES:
				{
					SetDefaultExt( DEFAULT_PATCH_EXT );
					break;
				}

				case	BUNDLES:
				{
					SetDefaultExt( DEFAULT_BUNDLE_EXT );
					break;
				}

				case	COLLECTIONS:
				{
					SetDefaultExt( DEFAULT_COLLECTION_EXT );
					break;
				}

				default:
				{
					break;
				}
			}
		}
	}

	public static String
	GetDefaultExtensionForObject( Object a_o )
	{
		if ( a_o instanceof L6Patch )
		{
			return DEFAULT_PATCH_EXT;
		}
		else if ( a_o instanceof L6Bundle )
		{
			// A fixed bundle maps to the bundle extension and any other bundle to the collection
			// extension; objects of other types give null.
			if	( ( ( L6Bundle ) a_o ).IsFixed( ) == true )
			{
				return DEFAULT_BUNDLE_EXT;

			}
			else
			{
				return DEFAULT_COLLECTION_EXT;
			}
		}

		return( null );
	}

}
