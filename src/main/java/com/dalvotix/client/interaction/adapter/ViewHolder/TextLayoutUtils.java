/*
 * Predicts how many lines a TextView will show for its current text at a given width. It lays the
 * text out with a StaticLayout built from the view's own settings, without waiting for the view to
 * be drawn. The width passed in is the whole view width, and compound padding is subtracted before
 * layout. Android M and later use StaticLayout.Builder, and older versions use the constructor.
 */
package com.dalvotix.client.interaction.adapter.ViewHolder;

import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristics;
import android.widget.TextView;

public class TextLayoutUtils {

    public static int getVisibleLineCount(TextView textView, int width) {
        int availableWidth = width - textView.getCompoundPaddingLeft() - textView.getCompoundPaddingRight();
        StaticLayout staticLayout = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            staticLayout = buildStaticLayout(textView, availableWidth);
        } else {
            staticLayout = buildLegacyStaticLayout(textView, availableWidth);
        }
        int lineCount = staticLayout.getLineCount();
        int maxLineCount = textView.getMaxLines();
        // -1 is treated as no limit and keeps the raw count. Otherwise the count is capped, so 5
        // laid-out lines with maxLines 3 give 3.
        if (maxLineCount == -1 || maxLineCount > lineCount) {
            return lineCount;
        } else {
            return maxLineCount;
        }
    }

    private static StaticLayout buildStaticLayout(TextView textView, int width) {
        // Copies the view's spacing, padding, break and hyphenation settings so that line breaks
        // match the view. A max-lines value of -1 becomes Integer.MAX_VALUE, meaning no cap.
        StaticLayout.Builder builder = StaticLayout.Builder.obtain(textView.getText(), 0, textView.getText().length(),
                textView.getPaint(), width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setTextDirection(TextDirectionHeuristics.FIRSTSTRONG_LTR)
                .setLineSpacing(textView.getLineSpacingExtra(), textView.getLineSpacingMultiplier())
                .setIncludePad(textView.getIncludeFontPadding())
                .setBreakStrategy(textView.getBreakStrategy())
                .setHyphenationFrequency(textView.getHyphenationFrequency())
                .setMaxLines(textView.getMaxLines() == -1 ? Integer.MAX_VALUE : textView.getMaxLines());
        // Justification can be set on the builder only from Android O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setJustificationMode(textView.getJustificationMode());
        }
        // Ellipsis is applied only when the view has no key listener, that is, when the text is
        // not editable.
        if (textView.getEllipsize() != null && textView.getKeyListener() == null) {
            builder.setEllipsize(textView.getEllipsize()).setEllipsizedWidth(width);
        }
        return builder.build();
    }

    private static StaticLayout buildLegacyStaticLayout(TextView textView, int width) {
        // This constructor takes no line limit, so getVisibleLineCount applies the cap afterwards.
        // Its spacing arguments come multiplier first, then extra.
        return new StaticLayout(textView.getText(), 0, textView.getText().length(), textView.getPaint(), width,
                Layout.Alignment.ALIGN_NORMAL, textView.getLineSpacingMultiplier(), textView.getLineSpacingExtra(),
                textView.getIncludeFontPadding(), textView.getEllipsize(), width);
    }

}
