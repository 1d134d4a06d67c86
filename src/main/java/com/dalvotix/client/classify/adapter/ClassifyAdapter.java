/*
 * Feeds a vertical RecyclerView with one grid of all types at position 0, followed by one song
 * section per style that has songs. The caller supplies the full type list through the constructor
 * or setTypes, the ordered style array through setStyles, and each style's songs through putSongs,
 * which rebuilds visibleTypes in style-array order. Section holders map their adapter position
 * minus one into visibleTypes and pull that style's songs from songsByType. setStyles must run
 * before the first putSongs, because the rebuild walks the styles array.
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

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.classify.ClassifyActivity;
import com.dalvotix.client.classify.model.Type;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.StatusBarHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ClassifyAdapter extends RecyclerView.Adapter<ClassifyAdapter.ClassifyHolder> {
    private WeakReference<Context> contextRef;
    private LayoutInflater inflater;
    /**
     * Full type list for the top grid; each grid bind hands this same list object to the inner
     * grid adapter.
     */
    private ArrayList<Type> types;
    /**
     * Sets the order of the song sections; an entry becomes visible only when songsByType holds a
     * non-null list for it.
     */
    private Type[] styles;
    /**
     * Songs per style; putting the same style again replaces its list.
     */
    private LinkedHashMap<Type, ArrayList<Song>> songsByType;
    /**
     * Styles that currently have a section, in styles-array order, so visibleTypes.get(i) backs
     * adapter position i + 1.
     */
    private ArrayList<Type> visibleTypes;

    public ClassifyAdapter(Context context, ArrayList<Type> types) {
        setTypes(types);
        contextRef = new WeakReference<>(context);
        inflater = LayoutInflater.from(context);
        songsByType = new LinkedHashMap<>();
        visibleTypes = new ArrayList<>();
    }

    public void setStyles(Type[] styles) {
        this.styles = styles;
    }

    /**
     * Stores the list, then rebuilds visibleTypes from scratch by scanning styles. Example: with
     * styles [A, B, C], putSongs(C) then putSongs(A) gives [A, C], not insertion order. A style
     * missing from the array, or put with a null list, never shows. No change notification is sent
     * here, so the list updates only on a later notify call.
     */
    public void putSongs(Type style, ArrayList<Song> songs) {
        songsByType.put(style, songs);
        // 更新可见类型集合
        visibleTypes.clear();
        for (int i = 0; i < styles.length; i++)
            if (songsByType.get(styles[i]) != null) {
                visibleTypes.add(styles[i]);
            }
    }

    @Override
    public int getItemCount() {
        // Grid条目 + 基于风格的歌曲条目个数
        return types.size() > 0 ? visibleTypes.size() + 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the grid at the top; every other position is a song section.
        return position == 0 ? 0 : 1;
    }

    @Override
    public ClassifyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ClassifyHolder holder = null;
        switch (viewType) {
            case 0:
                holder = new StyleGridHolder(inflater.inflate(R.layout.item_classify_type_in_module, parent, false));
                break;
            case 1:
                holder = new TypeSongsHolder(inflater.inflate(R.layout.item_classify_song_in_module, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ClassifyHolder holder, int position) {
        // Each holder reads its data from the adapter's fields using its own adapter position, so
        // position is not passed on.
        holder.bind();
    }

    public abstract class ClassifyHolder extends RecyclerView.ViewHolder {

        public ClassifyHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind();
    }

    // grid条目ViewHolder
    public class StyleGridHolder extends ClassifyHolder {
        private StyleAdapter styleAdapter;
        private RecyclerView recyclerView;

        public StyleGridHolder(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.content);
            recyclerView.setLayoutManager(new GridLayoutManager(contextRef.get(), 4));
            styleAdapter = new StyleAdapter(contextRef.get(), null);
            recyclerView.setAdapter(styleAdapter);
        }

        @Override
        public void bind() {
            // Passes the same list object, so the inner adapter shows whatever the outer list
            // holds at bind time.
            styleAdapter.setTypes(types);
            styleAdapter.notifyDataSetChanged();
        }
    }

    public class TypeSongsHolder extends ClassifyHolder {
        private ClassifySongAdapter songAdapter;
        private RecyclerView recyclerView;
        private TextView titleView;
        private LinearLayout titleLayout;
        private TextView farmView;
        /**
         * Set in bind and read by the title click listener; it stays null until the first bind, so
         * earlier taps do nothing.
         */
        public Type type;

        public TypeSongsHolder(View itemView) {
            super(itemView);
            titleLayout = (LinearLayout) itemView.findViewById(R.id.rl_title);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.content);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            farmView = (TextView)itemView.findViewById(R.id.tv_farm_show);
            recyclerView.setLayoutManager(new LinearLayoutManager(contextRef.get()));
            songAdapter = new ClassifySongAdapter(contextRef.get(), null, type, null);
            recyclerView.setAdapter(songAdapter);
            // Tapping a section title opens ClassifyActivity with the section's type under the
            // "classify" extra, then logs that type through the application.
            titleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (type != null) {
                        Intent intent = new Intent(contextRef.get(), ClassifyActivity.class);
                        intent.putExtra("classify", type);
                        contextRef.get().startActivity(intent);
                        MyApplication.getMyApplication().addClassifyLog(type);
                    }
                }
            });
        }

        @Override
        public void bind() {
            // Section index among visible styles: adapter position 1 is section 0.
            int position = getAdapterPosition() - 1;

            // The first section sits directly under the grid and gets a 10dp top margin; later
            // sections get 28dp.
            if (position == 0) {
                StatusBarHelper.setMargins(titleLayout,
                        0,
                        DisplayUtil.dip2px(contextRef.get(), 10f),
                        0,
                        0);
            } else {
                StatusBarHelper.setMargins(titleLayout,
                        0,
                        DisplayUtil.dip2px(contextRef.get(), 28f),
                        0,
                        0);
            }

            // Same index as above, so adapter position 3 binds visibleTypes.get(2).
            type = visibleTypes.get(getAdapterPosition() - 1);
            titleView.setText(type.getStyle());
            ArrayList<Song> songs = songsByType.get(type);
            // A null list leaves the song adapter's current contents as they are.
            if (songs != null) {
                songAdapter.setSongs(songs);
                songAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A null list is replaced by an empty one, which makes getItemCount return 0. The full notify
     * also refreshes sections changed by earlier putSongs calls.
     */
    public void setTypes(ArrayList<Type> types) {
        if (types == null) {
            this.types = new ArrayList<>();
        } else {
            this.types = types;
        }
        notifyDataSetChanged();
    }
}
