/*
 * Links the views of the simple colorful-text layout to the package-private fields of
 * ColorfulTextFragmentSimple, and clears them again. The constructor runs when ButterKnife.bind is
 * called with the fragment and its root view. It looks up each id under that view, and
 * Utils.findRequiredViewAsType fails with the quoted field name if a view is missing or of the
 * wrong type. unbind sets the same fields back to null and may be called only once per binding.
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
import butterknife.internal.Utils;

import com.solnetia.ledcenter3.R;

public class ColorfulTextFragmentSimple_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; unbind sets this to null, which marks the binding as cleared.
   */
  private ColorfulTextFragmentSimple target;

  /**
   * The ids here all end in _textColorfulSimple, so this binding needs that layout and no other.
   */
  public ColorfulTextFragmentSimple_ViewBinding(ColorfulTextFragmentSimple target, View source) {
    this.target = target;

    target.hAlign = Utils.findRequiredViewAsType(source, R.id.rg_h_align_textColorfulSimple, "field 'hAlign'", RadioGroup.class);
    target.vAlign = Utils.findRequiredViewAsType(source, R.id.rg_v_align_textColorfulSimple, "field 'vAlign'", RadioGroup.class);
    target.boldCheck = Utils.findRequiredViewAsType(source, R.id.cb_bold_textColorfulSimple, "field 'boldCheck'", CheckBox.class);
    target.italicCheck = Utils.findRequiredViewAsType(source, R.id.cb_italic_textColorfulSimple, "field 'italicCheck'", CheckBox.class);
    target.underlineCheck = Utils.findRequiredViewAsType(source, R.id.cb_underline_textColorfulSimple, "field 'underlineCheck'", CheckBox.class);
    target.textSize = Utils.findRequiredViewAsType(source, R.id.spinner_textSize_textColorfulSimple, "field 'textSize'", Spinner.class);
    target.font = Utils.findRequiredViewAsType(source, R.id.spinner_font_textColorfulSimple, "field 'font'", Spinner.class);
    target.fontImage = Utils.findRequiredViewAsType(source, R.id.spinner_fontImageName_textColorfulSimple, "field 'fontImage'", Spinner.class);
    target.backImageName = Utils.findRequiredViewAsType(source, R.id.tv_backImageName_textColorfulSimple, "field 'backImageName'", TextView.class);
    target.backImageGroup = Utils.findRequiredViewAsType(source, R.id.group_backImage_textColorfulSimple, "field 'backImageGroup'", Group.class);
    target.txtContent = Utils.findRequiredViewAsType(source, R.id.et_txtContent_textColorfulSimple, "field 'txtContent'", EditText.class);
  }

  @Override
  public void unbind() {
    ColorfulTextFragmentSimple target = this.target;
    // A second unbind throws here instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The same eleven fields as the constructor, so none keeps a view after unbind.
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
  }
}
