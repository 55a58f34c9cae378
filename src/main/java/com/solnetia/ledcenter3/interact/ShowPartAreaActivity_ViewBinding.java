/*
 * Connects ShowPartAreaActivity to its layout: it looks up the header, preview and table views
 * into the activity's fields and sends clicks on the add and delete buttons to btnClick. unbind
 * undoes both and may run only once.
 */
package com.solnetia.ledcenter3.interact;

import android.view.View;
import android.widget.TableLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.view.HeaderView;
import com.solnetia.ledcenter3.view.PreviewScreen;

public class ShowPartAreaActivity_ViewBinding implements Unbinder {
  private ShowPartAreaActivity target;

  /**
   * Button references kept so unbind can detach their listeners.
   */
  private View view2131361841;

  private View view2131361854;

  public ShowPartAreaActivity_ViewBinding(ShowPartAreaActivity target) {
    // Searches the activity's whole window decor view.
    this(target, target.getWindow().getDecorView());
  }

  public ShowPartAreaActivity_ViewBinding(final ShowPartAreaActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws, naming the field or method, if the id is missing or the view has another
    // type.
    target.header = Utils.findRequiredViewAsType(source, R.id.header_showPartArea, "field 'header'", HeaderView.class);
    target.preview = Utils.findRequiredViewAsType(source, R.id.preview_showPartArea, "field 'preview'", PreviewScreen.class);
    target.table = Utils.findRequiredViewAsType(source, R.id.table_show_part_area, "field 'table'", TableLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_add_showPartArea, "method 'btnClick'");
    view2131361841 = view;
    // Both buttons share btnClick, which tells them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_delete_showPartArea, "method 'btnClick'");
    view2131361854 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ShowPartAreaActivity target = this.target;
    // A second unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.header = null;
    target.preview = null;
    target.table = null;

    view2131361841.setOnClickListener(null);
    view2131361841 = null;
    view2131361854.setOnClickListener(null);
    view2131361854 = null;
  }
}
