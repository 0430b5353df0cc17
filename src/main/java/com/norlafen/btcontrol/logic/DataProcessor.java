/*
 * Runs the first data load for every role while showing a progress dialog. loadData shows the
 * dialog and, on a worker thread, reads all roles and starts one getRoleData request per role
 * covering time 1 to now. Each role finishes through finishOne: after a null reply, after a
 * failure, or when getHandler receives a message with what equal to 1. finishOne runs on the main
 * thread, updates the percent, and once every role is done records the main role id and reports
 * success; with any error recorded it dismisses the dialog and reports failure.
 */
package com.norlafen.btcontrol.logic;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norlafen.btlib.util.ThreadUtil;
import com.norlafen.code.business.ApiImpl;
import com.norlafen.code.business.JsonBusiness;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.listener.ApiImplListener;
import com.norlafen.code.listener.LoadDataCallback;
import com.norlafen.mode.RoleInfo;
import com.norlafen.mode.SyncDataInfo;
import com.norlafen.mode.json.JsonAccountProfileInfo;
import com.norlafen.view.dialog.InitDataDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DataProcessor {

    /**
     * Its counters are never reset, so each load run needs a new instance.
     */
    public static class InitLoadData{
        private static final String TAG = "InitLoadData";

        private Activity mActivity;

        /**
         * totalCount is set once from the role count; finished is only changed inside the runnable
         * finishOne posts to the main looper.
         */
        private int totalCount = 0;
        private int finished = 0;
        private int errorCount = 0;
        private Handler handler;

        private DataEngine dataEngine;
        private InitDataDialog mDialog;
        private LoadDataCallback mCallback;



        public InitLoadData(Activity context) {
            this.mActivity = context;
            handler = new Handler(Looper.getMainLooper());
        }

        /**
         * Must be called on the main thread, because it builds and shows a dialog.
         */
        public void loadData(LoadDataCallback loadDataCallback) {
            mCallback = loadDataCallback;


            mDialog = new InitDataDialog(mActivity);
            mDialog.setPercent(0);
            mDialog.show();

            ThreadUtil.executeThread(new Runnable() {
                @Override
                public void run() {
                    // dataEngine is assigned here before any request starts, and the listeners and
                    // finishOne read it later.
                    dataEngine = DataEngine.getInstance(mActivity);
                    ArrayList<RoleInfo> role = dataEngine.findRoleALL();

                    final long end = System.currentTimeMillis();
                    // A start of 1 ms after the epoch makes the range cover all stored history up
                    // to now.
                    final long start = 1;

                    syncRoleData(role, start, end);
                }
            });


        }

        public void syncRoleData(List<RoleInfo> roles, final long start, final Long end) {
            // With no roles this returns without calling the callback or dismissing the dialog.
            if (roles == null || roles.size() == 0) {
                return;
            }
            totalCount = roles.size();

            for (int i = 0; i < roles.size(); i++) {
                syncRoleData(roles.get(i), start, end);
            }
        }

        public void syncRoleData(final RoleInfo role, final long start, final Long end) {
            ApiImpl apiImpl = new ApiImpl(mActivity);
            apiImpl.setApiImplListener(new ApiImplListener() {
                @Override
                public void onSuccess(Object obj, Type type) {
                    // The sync record is stored or widened before obj is checked, so it is written
                    // even when the reply is null.
                    SyncDataInfo info = dataEngine
                            .getSyncDataInfo(role.getId());
                    if (info == null) {
                        info = new SyncDataInfo();
                        info.setAccount_id(role.getAccount_id());
                        info.setRole_id(role.getId());
                        info.setEnd(end);
                        info.setStart(start);
                        info.setLastsync(dataEngine.getSyncLastSyncMin());
                        dataEngine.storeSyncDataInfo(info);
                    } else {
                        // An existing record is widened only when this start is earlier; with
                        // start 1, any stored start above 1 is replaced together with its end.
                        if (start < info.getStart()) {
                            info.setEnd(end);
                            info.setStart(start);
                            dataEngine.moditySyncDataInfo(info);
                        }
                    }

                    if (obj == null) {
                        finishOne();
                        return;
                    }
                    // Only this reply type is processed; getHandler is passed so a message with
                    // what 1 can count this role as finished.
                    if (type == JsonAccountProfileInfo.getType()) {
                        JsonAccountProfileInfo vo = JsonAccountProfileInfo.gson(obj);
                        final JsonBusiness business = new JsonBusiness(mActivity);
                        business.onSyncRoleDataInfo(vo, role, start,
                                end, mActivity, getHandler);

                    }
                }

                @Override
                public void onFailure(String errorMessage, int errorCode) {
                    errorCount++;
                    finishOne();
                }
            });
            apiImpl.getRoleData(role.getId(), 0, start, end);

        }

        /**
         * The no-argument Handler binds to the looper of the thread that constructs this
         * InitLoadData.
         */
        private Handler getHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    finishOne();
                }
            }
        };

        /**
         * Posting to the main-looper handler keeps the counters and the dialog on one thread
         * whatever thread the completion came from.
         */
        private void finishOne() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (errorCount > 0) {
                        mDialog.dismiss();
                        mCallback.onFailure("", 0);
                        return;
                    }
                    finished++;
                    // Example: with 3 roles, the second completion gives 2 / 3.0 * 100 = 66.67,
                    // truncated to 66.
                    int percent = (int) (finished / (float) totalCount * 100);
                    if (finished < totalCount) {
                        mDialog.setPercent(percent);
                    } else {
                        mDialog.setPercent(100);
                        // The main role's id is stored as a string as the load-finished accounts
                        // value.
                        long accountId = dataEngine
                                .getMainRole().getId();

                        long accounts = accountId;
                        dataEngine
                                .setLoadFinishedAccounts("" + accounts);

                        mCallback.onSuccess("Success");

                        mDialog.dismiss();
                    }
                }
            });
        }
    }
}
