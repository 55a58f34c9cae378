/*
 * Binds the multi-window program editor's views to fields of EditProgramActivityMulti and routes
 * nine clicks to its btnClick. The constructor resolves each id under a root view, assigns the
 * typed fields, and for undo and redo uses a single lookup both as a field and as a click source.
 * unbind then nulls every field and detaches every listener. Lookups are required, so the
 * activity's layout must already be set, and unbind may run only once per binding.
 */
package com.solnetia.ledcenter3.interact;

import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.view.HeaderView;
import com.solnetia.ledcenter3.view.PreviewScreen;
import com.solnetia.ledcenter3.view.ScrollSlider;

public class EditProgramActivityMulti_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; its null state is the only record that unbind has
   * already run.
   */
  private EditProgramActivityMulti target;

  /**
   * These nine views hold the listener references that unbind must clear; only undo and redo are
   * also activity fields, so the rest would otherwise be unreachable after construction.
   */
  private View undoClickView;

  private View redoClickView;

  private View addWindowClickView;

  private View deleteWindowClickView;

  private View windowListClickView;

  private View layoutWindowClickView;

  private View programListClickView;

  private View sendProgramClickView;

  private View rotateClickView;

  public EditProgramActivityMulti_ViewBinding(EditProgramActivityMulti target) {
    // Defaults the root to the window's decor view, which covers the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  public EditProgramActivityMulti_ViewBinding(final EditProgramActivityMulti target, View source) {
    this.target = target;

    // Reused for each click-bound lookup in turn; each result is copied into its own field before
    // the next lookup overwrites it.
    View view;
    // A missing id or a view of another class throws IllegalStateException here, naming the quoted
    // member, so the screen fails when it is bound rather than later on a null field.
    target.header = Utils.findRequiredViewAsType(source, R.id.header_programEditMulti, "field 'header'", HeaderView.class);
    target.editTab = Utils.findRequiredViewAsType(source, R.id.tl_programEditMulti, "field 'editTab'", TabLayout.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container_programEditMulti, "field 'container'", ConstraintLayout.class);
    target.preview = Utils.findRequiredViewAsType(source, R.id.preview_programEditMulti, "field 'preview'", PreviewScreen.class);
    target.winHandle = Utils.findRequiredViewAsType(source, R.id.cl_winHandle_programEditMulti, "field 'winHandle'", ConstraintLayout.class);
    target.overlapContainer = Utils.findRequiredViewAsType(source, R.id.cl_overlapContainer_programEditMulti, "field 'overlapContainer'", ConstraintLayout.class);
    target.slider = Utils.findRequiredViewAsType(source, R.id.scrollSlider_programEditMulti, "field 'slider'", ScrollSlider.class);
    target.labelPosition = Utils.findRequiredViewAsType(source, R.id.tv_posi_size_programEditMulti, "field 'labelPosition'", TextView.class);
    // Unlike its neighbours this id has no screen suffix; whichever matching view the lookup finds
    // first in the hierarchy is bound.
    target.containerBounds = Utils.findRequiredViewAsType(source, R.id.cl_container_bounds, "field 'containerBounds'", ConstraintLayout.class);
    // The position and size inputs are bound as Spinner, so a view of any other class at these ids
    // makes the lookup throw.
    target.startX = Utils.findRequiredViewAsType(source, R.id.et_startX_programEditMulti, "field 'startX'", Spinner.class);
    target.startY = Utils.findRequiredViewAsType(source, R.id.et_startY_programEditMulti, "field 'startY'", Spinner.class);
    target.height = Utils.findRequiredViewAsType(source, R.id.et_height_programEditMulti, "field 'height'", Spinner.class);
    target.width = Utils.findRequiredViewAsType(source, R.id.et_width_programEditMulti, "field 'width'", Spinner.class);
    target.editContainerScrollView = Utils.findRequiredViewAsType(source, R.id.sv_editContainer_programEditMulti, "field 'editContainerScrollView'", ScrollView.class);
    target.actionBottomLayout = Utils.findRequiredViewAsType(source, R.id.ll_actionBottom_programEditMulti, "field 'actionBottomLayout'", LinearLayout.class);
    target.overlapSwitch = Utils.findRequiredViewAsType(source, R.id.sw_overlap_programEditMulti, "field 'overlapSwitch'", Switch.class);
    // The quoted text names both the field and the handler, so an error message covers either use
    // of this view.
    view = Utils.findRequiredView(source, R.id.tv_undo_programEditMulti, "field 'undo' and method 'btnClick'");
    // castView checks the class of the same view that receives the listener, so the undo field and
    // the undo click source are one object.
    target.undo = Utils.castView(view, R.id.tv_undo_programEditMulti, "field 'undo'", TextView.class);
    undoClickView = view;
    // btnClick receives the tapped view, which lets one handler serve all nine click sources;
    // debouncing drops a rapid repeat tap first.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_redo_programEditMulti, "field 'redo' and method 'btnClick'");
    target.redo = Utils.castView(view, R.id.tv_redo_programEditMulti, "field 'redo'", TextView.class);
    redoClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClick(p0);
      }
    });
    // From here on the click sources are click-only: they set no activity field and stay reachable
    // only through the stored click views.
    view = Utils.findRequiredView(source, R.id.ib_addWindow_programEditMulti, "method 'btnClick'");
    addWindowClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_deleteWindow_programEditMulti, "method 'btnClick'");
    deleteWindowClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_windowList_programEditMulti, "method 'btnClick'");
    windowListClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_layoutWindow_programEditMulti, "method 'btnClick'");
    layoutWindowClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_programList_programEditMulti, "method 'btnClick'");
    programListClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_sendProgram_programEditMulti, "method 'btnClick'");
    sendProgramClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_rotate_programEditMulti, "method 'btnClick'");
    rotateClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    EditProgramActivityMulti target = this.target;
    // A second unbind throws because the first call cleared target just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the activity from holding views after unbind; any later activity
    // code that reads them sees null.
    target.header = null;
    target.editTab = null;
    target.container = null;
    target.preview = null;
    target.winHandle = null;
    target.overlapContainer = null;
    target.slider = null;
    target.labelPosition = null;
    target.containerBounds = null;
    target.startX = null;
    target.startY = null;
    target.height = null;
    target.width = null;
    target.editContainerScrollView = null;
    target.actionBottomLayout = null;
    target.overlapSwitch = null;
    target.undo = null;
    target.redo = null;

    // Each listener is detached before its view reference is dropped; the listeners capture the
    // activity, so leaving them set would keep it reachable from these views.
    undoClickView.setOnClickListener(null);
    undoClickView = null;
    redoClickView.setOnClickListener(null);
    redoClickView = null;
    addWindowClickView.setOnClickListener(null);
    addWindowClickView = null;
    deleteWindowClickView.setOnClickListener(null);
    deleteWindowClickView = null;
    windowListClickView.setOnClickListener(null);
    windowListClickView = null;
    layoutWindowClickView.setOnClickListener(null);
    layoutWindowClickView = null;
    programListClickView.setOnClickListener(null);
    programListClickView = null;
    sendProgramClickView.setOnClickListener(null);
    sendProgramClickView = null;
    rotateClickView.setOnClickListener(null);
    rotateClickView = null;
  }
}
