/*
 * Recycler adapter that shows each TagEntity as one text item prefixed with # or @ and reports
 * taps through the inherited listener. onCreateViewHolder delegates to createTagHolder, which
 * inflates the item layout and wraps it in the inner VH. VH caps the text width in initViews,
 * wires the click in setupListeners and fills the text in bindView.
 */
package com.dalvotix.client.vlog.sendupvideo;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.dalvotix.client.R;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

public class TagEntityAdapter extends TempletRecyclerViewAdapter3 {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createTagHolder(viewGroup,i);
    }

    public TagEntityAdapter(PathInfo pathInfo, ArrayList arrayList) {
        super(pathInfo, arrayList);
    }

    public TempletBaseVH2 createTagHolder(ViewGroup parent, int viewType) {
        // The adapter itself is passed as the holder's PathInfo argument.
        return new VH(inflate2(R.layout.item_topic_at_tag,parent,false), this);
    }

    public class VH extends TempletBaseVH2<TagEntity>{
        private TextView nameView;
        public VH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View itemView) {
            nameView = (TextView)itemView.findViewById(R.id.nameTv);
            // Caps the label at the screen width minus whatever DisplayUtil.dip2px gives for 84;
            // for example, if that is 252 on a 1080-pixel screen, the cap is 828 pixels.
            int maxWidth = ToolUtils.getWidth(getContext()) - DisplayUtil.dip2px(getContext(),84);
            nameView.setMaxWidth(maxWidth);
        }

        @Override
        protected void setupListeners() {
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read at tap time, so one set after binding still gets
                    // clicks; with none set, a tap does nothing. Each tap wraps the currently
                    // bound data in a new ItemHolder.
                    if (TagEntityAdapter.this.listener!=null){
                        ItemHolder itemHolder = new ItemHolder();
                        itemHolder.setData(data);
                        TagEntityAdapter.this.listener.itemCallBack(itemHolder);
                    }
                }
            });
        }

        @Override
        protected void bindView(int position) {
            // Type 0 gets a # prefix and type 1 an @ prefix; setText replaces the earlier text
            // before append adds the name, so type 1 with name music shows @music.
            switch (data.getType()) {
                case 0:
                    nameView.setText("#");
                    break;
                case 1:
                    nameView.setText("@");
                    break;
            }
            nameView.append(data.getName());
        }
    }
}
