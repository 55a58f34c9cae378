/*
 * Looks up AddScreensActivity's views by id, stores them in its fields, and routes the read-back
 * button to btnClick through a debouncing listener; unbind reverses all of this.
 * ButterKnife.bind(activity) uses the first constructor, which searches the activity's whole
 * window.
 */
package com.solnetia.ledcenter3.interact;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.view.HeaderView;
import com.solnetia.ledcenter3.view.ScreenItemView;

public class AddScreensActivity_ViewBinding implements Unbinder {
  private AddScreensActivity target;

  /**
   * Kept so unbind can detach the click listener.
   */
  private View view2131361871;

  public AddScreensActivity_ViewBinding(AddScreensActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AddScreensActivity_ViewBinding(final AddScreensActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has the wrong type, so a layout mismatch
    // fails at bind time.
    target.header = Utils.findRequiredViewAsType(source, R.id.header_add_screens, "field 'header'", HeaderView.class);
    target.screenSelect = Utils.findRequiredViewAsType(source, R.id.tl_selectScreen_addScreens, "field 'screenSelect'", TabLayout.class);
    target.model = Utils.findRequiredViewAsType(source, R.id.siv_model_addScreens, "field 'model'", ScreenItemView.class);
    target.height = Utils.findRequiredViewAsType(source, R.id.siv_height_addScreens, "field 'height'", ScreenItemView.class);
    target.ip = Utils.findRequiredViewAsType(source, R.id.siv_ip_addScreens, "field 'ip'", ScreenItemView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.siv_name_addScreens, "field 'name'", ScreenItemView.class);
    target.port = Utils.findRequiredViewAsType(source, R.id.siv_port_addScreens, "field 'port'", ScreenItemView.class);
    target.width = Utils.findRequiredViewAsType(source, R.id.siv_width_addScreens, "field 'width'", ScreenItemView.class);
    target.crossSize = Utils.findRequiredViewAsType(source, R.id.siv_sizeCross_addScreens, "field 'crossSize'", ScreenItemView.class);
    target.example = Utils.findRequiredViewAsType(source, R.id.iv_exmaple_addScreens, "field 'example'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_readBack_addScreens, "method 'btnClick'");
    view2131361871 = view;
    // A debouncing listener suppresses a second click in quick succession, so rapid taps don't
    // start several read-backs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    AddScreensActivity target = this.target;
    // A second unbind throws instead of silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.header = null;
    target.screenSelect = null;
    target.model = null;
    target.height = null;
    target.ip = null;
    target.name = null;
    target.port = null;
    target.width = null;
    target.crossSize = null;
    target.example = null;

    // Removing the listener stops the button from keeping a reference to the activity.
    view2131361871.setOnClickListener(null);
    view2131361871 = null;
  }
}
