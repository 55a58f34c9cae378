/*
 * Binds ControlActivity's header view and sends clicks on four rows (brightness, time, on/off,
 * remote) to btnClick, which chooses the target activity by view id. The one-argument constructor
 * searches the activity's window. unbind clears the header field and the listeners, and throws if
 * it is called twice.
 */
package com.solnetia.ledcenter3.interact;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.view.HeaderView;

public class ControlActivity_ViewBinding implements Unbinder {
  private ControlActivity target;

  /**
   * Kept only so unbind can detach the listeners. The header gets no listener here because
   * ControlActivity sets itself as the header's listener in onCreate.
   */
  private View view2131362497;

  private View view2131362514;

  private View view2131362507;

  private View view2131362510;

  public ControlActivity_ViewBinding(ControlActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ControlActivity_ViewBinding(final ControlActivity target, View source) {
    this.target = target;

    View view;
    target.header = Utils.findRequiredViewAsType(source, R.id.header_control, "field 'header'", HeaderView.class);
    // These rows have no fields in ControlActivity and are looked up only to receive debounced
    // clicks, which drop a second tap arriving right after the first.
    view = Utils.findRequiredView(source, R.id.siv_brightness_control, "method 'btnClick'");
    view2131362497 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.siv_time_control, "method 'btnClick'");
    view2131362514 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.siv_onOff_control, "method 'btnClick'");
    view2131362507 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.siv_remote_control, "method 'btnClick'");
    view2131362510 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ControlActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the field and removing the listeners stops the views from keeping the activity
    // reachable.
    target.header = null;

    view2131362497.setOnClickListener(null);
    view2131362497 = null;
    view2131362514.setOnClickListener(null);
    view2131362514 = null;
    view2131362507.setOnClickListener(null);
    view2131362507 = null;
    view2131362510.setOnClickListener(null);
    view2131362510 = null;
  }
}
