package com.dranetor.celib.convert;

/**
 * <p>The <b>DoubleParser</b> class
 * provides parse methods.</p>
 * 
 */
public class DoubleParser
{

    /**
     * <p>Parses a Double from the string.</p>
     * 
     * @param value string value for Double
     * @return Double, or null if the string cannot be parsed
     */
    public static Double parseDouble( String value )
    {
        Double result = null;
        try
        {
            // Only NumberFormatException is caught, so a null value throws NullPointerException.
            // Surrounding whitespace, "NaN" and "Infinity" are accepted.
            result = new Double( value );
        }
        catch( NumberFormatException nfe )
        {
            //recover so that null is returned to indicate failure
        }
        return result;
    } //parseDouble

} //DoubleParser
