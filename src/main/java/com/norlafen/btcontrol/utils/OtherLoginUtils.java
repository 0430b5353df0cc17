/*
 * Connects the wechatIcon, sinaIcon and qqIcon views in a login or register footer to third-party
 * login, and routes the result. A click must pass the terms check when registering; it then
 * triggers the optional loading hook and calls AccountLogic.loginOther with a provider key, using
 * this object as the callback. On success it opens either the main screen or the first-run unit
 * setup, then forwards the result to the caller's callback. A failure is forwarded unchanged.
 */
package com.norlafen.btcontrol.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.activity.MainActivity;
import com.norlafen.btcontrol.activity.setting.UnitSetActivity;
import com.norlafen.btcontrol.fragment.account.AccountLogic;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.engine.HttpsEngine;
import com.norlafen.code.util.CustomToast;
import com.norlafen.code.util.LogUtil;

public class OtherLoginUtils implements View.OnClickListener,HttpsEngine.HttpsCallback {

    private static final String TAG ="OtherLoginUtils";
    LinearLayout bottomLayout;
    Activity context;
    ImageView wechatIcon;
    ImageView sinaIcon;
    ImageView qqIcon;
    private AccountLogic mAccountLogic;
    private DataEngine mDataEngine;//数据核心
    private HttpsEngine.HttpsCallback callback;
    /**
     * Optional; when it is null, no loading indicator appears before the login starts.
     */
    public LodingImp lodingImp;//加载层接口
    private boolean isRegister;
    private CheckBox checkBox;

    public void setLodingImp(LodingImp lodingImp){
        this.lodingImp=lodingImp;
    }

    public interface LodingImp{
        void loading();
    }

    public OtherLoginUtils(LinearLayout bottomLayout,boolean isRegister,CheckBox checkBox ,HttpsEngine.HttpsCallback callback){
        // The layout must be inflated with an Activity context, because this cast fails for any
        // other kind.
        this.context= (Activity) bottomLayout.getContext();
        this.bottomLayout=bottomLayout;
        this.callback=callback;
        this.isRegister=isRegister;
        this.checkBox=checkBox;
        wechatIcon = (ImageView) bottomLayout.findViewById(R.id.wechatIcon);
        sinaIcon = (ImageView) bottomLayout.findViewById(R.id.sinaIcon);
        qqIcon = (ImageView) bottomLayout.findViewById(R.id.qqIcon);
        wechatIcon.setOnClickListener(this);
        sinaIcon.setOnClickListener(this);
        qqIcon.setOnClickListener(this);
        mAccountLogic = new AccountLogic(context);
        mDataEngine = DataEngine.getInstance(context);
    }
    @Override
    public void onClick(View v) {
        toClick(v);
    }

    private void toClick(View v) {
        // In register mode with a checkbox, login only starts when the box is checked; otherwise a
        // toast is shown instead. Login mode, or register mode without a checkbox, starts at once.
        if (isRegister) { //注册需要确认隐私权条款
            if(null!=checkBox) {
                if (checkBox.isChecked()) {
                    toClicks(v);
                } else {
                    CustomToast.showToast(context, context.getString(R.string.detailThinWeight2), Toast.LENGTH_SHORT);
                    return;
                }
            }else{//无需确认条款
                toClicks(v);
            }
        }else {
            toClicks(v);
        }
    }

    private void toClicks(View v) {
        if (v == wechatIcon){
            if(lodingImp!=null){
                lodingImp.loading();
            }
            //添加微信登录
            mAccountLogic.loginOther("weixin",this);
        }else if (v == sinaIcon){
            if(lodingImp!=null){
                lodingImp.loading();
            }
            //添加新浪微博
            mAccountLogic.loginOther("sina_blog",this);
        }else{
            if(lodingImp!=null){
                lodingImp.loading();
            }
            //添加QQ登录
            mAccountLogic.loginOther("qq",this);
        }
    }
    @Override
    public void onSuccess(Object tag) {
        LogUtil.i("AccountLogic","@@@第三方回调成功");
        // If a main role exists, the app goes straight to MainActivity and closes this screen.
        // Otherwise, unit setup opens in first-run mode and this screen stays in the back stack.
        if (mDataEngine.hasMainRole()) {
            Intent intent = new Intent(context, MainActivity.class);
            context.startActivity(intent);
            context.finish();
        } else {
            Intent intent = new Intent(context, UnitSetActivity.class);
            intent.putExtra(UnitSetActivity.SET_MODE, UnitSetActivity.MODE_FIRST_RUN);
            context.startActivity(intent);
        }
        // The transition applies to whichever activity was just started.
        context.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        //回调注册成功
        callback.onSuccess(tag);
    }

    @Override
    public void onFailure(String msg, int biz) {
        LogUtil.i(TAG,"@@@第三方回调失败");
        //回调注册失败
        callback.onFailure(msg,biz);
    }
}
