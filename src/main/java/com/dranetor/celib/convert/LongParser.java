package com.dranetor.celib.convert;

/**
 * <p>The <b>LongParser</b> class
 * provides parse methods for converting strings to long integers.
 * This class also holds a constant zero long integer object.</p>
 * 
 */
public class LongParser 
{

    /** <p>Parses a long integer from a string as the default radix 10.</p> */
    public static Long parseLong( String s )
    {
        return parseLong( s, 10 );
    } //parseLong


    /**
     * <p>Parses radix base digits
     * with an optional minus sign at the beginning.</p>
     * <p>If the string cannot be parsed for any reason
     * (null string, radix outside 2&ndash;36, empty string,
     * invalid digit or overflow), the result is null.</p>
     * @param str  string to interpret
     * @param base   radix of the digits
     * @return  an integer object parsed from the string
     *          or null if any error occurs.
     * @see  java.lang.Long#parseLong(String,int)
     */
    public static Long parseLong( String str, int base )
    {
        if( str == null )
        {
            return null;
        }
        else if( base < Character.MIN_RADIX )
        {
            return null;
        }
        else if( base > Character.MAX_RADIX )
        {
            return null;
        }
        long result = 0;
        boolean minus = false;
        int i = 0;
        final int len = str.length();
        if( len > 0 )
        {
            char first = str.charAt( i );
            final long limit;
            if( first == '-' )
            {
                minus = true;
                // A leading minus allows values down to Long.MIN_VALUE; otherwise the bound is
                // -Long.MAX_VALUE, because the result is negated before returning.
                limit = Long.MIN_VALUE;
                ++i;
            }
            else
            {
                limit = -Long.MAX_VALUE;
            }
            // A result below multlimit would overflow when multiplied by base.
            final long multlimit = limit / base;
            if( i < len )
            {
                // Character.digit also accepts non-ASCII digits and both letter cases; a leading
                // '+' is not a digit and gives null.
                int digit = Character.digit( str.charAt( i++ ), base );
                if( digit < 0 )
                {
                    return null;
                }
                result = -digit;
            }
            while( i < len )
            {
                // Accumulating negatively avoids surprises near MAX_VALUE
                int digit = Character.digit( str.charAt( i++ ), base );
                if( digit < 0 ) 
                {
                    return null;
                }
                if( result < multlimit )
                {
                    return null;
                }
                long shifted = result * base;
                // Keeps shifted - digit at or above limit. Base 16 "-ff" goes -15, then -255, and
                // returns -255.
                if( shifted < limit + digit )
                {
                    return null;
                }
                result = shifted - digit;
            }
            if ( minus )
            {
                // A lone "-" leaves i at 1 with no digit read, so it gives null; "-0" gives 0.
                if ( i > 1 ) 
                {
                    return new Long( result );
                }
                else
                {
                    return null;
                }
            }
            else
            {
                return new Long( -result );
            }
        }
        else 
        {
            return null;
        }

    } //parseLong


    /**
     * <p>Constant 0 as an long integer object.</p>
     */
    public static final Long ZERO = new Long( 0 );


    /**
     * @see java.lang.Long#valueOf
     */
    public static Long valueOf( long x )
    {
        // Only zero returns the shared object.
        if( x == 0L )
        {
            return ZERO;
        }
        else
        {
            return new Long( x );
        }
    } //valueOf

    
} //LongParser
