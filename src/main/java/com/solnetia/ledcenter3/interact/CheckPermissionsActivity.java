package com.solnetia.ledcenter3.interact;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.solnetia.ledcenter3.BaseActivity;
import com.solnetia.ledcenter3.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the runtime permissions the app needs (location for the Wi-Fi and location services,
 * storage for pictures, fonts and program files) each time the activity resumes, as long as some
 * are missing. The request does not hold the activity up. If the user denies any of them, a dialog
 * offers the app's settings page; after that the check runs again only when the user comes back
 * from the settings page.
 */
public class CheckPermissionsActivity extends BaseActivity {
    /**
     * Must fit in the lower 16 bits, as FragmentActivity requires of request codes.
     */
    private static final int PERMISSION_REQUEST_CODE = 0x0100;

    private static final String[] NEEDED_PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private boolean needCheck = true;

    @Override
    protected void onResume() {
        super.onResume();
        if (needCheck) {
            requestMissingPermissions();
        }
    }

    private void requestMissingPermissions() {
        List<String> missing = new ArrayList<>();
        for (String permission : NEEDED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST_CODE) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                // Not asked again on the next resume, which would otherwise repeat the request
                // right after this dialog closes.
                needCheck = false;
                showMissingPermissionDialog();
                return;
            }
        }
    }

    private void showMissingPermissionDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.permission_missing_title)
                .setMessage(R.string.permission_missing_message)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.permission_open_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Opens this app's details page in the system settings. The permissions are checked again
     * when the user comes back.
     */
    private void startAppSettings() {
        needCheck = true;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }
}
