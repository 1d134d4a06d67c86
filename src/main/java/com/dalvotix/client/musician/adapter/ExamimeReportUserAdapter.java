/*
 * Shows a recycler list whose first row is a header text with its digits and percent signs
 * highlighted, followed by one row per passed musician with photo, name and pass time. Adapter
 * positions are shifted by one: position 0 is the header and getItem maps position n to data item
 * n-1. As a result the count is the data size plus one, and the header appears even when the data
 * is empty. setHeaderText replaces the header and redraws the whole list. Tapping a musician row
 * opens that user's visitor page and reports an event.
 */
package com.dalvotix.client.musician.adapter;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.jalratia.wsing.template.common.adapter.TempletViewHolder;
import com.dalvotix.client.R;
import com.dalvotix.client.doki.DokiEventReport;
import com.dalvotix.client.musician.entity.PassMusician;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExamimeReportUserAdapter extends TempletRecyclerViewAdapter {

    /**
     * Starts empty, so the header row stays blank until setHeaderText supplies text.
     */
    private String headerText = "";

    public ExamimeReportUserAdapter(Context context, ArrayList data, String type) {
        super(context, data, type);
    }

    @Override
    public TempletViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type other than 0 is a musician row; both layouts are inflated without a
        // parent.
        if (viewType != 0) {
            return new UserViewHolder(inflater.inflate(R.layout.item_pass_musician, null, false));
        }
        return new ScoreViewHolder<>(inflater.inflate(R.layout.item_pass_musician_head, null, false));
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return data.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if (position == 0) {
            return headerText;
        }
        // Shifts back past the header, so position 1 returns data item 0.
        return super.getItem(position - 1);
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
        notifyDataSetChanged();
    }

    public class ScoreViewHolder<T> extends TempletViewHolder<PassMusician> {

        private TextView scoreText;

        public ScoreViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews(View parent) {
            scoreText = (TextView) parent.findViewById(R.id.score_text);
        }

        @Override
        protected void setupListeners() {

        }

        @Override
        protected void bindView(int position) {
            // Highlighting is skipped when the text is null or empty, so the score view keeps
            // whatever it showed before.
            if (!TextUtils.isEmpty(headerText)) {
                highlightScore(headerText);
            }
        }

        private void highlightScore(String text) {
            SpannableString spannableText = new SpannableString(text);
            // Each single digit or percent sign is its own match, so "85%" gets three
            // one-character spans. Every other character keeps the default color.
            Pattern pattern = Pattern.compile("[\\d\\%]");
            Matcher matcher = pattern.matcher(text);

            while (matcher.find()) {
                // The span color comes from the colorTextGreen resource, read through the held
                // context on each match.
                spannableText.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(((Context) contextRef.get()).getResources(), R.color.colorTextGreen, null)), matcher.start(), matcher.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            scoreText.setText(spannableText);
        }
    }

    public class UserViewHolder extends TempletViewHolder<PassMusician> {

        private FrescoDraweeView photo;
        private TextView nameView;
        private TextView dateView;

        public UserViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews(View parent) {
            photo = (FrescoDraweeView) parent.findViewById(R.id.iv_photo);
            nameView = (TextView) parent.findViewById(R.id.tv_name);
            dateView = (TextView) parent.findViewById(R.id.tv_date);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the holder's own current PassMusician, passing both its id and the
                    // whole object to the visitor screen before reporting the portrait event.
                    ActivityUtils.toVisitorActivity((Context) contextRef.get(), data.getId(), data);
                    DokiEventReport.reportMyGradePortrait();
                }
            });
        }

        @Override
        protected void bindView(int position) {
            photo.setImageURI(data.getPhoto());
            nameView.setText(data.getName());
            dateView.setText(data.getPassTime());
        }
    }
}
