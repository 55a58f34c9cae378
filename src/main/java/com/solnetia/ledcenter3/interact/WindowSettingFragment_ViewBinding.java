/*
 * Binds the spinners, radio controls and check boxes of the window-setting layout to the
 * package-private fields of WindowSettingFragment. The constructor finds each view by id under the
 * given root and assigns it to its field. unbind sets all fourteen fields back to null and can run
 * only once.
 */
package com.solnetia.ledcenter3.interact;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnetia.ledcenter3.R;

public class WindowSettingFragment_ViewBinding implements Unbinder {
  private WindowSettingFragment target;

  /**
   * source is the fragment's inflated root view, as passed to ButterKnife.bind in onCreateView.
   * Only views beneath it are found.
   */
  public WindowSettingFragment_ViewBinding(WindowSettingFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has a different type, so the layout must
    // contain all fourteen views. The quoted text is used only in the error message.
    target.startX = Utils.findRequiredViewAsType(source, R.id.spinner_startX_winSetting, "field 'startX'", Spinner.class);
    target.startY = Utils.findRequiredViewAsType(source, R.id.spinner_startY_winSetting, "field 'startY'", Spinner.class);
    target.width = Utils.findRequiredViewAsType(source, R.id.spinner_width_winSetting, "field 'width'", Spinner.class);
    target.height = Utils.findRequiredViewAsType(source, R.id.spinner_height_winSetting, "field 'height'", Spinner.class);
    target.border = Utils.findRequiredViewAsType(source, R.id.spinner_border_winSetting, "field 'border'", Spinner.class);
    target.orientation = Utils.findRequiredViewAsType(source, R.id.rg_orin_winSetting, "field 'orientation'", RadioGroup.class);
    target.speed = Utils.findRequiredViewAsType(source, R.id.rg_speed_winSetting, "field 'speed'", RadioGroup.class);
    target.red = Utils.findRequiredViewAsType(source, R.id.cb_red_color_winSetting, "field 'red'", CheckBox.class);
    target.doubleColor = Utils.findRequiredViewAsType(source, R.id.cb_double_color_winSetting, "field 'doubleColor'", CheckBox.class);
    // The radio buttons are bound separately from their groups so the fragment can enable or
    // disable each one according to the border type.
    target.clockWise = Utils.findRequiredViewAsType(source, R.id.rb_cw_winSetting, "field 'clockWise'", RadioButton.class);
    target.antiClockWise = Utils.findRequiredViewAsType(source, R.id.rb_acw_winSetting, "field 'antiClockWise'", RadioButton.class);
    target.fast = Utils.findRequiredViewAsType(source, R.id.rb_fs_winSetting, "field 'fast'", RadioButton.class);
    target.middle = Utils.findRequiredViewAsType(source, R.id.rb_ms_winSetting, "field 'middle'", RadioButton.class);
    target.slow = Utils.findRequiredViewAsType(source, R.id.rb_ss_winSetting, "field 'slow'", RadioButton.class);
  }

  @Override
  public void unbind() {
    WindowSettingFragment target = this.target;
    // Calling unbind a second time throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment's listeners must not run, because they dereference these fields.
    target.startX = null;
    target.startY = null;
    target.width = null;
    target.height = null;
    target.border = null;
    target.orientation = null;
    target.speed = null;
    target.red = null;
    target.doubleColor = null;
    target.clockWise = null;
    target.antiClockWise = null;
    target.fast = null;
    target.middle = null;
    target.slow = null;
  }
}
