/*
 * Formats, parses and compares timestamps for display. Most helpers build a new SimpleDateFormat
 * on each call with the default time zone, and with the default locale unless one is passed, so
 * results follow the device settings. The interval helpers instead work on raw millisecond
 * differences. The comparison helpers turn each timestamp into a yyyy-MM-dd string and compare the
 * parsed parts. getChatTime compares those parts against the current Calendar time to choose a
 * chat-list label.
 */
package com.valvirex.android.utils;

import android.content.Context;

import com.valvirex.android.R;
import com.jalrovik.net.util.StringUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    private static final String TAG = "DateUtils";

    public static String formatTime(long time) {
        // Turns milliseconds into mm:ss below one hour and HH:mm:ss from one hour on, padding each
        // part under 10 with a zero. 65000 ms gives "01:05". 3725000 ms is 3725 s, or 1 h, 2 min
        // and 5 s, giving "01:02:05". Hours of 100 or more are printed in full.
        StringBuilder builder = new StringBuilder();
        long sedTime = time / 1000;
        int hour = (int) (sedTime / 3600);
        int minute = (int) ((sedTime % 3600) / 60);
        int second = (int) (sedTime % 60);
        if (hour == 0) {
            if (minute < 10) {
                if (second < 10) { // 00:00
                    builder.append("0").append(minute).append(":0").append(second);
                } else {
                    builder.append("0").append(minute).append(":").append(second);
                }
            } else {
                if (second < 10) {// 10:00
                    builder.append(minute).append(":0").append(second);
                } else {// 10:10
                    builder.append(minute).append(":").append(second);
                }
            }
        } else {
            if (hour < 10) {
                if (minute < 10) {
                    if (second < 10) {
                        builder.append("0").append(hour).append(":0").append(minute).append(":0")
                                .append(second);
                    } else {
                        builder.append("0").append(hour).append(":0").append(minute).append(":")
                                .append(second);
                    }
                } else {
                    if (second < 10) {
                        builder.append("0").append(hour).append(":").append(minute).append(":0")
                                .append(second);
                    } else {
                        builder.append("0").append(hour).append(":").append(minute).append(":")
                                .append(second);
                    }
                }
            } else {
                if (minute < 10) {
                    if (second < 10) {
                        builder.append(hour).append(":0").append(minute).append(":0").append(second);
                    } else {
                        builder.append(hour).append(":0").append(minute).append(":").append(second);
                    }
                } else {
                    if (second < 10) {
                        builder.append(hour).append(":").append(minute).append(":0").append(second);
                    } else {
                        builder.append(hour).append(":").append(minute).append(":").append(second);
                    }
                }
            }
        }
        return builder.toString();
    }

    public static String longToString(long currentTime, String formatType) throws ParseException {
        // Gives the same result as dateToString(new Date(currentTime), formatType), because
        // longToDate only drops fields the format cannot show.
        Date date = longToDate(currentTime, formatType); // long类型转成Date类型
        String strTime = dateToString(date, formatType); // date类型转成String
        return strTime;
    }


    /**
     * String类型转成date类型
     *
     * @param strTime    要转换的string类型的时间
     * @param formatType 要转换的格式yyyy-MM-dd HH:mm:ss//yyyy年MM月dd日 HH时mm分ss秒
     *                   strTime的时间格式必须要与formatType的时间格式相同
     * @throws ParseException
     */
    public static Date stringToDate(String strTime, String formatType)
            throws ParseException {
        // Parsing uses the default locale and time zone, and a string that does not match
        // formatType throws ParseException.
        SimpleDateFormat formatter = new SimpleDateFormat(formatType);
        Date date = formatter.parse(strTime);
        return date;
    }

    /**
     * long转换成date类型
     *
     * @throws ParseException
     */
    public static Date longToDate(long currentTime, String formatType)
            throws ParseException {
        // Round-trips through the format to drop the fields it does not show: with "yyyy-MM-dd"
        // any time of day becomes local midnight of that date.
        Date dateOld = new Date(currentTime); // 根据long类型的毫秒数生命一个date类型的时间
        String sDateTime = dateToString(dateOld, formatType); // 把date类型的时间转换为string
        Date date = stringToDate(sDateTime, formatType); // 把String类型转换为Date类型
        return date;
    }

    /**
     * date类型转换成String类型
     */
    public static String dateToString(Date data, String formatType) {
        return new SimpleDateFormat(formatType).format(data);
    }

    /**
     * MM/dd/yyyy HH:mm:ss 时间
     */
    public static String lognToStringDate(long l) {
        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        // Takes seconds, not milliseconds, hence the factor 1000; lognToStringTime below takes
        // milliseconds.
        Date date = new Date(l * 1000);
        res = simpleDateFormat.format(date);
        return res;
    }

    public static String lognToStringTime(long time) {
        String res;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        Date d = new Date(time);
        res = sdf.format(d);
        return res;
    }

    public static String timeToStringDate(long l) {
        String res;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");
        // Also takes seconds, and the output matches lognToStringDate without the seconds field.
        Date date = new Date(l * 1000);
        res = simpleDateFormat.format(date);
        return res;
    }

    public static String timeToStringMinuteSecond(Date data) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm",Locale.US);
        return simpleDateFormat.format(data);
    }

    /**
     * 判断两个时间是否在同一天
     */
    public static boolean isSampleDay(long stim1, long stim2) {
        boolean sim = false;
        // Both times are reduced to their local calendar date, so 23:59 and 00:01 the next morning
        // count as different days even though they are two minutes apart.
        Date date = new Date(stim1);
        SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-MM-dd");
        String stdate = dateformat1.format(date);

        Date date2 = new Date(stim2);
        SimpleDateFormat dateformat2 = new SimpleDateFormat("yyyy-MM-dd");
        String stdate2 = dateformat1.format(date2);
        if (StringUtils.isNotEmpty(stdate) && StringUtils.isNotEmpty(stdate2)) {
            String[] dataSplit1 = stdate.split("-");
            String[] dataSplit2 = stdate2.split("-");
            if (dataSplit1.length >= 3 && dataSplit2.length >= 3) {
                // The result is the same day only when year, month and day all match exactly.
                int yearDifference = Integer.parseInt(dataSplit1[0]) - Integer.parseInt(dataSplit2[0]);
                int monthDifference = Integer.parseInt(dataSplit1[1]) - Integer.parseInt(dataSplit2[1]);
                int dayDifference = Integer.parseInt(dataSplit1[2]) - Integer.parseInt(dataSplit2[2]);

                if (yearDifference == 0 && monthDifference == 0 && dayDifference == 0) {
                    sim = true;
                }
            }
        }
        return sim;
    }

    /**
     * 判断两个时间是否同年同月，且第一个时间的日期晚于第二个时间的日期
     */
    public static boolean isYesToDaySchedule(long stim1, long stim2) {
        boolean sim = false;
        Date date = new Date(stim1);
        SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-MM-dd");
        String stdate = dateformat1.format(date);

        Date date2 = new Date(stim2);
        SimpleDateFormat dateformat2 = new SimpleDateFormat("yyyy-MM-dd");
        String stdate2 = dateformat1.format(date2);
        if (StringUtils.isNotEmpty(stdate) && StringUtils.isNotEmpty(stdate2)) {
            String[] dataSplit1 = stdate.split("-");
            String[] dataSplit2 = stdate2.split("-");
            if (dataSplit1.length >= 3 && dataSplit2.length >= 3) {
                int firstDay = Integer.parseInt(dataSplit1[2]);
                int secondDay = Integer.parseInt(dataSplit2[2]);

                int yearDifference = Integer.parseInt(dataSplit1[0]) - Integer.parseInt(dataSplit2[0]);
                int monthDifference = Integer.parseInt(dataSplit1[1]) - Integer.parseInt(dataSplit2[1]);

                // Needs the same year and month and a larger day number in the first time. Times
                // on the last day of one month and the first day of the next therefore give false.
                if (yearDifference == 0 && monthDifference == 0 && firstDay > secondDay) {
                    sim = true;
                }
            }
        }
        return sim;
    }

    /**
     * 获取两个时间差  整时
     *
     * @return (0-23)
     */
    public static long hourInterval(long stim1, long stim2) {
        long hour = 0l;
        Date date = new Date(stim1);
        Date date2 = new Date(stim2);
        long difference = date.getTime() - date2.getTime();
        // Reduces the difference modulo one day and then divides by one hour, so 25 h (90000000
        // ms) gives 1. When stim1 is the earlier time, the difference is negative and the result
        // is zero or negative.
        hour = difference % (86400000) / 3600000;
        return hour;
    }

    /**
     * 获取两个时间差  整分
     *
     * @return (0-60)
     */
    public static long minuteInterval(long stim1, long stim2) {
        long minute = 0l;
        Date date = new Date(stim1);
        Date date2 = new Date(stim2);
        long difference = date.getTime() - date2.getTime();
        // Strips whole days and whole hours, then counts whole minutes. For 1 h 30 min 30 s
        // (5430000 ms), both remainders leave 1830000, and dividing gives 30.
        minute = difference % (86400000) % (3600000) / 60000;
        return minute;
    }

    /**
     * @param stim1 的毫秒数
     * @param stim2 的毫秒数
     * @return 天数
     */
    public static long dayInterval(long stim1, long stim2) {
        // A zero stim2 returns 0 instead of counting days from the epoch.
        if (stim2 == 0) {
            return 0;
        }
        long minute = 0l;
        // Counts whole days, truncated toward zero: 2 days and 5 s (172805000 ms) gives 2, and a
        // negative difference gives a negative count.
        long difference = (stim1 - stim2) / (1000);
        minute = difference / 60;
        minute = minute / 60;
        minute = minute / 24;
        return minute;
    }

    /**
     * 判断是否是新注册用户
     */
    public static boolean isRegistNewUser(long registeTime) {
        boolean isNew = false;
        // The cutoff is parsed from a fixed string with the CHINA locale on every call. If parsing
        // failed, str2Long would return 0 and every positive registration time would count as new.
        long time = str2Long("2020-02-03 00:00:00");
        if (registeTime > time) {
            isNew = true;
        }
        return isNew;
    }

    private static long str2Long(String time) {
        long date = 0;
        try {
            String pattern = "yyyy-MM-dd HH:mm:ss";
            Locale locale = Locale.CHINA;
            SimpleDateFormat sdf = new SimpleDateFormat(pattern, locale);
            Date mDateTime = sdf.parse(time);
            date = mDateTime.getTime();
        } catch (Throwable e) {
            // Any parse failure yields 0 instead of propagating.
            date = 0;
        }
        return date;
    }

    /**
     * 获取两个时间差 分钟
     *
     * @return (0-60)
     */
    public static long minuteDifferent(long stim1, long stim2) {
        long min = 0l;
        Date date = new Date(stim1);
        Date date2 = new Date(stim2);
        // Unlike minuteInterval, this subtracts stim1 from stim2. Whole days and hours are removed
        // to leave the minute part, so 1 day 1 h 1 min 1 s (90061000 ms) gives 1.
        long difference = date2.getTime() - date.getTime();

        long days = difference / (1000 * 60 * 60 * 24);
        long hours = (difference - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        min = (difference - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
        return min;
    }

    /**
     * 获取两个时间差 分钟
     *
     * @return (0-60)
     */
    public static long minuteRegister(long stim1, long stim2) {
        long min = 0l;
        Date date = new Date(stim1);
        Date date2 = new Date(stim2);
        // Uses the same arithmetic as minuteDifferent, returning the minutes left after whole days
        // and hours of stim2 minus stim1.
        long difference = date2.getTime() - date.getTime();

        long days = difference / (1000 * 60 * 60 * 24);
        long hours = (difference - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        min = (difference - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
        return min;
    }

    public static String longTimeToString(long longTime) {
        Date date = new Date(longTime);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(date);
    }


    public static String stringToDate(long time) throws ParseException {
        Date date = new Date(time);
        // Unlike the String-parsing overload of the same name, this formats a millisecond time as
        // yyyy/MM/dd HH:mm.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        return format.format(date);
    }

    public static String longChageToString(Context context, long value) {
        String pattern = context.getString(R.string.vod_file_date_format);
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
        // The pattern comes from a string resource, so it can differ between resource
        // configurations. format receives the long boxed as a Number and treats it as
        // milliseconds.
        return sdf.format(value);
    }

    public static String dateToStamp(String s) {
        String res;
        String pattern = "yyyy-MM-dd HH:mm";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        try {
            // Returns the epoch milliseconds as a decimal string, or null when s does not match
            // yyyy-MM-dd HH:mm.
            Date date = simpleDateFormat.parse(s);
            long ts = date.getTime();
            res = String.valueOf(ts);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        return res;
    }

    public static String getWeek(long longTime) {
        String week = "";
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(longTime);
        // Calendar numbers the days from Sunday as 1 to Saturday as 7, and each value adds exactly
        // one label.
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);

        if (dayOfWeek == 1) {
            week += "周日";
        }
        if (dayOfWeek == 2) {
            week += "周一";
        }
        if (dayOfWeek == 3) {
            week += "周二";
        }
        if (dayOfWeek == 4) {
            week += "周三";
        }
        if (dayOfWeek == 5) {
            week += "周四";
        }
        if (dayOfWeek == 6) {
            week += "周五";
        }
        if (dayOfWeek == 7) {
            week += "周六";
        }
        return week;
    }

    /**
     * 会话列表时间处理
     * <p>
     * 今天: 时段 + H:mm
     * 昨天: 昨天
     * 今年: M月d日
     * 其他: yyyy/M/d
     *
     * @param timeStamp IM时间戳
     */
    public static String getChatTime(long timeStamp) {

        DecimalFormat decimalFormat = new DecimalFormat("00");//格式化设置
        // The timestamp is formatted in local time, and each field is read from a fixed position
        // of the split yyyy-MM-dd HH:mm:ss string.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US).format(timeStamp);
        String[] allTime = date.split(" ");
        int year = 0;
        int month = 0;
        int day = 0;

        //截取的时间信息
        String minute = null;
        int h = 0;

        if (allTime.length > 0) {
            String[] dayAll = allTime[0].split("-");
            for (int i = 0; i < dayAll.length; i++) {
                year = Integer.valueOf(dayAll[0]);
                month = Integer.valueOf(dayAll[1]);
                day = Integer.valueOf(dayAll[2]);
            }
            String[] timeAll = allTime[1].split(":");
            for (int i = 0; i < timeAll.length; i++) {
                h = Integer.valueOf(timeAll[0]);
                // minute stays as the zero-padded text from the formatted string, so 9:05 shows
                // "05".
                minute = timeAll[1];
                Integer.valueOf(timeAll[2]);
            }
        }
        Calendar calendar = Calendar.getInstance();  //获取日期对象
        int YEAR = Calendar.YEAR;
        int Cyear = calendar.get(YEAR);
        int MONTH = Calendar.MONTH;
        int Cmonth = calendar.get(MONTH) + 1;//西方国家西方月份从0开始算，所以需要+1；

        int DAY = Calendar.DAY_OF_MONTH;
        int Cday = calendar.get(DAY);

        int HOUR = Calendar.HOUR_OF_DAY;
        int Chour = calendar.get(HOUR);

        int MINUTE = Calendar.MINUTE;
        int Cminute = calendar.get(MINUTE);

        int SECOND = Calendar.SECOND;
        int Csecond = calendar.get(SECOND);

        int WEEK = Calendar.DAY_OF_WEEK;
        int week = calendar.get(WEEK);
        // Times from today get a period label plus the unpadded 24-hour hour, so 14:05 gives "下午
        // 14:05". Only hour 0 is rewritten, to 12.
        if (year == Cyear && month == Cmonth && day == Cday) {
            if (h <= 6) {
                if (h == 0) {
                    return "凌晨 12:" + minute;//24小时换成12小时制
                }

                return "凌晨 " + h + ":" + minute;

            } else if (h > 6 && h <= 8) {

                return "早上 " + h + ":" + minute;

            } else if (h > 8 && h <= 11) {

                return "上午 " + h + ":" + minute;

            } else if (h > 11 && h <= 12) {

                return "中午 " + h + ":" + minute;

            } else if (h > 12 && h <= 17) {
                return "下午 " + h + ":" + minute;
            } else if (h > 17 && h <= 19) {
                return "傍晚 " + h + ":" + minute;
            } else if (h > 19) {
                return "晚上 " + h + ":" + minute;
            }

            return " ";
        } else if (year == Cyear && month == Cmonth && (Cday - day) == 1) {
            return "昨天";
        } else if (year == Cyear) {

            // Other dates in the current year show month and day without padding, for example
            // "3月7日". Dates in any other year show y/M/d.
            return month + "月" + day + "日";
        } else {
            return year + "/" + month + "/" + day;
        }

    }

    /**
     * 将时间戳转换成时间
     */
    public static String stampToDate(long stime) {
        String res;
        // Keeps only hours and minutes in the default time zone and drops the date.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        Date date = new Date(stime);
        res = simpleDateFormat.format(date);
        return res;
    }

}
