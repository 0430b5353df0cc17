/*
 * Uploads weight entries through ApiImpl and, when the server answers, copies server ids and
 * deletion flags back into the local role-data database. A shared instance is built lazily by init
 * from the application context. Both updateRoleData overloads lead into the list version, which
 * hands the list to ApiImpl and registers the listener that writes results back locally.
 */
package com.norlafen.code.util;

import android.content.Context;

import com.google.gson.Gson;
import com.norlafen.code.business.ApiImpl;
import com.norlafen.code.db.RoleDataDBUtil;
import com.norlafen.code.listener.ApiImplListener;
import com.norlafen.mode.WeightEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class DataLogic{
	
	protected Context context;
	private static DataLogic instance;
	private ApiImpl impl;

	public DataLogic(Context context) {
		this.context=context;
		impl=new ApiImpl(context);
	}
	

	/******************************************* single instance ***********************************************/
	
	public static DataLogic init(Context context){
		// Double-checked locking: the outer test skips the lock once the instance exists, and the
		// inner test stops two racing threads from each creating one. Later calls ignore their
		// context argument.
		if(instance == null){
			synchronized (DataLogic.class) {
				if(instance == null){
					instance = new DataLogic(context.getApplicationContext());
				}
			}
		}
		return instance;
	}
	
	
	/**数据同步
	 * @param entity 要上传的数据
	 */
	public void updateRoleData(WeightEntity entity) {
	
		ArrayList<WeightEntity> weights=new ArrayList<WeightEntity>();
		weights.add(entity);
		updateRoleData(weights);
	}
	/**数据同步
	 * @param weights 要上传的数据列表
	 */
	public void updateRoleData(ArrayList<WeightEntity> weights) {
		impl.updateRoleData(weights);
		impl.setApiImplListener(new ApiImplListener() {

			@Override
			public void onSuccess(Object obj, Type type) {
				if(obj !=null){
					Gson gson = new Gson();
					// Round-tripping obj through JSON turns whatever object the listener delivers
					// into typed WeightEntity values.
					WeightEntity[] entitys = gson.fromJson(gson.toJson(obj), WeightEntity[].class);
					if(entitys.length>0){
							LogUtil.i("DataLogic", "上传成功~~~~~~"+obj.toString());
							// Each returned entity is matched, by role id and weight
							// time.
							for(int i=0;i<entitys.length;i++){
							WeightEntity info = RoleDataDBUtil.getInstance(context).findRoleDataByRoleIdAndTime(entitys[i].getRole_id(),entitys[i].getWeight_time());
							// Server entries with no local row at that role id and time are
							// skipped.
							if(info != null){
								if(entitys[i].getInvalid() != null&&entitys[i].getInvalid().equals("t")){//说明此条数据无效
									info.setIsdelete(2);//把isdelete 设置为2标记为服务器已经删除了该条数据
								}
								info.setId(entitys[i].getId());//更新本地的id
								info.setRole_id(entitys[i].getRole_id());//修改role_id
								RoleDataDBUtil.getInstance(context).modifyRoleDataByTime(info);
							}
							}
					
					}
				}
			}

			@Override
			public void onFailure(String errorMsg, int errorId) {
			}
		});
		
	}
}
