/*
 * Parses word-timed lyric text from a byte array into a LyricData of type 2, wrapped in a
 * LyricInfo. loadBytes passes non-empty input to parseLyricBytes, which decodes it and calls
 * parseLines. parseLines splits the text into lines, sends each bracketed line to the header or
 * row parser, then trims, sorts and times the rows. The results live in instance fields that
 * parseLines fills and parseLyricBytes then copies into LyricData, so these steps must run in that
 * order. Word timing is not read from the text: each row's duration is split evenly among its
 * words.
 */
package com.dalvotix.client.play.widget;

import android.text.TextUtils;

import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricInfo;
import com.zaltatro.framework.lyric.loader.ILyricLoader;
import com.zaltatro.framework.lyric4.utils.SplitLyricStringUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;

public class WordLyricLoader implements ILyricLoader {
    private HashMap<String, String> headers;
    /**
     * Start time in milliseconds of each accepted row, plus one trailing slot holding a sentinel
     * end time, so each row's duration is the next slot minus its own.
     */
    private long[] rowBeginTimes;
    /**
     * Sized to all non-empty lines plus one, so slots past rowCount stay zero.
     */
    private long[] rowDelayTimes;
    private String[][] words;
    /**
     * Word start offsets relative to the row start, with one extra slot per row holding the row
     * duration.
     */
    private long[][] wordBeginTimes;
    private long[][] wordDelayTimes;
    private ArrayList<String> lines = new ArrayList<>();
    /**
     * Number of rows accepted so far, which is also the next free index into rowBeginTimes and
     * words.
     */
    private int rowCount = 0;
    /**
     * One-based position, among non-empty lines only, of the line whose parse threw; errorLine
     * holds that line plus the exception message.
     */
    private int errorLineNum = -1;
    private String errorLine = null;

    @Override // com.zaltatro.framework.lyric.loader.ILyricLoader
    public LyricInfo load(String str) {
        return new LyricInfo();
    }

    public LyricInfo loadBytes(byte[] lyricBytes) {
        LyricInfo lyricInfo = new LyricInfo();
        // Null and zero-length input both return an error result here and never reach the parser.
        if (lyricBytes != null && lyricBytes.length != 0) {
            return parseLyricBytes(lyricBytes);
        }
        lyricInfo.errorInfo = "lyric path is empty";
        lyricInfo.hasError = true;
        return lyricInfo;
    }

    private LyricInfo parseLyricBytes(byte[] lyricBytes) {
        LyricInfo lyricInfo = new LyricInfo();
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(lyricBytes);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(byteArrayInputStream);
            byte[] buffer = new byte[lyricBytes.length];
            bufferedInputStream.read(buffer);
            bufferedInputStream.close();
            byteArrayInputStream.close();
            // No charset is passed, so the text is decoded with the platform default charset.
            String content = new String(buffer);
            lyricInfo.lyricSize = lyricBytes.length;
            if (parseLines(content)) {
                LyricData lyricData = new LyricData();
                lyricData.setLyricType(2);
                lyricData.setHeaders(this.headers);
                lyricData.setRowBeginTime(this.rowBeginTimes);
                lyricData.setRowDelayTime(this.rowDelayTimes);
                lyricData.setWords(this.words);
                lyricData.setWordBeginTime(this.wordBeginTimes);
                lyricData.setWordDelayTime(this.wordDelayTimes);
                lyricInfo.lyricData = lyricData;
                lyricInfo.hasError = false;
                lyricInfo.errorLineNum = -1;
                lyricInfo.errorLine = null;
                return lyricInfo;
            }
            // errorLineNum and errorLine are set only when a line threw; other failures, such as
            // having no accepted rows, leave them at -1 and null.
            lyricInfo.lyricData = null;
            lyricInfo.hasError = true;
            lyricInfo.errorLineNum = this.errorLineNum;
            lyricInfo.errorLine = this.errorLine;
            return lyricInfo;
        } catch (Exception e) {
            e.printStackTrace();
            lyricInfo.errorInfo = e.toString();
            lyricInfo.hasError = true;
            return lyricInfo;
        }
    }

    private boolean parseLines(String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        Scanner scanner = new Scanner(content);
        // Splitting on newline alone leaves a trailing carriage return on CRLF lines, which the
        // next step strips.
        scanner.useDelimiter("\n");
        while (scanner.hasNext()) {
            String next = scanner.next();
            if (next != null && next.endsWith("\r")) {
                next = next.substring(0, next.lastIndexOf("\r"));
            }
            if (!TextUtils.isEmpty(next)) {
                this.lines.add(next);
            }
        }
        int size = this.lines.size();
        if (size == 0) {
            return false;
        }
        this.headers = new HashMap<>();
        // The row time arrays get one extra slot for the sentinel; all sizes are upper bounds and
        // are trimmed after parsing.
        int i = size + 1;
        this.rowBeginTimes = new long[i];
        this.rowDelayTimes = new long[i];
        this.words = new String[size][];
        this.wordBeginTimes = new long[size][];
        for (int lineIndex = 0; lineIndex < size; lineIndex++) {
            String line = this.lines.get(lineIndex);
            int indexOf = line.indexOf("[");
            // A line is parsed only when some ']' follows its first '['. A line with no '[' still
            // passes if it has any ']', because indexOf returns -1.
            if (indexOf < line.indexOf("]", indexOf)) {
                try {
                    // Collapses the first run of '[' and the first run of ']', so
                    // "[[00:01.00]]text" becomes "[00:01.00]text".
                    line = line.replaceFirst("[\\[]+", "[").replaceFirst("[\\]]+", "]");
                    if (!TextUtils.isEmpty(line)) {
                        line = line.trim();
                    }
                    if (isHeaderLine(line)) {
                        parseHeaderLine(line);
                    } else {
                        parseRowLine(line);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception aborts the whole parse, not just this line.
                    this.errorLineNum = lineIndex + 1;
                    this.errorLine = line + "@" + e.getMessage();
                    return false;
                }
            }
        }
        int acceptedRows = this.rowCount;
        if (acceptedRows <= 0) {
            return false;
        }
        long[] jArr = this.rowBeginTimes;
        // This sentinel is provisional; it is recomputed after sortRows because sorting may change
        // which row is last.
        jArr[acceptedRows] = jArr[acceptedRows - 1] + 10000;
        // Trims rowBeginTimes to rowCount plus the sentinel slot, and words and wordBeginTimes to
        // rowCount, so later steps see only accepted rows.
        int trimmedLength = acceptedRows + 1;
        long[] jArr2 = new long[trimmedLength];
        String[][] strArr = new String[acceptedRows][];
        long[][] jArr3 = new long[acceptedRows][];
        System.arraycopy(jArr, 0, jArr2, 0, trimmedLength);
        System.arraycopy(this.words, 0, strArr, 0, this.rowCount);
        System.arraycopy(this.wordBeginTimes, 0, jArr3, 0, this.rowCount);
        this.rowBeginTimes = jArr2;
        this.rowDelayTimes[this.rowCount] = 0;
        this.words = strArr;
        this.wordBeginTimes = jArr3;
        sortRows();
        // Example: sorted rows starting at 1000 and 5000 give a sentinel of 15000, so the last row
        // lasts 10000 ms.
        this.rowBeginTimes[this.rowCount] = this.rowBeginTimes[this.rowCount - 1] + 10000;
        computeWordTimes();
        return true;
    }

    private void parseHeaderLine(String line) {
        int openIndex = line.indexOf("[");
        int colonIndex = line.indexOf(":", openIndex);
        // Without a colon, colonIndex is -1, which is below openIndex, so the line is ignored.
        if (openIndex > colonIndex) {
            return;
        }
        // Example: "[ti:Song]" gives key "ti" and value "Song"; a repeated key keeps its last
        // value.
        String key = line.substring(openIndex + 1, colonIndex);
        int closeIndex = line.indexOf("]");
        if (colonIndex > closeIndex) {
            return;
        }
        String value = line.substring(colonIndex + 1, closeIndex);
        this.headers.put(key, value);
    }

    private void parseRowLine(String line) {
        String fractionText;
        String secondsText;
        int openIndex = line.indexOf("[");
        int closeIndex = line.indexOf("]", openIndex);
        int textStart = closeIndex + 1;
        if (openIndex > closeIndex) {
            return;
        }
        String timeTag = line.substring(openIndex + 1, closeIndex);
        // A tag without a colon, such as "[]", is not a row and is skipped.
        if (TextUtils.isEmpty(timeTag) || timeTag.indexOf(":") == -1) {
            return;
        }
        int colonIndex = timeTag.indexOf(":");
        if (colonIndex < 0) {
            return;
        }
        String minutesText = timeTag.substring(0, colonIndex);
        // With a dot, the seconds are the text between the colon and the dot, and the fraction is
        // all text after the dot, of any length.
        if (timeTag.indexOf(".", colonIndex) != -1) {
            int secondsStart = colonIndex + 1;
            int dotIndex = timeTag.indexOf(".", colonIndex);
            if (secondsStart > dotIndex) {
                return;
            }
            secondsText = timeTag.substring(secondsStart, dotIndex);
            fractionText = timeTag.substring(dotIndex + 1);
        } else {
            // no fraction part: seconds are the two characters after the colon
            int secondsStart = colonIndex + 1;
            // If fewer than two characters follow the colon, substring throws outside the try
            // below, and parseLines fails on this line.
            int secondsEnd = colonIndex + 3;
            secondsText = timeTag.substring(secondsStart, secondsEnd);
            fractionText = "0";
        }
        // Unparsable minutes or seconds only drop this row; an unparsable fraction is left at 0,
        // but its text length still picks the scale.
        try {
            int minutes = Integer.parseInt(minutesText);
            int seconds = Integer.parseInt(secondsText);
            int fraction = 0;
            try {
                fraction = Integer.parseInt(fractionText);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The row text is everything after the first ']', so any further time tags on the line
            // stay in the text.
            String rowText = line.substring(textStart);
            if (minutes >= 0 && seconds >= 0 && fraction >= 0 && !TextUtils.isEmpty(rowText)) {
                // a one-digit fraction counts in tenths, a two-digit fraction in hundredths of a second
                this.rowBeginTimes[this.rowCount] = (minutes * 60 * 1000) + (seconds * 1000) + (fractionText.length() == 1 ? fraction * 100 : (fractionText.length() == 2 ? fraction * 10 : fraction));
                this.words[this.rowCount] = splitWords(rowText);
                this.rowCount++;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    private boolean isHeaderLine(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        // Matches one bracketed line ending in ']' that contains a known key and colon, and has
        // fewer than two ']'; so "[ar:Name]" is a header, but "[00:01.00]ar:x]" is a row.
        return str.matches("\\[.*(id\\:|ar\\:|ti\\:|by\\:|hash\\:|total\\:|sign\\:|offset\\:|al\\:|re\\:|ve\\:).*]") && !str.matches("(.*].*){2,}");
    }

    private void sortRows() {
        int length = this.words.length;
        int i = 1;
        // Shell sort over rowBeginTimes and words together, with gaps 1, 4, 13, 40 and so on; for
        // 20 rows the gaps are 13, 4 and 1.
        while (i <= length / 3) {
            i = (i * 3) + 1;
        }
        while (i >= 1) {
            // Only indexes below words.length are sorted, so the sentinel slot is left for
            // parseLines to reset.
            for (int i2 = i; i2 < length; i2++) {
                long j = this.rowBeginTimes[i2];
                String[] strArr = this.words[i2];
                int i3 = i2;
                while (i3 - i >= 0 && this.rowBeginTimes[i3 - i] > j) {
                    long[] jArr = this.rowBeginTimes;
                    jArr[i3] = jArr[i3 - i];
                    String[][] strArr2 = this.words;
                    strArr2[i3] = strArr2[i3 - i];
                    i3 -= i;
                }
                this.rowBeginTimes[i3] = j;
                // The row placed here gets a fresh copy of its word array.
                this.words[i3] = new String[strArr.length];
                for (int i4 = 0; i4 < strArr.length; i4++) {
                    this.words[i3][i4] = strArr[i4];
                }
            }
            i /= 3;
        }
    }

    private String[] splitWords(String str) {
        if (TextUtils.isEmpty(str)) {
            return new String[]{""};
        }
        return SplitLyricStringUtils.splitLyricString(str);
    }

    private void computeWordTimes() {
        int length = this.words.length;
        this.wordDelayTimes = new long[length][];
        for (int i = 0; i < length; i++) {
            long[] jArr = this.rowBeginTimes;
            int i2 = i + 1;
            // Sorted starts make each duration the gap to the next row, and the sentinel gives the
            // last row 10000 ms.
            long j = jArr[i2] - jArr[i];
            this.rowDelayTimes[i] = j;
            int length2 = this.words[i].length;
            long[][] jArr2 = this.wordBeginTimes;
            int i3 = length2 + 1;
            jArr2[i] = new long[i3];
            this.wordDelayTimes[i] = new long[i3];
            for (int i4 = 0; i4 < length2; i4++) {
                // Integer division splits the row evenly: 3000 ms over 4 words gives starts 0,
                // 750, 1500 and 2250, while 1000 ms over 3 words gives 333 each.
                long wordDelay = j / length2;
                this.wordBeginTimes[i][i4] = i4 * wordDelay;
                this.wordDelayTimes[i][i4] = wordDelay;
            }
            // The extra slot holds the full row duration with zero length, which also absorbs any
            // remainder left by the division.
            this.wordBeginTimes[i][length2] = j;
            this.wordDelayTimes[i][length2] = 0;
        }
    }
}
