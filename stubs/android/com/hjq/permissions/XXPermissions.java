package com.hjq.permissions;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for XXPermissions (not served). It checks the real permission state and asks for what is
 * missing: MANAGE_EXTERNAL_STORAGE on Android 11 and later on the system's all-files-access page
 * (earlier, as READ/WRITE_EXTERNAL_STORAGE), others with the system dialog; then it checks again
 * and reports. A denial is "never" when only the settings can still grant it.
 */
public final class XXPermissions {
    private static final String MANAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";
    private final ComponentActivity activity;
    private final List<String> permissions = new ArrayList<>();
    private ActivityResultLauncher<?> launcher;

    private XXPermissions(ComponentActivity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(ComponentActivity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String permission) {
        permissions.add(permission);
        return this;
    }

    public void request(OnPermissionCallback callback) {
        List<String> denied = denied();
        if (denied.isEmpty()) {
            callback.onGranted(permissions, true);
            return;
        }
        ActivityResultRegistry registry = activity.getActivityResultRegistry();
        if (denied.contains(MANAGE) && allFilesAccess()) {
            ActivityResultLauncher<Intent> page = registry.register("XXPermissions",
                    new ActivityResultContracts.StartActivityForResult(), result -> report(callback));
            launcher = page;
            page.launch(new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())));
        } else {
            List<String> asked = new ArrayList<>();
            for (String permission : denied) asked.add(MANAGE.equals(permission) ? Manifest.permission.WRITE_EXTERNAL_STORAGE : permission);
            if (denied.contains(MANAGE)) asked.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            ActivityResultLauncher<String[]> dialog = registry.register("XXPermissions",
                    new ActivityResultContracts.RequestMultiplePermissions(), result -> report(callback));
            launcher = dialog;
            dialog.launch(asked.toArray(new String[0]));
        }
    }

    /** Opens the app's page in the system settings. */
    public static void startPermissionActivity(ComponentActivity activity, List<String> permissions) {
        // The permissions argument is ignored in this stub, which always opens the app's details
        // page in the settings, unlike XXPermissions, which picks a settings page suited to the
        // permissions passed, such as the all-files-access page for MANAGE_EXTERNAL_STORAGE.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName())));
    }

    private void report(OnPermissionCallback callback) {
        launcher.unregister();
        List<String> denied = denied();
        if (denied.isEmpty()) {
            callback.onGranted(permissions, true);
            return;
        }
        boolean never = false;
        for (String permission : denied) {
            never |= MANAGE.equals(permission) ? allFilesAccess()
                    || !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    : !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }
        callback.onDenied(denied, never);
    }

    private List<String> denied() {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            boolean granted;
            if (MANAGE.equals(permission) && allFilesAccess()) {
                granted = Environment.isExternalStorageManager();
            } else {
                String checked = MANAGE.equals(permission) ? Manifest.permission.WRITE_EXTERNAL_STORAGE : permission;
                granted = ContextCompat.checkSelfPermission(activity, checked) == PackageManager.PERMISSION_GRANTED;
            }
            if (!granted) denied.add(permission);
        }
        return denied;
    }

    private static boolean allFilesAccess() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }
}
