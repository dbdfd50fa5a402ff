/*
 * Packs a version into one int: major in the top byte, minor as two decimal digits in one nibble
 * each (tens at bit 20, ones at bit 16), binary revision in the next byte, and a non-release
 * character in the low byte, where 0 means a release build. Versions are built from a packed int,
 * another version, separate fields, or a string parsed by ParseVersionString, and ToString prints
 * them as major.minor with an optional binary field and suffix. equals and hashCode depend only on
 * the packed int.
 */
package cmn.l6java.core;

public class L6Version
{
    //////////////////////////////////////////////////////////////////////
    // Static data
    //////////////////////////////////////////////////////////////////////
    private static final boolean ALWAYS_FORCE_LONG = false;

    //////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////
    // PUBLIC INTERFACE
    //////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////////////////////
    // Constructors
    //////////////////////////////////////////////////////////////////////
    public L6Version()
    {
        m_version = 0;
    }

    public L6Version(int version)
    {
        Set(version);
    }

    public L6Version(L6Version version)
    {
        Set(version);
    }

    public L6Version(String version)
    {
        Set(version);
    }

    public L6Version(int maj, int min, int bin, char nonrel)
    {
        Set(maj, min, bin, nonrel);
    }

    ///////////////////////////////////////////////////////////////////////
    // Int methods
    ///////////////////////////////////////////////////////////////////////
    public int GetInt() { return m_version; }
    public void Set(int ver) { m_version = ver; }

    ///////////////////////////////////////////////////////////////////////
    // L6Version methods
    ///////////////////////////////////////////////////////////////////////
    public void Set(L6Version ver) { m_version = ver.m_version; }

    ///////////////////////////////////////////////////////////////////////
    // String methods
    // Parsing stops at the first character that is neither a digit nor
    // a '.', and that character is kept as the non-release character.
    ///////////////////////////////////////////////////////////////////////
    public void Set(String ver) { Set(ParseVersionString(ver)); }

    // Minor revision is stored as two decimal digits (capped at 99)
    public void Set(int maj, int min, int bin, char nonrel)
    {
        // Example: 2, 15, 3, 'b' packs 2 into the top byte, tens digit 1 at bit 20, ones digit 5
        // at bit 16, 3 at bit 8 and 'b' in the low byte. Major and binary are masked to 8 bits, so
        // 300 is kept as 44.
        if (min > 99) min = 99;
        int minz = min / 10;
        m_version = ((maj & 0xff) << 24) |
                    ((minz & 0xf) << 20) |
                    (((min - minz * 10) & 0xf) << 16) |
                    ((bin & 0xff) << 8) |
                    (nonrel & 0xff);
    }

    /////////////
    // m_parts
    /////////////
    public int GetMajorRev() { return (m_version >> 24) & 0xff; }
    // Pull out minor rev in a static method
    public static int GetMinorRev(int ver) { return ((ver >> 20) & 0xf) * 10 + ((ver >> 16) & 0xf); }
    public int GetMinorRev() { return GetMinorRev(m_version); }
    public int GetBinaryRev() { return (m_version >> 8) & 0xff; }
    public char GetNonReleaseChar() { return (char)(m_version & 0xff); }
    /**
     * Any nonzero low byte, that is any suffix character, marks a non-release version.
     */
    public boolean IsRelease() { return (m_version & 0xff) == 0; }

    /////////////////
    // ToString()
    /////////////////
    public String ToString() { return ToString(m_version); }
    public static String ToString(int ver)
    {
        return ToString(ver, false);
    }

    public static String ToString(int ver, boolean force_long)
    {
        StringBuffer buff = new StringBuffer(12);
        // OR-ing in the class constant lets it force the long form on every call.
        force_long |= ALWAYS_FORCE_LONG;
        buff.append((ver >> 24) & 0xff);
        buff.append('.');
        int min = L6Version.GetMinorRev(ver);
        // Minor is always printed with two digits: minor 5 prints as 05, and the packed example
        // above prints as 2.15.03b.
        if (min < 10) buff.append(0);
        buff.append(min);
        int bin = (ver >> 8) & 0xff;
        // The binary field is left out when it is 0 unless the long form is forced, so minor 15
        // with binary 0 prints as 2.15.
        if (bin != 0 || force_long)
        {
            buff.append('.');
            if (bin < 10) buff.append(0);
            buff.append(bin);
        }
        if ((ver & 0xff) != 0) buff.append((char)(ver & 0xff));
        return buff.toString();
    }
    public String toString() { return ToString(m_version); }

    ///////////////////////////////////////////////////////////////////////
    // Comparison methods
    ///////////////////////////////////////////////////////////////////////
    public boolean equals(Object obj)
    {
        if (obj instanceof L6Version)
            return ((L6Version)obj).m_version == m_version;
        else
            return false;
    }

    public int hashCode() { return m_version ^ 0x62E4A465; }

    /////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////
    // PRIVATE INTERFACE
    /////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////

    ////////////
    // Data
    ////////////
    private int m_version; // Major, minor, binary, release, 4 8bit flds

    /**
     * Digits accumulate into major, minor or binary according to how many dots came before them;
     * digits after a third dot are dropped, and the first character that is neither a digit nor a
     * dot becomes the suffix and ends the scan. A null string gives 0, and the fields are clamped
     * to 255, 99 and 255.
     */
    public static int ParseVersionString(String verstr)
    {
        if (verstr==null)
            return 0;
        int mylen = verstr.length();
        int dotcount = 0, i = 0;
        int majparsed = 0, minparsed = 0, binparsed = 0;
        char nonrel = 0;
        int maj = 0, min = 0, bin = 0;
        while (i < mylen)
        {
            char ch = verstr.charAt(i++);
            if (ch >= '0' && ch <= '9')
            {
                switch (dotcount)
                {
                    case 0:
                        maj = maj * 10 + (ch - '0');
                        ++majparsed;
                        break;
                    case 1:
                        min = min * 10 + (ch - '0');
                        ++minparsed;
                        break;
                    case 2:
                        bin = bin * 10 + (ch - '0');
                        ++binparsed;
                        break;
                    default:
                        // Digits after the third field are ignored
                        break;
                }
            }
            else
            {
                if (ch == '.')
                {
                    ++dotcount;
                }
                else
                {
                    nonrel = ch;
                    break;
                }
            }
        }
        // Limit to format bounds
        if (maj > 255) maj = 255;
        if (min > 99) min = 99;
        if (bin > 255) bin = 255;
        // Integer encode it
        int minz = min / 10;
        int new_min = min - minz * 10;
        // Single-digit minor and binary fields are packed one nibble higher
        int new_bin, new_ver = (maj << 24);
        // A minor typed with two or more digits is split into tens and ones nibbles, so 1.02.10b
        // parses to minor 2 and binary 10. A minor of one digit, or none, becomes the tens digit
        // instead: 2.5 gives minor 50, 2.5.12 gives minor 50 and binary 12, and 2.5.3 puts its
        // single binary digit into the ones nibble, giving minor 53 and binary 0, the same as
        // 2.53.
        if (minparsed > 1)
        {
            new_ver |= ((minz << 20) | (new_min << 16));
            // Inside this branch minparsed exceeds 1, so the binary field always lands at bit 8.
            new_bin = bin << ((binparsed <= 1 && minparsed <= 1) ? 16 : 8);
            new_ver |= new_bin;
        }
        else
            new_ver |= ((new_min << 20) |
                        ((bin << ((binparsed <= 1) ? 16 : 8))));
        // The suffix character goes into the low byte; a string without one leaves it 0, which
        // marks a release.
        return new_ver | nonrel;
    }
}
