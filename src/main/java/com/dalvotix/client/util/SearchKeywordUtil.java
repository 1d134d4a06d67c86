/*
 * Highlights every literal occurrence of a search keyword in a string with a colour span. The
 * keyword is regex-escaped and checked for a literal, case-sensitive match against the escaped
 * text. It is then compiled and matched against the original text, so each hit gets its own
 * ForegroundColorSpan.
 */
package com.dalvotix.client.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.zaltatro.framework.component.debug.KGLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 功能：对字符串中的关键字高亮
 */

public class SearchKeywordUtil {

    public static SpannableString matcherSearchTitle(int color, String tvString, String searchName) {
        SpannableString s = new SpannableString(tvString);
        if (searchName != null) {//特殊字符处理
            searchName = escapeExprSpecialWord(searchName);
            // Escaping both sides keeps this contains test consistent with the escaped pattern. An
            // empty keyword skips highlighting and returns the plain string.
            if (escapeExprSpecialWord(tvString).contains(searchName) && !TextUtils.isEmpty(searchName)) {
                try {
                    Pattern p = Pattern.compile(searchName);
                    Matcher m = p.matcher(s);
                    while (m.find()) {
                        int start = m.start();
                        int end = m.end();
                        s.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } catch (Exception e) {
                    KGLog.e(e.toString());
                }
            }
        }
        return s;
    }

    private static String escapeExprSpecialWord(String keyword)
    {
        if (!TextUtils.isEmpty(keyword))
        {
            // Backslash comes first, so the backslashes added for later characters are not escaped
            // again; for example, "a+b" becomes "a\+b".
            String[] fbsArr = { "\\", "$", "(", ")", "*", "+", ".", "[", "]", "?", "^", "{", "}", "|" };
            for (String key : fbsArr)
            {
                if (keyword.contains(key))
                {
                    keyword = keyword.replace(key, "\\" + key);
                }
            }
        }
        return keyword;
    }
}
