/*
 * Shows three weight reminders for the logged-in account, reloads them from RemindWeightDBUtil on
 * each resume, and keeps AlarmManager alarms in step with them. A switch change or a time picked
 * in TimeSelectDialog updates one of the in-memory rows one, two or three. The change is written
 * to the database, the row's alarm is rescheduled or canceled, and the full list is uploaded
 * through HttpsBusiness. onOtherClick records the tapped row in timeId, and onTimeSelect reads it
 * later. Alarms are broadcast to the nested AlarmReceiver, which reloads the row by id, skips days
 * the row does not repeat on, posts a notification and starts MusicService.
 */
package com.norlafen.btcontrol.activity.setting;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norlafen.btcontrol.HttpsBusiness;
import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.CommonWhiteActivity;
import com.norlafen.btcontrol.receiver.NotificationBroadcastReceiver;
import com.norlafen.btcontrol.service.MusicService;
import com.norlafen.code.MyAplication;
import com.norlafen.code.db.RemindWeightDBUtil;
import com.norlafen.code.listener.ApiImplListener;
import com.norlafen.code.util.ActivityUtil;
import com.norlafen.code.util.PrefsUtil;
import com.norlafen.mode.RemindeWeightTimeInfo;
import com.norlafen.view.button.SwitchButton;
import com.norlafen.view.dialog.TimeSelectDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Settings screen for three weight reminders. Each row shows a time, a repeat label and an on/off
 * switch. Rows are saved to the local database, and switch changes and edited times are also sent
 * to the server.
 */
public class RemindWeightActivity extends CommonWhiteActivity implements SwitchButton.OnChangedListener {

    private RemindWeightDBUtil remindWeightDBUtil;
    private ViewHolder mViewholder;
    private PrefsUtil mPrefsUtil;
    private TimeSelectDialog mTimeSelectDialog;
    /**
     * Index 0 to 2 of the row whose time is being edited; set in onOtherClick and read in
     * onTimeSelect once the dialog returns.
     */
    private int timeId = 0;
    private HttpsBusiness mHttpsBusiness;
    /**
     * The three rows as loaded from the database in list order (index 0, 1, 2); onTimeSelect swaps
     * a row for a new object that keeps the same id.
     */
    private RemindeWeightTimeInfo one;
    private RemindeWeightTimeInfo two;
    private RemindeWeightTimeInfo three;
    /**
     * Rows read on resume; endTimeInfos holds the list reread after a switch change, which is what
     * OnChanged uploads.
     */
    private ArrayList<RemindeWeightTimeInfo> startTimeInfos;
    private ArrayList<RemindeWeightTimeInfo> endTimeInfos;
    /**
     * Action shared by sendAlarmBroadcast and cancleAlarmBroadcast; both must build the same
     * intent for a cancel to match a scheduled alarm.
     */
    public final static String ACTION_ALARM = "com.norlafen.btcontrol.alarm";
    /**
     * Sent as the "type" extra of the notification's click and delete intents.
     */
    private static final int type = +1001;//提醒测重
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000 = 86,400,000), the repeat interval for alarms
     * that are not one-time.
     */
    private static int day = 24 * 60 * 60 * 1000;
    /**
     * Display name of the notification channel; the channel id itself is the package name.
     */
    private static final String NOTIFICATION_CHANNEL_NAME = "BackgroundLocation";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with ActivityUtil, the same helper whose finishAllActivity SettingActivity
        // calls on logout.
        ActivityUtil.getInstance().addActivity(this);
        setContentSubView(R.layout.activity_remind_weight, getString(R.string.settingWeightTip));
        initView();
    }

    private void initView() {
        remindWeightDBUtil = RemindWeightDBUtil.getInstance(this);
        mPrefsUtil = PrefsUtil.getInstance(this);
        mViewholder = new ViewHolder();
        mViewholder.item1 = (RelativeLayout) findViewById(R.id.remind_weight_item_1);
        mViewholder.item2 = (RelativeLayout) findViewById(R.id.remind_weight_item_2);
        mViewholder.item3 = (RelativeLayout) findViewById(R.id.remind_weight_item_3);
        mViewholder.time1 = (TextView) findViewById(R.id.remind_weight_time_1);
        mViewholder.time2 = (TextView) findViewById(R.id.remind_weight_time_2);
        mViewholder.time3 = (TextView) findViewById(R.id.remind_weight_time_3);
        mViewholder.state1 = (TextView) findViewById(R.id.remind_weight_state_1);
        mViewholder.state2 = (TextView) findViewById(R.id.remind_weight_state_2);
        mViewholder.state3 = (TextView) findViewById(R.id.remind_weight_state_3);
        mViewholder.switch1 = (SwitchButton) findViewById(R.id.remind_weight_switch_1);
        mViewholder.switch2 = (SwitchButton) findViewById(R.id.remind_weight_switch_2);
        mViewholder.switch3 = (SwitchButton) findViewById(R.id.remind_weight_switch_3);
        // Row taps and switch changes both come back to this activity; taps are handled in
        // onOtherClick, switches in OnChanged.
        mViewholder.item1.setOnClickListener(this);
        mViewholder.item2.setOnClickListener(this);
        mViewholder.item3.setOnClickListener(this);
        mViewholder.switch1.setOnChangedListener(this);
        mViewholder.switch2.setOnChangedListener(this);
        mViewholder.switch3.setOnChangedListener(this);

        mHttpsBusiness = new HttpsBusiness(this);
        // Upload results are ignored, so a failed upload leaves the local database as the only
        // record of the change.
        mHttpsBusiness.setApiImplListener(new ApiImplListener() {
            @Override
            public void onSuccess(Object response, Type resultType) {
            }

            @Override
            public void onFailure(String msg, int messageCode) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rows are reread on every resume, so changes the receiver wrote, such as a one-time row
        // turned off after ringing, appear when the user comes back.
        initAlarmState();
    }

    private void initAlarmState() {
        startTimeInfos = remindWeightDBUtil.findWeightRemindAllByAccountId(mPrefsUtil.getAccountInfo().getId());
        // With no rows, one, two and three stay null and the views keep their layout text.
        if (startTimeInfos.size() == 0)
            return;
        // The list is read as exactly three rows in fixed order; index 0 feeds the first view row,
        // 1 the second and 2 the third.
        one = startTimeInfos.get(0);
        two = startTimeInfos.get(1);
        three = startTimeInfos.get(2);
        initAlarm(one, mViewholder.time1, mViewholder.state1, mViewholder.switch1);
        initAlarm(two, mViewholder.time2, mViewholder.state2, mViewholder.switch2);
        initAlarm(three, mViewholder.time3, mViewholder.state3, mViewholder.switch3);
    }

    /**
     * Copies a row into its views: the time text, the switch state from is_open (0 is off, any
     * other value on) and the repeat label. A null switchButton leaves the switch untouched, which
     * OnChanged relies on because the user has just set it.
     */
    private void initAlarm(RemindeWeightTimeInfo model, TextView time, TextView stateView,
                           SwitchButton switchButton) {
        StringBuilder sB = new StringBuilder();
        time.setText(model.getRemind_time());
        if (model.getIs_open() == 0) {
            if (null != switchButton)
                switchButton.setChecked(false);
        } else {
            if (null != switchButton)
                switchButton.setChecked(true);
        }
        // The order matters. Sat_open marks "every day" because onTimeSelect sets it only for that
        // choice. Mon_open without Sat_open means Monday to Friday. A one-time row gets the
        // one-time label, and any other row gets an empty label.
        if (model.getOnce_open() == 1) {
            // Each label starts with a space; a row with no flags gets an empty string, which
            // onOtherClick treats as one-time.
            sB.append(" ");
            sB.append(getString(R.string.justOne));
        } else if (model.getSat_open() == 1) {
            sB.append(" ");
            sB.append(getString(R.string.everyDay));
        } else if (model.getMon_open() == 1 && model.getSat_open() == 0) {
            sB.append(" ");
            sB.append(getString(R.string.monToFri));
        }
        stateView.setText(sB.toString());
    }

    @Override
    public void OnChanged(SwitchButton v, boolean checkState) {
        try {
            RemindeWeightTimeInfo timeInfo = null;
            if (v == mViewholder.switch1) {
                timeInfo = one;
                if (checkState) {
                    timeInfo.setIs_open(1);
                    // Canceling first drops any alarm already set for this id, so each row keeps
                    // at most one pending alarm.
                    cancleAlarmBroadcast(one.getId());
                    sendAlarmBroadcast(one.getId(), timeInfo.getOnce_open(), timeInfo.getRemind_time());
                } else {
                    if (null != timeInfo) {
                        timeInfo.setIs_open(0);
                        cancleAlarmBroadcast(one.getId());
                    }
                }
                initAlarm(timeInfo, mViewholder.time1, mViewholder.state1, null);
            } else if (v == mViewholder.switch2) {
                timeInfo = two;
                if (checkState) {
                    timeInfo.setIs_open(1);
                    cancleAlarmBroadcast(two.getId());
                    sendAlarmBroadcast(two.getId(), timeInfo.getOnce_open(), timeInfo.getRemind_time());
                } else {
                    timeInfo.setIs_open(0);
                    cancleAlarmBroadcast(two.getId());
                }
                initAlarm(timeInfo, mViewholder.time2, mViewholder.state2, null);
            } else if (v == mViewholder.switch3) {
                timeInfo = three;
                if (checkState) {
                    timeInfo.setIs_open(1);
                    cancleAlarmBroadcast(three.getId());
                    sendAlarmBroadcast(three.getId(), timeInfo.getOnce_open(), timeInfo.getRemind_time());
                } else {
                    timeInfo.setIs_open(0);
                    cancleAlarmBroadcast(three.getId());
                }
                initAlarm(timeInfo, mViewholder.time3, mViewholder.state3, null);
            }
            // Saves the changed row, then uploads the full list read back from the database rather
            // than only this row.
            remindWeightDBUtil.modifyWeightRemind(timeInfo);
            endTimeInfos = remindWeightDBUtil.findWeightRemindAllByAccountId(mPrefsUtil.getAccountInfo().getId());
            mHttpsBusiness.updateRemind(endTimeInfos);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onOtherClick(View v) {
        // Defaults used only if v is none of the three rows.
        String time = "00:00";
        String state = getString(R.string.justOne);
        if (v == mViewholder.item1) {
            timeId = 0;
            time = mViewholder.time1.getText().toString();
            state = mViewholder.state1.getText().toString();
        } else if (v == mViewholder.item2) {
            timeId = 1;
            time = mViewholder.time2.getText().toString();
            state = mViewholder.state2.getText().toString();
        } else if (v == mViewholder.item3) {
            timeId = 2;
            time = mViewholder.time3.getText().toString();
            state = mViewholder.state3.getText().toString();
        }
        // A row with no repeat flags has an empty label, so the dialog is opened with the one-time
        // choice instead.
        if (state.length() == 0) {
            state = getString(R.string.justOne);
        }
        showTimeSelectDialog(time, state);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is dismissed when the screen is left and the reference is cleared, so a later
        // tap builds a fresh one.
        closeTimeSelectDialog();
    }

    private void closeTimeSelectDialog() {
        if (mTimeSelectDialog != null) {
            mTimeSelectDialog.dismiss();
            mTimeSelectDialog = null;
        }
    }

    private void showTimeSelectDialog(String time, String state) {
        // Only one dialog exists at a time; any open one is dismissed first.
        closeTimeSelectDialog();
        // Every row opens the dialog anchored to item1 at the bottom of the screen; timeId, not
        // the anchor, says which row is being edited.
        mTimeSelectDialog = new TimeSelectDialog(this, mViewholder.item1, time, state);
        mTimeSelectDialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // getValue is read when the dialog's button is clicked and handed to onTimeSelect.
                onTimeSelect(mTimeSelectDialog.getValue());
            }
        });
        mTimeSelectDialog.showAtLocation(mViewholder.item1, Gravity.BOTTOM,
                0, 0);
    }

    public void onTimeSelect(Object value) {
        if (value == null)
            return;

        // The value is expected as a time and a label joined by "-". For example, "07:30-"
        // followed by a label gives temp[0] = "07:30", and temp[1] is compared with the same label
        // resources that initAlarm shows.
        String str = value.toString();
        String[] temp = str.split("-");
        RemindeWeightTimeInfo e = new RemindeWeightTimeInfo();
        String StartTime = temp[0];
        e.setAccount_id(mPrefsUtil.getAccountInfo().getId());
        e.setRemind_time(StartTime);
        // Saving a new time always turns the reminder on, and initAlarm below sets the row's
        // switch to match.
        e.setIs_open(1);
        // A label matching none of the three strings sets no day flags and no one-time flag.
        if (temp[1].equals(getString(R.string.justOne))) {
            e.setOnce_open(1);
        } else if (temp[1].equals(getString(R.string.everyDay))) {
            e.setMon_open(1);
            e.setTue_open(1);
            e.setWed_open(1);
            e.setThu_open(1);
            e.setFri_open(1);
            e.setSat_open(1);
            e.setSun_open(1);
        } else if (temp[1].equals(getString(R.string.monToFri))) {
            e.setMon_open(1);
            e.setTue_open(1);
            e.setWed_open(1);
            e.setThu_open(1);
            e.setFri_open(1);
        }
        // The new object replaces the row but keeps its database id, so modifyWeightRemind updates
        // the existing record. The alarm is then moved to the new time and all rows are uploaded.
        if (one == null)
            return;
        switch (timeId) {
            case 0:
                e.setId(one.getId());
                one = e;
                initAlarm(e, mViewholder.time1, mViewholder.state1, mViewholder.switch1);
                break;
            case 1:
                e.setId(two.getId());
                two = e;
                initAlarm(e, mViewholder.time2, mViewholder.state2, mViewholder.switch2);
                break;
            case 2:
                e.setId(three.getId());
                three = e;
                initAlarm(e, mViewholder.time3, mViewholder.state3, mViewholder.switch3);
                break;
        }
        remindWeightDBUtil.modifyWeightRemind(e);
        // Reschedules with the new time and repeat mode; the id is unchanged, so the alarm set
        // before for this row is the one canceled.
        cancleAlarmBroadcast(e.getId());
        sendAlarmBroadcast(e.getId(), e.getOnce_open(), e.getRemind_time());
        mHttpsBusiness.updateRemind(remindWeightDBUtil.findWeightRemindAllByAccountId(e.getAccount_id()));
    }

    /**
     * 发送alarm广播
     *
     * @param id
     * @param once
     * @param time
     */
    public void sendAlarmBroadcast(int id, int once, String time) {
        // Alarm intent for one row. The row id goes into both the MIME type and the request code,
        // so each row gets its own PendingIntent and cancleAlarmBroadcast can rebuild the same
        // one.
        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.setAction(ACTION_ALARM);
        intent.setType(id + "");
        PendingIntent sender = PendingIntent.getBroadcast(this, id, intent, 0);
        // 设置触发时间
        long nowTime = System.currentTimeMillis();
        String timeString = time;
        // time is "HH:mm"; for example, "07:30" sets the calendar to today at 07:30:00.000.
        String[] temp = timeString.split(":");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.MINUTE, Integer.parseInt(temp[1]));
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(temp[0]));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long alarmTime = calendar.getTimeInMillis();

        // A moment already passed moves to tomorrow. At 08:00 a 07:30 alarm is set for 07:30 the
        // next day, while at 07:30:00.000 exactly or earlier it stays today.
        if (nowTime > alarmTime) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            alarmTime = calendar.getTimeInMillis();
        }
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // One-time reminders fire once. All others repeat every day; AlarmReceiver skips the
        // days a row does not repeat on.
        if (once == 1) {
            am.set(AlarmManager.RTC_WAKEUP, alarmTime, sender);
        } else {
            am.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime, day, sender);
        }

    }

    /**
     * Cancels a row's alarm by building an intent equal to the one sendAlarmBroadcast used (same
     * class, action, type and request code); if no alarm is set, nothing happens.
     */
    public void cancleAlarmBroadcast(int id) {
        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.setAction(ACTION_ALARM);
        intent.setType(id + "");
        PendingIntent sender = PendingIntent.getBroadcast(this, id, intent, 0);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
    }

    /**
     * Runs when a row's alarm fires. It reloads the row by the id carried in the intent type, so
     * it acts on the current database state rather than on what was scheduled.
     */
    public static class AlarmReceiver extends BroadcastReceiver {

        @SuppressLint("NewApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); // 创建通知
            // The id was stored as the intent's type string in sendAlarmBroadcast.
            int id = Integer.parseInt(intent.getType());

            RemindWeightDBUtil remindWeightDBUtil = RemindWeightDBUtil.getInstance(context);
            RemindeWeightTimeInfo info = remindWeightDBUtil.findWeightRemindById(id);
            // The alarm repeats daily; a row with repeat days rings only on its days (Sunday first).
            String days = "" + info.getSun_open() + info.getMon_open() + info.getTue_open() + info.getWed_open() + info.getThu_open() + info.getFri_open() + info.getSat_open();
            // Example: a Monday-to-Friday row builds "0111110"; on Saturday DAY_OF_WEEK is 7,
            // index 6 is '0', so nothing rings. A one-time row, or a row with no day flags, is
            // never skipped.
            if (info.getOnce_open() != 1 && days.contains("1") && days.charAt(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1) == '0')
                return;
            PendingIntent mPendingIntent = null;
            PendingIntent pendingIntentOnDelete = null;
            Intent clickIntent = new Intent(context, NotificationBroadcastReceiver.class);
            clickIntent.setAction("notification_clicked");
            clickIntent.putExtra("type", type);
            // Click and delete intents share request code 0 but differ by action, so they are
            // separate PendingIntents; FLAG_ONE_SHOT lets each be sent once.
            mPendingIntent = PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_ONE_SHOT);

            Intent deleteIntent = new Intent(context, NotificationBroadcastReceiver.class);
            deleteIntent.setAction("notification_cancelled");
            deleteIntent.putExtra("type", type);
            pendingIntentOnDelete = PendingIntent.getBroadcast(context, 0, deleteIntent, PendingIntent.FLAG_ONE_SHOT);

            Notification notification;
            Notification.Builder builder;
            // On API 26 and later a notification needs a channel, so one is created here with the
            // package name as its id before the builder uses it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = context.getPackageName();
                NotificationChannel notificationChannel = new NotificationChannel(
                        channelId, NOTIFICATION_CHANNEL_NAME,
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(true);//是否开启指示灯
                notificationChannel.setLightColor(Color.RED);//指示灯颜色
                notificationChannel.setShowBadge(true);//是否在久按桌面图标时显示此渠道的通知
                nm.createNotificationChannel(notificationChannel);
                builder = new Notification.Builder(context.getApplicationContext(), channelId);
            } else {
                builder = new Notification.Builder(context);
            }
            builder.setContentTitle(context.getString(R.string.settingWeightTip));
            builder.setSmallIcon(R.mipmap.icon);
            builder.setContentText(context.getString(R.string.alarmTip1));
            builder.setContentIntent(mPendingIntent);
            builder.setDeleteIntent(pendingIntentOnDelete);
            notification = builder.build();
            // Auto-cancel removes the notification when it is tapped, and no-clear keeps it from
            // being removed when the user clears all notifications.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.flags |= Notification.FLAG_NO_CLEAR;
            // The id is fixed and taken from a string resource, so a new reminder replaces the
            // notification already shown.
            final int NOTIFICATION_ID = R.string.appName;
            nm.notify(NOTIFICATION_ID, notification);
            nm.cancel(0);

            Intent intent2 = new Intent();
            intent2.setClassName(MyAplication.context.getPackageName(), MusicService.class.getName());
            // MusicService is started here for every reminder that got past the day check, and
            // once more in the branch below for rows with any day or one-time flag.
            startAlarm(context, intent2);
            if (info.getMon_open() == 1) {
                startAlarm(context, intent2);
            } else if (info.getTue_open() == 1) {
                startAlarm(context, intent2);
            } else if (info.getWed_open() == 1) {
                startAlarm(context, intent2);
            } else if (info.getThu_open() == 1) {
                startAlarm(context, intent2);
            } else if (info.getFri_open() == 1) {
                startAlarm(context, intent2);
                // This branch is reached only when Monday to Thursday are off; if Saturday is also
                // off, the row is switched off in the database after ringing.
                if (info.getSat_open() == 0) {
                    info.setIs_open(0);
                    RemindWeightDBUtil.getInstance(context).modifyWeightRemind(info);
                }
            } else if (info.getSat_open() == 1) {
                startAlarm(context, intent2);
            } else if (info.getSun_open() == 1) {
                startAlarm(context, intent2);
            } else if (info.getOnce_open() == 1) {
                startAlarm(context, intent2);
                info.setIs_open(0);
                RemindWeightDBUtil.getInstance(context).modifyWeightRemind(info);
            }

        }

        private void startAlarm(Context context, Intent intent2) {
            context.startService(intent2);
        }
    }


    /**
     * Views of the three rows, filled in initView; each number suffix is the row index plus one.
     */
    private class ViewHolder {
        RelativeLayout item1;
        RelativeLayout item2;
        RelativeLayout item3;
        TextView time1;
        TextView time2;
        TextView time3;
        TextView state1;
        TextView state2;
        TextView state3;
        SwitchButton switch1;
        SwitchButton switch2;
        SwitchButton switch3;
    }


}
