/*
 * Lets the user pick up to five song-list tags from five titled sections and returns the choice to
 * the caller. onCreate first fills the tag arrays, preferring lists from MusicStyleManager over
 * the built-in defaults. It then looks up views, seeds selectedTags from the incoming
 * "currenttags" extra, builds a title and a four-column grid for each section, and finally wires
 * the confirm button. Every grid cell routes clicks to this activity's onClick, which edits
 * selectedTags, and each SongListTypeAdapter reads that shared list to draw selection state.
 * Confirming sends selectedTags back under "tag" with RESULT_OK.
 */
package com.dalvotix.client.dj;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.musician.MusicStyleManager;
import com.dalvotix.client.util.StatusBarHelper;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.BoldTextView;
import com.dalvotix.client.widget.GridViewCanSetScroll;

import java.util.ArrayList;

public class SelectDjSongListTypeActivity extends SingBaseWorkerFragmentActivity implements View.OnClickListener {
    public static final int SONGLIST_TAG = 0x200;
    String[][] allTagGroups;
    private LinearLayout contentLayout;

    private int sectionPadding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_djsonglist);
        startPhoneLogin();
        findViews();
        startLoginPage();
        startOneKeyLogin();
    }

    private void startOneKeyLogin() {
        // Returns the live selectedTags list as the result extra "tag" and closes the screen; the
        // back button, by contrast, finishes without setting a result.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent backData = new Intent();
                backData.putExtra("tag", selectedTags);
                setResult(RESULT_OK, backData);
                finish();
            }
        });
    }

    private void startLoginPage() {
        // The caller must supply the "currenttags" string list; it is copied into selectedTags so
        // previously chosen tags start out selected.
        ArrayList<String> inData = getIntent().getStringArrayListExtra("currenttags");
        selectedTags.clear();
        selectedTags.addAll(inData);
        KGLog.d("label", "mCurrentTypes:" + selectedTags.size());
        sectionPadding = ToolUtils.dip2px(this, 16);
        // Five sections, one per entry of sectionTitles and allTagGroups, whose orders match index
        // for index.
        for (int i = 0; i < 5; i++)
            addTagSection(i);
    }

    String[] genreTags = new String[]{"流行", "爵士", "小清新", "轻音乐", "中国风", "摇滚", "DJ", "古风", "武侠", "钢琴曲", "广场舞", "民谣", "乡村"};
    String[] moodTags = new String[]{"感动", "寂寞", "安静", "温暖", "浪漫", "治愈", "伤感", "想念", "激情", "喜悦", "失恋", "怀念"};
    String[] sceneTags = new String[]{"夜晚", "咖啡厅", "夜店", "旅行", "车载", "阅读", "一个人", "KTV"};
    String[] languageTags = new String[]{"国语", "英文", "韩文", "日文", "粤语", "德语", "西班牙语", "闽南语", "法语"};
    String[] categoryTags = new String[]{"原创", "翻唱", "毕业", "情歌", "经典", "怀旧", "爱情", "励志", "儿歌", "影视", "男女对唱", "歌词控","动漫"};
    String[] sectionTitles = new String[]{"风格", "情感", "场景", "语种", "其他"};

    /**
     * Each group keeps its built-in default unless MusicStyleManager returns a non-null array. The
     * combined array's order (genre, mood, scene, language, other) must match sectionTitles.
     */
    private void startPhoneLogin() {
        String[] strings = MusicStyleManager.getInstance().getOtherStyles();
        if (strings != null) {
            categoryTags = strings;
        }
        strings = MusicStyleManager.getInstance().getSceneStyles();
        if (strings != null) {
            sceneTags = strings;
        }

        strings = MusicStyleManager.getInstance().getStyleStyles();
        if (strings != null) {
            genreTags = strings;
        }
        strings = MusicStyleManager.getInstance().getEmotionStyles();
        if (strings != null) {
            moodTags = strings;
        }
        strings = MusicStyleManager.getInstance().getLanguageStyles();
        if (strings != null) {
            languageTags = strings;
        }
        allTagGroups = new String[][]{genreTags, moodTags, sceneTags, languageTags, categoryTags};
    }

    private void addTagSection(int position) {
        //添加标题
        BoldTextView titleView = new BoldTextView(this);
        titleView.setPadding(0, sectionPadding, 0, sectionPadding);
        titleView.setText(sectionTitles[position]);
        titleView.setTextSize(24);
        titleView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
        contentLayout.addView(titleView);

        // A blank BitmapDrawable selector removes the grid's own pressed highlight; cells use four
        // stretched columns with 10 dp spacing, and the grid wraps its content height.
        final GridViewCanSetScroll section = new GridViewCanSetScroll(this);
        section.setBackgroundColor(0);
        section.setSelector(new BitmapDrawable());
        section.setDescendantFocusability(GridView.FOCUS_BLOCK_DESCENDANTS);
        section.setVerticalSpacing(ToolUtils.dip2px(this, 10));
        section.setHorizontalSpacing(ToolUtils.dip2px(this, 10));
        section.setNumColumns(4);
        section.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        section.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        contentLayout.addView(section);
        StatusBarHelper.setMargins(titleView, 0, ToolUtils.dip2px(this, 10), 0, 0);
        section.setAdapter(new SongListTypeAdapter(allTagGroups[position], position));
    }

    private ArrayList<String> selectedTags = new ArrayList<>();


    @Override
    public void onClick(View v) {
        // The back button finishes; any other view reaching here is treated as a tag cell and cast
        // to TextView.
        if (v.getId() == R.id.client_layer_back_button) {
            finish();
        } else {
            // A tag already chosen is unselected and removed. A new one is added only while fewer
            // than five are chosen, so with five selected a sixth tap shows a toast and changes
            // nothing.
            if (selectedTags.contains(((TextView) v).getTag())) {
                ((TextView) v).setSelected(false);
                selectedTags.remove(((TextView) v).getText().toString());
            } else {
                if (selectedTags.size() < 5) {
                    selectedTags.add(((TextView) v).getText().toString());
                    ((TextView) v).setSelected(true);
                } else {
                    showToast("不能选择超过5个标签噢!");
                }
            }
        }
    }

    private TextView confirmButton;

    private void findViews() {
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
        titleView = (TextView) findViewById(R.id.client_layer_title_text);
        titleView.setText("选择分类");
        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        confirmButton = (TextView) findViewById(R.id.client_layer_help_button);
        confirmButton.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
        confirmButton.setText("确定");
    }

    /**
     * Serves one section's tag array; its count is taken once from the array length at
     * construction.
     */
    class SongListTypeAdapter extends BaseAdapter {
        String[] tags;
        int count;
        int sectionIndex;

        public SongListTypeAdapter(String[] tags, int sectionIndex) {
            this.tags = tags;
            this.count = tags.length;
            this.sectionIndex = sectionIndex;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int i) {
            return tags[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TypeViewHolder holder;
            if (view == null) {
                holder = new TypeViewHolder();
                view = LayoutInflater.from(SelectDjSongListTypeActivity.this).inflate(R.layout.item_songlist_type, viewGroup, false);
                holder.nameView = (TextView) view.findViewById(R.id.songlist_type_name);
                // The holder is stored under a resource-id key, leaving the plain tag free for the
                // tag string set on nameView below.
                view.setTag(R.id.songlist_type_name, holder);
            } else {
                holder = (TypeViewHolder) view.getTag(R.id.songlist_type_name);
            }
            String tag = tags[i];
            holder.nameView.setText(tag);
            holder.nameView.setTag(tag);
            // Every bound cell sends its clicks to the activity, which shares selectedTags with
            // this adapter.
            view.setOnClickListener(SelectDjSongListTypeActivity.this);
            // A cell whose tag is in selectedTags is marked selected now and again 100 ms later
            // through TagSelectRunnable. Other cells are explicitly unselected, because a recycled
            // cell may still carry an earlier selected state.
            if (selectedTags.size() != 0 && selectedTags.contains((String) tag)) {
                holder.nameView.postDelayed(new TagSelectRunnable(holder.nameView), 100);
                holder.nameView.setSelected(true);
            } else {
                holder.nameView.setSelected(false);
            }
            return view;
        }

        private class TypeViewHolder {
            TextView nameView;

        }

        private class TagSelectRunnable implements Runnable {
            private TextView textView;

            public TagSelectRunnable(TextView textView) {
                this.textView = textView;
            }

            @Override
            public void run() {
                if (textView != null)
                    textView.setSelected(true);
            }
        }
    }
}
