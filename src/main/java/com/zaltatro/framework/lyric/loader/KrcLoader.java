/*
 * Loads word-timed lyric files. load checks the "krc1" header, unmasks the rest with a repeating
 * 16-byte XOR key, inflates it as zlib and decodes it as UTF-8. parse then turns each timed line
 * into row and word arrays, and reads optional translation and transliteration from a Base64 JSON
 * "language" header. Failures are reported in the returned LyricInfo through hasError, errorInfo
 * or errorLine rather than thrown.
 */
package com.zaltatro.framework.lyric.loader;

import android.text.TextUtils;
import android.util.Base64;

import com.zaltatro.framework.lyric.LyricConstent;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricInfo;
import com.zaltatro.framework.lyric.debug.LyricDebug;
import com.zaltatro.framework.lyric.loader.language.TranslationParser;
import com.zaltatro.framework.lyric.loader.language.TransliterationParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

/**
 * 加载 .krc 逐字歌词文件：前 4 字节为 "krc1"，其余内容按 LyricConstent.magic 逐字节异或后为
 * zlib 压缩的文本；文本行形如 [行开始,行时长]<字偏移,字时长,0>字...，[key:value] 为头信息。
 */
public class KrcLoader implements ILyricLoader {

    /**
     * Only these keys count, and matches() requires the whole trimmed line to be the tag; any
     * other line is tried as a row.
     */
    private static final Pattern HEAD = Pattern.compile("\\[(id|ar|ti|by|hash|total|sign|offset|al|re|ve|language):(.*)\\]");
    private static final Pattern ROW = Pattern.compile("\\[(\\d+),(\\d+)\\](.*)");
    /**
     * Groups are the word offset within the row, the word duration, a third number this parser
     * never reads, and the word text up to the next tag or line break.
     */
    private static final Pattern WORD = Pattern.compile("<(\\d+),(\\d+),(\\d+)>([^<\\r\\n]*)");

    @Override
    public LyricInfo load(String path) {
        LyricInfo info = new LyricInfo();
        // A missing or non-file path gets the same message as an empty one.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            info.errorInfo = "lyric path is empty";
            info.hasError = true;
            return info;
        }
        try {
            byte[] bytes = LrcLoader.readFile(path);
            info.lyricSize = bytes.length;
            // ISO-8859-1 maps each byte to one char, so the four header bytes compare exactly;
            // letter case is ignored.
            if (bytes.length < 4 || !"krc1".equalsIgnoreCase(new String(bytes, 0, 4, "ISO-8859-1"))) {
                info.errorInfo = "not a correct krc file";
                info.hasError = true;
                return info;
            }
            byte[] content = new byte[bytes.length - 4];
            for (int i = 0; i < content.length; i++) {
                // The key index starts again at the first byte after the header and wraps every 16
                // bytes.
                content[i] = (byte) (bytes[i + 4] ^ LyricConstent.magic[i % 16]);
            }
            String text = new String(inflate(content), "UTF-8");
            // trim does not remove a byte-order mark, so left in place it would stick to the first
            // line and stop its tag from matching.
            if (text.length() > 0 && text.charAt(0) == (char) 0xfeff) {
                text = text.substring(1);
            }
            // Half-width brackets that touch a word tag become full-width, so word texts such as
            // "[" or "]" reach the rows as full-width characters.
            LyricData data = parse(text.replace("[<", "［<").replace(">]", ">］"), info);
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
     * Inflates a zlib stream completely into a byte array; the default Inflater expects the zlib
     * header.
     */
    public static byte[] inflate(byte[] data) throws Exception {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 4);
        byte[] buf = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                // On truncated input inflate returns 0 and finished() never becomes true, so this
                // break ends the loop and keeps whatever was inflated so far.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buf, 0, n);
            }
        } finally {
            // end releases the inflater's native memory even when inflation throws.
            inflater.end();
        }
        return out.toByteArray();
    }

    /**
     * Collects parallel per-row lists from the timed lines, then packs them into LyricData arrays,
     * each with one extra end entry. Returns null after setting the error fields when a number
     * fails to parse or no row is found.
     */
    private LyricData parse(String text, LyricInfo info) {
        HashMap<String, String> headers = new HashMap<String, String>();
        List<Long> rowBegin = new ArrayList<Long>();
        List<Long> rowDelay = new ArrayList<Long>();
        List<String[]> rowWords = new ArrayList<String[]>();
        List<long[]> rowWordBegin = new ArrayList<long[]>();
        List<long[]> rowWordDelay = new ArrayList<long[]>();
        String[][] translate = null;
        String[][] transliteration = null;
        String[] lines = text.split("\\r?\\n|\\r");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.length() == 0) {
                continue;
            }
            try {
                Matcher head = HEAD.matcher(line);
                if (head.matches()) {
                    // A repeated key keeps its last value.
                    headers.put(head.group(1), head.group(2));
                    continue;
                }
                Matcher row = ROW.matcher(line);
                if (!row.matches()) {
                    continue;
                }
                Matcher w = WORD.matcher(row.group(3));
                List<long[]> times = new ArrayList<long[]>();
                List<String> words = new ArrayList<String>();
                while (w.find()) {
                    times.add(new long[]{Long.parseLong(w.group(1)), Long.parseLong(w.group(2))});
                    words.add(w.group(4));
                }
                // Rows without any word tag are dropped instead of being kept as empty rows.
                if (words.isEmpty()) {
                    continue;
                }
                int n = words.size();
                long[] wb = new long[n + 1];
                long[] wd = new long[n + 1];
                for (int j = 0; j < n; j++) {
                    wb[j] = times.get(j)[0];
                    wd[j] = times.get(j)[1];
                }
                // The extra entry marks where the last word ends and has duration 0; e.g. words
                // <0,300,0> and <300,500,0> give begins [0,300,800] and durations [300,500,0].
                wb[n] = wb[n - 1] + wd[n - 1];
                wd[n] = 0;
                long begin = Long.parseLong(row.group(1));
                int size = rowBegin.size();
                // a row may not begin before the previous one
                if (size > 0 && begin < rowBegin.get(size - 1)) {
                    // Example: a previous row at 5000 lasting 2000 and this row at 4000 give 7000;
                    // a row at 5500 is kept, since only the previous start is compared.
                    begin = rowBegin.get(size - 1) + rowDelay.get(size - 1);
                }
                rowBegin.add(begin);
                rowDelay.add(Long.parseLong(row.group(2)));
                rowWords.add(words.toArray(new String[n]));
                rowWordBegin.add(wb);
                rowWordDelay.add(wd);
            } catch (Exception e) {
                info.errorLineNum = i + 1;
                info.errorLine = line + "@" + e.getMessage();
                return null;
            }
        }
        // remove keeps the encoded language block out of the stored headers.
        String language = headers.remove("language");
        if (!TextUtils.isEmpty(language)) {
            try {
                // The Base64 bytes become text through the platform default charset.
                JSONObject json = new JSONObject(new String(Base64.decode(language.getBytes(), Base64.DEFAULT)));
                JSONArray contents = json.getJSONArray("content");
                for (int i = 0; i < contents.length(); i++) {
                    JSONObject content = contents.getJSONObject(i);
                    String type = content.getString("type");
                    // Type "0" is transliteration and "1" translation; other types are ignored,
                    // and a later entry of the same type replaces an earlier one.
                    if ("0".equals(type)) {
                        transliteration = new TransliterationParser().parse(content);
                    } else if ("1".equals(type)) {
                        translate = new TranslationParser().parse(content);
                    }
                }
            } catch (Exception e) {
                // A bad language block is only logged; the lyric still loads without the extra
                // texts.
                LyricDebug.d(e.getMessage());
            }
        }
        int rows = rowWords.size();
        if (rows == 0) {
            info.errorInfo = "no lyric rows";
            return null;
        }
        // Row arrays get one slot past the last row, while the word arrays below hold exactly one
        // entry per row.
        long[] rowBeginTime = new long[rows + 1];
        long[] rowDelayTime = new long[rows + 1];
        for (int i = 0; i < rows; i++) {
            rowBeginTime[i] = rowBegin.get(i);
            rowDelayTime[i] = rowDelay.get(i);
        }
        long[] last = rowWordBegin.get(rows - 1);
        // The end slot starts where the last row's last word ends, e.g. a row at 60000 whose word
        // end entry is 2500 gives 62500; max keeps it no earlier than that row's start.
        rowBeginTime[rows] = Math.max(rowBeginTime[rows - 1], rowBeginTime[rows - 1] + last[last.length - 1]);
        rowDelayTime[rows] = 0;
        LyricData data = new LyricData();
        // Type 1 marks word-timed data; LrcLoader uses 2.
        data.setLyricType(1);
        data.setHeaders(headers);
        data.setRowBeginTime(rowBeginTime);
        data.setRowDelayTime(rowDelayTime);
        data.setWords(rowWords.toArray(new String[rows][]));
        data.setTranslateWords(translate);
        data.setTransliterationWords(transliteration);
        data.setWordBeginTime(rowWordBegin.toArray(new long[rows][]));
        data.setWordDelayTime(rowWordDelay.toArray(new long[rows][]));
        return data;
    }
}
