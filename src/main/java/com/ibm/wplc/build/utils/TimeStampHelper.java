/*
 * Formats epoch-millisecond times with SimpleDateFormat, by default as hour, minutes, seconds and
 * AM/PM, and renders an elapsed span in hours, minutes and seconds.
 */
package com.ibm.wplc.build.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeStampHelper {

	private static final String DEFAULT_FORMAT = "h:mm:ss a";
	
	public static String format(long time, String format) {
		Date d = new Date(time);
		SimpleDateFormat df = new SimpleDateFormat(format);
		return df.format(d);
	}

	public static String format(long time) {
		return format(time, DEFAULT_FORMAT);
	}

	public static String formatTotal(long start, long finish) {
		long elapsedTime = finish - start;
		// The cast binds before the division. 3,725,000 ms gives 3725 s, and so "1h 2m 5s"; zero
		// hours or minutes are left out.
		int seconds = (int) elapsedTime / 1000;
		int hours = seconds / 3600;
		seconds -= hours * 3600;
		int minutes = seconds / 60;
		seconds -= minutes * 60;

		StringBuffer toReturn = new StringBuffer(12);

		if (hours > 0)
			toReturn.append(hours + "h ");

		if (minutes > 0)
			toReturn.append(minutes + "m ");

		toReturn.append(seconds + "s");

		return toReturn.toString();
	}
}
