/*
 * Keeps a minimum and maximum as tagged L6ValueUnionRef values, and clamps, normalizes and
 * denormalizes numbers against them, reading the ends as int or float as each method needs. When
 * the two ends are equal, every clamp and normalize method returns its input unchanged, so an
 * equal pair means no limit. The reported type comes from the ends: float if either end is float,
 * otherwise boolean when the raw bits are 0 and 1, otherwise int.
 */
package cmn.l6java.core;

public class L6ValueRange
{
    //////////////////////////////////////////////////////////////////////
    // Instance data
    //////////////////////////////////////////////////////////////////////
    protected L6ValueUnionRef m_min = new L6ValueUnionRef(0);
    protected L6ValueUnionRef m_max = new L6ValueUnionRef(1);

    public L6ValueRange()
    {
    }

    public L6ValueRange(int min, int max)
    {
        m_min.SetInt(min);
        m_max.SetInt(max);
    }

    public L6ValueRange(float min, float max)
    {
        m_min.SetFloat(min);
        m_max.SetFloat(max);
    }

    public void SetIntRange(int min, int max)
    {
        m_min.SetInt(min);
        m_max.SetInt(max);
    }

    public void SetFloatRange(float min, float max)
    {
        m_min.SetFloat(min);
        m_max.SetFloat(max);
    }
    public int BoundInt(int value)
    {
        // Float ends are truncated by GetAsInt, so a 0.5 to 9.7 float range clamps ints to 0..9.
        int min = m_min.GetAsInt();
        int max = m_max.GetAsInt();
        if (min==max)
            return value;

        if (value < min)
            value = min;
        else if (value > max)
            value = max;

        return value;
    }

    public float BoundFloat(float value)
    {
        float min = m_min.GetAsFloat();
        float max = m_max.GetAsFloat();
        if (min==max)
            return value;

        if (value < min)
            value = min;
        else if (value > max)
            value = max;

        return value;
    }

    /**
     * The value's own tag picks the path, not the range's tag; a BOOLEAN value is bounded as an
     * int and written back with SetInt, so it comes out tagged INT.
     */
    public void Bound(L6ValueUnionRef value)
    {
        if (value.IsFloat())
            value.SetFloat(BoundFloat(value.GetAsFloat()));
        else
            value.SetInt(BoundInt(value.GetAsInt()));
    }

    public float Normalize(float value, boolean clip)
    {
        float min = m_min.GetAsFloat();
        float max = m_max.GetAsFloat();
        if (min==max)
            return value;

        float range = max - min;
        if (range == 0)
            return 0;

        // Maps min to 0 and max to 1: for a 2..6 range, 4 gives (4-2)/4 = 0.5, and 8 gives 1.5,
        // which clip turns into 1.
        value = (value - min) / range;
        if (!clip)
            return value;

        if (value < 0)
            return 0;
        else if (value > 1)
            return 1;

        return value;
    }

    public float DeNormalize(float value, boolean clip)
    {
        float min = m_min.GetAsFloat();
        float max = m_max.GetAsFloat();
        if (min==max)
            return value;

        // Inverse of Normalize: for a 2..6 range, 0.5 gives 4*0.5+2 = 4, and 1.5 gives 8, which
        // clip turns into 6.
        value = (max - min) * value + min;
        if (!clip)
            return value;

        if (value < min)
            return min;
        else if (value > max)
            return max;

        return value;
    }

    public boolean IsFloat()
    {
        return m_min.IsFloat() || m_max.IsFloat();
    }

    public boolean IsBoolean()
    {
        // Compares raw bits, so float ends 0.0f and 1.0f do not match, since 1.0f is not stored as
        // the bits 1.
        return m_min.GetBits()==0 && m_max.GetBits()==1;
    }

    public int GetType()
    {
        return IsFloat() ? L6ValueUnionRef.FLOAT :
                          IsBoolean() ? L6ValueUnionRef.BOOLEAN :
                                          L6ValueUnionRef.INT;
    }

    public L6ValueUnionRef GetMin()
    {
        return m_min;
    }

    public L6ValueUnionRef GetMax()
    {
        return m_max;
    }

    public int GetIntMin()
    {
        return m_min.GetAsInt();
    }

    public int GetIntMax()
    {
        return m_max.GetAsInt();
    }

    public float GetFloatMin()
    {
        return m_min.GetAsFloat();
    }

    public float GetFloatMax()
    {
        return m_max.GetAsFloat();
    }
}
