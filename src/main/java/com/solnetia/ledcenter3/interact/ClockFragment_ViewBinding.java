/*
 * Connects ClockFragment's annotated fields and handlers to its inflated layout. The constructor
 * looks up each required view by id, assigns the fragment's fields, and routes clicks on the four
 * clickable views to onTVClick and checked changes on the switch to onCBCC. unbind clears those
 * fields and removes the listeners, and it can succeed only once.
 */
package com.solnetia.ledcenter3.interact;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnetia.ledcenter3.R;

/**
 * Each view field holds a view that received a listener, so unbind can detach it later.
 */
public class ClockFragment_ViewBinding implements Unbinder {
  private ClockFragment target;

  private View view2131231105;

  private View view2131231031;

  private View view2131231128;

  private View view2131230870;

  private View view2131230844;

  @UiThread
  public ClockFragment_ViewBinding(final ClockFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent from the layout; the description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.tv_timezone_clock, "field 'timezone' and method 'onTVClick'");
    target.timezone = Utils.castView(view, R.id.tv_timezone_clock, "field 'timezone'", TextView.class);
    view2131231105 = view;
    // The debouncing listener collapses rapid repeated clicks into one onTVClick call, so a popup
    // is not opened twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTVClick(p0);
      }
    });
    target.textSize = Utils.findRequiredViewAsType(source, R.id.spinner_textSize_clock, "field 'textSize'", Spinner.class);
    target.pattern = Utils.findRequiredViewAsType(source, R.id.spinner_pattern_clock, "field 'pattern'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.tv_color_clock, "field 'color' and method 'onTVClick'");
    target.color = Utils.castView(view, R.id.tv_color_clock, "field 'color'", TextView.class);
    view2131231128 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTVClick(p0);
      }
    });
    target.etContent = Utils.findRequiredViewAsType(source, R.id.et_content_editClock, "field 'etContent'", EditText.class);
    view = Utils.findRequiredView(source, R.id.sw_tranBg_clock, "field 'trans' and method 'onCBCC'");
    target.trans = Utils.castView(view, R.id.sw_tranBg_clock, "field 'trans'", Switch.class);
    view2131231031 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCBCC(p0, p1);
      }
    });
    // The date and time buttons have no fragment field; they are kept here only for their click
    // listeners.
    view = Utils.findRequiredView(source, R.id.btn_date_clock, "method 'onTVClick'");
    view2131230870 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTVClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_time_clock, "method 'onTVClick'");
    view2131230844 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTVClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ClockFragment target = this.target;
    // Clearing target first makes a second unbind throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.timezone = null;
    target.textSize = null;
    target.pattern = null;
    target.color = null;
    target.etContent = null;
    target.trans = null;

    // Removing the listeners stops the views from calling into a fragment whose fields are now
    // null.
    view2131231105.setOnClickListener(null);
    view2131231105 = null;
    view2131231128.setOnClickListener(null);
    view2131231128 = null;
    ((CompoundButton) view2131231031).setOnCheckedChangeListener(null);
    view2131231031 = null;
    view2131230870.setOnClickListener(null);
    view2131230870 = null;
    view2131230844.setOnClickListener(null);
    view2131230844 = null;
  }
}
