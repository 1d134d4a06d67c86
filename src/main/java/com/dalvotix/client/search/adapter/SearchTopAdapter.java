/*
 * Shows mixed top search results, where each SearchTopEntity's getKind chooses both the view type
 * and the model handed to the holder. Kinds 1 to 5 map to an H5 entry, a song list, an album, an
 * MV and a user. getItemViewType and getItem must agree so that each holder receives the model it
 * expects; for example, a kind 2 row gets toDJSonglist() and is shown by
 * SearchSongListRecyclerAdapter.VH. Holders from the other search adapters are reused with their
 * arrows made visible, and the keyword from setKeyword is passed to every bind for highlighting.
 */
package com.dalvotix.client.search.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.search.entity.SearchTopEntity;
import com.dalvotix.client.search.session.item.SongClickEvent;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.SearchKeywordUtil;
import com.dalvotix.client.widget.BoldTextView;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

public class SearchTopAdapter extends TempletRecyclerViewAdapter3<SearchTopEntity> {
    /**
     * Null until setKeyword is called; it is read at each bind, so existing rows change only when
     * they are rebound.
     */
    private String keyword;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because every holder from createItemViewHolder is a SearchBaseVH, which
        // the shown code extends from TempletBaseVH2.
        bindViewHolder((TempletBaseVH2) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemViewHolder(viewGroup, viewType);
    }

    public SearchTopAdapter(PathInfo info, ArrayList data) {
        super(info, data);
    }

    public void setKeyword(String keyword){
        this.keyword = keyword;
    }

    /**
     * getItem has already converted the entity to the model that this row's holder type expects.
     */
    @Override
    public void bindViewHolder(TempletBaseVH2 holder, int position) {
        ((SearchBaseVH)holder).bindData(getItem(position),position,keyword);
    }

    /**
     * Kinds outside 1 to 5 fall through to null, and RecyclerView needs a holder, so the data must
     * hold only kinds 1 to 5.
     */
    public SearchBaseVH createItemViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new VH(inflate3(parent, R.layout.item_search_h5, false), this);
            case 2:
                return new SearchSongListRecyclerAdapter.VH(
                        inflate3(parent, R.layout.item_search_songlist, false), this) {
                    @Override
                    protected void initViews(View view) {
                        super.initViews(view);
                        // Runs after super.initViews, which hides the arrow, so the arrow ends up
                        // visible in this list.
                        arrowImage.setVisibility(View.VISIBLE);
                    }
                };
            case 3:
                return new SearchAlbumAdapter6990.VH(
                        inflate3(parent, R.layout.item_search_album_6990, false), this) {
                    @Override
                    protected void initViews(View view) {
                        super.initViews(view);
                        // Same pattern as the song-list row: base setup first, then the arrow is
                        // shown.
                        arrowView.setVisibility(View.VISIBLE);
                    }
                };
            case 4:
                return new SearchMvAdapter.VH(inflate3(parent, R.layout.item_search_mv, false), this) {
                    @Override
                    protected void initViews(View view) {
                        super.initViews(view);
                        arrowView.setVisibility(View.VISIBLE);
                    }
                };
            case 5:
                return new SearchUserRecyclerAdapter.VH(inflate3(parent, R.layout.item_search_user, false), this) {
                    @Override
                    protected void openVisitor() {
                        super.openVisitor();
                        // Beyond opening the visitor page, a user whose name equals the keyword
                        // exactly also triggers a SongClickEvent with a Song built from that user.
                        if (data.getName().equals(keyword)) {
                            Song song = new Song();
                            song.setName(data.getName());
                            User user = new User();
                            user.setId(data.getId());
                            user.setName(data.getName());
                            song.setUser(user);
                            EventBus.getDefault().post(new SongClickEvent(song, 6,0));
                        }
                    }
                }.setShowCare(true);
        }

        return null;
    }

    @Override
    public Object getItem(int position) {
        // Converts per kind, so the model matches the holder: kind 3 gives toSearchAlbumEntity()
        // for the album holder, and kind 1 passes the entity unchanged to VH.
        switch (data.get(position).getKind()) {
            case 1:
                return data.get(position);
            case 2:
                return data.get(position).toDJSonglist();
            case 3:
                return data.get(position).toSearchAlbumEntity();
            case 4:
                return data.get(position).toSearchMVEntity();
            case 5:
                return data.get(position).toUser();
        }
        // Unknown kinds yield the boxed Integer 0 rather than a model.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The entity's kind is used directly as the view type, keeping createItemViewHolder and
        // getItem in step.
        return data.get(position).getKind();
    }


    /**
     * Holder for kind 1 rows, which open an H5 page; it reuses the view IDs of the song-list
     * layout.
     */
    public static class VH extends SearchBaseVH<SearchTopEntity> {

        private FrescoDraweeView coverImage;
        private BoldTextView titleText;
        private TextView descText;

        public VH(View itemView, PathInfo path) {
            super(itemView, path);
        }

        @Override
        protected void initViews(View view) {
            coverImage = (FrescoDraweeView) view.findViewById(R.id.iv_search_songlist_icon);
            titleText = (BoldTextView) view.findViewById(R.id.tv_search_songlist_name);
            descText = (TextView) view.findViewById(R.id.tv_search_songlist_username);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Guards taps that arrive before any item is bound.
                    if (data == null) {
                        return;
                    }
                    // Opens the page with the entity's title, core value and cover.
                    ActivityUtils.toKugouH5Activity(getContext(),
                            data.getTitle(), data.getCore(), data.getCover());
                }
            });
        }

        @Override
        protected void bindView(int i) {
            // An empty description is hidden and its text cleared, so a recycled row does not keep
            // showing the previous item's description.
            if (!TextUtils.isEmpty(data.getDesc())) {
                descText.setText(data.getDesc());
                descText.setVisibility(View.VISIBLE);
            } else {
                descText.setVisibility(View.GONE);
                descText.setText("");
            }
            coverImage.setImageURI(data.getCover());
            titleText.setText(SearchKeywordUtil.matcherSearchTitle(
                    SkinManager.getInstance().getInteger(R.color.b_color_c8),
                    data.getTitle(), keyword));
        }
    }
}
