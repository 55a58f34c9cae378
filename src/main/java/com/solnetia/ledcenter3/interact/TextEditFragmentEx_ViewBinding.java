/*
 * Attaches TextEditFragmentEx to its layout. The constructor looks up each required view by id and
 * stores it in the fragment: the font, size and edit-mode spinners, the color cards and labels,
 * the alignment groups, the style and transparency checkboxes, the city and weather-day inputs,
 * and the text box. Seven clickable views get a debounced listener that calls the same btnClick,
 * so btnClick must tell them apart by view id. Each clickable view is also kept in its own field
 * so that unbind can remove its listener. unbind nulls every field in the fragment, then every
 * listener, and fails if called twice.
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

public class TextEditFragmentEx_ViewBinding implements Unbinder {
  private TextEditFragmentEx target;

  /**
   * Each view field below keeps one clickable view so that unbind can clear its listener.
   */
  private View view2131362863;

  private View view2131362911;

  private View view2131362862;

  private View view2131361858;

  private View view2131361886;

  private View view2131361883;

  private View view2131362198;

  public TextEditFragmentEx_ViewBinding(final TextEditFragmentEx target, View source) {
    this.target = target;

    View view;
    target.font = Utils.findRequiredViewAsType(source, R.id.spinner_font_textEditEx, "field 'font'", Spinner.class);
    target.textSize = Utils.findRequiredViewAsType(source, R.id.spinner_textSize_textEditEx, "field 'textSize'", Spinner.class);
    target.sizeChange = Utils.findRequiredViewAsType(source, R.id.ll_sizeChange_textEditEx, "field 'sizeChange'", LinearLayout.class);
    target.textColor = Utils.findRequiredViewAsType(source, R.id.cv_textColor_textEditEx, "field 'textColor'", CardView.class);
    target.winColor = Utils.findRequiredViewAsType(source, R.id.cv_winColor_textEditEx, "field 'winColor'", CardView.class);
    target.textBgColor = Utils.findRequiredViewAsType(source, R.id.cv_textBgColor_textEditEx, "field 'textBgColor'", CardView.class);
    // This id is both stored as a field and wired to btnClick, so it is found once and then cast.
    // The same pattern is used for the other color labels.
    view = Utils.findRequiredView(source, R.id.tv_textColor_textEditEx, "field 'textColorLabel' and method 'btnClick'");
    target.textColorLabel = Utils.castView(view, R.id.tv_textColor_textEditEx, "field 'textColorLabel'", TextView.class);
    view2131362863 = view;
    // Repeated clicks in quick succession are filtered before btnClick runs, and this applies to
    // every listener in this class.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_winColor_textEditEx, "field 'winColorLabel' and method 'btnClick'");
    target.winColorLabel = Utils.castView(view, R.id.tv_winColor_textEditEx, "field 'winColorLabel'", TextView.class);
    view2131362911 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_textBgColor_textEditEx, "field 'textBgColorLabel' and method 'btnClick'");
    target.textBgColorLabel = Utils.castView(view, R.id.tv_textBgColor_textEditEx, "field 'textBgColorLabel'", TextView.class);
    view2131362862 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnClick(v);
      }
    });
    // Any missing or mistyped view throws at this point, so every id below must exist in the
    // layout with the type named here.
    target.hAlign = Utils.findRequiredViewAsType(source, R.id.rg_h_align_textEditEx, "field 'hAlign'", RadioGroup.class);
    target.vAlign = Utils.findRequiredViewAsType(source, R.id.rg_v_align_textEditEx, "field 'vAlign'", RadioGroup.class);
    target.boldCheck = Utils.findRequiredViewAsType(source, R.id.cb_bold_textEditEx, "field 'boldCheck'", CheckBox.class);
    target.italicCheck = Utils.findRequiredViewAsType(source, R.id.cb_italic_textEditEx, "field 'italicCheck'", CheckBox.class);
    target.underlineCheck = Utils.findRequiredViewAsType(source, R.id.cb_underline_textEditEx, "field 'underlineCheck'", CheckBox.class);
    target.trans = Utils.findRequiredViewAsType(source, R.id.cb_trans_textEditEx, "field 'trans'", CheckBox.class);
    target.transTxt = Utils.findRequiredViewAsType(source, R.id.cb_transTxt_textEditEx, "field 'transTxt'", CheckBox.class);
    target.editMode = Utils.findRequiredViewAsType(source, R.id.spinner_editMode_textEditEx, "field 'editMode'", Spinner.class);
    target.holds = Utils.findRequiredViewAsType(source, R.id.cl_holds_textEditEx, "field 'holds'", ConstraintLayout.class);
    target.divider = Utils.findRequiredViewAsType(source, R.id.tv_divider_textEditEx, "field 'divider'", TextView.class);
    // The city and weather-day inputs appear only in this variant, not in
    // TextEditFragmentSimple_ViewBinding.
    target.cityName = Utils.findRequiredViewAsType(source, R.id.et_city_textEditEx, "field 'cityName'", EditText.class);
    target.weatherDay = Utils.findRequiredViewAsType(source, R.id.spinner_weatherDay_textEditEx, "field 'weatherDay'", Spinner.class);
    target.txtContent = Utils.findRequiredViewAsType(source, R.id.et_txtContent_textEditEx, "field 'txtContent'", EditText.class);
    // This button and the three after it are not stored in the fragment; they only forward clicks
    // to btnClick.
    view = Utils.findRequiredView(source, R.id.btn_getW_textEditEx, "method 'btnClick'");
    view2131361858 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_sizeIncre_textEditEx, "method 'btnClick'");
    view2131361886 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_sizeDecre_textEditEx, "method 'btnClick'");
    view2131361883 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_importTxt_textEditEx, "method 'btnClick'");
    view2131362198 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    TextEditFragmentEx target = this.target;
    // After the first unbind, target is null, so a second call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are nulled so the fragment stops holding views once its layout is gone.
    target.font = null;
    target.textSize = null;
    target.sizeChange = null;
    target.textColor = null;
    target.winColor = null;
    target.textBgColor = null;
    target.textColorLabel = null;
    target.winColorLabel = null;
    target.textBgColorLabel = null;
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
    target.cityName = null;
    target.weatherDay = null;
    target.txtContent = null;

    // The listeners capture target, so they are removed as well, and each held view field is then
    // dropped.
    view2131362863.setOnClickListener(null);
    view2131362863 = null;
    view2131362911.setOnClickListener(null);
    view2131362911 = null;
    view2131362862.setOnClickListener(null);
    view2131362862 = null;
    view2131361858.setOnClickListener(null);
    view2131361858 = null;
    view2131361886.setOnClickListener(null);
    view2131361886 = null;
    view2131361883.setOnClickListener(null);
    view2131361883 = null;
    view2131362198.setOnClickListener(null);
    view2131362198 = null;
  }
}
