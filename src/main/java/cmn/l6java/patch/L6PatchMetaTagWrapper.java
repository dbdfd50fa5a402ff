/*
 * Static getters and setters that read and write named string tags in an L6MetaTagSet, each under
 * a four-character key constant. Most pass the string straight through to GetTag or SetTag. The
 * date accessors convert between Java milliseconds and the whole seconds kept in the date tag as a
 * decimal string, and an absent date tag reads as 0 ms.
 */
package cmn.l6java.patch;

import java.util.Date;

// Holds methods for getting and setting patch meta tags

public class L6PatchMetaTagWrapper
{
	
	/**
	 * Each key is passed unchanged to GetTag and SetTag, so changing a value changes which stored
	 * tag is read or written.
	 */
	public final static String KEY_COMMENTS = "ICMT";
	public final static String KEY_BAND = "IBND";
	public final static String KEY_AUTHOR = "IAUT";
	public final static String KEY_GUITARIST = "IGTR";
	public final static String KEY_SONG = "ISNG";
	public final static String KEY_STYLE = "ISTL";
	public final static String KEY_PICKUP_STYLE = "IPUS";
	public final static String KEY_PICKUP_POSITION = "IPUP";
	public final static String KEY_DATE = "IDAT"; // In seconds
	public final static String KEY_AMP_NAME = "IAMP"; 
	public final static String KEY_CREATOR_APP = "IAPP";
	public final static String KEY_CREATOR_APP_VERSION = "IAPV";
	
	
	
    // Author

	public static String GetAuthor(L6MetaTagSet tags)
	{
		// tags is dereferenced directly, so passing null throws NullPointerException.
		return(tags.GetTag(KEY_AUTHOR));
	}

	public static void SetAuthor(L6MetaTagSet tags, String author)
	{
		tags.SetTag(KEY_AUTHOR, author);
	}
	
	
    // Guitarist

    public static String GetGuitarist(L6MetaTagSet tags)
    {
        return (tags.GetTag(KEY_GUITARIST));
    }

    public static void SetGuitarist(L6MetaTagSet tags, String guitarist)
    {
        tags.SetTag(KEY_GUITARIST, guitarist);
    }


    // Band

    public static String GetBand(L6MetaTagSet tags)
    {
        return(tags.GetTag(KEY_BAND));
    }

    public static void SetBand(L6MetaTagSet tags, String band)
    {
        tags.SetTag(KEY_BAND, band);
    }


    // Song

    public static String GetSong(L6MetaTagSet tags)
    {
        return(tags.GetTag(KEY_SONG));
    }

    public static void SetSong(L6MetaTagSet tags, String song)
    {
        tags.SetTag(KEY_SONG, song);
    }


    // Style

    public static String GetStyle(L6MetaTagSet tags)
    {
        return(tags.GetTag(KEY_STYLE));
    }

    public static void SetStyle(L6MetaTagSet tags, String style)
    {
        tags.SetTag(KEY_STYLE, style);
    }


    // Pickup style

    public static String GetPickupStyle(L6MetaTagSet tags)
    {
        return(tags.GetTag(KEY_PICKUP_STYLE));
    }

    public static void SetPickupStyle(L6MetaTagSet tags, String pickup_style)
    {
        tags.SetTag(KEY_PICKUP_STYLE, pickup_style);
    }


    //Pickup Position string

    public static String GetPickupPosition(L6MetaTagSet tags)
    {
        return(tags.GetTag(KEY_PICKUP_POSITION));
    }

    public static void SetPickupPosition(L6MetaTagSet tags, String pickup_position)
    {
        tags.SetTag(KEY_PICKUP_POSITION, pickup_position);
    }


    // return NULL if unset
    public static Date GetDate(L6MetaTagSet tags)
    {
    	// An unset tag and a tag holding 0 seconds both give 0 here, so both come back as null.
    	long m = GetDateMS(tags);
   		if (m == 0)
   			return(null);
   		else
   			return(new Date(m));
    }

    // return false if unset
    //If date isn't set we return 0ms
    public static boolean GetDate(L6MetaTagSet tags, Date dt)
    {
    	long m = GetDateMS(tags);
    	// dt is overwritten even when the tag is absent, being set to 0 ms; the return value tells
    	// the caller whether a nonzero date was found.
    	dt.setTime(m);
   		return(m != 0);
    }

    
    //get date in milliseconds rather than seconds as used in meta tags
    public static long GetDateMS(L6MetaTagSet tags)
    {
        String dt_s = tags.GetTag(KEY_DATE);
    	// A missing tag reads as 0 rather than throwing; a tag that is not a decimal number makes
    	// Long.parseLong throw NumberFormatException.
    	if (dt_s == null) return(0);
    	long dt = Long.parseLong(dt_s);
    	// For example, a stored tag of "90" gives 90000 ms.
    	dt *= 1000;
   		return(dt);
    }
    

    // millis is in ms since 1970
    public static void SetDate(L6MetaTagSet tags, long millis)
    {
        // Integer division drops the sub-second part, so 1500 ms is stored as "1" and reads back
        // as 1000 ms; negative values truncate toward zero.
        tags.SetTag(KEY_DATE, Long.toString(millis / 1000));
    }

    public static void SetDate(L6MetaTagSet tags, Date date)
    {
    	// date must be non-null, and its milliseconds lose their sub-second part in the overload
    	// above.
    	SetDate(tags, date.getTime());
    }


	// Comments

	public static String GetComments(L6MetaTagSet tags)
	{
		return(tags.GetTag(KEY_COMMENTS));
	}

	public static void SetComments(L6MetaTagSet tags, String comments)
	{
		tags.SetTag(KEY_COMMENTS, comments);
	}


    //AMP name

    public static String GetAmp(L6MetaTagSet tags)
    {
        return (tags.GetTag(KEY_AMP_NAME));
    }

    public static void SetAmp(L6MetaTagSet tags, String amp)
    {
        tags.SetTag(KEY_AMP_NAME, amp);
    }


    // Creator app

    public static String GetCreatorApp(L6MetaTagSet tags)
    {
        return (tags.GetTag(KEY_CREATOR_APP));
    }

    public static void SetCreatorApp(L6MetaTagSet tags, String app_str)
    {
        tags.SetTag(KEY_CREATOR_APP, app_str);
    }

    // Creator app version

    public static String GetCreatorAppVersionString(L6MetaTagSet tags)
    {
        // The version is kept as an opaque string; nothing here parses or compares it.
        return (tags.GetTag(KEY_CREATOR_APP_VERSION));
    }

    public static void SetCreatorAppVersionString(L6MetaTagSet tags, String ver_str)
    {
        tags.SetTag(KEY_CREATOR_APP_VERSION, ver_str);
    }


}
