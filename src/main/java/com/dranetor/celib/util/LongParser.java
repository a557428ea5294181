/*
 * Parses text into a Long in any radix from 2 to 36. It returns null rather than throwing for null
 * input, a radix outside that range, a character invalid in the radix, a lone '-', or a value
 * outside the long range. It uses the same negative-accumulation scheme as IntegerParser, with the
 * overflow bound derived from the radix.
 */
package com.dranetor.celib.util;

/**
 * Parsing utilities for longs.
 */
public class LongParser 
{

  public static final Long ZERO = new Long( 0L );


  /**
   * Parses a string of decimal digits with an optional leading "-" into a Long.
   *
   * @param  s the string to parse, or null
   * @return a Long instance if the string is well formed and within the long
   *         range (0 for an empty string), or null otherwise
   */
    public static Long parseLongOrNull(String s)
    {
        return parseLongOrNullRadix(s, 10);
    }


    /**
     * Parses a string of digits in the given number base with an optional
     * leading "-" into a Long.
     *
     * @param  s the string to parse, or null
     * @param  radix number base 2 .. 36
     * @return a Long instance if the string is well formed and within the long
     *         range (0 for an empty string), or null otherwise or if the radix
     *         is out of range
     */
    public static Long parseLongOrNullRadix(String s, int radix)
    {
        if (s == null)
        {
            return null;
        }
        if (radix < Character.MIN_RADIX)
        {
            return null;
        }
        if (radix > Character.MAX_RADIX)
        {
            return null;
        }

        Long result = null;
        long multmax;
        int i, digit;

        boolean isNegative;
        long limit;

        i = 0;

        int len = s.length();

        if (len > 0)
        {
            if (s.charAt(0) == '-')
            {
                isNegative = true;
                limit = Long.MIN_VALUE;
                i++;
            }
            else
            {
                isNegative = false;
                limit = -Long.MAX_VALUE;
            }
            // Java division truncates toward zero, so for radix 10 multmax is -922337203685477580
            // for either sign. Any accumulator below it would overflow when multiplied by the
            // radix.
            multmax = limit / radix;

            long lval = 0L;
            if (i < len)
            {
                // Character.digit returns -1 for a character not valid in the radix and accepts
                // letters in either case, so "ff" in radix 16 gives 255. It also accepts non-ASCII
                // Unicode digits.
                digit = Character.digit(s.charAt(i++), radix);
                if (digit < 0)
                {
                    return null;
                }
                lval = -digit;
            }
            while (i < len)
            {
                // Accumulating negatively avoids surprises near MAX_VALUE
                digit = Character.digit(s.charAt(i++), radix);
                if (digit < 0)
                {
                    return null;
                }
                if (lval < multmax)
                {
                    return null;
                }
                lval *= radix;
                if (lval < limit + digit)
                {
                    return null;
                }
                lval -= digit;
            }

            if (isNegative)
            {
                // Make sure there was at least one digit
                if (i > 1)
                {
                    // For "-" alone i stays at 1, so result remains null.
                    result = new Long(lval);
                }
            }
            else
            {
                // Every non-empty positive input gets a new Long, so only the empty string returns
                // the shared ZERO.
                result = new Long(-lval);
            }
        } // end if (len > 0)
        else
        {
            // s was empty: return 0
            result = valueOf(0L);
        }
        return result;
    } // end parseLongOrNullRadix


  /**
   * Returns a Long for the given value, reusing a shared instance for 0.
   */
  public static Long valueOf( long i ) {
    return ( i == 0 ) ? ZERO : new Long( i );
  }

}   // end class LongParser
