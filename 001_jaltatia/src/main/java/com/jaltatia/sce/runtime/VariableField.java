/*
 * Holds one runtime variable as an Object value with a data-type tag, plus a per-field map of
 * named attributes. Each setValue overload, and each constructor except the protected no-argument
 * one, sets value and tag together, boxing primitives. The tag then decides how each typed getter
 * reads the value: a matching tag returns it directly, and other tags convert it by a cast, by
 * parsing its text, or by mapping booleans to 1 and 0. A tag that no branch matches ends in
 * SCERuntimeException, except in getStringValue, which casts the value to String. Every value
 * getter first calls updateValueForGet, so a subclass can refresh the value before it is
 * converted. Attributes are kept apart from the value and are left in place by setValue and
 * dispose.
 */
package com.jaltatia.sce.runtime;

import com.jaltatia.sce.runtimecommon.IVariableField;
import com.jaltatia.sce.runtimecommon.SCERuntimeException;

import java.util.HashMap;

/**
 * Conversions between tags happen on read, not on write, so the stored object keeps whatever form
 * it was given until a setter replaces it.
 */
public class VariableField implements IVariableField
{
   
    /**
     * Boxed for primitives. It is null after the no-argument constructor, after a null wrapper or
     * String argument, or after dispose; otherwise its runtime class must match type, because the
     * getters cast by the tag.
     */
    Object value;

    /* variable value data type information */
    IVariableField.VarDataType type;

   
    /**
     * One map per instance, keyed by attribute code. It is created in init and never replaced, so
     * isSettable relies on the settable entry staying a Boolean.
     */
    HashMap<String, Object> attributes;

    /**
     * Runs from each constructor after value and type are set. setValue never calls it, so
     * attributes set after construction survive any later change of value.
     */
    private void init()
    {
        // create the attributes
        this.attributes = new HashMap<String, Object>();

        // add default attributes to the new field
        // all fields are settable by default
        this.attributes.put("jaltatia.dd.settable", true);
        // no fields are private by default
        this.attributes.put("jaltatia.dd.private", false);
    }

    /**
     * Leaves value and type null. setValue must run before the typed getters: a null tag makes
     * most of them throw SCERuntimeException, and makes getStringValue return the null value.
     */
    protected VariableField()
    {
        init();
    }

    VariableField(String value)
    {
        this.value = (Object) value;
        this.type = IVariableField.VarDataType.STRING;
        init();
    }

    /**
     * Chosen only when the argument's static type matches no narrower overload. For example, an
     * Integer held in an Object variable is tagged OBJECT, and later numeric reads parse its
     * toString text.
     */
    VariableField(Object value)
    {
        this.value = value;
        this.type = IVariableField.VarDataType.OBJECT;
        init();
    }

    VariableField(boolean value)
    {
        // Primitive overloads box the argument. Wrapper overloads store the given reference, which
        // may be null; with a null wrapper, the typed getters throw NullPointerException when they
        // unbox it or call toString on it.
        this.value = new Boolean(value);
        this.type = IVariableField.VarDataType.BOOLEAN;
        init();

    }

    VariableField(Boolean value)
    {
        this.value = value;
        this.type = IVariableField.VarDataType.BOOLEAN;
        init();
    }

    VariableField(byte value)
    {
        this.value = new Byte(value);
        this.type = IVariableField.VarDataType.BYTE;
        init();
    }

    VariableField(Byte value)
    {
        this.value = value;
        this.type = IVariableField.VarDataType.BYTE;
        init();
    }

    VariableField(double value)
    {
        this.value = new Double(value);
        this.type = IVariableField.VarDataType.DOUBLE;
        init();
    }

    VariableField(Double value)
    {
        this.value = value;
        this.type = IVariableField.VarDataType.DOUBLE;
        init();
    }

    VariableField(float value)
    {
        this.value = new Float(value);
        this.type = IVariableField.VarDataType.FLOAT;

        init();
    }

    VariableField(Float value)
    {
        this.value = value;
        this.type = IVariableField.VarDataType.FLOAT;
        init();
    }

    VariableField(int value)
    {
        this.value = new Integer(value);
        this.type = IVariableField.VarDataType.INT;
        init();
    }

    VariableField(Integer value)
    {
        this.value = value;
        this.type = IVariableField.VarDataType.INT;
        init();
    }

    VariableField(long value)
    {
        this.value = new Long(value);
        this.type = IVariableField.VarDataType.LONG;
        init();
    }

    VariableField(Long value)
    {
        this.value = value;
        this.type = IVariableField.VarDataType.LONG;
        init();
    }

    VariableField(short value)
    {
        this.value = new Short(value);
        this.type = IVariableField.VarDataType.SHORT;
        init();
    }

    VariableField(Short value)
    {
        this.value = value;
        this.type = IVariableField.VarDataType.SHORT;
        init();
    }

    /**
     * Always tags OBJECT, even when the runtime object is a String or an Integer. An Integer 5 set
     * here is read back by getIntValue through parsing "5".
     */
    @Override
    public void setValue(Object value)
    {
        this.value = value;
        this.type = IVariableField.VarDataType.OBJECT;
    }

    // VariableField own setters
    
    public void setValue(Object value, IVariableField.VarDataType type)
    {
        // Nothing checks that the value fits the tag. setValue("5", INT) is accepted, but
        // getIntValue then fails casting a String to Integer.
        this.value = value;
        this.type = type;
    }
    
    /**
     * Called before every read of the value. Does nothing here; subclasses may override it to refresh the stored
     * value before it is returned.
     */
    public void updateValueForGet() {};

    
    // typed setters
    @Override
    public void setValue(int value) {
        // Typed setters mirror the constructors. Each one replaces the previous tag, so a field
        // can move from STRING to INT across calls.
        this.value = new Integer(value);
        this.type = IVariableField.VarDataType.INT;
    }

    public void setValue(Integer value)
    {
        this.value = value;
        this.type = IVariableField.VarDataType.INT;
    }

    @Override
    public void setValue(byte value) {
        this.value = new Byte(value);
        this.type = IVariableField.VarDataType.BYTE;
    }

    public void setValue(Byte value)
    {
        this.value = value;
        this.type = IVariableField.VarDataType.BYTE;
    }

    @Override
    public void setValue(short value) {
        this.value = new Short(value);
        this.type = IVariableField.VarDataType.SHORT;
    }

    public void setValue(Short value)
    {
        this.value = value;
        this.type = IVariableField.VarDataType.SHORT;
    }

    @Override
    public void setValue(double value) {
        this.value = new Double(value);
        this.type = IVariableField.VarDataType.DOUBLE;
    }

    public void setValue(Double value)
    {
        this.value = value;
        this.type = IVariableField.VarDataType.DOUBLE;
    }

    @Override
    public void setValue(String value) {
        this.value = (Object) value;
        this.type = IVariableField.VarDataType.STRING;
    }

    @Override
    public void setValue(long value) {
        this.value = new Long(value);
        this.type = IVariableField.VarDataType.LONG;
    }

    public void setValue(Long value)
    {
        this.value = value;
        this.type = IVariableField.VarDataType.LONG;
    }

    @Override
    public void setValue(float value) {
        this.value = new Float(value);
        this.type = IVariableField.VarDataType.FLOAT;
    }

    public void setValue(Float value)
    {
        this.value = value;
        this.type = IVariableField.VarDataType.FLOAT;
    }

    @Override
    public void setValue(boolean value) {
        this.value = new Boolean(value);
        this.type = IVariableField.VarDataType.BOOLEAN;

    }

    public void setValue(Boolean value)
    {
        this.value = value;
        this.type = IVariableField.VarDataType.BOOLEAN;
    }

    @Override
    public String getStringValue()
    {
        // The refresh runs before the tag is read, so an override that calls setValue can also
        // change which branch is taken.
        updateValueForGet();
        // Numbers use their wrapper's toString, so a DOUBLE 2.0 reads as "2.0", not "2"; a STRING
        // value is returned as stored, null included.
        if (this.type == IVariableField.VarDataType.INT)
        {
            return ((Integer) value).toString();
        }
        else if (this.type == IVariableField.VarDataType.STRING)
            return (String) value;
        else if (this.type == IVariableField.VarDataType.LONG)
            return ((Long) value).toString();
        else if (this.type == IVariableField.VarDataType.BYTE)
            return ((Byte) value).toString();
        else if (this.type == IVariableField.VarDataType.SHORT)
            return ((Short) value).toString();
        else if (this.type == IVariableField.VarDataType.DOUBLE)
            return ((Double) value).toString();
        else if (this.type == IVariableField.VarDataType.FLOAT)
            return ((Float) value).toString();
        else if (this.type == IVariableField.VarDataType.BOOLEAN)
            return ((Boolean) value).toString();
        else if (this.type == IVariableField.VarDataType.OBJECT)
            return value.toString();
        else
            return (String) value;
    }

    @Override
    public int getIntValue()
    {
        updateValueForGet();
        if (this.type == IVariableField.VarDataType.INT)
        {
            return (Integer) value;
        }
        else if (this.type == IVariableField.VarDataType.STRING)
        {
            // Trims before parsing, so " 42 " gives 42, while "4.2" or "" throws
            // NumberFormatException.
            return Integer.parseInt(((String) value).trim());
        }
        else if (this.type == IVariableField.VarDataType.LONG)
        {
            // Goes through text, so a long outside int range throws NumberFormatException instead
            // of wrapping around; 3000000000L fails.
            return Integer.parseInt(((Long) value).toString().trim());
        }
        else if (this.type == IVariableField.VarDataType.BYTE)
        {
            return Integer.parseInt(((Byte) value).toString().trim());
        }
        else if (this.type == IVariableField.VarDataType.SHORT)
        {
            return Integer.parseInt(((Short) value).toString().trim());
        }
        else if (this.type == IVariableField.VarDataType.DOUBLE)
        {
            // The long cast truncates toward zero (7.9 gives 7, -7.9 gives -7, NaN gives 0). The
            // parse then throws if the result does not fit an int.
            return Integer.parseInt(String.valueOf((long) ((Double) value).doubleValue()));
        }
        else if (this.type == IVariableField.VarDataType.FLOAT)
        {
            return Integer.parseInt(String.valueOf((long) ((Float) value).floatValue()));
        }
        else if (this.type == IVariableField.VarDataType.BOOLEAN)
        {
            // Booleans map to 1 for true and 0 for false; the same rule is used by the long,
            // float, short, double and byte getters.
            boolean b = ((Boolean) value).booleanValue();
            if (b)
                return 1;
            else
                return 0;
        }
        else if (this.type == IVariableField.VarDataType.OBJECT)
        {
            // Uses the object's toString text, trimmed; any text that is not a plain integer
            // throws NumberFormatException.
            return Integer.parseInt(value.toString().trim());
        }
        else
            throw new SCERuntimeException("to int not supported for type " + this.type);

    }

    public long getLongValue()
    {
        updateValueForGet();
        if (this.type == IVariableField.VarDataType.INT)
        {
            // An int widens to long exactly.
            return ((Integer) value).intValue();
        }
        else if (this.type == IVariableField.VarDataType.STRING)
        {
            return Long.parseLong(((String) value).trim());
        }
        else if (this.type == IVariableField.VarDataType.LONG)
        {
            return ((Long) value).longValue();
        }
        else if (this.type == IVariableField.VarDataType.BYTE)
        {
            return Long.parseLong(((Byte) value).toString().trim());
        }
        else if (this.type == IVariableField.VarDataType.FLOAT)
        {
            // A direct cast truncates and saturates: 1e30f gives Long.MAX_VALUE, where the int,
            // short and byte getters would throw.
            return (long) ((Float) value).floatValue();
        }
        else if (this.type == IVariableField.VarDataType.SHORT)
        {
            return Long.parseLong(((Short) value).toString().trim());
        }
        else if (this.type == IVariableField.VarDataType.DOUBLE)
        {
            return (long) ((Double) value).doubleValue();
        }
        else if (this.type == IVariableField.VarDataType.BOOLEAN)
        {
            boolean b = ((Boolean) value).booleanValue();
            if (b)
                return 1;
            else
                return 0;
        }
        else if (this.type == IVariableField.VarDataType.OBJECT)
        {
            // No trim here, so " 5" throws NumberFormatException although getIntValue accepts it.
            return Long.parseLong(value.toString());
        }
        else
            throw new SCERuntimeException("to long not supported for type " + this.type);
    }

    public float getFloatValue()
    {
        updateValueForGet();
        if (this.type == IVariableField.VarDataType.INT)
        {
            // Widening to float is exact only up to 2^24 in magnitude; 16777217 becomes
            // 16777216.0.
            return ((Integer) value).intValue();
        }
        else if (this.type == IVariableField.VarDataType.STRING)
        {
            return Float.parseFloat(((String) value).trim());
        }
        else if (this.type == IVariableField.VarDataType.LONG)
        {
            // A long rounds to the nearest float, with the same loss of precision for large
            // values.
            return Float.parseFloat(((Long) value).toString().trim());
        }
        else if (this.type == IVariableField.VarDataType.BYTE)
        {
            return Float.parseFloat(((Byte) value).toString().trim());
        }
        else if (this.type == IVariableField.VarDataType.SHORT)
        {
            return Float.parseFloat(((Short) value).toString().trim());
        }
        else if (this.type == IVariableField.VarDataType.DOUBLE)
        {
            // Rounds a double to the nearest float; values beyond float range, such as 1e300, give
            // Infinity rather than an error.
            return Float.parseFloat(((Double) value).toString().trim());
        }
        else if (this.type == IVariableField.VarDataType.FLOAT)
        {
            return ((Float) value).floatValue();
        }
        else if (this.type == IVariableField.VarDataType.BOOLEAN)
        {
            boolean b = ((Boolean) value).booleanValue();
            if (b)
                return 1;
            else
                return 0;
        }
        else if (this.type == IVariableField.VarDataType.OBJECT)
        {
            return Float.parseFloat(value.toString());
        }
        else
            throw new SCERuntimeException("to float not supported for type " + this.type);
    }

    public short getShortValue()
    {
        updateValueForGet();
        if (this.type == IVariableField.VarDataType.INT)
        {
            // Parsing the text enforces the short range -32768..32767, so an INT of 40000 throws
            // NumberFormatException.
            return Short.parseShort(((Integer) value).toString().trim());
        }
        else if (this.type == IVariableField.VarDataType.STRING)
        {
            return Short.parseShort(((String) value).trim());
        }
        else if (this.type == IVariableField.VarDataType.LONG)
        {
            return Short.parseShort(((Long) value).toString().trim());
        }
        else if (this.type == IVariableField.VarDataType.BYTE)
        {
            return Short.parseShort(((Byte) value).toString().trim());
        }
        else if (this.type == IVariableField.VarDataType.SHORT)
        {
            return ((Short) value).shortValue();
        }
        else if (this.type == IVariableField.VarDataType.DOUBLE)
        {
            // Truncates toward zero first, so 1.9 gives 1 and -1.9 gives -1; the result must then
            // fit a short.
            return Short.parseShort(String.valueOf((long) ((Double) value).doubleValue()));
        }
        else if (this.type == IVariableField.VarDataType.FLOAT)
        {
            return Short.parseShort(String.valueOf((long) ((Float) value).floatValue()));
        }
        else if (this.type == IVariableField.VarDataType.BOOLEAN)
        {
            boolean b = ((Boolean) value).booleanValue();
            if (b)
                return 1;
            else
                return 0;
        }
        else if (this.type == IVariableField.VarDataType.OBJECT)
        {
            return Short.parseShort(value.toString().trim());
        }
        else
            throw new SCERuntimeException("to short not supported for type " + this.type);
    }

    @Override
    public double getDoubleValue()
    {
        updateValueForGet();
        if (this.type == IVariableField.VarDataType.INT)
        {
            // Every int is exact as a double.
            return Double.parseDouble(((Integer) value).toString().trim());
        }
        else if (this.type == IVariableField.VarDataType.STRING)
        {
            return Double.parseDouble(((String) value).trim());
        }
        else if (this.type == IVariableField.VarDataType.LONG)
        {
            return Double.parseDouble(((Long) value).toString().trim());
        }
        else if (this.type == IVariableField.VarDataType.BYTE)
        {
            return Double.parseDouble(((Byte) value).toString().trim());
        }
        else if (this.type == IVariableField.VarDataType.SHORT)
        {
            return Double.parseDouble(((Short) value).toString().trim());
        }
        else if (this.type == IVariableField.VarDataType.DOUBLE)
        {
            return ((Double) value).doubleValue();
        }
        else if (this.type == IVariableField.VarDataType.FLOAT)
        {
            // Going through Float.toString keeps the short decimal form, so 0.1f becomes 0.1
            // rather than 0.10000000149011612.
            return Double.parseDouble(((Float) value).toString().trim());
        }
        else if (this.type == IVariableField.VarDataType.BOOLEAN)
        {
            boolean b = ((Boolean) value).booleanValue();
            if (b)
                return 1;
            else
                return 0;
        }
        else if (this.type == IVariableField.VarDataType.OBJECT)
        {
            return Double.parseDouble(value.toString().trim());
        }
        else
            throw new SCERuntimeException("to Integer not supported for type " + this.type);

    }

    public byte getByteValue()
    {
        updateValueForGet();
        if (this.type == IVariableField.VarDataType.INT)
        {
            // Parsing the text enforces the byte range -128..127, so an INT of 200 throws
            // NumberFormatException.
            return Byte.parseByte(((Integer) value).toString().trim());
        }
        else if (this.type == IVariableField.VarDataType.STRING)
        {
            return Byte.parseByte(((String) value).trim());
        }
        else if (this.type == IVariableField.VarDataType.LONG)
        {
            return Byte.parseByte(((Long) value).toString().trim());
        }
        else if (this.type == IVariableField.VarDataType.BYTE)
        {
            return ((Byte) value).byteValue();
        }
        else if (this.type == IVariableField.VarDataType.SHORT)
        {
            return Byte.parseByte(((Short) value).toString().trim());
        }
        else if (this.type == IVariableField.VarDataType.DOUBLE)
        {
            // Truncates toward zero, then the result must fit a byte; 127.9 gives 127, and 128.0
            // throws.
            return Byte.parseByte(String.valueOf((long) ((Double) value).doubleValue()));
        }
        else if (this.type == IVariableField.VarDataType.FLOAT)
        {
            return Byte.parseByte(String.valueOf((long) ((Float) value).floatValue()));
        }
        else if (this.type == IVariableField.VarDataType.BOOLEAN)
        {
            boolean b = ((Boolean) value).booleanValue();
            if (b)
                return 1;
            else
                return 0;
        }
        else if (this.type == IVariableField.VarDataType.OBJECT)
        {
            return Byte.parseByte(value.toString().trim());
        }
        else
            throw new SCERuntimeException("to Integer not supported for type " + this.type);
    }

    @Override
    public boolean getBooleanValue()
    {
        updateValueForGet();
        if (this.type == IVariableField.VarDataType.INT)
        {
            // For every numeric tag, zero reads as false and any other value reads as true.
            int i = (Integer) value;
            if (i == 0)
                return false;
            else
                return true;
        }
        else if (this.type == IVariableField.VarDataType.STRING)
        {
            String s = (String) value;
            // Only "true", "yes" or "1" in any letter case give true; "2", "on" and " yes" with a
            // space all give false, since nothing is trimmed.
            if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("1"))
                return true;
            else
                return false;
        }
        else if (this.type == IVariableField.VarDataType.LONG)
        {
            long l = (Long) value;
            if (l == 0)
                return false;
            else
                return true;
        }
        else if (this.type == IVariableField.VarDataType.BYTE)
        {
            byte by = (Byte) value;
            if (by == 0)
                return false;
            else
                return true;
        }
        else if (this.type == IVariableField.VarDataType.SHORT)
        {
            short s = (Short) value;
            if (s == 0)
                return false;
            else
                return true;
        }
        else if (this.type == IVariableField.VarDataType.DOUBLE)
        {
            // NaN is not equal to 0, so a NaN DOUBLE or FLOAT reads as true.
            double d = (Double) value;
            if (d == 0)
                return false;
            else
                return true;
        }
        else if (this.type == IVariableField.VarDataType.FLOAT)
        {
            float f = (Float) value;
            if (f == 0)
                return false;
            else
                return true;
        }
        else if (this.type == IVariableField.VarDataType.BOOLEAN)
        {
            boolean b = (Boolean) value;
            return b;
        }
        else if (this.type == IVariableField.VarDataType.OBJECT)
        {
            // OBJECT values follow the same text rule as STRING, applied to their toString.
            String s = value.toString();
            if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("1"))
                return true;
            else
                return false;
        }
        else
            throw new SCERuntimeException("to Integer not supported for type " + this.type);

    }

    @Override
    public Object getObjectValue()
    {
        updateValueForGet();
        // Returns the stored reference itself, whatever the tag.
        return this.value;
    }
    
    // VariableField own getters

    public Object getObjectValueFor(IVariableField.VarDataType type)
    {
        // On the conversion path, updateValueForGet runs here and again inside the typed getter,
        // so an override runs twice for one call.
        updateValueForGet();
        switch (type)
        {
        case INT:
            // A matching tag returns the stored object itself. Otherwise the typed getter converts
            // it: an INT 7 asked for as STRING gives "7", and asked for as BOOLEAN gives true.
            if (this.type == type)
                return this.value;
            else
                return new Integer(getIntValue());
        case STRING:
            if (this.type == type)
                return this.value;
            else
                return new String(getStringValue());
        case LONG:
            if (this.type == type)
                return this.value;
            else
                return new Long(getLongValue());
        case BYTE:
            if (this.type == type)
                return this.value;
            else
                return new Byte(getByteValue());
        case SHORT:
            if (this.type == type)
                return this.value;
            else
                return new Short(getShortValue());
        case DOUBLE:
            if (this.type == type)
                return this.value;
            else
                return new Double(getDoubleValue());
        case FLOAT:
            if (this.type == type)
                return this.value;
            else
                return new Float(getFloatValue());
        case BOOLEAN:
            if (this.type == type)
                return this.value;
            else
                return new Boolean(getBooleanValue());
        // OBJECT asks for the raw value under any tag, with no conversion.
        case OBJECT:
            return this.value;
        default:
            // Reached only by tag constants not listed above; a null requested type throws
            // NullPointerException at the switch before any case runs.
            throw new SCERuntimeException("type not supported " + type);
        }
    }

    public void dispose()
    {
        // Only the value is cleared; type and attributes stay. Typed getters that unbox the value
        // or call toString on it then throw NullPointerException.
        this.value = null;

    }

    public boolean isSettable()
    {
        // Needs the settable attribute to be present and Boolean: after removeAttribute it throws
        // NullPointerException, and a non-Boolean value throws ClassCastException.
        Boolean isSettable = (Boolean) getAttribute("jaltatia.dd.settable");
        return isSettable.booleanValue();
    }

    @Override
    public Object getAttribute(String attributeCode)
    {
        // Returns null for a code that was never set or has been removed.
        return this.attributes.get(attributeCode);
    }

    @Override
    public void setAttribute(String attributeCode, Object value)
    {
        // Overwrites any earlier value under the same code, including the defaults from init.
        this.attributes.put(attributeCode, value);
    }

    public void removeAttribute(String attributeCode)
    {
         // Removing the settable entry breaks isSettable, which expects it to be there.
         this.attributes.remove(attributeCode);
    }
    
    @Override
    public String toString()
    {
        // Delegates to getStringValue, so printing the field triggers updateValueForGet and can
        // throw for a disposed or untagged value.
        return getStringValue();
    }
}
