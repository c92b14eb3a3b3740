/*
 * Parses and formats the app's date strings, mostly in the yyyy-MM-dd HH:mm:ss shape, into clock
 * times, weekday and relative-day labels, countdowns and display dates. Methods parse with a
 * shared static formatter or a fresh SimpleDateFormat in the device's default zone, then compare
 * millisecond values or read Calendar fields. formatRelativeDate chains isToday, countDays and
 * getWeekday to pick a label by age, and formatDayRelative refines the label that
 * formatWeekRelative returns. Parse failures are mostly caught and turned into 0, false, null, the
 * input text or the current time, as noted on each method.
 */
package com.galnevo.galnevo.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

@SuppressLint("SimpleDateFormat")
public class DateUtils {

    private static final String dateTimePattern = "yyyy-MM-dd HH:mm:ss";
    
    /**
     * These four formatters are single static instances shared by every caller. This one needs the
     * seconds field, so text that ends at minutes fails to parse.
     */
    public final static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * DateFormat.parse(String) ignores any text after the pattern is satisfied, so countDays and
     * getWeekday can pass full timestamps here and get local midnight of that day.
     */
    public final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    public final static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    public final static SimpleDateFormat minuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public static String now() {
        return dateTimeFormat.format(Calendar.getInstance().getTime());
    }

    /**
     * Divides smdate minus bdate in milliseconds by 86,400,000 and truncates the result: the 10th
     * and the 7th of a month give 259,200,000 / 86,400,000 = 3, and swapping them gives -3. Any
     * parse failure returns 0, the same result as equal dates.
     */
    public static int daysBetween(String smdate, String bdate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        int pday = 0;
        try {
            Date d1 = sdf.parse(smdate);
            Date d2 = sdf.parse(bdate);
            return (int) ((d1.getTime() - d2.getTime()) / (1000 * 60 * 60 * 24));
        } catch (Exception e) {
        }
        return pday;
    }

    /**
     * Takes a full timestamp. Today's entries show HH:mm, entries whose countDays(now(), smdate)
     * is at most 7 get a weekday label, and older ones get yyyy-MM-dd. countDays counts one more
     * than the day gap, so the weekday range reaches six days back. Future dates count 0 and also
     * get a weekday label.
     */
    public static String formatRelativeDate(String smdate) {
        if (isToday(smdate)) {
            return getHourMinute(smdate);
        } else if (countDays(now(), smdate) <= 7) {
            return getWeekday(smdate);
        } else {
            return formatDate(smdate);
        }
    }

    /**
     * This is only reached after isToday has parsed the same string, so the result is not null
     * here.
     */
    private static String getHourMinute(String smdate) {
        Date d1 = parseDateTime(smdate);
        return timeFormat.format(d1);
    }

    /**
     * Counts one-day steps until bdate's midnight passes smdate's midnight. Equal days give 1, and
     * a bdate three days earlier steps through -3, -2, -1 and 0 and gives 4. A later bdate gives
     * 0, and a parse failure returns 0.
     */
    public static int countDays(String smdate, String bdate) {
        int pday = 0;
        try {
            Calendar cal1 = new GregorianCalendar();
            Calendar cal2 = Calendar.getInstance();
            cal1.setTime(dateFormat.parse(smdate));
            cal2.setTime(dateFormat.parse(bdate));
            while (cal1.compareTo(cal2) >= 0) {
                cal2.add(Calendar.DAY_OF_MONTH, 1);
                pday++;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return pday;
    }

    /**
     * date is also parsed with the full timestamp pattern. A string that fails to parse leaves its
     * Calendar at the time the Calendar was created, so the comparison is made against the current
     * moment.
     */
    public static boolean isBefore(String dateTime, String date) {
        Calendar time = new GregorianCalendar();
        Calendar endDate = Calendar.getInstance();
        try {
            time.setTime(dateTimeFormat.parse(dateTime));
            endDate.setTime(dateTimeFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return time.before(endDate);
    }

    /**
     * After parsing to local midnight, the fields are recomputed in GMT+8, so DAY_OF_WEEK is the
     * weekday of that instant in GMT+8. A parse failure returns the input unchanged.
     */
    public static String getWeekday(String date) {
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(dateFormat.parse(date));
            cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
            // Calendar numbers SUNDAY as 1 through SATURDAY as 7. Each value maps to one
            // character, which is placed after a fixed prefix.
            String weekday = String.valueOf(cal.get(Calendar.DAY_OF_WEEK));

            if ("1".equals(weekday)) {
                weekday = "日";
            } else if ("2".equals(weekday)) {
                weekday = "一";
            } else if ("3".equals(weekday)) {
                weekday = "二";
            } else if ("4".equals(weekday)) {
                weekday = "三";
            } else if ("5".equals(weekday)) {
                weekday = "四";
            } else if ("6".equals(weekday)) {
                weekday = "五";
            } else if ("7".equals(weekday)) {
                weekday = "六";
            }
            return "星期" + weekday;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Renders the parsed value and the current time as yyyy-MM-dd and compares the text. Input
     * that is not in the full timestamp pattern gives false.
     */
    public static boolean isToday(String date) {
        Date d1 = parseDateTime(date);
        Date d2 = new Date();
        return d1 != null && dateFormat.format(d2).equals(dateFormat.format(d1));
    }

    public static Date parseDateTime(String date) {
        Date output = null;
        try {
            output = dateTimeFormat.parse(date);
        } catch (ParseException e) {

        }
        return output;
    }

    /**
     * Equal timestamps and parse failures both give false.
     */
    public static boolean isBeforeDateTime(String d1, String d2) {
        boolean flag = false;
        try {
            Date one = dateTimeFormat.parse(d1);
            Date two = dateTimeFormat.parse(d2);
            flag = one.before(two);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Returns the absolute gap in whole seconds. Milliseconds are cut off before the sign is
     * dropped, so a 5,900 ms gap gives 5 and a -1,500 ms gap gives -1, reported as 1.
     */
    public static int secondsBetween(Date begin, Date end) {
        long interval = (begin.getTime() - end.getTime()) / 1000;
        return interval > 0 ? (int) interval : (int) Math.abs(interval);
    }

    /**
     * If either string fails to parse, this returns 0, the same result as identical times.
     */
    public static int diffSeconds(String begin, String end) {
        Date startDate = parseWithPattern(begin, dateTimePattern);
        Date endDate = parseWithPattern(end, dateTimePattern);
        if (startDate == null || endDate == null) {
            return 0;
        }
        return secondsBetween(startDate, endDate);
    }

    public static Date parseWithPattern(String date, String pattern) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        Date startDate = null;
        try {
            startDate = formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return startDate;
    }

    /**
     * Text that does not parse is returned as given.
     */
    public static String formatDate(String smdate) {
        Date d1 = parseDateTime(smdate);
        return d1 == null ? smdate : dateFormat.format(d1);
    }

    /**
     * Dates before Monday 00:00:00 of the current week, with fields taken in GMT+8, get a fixed
     * label; later dates go through getWeekday. Text that does not parse as yyyy-MM-dd HH:mm
     * leaves d1 null, and d1.before then throws NullPointerException to the caller.
     */
    public static String formatWeekRelative(String date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        // The shift makes Monday 1 and Sunday 0. Thursday gives 4, so the offset is -3 and lands
        // on Monday. Sunday steps back six days instead of forward one, which keeps the week
        // running Monday to Sunday.
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
        int offset1 = 1 - dayOfWeek;
        if (dayOfWeek == 0)
            offset1 = 1 - 7;
        cal.add(Calendar.DAY_OF_MONTH, offset1);

        Date d1 = null;
        try {
            d1 = simpleDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        Date now = cal.getTime();

        if (d1.before(now)) {
            return "一周前";
        } else {
            return getWeekday(date);
        }
    }

    /**
     * Replaces the week label with one fixed label for anything after today's 00:00:00, future
     * days included, and another for anything within the previous day. These boundaries use the
     * default zone, unlike the GMT+8 week boundary. Errors inside the try keep the week label.
     */
    public static String formatDayRelative(String date) {
        String result=formatWeekRelative(date);
        try{
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date d1 = null;
            try {
                d1 = simpleDateFormat.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            
            Calendar cal = Calendar.getInstance();
            Calendar calendar1 = Calendar.getInstance();
            calendar1.set(Calendar.YEAR, cal.get(Calendar.YEAR));
            calendar1.set(Calendar.MONTH, cal.get(Calendar.MONTH));
            calendar1.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH));
            calendar1.set(Calendar.HOUR_OF_DAY, 0);
            calendar1.set(Calendar.MINUTE, 0);
            calendar1.set(Calendar.SECOND, 0);
            
            Calendar calendar2 = Calendar.getInstance();
            calendar2.set(Calendar.YEAR, cal.get(Calendar.YEAR));
            calendar2.set(Calendar.MONTH, cal.get(Calendar.MONTH));
            // On the 1st of a month this sets day 0, which the lenient Calendar rolls to the last
            // day of the previous month.
            calendar2.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH)-1);
            calendar2.set(Calendar.HOUR_OF_DAY, 0);
            calendar2.set(Calendar.MINUTE, 0);
            calendar2.set(Calendar.SECOND, 0);
            
            cal.setTime(d1);
            if (cal.after(calendar1)) {
                result= "今天";
            }else if (cal.before(calendar1)&&cal.after(calendar2)) {
                result= "昨天";
            }
            
        }catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reports the largest whole unit of time remaining: 90,000,000 ms gives 1 day, 5,400,000 ms
     * gives 1 hour and 150,000 ms gives 2 minutes. Under a minute, or a past time, gives the ended
     * label. A parse failure returns an empty string.
     */
    public static String formatCountdown(String endDate) {
        String result="";
        try {
            Date dt = minuteFormat.parse(endDate);
            Date now = new Date();
            long diff = dt.getTime() - now.getTime();
            if (diff >= 24 * 60 * 60 * 1000) {
                result= diff / (24 * 60 * 60 * 1000) + "天";
            } else if (diff >= 60 * 60 * 1000 && diff < 24 * 60 * 60 * 1000) {
                result= diff / (60 * 60 * 1000) + "小时";
            } else if (diff >= 60 * 1000 && diff < 60 * 60 * 1000) {
                result= diff / (60 * 1000) + "分钟";
            } else {
                result= "已结束";
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * 3,725 s gives minute 62, so hour 1, minute 2 and second 3,725 - 3,600 - 120 = 5. Zero hours
     * or minutes are left out, but seconds are always written. Zero or negative input gives the
     * started label.
     */
    public static String formatSecondsLeft(int seconds){
        StringBuffer sb = new StringBuffer();
        if (seconds <= 0) {
            sb.replace(0, sb.length(), "已经开抢");
        } else {
            int minute = seconds / 60;
            int sec = 0;
            int hour = 0;
            if (minute < 60) {
                sec = seconds % 60;
            } else {
                hour = minute / 60;
                // Up to 24 hours (89,999 s) is still formatted; 25 hours or more returns "9999".
                if (hour > 24) {
                    return "9999";
                }else {
                    minute = minute % 60;
                    sec = seconds - hour * 3600 - minute * 60;
                }
            }
            if (hour > 0) {
                sb.append(hour + "时");
            }
            if (minute > 0) {
                sb.append(minute + "分");
            }
            if (sec >= 0) {
                sb.append(sec + "秒");
            }
            sb.append("后开抢");
        }
        return sb.toString();
    }
    
    /**
     * 7 gives "07"; 12 and -3 are returned unchanged.
     */
    public static String padTwoDigits(int digit) {
        if (digit >= 0 && digit < 10) {
            return "0" + Integer.toString(digit);
        } else {
            return "" + digit;
        }
    }
    
    /**
     * Cuts at the last colon, so a time given only to the minute loses its minutes. Null or empty
     * input gives "", and text with no colon makes substring throw
     * StringIndexOutOfBoundsException.
     */
    public static String stripSeconds(String strDateTime){
        if (strDateTime == null || strDateTime.equals("")) {
            return "";
        }
        return strDateTime.substring(0, strDateTime.lastIndexOf(":"));
    }

    /**
     * Writes year.month.day without padding (month +1, since Calendar counts months from 0), then
     * a period word for hours 12-17, 18-23, 6-11 or 0-5, then H:mm. A parse failure leaves the
     * Calendar at the current time.
     */
    public static String formatDotDate(String strDate) {
        StringBuffer sb = new StringBuffer();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Calendar cal = GregorianCalendar.getInstance();
        try {
            cal.setTime(formatter.parse(strDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        sb.append(cal.get(Calendar.YEAR)).append(".").append(cal.get(Calendar.MONTH) + 1).append(".").append(cal.get(Calendar.DAY_OF_MONTH));

        int hour = cal.get(Calendar.HOUR_OF_DAY);

        if (hour >= 12 && hour < 18) {
            sb.append("下午");
        } else if (hour >= 18 && hour <= 23) {
            sb.append("晚上");
        } else if (hour != 0 && hour >= 6) {
            if (hour >= 6 && hour < 12) {
                sb.append("上午");
            }
        } else {
            sb.append("早上");
        }
        sb.append(hour).append(":").append((cal.get(Calendar.MINUTE) < 10 ? "0" : "") + cal.get(Calendar.MINUTE));
        return sb.toString();
    }

    /**
     * Uses the same parsing and failure handling as formatDotDate, with a unit character after the
     * year, month and day.
     */
    public static String formatChineseDateTime(String strDate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        StringBuffer sb = new StringBuffer();
        Calendar cal = GregorianCalendar.getInstance();
        try {
            cal.setTime(formatter.parse(strDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        sb.append(cal.get(Calendar.YEAR)).append("年").append(cal.get(Calendar.MONTH) + 1).append("月").append(cal.get(Calendar.DAY_OF_MONTH)).append("日").append(cal.get(Calendar.HOUR_OF_DAY))
                .append(":").append((cal.get(Calendar.MINUTE) < 10 ? "0" : "") + cal.get(Calendar.MINUTE)).toString();
        return sb.toString();
    }
    
    /**
     * Writes H:mm:ss with only the hour unpadded, e.g. 9:05:07. A parse failure formats the
     * current time.
     */
    public static String formatClock(String strDate){
        SimpleDateFormat formatter = new SimpleDateFormat(dateTimePattern);
        StringBuffer sb = new StringBuffer();
        Calendar cal = GregorianCalendar.getInstance();
        try {
            cal.setTime(formatter.parse(strDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        sb.append(cal.get(Calendar.HOUR_OF_DAY)).append(":").append(padTwoDigits(cal.get(Calendar.MINUTE))).append(":").append(padTwoDigits(cal.get(Calendar.SECOND))).toString();
        return sb.toString();
    }
    
    /**
     * 19 is the length of yyyy-MM-dd HH:mm:ss, whose time part starts at index 11.
     */
    public static String extractTime(String dateTime) {
        if (dateTime.trim().length() == 19) {
            return dateTime.substring(11);
        } else {
            return dateTime;
        }
    }
}
