/*
 * Reminder screen on a plain Activity with its own layout. Tapping the ok view stops MusicService
 * and closes the screen.
 */
package com.norlafen.btcontrol.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.service.MusicService;

public class RemindTipActivity extends Activity implements View.OnClickListener{

    class ViewHolder{
        TextView ok;
    }

    private ViewHolder mViewHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_tip);
        initViews();
    }

    @Override
    public void onClick(View view) {
        if(view==mViewHolder.ok){
            Intent intent = new Intent();
            // Builds an explicit Intent from this package name and MusicService's canonical class
            // name, so stopService targets that component.
            intent.setClassName(getPackageName(), MusicService.class.getCanonicalName());
            stopService(intent);
            finish();
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        mViewHolder = new ViewHolder();
        mViewHolder.ok = (TextView)findViewById(R.id.items_dialog_ok);
        mViewHolder.ok.setOnClickListener(this);
    }
}
