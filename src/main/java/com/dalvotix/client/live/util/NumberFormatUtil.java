/*
 * Formats numbers for display using BigDecimal rounding. Values past fixed thresholds switch to
 * the units 万, 百万 or 亿.
 */
package com.dalvotix.client.live.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class NumberFormatUtil {

	/**
	 * 保留两位小数
	 */
	public static String formatTwoDecimals(double num) {

		// new BigDecimal(double) keeps the exact binary value, so a halfway-looking case can round
		// down: 2.675 gives 2.67.
		return new BigDecimal(num).setScale(2, BigDecimal.ROUND_HALF_UP).toString();

	}

	/**
	 * 精确的除法运算
	 */
	public static double divideScaled(double v1, double v2, int scale) {
		if (scale < 0) {
			throw new IllegalArgumentException("The scale must be a positive integer or zero");
		}
		// Double.toString yields the short decimal form, so 0.1 stays 0.1. A v2 of 0 makes divide
		// throw ArithmeticException.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 大数显示（百万、万为单位，保留两位小数）
	 */
	@SuppressWarnings("deprecation")
	public static String formatLargeNumber(double followresult) {

		// The comparisons are strict: 1000000 itself falls to the 万 branch as "100.0万", and
		// 12345678 gives "12.35百万". The text comes from a double, so 15000 shows as "1.5万", not
		// "1.50万".
		if (followresult > 1000000) {
			return String.valueOf(new BigDecimal(followresult / 1000000).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "百万");
		} else if (followresult > 10000) {

			return String.valueOf(new BigDecimal(followresult / 10000).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "万");
		} else {
			// At or below 10000, the fraction is truncated: 9999.9 gives "9999".
			return String.valueOf((int) followresult);
		}
	}

	/**
	 * 长整型数目显示格
	 */
	public static String formatLongCount(long followresult) {

		// Above 100000, integer division truncates: 123456 gives "12万".
		if (followresult > 100000) {
			return String.valueOf(followresult / 10000 + "万");
		} else {
			return String.valueOf((int) followresult);
		}
	}

	/**
	 * 处理金额（万为单位，保留两位小数）
	 */
	public static String formatMoneyAmount(double money) {
		// NaN gives "0".
		if (Double.isNaN(money)) {
			return String.valueOf(0);
		}
		// Values in (10000, 100000000] are shown in 万, rounded half up. Example: 25000 gives
		// "2.5万".
		if (money > 10000 && money <= 100000000) {

			return String.valueOf(new BigDecimal(money / 10000).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "万");
		}
		if (money > 100000000) {

			DecimalFormat df = new DecimalFormat("#.##");
			df.setMaximumFractionDigits(2);
			df.setGroupingSize(0);
			// 向下取整
			df.setRoundingMode(RoundingMode.FLOOR);
			// FLOOR keeps at most two decimals: 123456789 gives "1.23亿".
			return String.valueOf(df.format(money / 100000000) + "亿");
		}
		// Smaller values are rounded to two places and printed as a double, so 5 gives "5.0".
		return new BigDecimal(money).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() + "";
	}

}
