/*
 * Fills WifiListActivity's refreshLayout, wifiList and header by looking up their ids in the
 * layout. unbind nulls them again. The one-argument constructor searches the window's decor view,
 * so the activity's content view must already be set when binding.
 */
package com.solnetia.ledcenter3.interact;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.view.HeaderView;

public class WifiListActivity_ViewBinding implements Unbinder {
  private WifiListActivity target;

  public WifiListActivity_ViewBinding(WifiListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public WifiListActivity_ViewBinding(WifiListActivity target, View source) {
    this.target = target;

    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_wifiList, "field 'refreshLayout'", SwipeRefreshLayout.class);
    target.wifiList = Utils.findRequiredViewAsType(source, R.id.rv_wifiList, "field 'wifiList'", RecyclerView.class);
    target.header = Utils.findRequiredViewAsType(source, R.id.header_wifiList, "field 'header'", HeaderView.class);
  }

  @Override
  public void unbind() {
    WifiListActivity target = this.target;
    // Unbinding twice throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.refreshLayout = null;
    target.wifiList = null;
    target.header = null;
  }
}
