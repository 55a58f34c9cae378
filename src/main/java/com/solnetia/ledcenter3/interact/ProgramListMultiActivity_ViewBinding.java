/*
 * Binds ProgramListMultiActivity to its layout. The header view and program list go into its
 * fields, and five clickable views (add, swap, add at bottom, download and the footer's add
 * button) all call onProgramBtnClick. Only the clicked view, passed as the argument, tells the
 * handler which of them fired. unbind drops the two fields and all five listeners, and a second
 * call throws.
 */
package com.solnetia.ledcenter3.interact;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.view.HeaderView;

public class ProgramListMultiActivity_ViewBinding implements Unbinder {

  private ProgramListMultiActivity target;

  /**
   * Each clickable view is kept only so unbind can remove its listener; all five are set once in
   * the constructor.
   */
  private View addProgramView;

  private View swapProgramView;

  private View addBottomView;

  private View downloadProgramView;

  private View addProgramFootView;

  public ProgramListMultiActivity_ViewBinding(ProgramListMultiActivity target) {
    // Searches from the window's decor view, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public ProgramListMultiActivity_ViewBinding(final ProgramListMultiActivity target, View source) {
    this.target = target;

    View view;
    // Required lookups throw if an id is missing, so a layout lacking any of these seven views
    // fails at bind time.
    target.headerView = Utils.findRequiredViewAsType(source, R.id.header_programListMulti, "field 'headerView'", HeaderView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.rv_programListMulti, "field 'listView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.iv_add_programListMulti, "method 'onProgramBtnClick'");
    addProgramView = view;
    // The debouncing listener drops clicks that follow too closely, so a double tap triggers one
    // action.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProgramBtnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_swap_programListMulti, "method 'onProgramBtnClick'");
    swapProgramView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProgramBtnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.card_addBottom_programListMulti, "method 'onProgramBtnClick'");
    addBottomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProgramBtnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_download_programListMulti, "method 'onProgramBtnClick'");
    downloadProgramView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProgramBtnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_addProgram_footPL, "method 'onProgramBtnClick'");
    addProgramFootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProgramBtnClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ProgramListMultiActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerView = null;
    target.listView = null;

    // Each listener is removed before its reference is dropped, so the views no longer call back
    // into the released activity.
    addProgramView.setOnClickListener(null);
    addProgramView = null;
    swapProgramView.setOnClickListener(null);
    swapProgramView = null;
    addBottomView.setOnClickListener(null);
    addBottomView = null;
    downloadProgramView.setOnClickListener(null);
    downloadProgramView = null;
    addProgramFootView.setOnClickListener(null);
    addProgramFootView = null;
  }
}
