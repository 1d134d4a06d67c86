/*
 * Supplies a ViewPager with one MaterialPickerFragment per entry in names, titled by that entry.
 * instantiateItem records each page's fragment by position so that getFragment can reach it, and
 * setPrimaryItem tracks the page currently shown.
 */
package com.zaltatro.materialselection.materialUi;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.zaltatro.svcommon.utils.KGSvLog;

import java.util.ArrayList;

public class MaterialPagerAdapter extends FragmentPagerAdapter {

    private MaterialPickerFragment currentFragment;
    private ArrayList<String> names;
    private final SparseArray<Fragment> fragments = new SparseArray<>();

    public MaterialPagerAdapter(FragmentManager supportFragmentManager, ArrayList<String> names) {
        super(supportFragmentManager);
        this.names = names;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when the manager holds no fragment for this
        // position, so the title is set only on fresh fragments.
        MaterialPickerFragment fragment = new MaterialPickerFragment();
        KGSvLog.d("KGMaterialPickFragmentPagerAdapter", "_getItem: position=" + position+" name="+names.get(position));
        fragment.setPickerTitle(names.get(position));
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Kept by position, so getFragment finds the page also when the manager restored it.
        Object fragment = super.instantiateItem(container, position);
        fragments.put(position, (Fragment) fragment);
        return fragment;
    }

    /**
     * Null for a position that has not been instantiated yet.
     */
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return names.size();
    }


    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The cast relies on every page being a MaterialPickerFragment, which is what getItem
        // creates.
        currentFragment = (MaterialPickerFragment) object;
        super.setPrimaryItem(container, position, object);
    }
}
