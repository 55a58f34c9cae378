/*
 * Connects TimeSetActivity's annotated fields to the views in its layout and routes clicks on the
 * date and time frames to btnClick. The constructor looks up every view by ID and fails if one is
 * missing or of the wrong type. unbind later clears those fields and detaches the two click
 * listeners, and a second unbind throws.
 */
package com.solnetia.ledcenter3.interact;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.Group;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.view.HeaderView;

public class TimeSetActivity_ViewBinding implements Unbinder {
  private TimeSetActivity target;

  /**
   * view2131362098 and view2131362113 keep the date and time frames so unbind can remove their
   * click listeners.
   */
  private View view2131362098;

  private View view2131362113;

  @UiThread
  public TimeSetActivity_ViewBinding(TimeSetActivity target) {
    // Searches from the window's decor view, so the activity's content view must already be set,
    // as onCreate does before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TimeSetActivity_ViewBinding(final TimeSetActivity target, View source) {
    this.target = target;

    View view;
    target.header = Utils.findRequiredViewAsType(source, R.id.header_timeSet, "field 'header'", HeaderView.class);
    target.npSecond = Utils.findRequiredViewAsType(source, R.id.tp_second_timeSet, "field 'npSecond'", NumberPicker.class);
    target.timePicker = Utils.findRequiredViewAsType(source, R.id.tp_timeSet, "field 'timePicker'", TimePicker.class);
    target.screenTime = Utils.findRequiredViewAsType(source, R.id.tv_screenTime_timeSet, "field 'screenTime'", TextView.class);
    target.autoSet = Utils.findRequiredViewAsType(source, R.id.sw_auto_timeSet, "field 'autoSet'", Switch.class);
    // The date frame is both a field and a click source, so it is found untyped once and then
    // cast. Its clicks go to btnClick through a listener that ignores rapid repeated clicks.
    view = Utils.findRequiredView(source, R.id.fl_date_timeSet, "field 'dateFrame' and method 'btnClick'");
    target.dateFrame = Utils.castView(view, R.id.fl_date_timeSet, "field 'dateFrame'", FrameLayout.class);
    view2131362098 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.btnClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_time_timeSet, "field 'timeFrame' and method 'btnClick'");
    target.timeFrame = Utils.castView(view, R.id.fl_time_timeSet, "field 'timeFrame'", FrameLayout.class);
    view2131362113 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.btnClick(clicked);
      }
    });
    target.dateSetting = Utils.findRequiredViewAsType(source, R.id.tv_date_timeSet, "field 'dateSetting'", TextView.class);
    target.timeSetting = Utils.findRequiredViewAsType(source, R.id.tv_time_timeSet, "field 'timeSetting'", TextView.class);
    target.datePicker = Utils.findRequiredViewAsType(source, R.id.dp_timeSet, "field 'datePicker'", DatePicker.class);
    target.timeGroup = Utils.findRequiredViewAsType(source, R.id.group_time_timeSet, "field 'timeGroup'", Group.class);
    target.dateTimeGroup = Utils.findRequiredViewAsType(source, R.id.group_dateNtime_timeSet, "field 'dateTimeGroup'", Group.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TimeSetActivity target = this.target;
    // target doubles as the bound flag: null means the bindings were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.header = null;
    target.npSecond = null;
    target.timePicker = null;
    target.screenTime = null;
    target.autoSet = null;
    target.dateFrame = null;
    target.timeFrame = null;
    target.dateSetting = null;
    target.timeSetting = null;
    target.datePicker = null;
    target.timeGroup = null;
    target.dateTimeGroup = null;

    view2131362098.setOnClickListener(null);
    view2131362098 = null;
    view2131362113.setOnClickListener(null);
    view2131362113 = null;
  }
}
