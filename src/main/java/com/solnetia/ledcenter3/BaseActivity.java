/*
 * Base for activities that, on creation, sends the user to MainActivity in a fresh task when the
 * app status is 0, then applies the language stored in preferences. The language code drives the
 * resource locale and is written back to preferences.
 */
package com.solnetia.ledcenter3;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;

import com.solnetia.ledcenter3.interact.MainActivity;
import com.solnetia.ledcenter3.utils.PreferenceUtil;

import java.util.Locale;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkAppStatus();
        switchLanguage(PreferenceUtil.getString(this, "language", "system"));
    }

    /**
     * Classes are compared by simple name, so only an activity whose class is named MainActivity
     * is left in place.
     */
    private void checkAppStatus() {
        AppStatusManager mAppStatusManager = AppStatusManager.getInstance();
        if (mAppStatusManager.getAppStatus() ==
                0 && !MainActivity.class
                .getSimpleName().equals(getClass().getSimpleName())) {

            // 非MainActivity，被回收后打开，跳转至MainActivity
            Intent intent = new Intent(this, MainActivity.class);
            // Clearing the task means the back stack starts at MainActivity; this activity is not
            // finished here, and onCreate still goes on to switchLanguage.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     *  system/en/cn/big5/es/pt
     */
    private void switchLanguage(String lang) {
        Resources resources = this.getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // For example "es" gives Spanish as used in Argentina; a code matching no branch leaves
        // config.locale as it was.
        if (lang.equals("en")) {
            config.locale = Locale.ENGLISH;
        } else if (lang.equals("cn")) {
            config.locale = Locale.SIMPLIFIED_CHINESE;
        } else if (lang.equals("big5")) {
            config.locale = Locale.TAIWAN;
        } else if (lang.equals("es")) {
            Locale spanish = new Locale("es","AR");
            config.locale = spanish;
        } else if (lang.equals("pt")) {
            Locale Portuguese = new Locale("pt","PT");
            config.locale = Portuguese;
        } else if (lang.equals("system")) {
            config.locale = Locale.getDefault();
        }
        // Changes the locale of this activity's resources, so strings loaded after this point use
        // the chosen language.
        resources.updateConfiguration(config, dm);

        // The value is stored even when no branch matched, so an unknown code stays in
        // preferences.
        PreferenceUtil.commitString(this, "language", lang);
    }
}
