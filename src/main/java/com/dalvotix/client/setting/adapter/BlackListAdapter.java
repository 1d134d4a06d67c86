/*
 * Shows blocked users in a RecyclerView, one row each with avatar, name and honor badge. Taps are
 * handed outward: the remove button passes the row's User to the OnRemoveListener given at
 * construction, which performs the removal, and an avatar tap opens that user's visitor page.
 * Holders are built through createTempletHolder, and each holder's data field supplies the row's
 * User.
 */
package com.dalvotix.client.setting.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.jalratia.wsing.template.common.adapter.TempletViewHolder;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.model.User;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public class BlackListAdapter extends TempletRecyclerViewAdapter {
    /**
     * May be null, in which case the remove tap does nothing.
     */
    private OnRemoveListener removeListener;

    public interface OnRemoveListener{
        void onRemove(User user);
    }
    public BlackListAdapter(Context context,ArrayList<User> userList,String tag,OnRemoveListener removeListener2){
        super(context,userList,tag);
        this.removeListener=removeListener2;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTempletHolder(parent, viewType);
    }
    @Override
    public TempletViewHolder createTempletHolder(ViewGroup parent, int viewType) {
        return new BlackListViewHolder(inflater.inflate(R.layout.item_black_list,parent,false));
    }
    /**
     * The click handlers read data at tap time, not when they are set up, so a recycled holder
     * reports the user it is currently bound to.
     */
    private class BlackListViewHolder extends TempletViewHolder<User> {
        private FrescoDraweeView userIcon;
        private TextView nameView;
        private TextView cleanView;
        private ImageView vipIcon;
        public BlackListViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews(View rootView) {
            userIcon= (FrescoDraweeView) rootView.findViewById(R.id.user_icon);
            vipIcon= (ImageView) rootView.findViewById(R.id.user_v);
            nameView= (TextView) rootView.findViewById(R.id.name);
            cleanView= (TextView) rootView.findViewById(R.id.clean);
        }

        @Override
        protected void setupListeners() {
            cleanView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (removeListener!=null){
                        removeListener.onRemove(data);
                    }
                }
            });
            userIcon.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // The context comes from a reference held by the base holder. Both the user's
                    // id and the whole User are passed to the visitor page.
                    ActivityUtils.toVisitorActivity((Context) contextRef.get(),data.getId(),data);
                }
            });
        }

        @Override
        protected void bindView(int position) {
            // The photo address is requested at 200 by 200 through ToolUtils.getPhoto, and the
            // honor badge is loaded from the user's bigv value into vipIcon.
            userIcon.setCustomImgUrl(ToolUtils.getPhoto(data.getPhoto(),200,200));
            nameView.setText(data.getName());
            HonorPicLoader.loadHonorPic(data.getBigv(), vipIcon);

        }
    }
}
