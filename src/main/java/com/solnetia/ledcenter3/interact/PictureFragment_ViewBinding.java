/*
 * Connects PictureFragment to its inflated views. The constructor looks up the select button,
 * scale spinner, name label and GIF grid by id, stores them in the fragment's fields and routes
 * button clicks to btnClick; unbind clears all of it once.
 */
package com.solnetia.ledcenter3.interact;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnetia.ledcenter3.R;

public class PictureFragment_ViewBinding implements Unbinder {

  private PictureFragment target;

  private View selectPicClickView;

  public PictureFragment_ViewBinding(final PictureFragment target, View source) {
    this.target = target;

    View view;
    // Required lookups throw, naming the field and method, when the id is missing from the layout.
    view = Utils.findRequiredView(source, R.id.btn_select_picture, "field 'selectPic' and method 'btnClick'");
    target.selectPic = Utils.castView(view, R.id.btn_select_picture, "field 'selectPic'", Button.class);
    selectPicClickView = view;
    // The debouncing listener drops clicks that follow one another too closely, so one tap cannot
    // open the picker twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClick(p0);
      }
    });
    target.scale = Utils.findRequiredViewAsType(source, R.id.spinner_scale_picture, "field 'scale'", Spinner.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.tv_picName_selectPic, "field 'name'", TextView.class);
    target.gifList = Utils.findRequiredViewAsType(source, R.id.rv_gifList_selectPic, "field 'gifList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    PictureFragment target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.selectPic = null;
    target.scale = null;
    target.name = null;
    target.gifList = null;

    selectPicClickView.setOnClickListener(null);
    selectPicClickView = null;
  }
}
