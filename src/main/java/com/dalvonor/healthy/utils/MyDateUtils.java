package com.dalvonor.healthy.utils;

import android.content.Context;

import com.dalvonor.healthy.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Current time text, ages and durations.
 */
public class MyDateUtils {

    private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * The current time in the pattern; null or "" means "yyyy-MM-dd HH:mm:ss".
     */
    public static String getDateTimeNow(String pattern) {
        if (pattern == null || pattern.isEmpty()) {
            pattern = DEFAULT_PATTERN;
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    /**
     * Age in whole years from a "yyyy-MM-dd" birthday, e.g. "30岁". "" when the birthday can't be
     * read.
     */
    public static String getAgeByBirthday(Context context, String birthday) {
        if (birthday == null) {
            return "";
        }
        Date birth;
        try {
            birth = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(birthday);
        } catch (ParseException e) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        Calendar born = Calendar.getInstance();
        born.setTime(birth);
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < born.get(Calendar.MONTH)
                || (now.get(Calendar.MONTH) == born.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        if (age < 0) {
            age = 0;
        }
        return context.getString(R.string.age_years, age);
    }

    /**
     * The time from start to end ("yyyy-MM-dd HH:mm:ss"), e.g. "1小时5分3秒". "" when either time
     * is missing or can't be read, e.g. a record that has no end time yet.
     */
    public static String getTimeDifferenceTime(Context context, String start, String end) {
        if (start == null || end == null) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat(DEFAULT_PATTERN, Locale.CHINA);
        long seconds;
        try {
            seconds = (format.parse(end).getTime() - format.parse(start).getTime()) / 1000;
        } catch (ParseException e) {
            return "";
        }
        if (seconds < 0) {
            seconds = 0;
        }
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return context.getString(R.string.duration_hour_minute_second, hours, minutes, secs);
        } else if (minutes > 0) {
            return context.getString(R.string.duration_minute_second, minutes, secs);
        }
        return context.getString(R.string.duration_second, secs);
    }
}
