/*
 * Converts between epoch timestamps in seconds (as doubles) and calendar fields, in either the JVM
 * default zone or GMT. Each public method builds a GregorianCalendar through getCalendar or its
 * constructor, reads or changes fields, and converts back to seconds. Broken-down dates travel as
 * a seven-int array ordered second, minute, hour, weekday, day, month, year, with zero-based month
 * and weekday. The bit flags pick which array entries the two adjusting methods apply.
 */
package it.galsatia.rblibs;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateHelper {
	/**
	 * tzType LOCAL selects the default zone; any other value, not only GMT, selects GMT.
	 */
	private static final int GMT = 1, LOCAL = 0;
	// Bit flags selecting which fields of the args array are applied
	private static final int DO_SECOND = 2 << 5, DO_MINUTE = 2 << 4, DO_HOUR = 2 << 3, DO_WEEKDAY = 2 << 2, DO_DAY = 2 << 1, DO_MONTH = 2 << 0, DO_YEAR = 1;
	
	/**
	 * Month is zero-based as in Calendar. The result is milliseconds since the epoch divided by
	 * 1000, so sub-second precision survives as a fraction.
	 */
	public static double getTimestampFromDate(int tzType, int second, int minute, int hour, int day, int month, int year) {
		Calendar cal = new GregorianCalendar(year,month,day,hour,minute,second);
		cal.setTimeZone((tzType == LOCAL) ? TimeZone.getDefault() : TimeZone.getTimeZone("GMT"));
		return (double)cal.getTime().getTime() / 1000.0f;
	}
	
	/**
	 * The array layout matches the args read by the two adjusting methods, so a result can be
	 * edited and passed back in.
	 */
	public static int[] getDateFromTimestamp(double timestamp, int tzType) {
		Calendar cal = getCalendar(timestamp, tzType);
		
		return new int[] {cal.get(Calendar.SECOND),cal.get(Calendar.MINUTE),cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.DAY_OF_WEEK) - 1,cal.get(Calendar.DAY_OF_MONTH),cal.get(Calendar.MONTH),cal.get(Calendar.YEAR)};
	}
	
	public static int getYear(double timestamp, int tzType) {
		return getCalendar(timestamp, tzType).get(Calendar.YEAR);
	}
	
	public static int getMonth(double timestamp, int tzType) {
		return getCalendar(timestamp, tzType).get(Calendar.MONTH);
	}
	
	/**
	 * Calendar numbers Sunday as 1, so subtracting 1 gives Sunday 0 through Saturday 6.
	 */
	public static int getWeekDay(double timestamp, int tzType) {
		return getCalendar(timestamp, tzType).get(Calendar.DAY_OF_WEEK) - 1;
	}
	
	public static int getDay(double timestamp, int tzType) {
		return getCalendar(timestamp, tzType).get(Calendar.DATE);
	}
	
	public static int getHour(double timestamp, int tzType) {
		return getCalendar(timestamp, tzType).get(Calendar.HOUR_OF_DAY);
	}
	
	public static int getMinute(double timestamp, int tzType) {
		return getCalendar(timestamp, tzType).get(Calendar.MINUTE);
	}
	
	public static int getSecond(double timestamp, int tzType) {
		return getCalendar(timestamp, tzType).get(Calendar.SECOND);
	}
	
	/**
	 * Only flagged fields are overwritten. For example, flags 48 (DO_HOUR|DO_MINUTE) with
	 * args[2]=9 and args[1]=30 moves the time to 09:30 on the same day and keeps the seconds.
	 */
	public static double getTimestampFromTimeAndAbsoluteDate(double timestamp, int[] args, int flags, int tzType) {
		Calendar cal = getCalendar(timestamp, tzType);
		if ((flags & DO_YEAR) == DO_YEAR) cal.set(Calendar.YEAR, args[6]);
		if ((flags & DO_MONTH) == DO_MONTH) cal.set(Calendar.MONTH, args[5]);
		if ((flags & DO_DAY) == DO_DAY) cal.set(Calendar.DATE, args[4]);
		// args holds a zero-based weekday, so adding 1 restores Calendar numbering.
		if ((flags & DO_WEEKDAY) == DO_WEEKDAY) cal.set(Calendar.DAY_OF_WEEK, args[3] + 1);
		if ((flags & DO_HOUR) == DO_HOUR) cal.set(Calendar.HOUR_OF_DAY, args[2]);
		if ((flags & DO_MINUTE) == DO_MINUTE) cal.set(Calendar.MINUTE, args[1]);
		if ((flags & DO_SECOND) == DO_SECOND) cal.set(Calendar.SECOND, args[0]);
		return (double)cal.getTime().getTime() / 1000.0f;
	}
	
	/**
	 * Adds signed deltas from year down to second. Calendar.add clamps the day, so adding one
	 * month to January 31 gives the last day of February.
	 */
	public static double getTimestampFromTimeAndOffset(double timestamp, int[] args, int flags, int tzType) {
		Calendar cal = getCalendar(timestamp, tzType);
		if ((flags & DO_YEAR) == DO_YEAR) cal.add(Calendar.YEAR, args[6]);
		if ((flags & DO_MONTH) == DO_MONTH) cal.add(Calendar.MONTH, args[5]);
		if ((flags & DO_DAY) == DO_DAY) cal.add(Calendar.DATE, args[4]);
		// This is a delta, so no +1 shift is needed; it moves the date by that many days.
		if ((flags & DO_WEEKDAY) == DO_WEEKDAY) cal.add(Calendar.DAY_OF_WEEK, args[3]);
		if ((flags & DO_HOUR) == DO_HOUR) cal.add(Calendar.HOUR_OF_DAY, args[2]);
		if ((flags & DO_MINUTE) == DO_MINUTE) cal.add(Calendar.MINUTE, args[1]);
		if ((flags & DO_SECOND) == DO_SECOND) cal.add(Calendar.SECOND, args[0]);
		return (double)cal.getTime().getTime() / 1000.0f;
	}
	
	/**
	 * Seconds become milliseconds, and the long cast drops any fraction of a millisecond.
	 */
	private static Calendar getCalendar(double timestamp, int tzType) { 
		Calendar cal = new GregorianCalendar();
		cal.setTimeZone((tzType == LOCAL) ? TimeZone.getDefault() : TimeZone.getTimeZone("GMT"));
		cal.setTime(new Date((long)(timestamp * 1000)));
		return cal;
	}
}
