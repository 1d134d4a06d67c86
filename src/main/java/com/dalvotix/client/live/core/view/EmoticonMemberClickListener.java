package com.dalvotix.client.live.core.view;

import android.view.View;
import android.widget.AdapterView;

import com.dalvotix.client.live.entity.Emoticon;
import com.dalvotix.client.live.model.StringPair;

/**
 * Hands a tap on a grid of the EmoticonMemberViewPageAdapter to its callback: the delete key as a delete, any other cell
 * as its emoticon's name and code.
 */
class EmoticonMemberClickListener implements AdapterView.OnItemClickListener {
    private final EmoticonMemberViewPageAdapter pageAdapter;

    EmoticonMemberClickListener(EmoticonMemberViewPageAdapter pageAdapter) {
        this.pageAdapter = pageAdapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (pageAdapter.listener == null) {
            return;
        }
        Emoticon emoticon = (Emoticon) parent.getAdapter().getItem(position);
        if ("fanxing_m_delete".equals(emoticon.name)) {
            pageAdapter.listener.onClickDelete();
        } else {
            pageAdapter.listener.onClickEmoticon(new StringPair(emoticon.name, emoticon.code));
        }
    }
}
