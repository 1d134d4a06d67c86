/*
 * Splits a lyric line that is too wide for a given Paint into two parts. Width is measured with
 * Paint.measureText, keeping a 10-pixel margin below maxLineWidth.
 */
package com.dalvotix.client.play.util;

import android.graphics.Paint;

public class TextLineSplitter
{
	/**
	 * 通过文字在画笔里面所占的长度,来将一句超长的歌词行分成两行
	 * 
	 * @param maxLineWidth
	 *            每行的最大宽度
	 * @return 无法拆分时为null
	 */
	public static String[] splitLine(String line, int maxLineWidth, Paint paint)
	{
		// Null becomes "", and each ideographic space becomes two plain spaces before trimming.
		line = line == null ? "" : line.replace("　", "  ").trim();
		String[] result = new String[1];
		// Lines under 10 characters or narrow enough come back unchanged as a one-element array.
		if (line.length() < 10 || measureWidth(line, paint) < maxLineWidth - 10)
		{
			result[0] = line;
			return result;
		}

		int size = line.length();
		// Any space left after trimming marks the line as English, so cuts are then allowed only
		// after a space.
		boolean isEnglish = size > line.replaceAll(" ", "").length();
		// Shortens the line one character at a time from the end and returns at the first prefix
		// that fits and may be cut; for English lines that prefix must end with a space, and if
		// none qualifies the method returns null.
		for (int i = 1; i < size; i++)
		{
			String curLine = line.substring(0, size - i);
			if (measureWidth(curLine, paint) < maxLineWidth - 10)
			{
				char lastC = line.charAt(size - i - 1);
				if (!isEnglish || isEnglish && String.valueOf(lastC).equals(" "))
					return new String[] { curLine, line.substring(size - i) };
			}
		}
		return null;
	}

	public static float measureWidth(String text, Paint paint)
	{
		return paint.measureText(text);
	}
}
