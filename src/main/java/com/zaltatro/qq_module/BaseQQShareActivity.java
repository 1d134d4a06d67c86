/*
 * Hosts QQ SDK calls that need a live Activity. QQShareManager starts it with extras that either
 * name a login mode through KG_ACTION_TYPE or carry a ready share Bundle, and onCreate dispatches
 * on them. onActivityResult hands the SDK result to the manager's shared listener and then closes
 * the screen.
 */
package com.zaltatro.qq_module;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.tencent.tauth.Tencent;
import com.dalvotix.client.R;

/**
 * QQ分享替身
 */
public class BaseQQShareActivity extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qq_base_share);

        // Both int lookups default to -1000, so a share Bundle without KG_ACTION_TYPE falls
        // through to the share branch.
        if(getIntent() != null && getIntent().getExtras() != null) {
            if(getIntent().getExtras().getInt("KG_ACTION_TYPE", -1000) == 11101) {
                QQShareManager.getInstance().loginIfNeeded(this);
            }
            else if(getIntent().getExtras().getInt("KG_ACTION_TYPE", -1000) == 9011) {
                QQShareManager.getInstance().login(this);
            }
            else if(QQShareManager.getInstance() != null && QQShareManager.getInstance().getTencent() != null) {
                // With no stored listener the share call is skipped, leaving the screen open until
                // the user taps it.
                if(QQShareManager.getInstance().getUiListener() != null)
                    QQShareManager.getInstance().getTencent().shareToQQ(this, getIntent().getExtras(), QQShareManager.getInstance().getUiListener());
            }
            else if(QQShareManager.getInstance() != null) {
                QQShareManager.getInstance().init(getApplication());
            }
        }
        else{
            Toast.makeText(BaseQQShareActivity.this, "分享参数有误!", Toast.LENGTH_SHORT).show();
            finish();
        }

        findViewById(R.id.root_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseQQShareActivity.this.finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // request codes used by the QQ SDK
        if (requestCode == 10103 || requestCode == 10104 ||
                requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, QQShareManager.getInstance().getUiListener());
        }
        // Finishes after every result, including unrelated request codes, so each launch serves a
        // single SDK call.
        finish();
    }


}
