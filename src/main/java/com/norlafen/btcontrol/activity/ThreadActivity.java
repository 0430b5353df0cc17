/*
 * Shows the trend fragment alone on a titled white screen, adding it to root_fl only once.
 */
package com.norlafen.btcontrol.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.fragment.TrendFragment;

public class ThreadActivity extends CommonWhiteActivity {

    private static final String TAG = TrendFragment.class.getSimpleName();
    private TrendFragment curFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentSubView(R.layout.fragment_trend, getString(R.string.measure_thread));
        initViews();
    }

    /**
     * Reuses a TrendFragment already in root_fl, such as one the fragment manager restored after
     * recreation, so a second copy is not stacked on top; otherwise it adds a new one and keeps a
     * reference to it.
     */
    private void initViews() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment existing = fm.findFragmentById(R.id.root_fl);
        if (existing instanceof TrendFragment) {
            curFragment = (TrendFragment) existing;
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();
        curFragment = new TrendFragment();
        ft.add(R.id.root_fl, curFragment);
        ft.show(curFragment);
        ft.commitAllowingStateLoss();
    }

}
