/*
 * Landing screen for users with no stored scale; its add-device button leads to the device binding
 * screen.
 */
package com.norlafen.btcontrol.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.setting.BoundDeviceActivity;

public class UpScaleFirstActivity extends CommonNoBarActivity {

    @BindView(R.id.addFacility)
    TextView addFacility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentSubView(R.layout.activity_up_scale_firest);
        ButterKnife.bind(this);
        addFacility.setOnClickListener(this);
    }

    /**
     * Any click that reaches here opens device binding and finishes this screen, so pressing back
     * from binding does not return to it.
     */
    @Override
    protected void onOtherClick(View v) {
        super.onOtherClick(v);
        Intent intent = new Intent(UpScaleFirstActivity.this, BoundDeviceActivity.class);
        startActivity(intent);
        finish();
    }
}
