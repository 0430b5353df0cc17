/*
 * Lets the user type in a weight by hand and stores it as a new record for the current role.
 * onCreate shows one of two entry fragments in realtabcontent, chosen by the saved weight unit.
 * When the confirm text is tapped, the shown fragment checks its input and exposes weight,
 * scaleValue and scaleProperty. DataEngine turns these into a WeightEntity, StandardUtil fills in
 * fat values from impedance, and DataChangeUtils receives the finished entity with the
 * NewGoogleFit instance before the screen closes. The close button finishes without saving, and
 * onActivityResult records whether Google Fit access was granted.
 */
package com.norlafen.btcontrol.activity.report;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.CommonNoBarActivity;
import com.norlafen.btcontrol.fragment.dynamic.AddCommonWeightFragment;
import com.norlafen.btcontrol.fragment.dynamic.AddSTWeightFragment;
import com.norlafen.btcontrol.utils.DataChangeUtils;
import com.norlafen.code.business.NewGoogleFit;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.util.LanguageUIUtil;
import com.norlafen.code.util.PrefsUtil;
import com.norlafen.code.util.StandardUtil;
import com.norlafen.code.util.TTSUtils;
import com.norlafen.mode.RoleInfo;
import com.norlafen.mode.WeightEntity;

public class HandAddActivity extends CommonNoBarActivity implements View.OnClickListener {
    FrameLayout realtabcontent;
    TextView sureText;
    LinearLayout closeImg;
    /**
     * The single entry fragment shown in realtabcontent. onClick reads the entered values from it,
     * so initFragemnt must have set it before the confirm button is handled.
     */
    private Fragment curFragment;
    private DataEngine dataEngine;
    private NewGoogleFit newGoogleFit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_add);
        initViews();
        initFragemnt();
    }

    private void initViews() {
        realtabcontent= (FrameLayout) findViewById(R.id.realtabcontent);
        sureText= (TextView) findViewById(R.id.sureText);
        closeImg= (LinearLayout) findViewById(R.id.close_ll);
        dataEngine= DataEngine.getInstance(this);
        sureText.setOnClickListener(this);
        closeImg.setOnClickListener(this);
        //google fit
        newGoogleFit = new NewGoogleFit(this);
    }

    private void initFragemnt() {
        // A stone unit preference (PrefsUtil.ST) gets the stone-based form; any other unit gets
        // the common form.
        if (PrefsUtil.getInstance(this).getIntWeightUnit()== PrefsUtil.ST){
            setFragment(new AddSTWeightFragment());
        }else {
            setFragment(new AddCommonWeightFragment());
        }
    }

    /**
     * Hides the fragment shown until now, if there is one. It then attaches the new fragment to
     * realtabcontent unless it is already added, and shows it. commitAllowingStateLoss lets the
     * change go through even after the activity state has been saved; in that case the change is
     * not restored with that state.
     */
    private void setFragment(Fragment fragment) {
        FragmentManager fm =getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if(curFragment!=null){
            transaction.hide(curFragment);
        }
        curFragment = fragment;
        if (fragment.isAdded()) {
            transaction.show(curFragment);
        } else {
            transaction.add(R.id.realtabcontent, curFragment);
            transaction.show(curFragment);
        }
        transaction.commitAllowingStateLoss();
    }
    @Override
    public void onClick(View view) {
        if (view == closeImg){
            finish();
        }else if (view == sureText){
            // Each fragment's sureClick runs before its weight, scaleValue and scaleProperty
            // fields are read; an entry it rejects (null) is not saved. Any fragment other than
            // AddCommonWeightFragment is cast to AddSTWeightFragment, since initFragemnt only
            // sets those two.
            if (curFragment instanceof AddCommonWeightFragment){
                if (((AddCommonWeightFragment)curFragment).sureClick() == null) return;
                onAddWeight(((AddCommonWeightFragment)curFragment).weight,((AddCommonWeightFragment)curFragment).scaleValue,((AddCommonWeightFragment)curFragment).scaleProperty);
            }else {
                if (((AddSTWeightFragment)curFragment).sureClick() == null) return;
                onAddWeight(((AddSTWeightFragment)curFragment).weight,((AddSTWeightFragment)curFragment).scaleValue,((AddSTWeightFragment)curFragment).scaleProperty);
            }
        }
    }
    /**
     * Nothing is saved when no account is logged in: the method returns and the screen stays open.
     * Otherwise DataEngine builds the entity for the current role, and the same role is passed on
     * for the fat calculation.
     */
    private void onAddWeight(float weight, String scaleValue, byte scaleProperty){
        if (DataEngine.getInstance(this).isAccountLogined()){
            onNewRoleData(dataEngine.onAddWeight(weight,scaleValue,scaleProperty,dataEngine.getCurRole()),dataEngine.getCurRole());
        }
    }
    /**
     * Fat values are filled in from impedance first, so DataChangeUtils.addWeight gets the
     * completed record; finish() then closes the entry screen.
     */
    private void onNewRoleData(WeightEntity weightEntity, RoleInfo roleInfo) {
        StandardUtil.getInstance(this).fillFatWithImpedance(weightEntity,roleInfo);
        DataChangeUtils.addWeight(this,weightEntity,roleInfo,newGoogleFit);
        finish();
    }
    /**
     * Speaks the weight only when the interface language is Chinese; for every other language it
     * returns silently.
     */
    private void playSound(WeightEntity weightEntity) {
        if(!LanguageUIUtil.getInstance(this).isChinese()){
            return;
        }
        TTSUtils.getInstance().speakWeight(weightEntity);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Google Fit is switched on only for RESULT_OK on the Fit permission request code. A
        // cancelled or failed result, or any other request code, switches it off.
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode == newGoogleFit.GOOGLE_FIT_PERMISSIONS_REQUEST_CODE) {
                newGoogleFit.setGoogleFitEnable(true);
            }else{
                newGoogleFit.setGoogleFitEnable(false);
            }
        } else {
            newGoogleFit.setGoogleFitEnable(false);
        }
    }
}
