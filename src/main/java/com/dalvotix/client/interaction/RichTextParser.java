/*
 * Turns raw post text into display text. It strips a fixed set of bold, color and url tags. It
 * then replaces mention tokens "@{{json}}@" with "@name " and topic tokens "#{{json}}#" with
 * "#title#", and hands the result to ToolUtils.formatHtmlUrl. parseText returns early for empty
 * text and for text that is exactly an emoji key. The static textSize is set on the first
 * parseText call and is read by cleanAndFormat.
 */
package com.dalvotix.client.interaction;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.model.User;
import com.dalvotix.client.subject.entity.SubjectDetail;
import com.dalvotix.client.util.ToolUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RichTextParser {

    private static final Pattern emojiPattern = Pattern.compile("\\[(\\S+?)\\]");
    /**
     * The lazy ".+?" stops at the first closing "}}@", so two mentions in one text match
     * separately.
     */
    private static final Pattern atUserPattern = Pattern.compile("@\\{\\{.+?\\}\\}@");
    private static final Pattern topicPattern = Pattern.compile("#\\{\\{.+?\\}\\}#");
    /**
     * Set once from 18sp using the first context given. cleanAndFormat called before any parseText
     * passes 0.
     */
    private static int textSize;

    public static String parseText(Context context, String text) {
        if (textSize == 0) textSize = ToolUtils.sp2px(context, 18);

        if (TextUtils.isEmpty(text)) {
            return "";
        }

        // Only an exact whole-text match counts. A key inside longer text goes through the normal
        // formatting path.
        if (MyApplication.getInstance().emojiMap.containsKey(text)) {
            CharSequence cs = MyApplication.getInstance().emojiMap.get(text);
            return cs != null ? cs.toString() : "";
        }
        return cleanAndFormat(context, text).toString();
    }

    public static CharSequence cleanAndFormat(Context context, String input) {
        // Only these exact spellings are removed. The red color appears in both letter cases
        // because replace is case-sensitive.
        input = input.replace("[/color]", "");
        input = input.replace("[/b]", "");
        input = input.replace("[color=#FF0000]", "");
        input = input.replace("[b]", "");
        input = input.replace("[color=#ff0000]", "");
        input = input.replace("[color=#FF00FF]", "");
        input = input.replace("[url]", "");
        // Text that starts with "[" and ends with "]", such as "[smile]", gets a trailing space.
        if (input.startsWith("[") && input.endsWith("]")) {
            input += " ";
        }
        KGLog.d("at_user", input);
        return RichTextParser.formatRichText(context, input, textSize);
    }

    public static SpannableString formatRichText(Context context, String chatContent, int textSize) {
        Matcher m = atUserPattern.matcher(chatContent);
        // Matching runs on the untouched chatContent while replacements go to this copy, so
        // replacing does not move the matcher's positions.
        String orginMsg = new String(chatContent);
        while (m.find()) {
            String group = m.group();
            KGLog.d("at_user", "匹配到一个:" + group);
            // Cutting two characters from each end leaves a JSON object. For example,
            // "@{{"id":5,"name":"Ann"}}@" becomes {"id":5,"name":"Ann"} and then "@Ann ".
            group = group.substring(2, group.length() - 2);
            KGLog.d("at_user", "转为json:" + group);

            try {
                JSONObject object = new JSONObject(group);
                User userModel = new User();
                userModel.setId(object.optInt("id"));
                userModel.setName(object.optString("name"));

                // replace changes every copy of the same token at once, so a repeated mention is
                // already gone when its later match comes up.
                orginMsg = orginMsg.replace(m.group(), "@" + userModel.getName() + " ");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        KGLog.d("at_user", "替换掉标签" + orginMsg);
        // The topic pass matches on the original text too. Its "#{{" delimiters differ from the
        // mention delimiters, so the two passes do not collide.
        m = topicPattern.matcher(chatContent);
        while (m.find()) {
            String group = m.group();
            KGLog.d("at_user", "匹配到一个:" + m.group());
            group = group.substring(2, group.length() - 2);
            KGLog.d("at_user", "转为json:" + group);

            try {
                JSONObject object = new JSONObject(group);
                SubjectDetail topicModel = new SubjectDetail();
                topicModel.setID(object.optInt("id"));
                topicModel.setTitle(object.optString("name"));

                // A topic becomes "#title#" with no trailing space, unlike a mention.
                orginMsg = orginMsg.replace(m.group(), "#" + topicModel.getTitle() + "#");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        KGLog.d("at_user", "替换掉标签" + orginMsg);

        return ToolUtils.formatHtmlUrl(orginMsg, context);
    }
}
