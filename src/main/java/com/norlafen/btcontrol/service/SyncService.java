/*
 * Syncs role data on the IntentService worker thread for each start request, but only when an
 * account is logged in; otherwise the request does nothing.
 */
package com.norlafen.btcontrol.service;

import android.app.IntentService;
import android.content.Intent;

import com.norlafen.code.business.SyncBusiness;
import com.norlafen.code.engine.DataEngine;

/**
 * 后台同步服务
 */
public class SyncService extends IntentService {


    public SyncService() {
        // The name given here labels the worker thread.
        super("MyIntentService");
    }

    /**
     * 在onStartCommand方法执行时，多次启动SyncService，都是创建一个新的
     * intent.  IntentService 内部则通过消息处理者机制将其全部加入消息队列
     * 当Looper轮询到时，就会去执行onHandleIntent方法，在到达当前服务最后一个命令时自动销毁当前service.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if(DataEngine.getInstance(this).isAccountLogined()){
            SyncBusiness.getInstance(this).syncRoleData();//同步数据
        }

    }


}
