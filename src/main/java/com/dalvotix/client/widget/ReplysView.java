/*
 * Renders comment and reply text in a text view. Each setter builds a SpannableString in which
 * user names, reply labels, @-mentions and #topic# tags become colored or clickable spans, short
 * bracketed tags become emoji images, and web URLs become links. Most setters follow one path:
 * build a cache key from the content and ids, return early if findCachedText has already shown a
 * cached result from the application-wide emojiMap, and otherwise call a build* method, show the
 * result with setTextSafe and store it with cacheAndShow. Touches are consumed only while the
 * shared ClickableSpanMovement reports a pressed span, and topic clicks use the callback and
 * PathInfo set on this view.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalratia.wsing.base.contract.PathInfo;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.community.entity.CmyCommentEntity;
import com.dalvotix.client.live.rank.DankuTextUtil;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Related;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.model.User;
import com.dalvotix.client.subject.SubjectDetailActivity;
import com.dalvotix.client.subject.entity.SubjectDetail;
import com.dalvotix.client.ums.SourcePathHelper;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.KGLinkify;
import com.dalvotix.client.util.ToolUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplysView extends MyTextView2 {
    /**
     * Lazy match of non-whitespace text inside square brackets, such as "[smile]". Every match is
     * a candidate for an emoji image in applyEmojiSpans and buildEmojiText.
     */
    public static final Pattern EMOJI_PATTERN = Pattern.compile("\\[(\\S+?)\\]");
    /**
     * Matches structured mentions of the form @{{...}}@. The lazy quantifier makes two mentions on
     * one line match separately instead of as one long tag.
     */
    public static final Pattern AT_USER_PATTERN = Pattern.compile("@\\{\\{.+?\\}\\}@");
    /**
     * Matches structured topic tags of the form #{{...}}#, which buildTagSpannable turns into
     * "#title#".
     */
    public static final Pattern SUBJECT_TAG_PATTERN = Pattern.compile("#\\{\\{.+?\\}\\}#");
    /**
     * Pixel height passed to DankuTextUtil for every emoji image. It is set once in initMovement.
     */
    private int spanHeight;
    /**
     * Optional listener that SubjectSpan notifies before it opens the topic page. It may stay
     * null.
     */
    private OnJumpToSubjectListener jumpToSubjectCallback;

    private Resources resources;


    public ReplysView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMovement();
    }

    private void initMovement() {
        // 18sp converted to pixels, so emoji images scale with the user's font-size setting just
        // as the text does.
        spanHeight = ToolUtils.sp2px(getContext(), 18.0f);
        // Without this movement method the ClickableSpans would draw but never receive clicks.
        // onTouchEvent also relies on this same shared instance.
        this.setMovementMethod(ClickableSpanMovement.getInstance());
        resources = getContext().getResources();
        // Keeps the view from taking the pressed state of its parent, so its own selector
        // background reacts only to its own touches.
        setDuplicateParentStateEnabled(false);
        // getId() already holds the id from the layout attributes here. A view with the belong_msg
        // id keeps its layout background instead of the replys_select selector.
        if(getId()!=R.id.belong_msg){
            this.setBackgroundResource(R.drawable.replys_select);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The super call lets the text view and its movement method track the touch on spans.
        // Returning false when no span is pressed lets the parent row handle the touch, for
        // example a row click.
        super.onTouchEvent(event);
        return ClickableSpanMovement.getInstance().hasPressedSpan();
    }

    public void setJumpToSubjectCallback(OnJumpToSubjectListener jumpToSubjectCallback) {
        this.jumpToSubjectCallback = jumpToSubjectCallback;
    }

    public interface OnJumpToSubjectListener {
        void onSubjectClick(SubjectDetail subject);
    }

    public int getSpanHeight() {
        return spanHeight;
    }


    public void setReplyComment(Replys reply, Comments comments) {

        if (reply == null || reply.getContent() == null) {
            return;
        }

        // The key joins the parent comment's content with the reply id, so identical reply text
        // under different comments or replies is cached separately.
        String replyText = comments.getContent() + reply.getId();

        // On a cache hit findCachedText has already put the cached text on this view, so nothing
        // is left to do.
        CharSequence cachedText = findCachedText(replyText, this);
        if (cachedText != null) {
            return;
        }

        // A missing reply user gives an empty toName, which makes buildReplyText skip the " 回复"
        // label and its spans. The leading space in toName becomes part of the clickable target
        // name.
        CharSequence text = buildReplyText(getContext(),
                reply.getUser().getName(),
                reply.getReplyUser() != null ? " " + reply.getReplyUser().getName() : "",
                "：" + reply.getContent(),
                reply.getUser(), reply.getReplyUser());

        setTextSafe(text, text.toString());
        // The text is already shown by setTextSafe, so on the normal miss path this call only
        // stores it under replyText.
        cacheAndShow(replyText, text, this);
    }

    public void setCmyCommentDetailText(CmyCommentEntity entity) {

        if (entity == null || entity.getContent() == null) {
            return;
        }

        // The "detail" suffix keeps this quoted layout apart from the setCmyCommentText layout of
        // the same comment, whose key lacks the suffix.
        String replyText = entity.getContent() + entity.getComment_id() + "detail";

        CharSequence cachedText = findCachedText(replyText, this);
        if (cachedText != null) return;

        CharSequence text = buildQuotedText(getContext(),
                entity.getTo_nickname(),
                entity.getContent(),
                entity.getFrom_user_id(),
                entity.getTo_user_id());

        setTextSafe(text, text.toString());
        cacheAndShow(replyText, text, this);
    }


    public void setCmyCommentText(CmyCommentEntity entity) {

        if (entity == null || entity.getContent() == null) {
            return;
        }

        String replyText = entity.getContent() + entity.getComment_id();

        CharSequence cachedText = findCachedText(replyText, this);
        if (cachedText != null) return;

        // An empty from-name makes buildReplyTextByIds drop the separating space, and the target
        // is kept only when its trimmed name is non-blank and its id is non-zero.
        CharSequence text = buildReplyTextByIds(getContext(),
                TextUtils.isEmpty(entity.getFrom_nickname()) ? "" : entity.getFrom_nickname(),
                " " + entity.getTo_nickname(),
                "：" + entity.getContent(),
                entity.getFrom_user_id(),
                entity.getTo_user_id());

        setTextSafe(text, text.toString());
        cacheAndShow(replyText, text, this);
    }


    /**
     * replyText is both the cache key and the body shown after the " 回复我:" label.
     */
    public void setReplyText(String replyText) {
        if (TextUtils.isEmpty(replyText)) {
            return;
        }

        CharSequence cachedText = findCachedText(replyText, this);

        if (cachedText != null) return;

        CharSequence text = buildSelfReplyText(getContext(), replyText);

        setTextSafe(text, text.toString());
        cacheAndShow(replyText, text, this);
    }

    public void setReplyTextNoMe(String replyText) {
        if (TextUtils.isEmpty(replyText)) {
            return;
        }

        CharSequence cachedText = findCachedText(replyText, this);

        if (cachedText != null) return;

        // The same string is the cache key in setReplyText and here. Whichever layout is cached
        // first for a given string is the one both methods show.
        CharSequence text = buildPlainText(getContext(), replyText);

        setTextSafe(text, text.toString());
        cacheAndShow(replyText, text, this);
    }

    public void setRepliedText(String repliedUserName, String repliedText) {
        if (TextUtils.isEmpty(repliedText)) {
            return;
        }

        // "回复了" + name + ":" is colored as a whole. This label is not cached, and setText replaces
        // any earlier text before the styled body is appended.
        String replyName = "回复了" + repliedUserName + ":";
        SpannableString replyNameSpan = SpannableString.valueOf(replyName);
        replyNameSpan.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_t3)),
                0, replyName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        setText(replyNameSpan);

        appendText(buildStyledText(repliedText));
    }

    public void setReplyTo(Replys reply, int userId) {
        if (TextUtils.isEmpty(reply.getContent())) {
            return;
        }

        // Both labels below are colored along their full length. For " 回复我:" that is 5 characters
        // (0 to 5). For name "Bo", " 回复Bo:" is 6 characters, and the code gives 4 + 2 = 6.
        if (userId == reply.getReplyUser().getId()) {
            String replyName = " 回复我:";
            SpannableString replyNameSpan = SpannableString.valueOf(replyName);
            replyNameSpan.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_t3)),
                    0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(replyNameSpan);
        } else {
            String toPerson = " 回复" + reply.getReplyUser().getName() + ":";
            SpannableString replyNameSpan = SpannableString.valueOf(toPerson);
            replyNameSpan.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_t3)),
                    0, 4 + reply.getReplyUser().getName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(replyNameSpan);
        }

        // The body goes through buildStyledText, so it gets tag stripping, emoji images and links,
        // but it is not cached.
        appendText(buildStyledText(reply.getContent()));
    }


    /**
     * The raw content string is the cache key, so the same content shows the same cached spans
     * wherever it appears.
     */
    public void setContentText(String contentText) {
        if (TextUtils.isEmpty(contentText)) {
            return;
        }

        CharSequence cachedText = findCachedText(contentText, this);

        if (cachedText != null) {
            return;
        }

        CharSequence text = buildStyledTextWithContext(getContext(), contentText);

        setTextSafe(text, text.toString());
        cacheAndShow(contentText, text, this);
    }

    public void setRelatedReply(Replys replys, Related related) {
        if (replys.getContent() == null) {
            return;
        }
        // replyState 1 uses the simple "name：content" layout, keyed by the author id and the
        // content, with no reply target.
        if(replys.getReplyState()==1){

            String replyText = replys.getUser().getId() + replys.getContent();
            CharSequence cachedText = findCachedText(replyText, this);

            if (cachedText != null) return;

            CharSequence text = buildUserReplyText(getContext(),replys.getUser(),"："+replys.getContent(),"");
            setTextSafe(text, text.toString());
            cacheAndShow(replyText, text, this);
            return;
        }

        String replyText;
        // The key prefers the related item's newest reply content when present and falls back to
        // the related item's own content. The ids make it unique per reply.
        if(related.getNewReplys()!=null && related.getNewReplys().getContent()!=null){
            replyText = related.getNewReplys().getContent() + replys.getId() + related.getId();
        }else{
            replyText = related.getContent() + replys.getId();
        }
        CharSequence cachedText = findCachedText(replyText, this);

        if (cachedText != null) return;

        CharSequence text = buildReplyText(getContext(),
                replys.getUser().getName(),
                " " + replys.getReplyUser().getName(),
                "：" + replys.getContent(),
                replys.getUser(), replys.getReplyUser());

        setTextSafe(text, text.toString());
        cacheAndShow(replyText, text, this);
    }


    public CharSequence buildContentText(String contentText) {
        //超链击
        this.setMovementMethod(ClickableSpanMovement.getInstance());


        if (TextUtils.isEmpty(contentText)) {
            setText("");
            return "";
        }

        // Goes through buildAtText so that @{{...}}@ and #{{...}}# tags become clickable "@name "
        // and "#title#" spans, unlike the plain content setters.
        CharSequence text = buildAtText(getContext(), contentText);
        setTextSafe(text, text.toString());
        cacheAndShow(contentText, text, this);
        return text;
    }

    public String getPlainEmojiText(String textWithTag) {
        if (TextUtils.isEmpty(textWithTag)) return "";
        if (MyApplication.getInstance().emojiMap.containsKey(textWithTag)) {
            CharSequence cachedText = MyApplication.getInstance().emojiMap.get(textWithTag);
            return cachedText != null ? cachedText.toString() : "";
        } else {
            CharSequence text = buildAtText(getContext(), textWithTag);
            return text.toString();
        }
    }


    /**
     * Layout is fromName + " 回复" + toName + content. Example: "Ann", " Bo", "：hi" gives "Ann 回复
     * Bo：hi", with the Ann click span at 0–3, the colored " 回复" at 3–6, the Bo click span at 6–9
     * and the colored "：" at 9–10.
     */
    public CharSequence buildReplyText(Context context, String fromName, String toName, String content, User FromUser, User toUser) {

        boolean hasTo = !TextUtils.isEmpty(toName);
        // The replace calls bind only to content, so fromName and toName keep their lengths and
        // the span offsets below stay correct.
        String text = fromName + (hasTo ? (" 回复" + toName) : "") + content
                .replace("[/color]", "").replace("[/b]", "").replace("[color=#FF0000]", "").replace("[b]", "")
                .replace("[color=#ff0000]", "")
                .replace("[color=#FF00FF]", "")
                .replace("[url]", "").replace("[/url]", "");//过滤url标签
        // When the whole string starts with "[" and ends with "]", a space is added, so the text
        // no longer ends on the bracket.
        if (text.startsWith("[") && text.endsWith("]")) {
            text += " ";
        }

        KGLog.d("lc", "convertNormalStringToSpannableString");
        SpannableString ss = SpannableString.valueOf(text);
        ss.setSpan(new UserClickSpan(FromUser), 0, fromName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (hasTo) {
            ss.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_t3)),
                    fromName.length(), fromName.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_t3)),
                    fromName.length() + 3 + toName.length(), fromName.length() + 3 + toName.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new UserClickSpan(toUser), fromName.length() + 3, fromName.length() + 3 + toName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return applyEmojiSpans(context, ss, spanHeight);

    }


    /**
     * Example from setCmyCommentText with "Ann", " Bo", "：hi" and ids 7 and 9: "Ann  回复 Bo：hi".
     * Ann is clickable at 0–3, b at 3–4, the colored " 回复" at 4–7, Bo clickable at 7–10 and the
     * colored "：" at 10–11. When hasTo is false, rep and toName are empty and the later spans have
     * zero length.
     */
    public CharSequence buildReplyTextByIds(Context context, String fromName, String toName, String content, int fromUserId, int toUserId) {
        boolean hasTo = !TextUtils.isEmpty(toName.trim()) && toUserId != 0;
        toName = hasTo ? toName : "";
        String rep = hasTo ? " 回复" : "";
        // b is a space only when fromName is non-empty; setReply passes "", so there no gap
        // follows the name. The span offsets below count b either way.
        String b = !TextUtils.isEmpty(fromName) ? " " : "";
        String text = fromName
                + b
                + rep
                + toName
                + content
                .replace("[/color]", "").replace("[/b]", "").replace("[color=#FF0000]", "").replace("[b]", "")
                .replace("[color=#ff0000]", "")
                .replace("[color=#FF00FF]", "")
                .replace("[url]", "").replace("[/url]", "");//过滤url标签
        if (text.startsWith("[") && text.endsWith("]")) {
            text += " ";
        }
        SpannableString ss = SpannableString.valueOf(text);
        ss.setSpan(new UserClickSpan(fromUserId), 0, fromName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_t3)),
                fromName.length() + b.length(), fromName.length() + b.length() + rep.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_t3)),
                fromName.length() + b.length() + rep.length() + toName.length(), fromName.length() + b.length() + rep.length() + toName.length() + (content.startsWith("：") ? 1 : 0), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The target span starts at the space that toName carries, so that space is part of the
        // click area as well.
        ss.setSpan(new UserClickSpan(toUserId), fromName.length() + b.length() + rep.length(), fromName.length() + b.length() + rep.length() + toName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return applyEmojiSpans(context, ss, spanHeight);
    }


    /**
     * With a usable target the text is "回复" + toName + "：" + content. For "Bo" that is "回复Bo：hi":
     * "回复" is colored at 0–2, Bo is clickable at 2–4 and "：" is colored at 4–5. Otherwise only the
     * stripped content is shown, with no name spans.
     */
    public CharSequence buildQuotedText(Context context, String toName, String content, int fromUserId, int toUserId) {
        String fromName = "", toLabel = "";
        // The target counts only when the name is non-blank after trimming and the id is non-zero.
        // fromName here holds the target's name.
        if (toName != null && !TextUtils.isEmpty(toName.trim()) && toUserId != 0) {
            fromName = toName;
            toLabel = "回复";
        }

        String text;
        if (!TextUtils.isEmpty(toLabel)) {
            text = toLabel
                    + fromName
                    + "："
                    + content
                    .replace("[/color]", "").replace("[/b]", "").replace("[color=#FF0000]", "").replace("[b]", "")
                    .replace("[color=#ff0000]", "")
                    .replace("[color=#FF00FF]", "")
                    .replace("[url]", "").replace("[/url]", "");
        } else {
            text = content
                    .replace("[/color]", "").replace("[/b]", "").replace("[color=#FF0000]", "").replace("[b]", "")
                    .replace("[color=#ff0000]", "")
                    .replace("[color=#FF00FF]", "")
                    .replace("[url]", "").replace("[/url]", "");
        }


        if (text.startsWith("[") && text.endsWith("]")) {
            text += " ";
        }


        SpannableString ss = SpannableString.valueOf(text);
        if (toLabel.length() > 0)
            ss.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_t1)),
                    0, toLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Only true when a label and name were added, so the colon span never indexes into plain
        // content.
        if (toLabel.length() + fromName.length() > 0) {
            ss.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_t1)),
                    toLabel.length() + fromName.length(),
                    toLabel.length() + fromName.length() + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            ss.setSpan(new UserClickSpan(toUserId), toLabel.length(), toLabel.length() + fromName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return applyEmojiSpans(context, ss, spanHeight);

    }


    public CharSequence buildSelfReplyText(Context context, String replyText) {
        // The prefix " 回复我:" is 5 characters: a space, 回, 复, 我 and ":". The fixed 0–5 span below
        // colors exactly this label.
        String text = " 回复我:" + replyText
                .replace("[/color]", "").replace("[/b]", "").replace("[color=#FF0000]", "").replace("[b]", "")
                .replace("[color=#ff0000]", "")
                .replace("[color=#FF00FF]", "")
                .replace("[url]", "").replace("[/url]", "");//过滤url标签
        if (text.startsWith("[") && text.endsWith("]")) {
            text += " ";
        }

        SpannableString ss = SpannableString.valueOf(text);
        ss.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_t3)),
                0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return applyEmojiSpans(context, ss, spanHeight);

    }

    public CharSequence buildPlainText(Context context, String replyText) {
        String text = replyText
                .replace("[/color]", "").replace("[/b]", "").replace("[color=#FF0000]", "").replace("[b]", "")
                .replace("[color=#ff0000]", "")
                .replace("[color=#FF00FF]", "")
                .replace("[url]", "").replace("[/url]", "");//过滤url标签
        if (text.startsWith("[") && text.endsWith("]")) {
            text += " ";
        }

        SpannableString ss = SpannableString.valueOf(text);
        return applyEmojiSpans(context, ss, spanHeight);

    }


    /**
     * Same stripping as buildPlainText, but it always uses the view's own context for the emoji
     * images.
     */
    public CharSequence buildStyledText(String replyText) {
        String text = replyText
                .replace("[/color]", "").replace("[/b]", "").replace("[color=#FF0000]", "").replace("[b]", "")
                .replace("[color=#ff0000]", "")
                .replace("[color=#FF00FF]", "")
                .replace("[url]", "").replace("[/url]", "");//过滤url标签
        if (text.startsWith("[") && text.endsWith("]")) {
            text += " ";
        }

        SpannableString ss = SpannableString.valueOf(text);
        return applyEmojiSpans(getContext(), ss, spanHeight);
    }

    public CharSequence buildStyledTextWithContext(Context context, String replyText) {
        String text = replyText
                .replace("[/color]", "").replace("[/b]", "").replace("[color=#FF0000]", "").replace("[b]", "")
                .replace("[color=#ff0000]", "")
                .replace("[color=#FF00FF]", "")
                .replace("[url]", "").replace("[/url]", "");//过滤url标签
        if (text.startsWith("[") && text.endsWith("]")) {
            text += " ";
        }

        SpannableString ss = SpannableString.valueOf(text);
        return applyEmojiSpans(context, ss, spanHeight);
    }

    /**
     * Strips the same markup as the other builders except the closing url tag, then hands off to
     * buildEmojiText, which also resolves @ and # tags.
     */
    public CharSequence buildAtText(Context context, String contentText) {
        String text = contentText
                .replace("[/color]", "").replace("[/b]", "").replace("[color=#FF0000]", "").replace("[b]", "")
                .replace("[color=#ff0000]", "")
                .replace("[color=#FF00FF]", "")
                .replace("[url]", "");
        if (text.startsWith("[") && text.endsWith("]")) {
            text += " ";
        }

        KGLog.d("at_user", text);
        return buildEmojiText(context, text, spanHeight);

    }


    /**
     * Text is name + replyBody + content. The single character after the name is colored, which is
     * the "：" that setRelatedReply puts at the front of replyText, and a non-empty content gets
     * the reply-username color.
     */
    public CharSequence buildUserReplyText(Context context, User fromUser, String replyText, String content) {
        String fromName = fromUser.getName();
        String replyBody = replyText
                .replace("[/color]", "").replace("[/b]", "").replace("[color=#FF0000]", "").replace("[b]", "")
                .replace("[color=#FF00FF]", "")
                .replace("[url]", "").replace("[/url]", "")
                .replace("[color=#ff0000]", "");
        String text = fromName + replyBody + content;

        SpannableString ss = SpannableString.valueOf(text);
        ss.setSpan(new UserClickSpan(fromUser), 0, fromName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_t3)),
                fromName.length(), fromName.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (content != null && content.length() > 0)
            ss.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_comment_reply_username)),
                    fromName.length() + replyBody.length() , fromName.length() + replyBody.length() + content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return applyEmojiSpans(context, ss, spanHeight);
    }

    /**
     * Only a key with a non-null cached value is shown on the view. A missing key or one mapped to
     * null yields null. Because the cache is application-wide and its spans are inner-class
     * instances, cached spans keep using the context, callback and PathInfo of the view that built
     * them.
     */
    public static CharSequence findCachedText(String textWithTag, ReplysView replysView) {
        CharSequence cachedText;
        if (MyApplication.getInstance().emojiMap.containsKey(textWithTag)) {
            cachedText = MyApplication.getInstance().emojiMap.get(textWithTag);
            if (cachedText != null) {
                replysView.setTextSafe(cachedText, cachedText.toString());
            }
        } else {
            cachedText = null;
        }
        return cachedText;
    }

    /**
     * Setters call this after a miss, so it normally stores styledText under the key. If a
     * non-null entry has appeared, that entry is shown instead and the new text is dropped, so the
     * first cached layout for a key wins.
     */
    public static void cacheAndShow(String text, CharSequence styledText, ReplysView replysView) {
        CharSequence cachedText = findCachedText(text, replysView);
        if (cachedText != null) {
            replysView.setTextSafe(cachedText, cachedText.toString());
        } else {
            if (MyApplication.getInstance().emojiMap.containsKey(text)) {
                MyApplication.getInstance().emojiMap.remove(text);
            }
            MyApplication.getInstance().emojiMap.put(text, styledText);
        }
    }

    /**
     * Marks the given spannable in place and returns the same object. The extra span is set over
     * the full length before emoji and link spans are added.
     */
    public static SpannableString applyEmojiSpans(final Context context,
                                                  final SpannableString spannable, int spanHeight) {
        spannable.setSpan(131072, 0,
                spannable.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        Matcher matcher = EMOJI_PATTERN.matcher(spannable);
        while (matcher.find()) {
            String emojiText = matcher.group(0);
            int start = matcher.start();
            int end = matcher.end();

            // 只把短标签换成表情图片
            if (end - start >= 8) {
                continue;
            }

            ImageSpan imageSpan = DankuTextUtil.getExpressionSpan(context, spanHeight, emojiText);
            // getExpressionSpan returns null for a tag it doesn't know, and the bracket text then
            // stays visible.
            if (imageSpan != null) {
                spannable.setSpan(imageSpan, start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // Web links are added last, after the emoji image spans.
        KGLinkify.addLinks(spannable, Linkify.WEB_URLS);
        return spannable;
    }

    public SpannableString buildEmojiText(final Context context, String contentText, int spanHeight) {
        // The tag pass runs first, so emoji and link matching see the resolved "@name " and
        // "#title#" text instead of the raw JSON tags.
        SpannableString spannable = buildTagSpannable(context, contentText);

        Matcher matcher = EMOJI_PATTERN.matcher(spannable);
        while (matcher.find()) {
            String emojiText = matcher.group(0);
            int start = matcher.start();
            int end = matcher.end();
            // 只把短标签换成表情图片
            if (end - start >= 8) {
                continue;
            }

            ImageSpan imageSpan = DankuTextUtil.getExpressionSpan(context, spanHeight, emojiText);
            if (imageSpan != null) {
                spannable.setSpan(imageSpan, start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        KGLinkify.addLinks(spannable, Linkify.WEB_URLS);
        return spannable;
    }

    /**
     * Both tag loops read the original contentText but edit temp. Replacing a tag string replaces
     * all copies of it, and the display text maps to its parsed User or SubjectDetail for the span
     * pass below.
     */
    private SpannableString buildTagSpannable(Context context, String contentText) {
        Matcher matcher;

        matcher = AT_USER_PATTERN.matcher(contentText);

        String temp = new String(contentText);
        Map<String, User> users = new HashMap<>();
        while (matcher.find()) {
            String tag = matcher.group();
            KGLog.d("at_user", "匹配到一个:" + tag);
            // Cutting two characters from each end of "@{{...}}@" keeps one brace on each side,
            // which leaves a JSON object. For example, @{{"id":5,"name":"Bo"}}@ becomes
            // {"id":5,"name":"Bo"} and then "@Bo ".
            String jsonStr = tag.substring(2, tag.length() - 2);
            KGLog.d("at_user", "转为json:" + jsonStr);
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                User user = new User();
                user.setId(jsonObject.optInt("id"));
                user.setName(jsonObject.optString("name"));
                String atText = "@" + user.getName() + " ";
                temp = temp.replace(tag, atText);
                users.put(atText, user);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        KGLog.d("at_user", "替换掉标签" + temp);
        KGLog.d("at_user", "@个数:" + users.size());

        //话题
        Matcher matcherSubject;
        matcherSubject = SUBJECT_TAG_PATTERN.matcher(contentText);
        Map<String, SubjectDetail> subjects = new HashMap<>();
        while (matcherSubject.find()) {
            String subjectTag = matcherSubject.group();
            KGLog.d("subject_tag", "匹配到一个:" + subjectTag);
            String jsonStr = subjectTag.substring(2, subjectTag.length() - 2);
            KGLog.d("subject_tag", "转为json:" + jsonStr);
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                SubjectDetail subjectDetail = new SubjectDetail();
                subjectDetail.setID(jsonObject.optInt("id"));
                subjectDetail.setTitle(jsonObject.optString("name"));
                String subjectText = "#" + subjectDetail.getTitle() + "#";
                temp = temp.replace(subjectTag, subjectText);
                subjects.put(subjectText, subjectDetail);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        // Span offsets below are found by searching temp. They line up with the spannable only
        // where the HTML conversion kept the text positions. A match that runs past the
        // spannable's end returns early, and any keys not yet handled get no span.
        SpannableString spannable = ToolUtils.formatHtmlUrl(temp, context);//兼容html
        for (String key : users.keySet()) {
            Pattern pattern = Pattern.compile(Pattern.quote(key));
            Matcher userMatcher = pattern.matcher(temp);
            while (userMatcher.find()) {
                int start = userMatcher.start();
                int end = userMatcher.end();
                if (start <= spannable.length() && end <= spannable.length()) {
                    spannable.setSpan(new UserSpan(users.get(key)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    return spannable;
                }
            }
        }
        for (String key : subjects.keySet()) {
            Pattern pattern = Pattern.compile(Pattern.quote(key));
            Matcher userMatcher = pattern.matcher(temp);
            while (userMatcher.find()) {
                int start = userMatcher.start();
                int end = userMatcher.end();
                if (start <= spannable.length() && end <= spannable.length()) {
                    spannable.setSpan(new SubjectSpan(subjects.get(key)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    return spannable;
                }
            }
        }


        return spannable;
    }

    public void setReply(Replys reply) {

        if (reply == null || reply.getContent() == null) {
            return;
        }

        // This key joins the content with the parent comment id instead of the reply id.
        String replyText = reply.getContent() + reply.getCommentId();

        CharSequence cachedText = findCachedText(replyText, this);
        if (cachedText != null) {
            return;
        }

        // An empty from-name and the id -1 leave only the reply target clickable. Without a reply
        // user, toUserId is 0, so hasTo is false and no label or colon is added.
        CharSequence text = buildReplyTextByIds(getContext(),
                "",
                reply.getReplyUser() != null ? " " + reply.getReplyUser().getName() : "",
                reply.getReplyUser() != null ? "：" + reply.getContent() : reply.getContent(),
                -1, reply.getReplyUser() != null ? reply.getReplyUser().getId() : 0);

        setTextSafe(text, text.toString());
        cacheAndShow(replyText, text, this);
    }


    /**
     * A span for a clickable user name, built either from a User or from a bare id. The User takes
     * precedence when both could apply.
     */
    public class UserClickSpan extends ClickableSpan {

        private User user;
        private int userId;

        public UserClickSpan(User user) {
            this.user = user;
        }

        public UserClickSpan(int userId) {
            this.userId = userId;
        }

        @Override
        public void onClick(View widget) {
            // A span made with the id constructor has a null user and uses userId. A span made
            // with a null User falls back to the default id 0.
            if (user != null) {
                ActivityUtils.toVisitorActivity(getContext(), user.getId(), null);
            } else {
                ActivityUtils.toVisitorActivity(getContext(), userId, null);
            }
        }

        @Override
        public CharacterStyle getUnderlying() {
            KGLog.d("lc", "getUnderlying");
            return super.getUnderlying();
        }

        @Override
        public void updateDrawState(android.text.TextPaint ds) {
            // Draws the name in the reply-username skin color with no underline, overriding the
            // default link style.
            ds.setColor(SkinManager.getInstance().getInteger(R.color.b_color_comment_reply_username));

            ds.setUnderlineText(false);
        }
    }

    /**
     * A span for an @-mention resolved from a structured tag. It opens that user's visitor page
     * and draws in the c8 skin color.
     */
    public class UserSpan extends ClickableSpan {

        private User user;

        public UserSpan(User user) {
            this.user = user;
        }

        @Override
        public void onClick(View widget) {
            ActivityUtils.toVisitorActivity(getContext(), user.getId(), null);
        }

        @Override
        public void updateDrawState(android.text.TextPaint ds) {
            ds.setColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
            ds.setUnderlineText(false);
        }

    }

    //话题相关点击事件
    public class SubjectSpan extends ClickableSpan {

        private SubjectDetail subject;

        public SubjectSpan(SubjectDetail subject) {
            this.subject = subject;
        }

        @Override
        public void onClick(View widget) {
            if (jumpToSubjectCallback != null) {
                jumpToSubjectCallback.onSubjectClick(subject);
            }
            Intent intent = new Intent(getContext(), SubjectDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("subjectId", String.valueOf(subject.getID()));
            intent.putExtras(bundle);
            // It passes whatever PathInfo setPath stored, which is null until setPath is called.
            SourcePathHelper.startActivityWithPath(intent,mPathInfo,getContext());
        }

        @Override
        public void updateDrawState(android.text.TextPaint ds) {
            ds.setColor(SkinManager.getInstance().getInteger(R.color.b_color_c10));
            ds.setUnderlineText(false);
        }
    }

    /**
     * Sets the PathInfo that SubjectSpan passes along when it opens a topic page.
     */
    public void setPath(PathInfo path) {
        mPathInfo = path;
    }

    private PathInfo mPathInfo;
}
