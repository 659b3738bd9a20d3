/*
 * Converts between epoch milliseconds, Date objects, "yyyy-MM-dd HH:mm:ss"-style strings and
 * display text such as Chinese month/day labels, weekday labels, durations and relative times.
 * Every method is static. Many of them format or parse through the shared SimpleDateFormat fields
 * declared first; only padDateTime and formatPlayTime build their own formatter. Most string
 * methods catch exceptions and fall back to an empty builder, the input string or a fixed default,
 * but dateToInt, addHoursToDateTime and formatSecondsToHms can throw. Several helpers chain:
 * getWeekCalendar calls formatMonthDay and getChineseWeekday, formatDateSmart hands same-year
 * values to padDateTime, and formatDateWithWeekday uses formatChineseMonthDay.
 */
package com.valteza.student.util;

import android.annotation.SuppressLint;
import android.util.Log;

import com.valteza.student.config.AppConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The lint suppression covers every pattern constructor here. None of them passes a Locale, so
 * each formatter uses the device default locale and, unless set otherwise, the default time zone.
 */
@SuppressLint("SimpleDateFormat")
public class DateUtils
{
    /**
     * 格式：yyyy-MM-dd
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * 格式：yyyy-MM-dd HH:mm
     */
    public static SimpleDateFormat dateMinuteFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Each formatter field is one shared, reassignable instance used by the static methods.
     * Replacing one or changing its time zone changes the output of every method that reads it.
     */
    public static SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM.dd");
    public static SimpleDateFormat chineseMonthDayFormat = new SimpleDateFormat("MM月dd日");

    /**
     * 格式：yyyy-MM-dd HH:mm:ss
     */
    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static SimpleDateFormat shortDateTimeFormat = new SimpleDateFormat("MM-dd HH:mm");
    public static SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
    public static SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd");
    public static SimpleDateFormat chineseMonthDayTimeFormat = new SimpleDateFormat("MM月dd日 HH:mm");
    public static SimpleDateFormat slashDateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    public static SimpleDateFormat compactDateTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    public static SimpleDateFormat secondFormat = new SimpleDateFormat("ss");
    public static SimpleDateFormat chineseFullDateTimeFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
    public static SimpleDateFormat chineseFullDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    public static SimpleDateFormat chineseFullDateHourFormat = new SimpleDateFormat("yyyy年MM月dd日 HH");
    public static SimpleDateFormat chineseShortDateTimeFormat = new SimpleDateFormat("MM月dd日 HH:mm");

    public static SimpleDateFormat dotDateFormat = new SimpleDateFormat("yyyy.MM.dd");

    /**
     * 24 hours in milliseconds, 86,400,000. getWeekCalendar writes the same value as a literal
     * instead of reading this field.
     */
    public static long dayMillis = 24 * 60 * 60 * 1000;

    /**
     * Takes epoch milliseconds. DateFormat.format accepts a Number and treats it as a millisecond
     * instant, so no Date is built here.
     */
    public static String formatDate(long data) {
        return dateFormat.format(data);
    }

    public static String formatDateTime(long dateLong)
    {
        Date date = new Date(dateLong);
        return dateTimeFormat.format(date);
    }

    public static String formatDateMinute(long data) {
        return dateMinuteFormat.format(data);
    }

    public static String formatChineseDateTime(long data) {
        return chineseFullDateTimeFormat.format(data);
    }

    /**
     * Only the leading yyyy-MM-dd part is read, because parse(String) stops once the pattern is
     * matched, so "2024-03-05 10:00:00" also yields "03月05日". Null, empty or unparseable input
     * leaves the builder empty instead of throwing.
     */
    public static StringBuilder formatChineseMonthDay(String data) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            if (data != null && data.length() > 0)
            {
                stringBuilder.append(chineseMonthDayFormat.format(dateFormat.parse(data)));
            }
        } catch (Exception e) {
        }
        return stringBuilder;
    }

    /**
     * Gives a 14-digit local timestamp from the current clock, such as 20240305143007.
     */
    public static String currentCompactDateTime() {
        return compactDateTimeFormat.format(new Date());
    }

    /**
     * Builds seven maps: one for sysDate and one for each of the six following days. Each map
     * holds "top" (label from getChineseWeekday), "bottom" (MM.dd from formatMonthDay) and
     * "dateTime" (yyyy-MM-dd). For "2024-03-05" the first bottom is 03.05 and the last is 03.11.
     * Null, empty or unparseable input gives an empty list.
     */
    public static List<Map<String, String>> getWeekCalendar(String sysDate) {
        List<Map<String, String>> dateList = new ArrayList<Map<String, String>>();
        try {
            if (sysDate != null && sysDate.length() > 0)
            {
                Date date = dateFormat.parse(sysDate);
                for (int i = 0; i < 7; i++) {
                    Map<String, String> dateMap = new HashMap<String, String>();
                    dateMap.put("top", getChineseWeekday(date.getDay()).toString());
                    dateMap.put("bottom", formatMonthDay(date));
                    dateMap.put("dateTime", dateFormat.format(date));
                    // The same Date is advanced in place by a fixed 86,400,000 ms, but only after
                    // its strings are copied into the map, so each map keeps the values of its own
                    // day.
                    long stamp = date.getTime();
                    stamp = stamp + 86400000L;
                    date.setTime(stamp);
                    dateList.add(dateMap);
                }
            }

        } catch (Exception e) {
        }
        return dateList;
    }

    /**
     * Zero-pads the month and day by hand; getMonth is 0-based, hence the +1. March 5 gives
     * "03.05", the same text monthDayFormat would produce.
     */
    private static String formatMonthDay(Date date) {
        String month = "" + (date.getMonth() + 1);
        String day = "" + date.getDate();
        if (month.length() == 1) {
            month = "0" + month;
        }
        if (day.length() == 1) {
            day = "0" + day;
        }
        return month + "." + day;
    }

    /**
     * Maps Date.getDay values, 0 for Sunday through 6 for Saturday, onto 周 followed by a weekday
     * character. Any other value returns just the 周 prefix.
     */
    private static StringBuffer getChineseWeekday(int dayOfWeek)
    {
        StringBuffer resultBuffer = new StringBuffer();
        resultBuffer.append("周");
        switch (dayOfWeek) {
            case 0:
                resultBuffer.append("日");
                break;

            case 1:
                resultBuffer.append("一");
                break;

            case 2:
                resultBuffer.append("二 ");
                break;

            case 3:
                resultBuffer.append("三");
                break;

            case 4:
                resultBuffer.append("四");
                break;

            case 5:
                resultBuffer.append("五");
                break;

            case 6:
                resultBuffer.append("六");
                break;

            default:
                break;
        }
        return resultBuffer;
    }

    /**
     * Expects yyyy-MM-dd HH:mm:ss. On a parse failure or a null argument it returns null rather
     * than throwing, so callers must check the result.
     */
    public static Date parseDateTime(String dateTimeString)
    {
        Date dateTime = null;
        try {
            dateTime = dateTimeFormat.parse(dateTimeString);
        } catch (Exception e) {
        }
        return dateTime;
    }

    /**
     * Strips every hyphen and parses the rest, so "2024-03-05" becomes 20240305. A null argument,
     * or text that is not digits once the hyphens are gone, throws.
     */
    public static int dateToInt(String birthday) {
        return Integer.parseInt(birthday.replaceAll("-", ""));
    }

    /**
     * Reverses dateToInt for eight-digit values: 20240305 becomes "2024-03-05". Zero, negatives
     * and any value not exactly eight digits long fall back to "1990-01-01". The digits are split
     * as text, with no check that the month or day is valid.
     */
    public static String intToDate(int time) {
        StringBuilder dateBuilder = new StringBuilder();
        if (time <= 0) {
            return "1990-01-01";
        }
        String date = String.valueOf(time);
        if (date.length() == 8)
        {
            dateBuilder.append(date.substring(0, 4));
            dateBuilder.append("-");
            dateBuilder.append(date.substring(4, 6));
            dateBuilder.append("-");
            dateBuilder.append(date.substring(6, date.length()));
            return dateBuilder.toString();
        } else {
            return "1990-01-01";
        }
    }

    /**
     * Returns the seconds-of-minute field (0 to 59) of an epoch-millisecond instant. It gets it by
     * formatting with "ss" and parsing the two digits back.
     */
    public static int getSecondOfTime(long time)
    {
        Date date = new Date(time);
        return Integer.parseInt(secondFormat.format(date));
    }

    /**
     * Keeps the date, drops minutes and seconds, and adds hours to the hour as a plain integer,
     * with no carry into the date and no zero padding. "2024-03-05 08:40:10" with 2 gives
     * "2024-03-05 10:00:00"; with 20 it gives "2024-03-05 28:00:00". Parse failures propagate to
     * the caller.
     */
    public static StringBuilder addHoursToDateTime(String dateTime, int hours) throws Exception {
        StringBuilder dateTimeBuilder = new StringBuilder();
        Date date = dateTimeFormat.parse(dateTime);
        dateTimeBuilder.append(dateFormat.format(date));
        dateTimeBuilder.append(" ");
        int tagDateHour = Integer.parseInt(hourFormat.format(date)) + hours;
        dateTimeBuilder.append(tagDateHour + ":00:00");
        return dateTimeBuilder;
    }

    /**
     * Compares only the hour of checkingDateTime against the half-open range [start, end).
     * "2024-03-05 08:30:00" is inside "8" to "12", but 12:00 is not. A parse failure of the date
     * or of either bound returns false.
     */
    public static boolean isInHourRange(String checkingDateTime, String hourRangeStart, String hourRangeEnd) {
        boolean resultValue = false;
        try {
            Date checkingDate = dateTimeFormat.parse(checkingDateTime);
            int checkingHour = checkingDate.getHours();
            int rangeStart = Integer.parseInt(hourRangeStart);
            int rangeEnd = Integer.parseInt(hourRangeEnd);
            if (checkingHour >= rangeStart && checkingHour < rangeEnd) {
                resultValue = true;
            } else {
                resultValue = false;
            }
        } catch (Exception e) {
        }
        return resultValue;
    }

    /**
     * Rewrites a yyyy-MM-dd HH:mm:ss string as "MM-dd HH:mm", dropping the year and the seconds:
     * "2024-03-05 09:07:30" gives "03-05 09:07". Unparseable input is returned unchanged.
     */
    public static String padDateTime(String dateTimeString) {
        StringBuilder paddedDateTime = new StringBuilder();
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date dateObject = simpleDateFormat.parse(dateTimeString);
            int tagMonth = dateObject.getMonth() + 1;
            int tagDate = dateObject.getDate();
            int tagHour = dateObject.getHours();
            int tagMinutes = dateObject.getMinutes();
            String montString;
            if (tagMonth < 10) {
                montString = "0" + tagMonth;
            } else {
                montString = "" + tagMonth;
            }
            String dateString;
            if (tagDate < 10) {
                dateString = "0" + tagDate;
            } else {
                dateString = "" + tagDate;
            }
            String hourString;
            if (tagHour < 10) {
                hourString = "0" + tagHour;
            } else {
                hourString = "" + tagHour;
            }
            String minuteString;
            if (tagMinutes < 10) {
                minuteString = "0" + tagMinutes;
            } else {
                minuteString = "" + tagMinutes;
            }
            paddedDateTime.append(montString);
            paddedDateTime.append("-");
            paddedDateTime.append(dateString);
            paddedDateTime.append(" ");
            paddedDateTime.append(hourString);
            paddedDateTime.append(":");
            paddedDateTime.append(minuteString);
        } catch (Exception e) {
            paddedDateTime.append(dateTimeString);
            return paddedDateTime.toString();
        }
        return paddedDateTime.toString();
    }

    /**
     * The full date-time is parsed here only to get the weekday and to fall back to the raw input
     * on failure. The month/day part comes from formatChineseMonthDay, so "2024-03-05 10:00:00"
     * gives "03月05日", a space, then the weekday label.
     */
    public static String formatDateWithWeekday(String dateTimeString) {
        StringBuilder formatedDateTime = new StringBuilder();
        try {
            Date dateObject = dateTimeFormat.parse(dateTimeString);
            formatedDateTime.append(formatChineseMonthDay(dateTimeString));
            formatedDateTime.append(" ");
            formatedDateTime.append(getChineseWeekday(dateObject.getDay()));
        } catch (Exception e) {
            formatedDateTime.append(dateTimeString);
            return formatedDateTime.toString();
        }
        return formatedDateTime.toString();
    }

    /**
     * Same-year values go through padDateTime, so "2024-03-05 09:07:30" shown during 2024 becomes
     * "03-05 09:07". Values from another year keep only their date part, such as "2023-12-31". The
     * years are compared as the text before the first hyphen.
     */
    public static String formatDateSmart(String dateTimeString) {
        StringBuilder formatedDateTimeBuilder = new StringBuilder();
        try {
            long currentTime = System.currentTimeMillis();
            String formatedDateTime = dateFormat.format(new Date(currentTime));
            // This holds the current year, taken from today's yyyy-MM-dd string. The next two
            // lines take the input's year.
            String prevYearString = formatedDateTime.split("-")[0];
            String currentDateString = dateTimeString.split(" ")[0];
            String currentYearString = currentDateString.split("-")[0];
            if (prevYearString.equals(currentYearString))
            {
                return padDateTime(dateTimeString);
            } else {
                formatedDateTimeBuilder.append(dateTimeString.split(" ")[0]);
            }
        } catch (Exception e) {
            formatedDateTimeBuilder.append(dateTimeString.split(" ")[0]);
        }
        return formatedDateTimeBuilder.toString();
    }

    /**
     * Renders milliseconds as MM:SS after truncating to whole seconds. Below 60 s the minutes part
     * is a fixed "00:". Otherwise whole minutes are written, padded to two digits but not capped
     * at 59, and the remainder becomes the seconds. For example, 75,000 ms gives "01:15",
     * 3,700,000 ms gives "61:40" and 999 ms gives "00:00".
     */
    public static StringBuilder formatDuration(long duration) {
        StringBuilder durationStringBuilder = new StringBuilder();
        long timeLength = duration / 1000;
        try {
            if (timeLength == 0)
            {
                durationStringBuilder.append("00:00");
            } else {
                // This test passes only for values below 60; exactly 60 goes to the minutes branch
                // and yields "01:00".
                if (timeLength <= 60 && timeLength != 60) {
                    durationStringBuilder.append("00:");
                } else {
                    long minutes = timeLength / 60;
                    if (minutes > 9) {
                        durationStringBuilder.append(minutes + ":");
                    } else {
                        durationStringBuilder.append("0" + minutes + ":");
                    }
                    timeLength = timeLength - minutes * 60;
                }
                if (timeLength > 9) {
                    durationStringBuilder.append("" + timeLength);
                } else {
                    durationStringBuilder.append("0" + timeLength);
                }
            }
        } catch (Exception e) {
            return durationStringBuilder;
        }
        return durationStringBuilder;
    }

    /**
     * Uses the same MM:SS layout as formatDuration, but the seconds value is tickLength divided by
     * scalePercent instead of by 1000: 7500 with 100 gives 75 and "01:15". A scalePercent of zero
     * throws ArithmeticException, since the division runs before the try.
     */
    public static StringBuilder formatScaledDuration(long tickLength, int scalePercent)
    {
        StringBuilder stringBuilder = new StringBuilder();
        long durationSize = tickLength / scalePercent;
        try {
            if (durationSize == 0)
            {
                stringBuilder.append("00:00");
            } else {
                if (durationSize <= 60 && durationSize != 60)
                {
                    stringBuilder.append("00:");
                } else {
                    long tmpMinutes = durationSize / 60;
                    if (tmpMinutes > 9) {
                        stringBuilder.append(tmpMinutes + ":");
                    } else {
                        stringBuilder.append("0" + tmpMinutes + ":");
                    }
                    durationSize = durationSize - tmpMinutes * 60;
                }
                if (durationSize > 9) {
                    stringBuilder.append("" + durationSize);
                } else {
                    stringBuilder.append("0" + durationSize);
                }
            }
        } catch (Exception e)
        {
            return stringBuilder;
        }
        return stringBuilder;
    }

    /**
     * Gives "MM-dd" for a yyyy-MM-dd HH:mm:ss string, such as "03-05". On bad input parseDateTime
     * returns null; the resulting NullPointerException is caught, so the input comes back
     * unchanged.
     */
    public static String formatMonthDaySimple(String dateTimeString) {
        StringBuilder dateBuilder = new StringBuilder();
        try {
            Date date = parseDateTime(dateTimeString);
            int month = date.getMonth() + 1;
            int day = date.getDate();
            String monthString;
            if (month < 10) {
                monthString = "0" + month;
            } else {
                monthString = "" + month;
            }
            String dayString;
            if (day < 10) {
                dayString = "0" + day;
            } else {
                dayString = "" + day;
            }
            dateBuilder.append(monthString).append("-").append(dayString);
        } catch (Exception e) {
            return dateTimeString;
        }
        return dateBuilder.toString();
    }

    /**
     * Splits eight digits exactly as intToDate does and differs only in its fallback,
     * "2000-01-01".
     */
    public static String intToDateOrDefault(int time) {
        StringBuilder dateBuilder = new StringBuilder();
        if (time <= 0) {
            return "2000-01-01";
        }
        String date = String.valueOf(time);
        if (date.length() == 8)
        {
            dateBuilder.append(date.substring(0, 4));
            dateBuilder.append("-");
            dateBuilder.append(date.substring(4, 6));
            dateBuilder.append("-");
            dateBuilder.append(date.substring(6, date.length()));
            return dateBuilder.toString();
        } else {
            return "2000-01-01";
        }
    }

    /**
     * Describes how long ago a yyyy-MM-dd HH:mm:ss time was. Up to one minute gives "刚刚"; up to an
     * hour, whole minutes plus 分钟前; up to a day, whole hours plus 小时前; up to a week, whole days
     * plus 天前; then an MM-dd HH:mm date; finally a yyyy-MM-dd date. Each bound is inclusive and
     * counts are truncated, so 90 minutes ago gives 1 with 小时前. Null or empty input returns an
     * empty builder; unparseable input returns the input itself.
     */
    public static StringBuilder formatRelativeTime(String originDateTimeString) {
        StringBuilder timeBuilder = new StringBuilder();
        if (originDateTimeString != null && originDateTimeString.length() > 0) {
            try {
                Date dateObject = dateTimeFormat.parse(originDateTimeString);
                long timeStamp = dateObject.getTime();
                // Moving the stamp back 2 s lets times up to two seconds ahead of the device clock
                // still give a non-negative distance. Later times go to the raw-string branch. The
                // two date branches format this shifted stamp, not the parsed one.
                timeStamp -= 2000;
                long distanceToNow = System.currentTimeMillis() - timeStamp;
                if (distanceToNow >= 0) {
                    long minutes = 60000;
                    long hour = 60 * minutes;
                    long day = 24 * hour;
                    long week = 7 * day;
                    // up to this distance the month, day and time are shown, beyond it the full date
                    long dateTimeLimit = 1471228928L;
                    if (distanceToNow <= minutes) {
                        timeBuilder.append("刚刚");
                    } else if (distanceToNow <= hour) {
                        timeBuilder.append(AppConfig.INTEGER_FORMAT.format(distanceToNow / minutes));
                        timeBuilder.append("分钟前");
                    } else if (distanceToNow <= day) {
                        timeBuilder.append(AppConfig.INTEGER_FORMAT.format(distanceToNow / hour));
                        timeBuilder.append("小时前");
                    } else if (distanceToNow <= week) {
                        timeBuilder.append(AppConfig.INTEGER_FORMAT.format(distanceToNow / day));
                        timeBuilder.append("天前");
                    } else if (distanceToNow <= dateTimeLimit) {
                        timeBuilder.append(shortDateTimeFormat.format(new Date(timeStamp)));
                    } else {
                        timeBuilder.append(dateFormat.format(new Date(timeStamp)));
                    }
                } else {
                    timeBuilder.append(originDateTimeString);
                }
            } catch (Exception e) {
                Log.i("Kai", "DateUtils_error_1:" + e.toString());
                timeBuilder.append(originDateTimeString);
            }
        }
        return timeBuilder;
    }

    /**
     * Formats an elapsed length by treating it as an instant in UTC: 125,000 ms gives "02:05" and
     * 4,000,000 ms gives "01:06:40". The Calendar only carries the millis into a Date.
     */
    public static String formatPlayTime(long playTimeInMillis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(playTimeInMillis);
        SimpleDateFormat sdf;
        // Above 60 minutes the format switches to "HH:mm:ss". The value is formatted in UTC, so
        // it shows an elapsed length rather than a local time of day.
        if (playTimeInMillis / 60000 > 60) {
            sdf = new SimpleDateFormat("HH:mm:ss");
        } else {
            sdf = new SimpleDateFormat("mm:ss");
        }
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(cal.getTime());
    }

    /**
     * Turns an HH:mm:ss string into total minutes and seconds: "01:05:07" gives 65'7", with the
     * seconds unpadded. Only ParseException is caught, so a null argument throws out of the
     * method.
     */
    public static StringBuilder formatTimeAsMinutesSeconds(String timeString) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            Date timeObject = timeFormat.parse(timeString);
            int hours = timeObject.getHours();
            int minutes = timeObject.getMinutes();
            int seconds = timeObject.getSeconds();
            int totalMinutes = (hours > 0 ? hours * 60 : 0) + minutes;
            stringBuilder = stringBuilder.append(totalMinutes + "'" + seconds + "\"");
        } catch (ParseException e) {
            return stringBuilder.append(timeString);
        }
        return stringBuilder;
    }

    /**
     * Takes epoch seconds, not milliseconds; the value is scaled by 1000 before being formatted as
     * yyyy/MM/dd HH:mm.
     */
    public static String formatSlashDateTime(long acquaintTime)
    {
        return slashDateTimeFormat.format(new Date(acquaintTime * 1000));
    }

    /**
     * Parses a decimal seconds count and writes HH:MM:SS, each part padded to at least two digits:
     * "3725" gives "01:02:05" and "45" gives "00:00:45". A non-numeric string throws
     * NumberFormatException, because parsing happens before the try.
     */
    public static StringBuilder formatSecondsToHms(String secondsLength) {
        StringBuilder stringBuilder = new StringBuilder();
        int lengthInSeconds = Integer.parseInt(secondsLength);
        try {
            if (lengthInSeconds == 0)
            {
                stringBuilder.append("00:00:00");
            } else {
                if (lengthInSeconds >= 3600)
                {
                    int tmpHours = lengthInSeconds / 3600;
                    if (tmpHours > 9) {
                        stringBuilder.append(tmpHours + ":");
                    } else {
                        stringBuilder.append("0" + tmpHours + ":");
                    }
                    lengthInSeconds = lengthInSeconds - tmpHours * 60 * 60;
                } else {
                    stringBuilder.append("00:");
                }
                if (lengthInSeconds >= 60) {
                    int tmpMinutes = lengthInSeconds / 60;
                    if (tmpMinutes > 9) {
                        stringBuilder.append(tmpMinutes + ":");
                    } else {
                        stringBuilder.append("0" + tmpMinutes + ":");
                    }
                    lengthInSeconds = lengthInSeconds - tmpMinutes * 60;
                } else {
                    stringBuilder.append("00:");
                }
                if (lengthInSeconds > 9) {
                    stringBuilder.append("" + lengthInSeconds);
                } else {
                    stringBuilder.append("0" + lengthInSeconds);
                }
            }
        } catch (Exception e) {
            return stringBuilder;
        }
        return stringBuilder;
    }

}
