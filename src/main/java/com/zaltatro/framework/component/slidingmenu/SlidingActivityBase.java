/*
 * Declares what a screen hosting a sliding menu offers: setting the view behind the content by
 * view, view with layout params or layout resource, reaching its SlidingMenu, and switching
 * between content, menu and secondary menu.
 */
package com.zaltatro.framework.component.slidingmenu;

import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.framework.component.slidingmenu.lib.SlidingMenu;

/**   
 * @Description: 菜单界面或内容界面实现这个接口，可对菜单实现灵活的显示 
 */

public interface SlidingActivityBase {

    public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

    public void setBehindContentView(View view);

    public void setBehindContentView(int layoutResID);

    public SlidingMenu getSlidingMenu();

    public void toggle();

    public void showContent();

    public void showSecondaryMenu();

    public void showMenu();

    public void setSlidingActionBarEnabled(boolean enabled);

}
