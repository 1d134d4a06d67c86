/*
 * Builds a support application for the circle given by the "block_id" intent extra. The user picks
 * a musician in GetRankMusicianActivity, opened with request code 101, and writes a memo.
 * Submitting calls ActiveUpdateRequest.submit with the musician id, the memo and the circle id. On
 * a type 1 callback it posts a BindCircleSubmit event on the default EventBus and closes. On type
 * 2 it shows the server message.
 */
package com.dalvotix.client.community.active;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.R;
import com.dalvotix.client.community.active.entity.event.BindCircleSubmit;
import com.dalvotix.client.community.active.request.ActiveUpdateRequest;
import com.dalvotix.client.community.util.InputLengthLimiter;
import com.dalvotix.client.find.release.GetRankMusicianActivity;
import com.dalvotix.client.model.User;
import com.ypy.eventbus.EventBus;

public class BindCircleMusicianActivity extends SingBaseCompatActivity {
    private EditText memoInput;
    private RelativeLayout musicianLayout;
    private TextView submitButton;
    private String blockId;
    /**
     * Zero means no musician has been picked yet; only a result from the 101 request sets it.
     */
    private int musicianId=0;
    private TextView searchNameText;

    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    /**
     * The submit click casts logic to ActiveUpdateRequest, so the type returned here must match
     * that cast.
     */
    protected ActiveUpdateRequest loginOneKey() {
        return new ActiveUpdateRequest(TAG, this);
    }

    @Override
    protected void readIntentData(Intent mIntent) {
        blockId=mIntent.getStringExtra("block_id");
        // A missing or empty circle id closes the screen, since submit cannot be sent without it.
        if (TextUtils.isEmpty(blockId)) {
            showToast("数据错误");
            finish();
        }
    }

    @Override
    protected void initClass() {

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
    protected void findViews() {
        findLayerViews();
        memoInput= (EditText) findViewById(R.id.memo);
        musicianLayout= (RelativeLayout) findViewById(R.id.search_musician);
        submitButton= (TextView) findViewById(R.id.submit);
        searchNameText= (TextView) findViewById(R.id.search_name);
    }

    @Override
    protected void beginAction() {

    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_bind_circle;
    }

    @Override
    protected void initViews() {
        titleView.setText("申请应援");
        helpButton.setVisibility(View.INVISIBLE);

    }

    @Override
    protected void addListeners() {
        // Same limiter value, 250, as the description field of the create-activity screen.
        memoInput.addTextChangedListener(new InputLengthLimiter(250,memoInput));
        musicianLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(BindCircleMusicianActivity.this, GetRankMusicianActivity.class);
                startActivityForResult(intent,101);
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String memo = memoInput.getText().toString().trim();
                // The musician check runs before the memo check, so with both missing only the
                // pick-a-musician toast appears.
                if(musicianId==0){
                    showToast("请选择应援音乐人");
                    return;
                }
                if (TextUtils.isEmpty(memo)) {
                    showToast("申请理由&应援规划");
                    return;
                }

               ((ActiveUpdateRequest)logic).submit(musicianId,memo,blockId);
            }
        });
    }

    @Override
    public void onLogicCallback(LogicResult result, int crossExcuteType) {
        switch (crossExcuteType) {
            case 1:
                // The event carries no data; posting it before finish lets other screens on the
                // EventBus react to a successful submission.
                EventBus.getDefault().post(new BindCircleSubmit());
                showToast("提交成功");
                finish();
                break;
            case 2:
                showToast(result.getMessage());
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 选择应援音乐人返回
        if(resultCode==RESULT_OK&&requestCode==101){
            // The picker must return a serialized User under "musician"; its id replaces any
            // earlier choice, and its name is shown in the search field.
            User user = (User) data.getSerializableExtra("musician");
            musicianId=user.getId();
            searchNameText.setText(user.getName());
        }
    }
}
