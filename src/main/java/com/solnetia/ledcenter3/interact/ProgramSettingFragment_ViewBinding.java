/*
 * Connects ProgramSettingFragment to its inflated layout. The constructor looks up each view by id
 * and assigns it to the fragment's widget fields. It also sets click listeners on both background
 * buttons that call the fragment's btnClick. unbind reverses this once, nulling the fields and
 * removing the click listeners.
 */
package com.solnetia.ledcenter3.interact;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnetia.ledcenter3.R;

public class ProgramSettingFragment_ViewBinding implements Unbinder {
  private ProgramSettingFragment target;

  /**
   * Kept so unbind can remove the click listener from the select-background button; the next field
   * does the same for the delete button.
   */
  private View view2131361847;

  private View view2131361846;

  public ProgramSettingFragment_ViewBinding(final ProgramSettingFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup is required: a missing id or a view of the wrong type fails here, with the field
    // name in the message.
    target.programName = Utils.findRequiredViewAsType(source, R.id.ed_name_proSet, "field 'programName'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_bg_proSet, "field 'selectBg' and method 'btnClick'");
    target.selectBg = Utils.castView(view, R.id.btn_bg_proSet, "field 'selectBg'", ImageButton.class);
    view2131361847 = view;
    // DebouncingOnClickListener ignores taps that arrive before the main thread has handled the
    // previous one, so rapid taps do not open two pickers.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_bg_delete_proSet, "field 'deleteBg' and method 'btnClick'");
    target.deleteBg = Utils.castView(view, R.id.btn_bg_delete_proSet, "field 'deleteBg'", ImageButton.class);
    view2131361846 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClick(p0);
      }
    });
    target.proBgName = Utils.findRequiredViewAsType(source, R.id.tv_proBgName_proSet, "field 'proBgName'", TextView.class);
    target.scaleType = Utils.findRequiredViewAsType(source, R.id.spinner_scale_proSet, "field 'scaleType'", Spinner.class);
  }

  @Override
  public void unbind() {
    ProgramSettingFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.programName = null;
    target.selectBg = null;
    target.deleteBg = null;
    target.proBgName = null;
    target.scaleType = null;

    view2131361847.setOnClickListener(null);
    view2131361847 = null;
    view2131361846.setOnClickListener(null);
    view2131361846 = null;
  }
}
