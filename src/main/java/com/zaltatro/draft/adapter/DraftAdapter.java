/*
 * Adapts a list of VideoDraftEntity into RecyclerView rows, plus one trailing footer row when the
 * list holds more than six drafts. setData decides whether the footer is shown, and getItemCount,
 * getItemViewType and bindItem all treat the last position as that footer. Each draft row shows a
 * track title, duration, time and cover. It picks the cover from a stored file, or failing that
 * from the first material: the image itself, or the first frame of the video. Row and
 * function-button taps are passed to an OnDraftActionListener supplied by the owner.
 */
package com.zaltatro.draft.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.app.R;
import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.common.adapter.BaseRecyclerAdapter;
import com.zaltatro.common.utils.TimeFormatUtils;
import com.zaltatro.draft.entity.VideoDraftEntity;
import com.zaltatro.session.SvEditSession;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.VideoSnapshot;
import com.zaltatro.svcommon.svedit.paths.SvEditPaths;
import com.zaltatro.svcommon.utils.DeviceInfo;
import com.zaltatro.svcommon.utils.ListUtils;
import com.zaltatro.svcommon.utils.FileUtils2;
import com.zaltatro.svedit.entity.MaterialEditPlayerItem;

import java.io.File;
import java.util.List;

/**
 * Draft list adapter; appends a "no more" footer when there are more than six drafts.
 */
public class DraftAdapter extends BaseRecyclerAdapter {

    float spacing = DeviceInfo.dipToPx(SvEnvInnerManager.getInstance().getContext(),4.5f);
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on createItemViewHolder returning BaseViewHolder subclasses; bindItem
        // then skips the footer position.
        BaseRecyclerAdapter.BaseViewHolder vhHolder = (BaseRecyclerAdapter.BaseViewHolder)holder;
        bindItem(vhHolder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Implemented by the hosting screen: onEditDraft for a tap on the row, onShowFunc for a tap on
     * its function view.
     */
    public interface OnDraftActionListener{
        public void onEditDraft(VideoDraftEntity entity);
        public void onShowFunc(VideoDraftEntity entity);
    }

    private Context context;
    private OnDraftActionListener listener;
    public DraftAdapter(Context context,OnDraftActionListener listener){
        this.context = context;
        this.listener = listener;
    }

    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER= 2;
    /**
     * Changed only through setShowFooter, which setData calls. It decides whether the last
     * position is a footer rather than a draft.
     */
    private boolean showFooter ;

    @Override
    public int getItemViewType(int position) {
        // The footer is always the last position: with seven drafts and the footer shown,
        // getItemCount is the base count plus one, and only the final index gets TYPE_FOOTER.
        if (showFooter && position == getItemCount() - 1){
            return TYPE_FOOTER;
        }else{
            return TYPE_ITEM;
        }
    }

    @Override
    public int getFooterCount() {
        return showFooter ? 1 : 0;
    }

    public void setShowFooter(boolean showFooter){
        this.showFooter = showFooter;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount() +getFooterCount();
    }

    @Override
    public void setData(List list) {
        // Seven or more drafts turn the footer on; exactly six, an empty list or null turn it off.
        // Example: size 7 gives true, size 6 gives false.
        if(list!=null&&list.size()>6) {
            setShowFooter(true);
        }else{
            setShowFooter(false);
        }
        super.setData(list);
    }

    public BaseRecyclerAdapter.BaseViewHolder<VideoDraftEntity> createItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Any view type other than TYPE_ITEM or TYPE_FOOTER leaves holder null, and null is
        // returned.
        if(viewType == TYPE_ITEM){
            View itemView = LayoutInflater.from(context).inflate(R.layout.dk_video_draft_item,parent,false);

            holder = new DraftViewHolder(itemView);
        }else if(viewType == TYPE_FOOTER) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.sv_material_no_more_item, parent, false);
            holder = new FooterViewHolder(itemView);

        }
        return (BaseRecyclerAdapter.BaseViewHolder<VideoDraftEntity>)holder;
    }

    @Override
    public void bindItem(BaseRecyclerAdapter.BaseViewHolder holder, int position) {
        // The footer row has no draft behind it, so binding stops here and never reaches the base
        // class for that position.
        if (showFooter && position == getItemCount() - 1){
            return;
        }else{
            super.bindItem(holder, position);
        }
    }

    class DraftViewHolder extends BaseRecyclerAdapter.BaseViewHolder<VideoDraftEntity> implements View.OnClickListener{

        ImageView coverView;
        TextView titleView;
        TextView durationView;
        TextView timeView;
        View funcView;

        public DraftViewHolder(View itemView){
            super(itemView);

            coverView = (ImageView) itemView.findViewById(R.id.dk_draft_iv_cover);
            titleView = (TextView) itemView.findViewById(R.id.dk_draft_tv_title);
            durationView = (TextView) itemView.findViewById(R.id.dk_draft_duration);
            timeView = (TextView) itemView.findViewById(R.id.tv_modify_time);
            funcView = itemView.findViewById(R.id.dk_draft_func);

        }

        /**
         * Holds the most recently bound draft, so a click reports the draft this recycled holder
         * shows now.
         */
        private VideoDraftEntity entity;
        @Override
        public void bindData(VideoDraftEntity item) {
            entity = item;
            if(entity!=null){
                SvEditSession session = entity.session;
                if(session!=null){
                    // Each link in the backgroundMusic → kadian → audio chain is null-checked
                    // before the name is used; a missing link or an empty name falls back to the
                    // formatted "原声" title.
                    if(session.backgroundMusic!=null&&session.backgroundMusic.kadian!=null&&session.backgroundMusic.kadian.audio!=null&&!TextUtils.isEmpty(session.backgroundMusic.kadian.audio.audio_name)){
                        titleView.setText(session.backgroundMusic.kadian.audio.audio_name);
                    }else{
                        String title = String.format("@%s的原声", "xxx");
                        titleView.setText(title);
                    }

                    String durationStr = "";
                    long duration = session.duration ;
                    // A zero duration leaves the label blank instead of formatting it.
                    if(duration != 0){
                        durationStr = TimeFormatUtils.formatDuration(duration,false);
                    }

                    durationView.setText(durationStr);

                    long createTime = entity.createTime;
                    timeView.setText(TimeFormatUtils.formatTime(createTime));
                }
                String coverPath = entity.coverPath;
                // A stored cover is used only if it is non-empty, is not an http URL and exists on
                // disk; otherwise the cover comes from the first material, and if there are no
                // materials the cover view is left unchanged.
                if(!TextUtils.isEmpty(coverPath)&&!coverPath.startsWith("http")&&FileUtils2.exists2(coverPath)){
                    Glide.with(mContext).load(new File(coverPath)).into(coverView);
                }else{
                    if(entity.session!=null&&!ListUtils.isEmpty(entity.session.materials)) {
                        MaterialEditPlayerItem item1 = entity.session.materials.get(0);
                        if(item1.isImage()){
                            Glide.with(mContext).load(item1.getPath()).into(coverView);
                        }else {
                            // No usable cover: grab the first video frame instead
                            String coverPathh = SvEditPaths.coverDir + System.currentTimeMillis()+".jpeg";
                            // The snapshot gets a new timestamped .jpeg path under coverDir and a
                            // time of 0, so the frame asked for is the start of the video.
                            VideoSnapshot snapshot = new VideoSnapshot(item1.getPath(),coverPathh,0);
                            Bitmap bitmap =  snapshot.setMediaTime(0);
                            // If the snapshot yields no bitmap, MediaMetadataRetriever is tried
                            // next; with no time argument, getFrameAtTime picks a representative
                            // frame.
                            if(bitmap==null){
                                MediaMetadataRetriever retriever  = new MediaMetadataRetriever();
                                try {
                                    retriever.setDataSource(item1.getPath());

                                    bitmap = retriever.getFrameAtTime();
                                } finally {
                                    // release runs in finally even if setDataSource throws, and
                                    // any exception from release itself is swallowed; an exception
                                    // from setDataSource still propagates after release.
                                    try {
                                        retriever.release();
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                            // If both attempts return null, setImageBitmap(null) leaves the cover
                            // view empty.
                            coverView.setImageBitmap(bitmap);

                        }
                    }
                }

                // The holder is the listener for both the function view and the whole row, and
                // onClick tells them apart by view identity.
                funcView.setOnClickListener(this);
                itemView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            // Clicks are dropped when no listener was supplied.
            if(v == funcView){
                if(listener!=null)
                listener.onShowFunc(entity);
            }else if(v == itemView){
                if(listener!=null)
                listener.onEditDraft(entity);
            }
        }
    }

    /**
     * The footer row only shows the inflated "no more" layout, so bindData has nothing to set.
     */
    private   class FooterViewHolder extends BaseRecyclerAdapter.BaseViewHolder {

        public FooterViewHolder(View v) {
            super(v);
        }

        @Override
        public void bindData(Object o) {

        }
    }



}
