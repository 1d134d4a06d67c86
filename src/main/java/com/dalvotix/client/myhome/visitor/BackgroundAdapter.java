/*
 * Displays a list of background pictures in a RecyclerView. Position 1 is inflated from the
 * add-item layout and every other position from the normal item layout, and the same holder binds
 * both. Each row shows a name, a VIP badge and a use icon. The icon reads as selected when the
 * row's picture URL matches selectedUrl, and is replaced by a progress bar when the URL matches
 * uploadingUrl. One click listener supplied by the caller serves the picture and use button of
 * every row.
 */
package com.dalvotix.client.myhome.visitor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;
import java.util.List;

public class BackgroundAdapter extends  RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<BackgroundItem> items;
    /**
     * Holds an empty string rather than null once the constructor has run, because setSelectedUrl
     * maps null and empty input to empty.
     */
    private String selectedUrl;
    private Context context;
    private View.OnClickListener clickListener;
    /**
     * URL of the item currently uploading; null or empty means no row shows the progress bar.
     */
    private String uploadingUrl;

    public BackgroundAdapter(Context context, List<BackgroundItem> items,View.OnClickListener onClickListener){
        this.context = context;
        // A null list becomes an empty one, so onBindViewHolder can index items without a null
        // check.
        this.items = items==null?new ArrayList<BackgroundItem>():items;
        this.clickListener = onClickListener;
        setSelectedUrl(null);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null ;
        View view;
        // Both layouts must contain the pic and use_but views, since the holder constructor
        // attaches the click listener to them unconditionally.
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sysbacaground_item, parent, false);
                holder = new BackgroundViewHolder(view);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sysbacaground_add_item, parent, false);
                holder = new BackgroundViewHolder(view);
                break;
        }
        return holder;
    }

    /**
     * Only stores the value; rows show the new selection when something next triggers a rebind.
     */
    public void setSelectedUrl(String url){
        if (TextUtils.isEmpty(url)){
            this.selectedUrl = "";
        }else {
            this.selectedUrl = url;
        }
    }

    public void setUploadingUrl(String url){
        this.uploadingUrl = url;
        // Refreshes all rows because both the previously uploading row and the new one need
        // rebinding.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BackgroundViewHolder){
            BackgroundItem item = items.get(position);
            ((BackgroundViewHolder) holder).bind(item,position);
        }
    }


    @Override
    public int getItemCount() {
        return items==null?0:items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 1 gets the add-item type; every other position, listed or not, keeps 0.
        int type = 0 ;
        switch (position){
            case 0:
            case 2:
            case 3:
                type = 0;
                break;
            case 1:
                type = 1;
                break;
        }
        return type;
    }

    public class BackgroundViewHolder extends RecyclerView.ViewHolder{

        private FrescoDraweeView pic;
        private  ProgressBar progressBar;
        private TextView nameText;
        private ImageView useIcon;
        private ViewGroup useButton;
        private ImageView vipIcon;

        public BackgroundViewHolder(View itemView) {
            super(itemView);
            pic = (FrescoDraweeView) itemView.findViewById(R.id.pic);
            progressBar = (ProgressBar) itemView.findViewById(R.id.pBar);
            nameText = (TextView) itemView.findViewById(R.id.name);
            useIcon = (ImageView) itemView.findViewById(R.id.use);
            useButton = (ViewGroup) itemView.findViewById(R.id.use_but);
            vipIcon = (ImageView) itemView.findViewById(R.id.iv_vip);
            pic.setOnClickListener(clickListener);
            useButton.setOnClickListener(clickListener);
        }

        public void bind(BackgroundItem item,int index) {

            // Tags carry the row index so the shared click listener can look up the tapped item.
            useButton.setTag(index);
            pic.setTag(index);
            nameText.setText(item.getName());
            // The badge needs both a loadable item (state not -1) and vip equal to 1.
            if ( item.getState() != -1 && item.getVip()==1)
            {
                vipIcon.setVisibility(View.VISIBLE);
            }
            else
            {
                vipIcon.setVisibility(View.GONE);
            }
            // The uploading check runs first, so an item that is both uploading and selected shows
            // the progress bar and an invisible, unselected icon.
            if (!TextUtils.isEmpty(uploadingUrl)&& uploadingUrl.equals(item.getPicUrl())){
                progressBar.setVisibility(View.VISIBLE);
                useIcon.setVisibility(View.INVISIBLE);
                useIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.selectno_icon));
            }else {
                progressBar.setVisibility(View.INVISIBLE);
                useIcon.setVisibility(View.VISIBLE);
                // Requires a non-null picUrl whenever selectedUrl is not empty, since equals is
                // called on the item's URL.
                if (!TextUtils.isEmpty(selectedUrl)&&item.getPicUrl().equals(selectedUrl)){
                    useIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.selectok_icon));
                }else {
                    useIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.selectno_icon));
                }
            }
            // State -1 skips loading the picture and hides the use button; other states load
            // picUrl into the picture view.
            if (item.getState()!=-1){
                pic.setImageURI(item.getPicUrl());
                useButton.setVisibility(View.VISIBLE);
            }else {
                useButton.setVisibility(View.INVISIBLE);
            }
        }
    }
}
