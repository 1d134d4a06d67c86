/*
 * Shows a fixed list of music styles with a check mark on the current one and returns the style
 * the user taps. The caller passes the current style in the "style" extra and an int "type" that
 * picks the title. A tap stores the choice in the result Intent under the same "style" key, sets
 * RESULT_OK and finishes the activity.
 */
package com.dalvotix.client.musicbox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;

public class MusicStyleActivity extends SingBaseWorkerFragmentActivity {
    private StyleAdapter styleAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_music_style);
        initViews();
        startOneKeyLogin();
        setIsFragment(true);
    }

    /**
     * Sets up the back button, the title from the type extra, and the style list with its adapter.
     */
    private void startOneKeyLogin() {
        backButton.setImageResource(R.drawable.client_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listView = (ListView) findViewById(R.id.lv_musicbox_songlist);
        // Display order of the rows; the first entry is also the default selection.
        String[] styles = {"全部", "欧美流行", "华语流行", "古风", "民谣", "动漫", "影视", "轻音乐", "R&B/说唱", "摇滚"};
        String style = getIntent().getStringExtra("style");
        int type = getIntent().getIntExtra("type", 0);
        // Type 0 (also the default when the extra is absent) and type 1 set the title; any other
        // value leaves the title as the layout gives it.
        switch (type) {
            case 0:
                titleView.setText("原创");
                break;
            case 1:
                titleView.setText("翻唱");
                break;
            default:
                break;
        }

        KGLog.d("msg", "style==" + style);
        // A missing or empty style selects the first entry; a style that is not in the array
        // leaves every row unchecked.
        if (style == null || style.equals("")) {
            styleAdapter = new StyleAdapter(this, styles, "全部");
        } else {
            styleAdapter = new StyleAdapter(this, styles, style);
        }
        listView.setAdapter(styleAdapter);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private class StyleAdapter extends BaseAdapter {

        Context context;
        String[] styles;
        /**
         * Name of the selected style; each row compares its own text with it using equals to
         * decide whether to show the check.
         */
        String style;

        public StyleAdapter(Context context, String[] styles, String style) {
            this.context = context;
            this.styles = styles;
            this.style = style;
        }

        @Override
        public int getCount() {
            return styles.length;
        }

        @Override
        public Object getItem(int position) {
            return styles[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and then reused through the ViewHolder stored in the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_music_style, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_style_name);
                holder.chooseView = (ImageView) convertView.findViewById(R.id.image_choose);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameView.setText(styles[position]);
            String str = styles[position];
            // style is never null here: onCreate passes either the extra or the first entry, and
            // taps pass array values.
            if (style.equals(str)) {
                holder.chooseView.setVisibility(View.VISIBLE);
                holder.chooseView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.quality_yes));
            } else {
                holder.chooseView.setVisibility(View.GONE);
                holder.chooseView.setBackgroundDrawable(null);
            }
            // The listener is set again on every bind, so the captured position matches the row
            // that a reused view currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Updating the selection and redrawing before finish moves the check to the
                    // tapped row; the result carries that row's text.
                    setSelectedStyle(styles[position]);
                    notifyDataSetChanged();
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("style", styles[position]);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            return convertView;
        }

        public void setSelectedStyle(String style) {
            this.style = style;
        }

        class ViewHolder {
            TextView nameView;
            ImageView chooseView;
        }

    }

}
