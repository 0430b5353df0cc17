/*
 * Screen with a single add-device text. Tapping it opens BoundDeviceActivity and finishes this
 * screen, so going back does not return here.
 */
package com.solbevio.btcontrol.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solbevio.btcontrol.R;
import com.solbevio.btcontrol.activity.setting.BoundDeviceActivity;

public class UpScaleFirstActivity extends CommonNoBarActivity {
    @BindView(R.id.addFacility)
    TextView addFacility;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentSubView(R.layout.activity_up_scale_firest);
        // The fields must be bound before addFacility is used on the next line.
        ButterKnife.bind(this);
        addFacility.setOnClickListener(this);
    }

    @Override
    protected void onOtherClick(View v) {
        super.onOtherClick(v);
        startActivity(new Intent(this, BoundDeviceActivity.class));
        finish();
    }
}
