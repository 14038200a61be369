/*
 * Gives today's date at midnight in the JVM's default time zone, for comparisons that must ignore
 * the time of day.
 */
package kd.fi.cas.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * @return 当天日期，不含时分秒
     */
    public static Date getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
