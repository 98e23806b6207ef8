/**
 * Stand-in for Google Play services' GoogleApiAvailability: SUCCESS when the package
 * com.google.android.gms is installed, else SERVICE_MISSING; a dialog that leads to the Play Store
 * page of Google Play services for the codes a user can resolve.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    public Dialog getErrorDialog(final Activity activity, int errorCode, final int requestCode) {
        if (errorCode != ConnectionResult.SERVICE_MISSING && errorCode != ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                && errorCode != ConnectionResult.SERVICE_DISABLED) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setMessage("This app needs Google Play services (error " + errorCode + ").")
                .setPositiveButton("Get Google Play services", (dialog, which) -> activity.startActivityForResult(
                        new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.gms")), requestCode))
                .create();
    }
}
