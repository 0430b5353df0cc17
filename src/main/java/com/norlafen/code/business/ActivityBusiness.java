package com.norlafen.code.business;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * @描述 登录、注册及首次建立成员流程中的界面登记
 *
 * Registry of the screens of the login / register / first-member chain (LoginOrRegisterActivity,
 * NewRoleAddActivity, WeightGoalActivity, STWeightInitActivity). When the chain ends in the main
 * screen, finishAllActivity closes the ones still open. It is separate from
 * code.util.ActivityUtil, which holds the main and settings screens for logout. Only weak
 * references are kept.
 */
public class ActivityBusiness {

	private static ActivityBusiness instance;

	private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

	private ActivityBusiness() {
	}

	public static synchronized ActivityBusiness getInstance() {
		if (instance == null) {
			instance = new ActivityBusiness();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		if (activity == null) {
			return;
		}
		// screens that are gone, or the same screen added again, are dropped first
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity a = activities.get(i).get();
			if (a == null || a == activity) {
				activities.remove(i);
			}
		}
		activities.add(new WeakReference<Activity>(activity));
	}

	/**
	 * Finishes every registered screen that is not already finishing, newest first, and empties
	 * the registry.
	 */
	public synchronized void finishAllActivity() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity activity = activities.get(i).get();
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
