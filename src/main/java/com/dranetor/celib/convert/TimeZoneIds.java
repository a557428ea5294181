/*
 * Maps Java time zones to integer ids and back. A zone's id is BASE_ID plus twice its position in
 * zoneNames, and 0 stands for the JVM default zone. getZoneId searches the table and getTimeZone
 * reverses the arithmetic, so both depend on the table's order staying fixed.
 */
package com.dranetor.celib.convert;

import java.util.TimeZone;

public class TimeZoneIds {

    public final static int BASE_ID = 46000 ;

    /**
     * Names repeat (GMT, Asia/Dacca, Asia/Tokyo, Australia/Sydney and others), so several ids lead
     * to one zone, while a zone maps back only to its first position.
     */
    static String[]  zoneNames =
                   {"GMT",  "GMT", "Europe/Berlin", "Europe/Warsaw", "Europe/Paris", "Europe/Prague", "Africa/Tunis", "Africa/Ndjamena",
                    "Europe/Helsinki", "Africa/Cairo", "Africa/Johannesburg", "Europe/Sofia",
                    "Asia/Jerusalem", "Asia/Damascus", "Asia/Riyadh", "Europe/Moscow", "Africa/Nairobi", "Asia/Tehran",
                    "Asia/Baghdad", "Asia/Tbilisi", "Asia/Kabul", "Asia/Yekaterinburg","Asia/Karachi",
                    "Asia/Calcutta", "Asia/Katmandu", "Asia/Dacca", "Asia/Dacca", "Asia/Colombo", "Asia/Rangoon",
                    "Asia/Bangkok", "Asia/Ulaanbaatar", "Asia/Shanghai", "Asia/Tokyo", "Asia/Singapore", "Australia/Perth",
                    "Asia/Taipei", "Asia/Tokyo", "Asia/Seoul", "Asia/Yakutsk", "Australia/Adelaide", "Australia/Darwin",
                    "Australia/Sydney", "Australia/Brisbane", "Pacific/Guam", "Australia/Sydney", "Asia/Vladivostok",
                    "Asia/Magadan", "Pacific/Auckland", "Pacific/Fiji", "Pacific/Tongatapu", "Atlantic/Cape_Verde", "Atlantic/Azores",
                    "Atlantic/South_Georgia", "GMT-3", "America/Buenos_Aires", "America/Buenos_Aires",
                    "America/St_Johns", "America/Lima",  "America/Caracas", "America/Halifax", "America/New_York",
                    "America/Montreal",  "America/Lima","America/Winnipeg","America/Mexico_City",
                    "America/Chicago","America/Chicago","America/Edmonton","America/Phoenix",
                    "America/Los_Angeles","America/Anchorage","Pacific/Honolulu","Pacific/Apia",
                    "GMT-12"	};


   /**
    * Get the internal TimeZone id for a specified TimeZone.
    *
    * @param  tz    Java TimeZone
    * @return       internal TimeZone ID, or 0 for the default zone or an unlisted zone
    */
    public static int getZoneId(TimeZone tz) {

        // Checked before the table, so a default zone that is also listed still gets 0.
        if (TimeZone.getDefault().equals(tz) )
            return 0;

        for(int i=0; i<zoneNames.length; i++) {
            if (TimeZone.getTimeZone(zoneNames[i]).equals(tz) )  {
                // Position 3, Europe/Warsaw, gives 46000 + 6 = 46006.
                return BASE_ID + i*2;
            }
        }

        // An unlisted zone also gets 0, so getTimeZone reads it back as the default zone.
        return 0;
    }


    public static TimeZone getTimeZone(int zoneId) {

          if (zoneId == 0) {
            return  TimeZone.getDefault();
          }

          // Integer division sends an odd id to the even one below, so 46007 gives index 3. An id
          // whose index falls outside the table makes the array access throw.
          int i = (zoneId - BASE_ID)/2;
          return TimeZone.getTimeZone(zoneNames[i]);
    }


}
