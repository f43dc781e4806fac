package com.evvivo.sxtrack.generic;

/**
 * Wraps a string value, e.g. to use strings as list members.
 */
public class WtsString {
    //region fields
    public String Value;
    //endregion

    //region constructor
    public WtsString()
    {
        // Starts as "" rather than null, so Value is never null after this constructor.
        Value = "";
    }

    public WtsString(String value)
    {
        Value = value;
    }
    //endregion

    public boolean HasValue()
    {
        return Evvivo.IsNotEmpty(Value);
    }

    public String GetValue(String defaultValue)
    {
        // defaultValue is returned whenever HasValue is false.
        return HasValue() ? Value : defaultValue;
    }

    public boolean IsEqual(WtsString value)
    {
        // value must not be null. Only the wrapped strings are compared.
        return Evvivo.Equals(Value, value.Value);
    }
}
