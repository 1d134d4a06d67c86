/*
 * Lists the members of a community wall, with three fixed rows in front when a user is set. With a
 * user and non-empty data, position 0 is a founder label, 1 shows that user as the official row, 2
 * is an elder header carrying the elder count, and data items follow from position 3. Fixed rows
 * return null from getItem, and the holders bind either the adapter's user field or the row's own
 * data item. setUser and setElderCount only store values without notifying the adapter.
 */
package com.dalvotix.client.community.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.jalratia.wsing.template.common.adapter.TempletViewHolder;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.model.User;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public class CreateWallListAdapter extends TempletRecyclerViewAdapter<Object> {
    /**
     * View types for the fixed rows; getItemViewType returns them only while a user is set.
     */
    private final int ROLE_FOUNDER = 1;
    private final int ROLE_ELDER = 2;
    private final int ROLE_OFFICIAL = 3;

    private User user;
    private int elderCount;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTempletHolder(parent, viewType);
    }

    public CreateWallListAdapter(Context context, ArrayList data, String sourceTag) {
        super(context, data, sourceTag);
    }

    @Override
    public TempletViewHolder createTempletHolder(ViewGroup parent, int viewType) {
        // Founder and elder rows share one label layout and differ only by the role passed to the
        // holder; official and normal rows share the user layout but bind different sources.
        if (viewType == ROLE_FOUNDER || viewType == ROLE_ELDER) {
            return new ElderVH(inflater.inflate(R.layout.item_create_wall_list, parent, false), viewType);
        } else if (viewType == ROLE_OFFICIAL) {
            return new OfficialUserVH(inflater.inflate(R.layout.item_community_introduce, parent, false));
        } else {
            return new NormalUserVH(inflater.inflate(R.layout.item_community_introduce, parent, false));
        }
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setElderCount(int elderCount) {
        this.elderCount = elderCount;
    }

    public int getElderCount() {
        return elderCount;
    }

    @Override
    public int getItemViewType(int position) {
        // The fixed types depend on the position and on user being non-null, not on the data size;
        // other positions use the base adapter's type.
        if (position == 0 && user != null) {
            return ROLE_FOUNDER;
        } else if (position == 1 && user != null) {
            return ROLE_OFFICIAL;
        } else if (position == 2 && user != null) {
            return ROLE_ELDER;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public int getItemCount() {
        // Adds the three fixed rows only when a user is set and data is non-empty; e.g. 5 data
        // items give 8 rows, while with no user the base count is used.
        if (user != null && data.size() > 0) {
            return data.size() + 3;
        } else {
            return super.getItemCount();
        }
    }

    @Override
    public Object getItem(int position) {
        // Fixed rows carry no data item. With a user set, data positions are shifted by 3, so
        // position 3 reads data index 0.
        int itemViewType = getItemViewType(position);
        if (itemViewType == ROLE_FOUNDER || itemViewType == ROLE_ELDER || itemViewType == ROLE_OFFICIAL) {
            return null;
        } else {
            return super.getItem(user != null ? position - 3 : position);
        }
    }

    /**
     * Returns 4 for any fixed row and 1 for data rows, using the same view-type check as getItem.
     */
    public int getItemRole(int position) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == ROLE_FOUNDER || itemViewType == ROLE_ELDER || itemViewType == ROLE_OFFICIAL) {
            return 4;
        } else {
            return 1;
        }
    }

    /**
     * Shared view lookup for user rows; subclasses add the icon background, listeners and binding.
     */
    private abstract class BaseUserVH extends TempletViewHolder<User> {
        protected TextView userNameTv;
        protected FrescoDraweeView userIconView;
        protected ImageView userVView;
        protected ImageView newTagView;


        public BaseUserVH(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews(View view) {
            userIconView = (FrescoDraweeView) view.findViewById(R.id.user_icon);
            newTagView = (ImageView) view.findViewById(R.id.new_tag);
            userVView = (ImageView) view.findViewById(R.id.user_v);
            userNameTv = (TextView) view.findViewById(R.id.user_name);
        }
    }

    private class ElderVH extends TempletViewHolder<User> {
        private int roleType;
        private TextView textTv;

        public ElderVH(View itemView, int roleType) {
            super(itemView);
            this.roleType = roleType;
        }

        @Override
        protected void initViews(View view) {
            textTv = (TextView) view.findViewById(R.id.textTv);
        }

        @Override
        protected void setupListeners() {

        }

        /**
         * Writes either the founder label or the elder label with the current elderCount; the
         * official type never reaches this holder.
         */
        @Override
        protected void bindView(int position) {
            switch (roleType){
                case ROLE_FOUNDER:
                    textTv.setText("发起人");
                    break;
                case ROLE_ELDER:
                    textTv.setText(String.format("元老(%s)",elderCount));
                    break;
            }
        }
    }

    private class NormalUserVH extends BaseUserVH {
        public NormalUserVH(View itemView) {
            super(itemView);
        }

        @Override
        protected void bindView(int position) {
            // Binds from the holder's data item, which is the data row's own user.
            userIconView.setImageURI(data.getPhoto());
            userNameTv.setText(data.getName());
            HonorPicLoader.loadHonorPic(data.getBigv(), userVView);
        }

        @Override
        protected void initViews(View view) {
            super.initViews(view);
            userIconView.setBackground(SkinManager.getInstance().getDrawable(R.drawable.default_user_bg));
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Opens the visitor page for this row's user id, passing the user object
                    // along.
                    ActivityUtils.toVisitorActivity(contextRef.get(), data.getId(), data);
                }
            });
        }
    }

    private class OfficialUserVH extends BaseUserVH{

        public OfficialUserVH(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews(View view) {
            super.initViews(view);
            userIconView.setBackground(SkinManager.getInstance().getDrawable(R.drawable.default_user_bg));
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Opens the adapter's user rather than a data item, since the official row has
                    // no item of its own.
                    ActivityUtils.toVisitorActivity(contextRef.get(), user.getId(), user);
                }
            });
            // Returns true so long presses on this row are consumed without further action.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }

        @Override
        protected void bindView(int position) {
            // Reads from the adapter's user field, which is non-null whenever this row type is
            // produced.
            userIconView.setImageURI(user.getPhoto());
            userNameTv.setText(user.getName());
            HonorPicLoader.loadHonorPic(user.getBigv(), userVView);
        }
    }
}
