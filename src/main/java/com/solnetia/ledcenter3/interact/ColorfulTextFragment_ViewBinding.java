/*
 * Links the views of the colorful-text layout to the fields of a ColorfulTextFragment, and sends
 * clicks on three buttons to its btnClick method. The constructor finds each required view by id
 * and keeps the three clickable views in fields. It gives each of them a DebouncingOnClickListener
 * that passes the clicked view on. unbind clears the target's fields, removes those listeners and
 * drops the stored views, and may run once per binding.
 */
package com.solnetia.ledcenter3.interact;

import android.support.constraint.Group;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnetia.ledcenter3.R;

public class ColorfulTextFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; null after unbind, which marks the binding as cleared.
   */
  private ColorfulTextFragment target;

  /**
   * The clickable views are kept only so unbind can remove their listeners.
   */
  private View btnSizeIncre;

  private View btnSizeDecre;

  private View ibImportTxt;

  /**
   * target is final so the anonymous click listeners below can call it.
   */
  public ColorfulTextFragment_ViewBinding(final ColorfulTextFragment target, View source) {
    this.target = target;

    // One local is reused for each of the three button lookups.
    View view;
    target.hAlign = Utils.findRequiredViewAsType(source, R.id.rg_h_align_textColorful, "field 'hAlign'", RadioGroup.class);
    target.vAlign = Utils.findRequiredViewAsType(source, R.id.rg_v_align_textColorful, "field 'vAlign'", RadioGroup.class);
    target.boldCheck = Utils.findRequiredViewAsType(source, R.id.cb_bold_textColorful, "field 'boldCheck'", CheckBox.class);
    target.italicCheck = Utils.findRequiredViewAsType(source, R.id.cb_italic_textColorful, "field 'italicCheck'", CheckBox.class);
    target.underlineCheck = Utils.findRequiredViewAsType(source, R.id.cb_underline_textColorful, "field 'underlineCheck'", CheckBox.class);
    target.textSize = Utils.findRequiredViewAsType(source, R.id.spinner_textSize_textColorful, "field 'textSize'", Spinner.class);
    target.font = Utils.findRequiredViewAsType(source, R.id.spinner_font_textColorful, "field 'font'", Spinner.class);
    target.fontImage = Utils.findRequiredViewAsType(source, R.id.spinner_fontImageName_textColorful, "field 'fontImage'", Spinner.class);
    target.backImageName = Utils.findRequiredViewAsType(source, R.id.tv_backImageName_textColorful, "field 'backImageName'", TextView.class);
    target.backImageGroup = Utils.findRequiredViewAsType(source, R.id.group_backImage_textColorful, "field 'backImageGroup'", Group.class);
    target.txtContent = Utils.findRequiredViewAsType(source, R.id.et_txtContent_textColorful, "field 'txtContent'", EditText.class);
    // All three buttons share btnClick, which gets the clicked view as its argument and can tell
    // them apart only by that view.
    view = Utils.findRequiredView(source, R.id.btn_sizeIncre_textColorful, "method 'btnClick'");
    btnSizeIncre = view;
    // DebouncingOnClickListener ignores a click that arrives while an earlier one is still being
    // handled, so a quick double tap reaches btnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_sizeDecre_textColorful, "method 'btnClick'");
    btnSizeDecre = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_importTxt_textColorful, "method 'btnClick'");
    ibImportTxt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ColorfulTextFragment target = this.target;
    // A second unbind throws here instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.hAlign = null;
    target.vAlign = null;
    target.boldCheck = null;
    target.italicCheck = null;
    target.underlineCheck = null;
    target.textSize = null;
    target.font = null;
    target.fontImage = null;
    target.backImageName = null;
    target.backImageGroup = null;
    target.txtContent = null;

    // Listeners are removed before the references are dropped, so the buttons no longer call into
    // the fragment after unbind.
    btnSizeIncre.setOnClickListener(null);
    btnSizeIncre = null;
    btnSizeDecre.setOnClickListener(null);
    btnSizeDecre = null;
    ibImportTxt.setOnClickListener(null);
    ibImportTxt = null;
  }
}
