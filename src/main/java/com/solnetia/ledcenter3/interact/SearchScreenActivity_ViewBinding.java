/*
 * Connects SearchScreenActivity's annotated fields to views found by id under a root view, by
 * default the window's decor view, and sends clicks on the add, remote and xcode tabs to
 * onTabClick through debouncing listeners. The three clickable views are kept so that unbind can
 * remove their listeners after nulling the activity's fields.
 */
package com.solnetia.ledcenter3.interact;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.view.HeaderView;

public class SearchScreenActivity_ViewBinding implements Unbinder {
  private SearchScreenActivity target;

  private View handleAddView;
  private View remoteView;
  private View xCodeView;

  @UiThread
  public SearchScreenActivity_ViewBinding(SearchScreenActivity target) {
    // Searches the whole window, so it has to run after setContentView, as it does in onCreate;
    // otherwise the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchScreenActivity_ViewBinding(final SearchScreenActivity target, View source) {
    this.target = target;

    View view;
    target.headerView = Utils.findRequiredViewAsType(source, R.id.header_searchScreen, "field 'headerView'", HeaderView.class);
    target.recycler = Utils.findRequiredViewAsType(source, R.id.rv_searchScreen, "field 'recycler'", RecyclerView.class);
    // Each tab is found once as a plain view, cast for the field and given the click listener; the
    // description string goes into the error raised when the id is missing or the type differs.
    view = Utils.findRequiredView(source, R.id.tv_add_handle, "field 'handleAdd' and method 'onTabClick'");
    target.handleAdd = Utils.castView(view, R.id.tv_add_handle, "field 'handleAdd'", TextView.class);
    handleAddView = view;
    // The debouncing listener ignores a second click that arrives before the first is processed,
    // so a double tap opens only one activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onTabClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_remote, "field 'remote' and method 'onTabClick'");
    target.remote = Utils.castView(view, R.id.tv_remote, "field 'remote'", TextView.class);
    remoteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onTabClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_xcode, "field 'xCode' and method 'onTabClick'");
    target.xCode = Utils.castView(view, R.id.tv_xcode, "field 'xCode'", TextView.class);
    xCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onTabClick(clicked);
      }
    });
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_searchScreen, "field 'refreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchScreenActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerView = null;
    target.recycler = null;
    target.handleAdd = null;
    target.remote = null;
    target.xCode = null;
    target.refreshLayout = null;

    // Removing the listeners stops the views from referencing the activity through the anonymous
    // listener classes.
    handleAddView.setOnClickListener(null);
    handleAddView = null;
    remoteView.setOnClickListener(null);
    remoteView = null;
    xCodeView.setOnClickListener(null);
    xCodeView = null;
  }
}
