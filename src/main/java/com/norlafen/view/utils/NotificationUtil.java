/*
 * Checks whether notifications are enabled through NotificationManagerCompat. When they are off,
 * it shows an AlertDialog whose positive button opens the settings screen chosen by
 * settingsIntent.
 */
package com.norlafen.view.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.norlafen.view.R;

/**
 * Checks whether the app may post notifications (the weighing reminders need them).
 */
public class NotificationUtil {

    /**
     * When notifications are switched off for the app, asks the user to turn them on and offers
     * the app's notification settings.
     */
    public static void checkNotificationEnable(final Activity activity) {
        // With notifications already enabled, no dialog is shown.
        if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.view_notification_off_tip)
                .setNegativeButton(R.string.cancle, null)
                .setPositiveButton(R.string.view_notification_open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The activity parameter is final so the listener can start the settings
                        // screen from it.
                        activity.startActivity(settingsIntent(activity));
                    }
                })
                .show();
    }

    private static Intent settingsIntent(Activity activity) {
        Intent intent;
        // From Android O on there is a per-app notification settings screen keyed by
        // EXTRA_APP_PACKAGE. Earlier versions open the app details page through a package: URI
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
        }
        return intent;
    }
}
