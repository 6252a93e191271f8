/*
 * Static helpers for time handling: formatting epoch-millisecond timestamps in a named time zone,
 * reading the current time, and converting dates to and from the "yyyy-MM-dd HH:mm:ss" pattern. A
 * null time zone means the device default throughout. countDaysBetween counts calendar days
 * inclusively.
 */
package com.zalribex.android;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class TimeUtils {

	/**
	 * Joins the weekday name with the device locale's long date, both taken in the given zone, so
	 * a timestamp near midnight can fall on different days for different zones.
	 */
	public static String getStrDate(long ts, String timezone, Context context){
		GregorianCalendar gc = getTime(ts, timezone);
		Date date = gc.getTime();
		java.text.DateFormat longDate = DateFormat.getLongDateFormat(context);
		longDate.setTimeZone(gc.getTimeZone());
		
		return DateFormat.format("EEEE", gc).toString() + " "
				+longDate.format(date).toString();
	}
	
	public static String getTimezone(){
		
		return TimeZone.getDefault().getID();
	}
	
	public static String getUTCTimezone(){
		
		return TimeZone.getTimeZone("UTC").getID();
	}
	
	public static long getCurrentTimeInMillis(){

		return System.currentTimeMillis();
	}
	
	public static long getCurrentTimeInSeconds(){

		// Integer division drops the remainder, so 1999 ms gives 1 second.
		return getCurrentTimeInMillis() / 1000;
	}
	
	public static SimpleDateFormat getDefaultSimpleDateFormat(){

        // A new instance on each call, so a zone set by one caller does not carry over to another;
        // it starts in the device default zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}
	
	public static String exportDateFormat(long ts, String timezone){
		
		// The calendar's zone does not change the instant inside the Date, so the zone is passed
		// on again to control the output.
		return exportDateFormat(getTime(ts, timezone).getTime(), timezone);
	}
	
	public static String exportDateFormat(Date date, String timezone){
		
		SimpleDateFormat sdf = getDefaultSimpleDateFormat();
		
		if(timezone != null)
			sdf.setTimeZone(TimeZone.getTimeZone(timezone));
		
		return sdf.format(date).toString();
	}

	public static Date getDate(String dateStr) {
        Date date = null;
        try {
            // The string is read in the device default zone; a string that does not fit the
            // pattern is logged and null is returned.
            date = getDefaultSimpleDateFormat().parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static GregorianCalendar getTime(long ts, String timezone) {
		
		// The calendar starts in the device default zone and switches only when a zone ID is
		// given.
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTimeInMillis(ts);
		if(timezone != null)
			gc.setTimeZone(TimeZone.getTimeZone(timezone));
		
		return gc;
	}
	
	/**
	 * 86,400,000 ms; a day across a daylight-saving change is an hour shorter or longer, which the
	 * rounding below absorbs.
	 */
	private static final int MILLISECONDS_IN_DAY = 24*60*60*1000;

    /**
     * @return the number of days between 2 dates
     */
    public static int countDaysBetween(Date start, Date end){
        int days = 0;
        if(!end.before(start)){
            // Uses the device default zone, so "midnight" here is local midnight.
            Calendar tmp = Calendar.getInstance();

            tmp.setTime(start);
            tmp.set(Calendar.HOUR_OF_DAY, 0);
            tmp.set(Calendar.MINUTE, 0);
            tmp.set(Calendar.SECOND, 0);
            long startMillis = tmp.getTimeInMillis();

            tmp.setTime(end);
            tmp.set(Calendar.HOUR_OF_DAY, 0);
            tmp.set(Calendar.MINUTE, 0);
            tmp.set(Calendar.SECOND, 0);
            long endMillis = tmp.getTimeInMillis();

            // rounded so that leftover milliseconds and DST shifts don't drop a day
            days = (int) Math.round((endMillis - startMillis) / (double) MILLISECONDS_IN_DAY) + 1;

        }



        return days;
    }
}
