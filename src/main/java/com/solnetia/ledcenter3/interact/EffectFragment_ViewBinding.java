/*
 * Connects each field of an EffectFragment to the view with the matching id in the inflated
 * layout. A missing view, or one of the wrong class, fails with a message that names the field.
 * The border switch also gets a debounced click listener that forwards to btnClick. unbind nulls
 * every bound field and removes that listener, and it may be called only once.
 */
package com.solnetia.ledcenter3.interact;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnetia.ledcenter3.R;

public class EffectFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value marks the bindings as already
   * released.
   */
  private EffectFragment target;

  /**
   * Held so that unbind can remove the click listener after the target's own field has been
   * cleared.
   */
  private View boundSwitcherView;

  @UiThread
  public EffectFragment_ViewBinding(final EffectFragment target, View source) {
    this.target = target;

    target.effectGroup = Utils.findRequiredViewAsType(source, R.id.group_effect_effect, "field 'effectGroup'", Group.class);
    target.repeatGroup = Utils.findRequiredViewAsType(source, R.id.group_repeat_effect, "field 'repeatGroup'", Group.class);
    target.stayGroup = Utils.findRequiredViewAsType(source, R.id.group_stay_effect, "field 'stayGroup'", Group.class);
    target.speedGroup = Utils.findRequiredViewAsType(source, R.id.group_speed_effect, "field 'speedGroup'", Group.class);
    target.effect = Utils.findRequiredViewAsType(source, R.id.spinner_effect_effect, "field 'effect'", Spinner.class);
    target.stay = Utils.findRequiredViewAsType(source, R.id.et_stay_effect, "field 'stay'", Spinner.class);
    target.speed = Utils.findRequiredViewAsType(source, R.id.et_speed_effect, "field 'speed'", Spinner.class);
    target.repeat = Utils.findRequiredViewAsType(source, R.id.et_repeat_effect, "field 'repeat'", EditText.class);
    target.stayLabel = Utils.findRequiredViewAsType(source, R.id.tv_stayLabel_effect, "field 'stayLabel'", TextView.class);
    View view;
    // The switch is looked up once and then used both as a field and as the source of clicks,
    // which is why the message names both.
    view = Utils.findRequiredView(source, R.id.switch_bound_effect, "field 'boundSwitcher' and method 'btnClick'");
    target.boundSwitcher = Utils.castView(view, R.id.switch_bound_effect, "field 'boundSwitcher'", Switch.class);
    boundSwitcherView = view;
    // Rapid repeated clicks are filtered, so a quick double tap does not call btnClick twice for
    // the same gesture.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.btnClick(clicked);
      }
    });
    target.borderContainer = Utils.findRequiredViewAsType(source, R.id.cl_container_border, "field 'borderContainer'", ConstraintLayout.class);
    target.boundType = Utils.findRequiredViewAsType(source, R.id.spinner_boardType_effect, "field 'boundType'", Spinner.class);
    target.boundOrin = Utils.findRequiredViewAsType(source, R.id.rg_orin_effect, "field 'boundOrin'", RadioGroup.class);
    target.boundSpeed = Utils.findRequiredViewAsType(source, R.id.rg_speed_effect, "field 'boundSpeed'", RadioGroup.class);
    target.boundColor = Utils.findRequiredViewAsType(source, R.id.rg_color_effect, "field 'boundColor'", RadioGroup.class);
    target.borderImgSpinner = Utils.findRequiredViewAsType(source, R.id.spinner_boardImg_effect, "field 'borderImgSpinner'", Spinner.class);
    target.imageBorder = Utils.findRequiredViewAsType(source, R.id.cb_colorBorder_effect, "field 'imageBorder'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EffectFragment target = this.target;
    // Calling unbind a second time throws instead of failing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.effectGroup = null;
    target.repeatGroup = null;
    target.stayGroup = null;
    target.speedGroup = null;
    target.effect = null;
    target.stay = null;
    target.speed = null;
    target.repeat = null;
    target.stayLabel = null;
    target.boundSwitcher = null;
    target.borderContainer = null;
    target.boundType = null;
    target.boundOrin = null;
    target.boundSpeed = null;
    target.boundColor = null;
    target.borderImgSpinner = null;
    target.imageBorder = null;

    // Removing the listener stops further clicks from reaching the fragment after unbind.
    boundSwitcherView.setOnClickListener(null);
    boundSwitcherView = null;
  }
}
