/*
 * Keeps a key pager's selection in step with its ViewPager by forwarding each selected page index;
 * the scrolling callbacks are ignored.
 */
package app.mobile.menu;

import androidx.viewpager.widget.ViewPager;

import com.netease.android.cloudgame.gaming.view.menu.KeySelectorView;

public class MenuPageChangeListener implements ViewPager.OnPageChangeListener {

  public final KeySelectorView.KeyPager listener;

  public MenuPageChangeListener(KeySelectorView.KeyPager listener) {
    this.listener = listener;
  }

  @Override
  public void onPageSelected(int position) {
    // For example, swiping to the third page calls selectPage(2).
    listener.selectPage(position);
  }

  @Override
  public void onPageScrolled(int arg0, float arg1, int arg2) {
  }

  @Override
  public void onPageScrollStateChanged(int arg0) {
  }
}
