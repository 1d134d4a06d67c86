/*
 * Formats a count of seconds as MM:SS below one hour and as HH:MM:SS from one hour up. Zero or
 * negative input shows 00:00, and 100 hours or more is capped at 99:59:59.
 */
package com.zaltatro.coolshot.file;

public final class TimeFormatter {
	
	/**
	 * 格式化时间
	 */
	public static String formatTime(long totalSecond) {
	    if(totalSecond <= 0) return "00:00";
	    
		StringBuilder ret = new StringBuilder();
		// totalSecond is cast to int before dividing, so values beyond the int range wrap before
		// the division.
		int totalMinute = (int) totalSecond / 60;
		if (totalMinute < 60) {
			int second = (int) totalSecond % 60;
			ret.append(padTwoDigits(totalMinute)).append(":").append(padTwoDigits(second));
		} else {
			int hour = totalMinute / 60;
			if(hour > 99) return "99:59:59";
			
			int minute = totalMinute % 60;
			// Example: 3725 s gives totalMinute 62, hour 1 and minute 2, so second is 3725 - 3600
			// - 120 = 5 and the result is 01:02:05.
			int second = (int) (totalSecond - hour * 3600 - minute * 60);
			ret.append(padTwoDigits(hour)).append(":").append(padTwoDigits(minute)).append(":").append(padTwoDigits(second));
		}
		return ret.toString();
	}
	
	private static String padTwoDigits(int x) {
		if (x < 10 && x >= 0)
			return "0" + Integer.toString(x);
		else
			return x + "";
	}
	
	public static long millisToSeconds(long l) {
		// Rounds to the nearest second through a float; for example, 1499 ms gives 1 and 1500 ms
		// gives 2.
		return Math.round(l * 1f / 1000);
	}
}
