/*
 * Wires the eight view fields of a FindedSurListAdapter.ViewHolder to the children of its row view
 * by id, and clears them on unbind. Each lookup goes through findRequiredViewAsType, which fails
 * with the quoted field name if the id is missing or the view has another type. unbind may run
 * only once; a second call throws IllegalStateException because target is already null.
 */
package com.solnetia.ledcenter3.interact.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnetia.ledcenter3.R;

public class FindedSurListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FindedSurListAdapter.ViewHolder target;

  @UiThread
  public FindedSurListAdapter$ViewHolder_ViewBinding(FindedSurListAdapter.ViewHolder target,
      View source) {
    // The holder is kept so that unbind can later null out the same fields.
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.tv_name_fs, "field 'name'", TextView.class);
    target.macLabel = Utils.findRequiredViewAsType(source, R.id.tv_label_mac_fs, "field 'macLabel'", TextView.class);
    target.mac = Utils.findRequiredViewAsType(source, R.id.tv_mac_fs, "field 'mac'", TextView.class);
    target.modelLabel = Utils.findRequiredViewAsType(source, R.id.tv_label_model_fs, "field 'modelLabel'", TextView.class);
    target.model = Utils.findRequiredViewAsType(source, R.id.tv_model_fs, "field 'model'", TextView.class);
    target.ip = Utils.findRequiredViewAsType(source, R.id.tv_ip_fs, "field 'ip'", TextView.class);
    target.shotcut = Utils.findRequiredViewAsType(source, R.id.iv_board_fs, "field 'shotcut'", ImageView.class);
    target.hasAdded = Utils.findRequiredViewAsType(source, R.id.tv_hasAdded_fs, "field 'hasAdded'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FindedSurListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so that a repeated unbind is caught by the check above.
    this.target = null;

    target.name = null;
    target.macLabel = null;
    target.mac = null;
    target.modelLabel = null;
    target.model = null;
    target.ip = null;
    target.shotcut = null;
    target.hasAdded = null;
  }
}
