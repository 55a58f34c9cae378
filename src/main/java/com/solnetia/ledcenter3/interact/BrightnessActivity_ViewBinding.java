/*
 * Binds BrightnessActivity's view fields to views found by id under a source view, and sends
 * clicks on two buttons to the activity's click handler. The constructor does every lookup and
 * wiring step. It keeps the target and the two clicked views so that unbind can undo the work.
 * Unbind clears the target's view fields and removes the listeners. The activity's fields hold
 * views only between construction and unbind.
 */
package com.solnetia.ledcenter3.interact;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.view.HeaderView;

/**
 * Written by hand (BrightnessActivity carries no annotations), in the form butterknife-compiler
 * gives. textValues holds the 24 hour cells in hour order 0..23; the two step buttons route to
 * btnClick.
 */
public class BrightnessActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private BrightnessActivity target;

  /**
   * The activity keeps no field for this button, so it is held here for unbind to detach its
   * listener.
   */
  private View viewReduce;

  private View viewPlus;

  /**
   * Activity binding reads views from the window's decor view.
   */
  public BrightnessActivity_ViewBinding(BrightnessActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * The source view must contain every id looked up below. No view is optional here.
   */
  public BrightnessActivity_ViewBinding(final BrightnessActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws IllegalStateException, naming the field in quotes, when the id
    // is missing or the view has another type. A layout change therefore fails at bind time rather
    // than at first use.
    target.headerView = Utils.findRequiredViewAsType(source, R.id.header_brightness, "field 'headerView'", HeaderView.class);
    target.ptime = Utils.findRequiredViewAsType(source, R.id.tv_period_brightness, "field 'ptime'", TextView.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekBar_brightness, "field 'seekBar'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.ib_reduce_brightness, "method 'btnClick'");
    viewReduce = view;
    // The debouncing listener drops a second click that arrives before the first has been handled,
    // so a quick double tap calls btnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // p0 is the tapped button. It is the only thing here that tells the reduce button from the
        // plus button.
        target.btnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_plus_brightness, "method 'btnClick'");
    viewPlus = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClick(p0);
      }
    });
    // The argument order fixes the list order. Moving one lookup would shift every later hour to
    // the wrong cell, for example hour 5 showing in cell 6.
    target.textValues = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.tv_value_0_brightness, "field 'textValues'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tv_value_1_brightness, "field 'textValues'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tv_value_2_brightness, "field 'textValues'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tv_value_3_brightness, "field 'textValues'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tv_value_4_brightness, "field 'textValues'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tv_value_5_brightness, "field 'textValues'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tv_value_6_brightness, "field 'textValues'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tv_value_7_brightness, "field 'textValues'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tv_value_8_brightness, "field 'textValues'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tv_value_9_brightness, "field 'textValues'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tv_value_10_brightness, "field 'textValues'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tv_value_11_brightness, "field 'textValues'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tv_value_12_brightness, "field 'textValues'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tv_value_13_brightness, "field 'textValues'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tv_value_14_brightness, "field 'textValues'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tv_value_15_brightness, "field 'textValues'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tv_value_16_brightness, "field 'textValues'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tv_value_17_brightness, "field 'textValues'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tv_value_18_brightness, "field 'textValues'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tv_value_19_brightness, "field 'textValues'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tv_value_20_brightness, "field 'textValues'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tv_value_21_brightness, "field 'textValues'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tv_value_22_brightness, "field 'textValues'", TextView.class),
        Utils.findRequiredViewAsType(source, R.id.tv_value_23_brightness, "field 'textValues'", TextView.class));
  }

  @Override
  public void unbind() {
    BrightnessActivity target = this.target;
    // unbind may run once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a second call fail the check above instead of
    // nulling them twice.
    this.target = null;

    target.headerView = null;
    target.ptime = null;
    target.seekBar = null;
    target.textValues = null;

    // The anonymous listeners hold the activity. Detaching them stops the views from keeping it
    // reachable after unbind.
    viewReduce.setOnClickListener(null);
    viewReduce = null;
    viewPlus.setOnClickListener(null);
    viewPlus = null;
  }
}
