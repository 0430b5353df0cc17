package com.norlafen.code.logic;

import android.content.Context;

import com.norlafen.code.util.LogUtil;

import stub.signin.SignInService;

/**
 * @描述 第三方登录（QQ、微信、新浪微博）
 *
 * Built fluently: create(context).type(..).errMsg(..).listener(..).login(). The platform's sign-in
 * service asks the user; once the user agrees, onComplete receives the platform account (open id),
 * its access token and, for WeChat, the union id. A refusal, a cancel or any other failure goes to
 * onError with the text given to errMsg (the platform's own message when none was given) and the
 * platform's code.
 */
public class LoginImp {

	private static final String TAG = "LoginImp";

	public enum Type {
		QQ, WECHAT, SINAWEIBO
	}

	public interface LoginListener {
		void onComplete(Type type, String account, String token, String unionid);

		void onError(String msg, int code);
	}

	private final Context context;
	private Type type;
	private String errMsg;
	private LoginListener listener;

	private LoginImp(Context context) {
		this.context = context;
	}

	public static LoginImp create(Context context) {
		return new LoginImp(context);
	}

	public LoginImp type(Type type) {
		this.type = type;
		return this;
	}

	public LoginImp errMsg(String errMsg) {
		this.errMsg = errMsg;
		return this;
	}

	public LoginImp listener(LoginListener listener) {
		this.listener = listener;
		return this;
	}

	public void login() {
		final Type loginType = type;
		SignInService.authorize(context, toPlatform(loginType), new SignInService.Callback() {
			@Override
			public void onAuthorized(String openId, String accessToken, String unionId) {
				LogUtil.i(TAG, "authorized: " + loginType);
				if (listener != null) {
					listener.onComplete(loginType, openId, accessToken, unionId);
				}
			}

			@Override
			public void onError(int code, String message) {
				LogUtil.i(TAG, "sign-in failed: " + loginType + " " + code + " " + message);
				if (listener != null) {
					listener.onError(errMsg != null ? errMsg : message, code);
				}
			}
		});
	}

	private static SignInService.Platform toPlatform(Type type) {
		if (type == null) {
			return null;
		}
		switch (type) {
		case QQ:
			return SignInService.Platform.QQ;
		case WECHAT:
			return SignInService.Platform.WECHAT;
		default:
			return SignInService.Platform.WEIBO;
		}
	}
}
