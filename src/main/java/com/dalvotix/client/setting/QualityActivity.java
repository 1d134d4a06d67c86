/*
 * Lets the user pick the audio quality for online play and for downloads, stored in preferences
 * under "quality_" plus "play" or "down". The list holds two header rows and eight option rows.
 * Each option row is tagged with its adapter position, and the click listener maps that position
 * to a type and quality, saves it and redraws the list. While binding, the row whose quality
 * matches the stored value is highlighted and disabled. The static getQuality turns the stored
 * automatic value into a concrete one based on the current network type.
 */
package com.dalvotix.client.setting;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.bi.NetworkTypeUtil;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.app.MusicBoxPreference;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.setting.entity.QualityEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 音质设置页
 */
public class QualityActivity extends SingBaseCompatActivity {


    /**
     * Values stored in preferences; DEFAULT_QUALITY (4) means automatic. Per the row labels,
     * SMALL_QUALITY is "高清音质", HIGHT_QUALITY "清晰音质" and LOW_QUALITY "流畅音质".
     */
    public static final int SMALL_QUALITY = 1;
    public static final int LOW_QUALITY = 3;
    public static final int HIGHT_QUALITY = 2;
    public static final int DEFAULT_QUALITY = 4;
    /**
     * Appended to "quality_" to form the preference key, e.g. "quality_play".
     */
    public static final String QUALITY_TYPE_PLAY = "play";
    public static final String QUALITY_TYPE_DOWN = "down";

    private RecyclerView recyclerView;
    ListView qualityListView;

    /**
     * Filled once by goPhoneLogin; each row's index is also its adapter position, which the click
     * listener depends on.
     */
    private List<QualityEntity> qualities;

    QualityAdapter adapter;

    public QualityActivity() {
        qualities = new ArrayList<>();
    }

    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    protected TemplateListLoader loginOneKey() {
        return new TemplateListLoader(TAG, this);
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected void findViews() {
        findLayerViews();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    }

    @Override
    protected void initViews() {
        helpButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("音质选择");

        // Writes 1 under the show_net_key preference each time this screen sets up its views.
        MusicBoxPreference.getInstance().putInt(getResources().getString(R.string.show_net_key), 1);
        // The list is filled before the adapter is attached, so the first layout already has every
        // row.
        goPhoneLogin();
        adapter = new QualityAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    // 条目类型 10086 为标题，其余为对应的音质值
    private void goPhoneLogin() {
        // The order of these calls fixes each row's position. Positions 1–4 set play quality and
        // 6–9 set download quality, while the headers at 0 and 5 bind as titles and get no click
        // listener. Inserting or reordering rows shifts positions and changes what each tap saves.
        qualities.add(new QualityEntity(-1, 10086, 1, "选择在线播放品质"));
        qualities.add(new QualityEntity(1, DEFAULT_QUALITY, 1, "自动选择"));
        qualities.add(new QualityEntity(2, LOW_QUALITY, 1, "流畅音质"));
        qualities.add(new QualityEntity(3, HIGHT_QUALITY, 1, "清晰音质"));
        qualities.add(new QualityEntity(4, SMALL_QUALITY, 1, "高清音质"));

        qualities.add(new QualityEntity(-1, 10086, 2, "选择默认下载音质"));
        qualities.add(new QualityEntity(6, DEFAULT_QUALITY, 2, "自动选择"));
        qualities.add(new QualityEntity(7, LOW_QUALITY, 2, "流畅音质"));
        qualities.add(new QualityEntity(8, HIGHT_QUALITY, 2, "清晰音质"));
        qualities.add(new QualityEntity(9, SMALL_QUALITY, 2, "高清音质"));
    }


    @Override
    protected void addListeners() {

    }

    @Override
    public void onLogicCallback(LogicResult result, int action) {

    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_quality;
    }

    @Override
    protected void readIntentData(Intent intent) {

    }

    @Override
    protected void beginAction() {

    }


    @Override
    protected void initClass() {

    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    public static int getQuality(Context context, String type) {
        // An unset key reads as DEFAULT_QUALITY, so a fresh install starts on automatic.
        int quality = PrefsHelper.getInt(context, "quality_" + type, DEFAULT_QUALITY);

        // 4 is DEFAULT_QUALITY. For example, automatic on "wifi" returns 1, on "unknown" returns 0
        // and on any other network returns 3. A stored 2 is returned as is, whatever the network.
        if (quality == 4) {
            String networkType = NetworkTypeUtil.getNetworkType(context);
            if (networkType.equals("wifi")) {
                quality = 1;
            } else if (networkType.equals("unknown")) {
                quality = 0;
            } else {
                quality = 3;
            }

        }
        return quality;
    }

    /**
     * Returns the raw stored value without resolving automatic, so the "自动选择" row can be
     * highlighted.
     */
    public int getQualitys(Context context, String type) {
        return PrefsHelper.getInt(context, "quality_" + type, DEFAULT_QUALITY);
    }


    /**
     * The preference is written first. The tip appears only for the play type and only for the
     * three fixed levels, not for automatic. type is compared by reference, so only the
     * QUALITY_TYPE_PLAY constant itself, as the click listener passes it, triggers the tip.
     */
    public void setQuality(Context context, String type, int quality) {
        PrefsHelper.putInt(context, "quality_" + type, quality);
        if (QUALITY_TYPE_PLAY == type) {

            switch (quality) {
                case LOW_QUALITY:
                    CoverController.showQualityTip(this, "流畅音质");
                    break;
                case HIGHT_QUALITY:
                    CoverController.showQualityTip(this, "清晰音质");
                    break;
                case SMALL_QUALITY:
                    CoverController.showQualityTip(this, "高清音质");
                    break;
            }

        }


    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Header rows never get a tag or this listener; the null check skips any view that has
            // no tag.
            if (view.getTag() == null) {
                return;
            }
            int position = (int) view.getTag();
            // For example, tapping position 7 stores LOW_QUALITY (3) under "quality_down".
            switch (position) {
                case 1:
                    setQuality(QualityActivity.this, QUALITY_TYPE_PLAY, DEFAULT_QUALITY);
                    break;
                case 2:
                    setQuality(QualityActivity.this, QUALITY_TYPE_PLAY, LOW_QUALITY);
                    break;
                case 3:
                    setQuality(QualityActivity.this, QUALITY_TYPE_PLAY, HIGHT_QUALITY);
                    break;
                case 4:
                    setQuality(QualityActivity.this, QUALITY_TYPE_PLAY, SMALL_QUALITY);
                    break;
                case 6:
                    setQuality(QualityActivity.this, QUALITY_TYPE_DOWN, DEFAULT_QUALITY);
                    break;
                case 7:
                    setQuality(QualityActivity.this, QUALITY_TYPE_DOWN, LOW_QUALITY);
                    break;
                case 8:
                    setQuality(QualityActivity.this, QUALITY_TYPE_DOWN, HIGHT_QUALITY);
                    break;
                case 9:
                    setQuality(QualityActivity.this, QUALITY_TYPE_DOWN, SMALL_QUALITY);
                    break;
            }
            // A full redraw lets every row compare itself with the new stored value, so the
            // checkmark moves.
            adapter.notifyDataSetChanged();


        }
    };

    private class QualityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // 10086 marks a header row; every other view type, i.e. every quality value, uses the
            // content layout.
            if (viewType == 10086) {
                TitleViewHolder holder = new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quality_title, parent, false));
                return holder;
            } else {
                ContentViewHolder holder = new ContentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quality_content, parent, false));

                return holder;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ContentViewHolder) {
                ((ContentViewHolder) holder).bindContent(position);
            } else if (holder instanceof TitleViewHolder) {
                ((TitleViewHolder) holder).bindTitle(position);
            }

        }

        @Override
        public int getItemViewType(int position) {
            // The view type is the entity's type: 10086 for headers and the quality value for
            // options, so option rows with different qualities still share one layout.
            return qualities.get(position).getType();
        }

        @Override
        public int getItemCount() {
            return qualities.size();
        }

        private class ContentViewHolder extends RecyclerView.ViewHolder {
            private TextView nameView;
            private ImageView selectedView;

            public ContentViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.item_name_tv);
                selectedView = (ImageView) itemView.findViewById(R.id.item_selected_iv);
            }

            public void bindContent(int position) {
                QualityEntity entity = qualities.get(position);
                // The adapter position becomes the tag that itemClickListener switches on.
                itemView.setTag(position);
                itemView.setOnClickListener(itemClickListener);
                int quality;
                // fromType 1 reads the play preference; any other value reads the download
                // preference.
                if (entity.getFromType() == 1) {
                    quality = getQualitys(QualityActivity.this, QUALITY_TYPE_PLAY);
                } else {
                    quality = getQualitys(QualityActivity.this, QUALITY_TYPE_DOWN);
                }
                // The selected row is disabled so tapping it again does nothing. Other rows are
                // enabled again explicitly, because recycled holders may still be disabled from an
                // earlier bind.
                if (entity.getType() == quality) {
                    nameView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                    selectedView.setVisibility(View.VISIBLE);
                    itemView.setEnabled(false);

                } else {
                    nameView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
                    selectedView.setVisibility(View.INVISIBLE);
                    itemView.setEnabled(true);
                }
                nameView.setText(entity.getName());
            }
        }

        private class TitleViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView;

            public TitleViewHolder(View itemView) {
                super(itemView);
                // The root view of the title layout is used directly as the TextView.
                titleView = (TextView) itemView;
            }

            public void bindTitle(int position) {
                QualityEntity entity = qualities.get(position);
                titleView.setText(entity.getName());
            }
        }


    }
}
