/*
 * Shows a read-only summary of an UploadInfo before it is submitted. File name, size and song name
 * go into views from the layout, then credit lines and coloured, wrapping tag chips are built in
 * code inside a LinearLayout container. The upload's type decides which lines and tags appear.
 * Tags flow left to right in horizontal rows, so addRow must run before the first addTag: it sets
 * currentTagRow and maxLineWidth, which addTag reads. The done button starts the upload, reports
 * it and closes the hosting FillMusicInfoActivity, while back defers to the activity.
 */
package com.dalvotix.client.uploads;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.framework.component.base.BaseFragment;
import com.zaltatro.framework.upload.provider.UploadInfo;
import com.zaltatro.framework.upload.provider.UploadUtils;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.visitor.MyHomeReportUtils;
import com.dalvotix.client.util.ToolUtils;

/**
 * Keeps a non-default constructor, which the ValidFragment suppression permits; when the system
 * recreates the fragment it uses the no-arg constructor, so uploadInfo then comes only from the
 * saved state restored in onCreate.
 */
@SuppressLint("ValidFragment")
public class UploadInfoFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    /**
     * Read in onCreateView without a null check, so it must be set by the constructor or the saved
     * bundle before the view is built.
     */
    UploadInfo uploadInfo;
    private LinearLayout infoContainer;
    /**
     * maxLineWidth is recomputed by each addRow; currentLineWidth is the running width of the
     * current tag row, counting each tag plus 10dp of horizontal margin.
     */
    private int maxLineWidth, currentLineWidth;
    private LinearLayout currentTagRow;

    public UploadInfoFragment() {
    }

    public UploadInfoFragment(UploadInfo info) {
        uploadInfo = info;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restored before super.onCreate so the saved parcelable replaces the null left by the
        // no-arg constructor on recreation; the key matches the one written in
        // onSaveInstanceState.
        if (savedInstanceState != null)
            uploadInfo = savedInstanceState.getParcelable("UploadInfo_");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("UploadInfo_", uploadInfo);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = View.inflate(getActivity(), R.layout.fragment_show_musicinfo, null);
        TextView backButton = (TextView) rootView.findViewById(R.id.client_layer_back_button);
        backButton.setText("上一步");
        backButton.setTextColor(getResources().getColor(R.color.white));
        backButton.setOnClickListener(this);
        TextView doneButton = (TextView) rootView.findViewById(R.id.client_layer_help_button);
        doneButton.setText("完成");
        doneButton.setOnClickListener(this);
        // Gradient-filled triangle decoration
        rootView.findViewById(R.id.View).setBackgroundDrawable(new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                // A new Paint, gradient and Path are built on every draw; the gradient runs from
                // the origin to (20dp, 60dp) and mirrors beyond it.
                Paint p = new Paint();
                p.setAntiAlias(true);
                p.setStyle(Paint.Style.FILL);
                p.setShader(new LinearGradient(0, 0, ToolUtils.dip2px(getActivity(), 20), ToolUtils.dip2px(getActivity(), 60), Color.parseColor("#EEEEEE"),
                        Color.parseColor("#FBFBFB"), Shader.TileMode.MIRROR));
                Path path = new Path();
                // Triangle vertices are (0, 10), (0, 60dp) and (20dp, 60dp - 20), where the bare
                // 10 and 20 are pixels, not dp; at a scale where 60dp is 180px, the right tip sits
                // at (60, 160).
                path.moveTo(0, 10);
                path.lineTo(0, ToolUtils.dip2px(getActivity(), 60));
                path.lineTo(ToolUtils.dip2px(getActivity(), 20), ToolUtils.dip2px(getActivity(), 60) - 20);
                path.lineTo(0, 10);
                canvas.drawPath(path, p);

            }

            @Override
            public void setAlpha(int alpha) {
            }

            @Override
            public void setColorFilter(ColorFilter cf) {
            }

            @Override
            public int getOpacity() {
                return 0;
            }

        });


        // setViewText searches rootView, so these calls only work after the inflation above.
        setViewText(R.id.tv_name, uploadInfo.file_name);
        setViewText(R.id.tv_size, UploadUtils.getSize(uploadInfo.file_size));
        setViewText(R.id.tv_song_name, uploadInfo.name);


        infoContainer = (LinearLayout) rootView.findViewById(R.id.ll);

        // Optional credits are skipped when empty, but the gold bean line is skipped only when
        // negative, so a count of 0 is still shown.
        if (uploadInfo.type == 1) {
            addInfoLine("作词：" + uploadInfo.lyricist);
            addInfoLine("作曲：" + uploadInfo.composer);
            addInfoLine("演唱：" + uploadInfo.singer);
            if (!TextUtils.isEmpty(uploadInfo.arrangement)) {
                addInfoLine("编曲：" + uploadInfo.arrangement);
            }
            if (!TextUtils.isEmpty(uploadInfo.postfix)) {
                addInfoLine("后期混缩：" + uploadInfo.postfix);
            }
            if (uploadInfo.gold_bean_num >= 0) {
                addInfoLine("下载所需金豆： " + uploadInfo.gold_bean_num);
            }
            // Opens the first tag row with a 5dp top and 8dp bottom margin; it must come before
            // addTag, which adds into currentTagRow.
            addRow(ToolUtils.dip2px(getActivity(), 5), ToolUtils.dip2px(getActivity(), 8));
            addTag(uploadInfo.getTypeStr());
            addTag(uploadInfo.languages);
            // Styles are stored bar-separated and split takes a regex, hence the escaped bar;
            // "a|b|c" yields three tags, and a string with no bar yields one.
            String[] styleName = uploadInfo.song_style.split("\\|");
            for (int i = 0; i < styleName.length; i++) {
                addTag(styleName[i]);
            }

        } else if (uploadInfo.type == 2) {
            addInfoLine("演唱：" + uploadInfo.singer);
            addInfoLine("原唱：" + uploadInfo.original);
            addRow(ToolUtils.dip2px(getActivity(), 5), ToolUtils.dip2px(getActivity(), 8));
            addTag(uploadInfo.getTypeStr());
            addTag(uploadInfo.languages);
            String[] styleName = uploadInfo.song_style.split("\\|");
            for (int i = 0; i < styleName.length; i++) {
                addTag(styleName[i]);
            }
        } else {
            // Any type other than 1 or 2 shows only the original-singer line, and its second tag
            // comes from bzkind rather than languages and styles.
            addInfoLine("原唱：" + uploadInfo.original);
            addRow(ToolUtils.dip2px(getActivity(), 5), ToolUtils.dip2px(getActivity(), 8));
            addTag(uploadInfo.getTypeStr());
            addTag(uploadInfo.bzkind);
        }

        // Consume touches so they don't reach views underneath
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        return rootView;
    }

    private void addRow(int topMargin, int bottomMargin) {
        // Usable row width is the width ToolUtils reports for the activity minus 40dp;
        // currentLineWidth is not reset here, because addTag resets it itself when it wraps.
        maxLineWidth = ToolUtils.getWidth(getActivity()) - ToolUtils.dip2px(getActivity(), 40);
        currentTagRow = new LinearLayout(getActivity());
        currentTagRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams linearLayoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutparams.topMargin = topMargin;
        linearLayoutparams.bottomMargin = bottomMargin;
        infoContainer.addView(currentTagRow, linearLayoutparams);
    }

    /**
     * Grows across every tag in this view and is never reset, so the sixth tag reuses the first
     * colour.
     */
    int colorIndex = 0;

    int[] colors = new int[]{
            Color.parseColor("#F9FAEC"),
            Color.parseColor("#E4F0C2"),
            Color.parseColor("#DCF5F9"),
            Color.parseColor("#FFDDD1"),
            Color.parseColor("#F7EECE")};

    private void addTag(String str) {
        TextView txt = new TextView(getActivity());
        txt.setSingleLine(true);
        txt.setTextColor(Color.parseColor("#666666"));
        txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        txt.setText(str);
        txt.setBackgroundDrawable(createTagBackground(colors[colorIndex % colors.length]));
        txt.setPadding(ToolUtils.dip2px(getActivity(), 8), ToolUtils.dip2px(getActivity(), 3), ToolUtils.dip2px(getActivity(), 8), ToolUtils
                .dip2px(getActivity(), 3));
        LinearLayout.LayoutParams linearLayoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayoutparams.leftMargin = ToolUtils.dip2px(getActivity(), 5);
        linearLayoutparams.rightMargin = ToolUtils.dip2px(getActivity(), 5);
        // measure(0, 0) passes UNSPECIFIED specs, so getMeasuredWidth gives the tag's natural
        // single-line width, padding included, before the tag is attached.
        txt.measure(0, 0);

        // Start a new row once the tags no longer fit the width
        currentLineWidth += txt.getMeasuredWidth() + ToolUtils.dip2px(getActivity(), 10);
        // Example: with maxLineWidth 1000 and 950 already used, an 80px tag plus 30px of margins
        // brings the total to 1060, so a new row opens and the count restarts at 110. A tag wider
        // than a whole row still gets its own row and is not shrunk.
        if (currentLineWidth > maxLineWidth) {
            addRow(0, ToolUtils.dip2px(getActivity(), 8));
            currentLineWidth = txt.getMeasuredWidth() + ToolUtils.dip2px(getActivity(), 10);
        }

        currentTagRow.addView(txt, linearLayoutparams);
        colorIndex++;
    }

    private void addInfoLine(String str) {
        TextView txt = new TextView(getActivity());
        txt.setSingleLine(true);
        txt.setTextColor(Color.parseColor("#666666"));
        txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        txt.setText(str);
        LinearLayout.LayoutParams linearLayoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        infoContainer.addView(txt, linearLayoutparams);
    }

    private void setViewText(int id, String str) {
        TextView tv = (TextView) rootView.findViewById(id);
        tv.setText(str);
    }

    /**
     * Chip background with a 1dp grey border and 5dp corners, filled with the colour passed in
     * from the colors table.
     */
    private Drawable createTagBackground(int color) {
        GradientDrawable tagDrawable = new GradientDrawable();
        tagDrawable.setStroke(ToolUtils.dip2px(getActivity(), 1), Color.parseColor("#999999"));
        tagDrawable.setCornerRadius(ToolUtils.dip2px(getActivity(), 5));
        tagDrawable.setColor(color);
        return tagDrawable;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Done starts the upload, reports the submission, then closes the host through
        // finishWithoutConfirm; the cast requires the fragment to sit in FillMusicInfoActivity.
        if (id == R.id.client_layer_back_button) {
            getActivity().onBackPressed();
        } else if (id == R.id.client_layer_help_button) {
            UploadUtils.startUpload(uploadInfo);
            MyHomeReportUtils.reportUploadSubmit(getActivity());
            ((FillMusicInfoActivity) getActivity()).finishWithoutConfirm();
        }
    }

}
