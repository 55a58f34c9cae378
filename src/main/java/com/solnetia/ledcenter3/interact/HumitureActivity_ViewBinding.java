/*
 * Looks up HumitureActivity's header and three value labels by id and assigns them to its fields;
 * unbind nulls them again and refuses a second call.
 */
package com.solnetia.ledcenter3.interact;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.view.HeaderView;

public class HumitureActivity_ViewBinding implements Unbinder {
  private HumitureActivity target;

  public HumitureActivity_ViewBinding(HumitureActivity target) {
    // Binding an activity uses its window's decor view as the root for the lookups.
    this(target, target.getWindow().getDecorView());
  }

  public HumitureActivity_ViewBinding(HumitureActivity target, View source) {
    this.target = target;

    // A missing id or wrong view type makes the lookup throw, naming the field in the message.
    target.header = Utils.findRequiredViewAsType(source, R.id.header_timeSet, "field 'header'", HeaderView.class);
    target.tv_temperature_centigrade_value = Utils.findRequiredViewAsType(source, R.id.tv_temperature_centigrade_value, "field 'tv_temperature_centigrade_value'", TextView.class);
    target.tv_temperature_fahrenheit_value = Utils.findRequiredViewAsType(source, R.id.tv_temperature_fahrenheit_value, "field 'tv_temperature_fahrenheit_value'", TextView.class);
    target.tv_humidity_value = Utils.findRequiredViewAsType(source, R.id.tv_humidity_value, "field 'tv_humidity_value'", TextView.class);
  }

  @Override
  public void unbind() {
    HumitureActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.header = null;
    target.tv_temperature_centigrade_value = null;
    target.tv_temperature_fahrenheit_value = null;
    target.tv_humidity_value = null;
  }
}
