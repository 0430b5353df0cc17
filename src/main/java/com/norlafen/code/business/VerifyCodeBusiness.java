package com.norlafen.code.business;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.norlafen.code.R;

/**
 * @描述 获取验证码按钮的倒计时
 *
 * A code stays valid for CODE_VALID_SECONDS (180 s). startTimer shows the seconds left on the
 * button once a second and keeps it unclickable; at zero the button shows its label again and
 * can be pressed for a new code. The countdown stops when the screen is closed.
 */
public class VerifyCodeBusiness {

	public static final int CODE_VALID_SECONDS = 180;

	private final Activity activity;
	private final TextView button;
	private CountDownTimer timer;

	public VerifyCodeBusiness(Activity activity, TextView button) {
		this.activity = activity;
		this.button = button;
	}

	public void startTimer() {
		if (timer != null) {
			timer.cancel();
		}
		button.setClickable(false);
		timer = new CountDownTimer(CODE_VALID_SECONDS * 1000L, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (activity.isFinishing()) {
					cancel();
					return;
				}
				button.setText(String.valueOf((millisUntilFinished + 999) / 1000));
			}

			@Override
			public void onFinish() {
				button.setText(R.string.account_get_code);
				button.setClickable(true);
			}
		};
		timer.start();
	}
}
