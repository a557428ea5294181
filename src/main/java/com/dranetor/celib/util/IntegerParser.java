/*
 * Parses decimal text into an int or an Integer using one shared algorithm. parseInt throws
 * NumberFormatException on bad input, and parseIntegerOrNull returns null instead. Both accept
 * only an optional leading '-' followed by ASCII digits. Both treat an empty string as 0, and both
 * throw NullPointerException on a null string when length() is called. valueOf together with ZERO
 * and ONE lets callers share Integer instances for 0 and 1.
 */
package com.dranetor.celib.util;

public class IntegerParser
{
    /**
     * Lowest accumulated (negative) value that can still be multiplied by 10
     * without leaving the int range.
     */
    private static final int INT_LIMIT_TENTH = -214748364;
    /**
     * Equals INT_LIMIT_TENTH because the accumulator is negative for both signs, so one bound
     * serves both. For example, -214748365 * 10 would already fall below Integer.MIN_VALUE.
     */
    private static final int INT_LIMIT_TENTH_NEG = -214748364;


    public static final Integer ZERO = new Integer(0);
    private static final Integer ONE = new Integer(1);


    /**
     * Parses a string of decimal digits with an optional leading "-".
     *
     * @param str the string to parse
     * @return    the int parsed from str, or 0 if str is empty.
     * @exception NumberFormatException if str contains something other than an
     *                                  optional "-" followed by digits, consists of
     *                                  "-" alone, or is outside the int range.
     */
    public static int parseInt(final String str)
    {
        int result = 0;
        int i, digit;

        boolean isNegative;
        int limit;
        int multmin;

        i = 0;

        int len = str.length();

        if (len > 0)
        {
            if (str.charAt(0) == '-')
            {
                isNegative = true;
                // A negative result may reach MIN_VALUE; a positive one is built only down to
                // -MAX_VALUE and then negated.
                limit = Integer.MIN_VALUE;
                multmin = INT_LIMIT_TENTH_NEG;
                i++;
            }
            else
            {
                isNegative = false;
                limit = -Integer.MAX_VALUE;
                multmin = INT_LIMIT_TENTH;
            }

            if (i < len)
            {
                // The first digit is read outside the loop because the accumulator is still 0 and
                // needs no overflow check.
                digit = str.charAt(i++) - '0';
                if ((digit < 0) || (digit > 9))
                {
                    throw new NumberFormatException(str);
                }
                // The value is built as a negative number because -2147483648 has no positive
                // counterpart in int, so MIN_VALUE can be reached directly.
                result = -digit;
            }
            while (i < len)
            {
                // Accumulating negatively avoids surprises near MAX_VALUE
                digit = str.charAt(i++) - '0';
                if ((digit < 0) || (digit > 9))
                {
                    throw new NumberFormatException(str);
                }
                // For "2147483648" the accumulator is -214748364 after nine digits and passes this
                // test. It then becomes -2147483640, and -2147483640 < -2147483647 + 8 throws. For
                // "-2147483648" the limit is MIN_VALUE, so -2147483640 < -2147483640 is false, and
                // subtracting 8 gives exactly MIN_VALUE.
                if (result < multmin)
                {
                    throw new NumberFormatException(str);
                }
                result *= 10;
                if (result < limit + digit)
                {
                    throw new NumberFormatException(str);
                }
                result -= digit;
            } // end while
            if (isNegative)
            {
                // Make sure there was at least one digit
                if (i > 1)
                {
                    return result;
                }
                // Reached only for "-" alone: i stayed at 1, so no digit was read.
                throw new NumberFormatException(str);
            }
            // The negation stays in range, because positive input was capped at -MAX_VALUE.
            return -result;
        } // end if (len > 0)
        return 0;
    }


    // ________________________________________________________________________
    //
    // small convenience methods
    // ________________________________________________________________________
    //
    public static boolean isNonZero(final int number)
    {
        return (number != 0);
    }

    public static int toInt(boolean flag)
    {
        return flag ? 1 : 0;
    }


    /**
     * Parses a string of decimal digits with an optional leading "-" into an
     * Integer.
     *
     * @param  s the string to parse
     * @return an Integer instance if the string is well formed and within the
     *         int range (0 for an empty string), or null otherwise
     */
    public static Integer parseIntegerOrNull(String s)
    {
        Integer result = null;
        int i, digit;

        boolean isNegative;
        int limit;
        int multmin;

        i = 0;

        int len = s.length();

        if (len > 0)
        {
            if (s.charAt(0) == '-')
            {
                isNegative = true;
                limit = Integer.MIN_VALUE;
                multmin = INT_LIMIT_TENTH_NEG;
                i++;
            }
            else
            {
                isNegative = false;
                limit = -Integer.MAX_VALUE;
                multmin = INT_LIMIT_TENTH;
            }

            int ival = 0;
            if (i < len)
            {
                digit = s.charAt(i++) - '0';
                if ((digit < 0) || (digit > 9))
                {
                    return null;
                }
                ival = -digit;
            }
            while (i < len)
            {
                // Accumulating negatively avoids surprises near MAX_VALUE
                digit = s.charAt(i++) - '0';
                if ((digit < 0) || (digit > 9))
                {
                    return null;
                }
                if (ival < multmin)
                {
                    return null;
                }
                ival *= 10;
                if (ival < limit + digit)
                {
                    return null;
                }
                ival -= digit;
            } // end while
            if (isNegative)
            {
                // Make sure there was at least one digit
                if (i > 1)
                {
                    // Negative results get a new Integer, so "-0" yields an Integer equal to ZERO
                    // but not ZERO itself. For "-" alone no Integer is made, so the result stays
                    // null.
                    result = new Integer(ival);
                }
            }
            else
            {
                // Non-negative results go through valueOf, so "0" and "1" return the shared ZERO
                // and ONE.
                result = IntegerParser.valueOf(-ival);
            }
        } // end if (len > 0)
        else
        {
            // s was empty: return 0
            result = IntegerParser.valueOf(0);
        }
        return result;
    } // end parseIntegerOrNull


    /**
     * Returns an Integer for the given value, reusing shared instances for 0 and 1.
     */
    public static Integer valueOf(int i)
    {
        // Only 0 and 1 compare equal by == across calls; every other value is a new object.
        return (i == 0 ? ZERO : (i == 1 ? ONE : new Integer(i)));
    }



}   // end class IntegerParser
