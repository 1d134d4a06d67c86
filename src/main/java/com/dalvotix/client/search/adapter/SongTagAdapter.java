/*
 * Supplies song-name suggestions to an AdapterView as rows inflated from item_search_log3, using
 * the convertView and setTag holder pattern. Each row shows the song name with the current keyword
 * highlighted in the skin colour b_color_c8. setKeyword only stores the keyword, so rows already
 * on screen keep the old highlight until they are drawn again.
 */
package com.dalvotix.client.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.search.entity.SongTag;
import com.dalvotix.client.util.SearchKeywordUtil;

import java.util.ArrayList;

public class SongTagAdapter extends BaseAdapter {
    private ArrayList<SongTag> tags;
    private Context context;
    private String keyword;

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    private LayoutInflater inflater;

    /**
     * Returns null for a position at or beyond size(), for example position 3 with three tags;
     * getView then skips setting the text.
     */
    public SongTag getTag(int position) {
        return position < tags.size() ? tags.get(position) : null;
    }

    public SongTagAdapter(Context context, ArrayList<SongTag> tags) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        setTags(tags);
    }

    public void setTags(ArrayList<SongTag> tags) {
        if (tags == null) {
            this.tags = new ArrayList<>();
        } else {
            this.tags = tags;
        }
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return getTag(position);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SongTagViewHolder holder;
        // A null convertView means no row is free for recycling, so a new one is inflated and its
        // holder stored as the view's tag. Recycled rows get the holder back from the tag and skip
        // findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_search_log3, parent, false);
            holder = new SongTagViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (SongTagViewHolder) convertView.getTag();
        }
        SongTag tag = getTag(position);
        if (tag != null) {
            holder.textView.setText(SearchKeywordUtil.matcherSearchTitle(SkinManager.getInstance().getInteger(R.color.b_color_c8),
                    tag.getSongName(),
                    keyword));
        }
        return convertView;
    }

    class SongTagViewHolder {
        TextView textView;
    }
}
