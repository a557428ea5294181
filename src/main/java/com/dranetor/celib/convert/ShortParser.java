package com.dranetor.celib.convert;

/**
 * <p>The <b>ShortParser</b> class
 * provides parse methods for converting a string
 * representation of a short integer.</p>
 * 
 */
public class ShortParser
{

    /**
     * <p>Parses the string for a short integer.
     * Defers to IntegerParser for strings valid as integer
     * and then returns null if the integer does not
     * fit in the range for short integers.</p>
     * 
     * @param value string value
     * @return short integer result or null for invalid or out-of-range value
     */
    public static Short parseShort( String value )
    {
        // parseInteger accepts no sign, so only 0 to 32767 get through and 32768 or more gives
        // null. value must not be null.
        final Integer number = IntegerParser.parseInteger( value );
        if( number == null
                || number.intValue() < Short.MIN_VALUE
                || number.intValue() > Short.MAX_VALUE )
        {
            return null;
        }
        else
        {
            return new Short( (short)number.intValue() );
        }
    } //parseShort

} //ShortParser
