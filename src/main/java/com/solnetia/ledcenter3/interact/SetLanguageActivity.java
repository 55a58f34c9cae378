/*
 * Lets the user pick the app language from radio buttons and saves the choice under the "language"
 * preference. The checked button sets the language field to a short code ("cn", "big5", "en",
 * "es", "pt" or "system"). The header's right button writes that code and restarts MainActivity in
 * a cleared task.
 */
package com.solnetia.ledcenter3.interact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.solnetia.ledcenter3.BaseActivity;
import com.solnetia.ledcenter3.R;
import com.solnetia.ledcenter3.utils.PreferenceUtil;
import com.solnetia.ledcenter3.view.HeaderView;

public class SetLanguageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Starts empty and is filled by the check listener; because onCreate checks a button after
     * registering that listener, the field already holds a code before any save.
     */
    private String language = "";
    private RadioGroup rg_language;
    private RadioButton rb_cn;
    private RadioButton rb_big5;
    private RadioButton rb_english;
    private RadioButton rb_spanish;
    private RadioButton rb_portuguese;
    private RadioButton rb_follow_system;

    private HeaderView headerView;
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_language);
        this.rg_language =  findViewById(R.id.rg_language);
        this.rb_follow_system =  findViewById(R.id.rb_follow_system);
        this.rb_cn =  findViewById(R.id.rb_cn);
        this.rb_big5 =  findViewById(R.id.rb_big5);
        this.rb_english =  findViewById(R.id.rb_english);
        this.rb_spanish =  findViewById(R.id.rb_spanish);
        this.rb_portuguese  = findViewById(R.id.rb_Portuguese);
        this.headerView = findViewById(R.id.header_language);
        this.headerView.setListener(this);

        // Registered before the stored value is applied below, so the initial setChecked call also
        // sets language.
        this.rg_language.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( RadioGroup group,  int checkedId) {
                switch (checkedId) {
                    case R.id.rb_big5:
                        language = "big5";
                        break;
                    case R.id.rb_cn:
                        language = "cn";
                        break;
                    case R.id.rb_english:
                        language = "en";
                        break;
                    case R.id.rb_Portuguese:
                        language = "pt";
                        break;
                    case R.id.rb_spanish:
                        language = "es";
                        break;
                    case R.id.rb_follow_system:
                        language = "system";
                        break;
                }
            }
        });

         // A missing preference reads as "system", and any value without a case checks the
         // follow-system button; that button sets language to "system", so an unknown stored code
         // is replaced on save.
         String standby = PreferenceUtil.getString(this,"language", "system");
        switch (standby) {
            case "cn":
                rb_cn.setChecked(true);
                break;

            case "big5":
                rb_big5.setChecked(true);
                break;

            case "en":
                rb_english.setChecked(true);
                break;

            case "es":
                rb_spanish.setChecked(true);
                break;

            case "pt":
                rb_portuguese.setChecked(true);
                break;

            default:
                rb_follow_system.setChecked(true);
                break;
        }
    }

  public void refresh(){
      Intent intent = new Intent(this, SetLanguageActivity.class);
      finish();
      startActivity(intent);

  }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Back leaves without saving.
            case R.id.btn_left_header:
                onBackPressed();
                break;
            case R.id.btn_right_header:
                // Saving without touching the buttons writes back the code that was selected at
                // start-up.
                PreferenceUtil.commitString(this,"language", language);

                Intent intent = new Intent(this, MainActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity already in the task
                // before MainActivity starts; finish() also closes this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                break;
        }
    }
}
