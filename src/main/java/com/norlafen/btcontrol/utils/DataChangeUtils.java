/*
 * Changes weight records locally and then tells the rest of the app through a local broadcast that
 * carries only an action string. deleteWeight updates the stored record and asks the server to
 * delete it. addWeight can also push the record to Google Fit or Fitbit, then stores it and
 * refreshes the derived data.
 */
package com.norlafen.btcontrol.utils;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norlafen.code.business.ApiImpl;
import com.norlafen.code.business.NewGoogleFit;
import com.norlafen.code.db.RoleDataDBUtil;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.listener.ApiImplListener;
import com.norlafen.code.util.DataLogic;
import com.norlafen.code.util.PrefsUtil;
import com.norlafen.mode.RoleInfo;
import com.norlafen.mode.WeightEntity;

import java.lang.reflect.Type;

public class DataChangeUtils {
    /**
     * 删除数据
     * @param context
     * @param weight
     */
    public static void deleteWeight(Context context, WeightEntity weight) {
        //修改roleData数据
        WeightEntity roleData = RoleDataDBUtil.getInstance(context).
                findRoleDataByRoleIdAndTime(weight.getRole_id(), weight.getWeight_time());
        // When there is no local record for that role and time, nothing is sent to the server and
        // no broadcast goes out.
        if (roleData == null) return;
        // A record with id 0 is removed from the database; a record with any other id is kept and
        // its delete flag is set to 1.
        if (roleData.getId() == 0) {
            RoleDataDBUtil.getInstance(context).removeRoleData(roleData.getRole_id(), roleData.getWeight_time());
        } else {
            roleData.setIsdelete(1);
            RoleDataDBUtil.getInstance(context).modifyRoleDataByTime(roleData);
        }
        //通知服务器删除该数据
        ApiImpl mApiImpl = new ApiImpl(context);
        // The server call gets the id exactly as read, including 0, and the empty listener ignores
        // its result.
        mApiImpl.deleteRoleData(new long[]{roleData.getId()});
        mApiImpl.setApiImplListener(new ApiImplListener() {
            @Override
            public void onSuccess(Object t, Type type) {
            }

            @Override
            public void onFailure(String msg, int biz) {
            }
        });
        //更新图表等数据
        sendChangeBroadcast(context, "DELETE_DATA");
    }

    /**
     * 发送本地数据变化广播
     * @param mediator
     * @param action
     */
    public static void sendChangeBroadcast(Context mediator, String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        // LocalBroadcastManager only reaches receivers registered in this process.
        LocalBroadcastManager.getInstance(mediator)
                .sendBroadcast(intent);
    }

    /**
     * 添加数据
     * @param context
     * @param weightEntity
     * @param roleInfo
     */
    public static void addWeight(FragmentActivity context, WeightEntity weightEntity, RoleInfo roleInfo, NewGoogleFit newGoogleFit){
        DataEngine mDataEngine = DataEngine.getInstance(context);
        // External uploads happen only for the main role of a logged-in account; Google Fit also
        // needs a non-null, enabled helper, and Fitbit needs state value 2.
        if(roleInfo.getId() == mDataEngine.getMainRole().getId() && mDataEngine.isAccountLogined()){
            if(null!=newGoogleFit&&newGoogleFit.isGoogleFitEnable()){
                newGoogleFit.buildFitnessBody(weightEntity);
            }

            //判断fitbit状态
            if(PrefsUtil.getInstance(context).getFitBitState()==2){
                Util.uploadDataToFitBit(weightEntity,context);
            }
        }
        // The role and data are set in DataEngine and stored, then DataLogic is updated, and only
        // after that does ADD_DATA go out.
        mDataEngine.setRole(roleInfo);
        mDataEngine.setRoleData(weightEntity);
        //存储数据
        mDataEngine.storeRoleData(weightEntity);
        DataLogic.init(context).updateRoleData(weightEntity);
        //更新图表等数据
        DataChangeUtils.sendChangeBroadcast(context,"ADD_DATA" );
    }

}
