/*
 * Holds one 32-bit value and a tag saying whether it is an int, a float or a boolean; floats are
 * kept as their IEEE bit pattern, and every getter converts according to the tag. equals, hashCode
 * and toString look only at the raw bits, so int 1 and boolean true are equal, and a float prints
 * as its bit pattern.
 */
package cmn.l6java.core;

public class L6ValueUnionRef
{
    public static final int INT = 0;
    public static final int FLOAT = 1;
    public static final int BOOLEAN = 2;

    private int value = 0;
    private int type = INT;

    public L6ValueUnionRef()
    {
        SetInt(0);
    }

    public L6ValueUnionRef(int value)
    {
        SetInt(value);
    }

    public L6ValueUnionRef(float value)
    {
        SetFloat(value);
    }

    public L6ValueUnionRef(boolean value)
    {
        SetBoolean(value);
    }

    public final int GetBits()
    {
        return value;
    }

    public final void SetInt(int value)
    {
        this.value = value;
        this.type = INT;
    }

    public final void SetBits(int value)
    {
        this.value = value;
        // Do NOT adjust the type, since that indicates how the bits
        // should be interpreted elsewhere.
    }

    public final float GetAsFloat()
    {
        // INT and BOOLEAN bits are the number itself, so boolean true reads as 1.0f.
        return (type == FLOAT) ? Float.intBitsToFloat(value) : value;
    }

    public final int GetAsInt()
    {
        // The cast truncates toward zero: 2.7f gives 2 and -2.7f gives -2.
        return (type == FLOAT) ? (int)Float.intBitsToFloat(value) : value;
    }

    public final boolean GetAsBoolean()
    {
        return (type == FLOAT) ?
                      Float.intBitsToFloat(value) >= 0.5f : value != 0;
    }

    public boolean IsFloat()
    {
        return type == FLOAT;
    }

    public int GetType()
    {
        return type;
    }

    public final void SetFloat(float value)
    {
        this.value = Float.floatToIntBits(value);
        this.type = FLOAT;
    }

    public final void Set(double value, int type)
    {
        // Any type code other than FLOAT or BOOLEAN is stored as INT; any nonzero double, such as
        // 0.3, becomes true.
        if (type == FLOAT)
            SetFloat((float)value);
        else if (type == BOOLEAN)
            SetBoolean(value != 0.0);
        else
            SetInt((int)value);
    }

    public final double Get(int type)
    {
        // Reads the bits by the requested type, not the stored tag, so asking FLOAT of an
        // INT-tagged value reinterprets its bits rather than converting the number.
        if (type == FLOAT)
            return Float.intBitsToFloat(value);
        else if (type == BOOLEAN)
            return value != 0 ? 1.0 : 0.0;
        return value;
    }

    public final void SetBoolean(boolean value)
    {
        this.value = value ? 1 : 0;
        this.type = BOOLEAN;
    }

    public void Copy(L6ValueUnionRef ref)
    {
        // Copies the tag along with the bits, so the copy converts exactly as the source does.
        this.value = ref.value;
        this.type = ref.type;
    }

    @Override public String toString()
    {
        return Integer.toString(value);
    }

    @Override public boolean equals(Object obj)
    {
        if (obj instanceof L6ValueUnionRef)
        {
            return ((L6ValueUnionRef)obj).value == this.value;
        }

        return false;
    }

    @Override public int hashCode()
    {
        return value;
    }
}
