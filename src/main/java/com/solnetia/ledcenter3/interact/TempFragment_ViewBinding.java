/*
 * Connects TempFragment to its inflated layout. The constructor looks up each required view by id,
 * casts it into the fragment's fields, and gives the color label a debounced click listener that
 * calls onBtnClick. unbind reverses this by nulling the fields and removing that listener.
 */
package com.solnetia.ledcenter3.interact;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnetia.ledcenter3.R;

public class TempFragment_ViewBinding implements Unbinder {
  private TempFragment target;

  /**
   * Holds the color label so that unbind can remove its click listener.
   */
  private View view2131362771;

  public TempFragment_ViewBinding(final TempFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the layout lacks the id or the view has the wrong type, so the layout and these
    // fields must stay in step.
    target.tempTrans = Utils.findRequiredViewAsType(source, R.id.sw_trans_temp, "field 'tempTrans'", Switch.class);
    target.tempTxt = Utils.findRequiredViewAsType(source, R.id.et_txt_temp, "field 'tempTxt'", EditText.class);
    target.tempTextSize = Utils.findRequiredViewAsType(source, R.id.spinner_textSize_temp, "field 'tempTextSize'", Spinner.class);
    target.tempUnit = Utils.findRequiredViewAsType(source, R.id.spinner_unit_temp, "field 'tempUnit'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.tv_color_temp, "field 'color' and method 'onBtnClick'");
    target.color = Utils.castView(view, R.id.tv_color_temp, "field 'color'", TextView.class);
    view2131362771 = view;
    // Repeated clicks in quick succession are filtered before onBtnClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnClick(v);
      }
    });
    target.transLabel = Utils.findRequiredViewAsType(source, R.id.tv_transLabel_temp, "field 'transLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    TempFragment target = this.target;
    // A second unbind call is rejected with this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tempTrans = null;
    target.tempTxt = null;
    target.tempTextSize = null;
    target.tempUnit = null;
    target.color = null;
    target.transLabel = null;

    // The listener captures target, so removing it stops the view from holding the fragment.
    view2131362771.setOnClickListener(null);
    view2131362771 = null;
  }
}
