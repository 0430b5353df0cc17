/*
 * Turns server responses for login, registration and role-data sync into local state held by
 * DataEngine. Login and registration reset the current role, main role and role data to blank
 * objects, store the account with an MD5 of the caller's password, and store the units and
 * weigh-in reminder; login also empties the tables first and stores every returned role. The sync
 * overloads record a SyncDataInfo window for a role and pass its weight records to parseRoleData,
 * some of them on a background AsyncTask. One instance is shared through getInstance, though the
 * public constructor still allows more.
 */
package com.norlafen.code.business;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.google.gson.Gson;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.util.StandardUtil;
import com.norlafen.mode.AccountInfo;
import com.norlafen.mode.RoleInfo;
import com.norlafen.mode.SyncDataInfo;
import com.norlafen.mode.WeightEntity;
import com.norlafen.mode.json.JsonAccountProfileInfo;
import com.norlafen.mode.json.JsonLoginInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据业务处理类
 */
public class JsonBusiness {
	/**
	 * The message the six-argument sync overload sends to its Handler once it is done, whether or
	 * not there was data to parse.
	 */
	private  int SEND_FNISH=1;
	private DataEngine mDataEngine;
	/** 单例 */
	private static JsonBusiness instance;
	private Gson mGson;

	/**
	 * 获取单例
	 * 
	 * @param context
	 * @return
	 */
	public static JsonBusiness getInstance(Context context) {
		// Created on the first call only; later calls return that instance and ignore their
		// Context.
		if (instance == null) {
			instance = new JsonBusiness(context);
		}
		return instance;
	}

	public JsonBusiness(Context context) {
		mDataEngine = DataEngine.getInstance(context);
		mGson = new Gson();
	}

	/**
	 * 将收到的数据json数据匹配对应的类 登录成功数据处理
	 * 
	 * @param rev
	 * @param psw
	 */
	public void onJsonLogin(JsonLoginInfo rev, String psw) {
		// Tables are emptied and the role state replaced with blank objects before the new account
		// is written, so nothing of a previous account remains if the response carries no roles.
		mDataEngine.clearTables();
		mDataEngine.setRole(new RoleInfo());
		mDataEngine.setMainRole(new RoleInfo());
		mDataEngine.setRoleData(new WeightEntity());
		AccountInfo account = rev.getAccount();
		// The password comes from the caller, not the response; its MD5, which the server's login
		// takes, is attached to the account before the account is stored.
		account.setPassword(StandardUtil.md5(psw));
		mDataEngine.setAccount(account);
		mDataEngine.setWeightUnit(account.getWeight_unit());
		mDataEngine.setLengthUnit(account.getLength_unit());
		mDataEngine.storeRemindWeightTime(rev.getRemind(), account.getId());
		ArrayList<RoleInfo> roles = rev.getRole();
		// The first returned role becomes both the current and the main role; with a null or empty
		// list they stay the blank objects set above.
		if (roles != null && roles.size() > 0) {
			mDataEngine.setRole(roles.get(0));
			mDataEngine.setMainRole(roles.get(0));
			for (int i = 0; i < roles.size(); i++) {
				mDataEngine.storeRole(roles.get(i));
			}
		}
		// setAppLogined runs only when isLoginFirst reports a first login.
		if (mDataEngine.isLoginFirst()) {
			mDataEngine.setAppLogined();
		}
	}

	/**
	 * 将收到的数据json数据匹配对应的类 同步数据处理
	 * 
	 * @param rev
	 * @param start
	 */
	public void onSyncRoleDataInfo(JsonAccountProfileInfo rev, long start) {
		if (rev == null) {
			return;
		}
		// Records are split into runs of equal role_id in list order, so each role's records must
		// be adjacent: roles 5,5,7,5 give three calls, (5, two records), (7, one), (5, one).
		ArrayList<WeightEntity> data = rev.getMdata();
		if (data.size() > 0) {
			long role_id = data.get(0).getRole_id();
			ArrayList<WeightEntity> dd = new ArrayList<>();
			for (WeightEntity info : data) {
				if (role_id != info.getRole_id()) {
					onSyncRoleDataInfo(role_id, dd, start);
					role_id = info.getRole_id();
					// The same list is cleared and refilled for the next run, so the callee must
					// be done with it when it returns.
					dd.clear();
				}
				dd.add(info);
			}
			// Sends the last run, which the loop itself never emits.
			if (dd.size() > 0) {
				onSyncRoleDataInfo(role_id, dd, start);
			}
		}
	}

	/**
	 * 将收到的数据json数据匹配对应的类 同步数据处理
	 * 
	 * @param role_id
	 * @param dd
	 * @param start
	 */
	public void onSyncRoleDataInfo(long role_id, ArrayList<WeightEntity> dd, long start) {
		// Only an existing sync record is changed, and only its start; with no record nothing is
		// stored, but the data is still parsed.
		SyncDataInfo syncDataInfo = mDataEngine.getSyncDataInfo(role_id);
		if (syncDataInfo != null) {
			syncDataInfo.setStart(start);
			mDataEngine.moditySyncDataInfo(syncDataInfo);
		}
		mDataEngine.parseRoleData(dd, true);
	}

	/**
	 * 将收到的数据json数据匹配对应的类 同步数据处理
	 * 
	 * @param rev
	 * @param role
	 */
	public void onSyncRoleDataInfo(final JsonAccountProfileInfo rev, RoleInfo role, final long start, final long end,
			final Context context, final Handler handler) {
		// A null response still sends SEND_FNISH so a waiting caller is released, but no sync
		// record is written.
		if (rev == null) {
			handler.sendEmptyMessage(SEND_FNISH);
			return;
		}
		// A new record is built and stored on every call, taking account and role ids from role
		// and lastsync from the server response.
		SyncDataInfo syncDataInfo = new SyncDataInfo();
		syncDataInfo.setAccount_id(role.getAccount_id());
		syncDataInfo.setRole_id(role.getId());
		syncDataInfo.setEnd(end);
		syncDataInfo.setStart(start);
		syncDataInfo.setLastsync(rev.getLastsync());
		mDataEngine.storeSyncDataInfo(syncDataInfo);
		// 解析数据
		final List<WeightEntity> roleDataInfos = rev.getMdata();
		if (roleDataInfos != null && roleDataInfos.size() > 0) {
			// Parsing runs off the main thread; onPostExecute runs on the main thread after
			// doInBackground returns, so the finish message always follows the parse.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					mDataEngine.parseRoleData(roleDataInfos, true);
					return null;
				}

				protected void onPostExecute(Void result) {
					handler.sendEmptyMessage(SEND_FNISH);
				}

			}.execute();
		} else {
			handler.sendEmptyMessage(SEND_FNISH);
		}
	}
	
	/**
	 * 将收到的数据json数据匹配对应的类 同步数据处理
	 * 
	 * @param rev
	 * @param role
	 */
	public void onSyncRoleDataInfo(final JsonAccountProfileInfo rev, RoleInfo role, final long start, final long end) {
		// Same steps as the six-argument overload, but without a Handler nothing tells the caller
		// when the background parse ends.
		if (rev == null) {
			return;
		}
		SyncDataInfo syncDataInfo = new SyncDataInfo();
		syncDataInfo.setAccount_id(role.getAccount_id());
		syncDataInfo.setRole_id(role.getId());
		syncDataInfo.setEnd(end);
		syncDataInfo.setStart(start);
		syncDataInfo.setLastsync(rev.getLastsync());
		mDataEngine.storeSyncDataInfo(syncDataInfo);
		// 解析数据
		final List<WeightEntity> weightEntities = rev.getMdata();
		if (weightEntities != null && weightEntities.size() > 0) {
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					mDataEngine.parseRoleData(weightEntities, true);
					return null;
				}
			}.execute();
		}
	}

	/**
	 * 将收到的数据json数据匹配对应的类 注册成功数据处理
	 * 
	 * @param ob
	 * @param psw
	 */
	public void onRegist(Object ob, String psw) {
		
		// Gson round trip: the untyped response object is written back to JSON and read again as
		// JsonLoginInfo to get typed fields.
		String result = mGson.toJson(ob);
		JsonLoginInfo rev = mGson.fromJson(result, JsonLoginInfo.class);
		// Unlike login, registration neither empties the tables nor stores any roles.
		mDataEngine.setRole(new RoleInfo());
		mDataEngine.setMainRole(new RoleInfo());
		mDataEngine.setRoleData(new WeightEntity());
		AccountInfo account = rev.getAccount();
		account.setPassword(StandardUtil.md5(psw));
		mDataEngine.setAccount(account);
		mDataEngine.setLengthUnit(account.getLength_unit());
		mDataEngine.setWeightUnit(account.getWeight_unit());
		mDataEngine.storeRemindWeightTime(rev.getRemind(), account.getId());
	}


}
