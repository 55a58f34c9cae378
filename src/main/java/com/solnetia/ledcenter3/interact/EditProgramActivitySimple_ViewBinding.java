/*
 * Binds the single-window program editor's views to fields of EditProgramActivitySimple and sends
 * nine clicks to its btnClick. The constructor resolves each id under a root view and assigns the
 * typed fields; undo, redo and the window-list button are both activity fields and click sources
 * from one lookup each. unbind then clears every field and removes every listener. The activity's
 * layout must be set before binding because each lookup is required, and a binding can be unbound
 * only once.
 */
package com.solnetia.ledcenter3.interact;

import android.support.constraint.ConstraintLayout;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.Button;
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

public class EditProgramActivitySimple_ViewBinding implements Unbinder {
  /**
   * Stays set from construction until unbind, whose nulling of it is what makes a repeated unbind
   * throw.
   */
  private EditProgramActivitySimple target;

  /**
   * Every click source gets its own reference so unbind can remove its listener; six of the nine
   * are not activity fields and are kept only here.
   */
  private View undoClickView;

  private View redoClickView;

  private View windListClickView;

  private View addWindowClickView;

  private View deleteWindowClickView;

  private View layoutWindowClickView;

  private View programListClickView;

  private View sendProgramClickView;

  private View rotateClickView;

  /**
   * Binds against the window's decor view, so ids in any part of the activity layout resolve.
   */
  public EditProgramActivitySimple_ViewBinding(EditProgramActivitySimple target) {
    this(target, target.getWindow().getDecorView());
  }

  public EditProgramActivitySimple_ViewBinding(final EditProgramActivitySimple target,
      View source) {
    this.target = target;

    // Holds each click-bound view briefly; it is saved to its own field before the next lookup
    // replaces it.
    View view;
    // A required lookup throws IllegalStateException if the id is missing or the view's class
    // differs, with the quoted member named in the message.
    target.header = Utils.findRequiredViewAsType(source, R.id.header_programEditSimple, "field 'header'", HeaderView.class);
    target.editTab = Utils.findRequiredViewAsType(source, R.id.tl_programEditSimple, "field 'editTab'", TabLayout.class);
    target.container = Utils.findRequiredViewAsType(source, R.id.container_programEditSimple, "field 'container'", ConstraintLayout.class);
    target.preview = Utils.findRequiredViewAsType(source, R.id.preview_programEditSimple, "field 'preview'", PreviewScreen.class);
    target.slider = Utils.findRequiredViewAsType(source, R.id.scrollSlider_programEditSimple, "field 'slider'", ScrollSlider.class);
    target.labelPosition = Utils.findRequiredViewAsType(source, R.id.tv_posi_size_programEditSimple, "field 'labelPosition'", TextView.class);
    // This id carries no screen suffix; the lookup binds the first view with that id it finds
    // under the root.
    target.containerBounds = Utils.findRequiredViewAsType(source, R.id.cl_container_bounds, "field 'containerBounds'", ConstraintLayout.class);
    // The four position and size inputs are typed as Spinner, so the layout must put a Spinner at
    // each of these ids or binding fails.
    target.startX = Utils.findRequiredViewAsType(source, R.id.et_startX_programEditSimple, "field 'startX'", Spinner.class);
    target.startY = Utils.findRequiredViewAsType(source, R.id.et_startY_programEditSimple, "field 'startY'", Spinner.class);
    target.height = Utils.findRequiredViewAsType(source, R.id.et_height_programEditSimple, "field 'height'", Spinner.class);
    target.width = Utils.findRequiredViewAsType(source, R.id.et_width_programEditSimple, "field 'width'", Spinner.class);
    target.editContainerScrollView = Utils.findRequiredViewAsType(source, R.id.sv_editContainer_programEditSimple, "field 'editContainerScrollView'", ScrollView.class);
    target.actionBottomLayout = Utils.findRequiredViewAsType(source, R.id.ll_actionBottom_programEditSimple, "field 'actionBottomLayout'", LinearLayout.class);
    target.overlapSwitch = Utils.findRequiredViewAsType(source, R.id.sw_overlap_programEditSimple, "field 'overlapSwitch'", Switch.class);
    // The same view serves as the undo field and the click source, so the type check in castView
    // applies to the view that gets the listener.
    view = Utils.findRequiredView(source, R.id.tv_undo_programEditSimple, "field 'undo' and method 'btnClick'");
    target.undo = Utils.castView(view, R.id.tv_undo_programEditSimple, "field 'undo'", TextView.class);
    undoClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_redo_programEditSimple, "field 'redo' and method 'btnClick'");
    target.redo = Utils.castView(view, R.id.tv_redo_programEditSimple, "field 'redo'", TextView.class);
    redoClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClick(p0);
      }
    });
    // Here the window-list button is also stored as an activity field, typed as Button, in
    // addition to being a click source.
    view = Utils.findRequiredView(source, R.id.btn_windowList_programEditSimple, "field 'windList' and method 'btnClick'");
    target.windList = Utils.castView(view, R.id.btn_windowList_programEditSimple, "field 'windList'", Button.class);
    windListClickView = view;
    // The debouncing listener filters a quick repeat tap, and btnClick gets the tapped view so one
    // method handles all nine sources.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClick(p0);
      }
    });
    // From here on the click sources set no activity field; the stored click view is their only
    // reference.
    view = Utils.findRequiredView(source, R.id.ib_addWindow_programEditSimple, "method 'btnClick'");
    addWindowClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_deleteWindow_programEditSimple, "method 'btnClick'");
    deleteWindowClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_layoutWindow_programEditSimple, "method 'btnClick'");
    layoutWindowClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_programList_programEditSimple, "method 'btnClick'");
    programListClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_sendProgram_programEditSimple, "method 'btnClick'");
    sendProgramClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_rotate_programEditSimple, "method 'btnClick'");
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
    EditProgramActivitySimple target = this.target;
    // target is cleared on the next line, so calling unbind again fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind the activity's view fields read as null, so activity code must not use them
    // past this point.
    target.header = null;
    target.editTab = null;
    target.container = null;
    target.preview = null;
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
    target.windList = null;

    // Listeners are removed before the references are dropped because each captures the activity
    // and would keep it reachable from these views.
    undoClickView.setOnClickListener(null);
    undoClickView = null;
    redoClickView.setOnClickListener(null);
    redoClickView = null;
    windListClickView.setOnClickListener(null);
    windListClickView = null;
    addWindowClickView.setOnClickListener(null);
    addWindowClickView = null;
    deleteWindowClickView.setOnClickListener(null);
    deleteWindowClickView = null;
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
