package com.norlafen.code.business;

import com.norlafen.code.util.ActivityUtil;

/**
 * @描述 登录、注册及首次建立成员流程中的界面登记
 *
 * Registry of the screens of the login / register / first-member chain (LoginOrRegisterActivity,
 * NewRoleAddActivity, WeightGoalActivity, STWeightInitActivity). When the chain ends in the main
 * screen, finishAllActivity closes the ones still open. It is a registry of its own, apart from
 * code.util.ActivityUtil's, which holds the main and settings screens for logout.
 */
public class ActivityBusiness extends ActivityUtil {

	private static ActivityBusiness instance;

	private ActivityBusiness() {
	}

	public static synchronized ActivityBusiness getInstance() {
		if (instance == null) {
			instance = new ActivityBusiness();
		}
		return instance;
	}
}
