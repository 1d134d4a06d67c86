/*
 * Builds a two-kind list for a classify screen: row 0 is a header holding a four-column grid of
 * every type, and each later row is one section titled with a type and listing its songs. Callers
 * set the display order with setTypeArray, then feed songs per type through putSongs. Each
 * putSongs call rebuilds visibleTypes from that order, keeping only types that already have songs.
 * The section holders read visibleTypes and songsByType by adapter position, so both must be
 * current before the list is notified.
 */
package com.dalvotix.client.classify.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.jalratia.wsing.template.common.adapter.BasePathVH;
import com.jalratia.wsing.base.contract.PathInfo;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.classify.ClassifyActivity;
import com.dalvotix.client.classify.ClassifyBzActivity;
import com.dalvotix.client.classify.model.Type;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.StatusBarHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class TypeAdapter extends BasePathAdapter {
    private WeakReference<Context> contextRef;
    private LayoutInflater inflater;
    private ArrayList<Type> types;
    /**
     * Types from typeArray that have a song list in songsByType, kept in typeArray order; entry i
     * is drawn at adapter position i + 1.
     */
    private ArrayList<Type> visibleTypes;
    private Type[] typeArray;

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // An empty types list hides everything, even the header. Otherwise the count is the header
        // plus one row per visible type, so 3 visible types give 4 rows.
        return types.size() > 0 ? visibleTypes.size() + 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseVH) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void setTypeArray(Type[] typeArray) {
        this.typeArray = typeArray;
    }

    /**
     * Songs for each type as delivered by putSongs; only a non-null list makes a type visible.
     */
    private LinkedHashMap<Type, ArrayList<Song>> songsByType;

    /**
     * setTypeArray must have been called first, since the loop reads typeArray.length. Nothing is
     * notified here, so the caller must refresh the list itself.
     */
    public void putSongs(Type type, ArrayList<Song> songs) {
        songsByType.put(type, songs);
        visibleTypes.clear();
        // If typeArray is [A, B, C] and only C and A have songs, visibleTypes becomes [A, C],
        // whatever order the songs arrived in.
        for (int index = 0; index < typeArray.length; index++) {
            if (songsByType.get(typeArray[index]) != null) {
                visibleTypes.add(typeArray[index]);
            }
        }
    }

    public TypeAdapter(Context context, ArrayList<Type> types, PathInfo pathInfo) {
        super(pathInfo);
        setTypes(types);
        this.contextRef = new WeakReference<Context>(context);
        this.inflater = LayoutInflater.from(context);
        this.songsByType = new LinkedHashMap<>();
        this.visibleTypes = new ArrayList<>();
    }


    //创建不同的ViewHolder


    public BaseVH createHolder(ViewGroup parent, int viewType) {
        // View type 0 (position 0) gets the grid header and view type 1 gets a song section; the
        // adapter itself is passed as the holders' PathInfo.
        switch (viewType) {
            case 0:
                return new ClassifyTypeVH(inflater.inflate(R.layout.item_classify_type_in_module, parent, false), this);
            case 1:
                return new ClassifySongVH(inflater.inflate(R.layout.item_classify_song_in_module, parent, false), this);
        }
        // Unreachable with getItemViewType, which returns only 0 or 1.
        return null;
    }

    public void bindViewHolder(BaseVH holder, int position) {
        holder.bind();
    }


    public abstract class BaseVH extends BasePathVH<Object> {

        public BaseVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        public abstract void bind();
    }


    /**
     * Header row: a four-column grid whose inner adapter starts empty and is handed the full types
     * list on every bind.
     */
    public class ClassifyTypeVH extends BaseVH {
        private RecyclerView typeList;
        private TypeAdapter2 typeAdapter;

        public ClassifyTypeVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            typeList = (RecyclerView) itemView.findViewById(R.id.content);
            typeList.setLayoutManager(new GridLayoutManager(contextRef.get(), 4));
            typeAdapter = new TypeAdapter2(contextRef.get(), null);
            typeList.setAdapter(typeAdapter);
        }

        @Override
        public void bind() {
            // Uses types, not visibleTypes, so the grid shows types whose songs have not been
            // loaded yet.
            typeAdapter.setTypes(types);
            typeAdapter.notifyDataSetChanged();
        }
    }


    public class ClassifySongVH extends BaseVH {
        private LinearLayout titleLayout;
        private RecyclerView contentList;
        private TextView titleView;
        private TextView farmShowView;
        public Type type;
        private ClassifySongAdapter songAdapter;

        public ClassifySongVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);

            titleLayout = (LinearLayout) itemView.findViewById(R.id.rl_title);
            contentList = (RecyclerView) itemView.findViewById(R.id.content);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            farmShowView = (TextView) itemView.findViewById(R.id.tv_farm_show);

            contentList.setLayoutManager(new LinearLayoutManager(contextRef.get()));
            // At construction the type field is still null; bind assigns it later.
            songAdapter = new ClassifySongAdapter(contextRef.get(), null, type, this);
            contentList.setAdapter(songAdapter);

            titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks before the first bind, while type is still null, are ignored.
                    if (type == null) return;

                    // The target screen depends on isBzType; both screens receive the type under
                    // the "classify" extra, and the click is then logged through MyApplication.
                    Intent intent = new Intent(contextRef.get(), type.isBzType() ? ClassifyBzActivity.class : ClassifyActivity.class);
                    intent.putExtra("classify", type);
                    contextRef.get().startActivity(intent);
                    MyApplication.getMyApplication().addClassifyLog(type);
                }
            });
        }

        @Override
        public void bind() {
            // Adapter position 1 is the first section, directly under the grid, so it gets a 10dp
            // top margin; every later section gets 28dp.
            if (getAdapterPosition() - 1 == 0) {
                StatusBarHelper.setMargins(titleLayout, 0, DisplayUtil.dip2px(contextRef.get(), 10.0f), 0, 0);
            } else {
                StatusBarHelper.setMargins(titleLayout, 0, DisplayUtil.dip2px(contextRef.get(), 28.0f), 0, 0);
            }

            // The header takes position 0, so position p maps to visibleTypes[p - 1]; position 3
            // shows the third visible type.
            type = visibleTypes.get(getAdapterPosition() - 1);
            titleView.setText(type.getStyle_name());
            ArrayList<Song> songs = songsByType.get(type);
            // A null list leaves the inner adapter holding whatever it showed before.
            if (songs != null) {
                songAdapter.setSongs(songs);
                songAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * A null list becomes a new empty list, which makes getItemCount return 0. A non-null list is
     * stored as the same object, so later changes by the caller show up at the next bind.
     */
    public void setTypes(ArrayList<Type> types) {
        if (types == null) {
            this.types = new ArrayList<Type>();
        } else {
            this.types = types;
        }
        this.notifyDataSetChanged();
    }
}
