/*
 * Shows short toasts through one shared Toast, so a new message replaces the current text instead
 * of queuing another toast; null text or resource id 0 shows nothing.
 */
package com.solnetia.ledcenter3.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    /**
     * Created lazily with the context of the first call, then reused by both overloads.
     */
    private static Toast toast;
    private static Context context;

    /**
     * 显示吐司弹框
     * @param context
     * @param text 弹框内容
     */
    public static void showToast(Context context, String text) {
        if (text == null)
            return;
        if (toast == null) {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    public static void showToast(Context context, int resId) {
        if (resId == 0)
            return;
        if (toast == null) {
            toast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
        } else {
            toast.setText(resId);
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }
}
