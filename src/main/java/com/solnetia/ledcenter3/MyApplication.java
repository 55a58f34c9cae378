/*
 * Application that, at startup, enables Stetho, stores itself in a static field, opens the
 * database ledcenter3-db through CustomOpenHelper and builds a greenDAO DaoSession from it. It
 * also caches screen density and width and reads the user and network modes from preferences.
 * Other code reaches the instance through getInstances(); getDaoSession and getDb return null
 * until setDatabase has run in onCreate. exitApp finishes the activities in the shared list and
 * ends the process.
 */
package com.solnetia.ledcenter3;

import android.app.Activity;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.facebook.stetho.Stetho;
import com.solnetia.ledcenter3.greendao.dao.DaoMaster;
import com.solnetia.ledcenter3.greendao.dao.DaoSession;
import com.solnetia.ledcenter3.greendao.dao.helper.CustomOpenHelper;
import com.solnetia.ledcenter3.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {

    /**
     * Evaluated when the class is initialized, so every path is fixed from the external storage
     * directory of that moment.
     */
    public static final String APP_ROOT_DIR = Environment
            .getExternalStorageDirectory() + "/com.solnetia.ledcenter3_video";
    public static final String DIR_SAVE_IMAGES = "";
    public static final String ImageDir = APP_ROOT_DIR + "/images/";
    public static final String FMD_DIR = APP_ROOT_DIR + "/fmd/";

    public static MyApplication instances;
    public static float density;
    public static int deviceWidth;
    public static int UserMode = 1;
    public static int NetworkMode = 1;

    private DaoSession mDaoSession;
    private SQLiteDatabase db;

    // Activity集合
    public List<Activity> activities = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();

        Stetho.initializeWithDefaults(this);
        instances = this;

        setDatabase();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        density = metrics.density;
        deviceWidth = metrics.widthPixels;

        // A stored value that is not an integer makes parseInt throw NumberFormatException and
        // stops startup; a missing value gives 1.
        UserMode = Integer.parseInt(PreferenceUtil.getString(this, "app_mode",
                "1"));
        NetworkMode = Integer.parseInt(PreferenceUtil.getString(this,
                "network_mode", "1"));
    }

    public static MyApplication getInstances() {
        return instances;
    }

    private void setDatabase() {
        // 创建数据库ledcenter3-db
        CustomOpenHelper helper = new CustomOpenHelper(this,
                "ledcenter3-db", null);
        // The writable database is kept open for the life of the process and shared through getDb.
        db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        mDaoSession = daoMaster.newSession();
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    /**
     * APP退出 关闭所有Activity
     */
    public void exitApp() {
        if (!activities.isEmpty()) {
            for (Activity activity : activities) {
                activity.finish();
            }
        }
        activities.clear();
        // Ends the process after the finish calls, so activities may not run their finishing
        // lifecycle.
        System.exit(0);
    }
}
