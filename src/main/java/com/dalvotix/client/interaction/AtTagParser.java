/*
 * Turns stored post text into display text by stripping a fixed set of bracket formatting markup,
 * rewriting each @{{json}}@ user tag as "@name " and each #{{json}}# topic tag as "#title#", and
 * handing the result to ToolUtils.formatHtmlUrl. toDisplayText is the usual entry point: it
 * returns "" for empty input, returns the emoji text when the whole content is a key of the
 * application's emoji map, and otherwise runs formatTagText, which then calls
 * replaceAtAndTopicTags. The static textSizePx is shared by all calls and is set only by
 * toDisplayText, so calling formatTagText first passes 0 on as the text size.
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

public class AtTagParser {
    private static int textSizePx;
    private static final Pattern emojiPattern = Pattern.compile("\\[(\\S+?)\\]");
    /**
     * The reluctant .+? ends each match at the first closing "}}@", so two tags on one line match
     * separately instead of as one long span.
     */
    private static final Pattern atUserPattern = Pattern.compile("@\\{\\{.+?\\}\\}@");
    private static final Pattern topicPattern = Pattern.compile("#\\{\\{.+?\\}\\}#");

    public static String toDisplayText(Context context, String content) {
        // Zero means the size is not computed yet; it is computed once from 18sp and reused
        // afterwards.
        if (textSizePx == 0) textSizePx = ToolUtils.sp2px(context, 18.0f);
        String str = "";
        if (TextUtils.isEmpty(content)) {
            str = "";
        } else if (MyApplication.getInstance().emojiMap.containsKey(content)) {
            CharSequence emoji = MyApplication.getInstance().emojiMap.get(content);
            str = emoji != null ? emoji.toString() : "";
        } else {
            str = formatTagText(context, content).toString();
        }
        return str;
    }

    public static CharSequence formatTagText(Context context, String content) {
        content = content.replace("[/color]", "").replace("[/b]", "").replace("[color=#FF0000]", "").replace("[b]", "").replace("[color=#ff0000]", "").replace("[color=#FF00FF]", "").replace("[url]", "");
        // For example "[smile]" becomes "[smile] " here, so content that is wholly one bracketed
        // token gains a trailing space.
        if (content.startsWith("[") && content.endsWith("]")) content += " ";
        KGLog.d("at_user", content);
        String rawText = content;
        int textSize = textSizePx;
        return AtTagParser.replaceAtAndTopicTags(context, rawText, textSize);
    }

    public static SpannableString replaceAtAndTopicTags(Context context, String rawText, int textSize) {
        Matcher matcher = atUserPattern.matcher(rawText);
        String replaced = new String(rawText);
        while (matcher.find()) {
            String match = matcher.group();
            KGLog.d("at_user", "匹配到一个:" + match);
            // Dropping two characters from each end leaves the inner JSON object, e.g.
            // @{{"id":5,"name":"Ann"}}@ gives {"id":5,"name":"Ann"}, which becomes "@Ann ".
            String userStr = match.substring(2, match.length() - 2);
            KGLog.d("at_user", "转为json:" + userStr);
            try {
                JSONObject json = new JSONObject(userStr);
                User user = new User();
                user.setId(json.optInt("id"));
                user.setName(json.optString("name"));
                // String.replace rewrites every copy of the same tag at once; a tag whose JSON
                // fails to parse is left in the text unchanged.
                replaced = replaced.replace(match, "@" + user.getName() + " ");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        KGLog.d("at_user", "替换掉标签" + replaced);
        // Topic tags are found in rawText but substituted into replaced; this works because the
        // user tags already rewritten never match the topic pattern.
        matcher = topicPattern.matcher(rawText);
        while (matcher.find()) {
            String match = matcher.group();
            KGLog.d("at_user", "匹配到一个:" + match);
            String userStr = match.substring(2, match.length() - 2);
            KGLog.d("at_user", "转为json:" + userStr);
            try {
                JSONObject json = new JSONObject(userStr);
                SubjectDetail detail = new SubjectDetail();
                detail.setID(json.optInt("id"));
                detail.setTitle(json.optString("name"));
                replaced = replaced.replace(match, "#" + detail.getTitle() + "#");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        KGLog.d("at_user", "替换掉标签" + replaced);

        return ToolUtils.formatHtmlUrl(replaced, context);
    }
}
