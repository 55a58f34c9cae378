/*
 * Connects the screen on/off activity to its layout. The constructor finds each required view by
 * id under a source view, checks its class and stores it in the activity's fields. It then
 * attaches debounced click listeners to the instant switch and the two time rows, and all three
 * forward to the activity's btnClick. unbind clears those fields and listeners, and it can run
 * only once per binding.
 */
package com.solnetia.ledcenter3.interact;

import android.support.constraint.Group;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.view.HeaderView;

public class ScreenTurnActivity_ViewBinding implements Unbinder {
  /**
   * Set from construction until unbind. unbind sets it to null and uses that null to reject a
   * second call.
   */
  private ScreenTurnActivity target;

  /**
   * The three clickable views are kept so unbind can take off their listeners.
   */
  private View viewInstant;

  private View viewTimeOn;

  private View viewTimeOff;

  public ScreenTurnActivity_ViewBinding(ScreenTurnActivity target) {
    // Searches from the window's decor view, so this form only works once the activity's content
    // view is set.
    this(target, target.getWindow().getDecorView());
  }

  public ScreenTurnActivity_ViewBinding(final ScreenTurnActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has another class, so a layout change to
    // any of these ids stops the whole binding.
    target.header = Utils.findRequiredViewAsType(source, R.id.header_screenTurn, "field 'header'", HeaderView.class);
    target.enableTurn = Utils.findRequiredViewAsType(source, R.id.sw_enable_screenTurn, "field 'enableTurn'", Switch.class);
    target.timeOn = Utils.findRequiredViewAsType(source, R.id.tv_timeOn_screenTurn, "field 'timeOn'", TextView.class);
    target.timeOff = Utils.findRequiredViewAsType(source, R.id.tv_timeOff_screenTurn, "field 'timeOff'", TextView.class);
    target.pickerHourOn = Utils.findRequiredViewAsType(source, R.id.picker_hour_on_sTurn, "field 'pickerHourOn'", NumberPicker.class);
    target.pickerMinOn = Utils.findRequiredViewAsType(source, R.id.picker_min_on_sTurn, "field 'pickerMinOn'", NumberPicker.class);
    target.pickerHourOff = Utils.findRequiredViewAsType(source, R.id.picker_hour_off_sTurn, "field 'pickerHourOff'", NumberPicker.class);
    target.pickerMinOff = Utils.findRequiredViewAsType(source, R.id.picker_min_off_sTurn, "field 'pickerMinOff'", NumberPicker.class);
    target.groupOnOff = Utils.findRequiredViewAsType(source, R.id.group_onOff_screenTurn, "field 'groupOnOff'", Group.class);
    target.groupOn = Utils.findRequiredViewAsType(source, R.id.group_on_screenTurn, "field 'groupOn'", Group.class);
    target.groupOff = Utils.findRequiredViewAsType(source, R.id.group_off_screenTurn, "field 'groupOff'", Group.class);
    // The instant switch is both a field and a click target. It is found once, then checked as a
    // Switch and stored. Only clicks reach btnClick, so calling setChecked from code does not.
    view = Utils.findRequiredView(source, R.id.sw_instant_screenTurn, "field 'instantOn' and method 'btnClick'");
    target.instantOn = Utils.castView(view, R.id.sw_instant_screenTurn, "field 'instantOn'", Switch.class);
    viewInstant = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.btnClick(clicked);
      }
    });
    // The two time rows have no field and only forward clicks; btnClick tells them apart by view
    // id.
    view = Utils.findRequiredView(source, R.id.fl_timeOn_screenTurn, "method 'btnClick'");
    viewTimeOn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.btnClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_timeOff_screenTurn, "method 'btnClick'");
    viewTimeOff = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.btnClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    ScreenTurnActivity target = this.target;
    // A second unbind finds null here and throws instead of clearing fields that are already
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.header = null;
    target.enableTurn = null;
    target.timeOn = null;
    target.timeOff = null;
    target.pickerHourOn = null;
    target.pickerMinOn = null;
    target.pickerHourOff = null;
    target.pickerMinOff = null;
    target.groupOnOff = null;
    target.groupOn = null;
    target.groupOff = null;
    target.instantOn = null;

    // Taking off the listeners releases the anonymous classes, which hold the activity as their
    // final target.
    viewInstant.setOnClickListener(null);
    viewInstant = null;
    viewTimeOn.setOnClickListener(null);
    viewTimeOn = null;
    viewTimeOff.setOnClickListener(null);
    viewTimeOff = null;
  }
}
