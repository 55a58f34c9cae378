/*
 * Binds the cross-pattern program editor's views to fields of EditProgramActivityCross and sends
 * three clicks to its onBtnClick. The constructor looks up each id under a root view, assigns the
 * typed fields, then attaches debouncing click listeners, and unbind reverses all of it. Every
 * lookup is required, so the activity's layout must already be set when the binding is built, and
 * unbind may run only once.
 */
package com.solnetia.ledcenter3.interact;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.view.HeaderView;
import com.solnetia.ledcenter3.view.MRadioGroup;
import com.solnetia.ledcenter3.view.PreviewScreen;

public class EditProgramActivityCross_ViewBinding implements Unbinder {
  /**
   * Held so unbind can clear the activity's fields; unbind sets it to null, which is what makes a
   * second call fail.
   */
  private EditProgramActivityCross target;

  /**
   * Click views are kept here rather than read back from the activity because none of them is an
   * activity field, and unbind needs them to remove the listeners.
   */
  private View containerCrossClickView;

  private View sendProgramClickView;

  private View programListClickView;

  /**
   * Uses the window's decor view as the root, so ids anywhere in the activity's window are found.
   */
  public EditProgramActivityCross_ViewBinding(EditProgramActivityCross target) {
    this(target, target.getWindow().getDecorView());
  }

  public EditProgramActivityCross_ViewBinding(final EditProgramActivityCross target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is absent or the view has a different class; the
    // quoted text only names the member in that error.
    target.header = Utils.findRequiredViewAsType(source, R.id.header_programEditCross, "field 'header'", HeaderView.class);
    target.editTab = Utils.findRequiredViewAsType(source, R.id.tl_programEditCross, "field 'editTab'", TabLayout.class);
    target.editContainer = Utils.findRequiredViewAsType(source, R.id.fl_edit_programEditCross, "field 'editContainer'", FrameLayout.class);
    target.preview = Utils.findRequiredViewAsType(source, R.id.preview_programEditCross, "field 'preview'", PreviewScreen.class);
    target.crossPattern = Utils.findRequiredViewAsType(source, R.id.rg_crossPattern_programEditCross, "field 'crossPattern'", MRadioGroup.class);
    target.itemTypeGroup = Utils.findRequiredViewAsType(source, R.id.rg_itemType_programEditCross, "field 'itemTypeGroup'", RadioGroup.class);
    view = Utils.findRequiredView(source, R.id.container_programCross, "method 'onBtnClick'");
    containerCrossClickView = view;
    // The debouncing listener ignores a repeat tap that arrives before its pending re-enable runs,
    // so a fast double tap reaches onBtnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_sendProgram_programEditCross, "method 'onBtnClick'");
    sendProgramClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_programList_programEditCross, "method 'onBtnClick'");
    programListClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    EditProgramActivityCross target = this.target;
    // Because target is cleared right below, any repeated unbind trips this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.header = null;
    target.editTab = null;
    target.editContainer = null;
    target.preview = null;
    target.crossPattern = null;
    target.itemTypeGroup = null;

    // Removing the listeners drops their hold on the activity, which each anonymous listener
    // captures through the final target parameter.
    containerCrossClickView.setOnClickListener(null);
    containerCrossClickView = null;
    sendProgramClickView.setOnClickListener(null);
    sendProgramClickView = null;
    programListClickView.setOnClickListener(null);
    programListClickView = null;
  }
}
