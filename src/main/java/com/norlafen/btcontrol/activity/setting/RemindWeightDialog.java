/*
 * Activity with a single OK button for a ringing reminder. Pressing OK stops MusicService, turns
 * off the reminder row passed in the NOW_REMIND extra if that row is one-time, and closes the
 * activity.
 */
package com.norlafen.btcontrol.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norlafen.btcontrol.R;
import com.norlafen.code.db.RemindWeightDBUtil;
import com.norlafen.mode.RemindeWeightTimeInfo;

public class RemindWeightDialog extends Activity implements View.OnClickListener {
    public static String NOW_REMIND = "NOW_REMIND";
    private ViewHolder mViewHolder;
    private RemindeWeightTimeInfo timeInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_remind_weight_dialog);
        initViews();
    }


    @Override
    public void onClick(View view) {
        if (view == mViewHolder.ok) {
            Intent intent2 = new Intent();
            // MusicService is named by package and class strings here, so it is stopped without a
            // class reference.
            intent2.setClassName("com.norlafen.btcontrol", "com.norlafen.btcontrol.service.MusicService");
            stopService(intent2);
            changeInfo();
            finish();
        }

    }

    /**
     * Only one-time rows are switched off; repeating rows stay on. The row comes from the intent
     * extra, so its id decides which database record is changed.
     */
    private void changeInfo() {
        if (timeInfo.getOnce_open() == 1) {
            timeInfo.setIs_open(0);
            RemindWeightDBUtil.getInstance(this).modifyWeightRemind(timeInfo);
        }
    }

    private void initViews() {
        mViewHolder = new ViewHolder();
        mViewHolder.ok = (TextView) findViewById(R.id.items_dialog_ok);
        mViewHolder.ok.setOnClickListener(this);
        // The row must be sent as a serializable RemindeWeightTimeInfo under NOW_REMIND; it is
        // read once when the views are set up.
        timeInfo = (RemindeWeightTimeInfo) getIntent().getSerializableExtra(NOW_REMIND);
    }

    class ViewHolder {
        TextView ok;
    }


}
