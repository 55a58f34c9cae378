/*
 * Binds the views of the Wi-Fi parameter screen to fields of WifiParamActivity and releases them
 * later. The constructors look up each view by id and store it in the matching activity field, and
 * unbind sets those fields back to null. The activity has to finish using the fields before unbind
 * runs.
 */
package com.solnetia.ledcenter3.interact;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.view.HeaderView;

public class WifiParamActivity_ViewBinding implements Unbinder {
  private WifiParamActivity target;

  public WifiParamActivity_ViewBinding(WifiParamActivity target) {
    // Uses the activity window's decor view as the root of the search, so each id must be found in
    // the activity's inflated content.
    this(target, target.getWindow().getDecorView());
  }

  public WifiParamActivity_ViewBinding(WifiParamActivity target, View source) {
    this.target = target;

    // Utils.findRequiredViewAsType throws if the id is missing or has another view type. The
    // quoted field name only appears in that error message.
    target.apContainer = Utils.findRequiredViewAsType(source, R.id.cl_ap_wifiSet, "field 'apContainer'", ConstraintLayout.class);
    target.staContainer = Utils.findRequiredViewAsType(source, R.id.cl_sta_wifiSet, "field 'staContainer'", ConstraintLayout.class);
    target.modeSelect = Utils.findRequiredViewAsType(source, R.id.rb_mode_wifiSet, "field 'modeSelect'", RadioGroup.class);
    target.apName = Utils.findRequiredViewAsType(source, R.id.et_apName_wifiSet, "field 'apName'", EditText.class);
    target.apPassword = Utils.findRequiredViewAsType(source, R.id.et_apPW_wifiSet, "field 'apPassword'", EditText.class);
    target.routerName = Utils.findRequiredViewAsType(source, R.id.et_routerName_wifiSet, "field 'routerName'", EditText.class);
    target.routerPassword = Utils.findRequiredViewAsType(source, R.id.et_routerPW_wifiSet, "field 'routerPassword'", EditText.class);
    target.headerView = Utils.findRequiredViewAsType(source, R.id.header_wifiSet, "field 'headerView'", HeaderView.class);
    target.searchWifi = Utils.findRequiredViewAsType(source, R.id.ib_searchWifi_wifiSet, "field 'searchWifi'", ImageButton.class);
    target.currentWifiState = Utils.findRequiredViewAsType(source, R.id.tv_wifiState_wifiSet, "field 'currentWifiState'", TextView.class);
  }

  @Override
  public void unbind() {
    WifiParamActivity target = this.target;
    // A second unbind call throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clears the reference before touching the fields, so this object no longer holds the
    // activity.
    this.target = null;

    target.apContainer = null;
    target.staContainer = null;
    target.modeSelect = null;
    target.apName = null;
    target.apPassword = null;
    target.routerName = null;
    target.routerPassword = null;
    target.headerView = null;
    target.searchWifi = null;
    target.currentWifiState = null;
  }
}
