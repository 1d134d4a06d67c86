/*
 * Lets the user pick a song-list category and returns it to the caller. On creation the five tag
 * arrays are filled, with lists from MusicStyleManager replacing the built-in defaults when
 * present, and then one bold header and one four-column grid per category are appended to the
 * content layout. The incoming "currenttag" extra marks the matching grid cell, or the standalone
 * type-name view for "推荐", as selected. A click on any cell or on that view moves the selection,
 * reports analytics, puts the text in a "tag" result extra with RESULT_OK and finishes. loadTags
 * must run before initState, because the sections read tagGroups.
 */
package com.dalvotix.client.musicbox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.dj.DJStatisticsUtils;
import com.dalvotix.client.musician.MusicStyleManager;
import com.dalvotix.client.util.StatusBarHelper;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.BoldTextView;
import com.dalvotix.client.widget.GridViewCanSetScroll;
import com.umeng.analytics.MobclickAgent;

/**
 * 歌单分类选择
 */
public class SelectSongListTypeActivity extends SingBaseWorkerFragmentActivity implements View.OnClickListener {
    private LinearLayout contentLayout;
    /**
     * Built-in genre tags; loadTags swaps in MusicStyleManager's list whenever it is non-null, as
     * it does for the other four arrays.
     */
    String[] genreTags = {"流行", "爵士", "小清新", "轻音乐", "中国风", "摇滚", "DJ", "古风", "武侠", "钢琴曲", "广场舞", "民谣", "乡村"};
    String[] moodTags = {"感动", "寂寞", "安静", "温暖", "浪漫", "治愈", "伤感", "想念", "激情", "喜悦", "失恋", "怀念"};
    String[] sceneTags = {"夜晚", "咖啡厅", "夜店", "旅行", "车载", "阅读", "一个人", "KTV"};
    String[] languageTags = {"国语", "英文", "韩文", "日文", "粤语", "德语", "西班牙语", "闽南语", "法语"};
    String[] originTags = {"原创", "翻唱", "毕业", "情歌", "经典", "怀旧", "爱情", "励志", "儿歌", "影视", "男女对唱", "歌词控",  "动漫"};
    private TextView typeNameView;
    private TextView selectedView;
    /**
     * Request code the caller passes to startActivityForResult when it opens this picker.
     */
    public static final int SONGLIST_TAG = 512;

    /**
     * Row i holds the tags of category categoryNames[i]; the same index is stored on each grid
     * label and later picks the analytics event, so the three orders must stay aligned.
     */
    String[][] tagGroups;

    String[] categoryNames = {"风格", "情感", "场景", "语种", "其他"};

    /**
     * Stays null when the picker opens on "推荐"; otherwise each grid cell whose text equals it is
     * shown selected.
     */
    private String currentTag;
    private int itemPadding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_songlist);
        loadTags();
        initViews();
        initState();
    }

    /**
     * A non-null array always replaces its default, even when it is empty, which leaves that
     * section with a header and no cells.
     */
    private void loadTags() {
        String[] otherStyles = MusicStyleManager.getInstance().getOtherStyles();
        if (otherStyles != null) {
            originTags = otherStyles;
        }
        String[] sceneStyles = MusicStyleManager.getInstance().getSceneStyles();
        if (sceneStyles != null) {
            sceneTags = sceneStyles;
        }
        String[] genreStyles = MusicStyleManager.getInstance().getStyleStyles();
        if (genreStyles != null) {
            genreTags = genreStyles;
        }
        String[] emotionStyles = MusicStyleManager.getInstance().getEmotionStyles();
        if (emotionStyles != null) {
            moodTags = emotionStyles;
        }
        String[] languageStyles = MusicStyleManager.getInstance().getLanguageStyles();
        if (languageStyles != null) {
            languageTags = languageStyles;
        }
        // Built only after every replacement, so each row refers to the final array and not the
        // default from field initialization.
        tagGroups = new String[][]{
                genreTags, moodTags, sceneTags, languageTags, originTags
        };
    }

    protected void initViews() {
        typeNameView = (TextView) findViewById(R.id.songlist_type_name);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        titleView = (TextView) findViewById(R.id.client_layer_title_text);
        titleView.setText("选择分类");
        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        typeNameView.setOnClickListener(this);
    }

    private void initState() {
        // Requires the "currenttag" extra, since its value is compared without a null check;
        // SonglistFragment fills it from its title text.
        String tag = getIntent().getStringExtra("currenttag");
        // "推荐" has no grid cell, so the standalone type-name view is preselected and currentTag
        // stays null.
        if (tag.equals("推荐")) {
            typeNameView.setSelected(true);
            selectedView = typeNameView;
        } else {
            currentTag = tag;
        }
        itemPadding = ToolUtils.dip2px(this, 16);
        for (int i = 0; i < categoryNames.length; i++) {
            addCategorySection(i);
        }
    }

    private void addCategorySection(int index) {
        BoldTextView headerView = new BoldTextView(this);
        headerView.setPadding(0, itemPadding, 0, itemPadding);
        headerView.setText(categoryNames[index]);
        headerView.setTextSize(24);
        headerView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
        contentLayout.addView(headerView);
        if (index == 0) {
            StatusBarHelper.setMargins(headerView, 0, ToolUtils.dip2px(this, 11), 0, 0);
        } else {
            StatusBarHelper.setMargins(headerView, 0, ToolUtils.dip2px(this, 40), 0, 0);

        }
        GridViewCanSetScroll gridView = new GridViewCanSetScroll(this);
        gridView.setBackgroundColor(Color.TRANSPARENT);
        // An empty BitmapDrawable replaces the grid's press highlight; selection shows only
        // through each label's selected state.
        gridView.setSelector(new BitmapDrawable());
        gridView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        gridView.setHorizontalSpacing(0);
        gridView.setVerticalSpacing(0);
        gridView.setNumColumns(4);
        // The zero spacing set just above is overridden by these two 10dp calls; the last setter
        // wins.
        gridView.setVerticalSpacing(ToolUtils.dip2px(this, 10));
        gridView.setHorizontalSpacing(ToolUtils.dip2px(this, 10));
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        LinearLayout.LayoutParams gridLayoutParams = new LinearLayout.LayoutParams(-1, -2);
        gridView.setLayoutParams(gridLayoutParams);
        contentLayout.addView(gridView);
        StatusBarHelper.setMargins(gridView, 0, ToolUtils.dip2px(this, 10), 0, 0);
        gridView.setAdapter(new TypeAdapter2(tagGroups[index], index));
    }


    /**
     * Adapter for one category's tags; the count is taken once from the array length when the
     * adapter is built.
     */
    class TypeAdapter2 extends BaseAdapter {

        String[] tags;
        int categoryIndex;
        int count = 0;

        public TypeAdapter2(String[] typeTags, int index) {
            tags = typeTags;
            count = tags.length;
            categoryIndex = index;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            return tags[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TypeViewHolder holder = null;
            View view = null;
            if (convertView == null) {
                holder = new TypeViewHolder();
                view = LayoutInflater.from(SelectSongListTypeActivity.this).inflate(R.layout.item_songlist_type, parent, false);
                holder.label = (TextView) view.findViewById(R.id.songlist_type_name);
                // The holder is stored under a keyed tag so the plain tag slot stays free for the
                // category index that onClick reads with getTag().
                view.setTag(R.id.songlist_type_name, holder);
            } else {
                view = convertView;
                holder = (TypeViewHolder) view.getTag(R.id.songlist_type_name);
            }
            String tag = tags[position];
            holder.label.setText(tag);
            holder.label.setTag(categoryIndex);
            // onClick casts the clicked view to TextView, so the item layout's root must be a
            // TextView for this listener to work.
            view.setOnClickListener(SelectSongListTypeActivity.this);
            if (!TextUtils.isEmpty(currentTag) && currentTag.equals(tag)) {
                // The cell matching currentTag is marked selected after a 100ms delay, while
                // selectedView is updated at once so the next click clears it.
                holder.label.postDelayed(new SelectedRunnable(holder.label), 100);
                selectedView = holder.label;
            } else {
                // Clears a selected state that a recycled view may still carry from another tag.
                holder.label.setSelected(false);
            }
            return view;
        }
    }

    private class TypeViewHolder {
        TextView label;
    }

    private class SelectedRunnable implements Runnable {

        private TextView view;

        public SelectedRunnable(TextView v) {
            view = v;
        }

        @Override
        public void run() {
            if (view != null) {
                view.setSelected(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.client_layer_back_button) {
            onBackPressed();
            return;
        }
        if (v != selectedView) {
            if (selectedView != null) {
                selectedView.setSelected(false);
            }
            selectedView = (TextView) v;
            selectedView.setSelected(true);
        }
        Intent successIntent = new Intent();
        String tag = selectedView.getText().toString();

        // 打点
        for (int i = 0; i < tagGroups.length; i++) {
            for (int j = 0; j < tagGroups[i].length; j++) {
                String s = tagGroups[i][j];
                if (s.equals(tag)) {
                    DJStatisticsUtils.reportStyleClick(categoryNames[i], tag);
                }
            }
        }
        successIntent.putExtra("tag", tag);
        setResult(Activity.RESULT_OK, successIntent);
        // finish() only schedules the close, so the label event below is still sent.
        finish();
        Object tagIndex = selectedView.getTag();
        // Only grid labels receive an index tag in this class; a view without one ends here with
        // no label event.
        if (tagIndex == null) return;
        String eventID = "";
        // Indexes 0 to 4 follow the categoryNames order; any other value leaves eventID empty.
        switch ((int) tagIndex) {
            case 0:
                eventID = "v5_5_0_songlist_label_fg";//风格
                break;
            case 1:
                eventID = "v5_5_0_songlist_label_qg";//情感
                break;
            case 2:
                eventID = "v5_5_0_songlist_label_cj";//场景
                break;
            case 3:
                eventID = "v5_5_0_songlist_label_yz";//语种

                break;
            case 4:
                eventID = "v5_5_0_songlist_label_others";//其它
                break;
        }
        MobclickAgent.onEvent(this, eventID, tag.toString());
    }
}
