package com.dalvotix.client.live.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {
	/**
	 * @param dateFormatStr
	 *            输出格式（例如“yyyy-MM-dd”）
	 * @param dateMillis
	 *            待格式化的时间戳（毫秒）
	 * @return date In a string format
	 */
	@SuppressWarnings("deprecation")
	public static String formatTime(final String dateFormatStr,
			final long dateMillis) {
		// A new formatter per call means no SimpleDateFormat is shared between threads. An invalid
		// pattern throws here, outside the try. A failure inside format returns null.
		final SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatStr);
		final Date date = new Date(dateMillis);
		String dateString = null;
		try {
			dateString = dateFormat.format(date);
		} catch (final Exception e) {
		}
		return dateString;

	}

}
