/*
 * Converts between Java dates and OLE automation day counts measured from a fixed epoch. It also
 * formats dates as space-separated numeric fields and parses tagged strings such as Date(y, m, d).
 * The epoch is computed once in GMT for the paths with no time zone, and recomputed per call when
 * a zone is given. The three parse methods share parseFields, which checks the tag and parentheses
 * and returns the numbers. Each then builds a non-lenient GregorianCalendar, so out-of-range
 * fields give a null result.
 */
package com.dranetor.celib.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

/***************************************************************************************************
 * The <CODE>DateConverter</CODE> provides convenience methods concerning Date.
 *
 * <UL>
 * <LI> Convert OLE dates (double dates) to Java dates and back.
 * <LI> Format a date and time into a string.
 * <LI> Parse dates and times from strings.
 * </UL>
 *
 **/
public class DateConverter {

    /**
    * Static time zone object for {@code GMT}.
    */
    private static TimeZone GMT_ZONE = TimeZone.getTimeZone("GMT");


    /**
    * The OLE automation epoch, 1899-12-30 00:00:00 GMT, in milliseconds.
    **/
    private static final long EPOCH_MILLIS;
    static {
        Calendar calendar = new GregorianCalendar();
        calendar.clear();
        calendar.setLenient(true);
        calendar.set(1899, Calendar.DECEMBER, 30, 0, 0, 0);
        // milliseconds are zero!
        calendar.setTimeZone(GMT_ZONE);
        // Fields are resolved only at getTime, and the zone is set before that, so the fields are
        // read as GMT.
        EPOCH_MILLIS = calendar.getTime().getTime();
    }	


    /**
    *  milliseconds per day
    */
    private static final int MILLIS_PER_DAY = 24*3600*1000;


    private static final int ROUNDING_TOLERANCE_MILLIS = 500;


    /**
    * "Date" well known item type Arguments used in parsing strings. (Tags are case insensitive)
    */
    private static final String DATE_TAG = "Date";


    /**
    * "DateTime" well known item type Arguments used in parsing strings. (Tags are case insensitive)
    */
    private static final String DATETIME_TAG = "DateTime";


    /**
    * "Time" well known item type Arguments used in parsing strings. (Tags are case insensitive)
    */
    private static final String TIME_TAG = "Time";


    /**
    * Converts a double date according to the rules of OLE automation to
    * a proper Java date.
    *
    * @param oleDate a date in OLE automation format: whole days since 1899-12-30
    * plus the fraction of the day.
    * @param timeZone the time zone in which the epoch is taken; if {@code null},
    * the epoch is taken in GMT.
    * @return a {@code Date} which represents the same date, and time, as the input.
    **/
    public static Date fromOleDate( double oleDate, TimeZone timeZone ) {

        // get the day portion of this double. This tells us how
      // many days since the epoch.
      int dayCount = (int)Math.floor(oleDate);
      // Get the fractional value. Example: given a internalValue of 32456.45231, this
      // gives us .45231.
      double fraction = oleDate - Math.floor ( oleDate );
      // The amount of milliseconds in the rest of day is the fractional portion of the interval.
      int restMillis = (int) Math.round( fraction * MILLIS_PER_DAY );

        // For example, 1.5 gives dayCount 1 and restMillis 43,200,000, which is the epoch plus 36
        // hours. dayCount and the fraction both use floor, as toOleDate counts. A fraction that
        // rounds up to a full 86,400,000 ms carries into the next day, because the milliseconds
        // are added rather than set.
        if ( timeZone == null ) {
            // The long cast keeps the day product from overflowing int: 30,000 days is already
            // 2,592,000,000,000 ms.
            long gmtMillis = EPOCH_MILLIS + dayCount * (long) MILLIS_PER_DAY + restMillis;
          return new Date( gmtMillis );
      }
      else {
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.clear();
            calendar.setLenient( true );
            // The zone is set before the epoch fields are resolved, so the epoch is midnight in
            // timeZone rather than in GMT.
            calendar.setTimeZone( timeZone );
            // the epoch in the given time zone
            calendar.set( 1899, Calendar.DECEMBER, 30, 0, 0, 0 );
            // milliseconds are zero!
            // move in first by the whole number of days
            calendar.add( Calendar.DAY_OF_MONTH, dayCount );
            // then by the rest of the day
            calendar.add( Calendar.MILLISECOND, restMillis );
            // Days are added as calendar days, so the result keeps local midnight across
            // daylight-saving changes. Only the remainder is added as elapsed milliseconds.
            return calendar.getTime();
        }
    }



    /**
    * Converts a Java date to an OLE automation date.
    *
    * @param date the date to convert.
    * @param timeZone the time zone in which the epoch is taken; if {@code null},
    * the epoch is taken in GMT.
    * @return an OLE Automation date value (double): days since the epoch,
    * including the fraction of the day.
    **/
    public static double toOleDate( Date date, TimeZone timeZone ) {
        // With no zone the result is plain elapsed time from the GMT epoch; for example, 36 hours
        // after it gives 1.5.
        if ( timeZone == null )
            return (double)( date.getTime() - EPOCH_MILLIS ) / MILLIS_PER_DAY ;

        GregorianCalendar daEpochCal = new GregorianCalendar();
        daEpochCal.clear();
        daEpochCal.setLenient( true );
        daEpochCal.setTimeZone( timeZone );
        daEpochCal.set( 1899, Calendar.DECEMBER, 30, 0, 0, 0 );
        // The zone's epoch is a fixed instant and the difference is elapsed time, so every day
        // counts as 86,400,000 ms here, even across daylight-saving changes.
        long epochMillis = daEpochCal.getTime().getTime();
        return (double)( date.getTime() - epochMillis ) / MILLIS_PER_DAY ;
    }

    /**
     * Formats a date-time object in the given time zone or GMT time.
     *
     * @param date a date-time object, as a Java Date.
     * @param timeZone an optional {@code TimeZone} object denoting the zone in which a date is
     * represented; GMT if {@code null}.
     * @return a string which represents the date-time in the {@code timeZone} or GMT time.
     */
    public static String formatDateTime( Date date, TimeZone timeZone )
    {
        // Creates a new SimpleDateFormat on each call, because instances are not safe to share
        // between threads. Locale.ENGLISH keeps the output independent of the default locale. The
        // output is year, month, day, 24-hour hour, minute, second and millisecond, zero-padded
        // and separated by single spaces.
        DateFormat dateFormat = new SimpleDateFormat( "yyyy MM dd HH mm ss SSS", Locale.ENGLISH );
        if ( timeZone != null ) {
            dateFormat.setTimeZone( timeZone );
        }
        else {
            dateFormat.setTimeZone( GMT_ZONE );
        }
        return dateFormat.format( date );
    }



  /**
   * Parse a date.
   *
   * @param arguments a string in the form <TT>Date(year, month, day)</TT>, with arbitrary leading and
   *                  trailing spaces.  {@code arguments} is case insensitive.
   * @param timezone a timezone to which to apply the given date - default is the local time zone.
   * @return a {@link Date}, or {@code null} if the string does not match the specified format.
   */
  public static Date parseDate(String arguments, TimeZone timezone ) {
        // parseFields returns null for a wrong tag, missing parentheses, too few fields or a
        // non-numeric field.
        int[] ymd = parseFields( arguments, DATE_TAG, 3 );
        if ( ymd == null ) {
            return null;
        }
        try {
            // Input months are 1-based and Calendar months are 0-based, hence the -1. The time of
            // day is midnight.
            Calendar dateCal = new GregorianCalendar( ymd[0], ymd[1] - 1, ymd[2] );
            // Leniency is switched off before getTime, which is when the fields are validated.
            // Month 13, or day 30 of month 2, therefore throws IllegalArgumentException and gives
            // null instead of rolling over.
            dateCal.setLenient( false );
            // The zone is set before getTime, so the fields are read in that zone; without it the
            // default zone applies.
            if ( timezone != null )
                dateCal.setTimeZone( timezone );
            return dateCal.getTime();
        }
        catch ( IllegalArgumentException exception )
        {
            return null;
        }
    }


    /**
    * Parse a date-time.
    *
    * @param arguments a string in the form <TT>DateTime(year, month, day, hour, minute, second)</TT>,
    * with arbitrary leading and trailing spaces.
    * Tags are case insensitive.
    * @param timezone an optional TimeZone in which to interpret a date.
    * @return a Date, or null if the string does not match the specified format.
    **/
    public static Date parseDateTime( String arguments, TimeZone timezone ) {
        int[] fields = parseFields( arguments, DATETIME_TAG, 6 );
        if ( fields == null ) {
            return null;
        }
        try {
            // Same scheme as parseDate: the month is 1-based, the hour runs 0 to 23, and
            // out-of-range fields give null.
            Calendar cal = new GregorianCalendar( fields[0], fields[1] - 1, fields[2],
                                                  fields[3], fields[4], fields[5] );
            cal.setLenient( false );
            if ( timezone != null )
                cal.setTimeZone( timezone );
            return cal.getTime();
        }
        catch ( IllegalArgumentException exception )
        {
            return null;
        }
    }


   /**
    * Parses a time.
    *
    * @param arguments a string in the form <TT>Time(hour, minute, second)</TT>, with optional
    * leading and trailing spaces.
    * Tags are case insensitive.
    * @param tz an optional parameter to which to apply the given time - default is local.
    * @return a Date containing the time as its fields on the current date, or null if the
    * string does not match the specified format.
    **/
    public static Date parseTime( String arguments, TimeZone tz ) {
        int[] fields = parseFields( arguments, TIME_TAG, 3 );
        if ( fields == null ) {
            return null;
        }
        try
        {
            // Starts from the current instant, so the date part comes from today and only hour,
            // minute, second and millisecond are replaced.
            Calendar cal = new GregorianCalendar();
            if ( tz != null )
              cal.setTimeZone( tz );
            cal.set( Calendar.HOUR_OF_DAY, fields[0] );
            cal.set( Calendar.MINUTE, fields[1] );
            cal.set( Calendar.SECOND, fields[2] );
            cal.set( Calendar.MILLISECOND, 0 );
            // As in parseDate, leniency is off before getTime, so hour 24 or minute 60 gives null.
            cal.setLenient( false );
            return cal.getTime();
        }
        catch ( IllegalArgumentException exception )
        {
            return null;
        }

    }


    /**
    * Parse an integer list of a specific form. Only used internally.
    *
    * @param arguments a string in the form <TT>tag(x, y, z, ...)</TT>.
    * @param tag the expected, case insensitive tag.
    * @param expectedCount the expected number of numeric arguments.
    * @return an array of the numeric arguments, or null if the form of the string is incorrect.
    **/
    private static int[] parseFields( String arguments, String tag, int expectedCount ) {
        int[] ints = null;
        // A null arguments string throws NullPointerException at trim().
        String trimmedArgs = arguments.trim();
        int tagLen = tag.length();
        // The length test comes first so that substring cannot run past the end. It requires at
        // least three characters after the tag, so "Date()" (length 6, tag length 4) is rejected.
        // "DateTime(...)" passes the prefix test for the Date tag, but its remainder does not
        // start with '(', so the result is null.
        if ( trimmedArgs.length() > tagLen+2 &&
             tag.equalsIgnoreCase( trimmedArgs.substring( 0, tagLen ) ) ) {
            // Spaces between the tag and '(' are allowed because the rest is trimmed again.
            trimmedArgs = trimmedArgs.substring( tagLen ).trim();
            // tagLen now holds the length of the remaining text. That text is never empty, because
            // the trimmed whole ends in a non-space character beyond the tag.
            tagLen = trimmedArgs.length();
            if ( trimmedArgs.charAt( 0 ) == '(' &&
                 trimmedArgs.charAt( tagLen - 1 ) == ')' ) {

                trimmedArgs = trimmedArgs.substring( 1, tagLen - 1 );

                // StringTokenizer skips empty tokens, so "Date(1,,2,3)" still yields three
                // numbers.
                StringTokenizer parts = new StringTokenizer( trimmedArgs.trim(), "," );
                try {
                    ints = new int[ expectedCount ];
                    int fieldCount = 0;
                    // Tokens beyond expectedCount are never read, so extra arguments do not cause
                    // null. Too few tokens leave fieldCount short, and the method falls through to
                    // null.
                    while ( parts.hasMoreTokens() &&
                            fieldCount < expectedCount) {
                        // Each token is trimmed, so spaces around commas are allowed. A
                        // non-numeric token throws NumberFormatException, which is caught below
                        // and gives null.
                        ints[ fieldCount++ ] = Integer.parseInt( parts.nextToken().trim() );
                    }
                    if ( fieldCount == expectedCount )
                      return ints;
                }
                catch ( NumberFormatException exception ) {
                }
            }
        }
        return null;
    }


}   // end class DateConverter
