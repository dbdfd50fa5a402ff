/*
 * Keeps string preferences in a Properties table bound to one file, with typed getters and setters
 * that turn ints, hex ints, floats and booleans into text. Every typed write goes through
 * setProperty, which stores null as a marker and tells registered listeners when a key's value
 * changes, while Load and Update send a single whole-table loaded event instead. Getters that find
 * no key write their default back, so a later Save keeps it. Values from the file are only visible
 * after Load has run.
 */
package cmn.l6java.utils;

import cmn.l6java.core.L6Dbg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

public class L6PreferenceManager extends Properties
{
    /**
     * create_if_necessary is used only by the no-argument Load.
     */
    public L6PreferenceManager(File file, boolean create_if_necessary)
    {
        m_file = file;
        m_create = create_if_necessary;
    }

    public L6PreferenceManager(File file, String header, boolean create_if_necessary)
    {
        m_header = header;
        m_file = file;
        m_create = create_if_necessary;
    }

    /**
     * Properties cannot hold null, so a null value is stored as the NULL_STRING marker, which
     * GetStringProperty turns back into null.
     */
    public synchronized Object setProperty(String key, String value)
    {
        if (value == null)
            value = NULL_STRING;

        Object old = super.setProperty(key, value);

        // Listeners fire when the key is new (old is null) or the text differs, so writing "5"
        // over "5" fires nothing.
        if (!(old instanceof String && StringEq((String) old, value)))
        {
            NotifyChangeListeners(key);
        }
        return old;
    }


    public boolean HasProperty(String key)
    {
        return this.getProperty(key) != null;
    }

    public int GetIntProperty(String key, int default_val)
    {
        String str = this.getProperty(key);
        // The default is written through setProperty, so listeners hear of the new key before the
        // value is returned.
        if (str == null)
        {
            SetIntProperty(key, default_val);
            return default_val;
        }

        try
        {
            int val = Integer.parseInt(str);
            return val;
        }
        catch (NumberFormatException e)
        {
        }
        // Unparsable text, such as "abc", gives the default but stays in the table unchanged.
        return default_val;
    }

    public int GetIntHexProperty(String key, int default_val)
    {
        String str = this.getProperty(key);
        if (str == null)
        {
            SetIntHexProperty(key, default_val);
            return default_val;
        }

        try
        {
            // Parsed as base 16 with no prefix, matching SetIntHexProperty; for example -1 is
            // stored as FFFFFFFF, which is parsed as a long and narrowed back to the int bits.
            int val = (int) Long.parseLong(str, 16);
            return val;
        }
        catch (NumberFormatException e)
        {
        }
        return default_val;
    }

    public float GetFloatProperty(String key, float default_val)
    {
        String str = this.getProperty(key);
        if (str == null)
        {
            SetFloatProperty(key, default_val);
            return default_val;
        }

        try
        {
            // Reads forms such as "1.5", "NaN" and "Infinity", which is what Float.toString
            // writes.
            float val = Float.parseFloat(str);
            return val;
        }
        catch (NumberFormatException e)
        {
        }
        return default_val;
    }

    public void RemoveProperty(String key)
    {
        this.remove(key);
    }

    public void SetIntProperty(String key, int val)
    {
        String str = Integer.toString(val);
        this.setProperty(key, str);
    }

    public void SetIntHexProperty(String key, int val)
    {
		// Writes the two's-complement bits in uppercase with no prefix, so 255 becomes FF and -1
		// becomes FFFFFFFF.
		String str = Integer.toHexString(val).toUpperCase();
        this.setProperty(key, str);
    }

    public void SetFloatProperty(String key, float val)
    {
        String str = Float.toString(val);
        this.setProperty(key, str);
    }

    public boolean GetBooleanProperty(String key, boolean default_val)
    {
        String str = getProperty(key);
        if (str == null)
        {
            SetBooleanProperty(key, default_val);
            return default_val;
        }
        // Only "true" in any letter case reads as true; other text, such as "1" or "yes", reads as
        // false and is not replaced by the default.
        return Boolean.valueOf(str).booleanValue();
    }

    public void SetBooleanProperty(String key, boolean val)
    {
        String str = Boolean.toString(val);
        this.setProperty(key, str);
    }

    public String GetStringProperty(String key)
    {
        String str = getProperty(key, null);
        // The literal text "null" marks a stored null, so that value comes back as null.
        if( str!= null && str.equals(NULL_STRING)) str = null;
        return str;
    }

    public String GetStringProperty(String key, String default_val)
    {
        String str = getProperty(key, null);
        if (str == null)
        {
            str = default_val;
            // With a null default this stores the marker, and the method then returns null.
            SetStringProperty(key, default_val);
        }
        if( str!= null && str.equals(NULL_STRING)) str = null;

        return str;
    }

    public void SetStringProperty(String key, String val)
    {
        this.setProperty(key, val);
    }

    public void Save(File file) throws IOException
    {
        if (file == null)
            throw new FileNotFoundException();

        // Missing parent directories are made first, because createNewFile fails without them.
        if (!file.exists())
        {
            File dir = file.getParentFile();
            if (dir != null)
            {
                if (!dir.exists())
                    dir.mkdirs();
            }
            file.createNewFile();
        }
        FileOutputStream os = new FileOutputStream(file);
        // store writes m_header as a comment line above the entries.
        store(os, m_header);
        os.flush();
        os.close();
    }

    public void Save() throws IOException
    {
        Save(m_file);
    }

    /**
     * Logs the failure and returns false instead of throwing, for callers that can carry on
     * without saving.
     */
    public boolean TrySave()
    {
        try
        {
            Save();
        }
        catch (IOException e)
        {
            L6Dbg.ex(e, 3);
            return false;
        }
        return true;
    }

    public void Load(File file, boolean create) throws IOException
    {
        if (file == null)
            throw new FileNotFoundException();

        // When the file is missing and create is false, nothing is made and the FileInputStream
        // constructor throws FileNotFoundException.
        if (!file.exists())
        {
            if (create)
            {
                File dir = file.getParentFile();
                if (dir != null)
                {
                    if (!dir.exists())
                        dir.mkdirs();
                }
                file.createNewFile();
            }
        }
        FileInputStream is = new FileInputStream(file);
        // load adds or replaces keys without clearing the others, and it does not pass through
        // setProperty, so no per-key change events fire; listeners get one loaded event
        // afterwards.
        load(is);
        is.close();

        NotifyLoadListeners();
    }

    public void Load() throws IOException
    {
        Load(m_file, m_create);
    }

    /**
     * Tells listeners to re-read the current table without touching the file.
     */
    public void Update()
    {
        NotifyLoadListeners();
    }

    /**
     * Null-aware equality: two nulls match, and a single null never matches.
     */
    private boolean StringEq(String str1, String str2)
    {
        if (str1 == null)
            return str2 == null;
        else if (str2 == null)
            return str1 == null;

        return str1.equals(str2);
    }

    public void AddPreferenceListener(PreferenceListener pl)
    {
        m_listeners.add(pl);
    }

    public void RemovePreferenceListener(PreferenceListener pl)
    {
        m_listeners.remove(pl);
    }

    /**
     * Listeners run in registration order on the caller's thread; when called from setProperty,
     * the object's lock is held the whole time.
     */
    private void NotifyChangeListeners(String key)
    {
        for (int i = 0; i < m_listeners.size(); i++)
        {
            ((PreferenceListener) m_listeners.get(i)).OnPreferenceChanged(this, key);
        }
    }

    private void NotifyLoadListeners()
    {
        for (int i = 0; i < m_listeners.size(); i++)
        {
            ((PreferenceListener) m_listeners.get(i)).OnPreferencesLoaded(this);
        }
    }

    private File m_file;
    private String m_header = "";
    private Vector m_listeners = new Vector();
    private Vector m_delayed_changes = new Vector();
    private boolean m_delay = false;
    private boolean m_create = false;

    private static final String NULL_STRING = "null"; 
    private static final boolean WRITE_DEFAULTS = true;

    /**
     * OnPreferenceChanged gets the key that changed, while OnPreferencesLoaded gets no key because
     * any part of the table may have changed.
     */
    public interface PreferenceListener
    {
        public void OnPreferenceChanged(L6PreferenceManager pref_manager, String key);

        public void OnPreferencesLoaded(L6PreferenceManager pref_manager);
    }

    private static class PropertyPair
    {
        public PropertyPair(String a, String b)
        {
            key = a;
            value = b;
        }

        public String key;
        public String value;
    }
}
