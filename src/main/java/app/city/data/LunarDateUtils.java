/*
 * Gregorian date helpers built on Calendar and SimpleDateFormat in the default time zone and
 * locale. They parse "yyyy-MM-dd" strings, format dates, split a date into year, month and day,
 * and map DAY_OF_WEEK to Chinese weekday labels. The string-based methods go through parseDate,
 * then through getDayOfWeek or formatDateSafe.
 */
package app.city.data;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class LunarDateUtils {

    /**
     * Short form, where DAY_OF_WEEK 1 maps to "周日" and 2 to "周一".
     */
    public static String getChineseWeekdayOf(String ymd) {
        int weekDay = getDayOfWeek(parseDate(ymd, "yyyy-MM-dd"));
        String ans = null;
        if (weekDay == 1) {
            ans = "周日";
        } else if (weekDay == 2) {
            ans = "周一";
        } else if (weekDay == 3) {
            ans = "周二";
        } else if (weekDay == 4) {
            ans = "周三";
        } else if (weekDay == 5) {
            ans = "周四";
        } else if (weekDay == 6) {
            ans = "周五";
        } else if (weekDay == 7) {
            ans = "周六";
        }
        return ans;
    }


    /**
     * A string that fails to parse gives null from parseDate, which formatDateSafe turns into "".
     */
    public static String reformatDate(String ymd, String format) {
        return formatDateSafe(parseDate(ymd, "yyyy-MM-dd"), format);
    }

    /**
     * 表示年月日的int数组
     *
     * @return 例如： [2022, 1, 1] [0]=2022 [1]=1 [2]=1 分别表示年 月 日
     */
    public static int[] splitYmd(Date date) {
        int[] ymd = new int[3];
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // 公历年
        int year = calendar.get(Calendar.YEAR);
        // 公历月
        int month = calendar.get(Calendar.MONTH) + 1;
        // 公历日
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        ymd[0] = year;
        ymd[1] = month;
        ymd[2] = day;
        return ymd;
    }


    public static String formatDate(Date date, String strFormat) {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe, so
        // concurrent calls stay independent.
        SimpleDateFormat sdf = new SimpleDateFormat(strFormat);
        return sdf.format(date);
    }

    /**
     * 获取星期
     */
    public static String getChineseWeekday(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Built as the prefix plus one character, so DAY_OF_WEEK 4 gives "周三".
        String weekday = "周";
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case 1:
                weekday += "日";
                break;
            case 2:
                weekday += "一";
                break;
            case 3:
                weekday += "二";
                break;
            case 4:
                weekday += "三";
                break;
            case 5:
                weekday += "四";
                break;
            case 6:
                weekday += "五";
                break;
            case 7:
                weekday += "六";
                break;
        }
        return weekday;
    }

    /**
     * 获取星期几 注意Calendar的DAY_OF_WEEK字段范围是1~7 其中1是周日
     */
    public static int getDayOfWeek(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Long form with the same Sunday-first mapping but the "星期" prefix, so 7 gives "星期六".
     */
    public static String getWeekdayOf(String ymd) {
        int weekDay = getDayOfWeek(parseDate(ymd, "yyyy-MM-dd"));
        String ans = null;
        if (weekDay == 1) {
            ans = "星期" + "日";
        } else if (weekDay == 2) {
            ans = "星期" + "一";
        } else if (weekDay == 3) {
            ans = "星期" + "二";
        } else if (weekDay == 4) {
            ans = "星期" + "三";
        } else if (weekDay == 5) {
            ans = "星期" + "四";
        } else if (weekDay == 6) {
            ans = "星期" + "五";
        } else if (weekDay == 7) {
            ans = "星期" + "六";
        }
        return ans;
    }

    public static String formatDateSafe(Date date, String format) {
        if (date == null) {
            return "";
        }
        String defaultFormat = "yyyyMMdd";
        // A null, empty or whitespace-only format all fall back, so the date formats as eight
        // digits.
        if (format == null || "".equals(format.trim())) {
            // 默认格式为yyyyMMdd
            format = defaultFormat;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    public static Date parseDate(String date, String format) {
        String strFormat = format;
        if (strFormat == null) {
            // A null format means a full timestamp with milliseconds.
            strFormat = "yyyy-MM-dd HH:mm:ss.SSS";
        }
        DateFormat fmt = new SimpleDateFormat(strFormat);
        try {
            // Parse errors return null instead of throwing; SimpleDateFormat is lenient by
            // default, so month 13 rolls into the next year.
            return fmt.parse(date);
        } catch (ParseException pe) {
            return null;
        }
    }


}
