/*
 * Binds a fragment to its layout in two ways. Five views are found by id and stored in the
 * fragment's fields. Five more clickable views each get a debouncing click listener, and every
 * listener forwards the tapped view to the same onScreenButtonClick method of the fragment. The
 * binding keeps its own references to those five clickable views so that unbind can detach their
 * listeners and clear the fragment fields. unbind must be called after the constructor and at most
 * once.
 */
package com.solnetia.ledcenter3.interact;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.view.HeaderView;

public class ScreenFragmentEx_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, which is how a repeated unbind is detected.
   */
  private ScreenFragmentEx target;

  /**
   * Kept only so unbind can remove this view's listener; the four fields below serve the same role
   * for the other clickable views.
   */
  private View view2131296387;

  private View view2131296394;

  private View view2131296396;

  private View view2131296395;

  private View view2131296397;

  /**
   * There is no single-argument form, so the caller must pass a root view that contains all ten
   * ids used below.
   */
  public ScreenFragmentEx_ViewBinding(final ScreenFragmentEx target, View source) {
    this.target = target;

    target.headerView = Utils.findRequiredViewAsType(source, R.id.header_screenEx, "field 'headerView'", HeaderView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.rv_screensEx, "field 'listView'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_screensEx, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.addScreenContainer1 = Utils.findRequiredViewAsType(source, R.id.ll_addScreen1_screenEx, "field 'addScreenContainer1'", LinearLayout.class);
    target.addScreenContainer2 = Utils.findRequiredViewAsType(source, R.id.ll_addScreen2_screenEx, "field 'addScreenContainer2'", LinearLayout.class);
    View view = Utils.findRequiredView(source, R.id.card_addBottom_screenEx, "method 'onScreenButtonClick'");
    view2131296387 = view;
    // The debouncing listener ignores rapid repeat taps before forwarding the click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // All five views share this handler, so the fragment must tell them apart by the clicked
        // view it receives.
        target.onScreenButtonClick(clicked);
      }
    });
    view2131296394 = Utils.findRequiredView(source, R.id.tv_addScreen1_screenEx, "method 'onScreenButtonClick'");
    view2131296394.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onScreenButtonClick(clicked);
      }
    });
    view2131296396 = Utils.findRequiredView(source, R.id.tv_searchScreen1_screenEx, "method 'onScreenButtonClick'");
    view2131296396.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onScreenButtonClick(clicked);
      }
    });
    view2131296395 = Utils.findRequiredView(source, R.id.tv_addScreen2_screenEx, "method 'onScreenButtonClick'");
    view2131296395.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onScreenButtonClick(clicked);
      }
    });
    view2131296397 = Utils.findRequiredView(source, R.id.tv_searchScreen2_screenEx, "method 'onScreenButtonClick'");
    view2131296397.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onScreenButtonClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    ScreenFragmentEx target = this.target;
    // Clearing target first makes any later call fail here rather than nulling fields a second
    // time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerView = null;
    target.listView = null;
    target.refreshLayout = null;
    target.addScreenContainer1 = null;
    target.addScreenContainer2 = null;

    // Removing each listener also drops the anonymous class, which captured the fragment, so the
    // view no longer keeps the fragment reachable.
    view2131296387.setOnClickListener(null);
    view2131296387 = null;
    view2131296394.setOnClickListener(null);
    view2131296394 = null;
    view2131296396.setOnClickListener(null);
    view2131296396 = null;
    view2131296395.setOnClickListener(null);
    view2131296395 = null;
    view2131296397.setOnClickListener(null);
    view2131296397 = null;
  }
}
