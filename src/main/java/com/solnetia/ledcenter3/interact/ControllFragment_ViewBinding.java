/*
 * Binds ControllFragment's scroll view, screen list and three ScreenControlItem rows, and sends
 * clicks on the brightness and on/off rows to SCIClick. Only a constructor taking an explicit
 * source view exists, so the caller supplies the view to search. The time row is stored but gets
 * no click listener here.
 */
package com.solnetia.ledcenter3.interact;

import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.view.ScreenControlItem;

public class ControllFragment_ViewBinding implements Unbinder {
  private ControllFragment target;

  /**
   * Held so that unbind can remove the two listeners installed below.
   */
  private View view2131362459;

  private View view2131362460;

  public ControllFragment_ViewBinding(final ControllFragment target, View source) {
    this.target = target;

    View view;
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.sl_settings_control, "field 'scrollView'", ScrollView.class);
    target.lvScreen = Utils.findRequiredViewAsType(source, R.id.lv_screen_control, "field 'lvScreen'", ListView.class);
    target.timeSet = Utils.findRequiredViewAsType(source, R.id.sci_time_control, "field 'timeSet'", ScreenControlItem.class);
    view = Utils.findRequiredView(source, R.id.sci_bright_control, "field 'brightSet' and method 'SCIClick'");
    target.brightSet = Utils.castView(view, R.id.sci_bright_control, "field 'brightSet'", ScreenControlItem.class);
    view2131362459 = view;
    // Debounced: a tap arriving right after another is dropped, so a double tap runs SCIClick
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.SCIClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sci_screenOnOff_control, "field 'screenOnOffSet' and method 'SCIClick'");
    target.screenOnOffSet = Utils.castView(view, R.id.sci_screenOnOff_control, "field 'screenOnOffSet'", ScreenControlItem.class);
    view2131362460 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.SCIClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind finds target null and throws IllegalStateException; the fields are then
    // nulled so the fragment stops holding these views.
    ControllFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scrollView = null;
    target.lvScreen = null;
    target.timeSet = null;
    target.brightSet = null;
    target.screenOnOffSet = null;

    view2131362459.setOnClickListener(null);
    view2131362459 = null;
    view2131362460.setOnClickListener(null);
    view2131362460 = null;
  }
}
