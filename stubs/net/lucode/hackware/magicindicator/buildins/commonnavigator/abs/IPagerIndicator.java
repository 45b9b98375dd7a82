// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not served): the called members only.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

/** The mark under the selected title (a View): it gets the titles' bounds and the pager events. */
public interface IPagerIndicator {
    void onTitleBoundsChanged(List<Rect> titleBounds);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
