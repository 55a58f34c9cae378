/*
 * Binds the getW button of a WeatherFragment layout to the fragment's field by looking it up by id
 * in the source view. unbind nulls the field again, and calling unbind a second time throws.
 */
package com.solnetia.ledcenter3.interact;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnetia.ledcenter3.R;

public class WeatherFragment_ViewBinding implements Unbinder {
  private WeatherFragment target;

  public WeatherFragment_ViewBinding(WeatherFragment target, View source) {
    this.target = target;

    target.getW = Utils.findRequiredViewAsType(source, R.id.btn_getW_weather, "field 'getW'", Button.class);
  }

  @Override
  public void unbind() {
    WeatherFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.getW = null;
  }
}
