package com.norlafen.btcontrol.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norlafen.btcontrol.activity.setting.RemindTipActivity;
import com.norlafen.btcontrol.service.MusicService;

/**
 * Receives the click and the dismissal of the weigh-in reminder notification that
 * RemindWeightActivity.AlarmReceiver posts. A click opens RemindTipActivity, whose OK stops the
 * ringtone; a dismissal stops the ringtone (MusicService) at once.
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {

    private static final String ACTION_CLICKED = "notification_clicked";
    private static final String ACTION_CANCELLED = "notification_cancelled";
    /**
     * The "type" extra of the weigh-in reminder (RemindWeightActivity's type).
     */
    private static final int TYPE_REMIND_WEIGHT = 1001;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getIntExtra("type", -1) != TYPE_REMIND_WEIGHT) {
            return;
        }
        String action = intent.getAction();
        if (ACTION_CLICKED.equals(action)) {
            // Started from a receiver, so the screen needs a task of its own.
            Intent tipIntent = new Intent(context, RemindTipActivity.class);
            tipIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(tipIntent);
        } else if (ACTION_CANCELLED.equals(action)) {
            context.stopService(new Intent(context, MusicService.class));
        }
    }
}
