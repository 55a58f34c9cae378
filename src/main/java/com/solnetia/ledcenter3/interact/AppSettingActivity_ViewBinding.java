/*
 * Connects AppSettingActivity's layout to its fields and its click handler. The constructor looks
 * up each required view under the source view, writes it into the activity's package-private
 * fields, and routes clicks on the three setting rows to btnClick. unbind reverses all of this.
 */
package com.solnetia.ledcenter3.interact;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.view.HeaderView;

public class AppSettingActivity_ViewBinding implements Unbinder {
  private AppSettingActivity target;

  private View languageView;

  private View modeSwitchView;

  private View networkControlView;

  public AppSettingActivity_ViewBinding(AppSettingActivity target) {
    // Uses the window's decor view as the search root, so the activity must already have called
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public AppSettingActivity_ViewBinding(final AppSettingActivity target, View source) {
    this.target = target;

    // A missing view or a wrong type fails here, and the error quotes the field name, instead of
    // showing up later as a null field.
    target.header = Utils.findRequiredViewAsType(source, R.id.header_appSetting, "field 'header'", HeaderView.class);
    target.version = Utils.findRequiredViewAsType(source, R.id.tv_appVersion_appSetting, "field 'version'", TextView.class);
    target.languageName = Utils.findRequiredViewAsType(source, R.id.tv_language_appSetting, "field 'languageName'", TextView.class);
    target.modeSwitch = Utils.findRequiredViewAsType(source, R.id.tv_modeSwitch_appSetting, "field 'modeSwitch'", TextView.class);
    target.networkControl = Utils.findRequiredViewAsType(source, R.id.tv_networkControl_appSetting, "field 'networkControl'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.cv_language_appSetting, "method 'btnClick'");
    languageView = view;
    // The debouncing listener drops a click that arrives while an earlier one is still being
    // handled, so a quick double tap does not open two dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cv_modeSwitch_appSetting, "method 'btnClick'");
    modeSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cv_networkControl_appSetting, "method 'btnClick'");
    networkControlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    AppSettingActivity target = this.target;
    // A second unbind throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.header = null;
    target.version = null;
    target.languageName = null;
    target.modeSwitch = null;
    target.networkControl = null;

    // Removing the listeners means the row views no longer hold references back to the activity.
    languageView.setOnClickListener(null);
    languageView = null;
    modeSwitchView.setOnClickListener(null);
    modeSwitchView = null;
    networkControlView.setOnClickListener(null);
    networkControlView = null;
  }
}
