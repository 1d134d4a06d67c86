// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not served by Maven Central): only the members this project calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

/** The mark under (or behind) the titles: a View that follows the pager. */
public interface IPagerIndicator {
    /** Bounds of each title inside the navigator's content, in title order. */
    void onPositionDataProvide(List<Rect> titleBounds);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
