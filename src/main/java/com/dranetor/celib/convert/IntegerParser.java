package com.dranetor.celib.convert;

/**
 * <p>The <b>IntegerParser</b> class
 * parses decimal integers from strings without throwing
 * exceptions for invalid input.</p>
 */
public class IntegerParser
{

    /**
     * Lowest accumulator, -214748364, that can still be multiplied by 10 without overflowing int.
     */
    private static final int OVERFLOW_LIMIT = Integer.MIN_VALUE / 10;


    /**
     * <p>Parses the string as a sequence of decimal digits.</p>
     * <p>The characters are not checked to be digits and
     * numeric overflow is not checked.
     * Returns 0 for an empty string.</p>
     * 
     * @param s string 
     * @return integer value in range of integers
     */
    public static int parseUnchecked(String s)
    {
        // Digits are accumulated as a negative number and negated at the end; "12" goes 0, -1, -12
        // and returns 12. s must not be null.
        int result = 0;
        
        int i = 0;
        final int lim = s.length();
        if( lim - i > 0 )
        {
            if( i < lim )
            {
                result -= s.charAt( i++ ) - '0';
            }
            while( i < lim )
            {
                result = result * 10 - ( s.charAt(i++) - '0' );
            }
            return -result;
        }
        return 0;
    } //parseUnchecked


    public static final Integer ZERO = new Integer( 0 );
    public static boolean isNonZero( int val )
    {
        return val != 0;
    }
    public static int booleanToInt( boolean b )
    {
        // true maps to -1, not 1; isNonZero turns any nonzero value back into true.
        return b ? -1 : 0;
    }
    
    
    private static final Integer ONE = new Integer( 1 );
    /**
     * Returns the shared objects for 0 and 1, otherwise a new Integer.
     * 
     * @param val integer value
     * @return corresponding integer object
     */
    public static Integer valueOf( int val )
    {
        // Only 0 and 1 return shared objects, so identity comparison holds only for those two.
        return val == 0 ? ZERO
            : val == 1 ? ONE
            : new Integer( val );
    } //valueOf

    
    /**
     * This method returns null
     * to indicate an error in parsing the integer.
     * 
     * <p>Only decimal digits are allowed (no sign, no spaces);
     * an empty string or a value too large for an integer
     * gives null.</p>
     *
     * @param s string
     * @return integer or null
     *
     * @see java.lang.Integer#valueOf
     */
    public static Integer parseInteger( String s )
    {
        int result = 0;
        int i = 0;
        final int lim = s.length();
        if( lim > 0 )
        {
            if( i < lim )
            {
                int next = s.charAt( i++ );
                next = next - '0';
                if( next < 0 || next > 9 )
                {
                    return null;
                }
                result = -next;
            }
            // The first check keeps result*10 within int, the second keeps result*10 - next at or
            // above -Integer.MAX_VALUE. For "2147483647" the last step gives -2147483640, equal to
            // the bound, and passes; "2147483648" fails.
            while( i < lim )
            {
                int next = s.charAt( i++ );
                next = next - '0';
                if( next < 0 || next > 9 )
                {
                    return null;
                }
                else if( result < OVERFLOW_LIMIT )
                {
                    return null;
                }
                else if( ( result *= 10 ) < -Integer.MAX_VALUE + next )
                {
                    return null;
                }
                else
                {
                    result -= next;
                }
            }
            return valueOf( -result );
        }
        // Empty input gives null here, where parseUnchecked gives 0.
        return null;
    } //parseInteger

    
} //IntegerParser
