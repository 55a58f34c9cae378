/*
 * Connects HumiFragment's view fields to the views in its inflated layout and routes taps on the
 * colour label to onBtnClick; unbind undoes both and refuses a second call.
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

public class HumiFragment_ViewBinding implements Unbinder {
  private HumiFragment target;

  /**
   * Kept so unbind can remove the click listener it set.
   */
  private View colorView;

  public HumiFragment_ViewBinding(final HumiFragment target, View source) {
    this.target = target;

    // Each required lookup throws, naming the field, if the id is missing or the view has the
    // wrong type.
    target.humiTxt = Utils.findRequiredViewAsType(source, R.id.et_txt_humi, "field 'humiTxt'", EditText.class);
    target.humiTextSize = Utils.findRequiredViewAsType(source, R.id.spinner_textSize_humi, "field 'humiTextSize'", Spinner.class);
    target.humiTrans = Utils.findRequiredViewAsType(source, R.id.sw_trans_humi, "field 'humiTrans'", Switch.class);
    View view = Utils.findRequiredView(source, R.id.tv_color_humi, "field 'color' and method 'onBtnClick'");
    target.color = Utils.castView(view, R.id.tv_color_humi, "field 'color'", TextView.class);
    colorView = view;
    // The debouncing listener drops taps that come in rapid succession, so a double tap does not
    // open two colour popups.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBtnClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    HumiFragment target = this.target;
    // A second unbind throws because target is cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.humiTxt = null;
    target.humiTextSize = null;
    target.humiTrans = null;
    target.color = null;

    colorView.setOnClickListener(null);
    colorView = null;
  }
}
