/*
 * Reports page start and end to MobclickAgent as the fragment becomes visible or hidden. Resume,
 * unhide and a true visibility hint request a start; pause, hide and a false hint request an end.
 * The pageStarted flag keeps starts and ends paired, so repeated calls are not double-counted. A
 * start is sent only when isUmengPageVisible holds, which for nested pages also requires a visible
 * UmengPageAware parent.
 */
package com.jalratia.wsing.base;

import com.zaltatro.framework.component.debug.KGLog;
import com.umeng.analytics.MobclickAgent;

/**
 * 实现了友盟页面统计的Fragment
 */
public abstract class SingBaseSupportFragmentWithUmeng<L extends BaseLogic>
    extends SingBaseSupportFragment<L> implements UmengPageAware {

  // 记录当前是否已经启动了友盟MobclickAgent计时器
  private boolean pageStarted = false;

  @Override
  public void onResume() {
    super.onResume();
    setUmengPage2(true);
  }

  @Override
  public void onPause() {
    super.onPause();
    setUmengPage2(false);
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // A visibility hint delivered before attachment is ignored; once attached, the hint value is
    // passed straight through.
    if (!isAdded()) {
      return;
    }
    if (isVisibleToUser) {
      setUmengPage2(isVisibleToUser);
    } else {
      setUmengPage2(isVisibleToUser);
    }
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    KGLog.d("onHiddenChanged:" + tag + hidden);
    if (hidden) {
      KGLog.d("友盟页面:" + tag + "onHiddenChanged setUmengPage(false);");
      setUmengPage2(false);
    } else {
      KGLog.d("友盟页面:" + tag + "onHiddenChanged setUmengPage(true);");
      setUmengPage2(true);
    }
  }

  /**
   * 设置友盟统计页面（处理包含关系）
   * 自动管理 MobclickAgent.onPageStart 和 MobclickAgent.onPageEnd 来保证正确触发页面统计
   *
   * @param value true 页面可见时开始统计，false 结束已开始的统计
   */
  public void setUmengPage2(boolean value) {
    // Without an activity nothing is reported and pageStarted keeps its value. An end is sent only
    // for a start that was actually recorded.
    if (getActivity() != null) {
      if (value && !pageStarted) {
        if (isUmengPageVisible()) {//可见才统计
          MobclickAgent.onPageStart(getFragmentName());
          pageStarted = true;
          KGLog.d("友盟页面:" + tag + " onPageStart();成功" + getFragmentName());
        }
      } else if (!value) {
        if (pageStarted) {
          MobclickAgent.onPageEnd(getFragmentName());
          KGLog.d("友盟页面:" + tag + " onPageEnd();成功" + getFragmentName());
          pageStarted = false;
        }
      }
    }
  }

  @Override
  public boolean isUmengPageVisible() {
    // 首先判断父上是否为 UmengPageAware
    if (getParentFragment() instanceof UmengPageAware) {
      // 判断父的可见性
      if (((UmengPageAware) getParentFragment()).isUmengPageVisible()) {
        // 父上可见，再判断自身是否可见
        boolean userVisibleHint =
            isResumed() && !isHidden() && getUserVisibleHint();
        return userVisibleHint;
      } else {
        // 父是不可见的
        return false;
      }
    } else {
      boolean userVisibleHint = isResumed() && !isHidden() && getUserVisibleHint();
      return userVisibleHint;
    }
  }
}
