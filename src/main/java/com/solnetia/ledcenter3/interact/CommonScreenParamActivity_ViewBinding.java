/*
 * Connects CommonScreenParamActivity's view fields to the views in its layout. Clicks on the edit
 * button and on the screen-settings, overlay-area and Wi-Fi rows are routed to btnClick, which
 * picks the action by view id. The constructor must run after the layout is set, since every
 * lookup is required. unbind undoes all of it and may run only once.
 */
package com.solnetia.ledcenter3.interact;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.view.HeaderView;
import com.solnetia.ledcenter3.view.ScreenItemView;

public class CommonScreenParamActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a second unbind finds it null and throws.
   */
  private CommonScreenParamActivity target;

  /**
   * Each view field below keeps one clicked view so that unbind can remove its listener; the
   * numbers in the names are used as they stand.
   */
  private View view2131362786;

  private View view2131361974;

  private View view2131361975;

  private View view2131361977;

  /**
   * Searches the activity's whole window, so setContentView must already have run.
   */
  public CommonScreenParamActivity_ViewBinding(CommonScreenParamActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CommonScreenParamActivity_ViewBinding(final CommonScreenParamActivity target,
      View source) {
    this.target = target;

    View view;
    // A required lookup throws, naming the field, when the id is absent or the view has another
    // type, instead of leaving the field null.
    target.headerView = Utils.findRequiredViewAsType(source, R.id.header_acsp, "field 'headerView'", HeaderView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.siv_name_acsp, "field 'name'", ScreenItemView.class);
    target.ip = Utils.findRequiredViewAsType(source, R.id.siv_ip_acsp, "field 'ip'", ScreenItemView.class);
    target.width = Utils.findRequiredViewAsType(source, R.id.siv_width_acsp, "field 'width'", ScreenItemView.class);
    target.height = Utils.findRequiredViewAsType(source, R.id.siv_height_acsp, "field 'height'", ScreenItemView.class);
    target.port = Utils.findRequiredViewAsType(source, R.id.siv_port_acsp, "field 'port'", ScreenItemView.class);
    target.appVersion = Utils.findRequiredViewAsType(source, R.id.siv_appversion_acsp, "field 'appVersion'", ScreenItemView.class);
    target.bosVersion = Utils.findRequiredViewAsType(source, R.id.siv_bosversion_acsp, "field 'bosVersion'", ScreenItemView.class);
    target.model = Utils.findRequiredViewAsType(source, R.id.siv_model_acsp, "field 'model'", ScreenItemView.class);
    target.crossSize = Utils.findRequiredViewAsType(source, R.id.siv_sizeCross_acsp, "field 'crossSize'", ScreenItemView.class);
    target.specialSet = Utils.findRequiredViewAsType(source, R.id.siv_special_acsp, "field 'specialSet'", ScreenItemView.class);
    target.fontLib = Utils.findRequiredViewAsType(source, R.id.siv_fontLib_acsp, "field 'fontLib'", ScreenItemView.class);
    // The edit button is found once, stored in editParams and also given a click listener.
    view = Utils.findRequiredView(source, R.id.tv_edit_params_screenParam, "field 'editParams' and method 'btnClick'");
    target.editParams = Utils.castView(view, R.id.tv_edit_params_screenParam, "field 'editParams'", TextView.class);
    view2131362786 = view;
    // DebouncingOnClickListener drops a click that arrives right after another, so a double tap
    // does not run btnClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_screenSet_acsp, "field 'screenSetContainer' and method 'btnClick'");
    target.screenSetContainer = Utils.castView(view, R.id.cl_screenSet_acsp, "field 'screenSetContainer'", ConstraintLayout.class);
    view2131361974 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cl_show_area_Set_acsp, "field 'showAreaSet' and method 'btnClick'");
    target.showAreaSet = Utils.castView(view, R.id.cl_show_area_Set_acsp, "field 'showAreaSet'", ConstraintLayout.class);
    view2131361975 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClick(p0);
      }
    });
    // The Wi-Fi row only gets a listener; the activity has no field for it.
    view = Utils.findRequiredView(source, R.id.cl_wifiSet_acsp, "method 'btnClick'");
    view2131361977 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    CommonScreenParamActivity target = this.target;
    // Guards against a second unbind, after which target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerView = null;
    target.name = null;
    target.ip = null;
    target.width = null;
    target.height = null;
    target.port = null;
    target.appVersion = null;
    target.bosVersion = null;
    target.model = null;
    target.crossSize = null;
    target.specialSet = null;
    target.fontLib = null;
    target.editParams = null;
    target.screenSetContainer = null;
    target.showAreaSet = null;

    // Removing the listeners stops the views from holding the activity through the anonymous
    // listener classes.
    view2131362786.setOnClickListener(null);
    view2131362786 = null;
    view2131361974.setOnClickListener(null);
    view2131361974 = null;
    view2131361975.setOnClickListener(null);
    view2131361975 = null;
    view2131361977.setOnClickListener(null);
    view2131361977 = null;
  }
}
