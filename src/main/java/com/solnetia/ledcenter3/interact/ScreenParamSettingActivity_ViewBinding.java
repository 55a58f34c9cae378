/*
 * Connects the screen parameter activity to its layout. The constructor finds each required view
 * by id under a source view, checks its class and stores it in the activity's fields. It then
 * attaches debounced click listeners to the quick-set and read-back buttons, and both forward to
 * the activity's onBtnClick. unbind undoes this by clearing the fields and listeners, and it can
 * run only once per binding.
 */
package com.solnetia.ledcenter3.interact;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.view.HeaderView;
import com.solnetia.ledcenter3.view.ScreenParamItemView;

public class ScreenParamSettingActivity_ViewBinding implements Unbinder {
  /**
   * Set from construction until unbind. unbind sets it to null and uses that null to reject a
   * second call.
   */
  private ScreenParamSettingActivity target;

  /**
   * Kept so unbind can take the listener off the quick-set button after the activity's fields are
   * cleared.
   */
  private View viewQuickSet;

  private View viewReadBack;

  public ScreenParamSettingActivity_ViewBinding(ScreenParamSettingActivity target) {
    // Searches from the window's decor view, so this form only works once the activity's content
    // view is set. Otherwise the required lookups below cannot find their ids.
    this(target, target.getWindow().getDecorView());
  }

  public ScreenParamSettingActivity_ViewBinding(final ScreenParamSettingActivity target,
      View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent or the view has another class. The quoted text names
    // the field in that error, so a layout that drops one of these ids stops the whole binding at
    // startup.
    target.headerView = Utils.findRequiredViewAsType(source, R.id.header_asps, "field 'headerView'", HeaderView.class);
    target.xiaoyinCD = Utils.findRequiredViewAsType(source, R.id.xiaoyinCD_screenParam, "field 'xiaoyinCD'", ScreenParamItemView.class);
    target.OEjixing = Utils.findRequiredViewAsType(source, R.id.OEjixing_screenParam, "field 'OEjixing'", ScreenParamItemView.class);
    target.pingXS = Utils.findRequiredViewAsType(source, R.id.pingXS_screenParam, "field 'pingXS'", ScreenParamItemView.class);
    target.shujuJH = Utils.findRequiredViewAsType(source, R.id.shujuJH_screenParam, "field 'shujuJH'", ScreenParamItemView.class);
    target.hangSX = Utils.findRequiredViewAsType(source, R.id.hangSX_screenParam, "field 'hangSX'", ScreenParamItemView.class);
    target.hangYM = Utils.findRequiredViewAsType(source, R.id.hangYM_screenParam, "field 'hangYM'", ScreenParamItemView.class);
    target.hangXH = Utils.findRequiredViewAsType(source, R.id.hangXH_screenParam, "field 'hangXH'", ScreenParamItemView.class);
    target.zhuanjiebanLX = Utils.findRequiredViewAsType(source, R.id.zhuanjiebanLX_screenParam, "field 'zhuanjiebanLX'", ScreenParamItemView.class);
    target.xinpianXH = Utils.findRequiredViewAsType(source, R.id.xinpianXH_screenParam, "field 'xinpianXH'", ScreenParamItemView.class);
    target.shinengCSH = Utils.findRequiredViewAsType(source, R.id.shinengCSH_screenParam, "field 'shinengCSH'", ScreenParamItemView.class);
    target.huiduXX = Utils.findRequiredViewAsType(source, R.id.huiduXX_screenParam, "field 'huiduXX'", ScreenParamItemView.class);
    target.yiweiSZ = Utils.findRequiredViewAsType(source, R.id.yiweiSZ_screenParam, "field 'yiweiSZ'", ScreenParamItemView.class);
    target.shuaxinMS = Utils.findRequiredViewAsType(source, R.id.shuaxinMS_screenParam, "field 'shuaxinMS'", ScreenParamItemView.class);
    target.fenpinJS = Utils.findRequiredViewAsType(source, R.id.fenpinJS_screenParam, "field 'fenpinJS'", ScreenParamItemView.class);
    // Both buttons call the same onBtnClick with the clicked view, so the activity must tell them
    // apart by view id. The debouncing listener suppresses bursts of rapid repeat clicks.
    view = Utils.findRequiredView(source, R.id.btn_quickSet_screenParam, "method 'onBtnClick'");
    viewQuickSet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBtnClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_readBack_screenParam, "method 'onBtnClick'");
    viewReadBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBtnClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    ScreenParamSettingActivity target = this.target;
    // A second unbind finds null here and throws instead of clearing fields that are already
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the activity's view fields are null, so any code that reaches them after unbind
    // fails.
    target.headerView = null;
    target.xiaoyinCD = null;
    target.OEjixing = null;
    target.pingXS = null;
    target.shujuJH = null;
    target.hangSX = null;
    target.hangYM = null;
    target.hangXH = null;
    target.zhuanjiebanLX = null;
    target.xinpianXH = null;
    target.shinengCSH = null;
    target.huiduXX = null;
    target.yiweiSZ = null;
    target.shuaxinMS = null;
    target.fenpinJS = null;

    // Taking off the listeners releases the anonymous classes, which hold the activity as their
    // final target.
    viewQuickSet.setOnClickListener(null);
    viewQuickSet = null;
    viewReadBack.setOnClickListener(null);
    viewReadBack = null;
  }
}
