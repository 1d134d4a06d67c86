/*
 * Shows two song-extension pages, made from SongExtensionFragment types 1 and 2, in a ViewPager
 * with a MagicIndicator tab bar. The title-bar help button opens ExtensionLogActivity, and the
 * tips image and tips text open a reusable H5 tips dialog. When either onEventMainThread handler
 * runs, the activity requests song info for the current user id, and a successful reply reaches
 * both fragments through setUser. The user is also kept in a field, so a reply that arrives before
 * beginAction has built the fragments is forwarded once they exist.
 */
package com.dalvotix.client.myhome.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.common.player.PlayerController;
import com.dalvotix.client.R;
import com.dalvotix.client.api.SongInfoApi;
import com.dalvotix.client.dialog.H5TipsDialog;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.object.BaseBean;
import com.dalvotix.client.myhome.object.EmptyBean;
import com.dalvotix.client.myhome.ui.adapter.FragmentListPagerAdapter;
import com.dalvotix.client.myhome.ui.fragments.SongExtensionFragment;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.magicIndicator.MagicIndicatorHelper;

import java.util.ArrayList;
import java.util.Arrays;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class SongExtensionActivity extends SingBaseCompatActivity implements SongInfoApi.SongInfoCallback {

    private ViewPager viewPager;
    private MagicIndicator magicIndicator;
    /**
     * Each entry is one tab label, and its index is the page position that the tab click listener
     * reports, so the order must follow the order of the fragments added in beginAction.
     */
    private String[] titles = new String[] {""
            , ""
    };

    private ArrayList<Fragment> fragments;
    private TextView helpButton;

    private View tipsImage;
    private View tipsText;
  /**
   * Created on the first tips click and then reused, so later clicks do not build a new dialog.
   */
  private H5TipsDialog  dialog;
  /**
   * Holds the last user received, so beginAction can forward it to fragments created after the
   * user arrived.
   */
  private User user;
    private SongExtensionFragment firstFragment;
    private SongExtensionFragment secondFragment;
    @Override
    protected BaseLogic creatLogic() {
        // Returns whatever loginOneKey gives, which in this class is null, so no logic object
        // backs this activity and onLogicCallback is left empty.
        return loginOneKey();
    }

    @Override
    protected void initClass() {
        fragments = new ArrayList<>();
    }

    @Override
    protected void findViews() {
        titleView = (TextView) this.findViewById(R.id.client_layer_title_text);
        backButton = (ImageView) this.findViewById(R.id.client_layer_back_button);

        helpButton = (TextView) this.findViewById(R.id.client_layer_help_button);

        magicIndicator = (MagicIndicator) findViewById(R.id.rg_title_common);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        tipsImage = findViewById(R.id.tips_iv);
        tipsText = findViewById(R.id.tips_tv);
    }

    @Override
    protected void initViews() {
        // Binds the tab indicator to the pager and the titles list, and the listener reports the
        // tapped tab's title to the tracker; the length check skips the lookup for a position past
        // the end of titles instead of throwing.
        MagicIndicatorHelper.baseInitRed(18, 16, DisplayUtil.dip2px(getContext(), 8.0f),
                32, 0, SongExtensionActivity.this,
                magicIndicator, viewPager,
                Arrays.asList(titles), new MagicIndicatorHelper.TitleOnClickListener() {
                    @Override
                    public void onClick(int position) {
                        if(titles.length>position) {
                            MyHomeTracker.trackTypeClick(titles[position]);
                        }

                    }
                }
                , true, 4, null);




        titleView.setText("");
        helpButton.setText("");
    }

    @Override
    protected void addListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tipsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyHomeTracker.trackOtherClick();
                // The dialog is reused, but loadUrl runs on every click, so each opening loads the
                // help page again before it is shown.
                if(dialog==null){
                    dialog =new H5TipsDialog(getContext());
                }
                dialog.loadUrl("https://music.example/topic/help/spreadcard.html");
                dialog.show();
                MyHomeTracker.trackSecondaryExposure();
            }
        });
        tipsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the image tap on to the tips text, so both views share the same tracking
                // and dialog code.
                tipsText.performClick();
            }
        });
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyHomeTracker.trackActionClick();
                Intent intent = new Intent(SongExtensionActivity.this,ExtensionLogActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void beginAction() {
        // The fragments are built here and not in initClass, so setUser drops users that arrive
        // before this point and only keeps them in the field.
        firstFragment = SongExtensionFragment.newInstance(1);
        secondFragment = SongExtensionFragment.newInstance(2);
        // Forwards a user that was received before the fragments existed.
        if (user!=null) {
            setUser(user);
            }
        fragments.add(firstFragment);
        fragments.add(secondFragment);

        // The adapter is set only after both fragments are in the list, so the pager sees exactly
        // two pages.
        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyHomeTracker.trackHomeExposure();
    }

    @Override
    protected void readIntentData(Intent intent) {

    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_song_extension;
    }

    @Override
    public void onLogicCallback(LogicResult result, int requestId) {
     }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    protected BaseLogic loginOneKey() {
        return null;
    }



    private void requestSongInfo() {
        // Passes this activity as the callback, so the reply comes back through success or fail
        // below.
        SongInfoApi.getInstance().getSongInfo(UserApi.getUserId(), TAG, this);
    }

    /**
     * The EmptyBean and BaseBean handlers do the same thing and refetch the user's song info.
     */
    public void onEventMainThread(EmptyBean bean) {
        requestSongInfo();
    }

    public void onEventMainThread(BaseBean bean) {
       requestSongInfo();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Pauses shared playback whenever this screen leaves the foreground.
        PlayerController.pause();
    }
    public void setUser(User news){
            this.user = news;
           // Forwards only when both fragments exist; before that the user is just kept in the
           // field for beginAction.
           if(firstFragment!=null &&secondFragment!=null) {
            firstFragment.setUser(news);
               secondFragment.setUser(news);
        }
    }
    @Override
    public void success(User u) {
        setUser(u);
    }

    @Override
    public void fail(int code, String msg) {
        // On failure the server message is shown and the cached user is left as it was.
        showToast(msg);
    }
}
