/*
 * Shows a list of image paths from the launching intent in a horizontal pager, starting at a given
 * index, and lets the user delete the image on screen after a confirmation dialog. The path list
 * is shared by the adapter, the title counter and the result. readIntentData fills it before the
 * views and adapter are built. Each deletion removes an entry and refreshes the adapter. Every
 * exit goes through finish, which returns the remaining list under "list" with result code 19, and
 * deleting the last image closes the screen.
 */
package com.dalvotix.client.find.release.album;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivityWithLogicView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.find.release.album.adapter.ImageDetailAdapter;
import com.dalvotix.client.widget.LogoutDialog;

import java.util.ArrayList;

/**
 * 预览图片
 */
public class DeleteImageDetailsActivity extends SingBaseCompatActivityWithLogicView {

    /**
     * Index of the image on screen. It comes from the intent, is updated on every page change, and
     * is used once for the first scroll in beginAction.
     */
    private int position;
    /**
     * The same list object is passed to the adapter and put in the result intent, so removals here
     * are what the pager shows and what the caller receives.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    private TextView titleText;
    private ImageView backButton;
    private TextView helpButton;
    private RecyclerViewPager pager;
    private ImageDetailAdapter adapter;
    private LogoutDialog confirmDialog;

    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    protected TemplateListLoader loginOneKey() {
        return new TemplateListLoader(TAG, this);
    }

    @Override
    protected void readIntentData(Intent intent) {
        ArrayList<String> stringArrayListExtra = intent.getStringArrayListExtra("image_data");
        // The index is read only with a non-empty list. A missing or empty extra leaves the list
        // empty and position 0, so the title reads "1/0".
        if (stringArrayListExtra != null && !stringArrayListExtra.isEmpty()){
            imagePaths.addAll(stringArrayListExtra);
            position = intent.getIntExtra("image_position",0);
        }
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_image_details;
    }

    @Override
    protected void initClass() {

    }

    @Override
    protected void findViews() {
        pager = (RecyclerViewPager) findViewById(R.id.list);
        titleText = (TextView) findViewById(R.id.client_layer_title_text);
        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        helpButton = (TextView) findViewById(R.id.client_layer_help_button);
    }

    @Override
    protected void initViews() {
        // The title counts from 1: position 2 of 5 images shows "3/5".
        titleText.setText(String.format("%d/%d", position + 1, imagePaths.size()));
        final LinearLayoutManager layout = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        pager.setLayoutManager(layout);
        helpButton.setVisibility(View.VISIBLE);
        helpButton.setEnabled(true);
        helpButton.setText("删除");
        backButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void addListeners() {
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goPhoneLogin();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Keeps position and the title in step with swipes: moving to newPosition 0 of 4 images
        // shows "1/4".
        pager.a(new RecyclerViewPager.OnPageChangedListener() {
            @Override
            public void OnPageChanged(int oldPosition, int newPosition) {
                position = newPosition;
                titleText.setText(String.format("%d/%d", newPosition + 1, imagePaths.size()));
            }
        });
    }

    @Override
    protected void setAdapter() {
        adapter = new ImageDetailAdapter(imagePaths, this);
        pager.setAdapter(adapter);
        pager.setTriggerOffset(0.2f);
        pager.setFlingFactor(0.12f);
    }

    @Override
    protected void beginAction() {
        adapter.setPrefix("file://");
        // Opens on the image the caller asked for rather than the first one.
        pager.scrollToPosition(position);
    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int code) {

    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the path list and frees Fresco's in-memory image caches when the screen goes
        // away.
        imagePaths.clear();
        if (pager != null) {
            pager.a();
        }
        Fresco.getImagePipeline().clearMemoryCaches();
    }

    private void goPhoneLogin() {
        // The dialog is built once and reused. Its listener reads the pager's current position at
        // click time, not a value captured when the dialog was built.
        if (confirmDialog == null) {
            confirmDialog = new LogoutDialog(this)
                    .setTitle("")
                    .setMessage("要删除这张照片吗?")
                    .setConfirmListener(new LogoutDialog.ConfirmListener() {
                        @Override
                        public void rightClick() {
                            // remove(int) removes by index: viewing index 2 of 3 paths leaves 2
                            // paths.
                            imagePaths.remove(pager.getCurrentPosition());
                            if (imagePaths.size() == 0) {
                                // With no images left the screen closes, returning an empty list
                                // to the caller.
                                finish();
                            } else {
                                adapter.notifyDataSetChanged();
                                // The title is set half a second after the data change, reading
                                // the pager's position at that time rather than right after
                                // notifyDataSetChanged.
                                titleText.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        titleText.setText(String.format("%d/%d", pager.getCurrentPosition() + 1, imagePaths.size()));
                                    }
                                }, 500);
                            }

                        }
                    });
        }
        confirmDialog.show();
    }

    /**
     * The back button, the back key and deleting the last image all end here. The caller therefore
     * always gets the current list with result code 19, which ImageGridChoiceActivity tests for.
     */
    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("list", imagePaths);
        setResult(19, intent);
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed through finish so the result is set before closing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
