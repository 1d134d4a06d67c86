/*
 * An edit text that turns bracketed tokens such as [name] into image spans from DankuTextUtil,
 * both when a smiley is inserted and when text is pasted. Each insert rebuilds the whole text,
 * refuses a result longer than 200 characters and moves the cursor to just after the inserted
 * text. Paste from the context menu is handled by pasteFromClipboard, which replaces the selection
 * (or all text when the view is unfocused) with the converted clipboard text.
 */
package com.dalvotix.client.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.ClipboardManager;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;

import com.dalvotix.client.live.rank.DankuTextUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 可以输入表情的EditText
 */
public class SmiliesEditText extends AppCompatEditText {

    public SmiliesEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SmiliesEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmiliesEditText(Context context) {
        super(context);
    }


    public void insertSmiley(String vale) {
        // Inserts at the end of the current text.
        insertSmileyAt(vale, getText().length());
    }

    public void insertSmileyAt(String vale, int start) {
        String editVale = getText().toString();
        // Inserts in place only when 0 <= start < length. Any other start appends
        // instead.
        if (start >= 0 && start < getText().length()) {
            editVale = editVale.substring(0, start) + vale + editVale.substring(start);
        } else {
            editVale += vale;
        }
        // A result over 200 characters is dropped without notice, and the text stays as it was.
        if(editVale.length()>200){
            return;
        }
        // The whole text is replaced and every token is converted again, so earlier smileys keep
        // their images. Example: inserting [x] into ab at 1 gives a[x]b with the cursor at 4.
        setText(buildSmileySpans(editVale));
        setSelection(start + vale.length());
    }

    public CharSequence buildSmileySpans(CharSequence charSequence) {
        SpannableStringBuilder sou = new SpannableStringBuilder(charSequence);
        // The lazy .+? stops at the first closing bracket, so [a][b] gives two matches rather than
        // one.
        String regex = "\\[.+?\\]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(charSequence);
        while (matcher.find()) {
            String k = matcher.group();
            ImageSpan span = DankuTextUtil.getExpressionSpan(getContext(), getLineHeight(), k.substring(0, k.length()));
            // Tokens that DankuTextUtil returns no span for stay as plain text.
            if (span != null) {
                sou.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return sou;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste) {
            try {
                // Any exception from the custom paste falls through to the default paste below.
                return pasteFromClipboard();
            } catch (Exception e) {
            }
        }
        return super.onTextContextMenuItem(id);
    }

    /**
     * 粘贴剪贴板内容，并把其中的表情文字转换为图片
     *
     * @return 始终返回true
     */
    private boolean pasteFromClipboard() {
        int min = 0, start = getSelectionStart(), end = getSelectionEnd();
        if (!isFocused()) {
            start = 0;
            end = getEditableText().length();
        }
        // The selection may be reversed, for example 5 to 2; swapping gives start 2 and end 5, so
        // characters 2 to 4 are replaced.
        if (start > end) {
            int temp = start;
            start = end;
            end = temp;
        }
        if (start < 0) {
            start = 0;
        }
        // min stays 0 when end is negative. It is both where the cursor is placed before the
        // replace and the end of the replaced range.
        if (end >= 0) {
            min = end;
        }
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        CharSequence paste = clipboard.getText();
        paste = buildSmileySpans(paste);
        if (paste != null) {
            Selection.setSelection(getEditableText(), min);
            getEditableText().replace(start, min, paste);
        }
        return true;
    }
}
