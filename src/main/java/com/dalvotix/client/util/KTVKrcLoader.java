/*
 * Loads KRC karaoke lyrics from a Base64 string and turns them into a LyricData with timing for
 * each row and each word. load checks a four-byte "krc1" tag, XORs the rest with a 16-entry key,
 * decompresses it and decodes it as UTF-8, then hands the text to parse. parse splits the text
 * into non-empty lines and stores each "[key:value]" line as a header. It decodes the Base64 JSON
 * "language" header into translation and transliteration tables, and matches each other line
 * against the row pattern. After the last line, parse appends an end-of-lyrics sentinel row time
 * and trims every array to the number of rows stored. All results live in instance fields that
 * load copies into LyricData.
 */
package com.dalvotix.client.util;

import android.text.TextUtils;
import android.util.Base64;

import com.codec.zip.FlingHelper;
import com.zaltatro.framework.lyric.LyricConstent;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricInfo;
import com.zaltatro.framework.lyric.debug.LyricDebug;
import com.zaltatro.framework.lyric.loader.ILyricLoader;
import com.zaltatro.framework.lyric.loader.language.TranslationParser;
import com.zaltatro.framework.lyric.loader.language.TransliterationParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class KTVKrcLoader implements ILyricLoader
{

    /**
     * Maps each header key matched by headInfoPattern to its value; a repeated key keeps the last
     * value, and the language entry is removed once it has been decoded.
     */
    private HashMap<String, String> headers;

    /**
     * Start of each row, from the first number of its "[begin,duration]" tag; after parse it has
     * one extra trailing entry holding the end of the last row.
     */
    private long[] rowBeginTime;

    /**
     * Duration of each row, from the second number of its tag; the extra trailing entry is 0.
     */
    private long[] rowDelayTime;

    private String[][] translateWords;

    private String[][] transliterationWords;

    /**
     * For each row, word start offsets relative to the row start, plus one trailing entry equal to
     * the end of the row's last word.
     */
    private long[][] wordBeginTime;

    /**
     * For each row, word durations, plus a trailing 0 that matches the sentinel entry in
     * wordBeginTime.
     */
    private long[][] wordDelayTime;

    private String[][] words;

    private List<String> allLines = new ArrayList<String>();

    /**
     * Number of content rows stored so far, which is also the slot the next row is written to.
     */
    private int rowIndex = 0;

    /**
     * One-based position of the failing line among the non-empty lines; empty lines are not
     * counted, so it can differ from the source line number.
     */
    private int errorLineNum = -1;

    private String errorLine = null;

    /**
     * The whole trimmed line must match; the greedy value group runs up to the line's final ']'.
     */
    private Pattern headInfoPattern = Pattern.compile("\\[(id|ar|ti|by|hash|total|sign|offset|al|re|ve|language):(.*)\\]");

    /**
     * A "[begin,duration]" tag followed by zero or more "<a,b,c>text" groups; numbers may not have
     * leading zeros, so "[01,5]" fails to match.
     */
    private Pattern contentPattern = Pattern.compile("\\[(0|[1-9]\\d*),(0|[1-9]\\d*)\\](<(0|[1-9]\\d*),(0|[1-9]\\d*),(0|[1-9]\\d*)>([^<]*))*");

    /**
     * Word text stops at '<', '|', '^' or a line break; the third number is matched but never
     * stored.
     */
    private Pattern wordInfoPattern = Pattern.compile("<(0|[1-9]\\d*),(0|[1-9]\\d*),(0|[1-9]\\d*)>([^<|^\\r\\n|^\\n]*)");

    private Pattern lineInfoPattern = Pattern.compile("\\[(0|[1-9]\\d*),(0|[1-9]\\d*)\\]");

    private static final String TAG_LANGUAGE = "language";

    /**
     * Every "[<" becomes "［<" and every ">]" becomes ">］" before parsing; null or empty input is
     * returned unchanged.
     */
    private String handleLyricError(String lrcStr)
    {
        if (!TextUtils.isEmpty(lrcStr))
        {
            // 对歌词中的错误标记进行处理：将"[<"和">]"中的方括号替换为全角方括号
            return lrcStr.replace("[<", "［<").replace(">]", ">］");
        }
        return lrcStr;
    }

    /**
     * Returns true only when at least one content row was stored; it throws
     * IllegalArgumentException on null or empty input.
     */
    private boolean parse(String krcStr)
    {
        if (TextUtils.isEmpty(krcStr)) { throw new IllegalArgumentException("歌词文件为空"); }
        // 1. 将文件内容转换成行列表
        Scanner in = new Scanner(krcStr);
        // This character class splits on '\n' and '\r'. The empty pieces left between '\r' and
        // '\n' are dropped below.
        in.useDelimiter("[\\n\\r]");// 用换行符分隔行，兼容多种换行符
        String line;
        while (in.hasNext())
        {
            line = in.next();
            if (!TextUtils.isEmpty(line))
            {
                // 去掉行首的BOM字符
                if (line.charAt(0) == (char) 0xfeff)
                {
                    line = line.substring(1, line.length());
                }
                allLines.add(line);
            }
        }
        // 2. 逐行解析
        int size = allLines.size();
        // Input made only of line breaks leaves no lines, so no arrays are built.
        if (size == 0) { return false; }

        headers = new HashMap<String, String>();
        boolean doneWithInit = false;
        boolean doneWithLanguageParse = false;
        for (int i = 0; i < size; ++i)
        {
            line = allLines.get(i);
            LyricDebug.assertFalse(TextUtils.isEmpty(line));// KTVKrcLoader的实现不会出现null或空行
            if (!doneWithInit)
            {
                // This runs on the first pass, when i is 0, so the word arrays get one slot per
                // line and the row-time arrays one more for the sentinel.
                rowBeginTime = new long[size - i + 1];
                rowDelayTime = new long[size - i + 1];
                words = new String[size - i][];
                wordBeginTime = new long[size - i][];
                wordDelayTime = new long[size - i][];
                doneWithInit = true;
            }
            try
            {
                // The language header is decoded at the first non-header line after it has been
                // seen, so one that appears after the last such line stays undecoded in headers.
                if (!doParseWithHead(line))
                {
                    // 解析language字段
                    if (!doneWithLanguageParse && headers.containsKey(TAG_LANGUAGE))
                    {
                        // The result is ignored: a decoding failure is only logged, and the
                        // translation tables stay null.
                        doParseWidthLanguage(headers.get(TAG_LANGUAGE));
                        headers.remove(TAG_LANGUAGE);
                        doneWithLanguageParse = true;
                    }

                    // The result is ignored, so lines that match no pattern are skipped without
                    // counting as errors.
                    doParseWithContent(line.trim());
                }
            }catch (Exception e){
                e.printStackTrace();
                // For example, a failure on the third non-empty line gives errorLineNum 3, and
                // errorLine is that line, then "@", then the exception message.
                errorLineNum = i+1;
                errorLine = line+"@"+e.getMessage();
                return false;
            }

        }
        // 3. 处理最后一个词的endTime
        if (rowIndex > 0)
        {
            int lastRowIndex = rowIndex - 1;
            long lastRowBeginTime = rowBeginTime[lastRowIndex];
            long[] lastRowWordBeginTime = wordBeginTime[lastRowIndex];
            long[] lastRowWordDelayTime = wordDelayTime[lastRowIndex];
            // The sentinel is the last row's start plus the end of its last word; for a last row
            // "[5000,2500]" whose final word is "<2310,100,0>", the word's trailing entry is 2410,
            // so the sentinel is 5000 + 2410 + 0 = 7410.
            rowBeginTime[rowIndex] = Math.max(lastRowBeginTime, lastRowBeginTime + lastRowWordBeginTime[lastRowWordBeginTime.length - 1]
                    + lastRowWordDelayTime[lastRowWordDelayTime.length - 1]);
            rowDelayTime[rowIndex] = 0;
            // Header and skipped lines leave unused slots at the end. With 10 lines, 2 headers and
            // 8 rows, rowBeginTime shrinks from 11 to 9 entries and the word arrays from 10 to 8.
            if (rowIndex + 1 != rowBeginTime.length)
            {
                long[] rowBeginTimeTmp = new long[rowIndex + 1];
                System.arraycopy(rowBeginTime, 0, rowBeginTimeTmp, 0, rowBeginTimeTmp.length);
                rowBeginTime = rowBeginTimeTmp;
            }
            if (rowIndex != wordBeginTime.length)
            {
                long[][] wordBeginTimeTmp = new long[rowIndex][];
                System.arraycopy(wordBeginTime, 0, wordBeginTimeTmp, 0, wordBeginTimeTmp.length);
                wordBeginTime = wordBeginTimeTmp;
            }
            if (rowIndex != wordDelayTime.length)
            {
                long[][] wordDelayTimeTmp = new long[rowIndex][];
                System.arraycopy(wordDelayTime, 0, wordDelayTimeTmp, 0, wordDelayTimeTmp.length);
                wordDelayTime = wordDelayTimeTmp;
            }
            if (rowIndex != words.length)
            {
                String[][] wordsTmp = new String[rowIndex][];
                System.arraycopy(words, 0, wordsTmp, 0, wordsTmp.length);
                words = wordsTmp;
            }
            return true;
        }
        else
        {
            // With no rows, load reports an error whose errorLineNum is still -1.
            return false;
        }
    }

    /**
     * @param line
     * @return boolean
     * @Description 处理[om:kugou]
     */
    private boolean doParseWithHead(String line)
    {
        Matcher m = null;
        try
        {
            // 匹配一下行头，有的有次序，有的没有，干脆都判断一遍
            m = headInfoPattern.matcher(line.trim());
            if (m.matches())
            {
                LyricDebug.d("key: " + m.group(1) + "  value: " + m.group(2));
                // A repeated key overwrites the earlier value.
                headers.put(m.group(1), m.group(2));
                return true;
            }
        }
        catch (Exception e)
        {
            LyricDebug.e("match failed: " + e.getMessage() + "  ==>" + "of line: " + line);
            return false;
        }
        return false;
    }

    /**
     * The header value is Base64 JSON with a "version" string and a "content" array; each entry
     * needs "type" and "language", and a missing key throws, ends the loop and returns false.
     */
    private boolean doParseWidthLanguage(String encodeResult){
        if(TextUtils.isEmpty(encodeResult)){return false;}
        String resultStr = new String(Base64.decode(encodeResult.getBytes(),Base64.DEFAULT));
        LyricDebug.d("resultStr: "+resultStr);
        try{
            JSONObject jsonObject = new JSONObject(resultStr);
            LyricDebug.d("version: "+jsonObject.getString("version"));
            JSONArray contents = jsonObject.getJSONArray("content");
            JSONObject content;
            String type;
            for(int i=0;i<contents.length();++i){
                content = contents.getJSONObject(i);

                type = content.getString("type");
                LyricDebug.d("type: "+type+"  language: "+content.getString("language"));
                // Types other than "0" and "1" are ignored, and a later entry of the same type
                // replaces an earlier table.
                switch (type){
                    case "0":
                        transliterationWords = new TransliterationParser().parse(content);
                        break;
                    case "1":
                        translateWords = new TranslationParser().parse(content);
                        break;
                }
            }

            return true;
        }catch (Exception e){
            e.printStackTrace();
            LyricDebug.d(e.getMessage());
        }
        return false;
    }

    /**
     * @param line
     * @return boolean
     * @Description 处理[0,3730]<0,1040,0>最<1040,430,0>后<1470,650,0>的<2120,190,0>晩
     * <2310,100,0>餐
     */
    private boolean doParseWithContent(String line)
    {
        try
        {
            // The line must match contentPattern as a whole; otherwise nothing is stored and
            // rowIndex does not move.
            Matcher  m = this.contentPattern.matcher(line);
            if(!m.matches()){return false;}

            Matcher wordInfoMatcher = wordInfoPattern.matcher(line);
            Matcher lineInfoMatcher = lineInfoPattern.matcher(line);
            int wordCount = 0;
            // Words are counted in a first pass so that the row's arrays can be sized before the
            // second pass fills them.
            while (wordInfoMatcher.find())
            {
                ++wordCount;
            }
            //只能再来一次,java正则不能复用
            wordInfoMatcher.reset();
            // The extra slot holds the sentinel for the end of the last word.
            wordBeginTime[rowIndex] = new long[wordCount + 1];
            wordDelayTime[rowIndex] = new long[wordCount + 1];
            words[rowIndex] = new String[wordCount];

            String key;
            String value;
            for (int j = 0; wordInfoMatcher.find(); j++)
            {
                wordBeginTime[rowIndex][j] = Long.parseLong(wordInfoMatcher.group(1));
                wordDelayTime[rowIndex][j] = Long.parseLong(wordInfoMatcher.group(2));
                words[rowIndex][j] = wordInfoMatcher.group(4);
            }
            //处理最后一个词的截止时间
            wordBeginTime[rowIndex][wordCount] = wordBeginTime[rowIndex][wordCount-1] + wordDelayTime[rowIndex][wordCount-1];
            wordDelayTime[rowIndex][wordCount] = 0;

            // Each "[a,b]" tag found anywhere in the line is applied in turn, so the last one sets
            // the row's values.
            while (lineInfoMatcher.find()){
                key  = lineInfoMatcher.group(1);
                value = lineInfoMatcher.group(2);
                if (!TextUtils.isEmpty(key))
                {
                    rowBeginTime[rowIndex] = Long.parseLong(key);
                    //校正行begintime，不得早于前一行
                    boolean hasPreviousLine = rowIndex>0;//是否有前一行
                    long previousLineBegin = hasPreviousLine?rowBeginTime[rowIndex-1]:0;

                    // A row may not start before the previous one. For example, after
                    // "[5000,2000]", a row tagged "[4000,...]" is moved to 5000 + 2000 = 7000.
                    if(rowBeginTime[rowIndex]<previousLineBegin){
                        rowBeginTime[rowIndex] = hasPreviousLine?previousLineBegin+rowDelayTime[rowIndex-1]:0;
                    }

                }
                if (!TextUtils.isEmpty(value))
                {
                    rowDelayTime[rowIndex] = Long.parseLong(value);
                }
            }
            // The row counts only after all of its fields were written without an exception.
            rowIndex++;

            return true;
        } catch (Exception e)
        {
            LyricDebug.e("match failed: " + e.getMessage() + "  ==>" + "of line: " + line);
            return false;
        }
    }

    @Override
    public LyricInfo load(String resourceLocator)
    {

        byte[] krcContent = null;

        LyricInfo info = new LyricInfo();

        ByteArrayInputStream fileInputStream = null;
        BufferedInputStream bufferedInputStream = null;
        try
        {
            // Flag 0 is Base64.DEFAULT; malformed input throws and is reported through errorInfo.
            byte[] base64Result = android.util.Base64.decode(resourceLocator, 0);
            fileInputStream = new ByteArrayInputStream(base64Result);

            bufferedInputStream = new BufferedInputStream(fileInputStream);
            byte[] header = new byte[4];
            bufferedInputStream.read(header);// 前四个字节是文件类型标识
            String twoCharsAsString = new String(header);
            // The four bytes are compared ignoring case, so "KRC1" is accepted too.
            if ("krc1".equalsIgnoreCase(twoCharsAsString))
            {
                krcContent = new byte[base64Result.length - 4];
                bufferedInputStream.read(krcContent);

                // The key index counts from the first byte after the tag and wraps every 16 bytes.
                for (int i = 0; i < krcContent.length; i++)
                {
                    krcContent[i] ^= LyricConstent.magic[i % 16];
                }

                byte[] resultByte = FlingHelper.decompress(krcContent);
                String stream = new String(resultByte, "UTF-8");

                String krcResult = stream;

                // parse works on this instance's fields, which load then copies into data.
                boolean zan= parse(handleLyricError(krcResult));
                if (zan)
                {
                    LyricData data = new LyricData();
                    data.setLyricType(1);
                    data.setHeaders(headers);
                    data.setRowBeginTime(rowBeginTime);
                    data.setRowDelayTime(rowDelayTime);
                    data.setWords(words);
                    data.setTranslateWords(translateWords);
                    data.setTransliterationWords(transliterationWords);
                    data.setWordBeginTime(wordBeginTime);
                    data.setWordDelayTime(wordDelayTime);

                    info.lyricData = data;
                    info.hasError = false;
                    info.errorLineNum = -1;
                    info.errorLine = null;
                }else{
                    info.lyricData = null;
                    info.hasError = true;
                    info.errorLineNum = this.errorLineNum;
                    info.errorLine = this.errorLine;
                }

            }
            else
            {
                // A wrong tag leaves lyricData null and errorLineNum at its default.
                info.errorInfo = "not a correct krc file";
                info.hasError = true;
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any exception before the end, including from decompression or UTF-8 decoding, is
            // reported here instead of being thrown to the caller.
            info.errorInfo = e.getMessage() + "  -  " + e.toString();
            info.hasError = true;
        }
        finally
        {

            try
            {
                if (null != bufferedInputStream)
                {
                    bufferedInputStream.close();
                }
                if (null != fileInputStream)
                {
                    fileInputStream.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                // A failure while closing overwrites errorInfo but does not change hasError.
                info.errorInfo = e.toString();
            }
        }
        return info;
    }

}
