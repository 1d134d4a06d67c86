package com.dalvotix.client.login;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dalvotix.client.R;
import com.dalvotix.client.login.fragment.LoginFragment;

/**
 * Pages of the third-party sign-in page, keyed by the id of the tab button: "bind an existing
 * account" signs in to that account; "new user" has no page of its own in the files, so it shows
 * an empty one.
 */
class TabPagerAdapter extends FragmentPagerAdapter {

    private final ThirdActivity activity;

    TabPagerAdapter(ThirdActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == R.id.rd_third_bind_user) {
            return LoginFragment.newInstance(1, false, false, activity.getString(R.string.third_title));
        }
        return new Fragment();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
