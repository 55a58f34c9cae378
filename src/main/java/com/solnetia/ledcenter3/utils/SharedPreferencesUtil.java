/*
 * Saves and loads one string in the private preferences file named by R.string.MY_DATA, with the
 * key taken from the text of a string resource. The public field result carries the value both
 * ways, so callers set result before save and read it after load.
 */
package com.solnetia.ledcenter3.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.solnetia.ledcenter3.R;

public class SharedPreferencesUtil {
    private Context context;
    public String result;


    public SharedPreferencesUtil(Context context) {
        this.context = context;
    }

    public void save(int id)
    {
        String data = context.getResources().getString(R.string.MY_DATA);
        SharedPreferences sp = context.getSharedPreferences(data, 0);
        SharedPreferences.Editor editor = sp.edit();
        String value = context.getResources().getString(id);
        // apply updates memory at once and writes to disk in the background.
        editor.putString(value, result);
        editor.apply();
    }

    public String load(int id)
    {
        String data = context.getResources().getString(R.string.MY_DATA);
        SharedPreferences sp = context.getSharedPreferences(data, 0);
        String value = context.getResources().getString(id);
        String defaultSize = String.valueOf(context.getResources().getInteger(R.integer.defValue));
        // A missing key yields R.integer.defValue as text, and that value also replaces result.
        result = sp.getString(value, defaultSize);
        return result;
    }


}
