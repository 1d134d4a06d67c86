/*
 * Turns the "lyricContent" array of one language entry into a table of strings with one inner
 * array of words per row. A missing "lyricContent" throws JSONException, which KrcLoader catches
 * and only logs, so the lyric then loads without a translation.
 */
package com.zaltatro.framework.lyric.loader.language;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析 krc 头 language 中一种语言的内容（翻译）：
 * "lyricContent" 为按行排列的数组，每行是该行各词的字符串数组。
 */
public class TranslationParser {
    public String[][] parse(JSONObject content) throws JSONException {
        JSONArray rows = content.getJSONArray("lyricContent");
        String[][] result = new String[rows.length()][];
        for (int i = 0; i < rows.length(); i++) {
            // A row that is not an array becomes a one-word row holding its string value.
            JSONArray row = rows.optJSONArray(i);
            if (row == null) {
                result[i] = new String[]{rows.optString(i)};
                continue;
            }
            result[i] = new String[row.length()];
            for (int j = 0; j < row.length(); j++) {
                result[i][j] = row.optString(j);
            }
        }
        return result;
    }
}
