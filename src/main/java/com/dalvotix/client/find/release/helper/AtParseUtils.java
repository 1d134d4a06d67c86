package com.dalvotix.client.find.release.helper;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

import com.dalvotix.client.model.User;
import com.dalvotix.client.subject.entity.SubjectDetail;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Reads the "@name" mentions and "#title#" topics out of a dynamic's or post's text.
 */
public class AtParseUtils {
    private static final int MENTION_COLOR = Color.parseColor("#3CB371");

    /**
     * Drops from subjects every topic whose "#title#" is no longer in the text and, when
     * pruneUsers is set, from atUsers every user whose "@name" is no longer in it. Returns the
     * text (index 0), the ids of the users still mentioned joined with commas (index 1) and the
     * ids of the topics still named joined with commas (index 2); an empty list gives "".
     */
    public static String[] parseAtAndTopics(String content, ArrayList<User> atUsers,
                                            ArrayList<SubjectDetail> subjects, boolean pruneUsers) {
        String text = content == null ? "" : content;
        StringBuilder userIds = new StringBuilder();
        if (atUsers != null) {
            Iterator<User> it = atUsers.iterator();
            while (it.hasNext()) {
                User user = it.next();
                if (user == null || TextUtils.isEmpty(user.getName()) || !text.contains("@" + user.getName())) {
                    if (pruneUsers) {
                        it.remove();
                    }
                    continue;
                }
                if (userIds.length() > 0) {
                    userIds.append(",");
                }
                userIds.append(user.getId());
            }
        }
        StringBuilder topicIds = new StringBuilder();
        if (subjects != null) {
            Iterator<SubjectDetail> it = subjects.iterator();
            while (it.hasNext()) {
                SubjectDetail subject = it.next();
                if (subject == null || TextUtils.isEmpty(subject.getTitle()) || !text.contains("#" + subject.getTitle() + "#")) {
                    it.remove();
                    continue;
                }
                if (topicIds.length() > 0) {
                    topicIds.append(",");
                }
                topicIds.append(subject.getID());
            }
        }
        return new String[]{text, userIds.toString(), topicIds.toString()};
    }

    /**
     * Appends text to the edit box with each "@name" of atUsers and each "#title#" of subjects
     * coloured, so a forwarded text shows its mentions and topics as the author wrote them.
     */
    public static void renderTopicMentions(String text, EditText editText,
                                           ArrayList<SubjectDetail> subjects, ArrayList<User> atUsers) {
        if (editText == null || TextUtils.isEmpty(text)) {
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        if (atUsers != null) {
            for (User user : atUsers) {
                if (user != null && !TextUtils.isEmpty(user.getName())) {
                    colour(builder, text, "@" + user.getName());
                }
            }
        }
        if (subjects != null) {
            for (SubjectDetail subject : subjects) {
                if (subject != null && !TextUtils.isEmpty(subject.getTitle())) {
                    colour(builder, text, "#" + subject.getTitle() + "#");
                }
            }
        }
        editText.append(builder);
    }

    private static void colour(SpannableStringBuilder builder, String text, String token) {
        int from = text.indexOf(token);
        while (from >= 0) {
            builder.setSpan(new ForegroundColorSpan(MENTION_COLOR), from, from + token.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = text.indexOf(token, from + token.length());
        }
    }
}
