/*
 * Looks up seven views in the activity's layout by resource id and stores each one in a field of
 * the target activity. The constructor fills those fields and unbind clears them. unbind may run
 * only once per binding.
 */
package com.solnetia.ledcenter3.interact;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.view.CBProgressBar;
import com.solnetia.ledcenter3.view.CustomEditText;

public class RemoteForSpanishActivity_ViewBinding implements Unbinder {
  private RemoteForSpanishActivity target;

  /**
   * Uses the window's decor view as the search root, so every id below is looked up across the
   * whole window content; the layout must already be set on the activity.
   */
  public RemoteForSpanishActivity_ViewBinding(RemoteForSpanishActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RemoteForSpanishActivity_ViewBinding(RemoteForSpanishActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is not of the given class; the quoted
    // text names the field in that error.
    target.onOff = Utils.findRequiredViewAsType(source, R.id.iv_on_off_remote, "field 'onOff'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.cb_remote, "field 'progressBar'", CBProgressBar.class);
    target.programCount = Utils.findRequiredViewAsType(source, R.id.tv_programCount_remote, "field 'programCount'", TextView.class);
    target.functionName = Utils.findRequiredViewAsType(source, R.id.tv_functionName_remote, "field 'functionName'", TextView.class);
    target.functionCount = Utils.findRequiredViewAsType(source, R.id.tv_funcCount_remote, "field 'functionCount'", TextView.class);
    target.inputText = Utils.findRequiredViewAsType(source, R.id.cet_number_remote, "field 'inputText'", CustomEditText.class);
    target.onDemandNum = Utils.findRequiredViewAsType(source, R.id.tv_numOnDemand_remote, "field 'onDemandNum'", TextView.class);
  }

  @Override
  public void unbind() {
    RemoteForSpanishActivity target = this.target;
    // A second unbind finds target already null and fails here, so bindings cannot be cleared
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views once the binding is
    // released.
    target.onOff = null;
    target.progressBar = null;
    target.programCount = null;
    target.functionName = null;
    target.functionCount = null;
    target.inputText = null;
    target.onDemandNum = null;
  }
}
