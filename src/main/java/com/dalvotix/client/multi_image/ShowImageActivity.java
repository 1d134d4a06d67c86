/*
 * Shows one album's images as a checkable grid and returns the chosen paths. The paths and the
 * selection cap arrive as intent extras and go straight into ChildImageAdapter. Its selection
 * listener enables and recolours the preview and complete buttons and shows the count badge while
 * anything is selected. Complete returns the selected paths under listPaths with RESULT_OK, and
 * preview opens the first selected image.
 */
package com.dalvotix.client.multi_image;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.framework.component.base.BaseWorkerActivity;
import com.dalvotix.client.R;
import com.dalvotix.client.find.FindImageDetailActivity;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.RectAnimationParentView;

import java.util.ArrayList;
import java.util.List;

public class ShowImageActivity extends BaseWorkerActivity implements
        View.OnClickListener {
    private GridView childGrid;
    private ChildImageAdapter childAdapter;
    TextView previewButton;
    TextView completeButton;
    private TextView countText;
    private List<String> paths; // 已选图片路径
    int selectedCount = 0;
    int totalCount = 0;
    public final static int IS_PREVIEW_PIC = 10086;
    protected TextView titleText;
    protected ImageView backButton;
    protected RectAnimationParentView helpButton;
    @Override
    protected void handleBackgroundMessage(Message msg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_image_activity);

        initTitleBar();
        childGrid = (GridView) findViewById(R.id.child_grid);

        paths = this.getIntent().getStringArrayListExtra("data");
        Intent intent = getIntent();
        selectedCount = intent.getIntExtra("selectedCount", 0);
        totalCount = intent.getIntExtra("totalCount", 0);
        // selectedCount becomes the adapter's limit on how many images can be picked.
        childAdapter = new ChildImageAdapter(this, paths, childGrid, selectedCount, totalCount);
        childGrid.setAdapter(childAdapter);
        previewButton = (TextView) findViewById(R.id.btnPreview);
        completeButton = (TextView) findViewById(R.id.btnComplete);

        // Both buttons start disabled, and the selection listener enables them only while at least
        // one image is selected. That is what makes list.get(0) in the preview branch safe to
        // read.
        previewButton.setEnabled(false);
        completeButton.setEnabled(false);
        previewButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        countText = (TextView) findViewById(R.id.tv_content_count);
        // The badge is drawn behind the count text. Its circle is sized from the view's measured
        // size at draw time.
        countText.setBackgroundDrawable(new CircleIndicatorDrawable(countText));
        // 图片选择监听
        childAdapter.setSelectionListener(new ChildImageAdapter.OnSelectionChangedListener() {

            @Override
            public void onSelectionChanged(boolean isEnable) {

                // Enabled state and colours follow the flag together: with a selection, dark and
                // green text and the badge shown; without one, grey text and the badge removed
                // from the layout.
                previewButton.setEnabled(isEnable);
                completeButton.setEnabled(isEnable);
                if (isEnable) {
                    countText.setVisibility(View.VISIBLE);
                    previewButton.setTextColor(Color.parseColor("#393939"));
                    completeButton.setTextColor(Color.parseColor("#4FC35E"));
                } else {
                    countText.setVisibility(View.GONE);
                    previewButton.setTextColor(Color.parseColor("#A6A6A6"));
                    completeButton.setTextColor(Color.parseColor("#A6A6A6"));
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnComplete: // 完成
                Intent intent = new Intent();
                // The paths come back in selection order, and MultiImageActivity forwards this
                // list to its own caller.
                intent.putStringArrayListExtra("listPaths",
                        childAdapter.getSelectedPaths());
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.btnPreview: // 预览
                ArrayList<String> list = childAdapter.getSelectedPaths();
                Intent intent1 = new Intent();
                intent1.setClass(ShowImageActivity.this,
                        FindImageDetailActivity.class);
                // Only the first selected image is sent, together with hideTitle set to true.
                intent1.putExtra("path",list.get(0));
                intent1.putExtra("hideTitle", true);
                startActivity(intent1);
                break;
            // The title-bar back button reports a cancel, which MultiImageActivity ignores, so the
            // album list stays open.
            case R.id.client_layer_back_button:
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                break;
        }
    }

    private void initTitleBar() {
        titleText = (TextView) findViewById(R.id.client_layer_title_text);
        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        helpButton = (RectAnimationParentView) findViewById(R.id.client_layer_help_button);
        backButton.setOnClickListener(this);
        backButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.INVISIBLE);
        titleText.setText("相册");
        helpButton.setVisibility(View.INVISIBLE);
    }
    //右上角的图标
    class CircleIndicatorDrawable extends Drawable{
        View targetView;
        public CircleIndicatorDrawable(View targetView) {
            this.targetView = targetView;

        }

        @Override
        public void draw(Canvas canvas) {
            Paint paint =new Paint();

            paint.setColor(Color.parseColor("#4FC35E"));
            paint.setAntiAlias(true);

            // The circle is filled green, with radius dip2px(10) and centred in the target view.
            // For example, a 60 by 60 view gets its circle centred at 30,30.
            canvas.drawCircle(targetView.getMeasuredWidth()/2,targetView.getMeasuredHeight()/2, ToolUtils.dip2px(ShowImageActivity.this,10),paint);

        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter cf) {

        }

        @Override
        public int getOpacity() {
            return 0;
        }
    }

}
