/*
 * Lets the user pick people to remind about a post, from a followed list and a search tab. Users
 * passed in the "source" extra are preloaded into selectedUsers and counted in initialCount.
 * Selection changes arrive as UserRankHolder events, and each change is re-broadcast as a UserPage
 * carrying the count of newly added users. On confirm, only the users added after the preloaded
 * ones are posted as a UserCollectionHolder. onCreate must run its three setup methods in order,
 * because the later ones use the views found by startOneKeyLogin.
 */
package com.dalvotix.client.find.release.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.find.release.event.UserCollectionHolder;
import com.dalvotix.client.find.release.event.UserListHolder;
import com.dalvotix.client.find.release.event.UserPage;
import com.dalvotix.client.find.release.event.UserRankHolder;
import com.dalvotix.client.find.release.widget.FindSongViewPager;
import com.dalvotix.client.fragment.FragmentListAdapter;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.magicIndicator.MagicIndicatorHelper;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * 选择用户
 */
public class ChooseUserActivity extends SingBaseWorkerFragmentActivity {
    public static final int MAX_SELECT_ITEM = 10;
    private MagicIndicator magicIndicator;
    private FindSongViewPager viewPager;
    private ArrayList<Fragment> fragments;
    private ImageView backButton11;
    private TextView confirmButton;
    private int selectedIndex = 0;
    private TextView titleText;
    private String[] tabTitles = {"已关注", " 全部  "};
    private SearchUserFragment searchFragment;
    private FollowListFragment followFragment;
    /**
     * Preloaded users come first (indexes below initialCount), followed by users picked in this
     * session, in pick order.
     */
    private ArrayList<User> selectedUsers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acvitiy_release_choose_user);
        startOneKeyLogin();
        startLoginPage();
        startPhoneLogin();
    }
    private void startOneKeyLogin() {
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        viewPager = (FindSongViewPager) findViewById(R.id.vp_musicbox);
        backButton11 = (ImageView) findViewById(R.id.client_layer_back_button);
        confirmButton = (TextView) findViewById(R.id.client_layer_help_button);
        titleText = (TextView) findViewById(R.id.client_layer_title_text);
    }

    private void startLoginPage() {
        titleText.setText("提醒谁看");
        confirmButton.setText("确定");
        confirmButton.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
        // The extra is cast to an ArrayList of User; a missing extra yields null and is skipped
        // below.
        ArrayList<User> users =(ArrayList<User>)getIntent().getSerializableExtra("source");
        if (users != null &&users.size()>0) {
            this.selectedUsers.addAll(users);
            initialCount =selectedUsers.size();
            // The preloaded list is broadcast 500 ms later on this thread's looper, after this
            // method has finished setting up the fragments.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new UserListHolder(selectedUsers));
                }
            },500);
        }

        fragments = new ArrayList<>();
        followFragment = FollowListFragment.newInstance(UserApi.getUserId());
        searchFragment = SearchUserFragment.newInstance(1);
        fragments.add(followFragment);
        fragments.add(searchFragment);

        FragmentListAdapter fragmentListAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
        // A limit of 2 keeps both pages in memory while switching tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(fragmentListAdapter);

        MagicIndicatorHelper.init(24, 14, this
                , magicIndicator, viewPager, Arrays.asList(tabTitles));

    }
    /**
     * Number of preloaded users still selected; new picks are the entries at index initialCount
     * and beyond.
     */
    private int initialCount = 0;
    private void startPhoneLogin() {
        backButton11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseUserActivity.this.finish();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                int selectedReal=selectedUsers.size();
                // Example: 3 preloaded users plus 2 more picks gives selectedReal 5 and posts
                // subList(3, 5), the two new users. With no new picks nothing is posted, but the
                // screen still closes.
                if (selectedReal > initialCount) {
                    EventBus.getDefault().post(new UserCollectionHolder(selectedUsers.subList(initialCount, selectedReal)));
                    KGLog.d("choose_user","sublist"+selectedUsers.subList(initialCount, selectedReal).size()+selectedUsers.subList(initialCount, selectedReal).toString());
                }
                finish();
            }
        });

    }


    public void onEventMainThread(UserRankHolder holder) {
        if (holder == null || holder.user == null) {
            return;
        }
        // Trims the name in place on the User object before it is stored or matched.
        holder.user.setName(holder.user.getName().trim());
        // rank 2 adds the user and rank 1 removes it; any other value changes nothing but still
        // re-broadcasts the count.
        if (holder.rank == 2) {
            selectedUsers.add(holder.user);
        } else if (holder.rank == 1) {
            int index = selectedUsers.indexOf(holder.user);
            // Removing a preloaded user shrinks initialCount so the new picks still start at that
            // index. Example: with initialCount 3, removing the user at index 1 drops it to 2.
            // indexOf and remove match by equals.
            if (index >= 0 && index < initialCount) {
                initialCount--;
            }
            selectedUsers.remove(holder.user);
        }
        // The first value is the number of users picked in this session; for example, 5 selected
        // with initialCount 2 gives 3.
        EventBus.getDefault().post(new UserPage(selectedUsers.size()-initialCount, selectedUsers));
    }
}
