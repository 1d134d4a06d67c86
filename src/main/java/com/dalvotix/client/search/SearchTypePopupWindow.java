/*
 * A full-screen dropdown listing the search types read from a string array resource, with the
 * chosen row shown by an arrow and a skin color. Tapping a row reports its index and label to the
 * listener, moves the highlight to it, sends a stats event and closes the popup. Tapping the area
 * outside the list also closes it. On API 24 and later the height is trimmed to the space below
 * the anchor before showing.
 */
package com.dalvotix.client.search;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.search.stats.SearchUmengReport;

public class SearchTypePopupWindow extends PopupWindow {
    //标题
    private TextView titleText;
    private RecyclerView typeList;
    private TypeAdapter2 typeAdapter;
    private LinearLayout otherLayout;
    /**
     * Index of the highlighted row; it starts at the first type and survives between shows because
     * it lives on the popup.
     */
    private int selectedIndex=0;
    public String[] types;
    public Context context;
    private TypeSelectListener listener;
    public SearchTypePopupWindow(Context context,TypeSelectListener listener) {
        super(new View(context));
        this.context=context;
        this.listener=listener;
        // context must be assigned before this call, because loadTypes reads it.
        initViews(context);
    }

    public void initViews(final Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_search, null);
        // types must be loaded before the adapter is attached, since getItemCount reads
        // types.length.
        types=loadTypes();
        otherLayout=(LinearLayout) view.findViewById(R.id.other_ll);
        this.setContentView(view);
        this.setOutsideTouchable(true);
        // -1 is MATCH_PARENT in both directions.
        this.setWidth(-1);
        this.setHeight(-1);
        this.setFocusable(true);
        this.setBackgroundDrawable(new BitmapDrawable());

        titleText=(TextView)view.findViewById(R.id.timming_key);
        typeList=(RecyclerView) view.findViewById(R.id.xlv);
        typeAdapter=new TypeAdapter2();
        typeList.setLayoutManager(new LinearLayoutManager(context));
        typeList.setAdapter(typeAdapter);
        otherLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    /**
     * Protected so a subclass can supply another list; it runs inside the constructor.
     */
    protected String[] loadTypes(){
        return context.getResources().getStringArray(R.array.search_list);
    }

    public void show(View view) {
        this.showAsDropDown(view);
    }

    @Override
    public void showAsDropDown(View anchor) {
        // On API 24 and later the height becomes screen height minus the anchor's visible bottom,
        // e.g. 1920 - 250 = 1670 px.
        if (Build.VERSION.SDK_INT >= 24) {
            Rect anchorLocation = new Rect();
            anchor.getGlobalVisibleRect(anchorLocation);
            this.setHeight(anchor.getResources().getDisplayMetrics().heightPixels - anchorLocation.bottom);
        }
        super.showAsDropDown(anchor);
    }

    private class TypeViewHolder extends RecyclerView.ViewHolder{
        TextView typeText;
        ImageView arrowView;
        public TypeViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        // The listener gets the index and the label at that index before the
                        // highlight moves.
                        listener.selectPosition(getAdapterPosition(),types[getAdapterPosition()]);
                    }
                    selectedIndex=getAdapterPosition();
                    // All rows are redrawn so the old row loses its arrow and color.
                    typeAdapter.notifyDataSetChanged();
                    SearchUmengReport.onMatchClick(context);
                    dismiss();
                }
            });
            typeText=(TextView)itemView.findViewById(R.id.type);
            arrowView=(ImageView) itemView.findViewById(R.id.arrow1);
        }
        public void bind(int position){
            typeText.setText(types[position]);
            // Only the row at selectedIndex shows the arrow and the c8 color; every other row
            // hides the arrow and uses t2.
            if(selectedIndex==position){
                arrowView.setVisibility(View.VISIBLE);
                int color= SkinManager.getInstance().getInteger(R.color.b_color_c8);
                typeText.setTextColor(color);
            }else{
                arrowView.setVisibility(View.GONE);
                typeText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t2));
            }
        }
    }
    /**
     * Row count and labels both come from the enclosing types array.
     */
    private class TypeAdapter2 extends RecyclerView.Adapter{
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindTypeViewHolder((TypeViewHolder)holder,position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createTypeViewHolder(parent,viewType);
        }

        @Override
        public int getItemCount() {
            return types.length;
        }
        public TypeViewHolder createTypeViewHolder(ViewGroup parent, int viewType) {
            return new TypeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_type_item, parent,false));
        }

        public void bindTypeViewHolder(TypeViewHolder holder, int position) {
            holder.bind(position);
        }
    }


    public interface TypeSelectListener{
        public void selectPosition(int index, String type);
    }
}
