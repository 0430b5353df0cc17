/*
 * Signs a user in through a third-party platform and then registers that sign-in with the app
 * server. loginOther maps the platform string to a LoginImp type and starts the platform login. On
 * success, onComplete builds an AccountEntity and onLogin sends it through HttpsBusiness, with
 * this object as the listener. The server reply comes back to onSuccess or onFailure, which reach
 * the caller through the callback field that onLogin stores. A third-party error skips the server
 * and goes straight to the callback passed to loginOther.
 */
package com.norlafen.btcontrol.fragment.account;

import android.content.Context;

import com.google.gson.Gson;
import com.norlafen.btcontrol.HttpsBusiness;
import com.norlafen.code.R;
import com.norlafen.code.business.JsonBusiness;
import com.norlafen.code.business.SyncBusiness;
import com.norlafen.code.engine.HttpsEngine;
import com.norlafen.code.listener.ApiImplListener;
import com.norlafen.code.logic.AccountEntity;
import com.norlafen.code.logic.LoginImp;
import com.norlafen.code.util.LogUtil;
import com.norlafen.mode.json.JsonLoginInfo;
import com.norlafen.view.dialog.LoadDialog;

import java.lang.reflect.Type;

public class AccountLogic implements ApiImplListener {
    private AccountEntity mAccountParam;
    private Context context;
    private HttpsBusiness mApi;
    private LoadDialog mDialog;
    private int mThridPlatform = 0;

    private static final String TAG = "AccountLogic";
    private HttpsEngine.HttpsCallback callback;

    public AccountLogic(Context context) {
        this.context = context;
    }


    public void loginOther(String platform, HttpsEngine.HttpsCallback callback){

        // platform must not be null, because equals is called on it. Any string other than the
        // three below leaves type null, and that null is passed to type() unchanged.
        LoginImp.Type type = null;
        // 微信 WEIXIN            QQ  QQ          新浪微博 SINAWEIBO
        if(platform.equals("weixin")){

            type = LoginImp.Type.WECHAT;
        }else if(platform.equals("sina_blog")){

            type = LoginImp.Type.SINAWEIBO;
        }else if(platform.equals("qq")){

            type = (LoginImp.Type.QQ);
        }


        LoginImp
                .create(context)
                .type(type)
                .errMsg(context.getString(R.string.otherLoginFailedTip))
                .listener(new LoginImp.LoginListener() {
                    @Override
                    public void onComplete(LoginImp.Type type, String account, String token, String unionid) {

                        LogUtil.i(TAG, "onComplete");

                        // The entity carries the platform account in the field for its platform,
                        // and the type string is the same one loginOther accepts. For example, a
                        // QQ sign-in sets qq and the type "qq".
                        AccountEntity accountEntity = new AccountEntity();
                        accountEntity.setAccess_token(token);
                        // "data" is the same literal the password login in LoginFragment passes as
                        // its last argument to login.
                        accountEntity.setWdata("data");

                        if (type == LoginImp.Type.QQ) {
                            accountEntity.setQq(account);
                            accountEntity.setType("qq");
                        } else if (type == LoginImp.Type.WECHAT) {
                            accountEntity.setWeixin(account);
                            accountEntity.setType("weixin");
                            // Only a WeChat sign-in records the unionid reported by LoginImp.
                            accountEntity.setUnionid(unionid);
                        } else if (type == LoginImp.Type.SINAWEIBO) {
                            accountEntity.setSina_blog(account);
                            accountEntity.setType("sina_blog");
                        }

                        onLogin(accountEntity, callback);

                    }

                    @Override
                    public void onError(String msg, int code) {
                        LogUtil.i(TAG, "@@@@第三方登录onError");
                        // This uses the callback passed to loginOther directly, because onLogin
                        // has not yet stored it in the field.
                        callback.onFailure(msg, code);
                    }
                })
                .login();
    }


    private void onLogin(AccountEntity param, HttpsEngine.HttpsCallback callback){
        LogUtil.i(TAG, "onLogin");
        mApi = new HttpsBusiness(context, true);
        mApi.setApiImplListener(this);
        // Storing the callback here lets onSuccess and onFailure answer the caller later. A second
        // loginOther overwrites it, so only the most recent caller gets the server result.
        this.callback = callback;

        if (mApi != null) {
            LogUtil.i(TAG, "onLogin");
            // Account and password are null; the platform ids, unionid, token and wdata come from
            // the entity built in onComplete.
            mApi.login(null, param.getQq(), param.getSina_blog(), param.getWeixin(), param.getUnionid(), param.getAccess_token(), null, param.getWdata());
        }
    }


    @Override
    public void onSuccess(Object result, Type dataType) {
        LogUtil.i(TAG, "onSuccess:"+ result +"+dataType+"+dataType.toString());

        // Only a JsonLoginInfo reply is handled. For any other dataType the callback is not
        // called.
        if (dataType == JsonLoginInfo.class) {
            if (result != null) {
                Gson gson = new Gson();
                // Converting the result to JSON and back turns any result object whose fields
                // match into a JsonLoginInfo.
                JsonLoginInfo jsonParam = gson.fromJson(gson.toJson(result), JsonLoginInfo.class);
                // An empty string takes the place of the password that LoginFragment passes to
                // onJsonLogin.
                new JsonBusiness(context).onJsonLogin(jsonParam, "");

                SyncBusiness.getInstance(context).syncRoleData(jsonParam.getRole());

            }

            if (this.callback != null) {
                // The caller is told about success with a null result, even when the server result
                // itself was null.
                this.callback.onSuccess(null);
            }
        }
    }

    /**
     * Server login failures go on to the caller's callback, as third-party errors do.
     */
    @Override
    public void onFailure(String result, int code) {
        if (callback != null) callback.onFailure(result, code);
    }

}
