/*
 * Keeps role weight data in step between the local store and the server through ApiImpl requests
 * whose results arrive in ApiImplListener callbacks. syncRoleData() fetches the role list, stores
 * it, then uploads unsynced records and pending local deletions. syncRefreshRoleDatas fetches the
 * roles and, for each, asks the server which records were added, updated or deleted since that
 * role's lastsync, downloads or removes them and advances the role's SyncDataInfo. The windowed
 * syncRoleData overloads download roles' data for a start–end range and hand it to JsonBusiness.
 * notifyDateChange marks the end of a refresh pass, sent on failure or when the last role has
 * nothing to add.
 */
package com.norlafen.code.business;

import android.content.Context;

import com.google.gson.Gson;
import com.norlafen.code.db.RoleDataDBUtil;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.listener.ApiImplListener;
import com.norlafen.code.util.LogUtil;
import com.norlafen.code.util.StandardUtil;
import com.norlafen.code.util.TimeUtil;
import com.norlafen.mode.RoleInfo;
import com.norlafen.mode.SyncDataInfo;
import com.norlafen.mode.WeightEntity;
import com.norlafen.mode.json.JsonAccountProfileInfo;
import com.norlafen.mode.json.JsonRoleDataIdInfo;
import com.norlafen.mode.json.JsonRoleDataInfo;
import com.norlafen.mode.json.JsonRolesInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 同步数据相关类，用来同步数据
 */
public class SyncBusiness {

	private static final String TAG = "SyncBusiness";
	private DataEngine mDataEngine;
	/** 单例 */
	private static SyncBusiness instance;
	private Context context;

	/**
	 * 获取单例
	 * 
	 * @param context
	 * @return
	 */
	public static SyncBusiness getInstance(Context context) {
		if (instance == null) {
			instance = new SyncBusiness(context);
		}
		return instance;
	}

	public SyncBusiness(Context context) {
		this.context = context;
		mDataEngine = DataEngine.getInstance(context);
	}

	/**
	 * 同步当前账号相关信息 ：角色信息，角色数据信息
	 * 
	 */
	public void syncRoleData() {

		// The listener is attached after the request starts, so results must be delivered after
		// setApiImplListener runs to reach it.
		ApiImpl impl = new ApiImpl(context);
		impl.getRoles();
		impl.setApiImplListener(new ApiImplListener() {

			@Override
			public void onSuccess(Object obj, Type type) {
				if (obj == null)
					return;
				JsonRolesInfo rev = JsonRolesInfo.gson(obj);
				// 更新角色信息列表
				List<RoleInfo> roleInfos = rev.getRoles();
				// The role list is stored before the uploads that follow.
				mDataEngine.updateRoles(roleInfos);
				// 上传未同步的角色数据
				upLoadRoleData(roleInfos);
				// 上传删除数据
				upLoadDeleteRoleData(roleInfos);

			}

			@Override
			public void onFailure(String data, int state) {

			}
		});
	}

	/**
	 * Reset at each refresh and passed to DataEngine as each role's request starts.
	 */
	private int roleIndex;

	/**
	 * 同步当前账号相关信息 ：角色信息，角色数据信息
	 * 
	 */
	public void syncRefreshRoleDatas() {
		roleIndex = 0;
		ApiImpl impl = new ApiImpl(context);
		impl.getRoles();
		impl.setApiImplListener(new ApiImplListener() {

			@Override
			public void onSuccess(Object obj, Type type) {
				if (obj == null) {
					mDataEngine.notifyDateChange();
					return;
				}

				JsonRolesInfo rev = JsonRolesInfo.gson(obj);
				// 更新角色信息列表
				List<RoleInfo> roleInfos = rev.getRoles();
				// 同步各角色数据
				syncRoleDatas(roleInfos);
			}

			@Override
			public void onFailure(String data, int state) {
				mDataEngine.notifyDateChange();
			}
		});
	}

	private void syncRoleDatas(List<RoleInfo> roles) {
		if (roles == null || roles.size() == 0) {
			mDataEngine.notifyDateChange();
			return;
		}
		// The stored list is what onAddRoleData later checks to tell whether a role is the last
		// one.
		mDataEngine.setRoloes(roles);
		for (final RoleInfo role : roles) {
			// 定义变量用于，传递刷新时，数据
			mDataEngine.setRoloeIndex(roleIndex);
			roleIndex++;

			StandardUtil.setRoleInfo(role);

			ApiImpl impl = new ApiImpl(context);
			// 获取角色其中数据，显示
			SyncDataInfo syncDataInfo = mDataEngine.getSyncDataInfo(role.getId());
			final long end = System.currentTimeMillis();
			// A role with no sync record gets one from getSyncStartMin to now, stored before the
			// request.
			if (syncDataInfo == null) {
				syncDataInfo = new SyncDataInfo();
				syncDataInfo.setAccount_id(mDataEngine.getAccount().getId());
				syncDataInfo.setRole_id(role.getId());
				// 设置同步时间
				long start = mDataEngine.getSyncStartMin();
				syncDataInfo.setStart(start);
				syncDataInfo.setEnd(end);
				syncDataInfo.setLastsync(mDataEngine.getSyncLastSyncMin());
				// 保存数据
				mDataEngine.storeSyncDataInfo(syncDataInfo);
			}
			final SyncDataInfo finalDataInfo = syncDataInfo;
			// A zero lastsync becomes the engine's minimum or, if that is also zero, the current
			// time in seconds: end 1700000000000 ms gives 1700000000.
			if (finalDataInfo.getLastsync() == 0) {
				long lastsync = mDataEngine.getSyncLastSyncMin();
				if (lastsync == 0) {
					lastsync = end / 1000;
				}
				finalDataInfo.setLastsync(lastsync);
				mDataEngine.moditySyncDataInfo(finalDataInfo);
			}
			impl.syncRoleData(role.getId(), finalDataInfo.getStart(), end, finalDataInfo.getLastsync());
			impl.setApiImplListener(new ApiImplListener() {
				@Override
				public void onSuccess(Object obj, Type type) {
					if (obj == null) {
						return;
					}
					LogUtil.i(TAG, "+++data+++" + obj.toString());
					JsonRoleDataIdInfo rev = JsonRoleDataIdInfo.gson(obj);
					final long lastsync = rev.getLastsync();// 最后同步时间
					// Deletions run first; added and updated ids both take the same download path.
					onDeleteRoleData(rev.getDeleted(), finalDataInfo, lastsync, end);
					onAddRoleData(rev.getAdded(), finalDataInfo, lastsync, end);
					onAddRoleData(rev.getUpdate(), finalDataInfo, lastsync, end);
				}

				@Override
				public void onFailure(String data, int state) {
					// 数据发送失败
					mDataEngine.notifyDateChange();
				}
			});
		}
	}

	/**
	 * Each entry is a pair [type, id]; the id is read through Double since untyped JSON numbers
	 * come in as doubles ("12.0" becomes 12). Only pairs whose type equals
	 * DataType.WEIGHT.getType() are kept.
	 */
	private void onAddRoleData(List<List> ids, final SyncDataInfo finalDataInfo, final long lastsync, final long end) {
		if (ids == null || ids.size() == 0) {
			List<RoleInfo> roles = mDataEngine.getRoloes();
			// With nothing to add, the pass is finished when this role is the last in the stored
			// list, which triggers the UI refresh.
			if (finalDataInfo.getRole_id() == roles.get(roles.size() - 1).getId()) {
				mDataEngine.notifyDateChange();
			}
			return;
		}
		List<Long> ss = new ArrayList<>();
		for (List id : ids) {
			String _id = id.get(0).toString();
			long mid = (long) Double.parseDouble(id.get(1).toString());
			if (_id.equals(DataType.WEIGHT.getType())) {
				ss.add(mid);
			}
		}
		ApiImpl impl = new ApiImpl(context);
		impl.downloadRoleData(ss);
		impl.setApiImplListener(new ApiImplListener() {
			@Override
			public void onSuccess(Object obj, Type type) {
				if (obj == null) {
					return;
				}
				// The sync record moves to the new lastsync and end on any non-null response,
				// before it is parsed.
				finalDataInfo.setLastsync(lastsync);
				finalDataInfo.setEnd(end);
				mDataEngine.moditySyncDataInfo(finalDataInfo);
				JsonRoleDataInfo rev = JsonRoleDataInfo.gson(obj);
				if (rev == null) {
					return;
				}
				if (rev.getData().size() > 0) {
					mDataEngine.parseRoleData(rev.getData(), false);
				}
			}

			@Override
			public void onFailure(String data, int state) {

			}
		});

	}
	
	/**
	 * 更新UI
	 */
	private void notifyUI(){
		// 判断是否最后一条角色
		if (mDataEngine.getRoloeIndex() == mDataEngine.getRoloes().size() - 1) {
			// Fires only when the stored index points at the last role, then resets the index to
			// 0.
			mDataEngine.notifyDateChange();
			mDataEngine.setRoloeIndex(0);
		}
	}

	private void onDeleteRoleData(List<List> ids, SyncDataInfo finalDataInfo, long lastsync, long end) {
		if (ids == null || ids.size() == 0)
			return;
		List<Long> ss = new ArrayList<>();
		for (List id : ids) {
			String _id = id.get(0).toString();
			long mid = (long) Double.parseDouble(id.get(1).toString());
			if (_id.equals(DataType.WEIGHT.getType())) {
				ss.add(mid);
			}
		}
		// Without weight ids the sync record is left untouched.
		if (ss.size() == 0)
			return;

		RoleDataDBUtil instance = RoleDataDBUtil.getInstance(context);
		for (long id : ss) {
			// Only ids present locally are removed; the record still advances even if none were
			// found.
			if (instance.findRoleDataById(id) != null) {
				instance.removeRoleData(id);
			}
		}
		finalDataInfo.setLastsync(lastsync);
		finalDataInfo.setEnd(end);
		mDataEngine.moditySyncDataInfo(finalDataInfo);
	}

	/**
	 * Rebuilt on each deletion upload.
	 */
	private List<Long> roleIds;

	private void upLoadDeleteRoleData(List<RoleInfo> roles) {
		if (roles == null || roles.size() == 0)
			return;
		ApiImpl impl = new ApiImpl(context);
		roleIds = new ArrayList<>();
		for (RoleInfo role : roles) {
			List<Long> ids = mDataEngine.findDeleteRoleDatasByRoleId(role.getId());
			roleIds.addAll(ids);
		}
		// deleteRoleData takes a long array, so the collected ids are copied into one.
		long[] successIds = new long[roleIds.size()];
		if (roleIds.size() > 0) {
			for (int i = 0; i < roleIds.size(); i++) {
				successIds[i] = roleIds.get(i);
			}
		}
		if (roleIds.size() > 0) {
			// Captures this call's list, so a later upload replacing roleIds does not change what
			// this callback removes.
			final List<Long> sentIds = roleIds;
			impl.deleteRoleData(successIds);
			impl.setApiImplListener(new ApiImplListener() {

				@Override
				public void onSuccess(Object obj, Type type) {
					// 删除本地数据
					if (sentIds != null && sentIds.size() > 0) {
						for (int i = 0; i < sentIds.size(); i++) {
							// Local rows are removed only after the server call succeeds; on
							// failure they stay for the next sync.
							RoleDataDBUtil.getInstance(context).removeRoleData(sentIds.get(i));
						}

					}
				}

				@Override
				public void onFailure(String data, int state) {

				}
			});
		}

	}

	private void upLoadRoleData(List<RoleInfo> roles) {
		if (roles == null || roles.size() == 0)
			return;
		ArrayList<WeightEntity> datas = new ArrayList<>();
		for (RoleInfo role : roles) {
			List<WeightEntity> roleDatas = mDataEngine.findUnSyncRoleDatasByRoleId(role.getId());
			datas.addAll(roleDatas);
		}
		if (datas.size() > 0) {
			ApiImpl impl = new ApiImpl(context);
			impl.updateRoleData(datas);
			impl.setApiImplListener(new ApiImplListener() {

				@Override
				public void onSuccess(Object obj, Type type) {
					if (obj == null) {
						return;
					}
					Gson gson = new Gson();
					Object result = gson.toJson(obj);
					// The server's reply is read as an array of records; each is matched locally
					// by role and weight_time and the local row takes its server id.
					WeightEntity[] roleDatas = gson.fromJson(result.toString(), WeightEntity[].class);
					if (roleDatas.length > 0) {
						for (WeightEntity roleData : roleDatas) {
							WeightEntity findRoleDataByRoleIdAndTime = RoleDataDBUtil.getInstance(context)
									.findRoleDataByRoleIdAndTime(roleData.getRole_id(), roleData.getWeight_time());
							if (findRoleDataByRoleIdAndTime != null) {
								findRoleDataByRoleIdAndTime.setId(roleData.getId());
								findRoleDataByRoleIdAndTime.setRole_id(roleData.getRole_id());
								RoleDataDBUtil.getInstance(context).modifyRoleDataByTime(findRoleDataByRoleIdAndTime);
							}

						}
					}

				}

				@Override
				public void onFailure(String data, int state) {
					// 数据发送失败
				}
			});
		}
	}

	/**
	 * 同步各角色的数据
	 * 
	 * @param roles
	 */
	public void syncRoleData(List<RoleInfo> roles) {
		if (roles == null || roles.size() == 0)
			return;
		long end = System.currentTimeMillis();
		// Start comes from the current time through TimeUtil.getSyncMonth; every role shares the
		// same window.
		long start = TimeUtil.getTimestamp(TimeUtil.getSyncMonth(TimeUtil.parseTimes(end)));
		for (RoleInfo role : roles) {
			syncRoleData(role, start, end);
		}
	}

	/**
	 * 同步多个角色的数据
	 * 
	 * @param roles
	 * @param start
	 */
	public void syncRoleData(List<RoleInfo> roles, long start, Long end) {
		if (roles == null || roles.size() == 0)
			return;
		for (RoleInfo role : roles) {
			syncRoleData(role, start, end);
		}
	}

	/**
	 * 同步某个角色的数据
	 * 
	 * @param role
	 * @param start
	 */
	public void syncRoleData(final RoleInfo role, final long start, final Long end) {
		ApiImpl impl = new ApiImpl(context);
		impl.getRoleData(role.getId(), 0, start, end);
		impl.setApiImplListener(new ApiImplListener() {
			@Override
			public void onSuccess(Object obj, Type type) {
				// The sync record is created or widened before any data is parsed; an existing one
				// changes only for an earlier start: stored 1000, new 500 gives start 500 and the
				// new end; new 2000 leaves it as is.
				SyncDataInfo syncDataInfo = mDataEngine.getSyncDataInfo(role.getId());
				if (syncDataInfo == null) {
					syncDataInfo = new SyncDataInfo();
					syncDataInfo.setAccount_id(role.getAccount_id());
					syncDataInfo.setRole_id(role.getId());
					syncDataInfo.setEnd(end);
					syncDataInfo.setStart(start);
					syncDataInfo.setLastsync(mDataEngine.getSyncLastSyncMin());
					mDataEngine.storeSyncDataInfo(syncDataInfo);
				} else {
					if (start < syncDataInfo.getStart()) {
						syncDataInfo.setEnd(end);
						syncDataInfo.setStart(start);
						mDataEngine.moditySyncDataInfo(syncDataInfo);
					}
				}

				if (obj == null) {
					return;
				}
				// Only profile responses are parsed; the four-argument overload stores another
				// sync record for this window and parses in the background with no completion
				// signal.
				if (type == JsonAccountProfileInfo.getType()) {
					JsonAccountProfileInfo rev = JsonAccountProfileInfo.gson(obj);
					JsonBusiness jsonBusiness = new JsonBusiness(context);
					jsonBusiness.onSyncRoleDataInfo(rev, role, start, end);
				}
			}

			@Override
			public void onFailure(String data, int state) {
				// 数据发送失败
			}
		});

	}

}
