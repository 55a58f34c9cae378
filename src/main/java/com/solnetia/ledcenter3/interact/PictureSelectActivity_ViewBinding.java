/*
 * Binds PictureSelectActivity: gifList is filled from the grid id, and clicks on the system album
 * frame go to onBtnClick through a debouncing listener. unbind clears the field and the listener,
 * and throws if called twice.
 */
package com.solnetia.ledcenter3.interact;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnetia.ledcenter3.R;

public class PictureSelectActivity_ViewBinding implements Unbinder {

  private PictureSelectActivity target;

  private View albumClickView;

  public PictureSelectActivity_ViewBinding(PictureSelectActivity target) {
    // The single-argument form searches from the window's decor view, so the content view must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  public PictureSelectActivity_ViewBinding(final PictureSelectActivity target, View source) {
    this.target = target;

    View view;
    target.gifList = Utils.findRequiredViewAsType(source, R.id.rv_picList_picSelect, "field 'gifList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.fl_sysAlbum_picSelect, "method 'onBtnClick'");
    albumClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PictureSelectActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gifList = null;

    albumClickView.setOnClickListener(null);
    albumClickView = null;
  }
}
