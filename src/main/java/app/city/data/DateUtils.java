/*
 * Date helpers on SimpleDateFormat and Calendar using the default time zone and locale: the
 * current time, epoch-millisecond formatting, and year, month and day numbers turned into a Date
 * or a weekday label. parseDate and getWeekName both build a year-month-day string and parse it
 * back.
 */
package app.city.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtils {
    public static Date now() {
        return new Date();
    }

    public static String formatTime(Long time) {
        // Unboxing time means a null argument throws NullPointerException before any formatting
        // happens.
        Date date = new Date(time);
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(date);
        String format = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sf = new SimpleDateFormat(format);
        return sf.format(gc.getTime());
    }

    public static Date parseDate(int year, int month, int day) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        // The month goes in as written, so month 3 reads as March, not April; a string that fails
        // to parse gives null.
        String str = year + "-" + month + "-" + day;
        try {
            Date date = sdf.parse(str);
            calendar.setTime(date);
            return calendar.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getWeekName(int year, int month, int day) {
        String weeks = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        String str = year + "-" + month + "-" + day;
        try {
            Date date = sdf.parse(str);
            calendar.setTime(date);
            // Calendar numbers Sunday as 1 through Saturday as 7, so each tp picks one label; a
            // parse failure returns an empty string instead.
            int tp = calendar.get(Calendar.DAY_OF_WEEK);
            if (tp == 1) {
                weeks = "周日";
            } else if (tp == 2) {
                weeks = "周一";
            } else if (tp == 3) {
                weeks = "周二";
            } else if (tp == 4) {
                weeks = "周三";
            } else if (tp == 5) {
                weeks = "周四";
            } else if (tp == 6) {
                weeks = "周五";
            } else if (tp == 7) {
                weeks = "周六";
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        return weeks;
    }
}
