package com.solnetia.ledcenter3;

/**
 * Process-wide app status. It starts at 0 in every new process, which BaseActivity reads as "the
 * process was killed and restored"; MainActivity and LoginActivity set 1 when they are created.
 */
public class AppStatusManager {
    private static final AppStatusManager INSTANCE = new AppStatusManager();

    private volatile int appStatus = 0;

    private AppStatusManager() {
    }

    public static AppStatusManager getInstance() {
        return INSTANCE;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }
}
