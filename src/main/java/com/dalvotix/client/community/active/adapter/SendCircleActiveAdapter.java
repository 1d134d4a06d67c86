/*
 * Holds the circle activities chosen for a post, each row showing the "#"-wrapped title and a
 * delete button. addActive appends to the adapter's data list, the delete button removes that
 * row's item and redraws the list, and getIds reads the ids back in list order. The list is shared
 * between these calls, so what getIds returns reflects every add and delete made before it.
 */
package com.dalvotix.client.community.active.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.jalratia.wsing.template.common.adapter.TempletViewHolder;
import com.dalvotix.client.R;
import com.dalvotix.client.community.active.entity.CircleActive;

import java.util.ArrayList;

public class SendCircleActiveAdapter extends TempletRecyclerViewAdapter<CircleActive> {
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTempletHolder(parent, viewType);
    }

    public SendCircleActiveAdapter(Context con, ArrayList data, String tag) {
        super(con, data, tag);
    }

    @Override
    public TempletViewHolder createTempletHolder(ViewGroup parent, int viewType) {
        return new SendItemVH(inflater.inflate(R.layout.item_send_circle_active_list, parent, false), tag);
    }


    public class SendItemVH extends TempletViewHolder<CircleActive> {


        public SendItemVH(View itemView, String tag) {
            super(itemView, tag);
        }

        private TextView titleView;
        private ImageView deleteButton;



        @Override
        protected void initViews(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.title);
            deleteButton = (ImageView) itemView.findViewById(R.id.delete);

        }

        @Override
        protected void setupListeners() {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remove(Object) drops the first element equal to this row's item, so if the
                    // same activity was added twice, only one copy goes per tap. The whole list is
                    // then redrawn.
                    SendCircleActiveAdapter.this.data.remove(SendItemVH.this.data);
                    SendCircleActiveAdapter.this.notifyDataSetChanged();
                }
            });


        }

        @Override
        protected void bindView(int position) {

            titleView.setText("#" + data.getTitle() + "#");


        }
    }


    /**
     * Does not notify the adapter, so the caller must refresh the view after adding.
     */
    public void addActive(CircleActive active) {
        // When data is null, the add is skipped without any error.
        if (data != null) {
            data.add(active);
        }
    }

    /**
     * Returns the ids in list order, so rows A (id 7) and B (id 9) give [7, 9]. There is no null
     * check here, unlike addActive, so data must be set before this is called.
     */
    public ArrayList<Integer> getIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            // A cast is needed because the list is read back as plain objects.
            CircleActive active = (CircleActive) data.get(i);
            ids.add(active.getId());
        }
        return ids;
    }


}
