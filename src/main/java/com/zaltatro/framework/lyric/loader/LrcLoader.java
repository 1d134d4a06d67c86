/*
 * Loads line-timed lyric text. load reads the file as UTF-8, and parse gives each leading time tag
 * of a line its own row, sorts the rows by time, applies the "offset" header and stores each row
 * as a single word lasting until the next row starts. The row arrays use the same extra-end-entry
 * layout as KrcLoader, and the last row ends 10 seconds after it starts. Failures come back in the
 * LyricInfo fields rather than as exceptions.
 */
package com.zaltatro.framework.lyric.loader;

import android.text.TextUtils;

import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 加载 .lrc 歌词文件：[mm:ss.xx]文本 为一行歌词（一行可带多个时间标签），
 * [ti:xx] 之类为头信息。每行作为一个整词，持续到下一行开始。
 */
public class LrcLoader implements ILyricLoader {

    private static final Pattern HEAD = Pattern.compile("\\[(id|ar|ti|by|hash|total|sign|offset|al|re|ve|language):(.*)\\]");
    /**
     * Minutes and seconds, then an optional fraction after '.' or ':'; only digits match, so tags
     * with letters never count as times.
     */
    private static final Pattern TIME = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");

    @Override
    public LyricInfo load(String path) {
        LyricInfo info = new LyricInfo();
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            info.errorInfo = "lyric path is empty";
            info.hasError = true;
            return info;
        }
        try {
            byte[] bytes = readFile(path);
            info.lyricSize = bytes.length;
            // The text is always decoded as UTF-8; no other encoding is detected.
            String text = new String(bytes, "UTF-8");
            if (text.length() > 0 && text.charAt(0) == (char) 0xfeff) {
                text = text.substring(1);
            }
            LyricData data = parse(text, info);
            if (data != null) {
                info.lyricData = data;
                info.hasError = false;
                info.errorLineNum = -1;
                info.errorLine = null;
            } else {
                info.lyricData = null;
                info.hasError = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            info.hasError = true;
            info.errorInfo = e.getMessage() + "  -  " + e.toString();
        }
        return info;
    }

    /**
     * Reads a whole file into one array sized from its length; KrcLoader uses it too. read may
     * return fewer bytes than asked, so the loop goes on until the array is full or the stream
     * ends.
     */
    static byte[] readFile(String path) throws IOException {
        File file = new File(path);
        byte[] bytes = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int off = 0;
            int n;
            while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0) {
                off += n;
            }
        } finally {
            in.close();
        }
        return bytes;
    }

    private LyricData parse(String text, LyricInfo info) {
        HashMap<String, String> headers = new HashMap<String, String>();
        List<long[]> times = new ArrayList<long[]>();
        List<String> lines = new ArrayList<String>();
        String[] rawLines = text.split("\\r?\\n|\\r");
        for (int i = 0; i < rawLines.length; i++) {
            String line = rawLines[i].trim();
            if (line.length() == 0) {
                continue;
            }
            Matcher head = HEAD.matcher(line);
            if (head.matches()) {
                headers.put(head.group(1), head.group(2));
                continue;
            }
            Matcher m = TIME.matcher(line);
            List<Long> lineTimes = new ArrayList<Long>();
            int end = 0;
            // Only tags packed at the very start count: each must begin where the previous one
            // ended, so in "[00:12.50][01:02.00]Hi" both times apply, while a tag after text stays
            // part of the words.
            while (m.find() && m.start() == end) {
                try {
                    long min = Long.parseLong(m.group(1));
                    long sec = Long.parseLong(m.group(2));
                    long frac = 0;
                    String f = m.group(3);
                    if (f != null) {
                        // Fraction digits are scaled to milliseconds: "5", "50" and "500" all give
                        // 500, and longer fractions are used unchanged.
                        frac = Long.parseLong(f);
                        // two digits are hundredths, three are milliseconds
                        if (f.length() == 1) {
                            frac *= 100;
                        } else if (f.length() == 2) {
                            frac *= 10;
                        }
                    }
                    // e.g. [01:02.50] gives 60000 + 2000 + 500 = 62500 ms.
                    lineTimes.add(min * 60000 + sec * 1000 + frac);
                } catch (NumberFormatException e) {
                    // Only digit runs too large for a long reach here, and they fail the whole
                    // parse.
                    info.errorLineNum = i + 1;
                    info.errorLine = line + "@" + e.getMessage();
                    return null;
                }
                end = m.end();
            }
            // Lines without a leading time tag, unknown headers included, are skipped.
            if (lineTimes.isEmpty()) {
                continue;
            }
            // The text after the tags may be empty; a line with several tags is repeated once for
            // each tag.
            String words = line.substring(end);
            for (Long t : lineTimes) {
                times.add(new long[]{t});
                lines.add(words);
            }
        }
        int rows = lines.size();
        if (rows == 0) {
            info.errorInfo = "no lyric rows";
            return null;
        }
        // sort rows by start time (stable)
        Integer[] order = new Integer[rows];
        // Sorting an index array keeps each time paired with its text, which sits in a separate
        // list.
        for (int i = 0; i < rows; i++) {
            order[i] = i;
        }
        final List<long[]> t = times;
        java.util.Arrays.sort(order, new java.util.Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                long x = t.get(a)[0], y = t.get(b)[0];
                return x < y ? -1 : (x == y ? 0 : 1);
            }
        });
        long offset = 0;
        if (headers.containsKey("offset")) {
            try {
                // An unparsable offset is ignored and 0 is used.
                offset = Long.parseLong(headers.get("offset").trim());
            } catch (NumberFormatException ignored) {
            }
        }
        long[] rowBeginTime = new long[rows + 1];
        long[] rowDelayTime = new long[rows + 1];
        String[][] words = new String[rows][];
        long[][] wordBeginTime = new long[rows][];
        long[][] wordDelayTime = new long[rows][];
        for (int i = 0; i < rows; i++) {
            // The offset is subtracted and the result clamped at 0: offset 500 turns 12500 into
            // 12000, and -500 turns it into 13000.
            rowBeginTime[i] = Math.max(0, times.get(order[i])[0] - offset);
            words[i] = new String[]{lines.get(order[i])};
        }
        // the last row lasts 10 s
        rowBeginTime[rows] = rowBeginTime[rows - 1] + 10000;
        for (int i = 0; i < rows; i++) {
            // Each row lasts until the next begins, so rows sharing a time get 0; e.g. begins
            // 12000 and 15500 give a delay of 3500.
            long delay = rowBeginTime[i + 1] - rowBeginTime[i];
            rowDelayTime[i] = delay;
            // The whole line is one word starting at 0, plus an end entry at the delay with
            // duration 0, the layout KrcLoader builds.
            wordBeginTime[i] = new long[]{0, delay};
            wordDelayTime[i] = new long[]{delay, 0};
        }
        rowDelayTime[rows] = 0;
        LyricData data = new LyricData();
        // Type 2 marks line-timed data; no translation or transliteration is set.
        data.setLyricType(2);
        data.setHeaders(headers);
        data.setRowBeginTime(rowBeginTime);
        data.setRowDelayTime(rowDelayTime);
        data.setWords(words);
        data.setWordBeginTime(wordBeginTime);
        data.setWordDelayTime(wordDelayTime);
        return data;
    }
}
