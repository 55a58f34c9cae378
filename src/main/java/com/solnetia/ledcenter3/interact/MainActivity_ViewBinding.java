/*
 * Attaches MainActivity's three tab labels and its fragment container to views found in the
 * layout, and routes taps on any tab to onTabClick. The one-argument constructor uses the window's
 * decor view as the search root. unbind undoes every assignment and listener, and it may be called
 * only once.
 */
package com.solnetia.ledcenter3.interact;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnetia.ledcenter3.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * The tab views are kept here so that unbind can remove their click listeners after the target's
   * fields are cleared.
   */
  private View screenTabView;

  private View controllTabView;

  private View settingTabView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // The description string names the field and method involved, and it appears in the error when
    // the view is missing or has the wrong type.
    view = Utils.findRequiredView(source, R.id.tv_screen, "field 'screen' and method 'onTabClick'");
    target.screen = Utils.castView(view, R.id.tv_screen, "field 'screen'", TextView.class);
    screenTabView = view;
    // The debouncing listener drops rapid repeat clicks, so a quick double tap does not run
    // onTabClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onTabClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_controll, "field 'controll' and method 'onTabClick'");
    target.controll = Utils.castView(view, R.id.tv_controll, "field 'controll'", TextView.class);
    controllTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onTabClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_setting, "field 'setting' and method 'onTabClick'");
    target.setting = Utils.castView(view, R.id.tv_setting, "field 'setting'", TextView.class);
    settingTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onTabClick(clicked);
      }
    });
    target.fragContainer = Utils.findRequiredViewAsType(source, R.id.frag_container, "field 'fragContainer'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // target is cleared before anything else, so a second call fails here instead of touching
    // views that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.screen = null;
    target.controll = null;
    target.setting = null;
    target.fragContainer = null;

    // Removing the listeners stops the views from holding the anonymous listeners, which refer
    // back to the activity.
    screenTabView.setOnClickListener(null);
    screenTabView = null;
    controllTabView.setOnClickListener(null);
    controllTabView = null;
    settingTabView.setOnClickListener(null);
    settingTabView = null;
  }
}
