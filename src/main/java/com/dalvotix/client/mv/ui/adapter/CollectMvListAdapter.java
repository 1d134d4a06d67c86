/*
 * Shows a list of collected MV entries in a RecyclerView, binding each entry's title, play count,
 * uploader nickname and cover into a row, and marking recorded entries with an extra view. Tapping
 * a row opens either the recording player or the MV detail screen, depending on the entry type,
 * and sends a report event on each path. The delete icon opens one dialog shared by all rows. That
 * dialog is reused with the tapped entry and gets whatever listener was last set through
 * setDialogListener. The constructor's list is held by reference and read on every bind and click,
 * so changes to it only appear once the adapter is notified.
 */
package com.dalvotix.client.mv.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.mv.dialog.MvDeleteDialog;
import com.dalvotix.client.mv.entity.CollectMVEntity;
import com.dalvotix.client.myhome.visitor.MyHomeReportUtils;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.report.UmsEventReporter;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.lang.ref.WeakReference;
import java.util.List;

public class CollectMvListAdapter extends RecyclerView.Adapter {
    /**
     * The context is held weakly so the adapter does not keep the screen alive; once it is gone,
     * contextRef.get() returns null, and that null is passed on to the navigation helpers and the
     * dialog.
     */
    private final WeakReference<Context> contextRef;
    private List<CollectMVEntity> entities;
    /**
     * Created on the first delete tap and reused afterwards, so at most one delete dialog exists
     * per adapter.
     */
    private MvDeleteDialog dialog;
    /**
     * Only handed to the dialog on a delete tap, so a listener set later takes effect on the next
     * tap.
     */
    private MvDeleteDialog.OnOptionClickListener dialogListener;

    public CollectMvListAdapter(Context context, List<CollectMVEntity> entities){
        this.entities = entities;
        contextRef = new WeakReference<>(context);
    }

    public CollectMvViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_mv_info_more, parent, false);
        return new CollectMvViewHolder(itemView);
    }

    public void bindViewHolder(CollectMvViewHolder holder, int position) {
        holder.bindEntity(entities.get(position),position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((CollectMvViewHolder) holder,position);
    }

    public void setDialogListener(MvDeleteDialog.OnOptionClickListener listener){
        this.dialogListener = listener;
    }

    @Override
    public int getItemCount() {
        return entities.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public class CollectMvViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView timeUserView;
        private TextView playNumView;
        private TextView recordView;
        private ImageView deleteView;
        private FrescoDraweeView coverView;

        CollectMvViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title_tv);
            timeUserView = (TextView) itemView.findViewById(R.id.time_user_tv);
            playNumView = (TextView) itemView.findViewById(R.id.mv_play_num_tv);
            recordView = itemView.findViewById(R.id.record_view);
            coverView = (FrescoDraweeView) itemView.findViewById(R.id.mv_img);
            deleteView = itemView.findViewById(R.id.delete_iv);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns -1 while the row is being removed or not yet laid
                    // out, which the range check below rejects.
                    int pos = getAdapterPosition();
                    if (entities == null|| pos >= entities.size() || pos < 0)
                        return;
                    CollectMVEntity entity = entities.get(pos);
                    if (entity != null) {
                        if (entity.getType() == 1){
                            //录音MV
                            UmsEventReporter.reportWholeVideoDetail(11);
                            // The record player needs an integer id; if parsing fails, for example
                            // on "ab12", or the launch throws, the catch falls back to the MV
                            // detail screen.
                            try {
                                ActivityUtils.toVideoRecordPlayerActivity(contextRef.get(),Integer.parseInt(entity.getId()),entity.getCover_url());
                            } catch (Exception e) {
                                e.printStackTrace();
                                ActivityUtils.toMvDetail(contextRef.get(),entity.getId());
                            }
                        }else
                        {
                            ActivityUtils.toMvDetail(contextRef.get(),entity.getId());
                            MyHomeReportUtils.reportMyHomeCollectionMvTabPlay();
                        }
                    }
                }
            });
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    if (entities == null|| pos >= entities.size() || pos < 0)
                        return;
                    CollectMVEntity entity = entities.get(pos);
                    if (entity != null) {
                        if (dialog == null){
                            // The cast needs the adapter to have been built with an Activity
                            // context; on later taps the stored entity is replaced through
                            // setEntity instead.
                            dialog = new MvDeleteDialog((Activity) contextRef.get(),entity);
                        }else
                        {
                            dialog.setEntity(entity);
                        }
                        // Set on each tap so the dialog uses the current listener, which is null
                        // if setDialogListener was never called.
                        dialog.setOnOptionClickListener(dialogListener);
                        dialog.show();
                    }
                }
            });
        }

        public void bindEntity(CollectMVEntity entity, int pos) {
            ToolUtils.setFirstMarginsInAdapter(itemView,pos,30,18);
            if (entity != null) {
                titleView.setText(entity.getTitle());
                // The play count arrives as a string: null or empty shows blank, otherwise it is
                // parsed as a long and formatted, so a non-numeric value makes Long.parseLong
                // throw here.
                if (!TextUtils.isEmpty(entity.getPlay())){
                    playNumView.setText(ToolUtils.getFormatNumber( Long.parseLong(entity.getPlay())));
                }else
                {
                    playNumView.setText("");
                }
                // getUser() is used without a null check, so each bound entity needs a user
                // object.
                timeUserView.setText(entity.getUser().getNN());

                coverView.setCustomImgUrl(ToolUtils.getPhoto(entity.getCover_url(),0,0));
                // Type 1 marks a recording, the same test the click handler uses; the else branch
                // hides the view again because a recycled row may still be VISIBLE from an earlier
                // entry.
                if (entity.getType() == 1){
                    recordView.setVisibility(View.VISIBLE);
                }else
                {
                    recordView.setVisibility(View.GONE);
                }
            }
        }
    }
}
