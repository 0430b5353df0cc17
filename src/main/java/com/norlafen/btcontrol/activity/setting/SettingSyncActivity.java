/*
 * Toggles a sync flag kept on the server. On open the screen requests the current state and sets
 * the switch from it. A user toggle sends the new state, and a failed request flips the switch
 * back. One HttpsBusiness serves both calls and each call replaces its listener, so responses go
 * to whichever listener was set last.
 */
package com.norlafen.btcontrol.activity.setting;

import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norlafen.btcontrol.HttpsBusiness;
import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.CommonWhiteActivity;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.listener.ApiImplListener;
import com.norlafen.mode.json.JsonSyncInfo;
import com.norlafen.view.button.SwitchButton;

import java.lang.reflect.Type;

public class SettingSyncActivity extends CommonWhiteActivity implements SwitchButton.OnChangedListener {
    /**
     * Last known server state; OnChanged compares against it so that only real changes are sent.
     */
    boolean currState;
    private HttpsBusiness mApi;
    @BindView(R.id.swichBto)
    SwitchButton swichBto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentSubView(R.layout.activity_setting_synch, getString(R.string.sync));
        ButterKnife.bind(this);
        mApi = new HttpsBusiness(this);
        loadState();
        swichBto.setOnChangedListener(this);
    }

    private void loadState() {
        DataEngine engine = DataEngine.getInstance(this);
        mApi.getSyncState(engine.getAccount().getId());
        mApi.setApiImplListener(new ApiImplListener() {
            @Override
            public void onSuccess(Object response, Type resultType) {
                if (null == response) return;
                JsonSyncInfo sync = JsonSyncInfo.gson(response);
                int incsync = sync.getIncsync();
                // An incsync of 1 means on; any other value means off.
                currState = incsync == 1;
                swichBto.setChecked(currState);
            }

            @Override
            public void onFailure(String msg, int messageCode) {
                showToast(msg);
            }
        });
    }

    @Override
    public void OnChanged(SwitchButton v, boolean checkState) {
        if ((checkState && !currState) || (!checkState && currState)) {
            // Updated before the request so the switch and the field agree at once; the failure
            // handler below flips it back.
            currState = checkState;
            settingState(checkState ? 1 : 0);
        }
    }

    private void settingState(int state) {
        mApi.setSyncState(state);
        mApi.setApiImplListener(new ApiImplListener() {
            @Override
            public void onSuccess(Object response, Type resultType) {
                showToast("设置成功");
            }

            @Override
            public void onFailure(String msg, int messageCode) {
                showToast(msg);
                // Example: the switch is on and the user turns it off, so currState becomes false
                // and 0 is sent. On failure currState is true again and the switch is checked;
                // since the two now match, OnChanged sends nothing.
                currState = !currState;
                swichBto.setChecked(currState);
            }
        });
    }
}
