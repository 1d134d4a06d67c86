/*
 * Shows the images in a list of local paths as a horizontal pager and lets the user mark the
 * current image as chosen, up to maxCount, or only one in single-select mode. The paths, the
 * initial choices, the limit, the mode and the start position come from the launch Intent; when
 * the path extra is empty, the paths are read instead from a JSON file. A title shows the page
 * position, and the done button shows the count chosen against the limit. Every exit returns the
 * chosen paths with RESULTCODE and a "select" flag: true from the done button, false from the back
 * button or the back key.
 */
package com.dalvotix.client.find.release.album;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivityWithLogicView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.reflect.TypeToken;
import com.zaltatro.framework.component.debug.KGLog;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.dalvotix.client.R;
import com.dalvotix.client.find.release.album.adapter.ImageDetailAdapter;
import com.dalvotix.client.find.release.request.DynamicTask;
import com.dalvotix.client.util.GsonUtil;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

public class ChoiceImageDetailsActivity extends SingBaseCompatActivityWithLogicView {

    /**
     * Set on every exit path; callers tell done from cancel by the boolean "select" extra.
     */
    public static final int RESULTCODE = 19;

    private RecyclerViewPager pager;

    private ArrayList<String> allImages = new ArrayList<>();
    /**
     * Holds path strings, compared by equals with entries in allImages.
     */
    private ArrayList<String> chosenImages = new ArrayList<>();

    private ImageDetailAdapter adapter;

    private TextView titleView;
    private ImageView backButton;
    private ImageView selectIcon;
    private TextView doneButton;

    private int startPosition;

    /**
     * Defaults to 9; replaced by the UPLOAD_IMG_SIZE extra and forced to 1 in single-select mode.
     */
    private int maxCount = 9;

    private boolean multiSelect = true;

    @Override
    protected int createContetntView() {
        return R.layout.activity_image_choice;
    }

    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    protected DynamicTask loginOneKey() {
        return null;
    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int what) {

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
    protected void initClass() {

    }

    @Override
    protected void readIntentData(Intent savedInstanceState) {


        // Despite the parameter name, this is the launch Intent.
        ArrayList<String> list = savedInstanceState.getStringArrayListExtra("image_data");

        // Falls back to paths.ext, read as a JSON array of strings, when the extra is missing or
        // empty.
        if (list == null || list.isEmpty()) {
            String s = ToolUtils.readFile("paths.ext");
            if (TextUtils.isEmpty(s)) return;
            list = GsonUtil.getInstall().fromJson(s, new TypeToken<ArrayList<String>>() {
            }.getType());
            // Returning here leaves allImages empty and keeps the default choices, limit and mode.
            if (list == null || list.isEmpty()) return;
        }

        ArrayList<String> choiceArr = savedInstanceState.getStringArrayListExtra("choice_index");
        KGLog.d("image","choiceArr:"+(choiceArr == null ? 0 : choiceArr.size()));
        if (choiceArr != null && !choiceArr.isEmpty()) {
            // The initial choices are taken as given, even if they are not in the image list.
            chosenImages.addAll(choiceArr);
        }

        setMaxCount(savedInstanceState.getIntExtra("UPLOAD_IMG_SIZE", 9));

        multiSelect = savedInstanceState.getBooleanExtra("MULTI_SELECT", true);

        // Single-select overrides the size extra; for example UPLOAD_IMG_SIZE 5 with MULTI_SELECT
        // false gives a maxCount of 1.
        if (!multiSelect) {
            maxCount = 1;
        }

        allImages.addAll(list);
        startPosition = savedInstanceState.getIntExtra("image_position", 0);
    }

    @Override
    protected void findViews() {

        pager = (RecyclerViewPager) findViewById(R.id.list);
        titleView = (TextView) findViewById(R.id.client_layer_title_text);
        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        selectIcon = (ImageView) findViewById(R.id.isselected);
        doneButton = (TextView) findViewById(R.id.client_layer_help_button);
        doneButton.setAlpha(0.8f);
    }

    @Override
    protected void initViews() {
        // Title is the page number over the total; startPosition 2 with 5 images shows "3/5".
        titleView.setText(String.format("%d/%d", startPosition + 1, allImages.size()));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        pager.setLayoutManager(linearLayoutManager);
        selectIcon.setVisibility(View.VISIBLE);
        selectIcon.setEnabled(true);
        // Replaces the done button's layout params so that it sits at the right, centered
        // vertically, with a 10dp right margin converted to pixels.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);

        lp.setMargins(0, 0, ToolUtils.dip2px(this, 10), 0);
        doneButton.setLayoutParams(lp);
    }

    /**
     * Linear scan of chosenImages that logs each comparison and stops at the first matching path.
     */
    private boolean isChosen(int pos) {
        boolean ischosen=false;
        for (int i = 0; i < chosenImages.size(); i++) {
            KGLog.d("image",allImages.get(pos) +":"+chosenImages.get(i));
            if (allImages.get(pos).equals(chosenImages.get(i))) {
                ischosen=true;
                break;
            }
        }
        return ischosen;
    }

    @Override
    protected void addListeners() {

        // Tapping the select area toggles the current image through goPhoneLogin.
        findViewById(R.id.selectLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goPhoneLogin();
            }
        });
        // The back button returns the current choices with "select" false.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra("list", chosenImages);
                intent.putExtra("select", false);
                setResult(RESULTCODE, intent);
                finish();
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Done needs at least one chosen image; otherwise it only shows a toast.
                if (chosenImages.size() <= 0) {
                    showToast("请选择图片");
                } else {
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("list", chosenImages);
                    intent.putExtra("select",true);
                    setResult(RESULTCODE, intent);
                    finish();
                }
            }
        });

        // The callback sets the title from newPosition and the select icon from isChosen;
        // oldPosition is not read.
        pager.a(new RecyclerViewPager.a_2() {
            @Override
            public void a(int oldPosition, int newPosition) {
                titleView.setText(String.format("%d/%d", newPosition + 1, allImages.size()));
                if (isChosen(newPosition)) {
                    selectIcon.setImageResource(R.drawable.selectok_icon);
                } else {
                    selectIcon.setImageResource(R.drawable.selectno_icon);
                }
            }
        });
    }

    @Override
    protected void setAdapter() {
        // The adapter is given the same allImages list that onDestroy clears.
        adapter = new ImageDetailAdapter(allImages, this);
        pager.setAdapter(adapter);
    }

    @Override
    protected void beginAction() {
        // Needs the adapter built in setAdapter; with 2 initial choices and a limit of 9 the label
        // reads "完成2/9".
        adapter.setPrefix("file://");
        pager.scrollToPosition(startPosition);
        doneButton.setText(String.format("完成%s/%s", chosenImages.size(), maxCount));
    }

    private void setMaxCount(int p) {
        this.maxCount = p;
    }

    public String getMaxImgNumDesc() {
        return "最多只能选择" + maxCount + "张图片";
    }

    private void goPhoneLogin() {

        KGLog.d("isMultiselect:" + multiSelect);

        // Single-select replaces all choices with the current image, so the list always holds
        // exactly one path.
        if (!multiSelect) {
            chosenImages.clear();
            chosenImages.add(allImages.get(pager.getCurrentPosition()));
            selectIcon.setImageResource(R.drawable.selectok_icon);
        } else {

            if (isChosen(pager.getCurrentPosition())) {
                // remove(Object) drops the first path equal to the current one.
                chosenImages.remove(allImages.get(pager.getCurrentPosition()));
                selectIcon.setImageResource(R.drawable.selectno_icon);
            } else if (chosenImages.size() >= maxCount) {
                ToolUtils.showToast(this,getMaxImgNumDesc());
                return;
            } else {
                chosenImages.add(allImages.get(pager.getCurrentPosition()));
                selectIcon.setImageResource(R.drawable.selectok_icon);
            }
        }
        // Refreshes the count shown on the done button after each change.
        doneButton.setText(String.format("完成%s/%s", chosenImages.size(), maxCount));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        allImages.clear();
        if (pager != null) {
            pager.a();
        }
        // Clears Fresco's in-memory image caches.
        Fresco.getImagePipeline().clearMemoryCaches();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns the same result as the back button, and returning true consumes the
        // key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("list", chosenImages);
            intent.putExtra("select", false);
            setResult(RESULTCODE, intent);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
