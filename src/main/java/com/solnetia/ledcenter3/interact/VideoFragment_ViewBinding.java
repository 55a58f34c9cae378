/*
 * Connects the views of a VideoFragment layout to the fragment's fields and routes clicks on the
 * picture-select button to the fragment's btnClick. The constructor looks up each required view by
 * id in the given source view and fails if one is absent or of the wrong type. unbind reverses
 * this by nulling the fields and detaching the click listener, and it can run only once per
 * binding.
 */
package com.solnetia.ledcenter3.interact;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnetia.ledcenter3.R;

public class VideoFragment_ViewBinding implements Unbinder {
  private VideoFragment target;

  /**
   * Kept so that unbind can remove the click listener that was set on this button.
   */
  private View selectPicView;

  public VideoFragment_ViewBinding(final VideoFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_select_picture, "field 'selectPic' and method 'btnClick'");
    target.selectPic = Utils.castView(view, R.id.btn_select_picture, "field 'selectPic'", Button.class);
    selectPicView = view;
    // The debouncing base class filters rapid repeated clicks before doClick forwards the click to
    // the fragment's btnClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.btnClick(clickedView);
      }
    });
    target.scale = Utils.findRequiredViewAsType(source, R.id.spinner_scale_picture, "field 'scale'", Spinner.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.tv_picName_selectPic, "field 'name'", TextView.class);
    target.gifList = Utils.findRequiredViewAsType(source, R.id.rv_gifList_selectPic, "field 'gifList'", RecyclerView.class);
    target.selectMP3 = Utils.findRequiredViewAsType(source, R.id.switch_width_MP3, "field 'selectMP3'", Switch.class);
    target.signMP3 = Utils.findRequiredViewAsType(source, R.id.textView571, "field 'signMP3'", TextView.class);
  }

  @Override
  public void unbind() {
    VideoFragment target = this.target;
    // A second call finds target already null and throws, so each binding is released exactly
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.selectPic = null;
    target.scale = null;
    target.name = null;
    target.gifList = null;
    target.selectMP3 = null;
    target.signMP3 = null;

    // Removing the listener drops the anonymous class, which still holds the fragment captured in
    // the constructor.
    selectPicView.setOnClickListener(null);
    selectPicView = null;
  }
}
