/*
 * Switches pages inside one container as the RadioGroup selection changes, showing the chosen
 * fragment and hiding the previous one in a single transaction. The constructor removes fragments
 * the manager already holds under the list's tags, shows the first page and then registers itself
 * as listener. currentFragment and selectedIndex track the visible page. Each check change
 * disables the group for 500 ms, then passes the resolved index to an optional extra listener.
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
import com.dalvotix.client.myhome.visitor.MyHomeReportUtils;

import java.util.List;

public class FragmentTabController implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup radioGroup;
    private List<SingBaseSupportFragment> fragments;
    private FragmentActivity activity;
    private int containerId;
    private Fragment currentFragment;
    private int selectedIndex = 0;
    private OnExtraCheckedChangeListener extraListener;

    /**
     * fragments must be non-empty because index 0 is read at once. onCheckedChanged reads indexes
     * up to 3, so all four buttons need four entries.
     */
    public FragmentTabController(FragmentActivity activity, List<SingBaseSupportFragment> fragments, int containerId, RadioGroup rgs) {
        this.fragments = fragments;
        currentFragment = fragments.get(0);
        radioGroup = rgs;
        this.activity = activity;
        this.containerId = containerId;
        FragmentManager.enableDebugLogging(KGLog.isDebug());
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        // The removals share one transaction with the first add, so after the commit the container
        // holds only the first page from the list.
        for (SingBaseSupportFragment baseFragment : fragments) {
            Fragment fragment1 = activity.getSupportFragmentManager().findFragmentByTag(baseFragment.tag);
            if (fragment1 != null) {
                ft.remove(fragment1);
            }
        }
        Fragment fragment = fragments.get(0);
        String tag = fragment.getClass().getSimpleName();
        if (!fragment.isAdded()) {
            ft.add(containerId, fragment, tag);
        } else {
            ft.show(fragment);
        }
        // commitNow applies the transaction synchronously. Allowing state loss lets it run after
        // the activity state is saved without throwing.
        ft.commitNowAllowingStateLoss();
        rgs.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Disabling the group and every child blocks rapid repeated switching until the posted
        // runnable re-enables them.
        setGroupEnabled(false);
        radioGroup.postDelayed(new Runnable() {
            @Override
            public void run() {
                setGroupEnabled(true);
            }
        }, 500);
        Fragment fragment = null;
        // Maps the button id to a list index. For example, checking R.id.find sets selectedIndex
        // to 2 and shows fragments.get(2). An unknown id leaves fragment null and selectedIndex
        // unchanged, so nothing is shown and the extra listener is not called.
        switch (checkedId) {
            case R.id.dynamic:
                selectedIndex = 0;
                fragment = fragments.get(0);
                break;
            case R.id.musicbox:
                fragment = fragments.get(1);
                selectedIndex = 1;
                break;
            case R.id.find:
                fragment = fragments.get(2);
                selectedIndex = 2;
                break;
            case R.id.my:
                MyHomeReportUtils.reportMyHomeV662();
                fragment = fragments.get(3);
                selectedIndex = 3;
                break;
            default:
        }

        showFragment(fragment);
        if (fragment != null) {
            if (extraListener != null) {
                extraListener.OnRgsExtraCheckedChanged(group, checkedId, selectedIndex);
            }

        }
    }

    /**
     * A null fragment is ignored. Any exception is caught and printed, which leaves
     * currentFragment unchanged.
     */
    public void showFragment(Fragment fragment) {
        if (fragment != null) {
            try {
                FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                if (!fragment.isAdded()) {
                    ft.add(containerId, fragment, fragment.getClass().getSimpleName());
                }
                // ft.add takes effect only at commit, so a fragment added just above still reports
                // not added here. Only a fragment attached earlier gets this manual onResume.
                if (fragment.isAdded()) {
                    fragment.onResume();
                }
                ft.show(fragment);
                // The previous page is hidden and paused only when switching to a different
                // fragment. Reselecting the current one just shows it again.
                if (currentFragment != null && !currentFragment.equals(fragment)) {
                    ft.hide(currentFragment);
                    if (currentFragment != null && currentFragment.isAdded()) {
                        currentFragment.onPause();
                    }
                }
                ft.commitNowAllowingStateLoss();
                currentFragment = fragment;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setGroupEnabled(boolean enabled) {
        radioGroup.setEnabled(enabled);
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            radioGroup.getChildAt(i).setEnabled(enabled);
        }
    }

    /**
     * Starts at 0 and changes only through onCheckedChanged, so calling showFragment directly does
     * not update it.
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setExtraListener(OnExtraCheckedChangeListener extraListener) {
        this.extraListener = extraListener;
    }

    public interface OnExtraCheckedChangeListener {
        void OnRgsExtraCheckedChanged(RadioGroup radioGroup, int checkedId, int index);
    }
}
