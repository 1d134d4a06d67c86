/*
 * Switches between fragments in one container as a RadioGroup selection changes, hiding the old
 * fragment and showing the new one rather than replacing it. The constructor removes any fragment
 * already registered under each list entry's tag, shows the first fragment, and only then
 * registers itself as the group's listener. onCheckedChanged maps four button ids to list indices
 * 0 to 3 and hands the fragment to switchFragment, which tracks the fragment on screen in
 * currentFragment. An optional extra listener hears of each handled change with the new index.
 */
package com.dalvotix.client.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.visitor.MyHomeReport;

import java.util.List;

/**
 *Fragment的切换
 */
public class FragmentSwitcher implements RadioGroup.OnCheckedChangeListener {
    private List<SingBaseSupportFragment> fragments;
    private RadioGroup rgs;
    private int containerId;
    private FragmentActivity activity;
    private Fragment currentFragment;
    private int currentIndex = 0;

    private OnExtraCheckedChangeListener listener;


    public FragmentSwitcher(FragmentActivity activity, List<SingBaseSupportFragment> fragments, int containerId, RadioGroup rgs) {
        this.fragments = fragments;
        this.currentFragment = fragments.get(0);
        this.rgs = rgs;
        this.activity = activity;
        this.containerId = containerId;
        // Fragment manager logging follows the app's debug flag.
        FragmentManager.enableDebugLogging(KGLog.isDebug());
//        首先清空前面所有的fragment
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        for (SingBaseSupportFragment fragment : fragments) {
            String fragmentTag = fragment.tag;
            Fragment findF = activity.getSupportFragmentManager().findFragmentByTag(fragmentTag);
            if (findF != null) {
                transaction.remove(findF);
            }
        }
        Fragment mFragment = fragments.get(0);
        String tag = mFragment.getClass().getSimpleName();
        // The first fragment is added under its simple class name, or just shown if it is already
        // added.
        if (!mFragment.isAdded()) {
            transaction.add(containerId, mFragment, tag);
        } else {
            transaction.show(mFragment);
        }
        // The removals and the first add are committed together and at once, even after state has
        // been saved.
        transaction.commitNowAllowingStateLoss();
        rgs.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        Fragment fragment = null;
        // The list must hold at least four fragments for the last tab. An unknown id leaves
        // fragment null and currentIndex unchanged, so nothing switches and the extra listener is
        // not called.
        switch (checkedId) {
            case R.id.dynamic:
                currentIndex = 0;
                fragment = fragments.get(0);
                break;
            case R.id.musicbox:
                currentIndex = 1;
                fragment = fragments.get(1);
                break;
            case R.id.find:
                currentIndex = 2;
                fragment = fragments.get(2);
                break;
            case R.id.my:
                // The my tab is reported before its fragment is shown.
                MyHomeReport.reportMyHome();
                currentIndex = 3;
                fragment = fragments.get(3);
                break;
        }
        switchFragment(fragment);
        if (fragment != null && listener != null)
            listener.OnRgsExtraCheckedChanged(radioGroup, checkedId, currentIndex);
    }

    public void switchFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        try {
            FragmentTransaction toShow = activity.getSupportFragmentManager().beginTransaction();
            // Choosing the fragment already shown skips the hide; otherwise the old fragment is
            // hidden and gets onPause called directly.
            if (currentFragment != null && !currentFragment.equals(fragment)) {
                toShow.hide(currentFragment);
                if (currentFragment != null && currentFragment.isAdded()) {
                    currentFragment.onPause();
                }
            }
            // A fragment added by this transaction is not yet added when the next check runs, so
            // only an already added fragment gets onResume called directly.
            if (!fragment.isAdded()) {
                toShow.add(containerId, fragment, fragment.getClass().getSimpleName());
            }
            if (fragment.isAdded()) {
                fragment.onResume();
            }
            toShow.show(fragment);

            // This is synchronous and allowed after state has been saved, so currentFragment matches
            // what is on screen. If it throws, the error is only printed and currentFragment stays as it was.
            toShow.commitNowAllowingStateLoss();
            currentFragment = fragment;

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Index of the last handled tab, starting at 0.
     */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setListener(OnExtraCheckedChangeListener listener) {
        this.listener = listener;
    }

    public interface OnExtraCheckedChangeListener {
        void OnRgsExtraCheckedChanged(RadioGroup group, int checkedId, int currentIndex);
    }

}
