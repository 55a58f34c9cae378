/*
 * Attaches TextEditFragmentSimple to its layout, in the same way as the extended variant but with
 * fewer controls. The constructor looks up each required view by id and casts it into a fragment
 * field. Four views, namely the text-color label, the import label and the two size buttons, get
 * debounced listeners that call the same btnClick, so btnClick must switch on the view id. unbind
 * nulls every field, removes those four listeners, and throws on a second call.
 */
package com.solnetia.ledcenter3.interact;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnetia.ledcenter3.R;

public class TextEditFragmentSimple_ViewBinding implements Unbinder {
  private TextEditFragmentSimple target;

  /**
   * Each view field below keeps one clickable view so that its listener can be removed in unbind.
   */
  private View view2131362864;

  private View view2131362793;

  private View view2131361887;

  private View view2131361884;

  public TextEditFragmentSimple_ViewBinding(final TextEditFragmentSimple target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has another type, so these ids
    // must match the layout.
    target.font = Utils.findRequiredViewAsType(source, R.id.spinner_font_textEditSimple, "field 'font'", Spinner.class);
    target.textSize = Utils.findRequiredViewAsType(source, R.id.spinner_textSize_textEditSimple, "field 'textSize'", Spinner.class);
    target.sizeChange = Utils.findRequiredViewAsType(source, R.id.ll_sizeChange_textEditSimple, "field 'sizeChange'", LinearLayout.class);
    target.textColor = Utils.findRequiredViewAsType(source, R.id.cv_textColor_textEditSimple, "field 'textColor'", CardView.class);
    // This label is both a field and a click target, so the view is found once, then cast and
    // wired.
    view = Utils.findRequiredView(source, R.id.tv_textColor_textEditSimple, "field 'textColorLabel' and method 'btnClick'");
    target.textColorLabel = Utils.castView(view, R.id.tv_textColor_textEditSimple, "field 'textColorLabel'", TextView.class);
    view2131362864 = view;
    // Repeated clicks in quick succession are filtered before btnClick runs, and this applies to
    // every listener here.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnClick(v);
      }
    });
    target.hAlign = Utils.findRequiredViewAsType(source, R.id.rg_h_align_textEditSimple, "field 'hAlign'", RadioGroup.class);
    target.vAlign = Utils.findRequiredViewAsType(source, R.id.rg_v_align_textEditSimple, "field 'vAlign'", RadioGroup.class);
    target.boldCheck = Utils.findRequiredViewAsType(source, R.id.cb_bold_textEditSimple, "field 'boldCheck'", CheckBox.class);
    target.italicCheck = Utils.findRequiredViewAsType(source, R.id.cb_italic_textEditSimple, "field 'italicCheck'", CheckBox.class);
    target.underlineCheck = Utils.findRequiredViewAsType(source, R.id.cb_underline_textEditSimple, "field 'underlineCheck'", CheckBox.class);
    target.trans = Utils.findRequiredViewAsType(source, R.id.cb_trans_textEditSimple, "field 'trans'", CheckBox.class);
    target.transTxt = Utils.findRequiredViewAsType(source, R.id.cb_transTxt_textEditSimple, "field 'transTxt'", CheckBox.class);
    target.editMode = Utils.findRequiredViewAsType(source, R.id.spinner_editMode_textEditSimple, "field 'editMode'", Spinner.class);
    target.holds = Utils.findRequiredViewAsType(source, R.id.cl_holds_textEditSimple, "field 'holds'", ConstraintLayout.class);
    target.divider = Utils.findRequiredViewAsType(source, R.id.tv_divider_textEditSimple, "field 'divider'", TextView.class);
    target.txtContent = Utils.findRequiredViewAsType(source, R.id.et_txtContent_textEditSimple, "field 'txtContent'", EditText.class);
    // The import label is the one click target that this variant has and the extended variant
    // lacks.
    view = Utils.findRequiredView(source, R.id.tv_importLmf_textEditSimple, "field 'importLmf' and method 'btnClick'");
    target.importLmf = Utils.castView(view, R.id.tv_importLmf_textEditSimple, "field 'importLmf'", TextView.class);
    view2131362793 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnClick(v);
      }
    });
    // The size buttons are not stored in the fragment; their only job is to forward clicks to
    // btnClick.
    view = Utils.findRequiredView(source, R.id.btn_sizeIncre_textEditSimple, "method 'btnClick'");
    view2131361887 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_sizeDecre_textEditSimple, "method 'btnClick'");
    view2131361884 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    TextEditFragmentSimple target = this.target;
    // Rejects a second unbind, because target is already null after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.font = null;
    target.textSize = null;
    target.sizeChange = null;
    target.textColor = null;
    target.textColorLabel = null;
    target.hAlign = null;
    target.vAlign = null;
    target.boldCheck = null;
    target.italicCheck = null;
    target.underlineCheck = null;
    target.trans = null;
    target.transTxt = null;
    target.editMode = null;
    target.holds = null;
    target.divider = null;
    target.txtContent = null;
    target.importLmf = null;

    // Removing each listener releases the fragment that the listener captures, and nulling the
    // field releases the view.
    view2131362864.setOnClickListener(null);
    view2131362864 = null;
    view2131362793.setOnClickListener(null);
    view2131362793 = null;
    view2131361887.setOnClickListener(null);
    view2131361887 = null;
    view2131361884.setOnClickListener(null);
    view2131361884 = null;
  }
}
