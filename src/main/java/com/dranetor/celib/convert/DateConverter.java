package com.dranetor.celib.convert;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Provides utility methods for converting between <b>java.util.Date</b>
 * and serial day numbers counted from December 30th, 1899,
 * and for parsing Date(...), DateTime(...) and Time(...) literals.
 */
public class DateConverter
{
    /** used by toDate and toSerial */
    private static TimeZone GMT_ZONE = TimeZone.getTimeZone("GMT");

    /**
     * The base time for serial day zero, December 30th, 1899 00:00 GMT,
     * in milliseconds in the Java time format of java.util.Date.
     */
    private static final long BASE_TIME;
    static {
        Calendar base = new GregorianCalendar();
        base.clear();
        base.setLenient(true);
        base.set(1899, Calendar.DECEMBER, 30, 0, 0, 0);  // serial day zero
        // The zone is applied when getTime computes, so setting it after the fields still places
        // day zero at midnight GMT.
        base.setTimeZone(GMT_ZONE);
        BASE_TIME = base.getTime().getTime();  // BASE_TIME is in milliseconds 
    }
    /** millisecond count for a day, which is approximate for days with leap seconds */
    private final static int MILLIS_PER_DAY = 86400000;
    /** rounding allowance in milliseconds (unused) */ 
    private final static int ROUNDING_MILLIS = 500;

    /** keyword for date */
    private static final String DATE_KEYWORD = "Date";
    /** keyword for timestamp */
    private static final String DATETIME_KEYWORD = "DateTime";
    /** keyword for time */
    private static final String TIME_KEYWORD = "Time";


    /**
    * Converts a serial value to a java.util.Date.
    * <p>
    * The inverse of the method <code>toSerial</code> in this class.
    * The integer part counts days from December 30th, 1899,
    * the fraction gives the time of day.
    * @param value  serial value for offset from December 30th, 1899
    * @param zone java.util.TimeZone for the base date, or null to use GMT
    */
    public static Date toDate(double value, TimeZone zone) 
    {
        // days and the fraction are both taken from the floor, as toSerial counts: 1.5 is day 1 at
        // 12:00, and -1.25 is day -2 plus 0.75 day.
        int days = (int)Math.floor(value);
        // Rounded to the nearest millisecond; a fraction within half a millisecond of 1 becomes a
        // full day and moves into the next day.
        int millis =(int)Math.round( ( value - Math.floor(value) ) * MILLIS_PER_DAY );
        long longMillis;
         
	    if (zone == null) {
            // The long cast keeps days times 86400000 from overflowing int, which would happen
            // beyond about 24 days.
            longMillis = (BASE_TIME + (days * (long)MILLIS_PER_DAY) + millis);
	    } 
	    else {
            GregorianCalendar cal = new GregorianCalendar();
            cal.clear();
            cal.setLenient(true);
            cal.setTimeZone(zone);
            cal.set(1899, Calendar.DECEMBER, 30, 0, 0, 0);  // serial day zero
		    // Whole days are added as calendar days in zone, landing on local midnight across
		    // daylight-saving changes; the time of day is then added as elapsed milliseconds.
		    cal.add(Calendar.DATE, days);
		    cal.add(Calendar.MILLISECOND, millis);
            return cal.getTime();
	    }
        
        return ( new Date(longMillis) );
    } //toDate


    /**
    * Converts a java.util.Date to a serial value: days since
    * December 30th, 1899, with the time of day as fraction.
    * This method is the inverse of toDate in this class.
    * @param date the date to convert
    * @param zone java.util.TimeZone for the base date, or null to use GMT
    */
    public static double toSerial(Date date, TimeZone zone) 
    {
        if (zone == null) {
            // Elapsed milliseconds over fixed 86400000-ms days; 36 hours after BASE_TIME gives
            // 1.5.
            return ((date.getTime() - BASE_TIME) / ((double) MILLIS_PER_DAY));
        } 
        else {
            GregorianCalendar cal = new GregorianCalendar();
            cal.clear();
            cal.setLenient(true);
            cal.setTimeZone(zone);
            // Day zero is local midnight in zone, so the same Date gives different serials in
            // different zones.
            cal.set(1899, Calendar.DECEMBER, 30, 0, 0, 0);  // serial day zero
            long base = cal.getTime().getTime();
            return ( (date.getTime() - base) / ((double) MILLIS_PER_DAY) );
        }

    } //toSerial


    /**
     * Returns the timestamp formatted in
     * English:<pre>&quot;yyyy MM dd HH mm ss SSS&quot;.</pre>
     * @param zone time zone or null to use GMT
     */
    public static String formatTimestamp(Date date, TimeZone zone)
    {
        // A new SimpleDateFormat per call, since instances are not thread-safe; the fixed locale
        // keeps the output independent of the default locale.
        DateFormat format = new SimpleDateFormat("yyyy MM dd HH mm ss SSS", Locale.ENGLISH);
        if (zone != null) {
            format.setTimeZone(zone);
        }
        else {
            format.setTimeZone(GMT_ZONE);
        }
	    return ( format.format(date) );
    } // formatTimestamp


    /**
     * Parses a java.util.Date from a string of the form
     * <code>Date(yyyy, mm, dd)</code>; the keyword is not case-sensitive.
     * Returns null on parse errors.
     * @param strdate for example <pre>Date(2000,01,20)</pre> for January 20, 2000.
     * @param zone java.util.TimeZone or <code>null</code> to use default zone
     * @return The date or null on a formatting error.
     */
    public static Date parseDate(String strdate, TimeZone zone) {
        Date result = null;
        int[] fields = parseFields(strdate, DateConverter.DATE_KEYWORD, 3);
        if (fields != null)
        {

            try 
            {
                // Months are 1-based in the text and 0-based in Calendar. The fields are read as
                // wall time in zone when getTime computes, giving midnight there.
                GregorianCalendar cal = new GregorianCalendar(fields[0], fields[1]-1, fields[2]);
                // Non-lenient, so Date(2000,02,30) throws IllegalArgumentException at getTime and
                // the method returns null.
                cal.setLenient(false);
                if (zone != null) {
                    cal.setTimeZone(zone);
                }

                result = cal.getTime();
            }
            catch (IllegalArgumentException pe) 
            {
                result = null;
            }
        }
        return result;
    }   // parseDate(.)


    /**
     * Parses a java.util.Date from a string of the form
     * <code>DateTime(yyyy, mm, dd, hh, mm, ss)</code>; the keyword is not case-sensitive.
     * Returns null on parse errors.
     * @param strdate for example <pre>DateTime(2000,01,20,19,20,4)</pre>
     *   for January 20, 2000 at 7:20pm and 4 seconds.
     * @param zone java.util.TimeZone or <code>null</code> to use default zone
     * @return The date or null on a formatting error.
     */
    public static Date parseDateTime(String strdate, TimeZone zone) {
        Date result = null;
        int[] fields = parseFields(strdate, DATETIME_KEYWORD, 6);
        if (fields != null)
        {
            try {
                // fields: year, month (1-based), day of month, hour of day, minute, second
                GregorianCalendar cal = new GregorianCalendar(fields[0], fields[1]-1,
                                                          fields[2], fields[3], fields[4], fields[5]);
                cal.setLenient(false);  // For correct error checking of outsized field values
                if (zone != null) {
                    cal.setTimeZone(zone);
                }

                result = cal.getTime();
            }
            catch (IllegalArgumentException pe) {
                result = null;
            }
        }
        return result;
    }   // parseDateTime(.)


    /**
     * Parses a java.util.Date from a string in the Time(hh,mm,ss) format;
     * the keyword is not case-sensitive.
     * Returns null on parse errors. The date portion is the current date.
     * @param strtime for example <pre>   Time (19, 20, 5)</pre> for 7:20pm and 5 seconds.
     * @param zone java.util.TimeZone or <code>null</code> to use default zone
     * @return The date or null on a formatting error.
     */
    public static Date parseTime(String strtime, TimeZone zone) {
        Date result = null;
        int[] fields = parseFields(strtime, TIME_KEYWORD, 3);
        if (fields != null)
        {
            try {
                // Starts from the current moment, so the date part is today's in the given zone.
                GregorianCalendar cal = zone != null ? new GregorianCalendar(zone) : new GregorianCalendar();

                cal.set(Calendar.HOUR_OF_DAY, fields[0]);
                cal.set(Calendar.MINUTE, fields[1]);
                cal.set(Calendar.SECOND, fields[2]);
                // Zero it out
                cal.set(Calendar.MILLISECOND, 0);
                // Validation happens when getTime computes, so turning leniency off after the set
                // calls still rejects Time(25,0,0).
                cal.setLenient(false);  // For correct error checking of outsized field values

                result = cal.getTime();
            }
            catch (IllegalArgumentException pe) {
                result = null;
            }
        }
        return result;
    }  // parseTime


    /**
     * Helper method to parse an array of integer fields from an expected pattern like Date(2000,01,20),
     * Time(hh,mm,ss), DateTime(YYYY, m, d, hh,mm,ss).
     * A valid string contains a case-insensitive prefix, such as Date, followed by an opening
     * parenthesis, fields separated by commas, and a closing parenthesis.
     * Leading and trailing spaces are allowed.
     * @param strdate Contains the full string input, such as
     * <pre>   Date (2000, 01, 20)</pre>
     * @param prefix   The keyword expected at the start of the string.
     * @param nfields The number of fields that must be filled in to represent the argument.
     *  The length of the int array in the result is the same.
     * @return The list of numeric values in a fixed array or null on an error.
     */
    private static int[] parseFields(String strdate, String prefix, int nfields) {
        int[] result = null;
        // Leading or trailing spaces are trimmed.
        String work = strdate.trim();
        int namelen = prefix.length();
        // Guarantees substring(0, namelen) is in range and that text follows the keyword.
        if ( work.length() > (namelen+2)  // 2 for the open and close parentheses
             && prefix.equalsIgnoreCase( work.substring(0, namelen) )
           ) {
            work = work.substring(namelen); // All text after the keyword.
            work = work.trim();
            namelen = work.length();
            // For parseDate, a "DateTime(...)" string passes the prefix check but fails here,
            // because 'T' follows the keyword.
            boolean test1 = work.charAt(0) == '(';
            boolean test2 = work.charAt(namelen-1) == ')';
            if ( test1 && test2 ) {
                // Eliminate the parentheses in the string
                work = work.substring(1, namelen-1);
                // StringTokenizer returns no empty tokens, so "Date(2000,,1,20)" reads as 2000, 1,
                // 20.
                StringTokenizer values = new StringTokenizer(work.trim(), ",");
                int i=0;
                try {
                    result = new int[nfields];
                    // Tokens beyond nfields are never read, so a surplus field is ignored; too few
                    // leave i short and give null below.
                    while(values.hasMoreTokens() && (i < nfields))
			        {
                       String itoken = values.nextToken();
                       itoken = itoken.trim();
                       // parseInt reads "01" as 1 and accepts a sign; range checks are left to the
                       // non-lenient calendar.
                       result[i] = Integer.parseInt( itoken );
                       i++;
			        }
                }
                catch(NumberFormatException nfe) {
                    result = null;  // The exception marks the invalid argument.
                }
                // Check the correct end-condition (after the other errors).
                if ( (result != null) && (i != nfields) )
                    result = null;

            }  // if both parentheses exist
        }  // if namelen + min arguments like (y,m,d)
        return result;
    }  // parseFields
}  // DateConverter
