/*
 * Shows the newest weight record of the selected role, or of the visitor role, as a list of index
 * items under a header with the role's avatar and name. On resume, initTop sets mCurRoleInfo and
 * fills the header. judgeSynch then decides whether a full data load must finish before
 * getCurRoleData reads the record into weightEntity and refrshWeightView rebuilds the list. Role
 * picks in the popup, activity results, adapter change callbacks and local broadcasts all re-run
 * the same initTop-then-getCurRoleData pair. A pull-to-refresh starts a sync, and its completion
 * broadcast stops SyncService and ends the refresh indicator.
 */
package com.norlafen.btcontrol.fragment.dynamic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.norlafen.btcontrol.HttpsBusiness;
import com.norlafen.btcontrol.R;
import com.norlafen.btcontrol.RegisterAndLoginTipDialog;
import com.norlafen.btcontrol.activity.family.NewRoleAddActivity;
import com.norlafen.btcontrol.activity.report.HandAddActivity;
import com.norlafen.btcontrol.activity.report.WeightMatchingActivity;
import com.norlafen.btcontrol.adapter.ReportDataAdapter;
import com.norlafen.btcontrol.fragment.LazyFragment;
import com.norlafen.btcontrol.logic.DataProcessor;
import com.norlafen.btcontrol.service.SyncService;
import com.norlafen.code.business.ImageBusiness;
import com.norlafen.code.business.SyncBusiness;
import com.norlafen.code.config.Constant;
import com.norlafen.code.db.RoleDBUtil;
import com.norlafen.code.db.RoleDataDBUtil;
import com.norlafen.code.db.WeightTmpDB;
import com.norlafen.code.engine.DataEngine;
import com.norlafen.code.listener.ApiImplListener;
import com.norlafen.code.listener.LoadDataCallback;
import com.norlafen.code.listener.OnChangedListener;
import com.norlafen.code.util.CustomToast;
import com.norlafen.code.util.LanguageUIUtil;
import com.norlafen.code.util.LogUtil;
import com.norlafen.code.util.ScreenUtils;
import com.norlafen.mode.RoleInfo;
import com.norlafen.mode.WeightEntity;
import com.norlafen.view.CircleImageView;
import com.norlafen.view.dialog.RoleListPop;
import com.norlafen.view.dialog.ShareDialog;
import com.norlafen.view.text.CustomTextView;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * @description: 数据界面
 */
public class DynamicFragment extends LazyFragment implements View.OnClickListener, ApiImplListener {

    private static final String TAG = "DynamicFragment";

    private ViewHolder mViewHolder;

    private HttpsBusiness mApi;

    /**
     * Local broadcast action handled by UpdataReceiver; it refreshes the view when data is loaded,
     * stops SyncService and ends the swipe refresh.
     */
    private static final String UPDATE_DATA_FNISH = "UPDATE_DATA_FNISH";

    /**
     * Action name whose string value differs from the constant name; on receipt only the visitor
     * avatar is redrawn.
     */
    public static final String CHANGE_VISTOR = "CUR_VISTOR";

    /**
     * Action that makes UpdataReceiver re-run initTop and getCurRoleData.
     */
    public static final String DELETE_DATA = "DELETE_DATA";

    /**
     * Set by initTop from either the visitor role or the account's current role; read by
     * getDataMap, the adapter, the claim count and the click handlers.
     */
    private RoleInfo mCurRoleInfo; // 当前角色

    /**
     * Newest record on show; null makes the guide view visible and makes getDataMap return null.
     */
    private WeightEntity weightEntity;

    private DataEngine mDataEngine;

    private RoleDataDBUtil mRoleDataDBUtil;

    private RoleListPop roleListPop;

    private LocalBroadcastManager localBroadcastManager;

    private UpdataReceiver updataReceiver;

    private LinearLayout claimLayout;

    private ImageView claimClose;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Time in milliseconds of the last pull that started a sync; it starts at 0, so the first pull
     * always syncs.
     */
    long currTime;
    private LinearLayout guideViewLl;

    /**
     * Sent after switching to an account role; initBroadcast does not add this action, so this
     * fragment does not receive it.
     */
    private static final String ROLE_CHANGE = "ROLE_CHANGE";  //角色切换广播action

    /**
     * Value put under the "REQUST" extra when NewRoleAddActivity is opened from the role popup's
     * add entry.
     */
    private static final String MAIN_ADD = "MAIN_ADD"; //主界面添加角色标识；

    /**
     * onActivityResult calls roleChange only for this code together with RESULT_OK.
     */
    private static final int ROLE_ADD_REQUEST = 14;

    /**
     * Request code used when the add icon opens HandAddActivity from this fragment.
     */
    private static final int MANUAL_ADD_REQUEST = 12;
    private ReportDataAdapter dataAdapter;

    /**
     * Item list built by getDataMap and handed to the adapter; it may be null.
     */
    private List<Map<String, Object>> dataMap;
    public static final int FLAG_ADD = 1000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mParentView must be set before initView, because every lookup there goes through it.
        mParentView = inflater.inflate(R.layout.fragment_dynamic, container, false);
        initView();
        return mParentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // initTop runs first because getCurRoleData and getDataMap read the mCurRoleInfo it sets.
        initTop();
        judgeSynch();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each onCreateView registers a new receiver in initView, so each view destruction
        // unregisters it.
        if (localBroadcastManager != null && updataReceiver != null) {
            localBroadcastManager.unregisterReceiver(updataReceiver);
        }
    }

    /**
     * 数据同步相关
     */
    private void judgeSynch() {
        // If account data is not loaded yet and this is not a new registration, a full load runs
        // first and getCurRoleData follows only on success. A failure is only logged, so the list
        // stays as it was. Every other case shows data at once.
        if (!DataEngine.getInstance(getActivity()).isCurrentAccountDataLoaded()) {//当前账号没有完成首次登陆数据加载,Constant.isnew != 1,说明不是新注册
            if (Constant.isnew !=1) {
                DataProcessor.InitLoadData initLoadData = new DataProcessor.InitLoadData(getActivity());
                initLoadData.loadData(new LoadDataCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        LogUtil.i(TAG,"++++全量数据同步完成+++");
                        getCurRoleData();
                    }

                    @Override
                    public void onFailure(String msg, int type) {
                        LogUtil.i(TAG,"++onFailure++msg+++"+msg);
                    }
                });
            } else {//新注册不需要数据同步，第一次进来都是空数据
                getCurRoleData();
            }
        } else {//数据同步完成
            getCurRoleData();
        }
    }

    /**
     * @Description : 角色对应数据展示刷新，添加/切换角色，补称等操作后调用
     */
    private void getCurRoleData() {
        // Visitor mode is stored under the key "CUR_IS_VISTOR" with the value "visitor"; setting
        // it to "" leaves visitor mode.
        if (mDataEngine.getVisitor("CUR_IS_VISTOR").equals("visitor")) {
            //游客数据
            weightEntity = DataEngine.getInstance(getActivity()).getVisitorWeight();
            if (weightEntity == null) {
                guideViewLl.setVisibility(View.VISIBLE);
            } else {
                guideViewLl.setVisibility(View.GONE);
            }
            refrshWeightView();
        } else {
            if (isAdded()) {
                // Account data is read 500 ms later on the handler of the calling thread.
                // isAdded() is checked when the task is posted and again, with the view, when it runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded() || getView() == null) {
                            return;
                        }
                        // The role is read when the task runs, so a role switch within the 500 ms
                        // is what gets looked up.
                        weightEntity = RoleDataDBUtil.getInstance(getActivity()).findLastRoleDataByRoleId(mCurRoleInfo);
                        if (weightEntity == null) {
                            guideViewLl.setVisibility(View.VISIBLE);
                        } else {
                            guideViewLl.setVisibility(View.GONE);
                        }
                        refrshWeightView();
                    }
                },500);
            }
        }
    }

    /**
     * 获取称重展示数据列表，并设置
     */
    private void refrshWeightView() {
        // getDataMap gives null when the role or record is missing, and the adapter then receives
        // null.
        dataMap = getDataMap();
        // Every refresh builds a new layout manager and a new adapter instead of updating the
        // existing ones.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        mViewHolder.indexLv.setLayoutManager(layoutManager);
        //计算高于，低于以及达标的项目
        int daBiao = 0;
        int buDaBiao = 0;
        int nuBiao = 0;
        // Each item's "isDabiao" value of 1 counts into daBiao, 0 into buDaBiao, and anything else
        // into nuBiao. For example, the values 1, 1, 0, 2 give 2, 1 and 1.
        if (dataMap != null) {
            for (int i = 0; i < dataMap.size(); i++) {
                int isDabiao = (int) dataMap.get(i).get("isDabiao");
                if(isDabiao==1) {
                    //达标
                    daBiao++;
                } else if (isDabiao==0) {
                    //未达标
                    buDaBiao++;
                } else {
                    nuBiao++;
                }
            }
            LogUtil.i(TAG, "daBiao:" + daBiao);
            LogUtil.i(TAG, "buDabiao:" + buDaBiao);
            LogUtil.i(TAG, "nuBiao:" + nuBiao);
        }
        // Only buDaBiao and daBiao are passed to the adapter; nuBiao is used only in the log.
        dataAdapter = new ReportDataAdapter(getActivity(), dataMap, weightEntity, mCurRoleInfo,
                new OnChangedListener() {
                    @Override
                    public void OnChanged(View v, int position) {
                        //角色数据更新后的刷新
                        initTop(); //角色头像信息刷新，头像和姓名
                        getCurRoleData(); //数据刷新
                    }
                }, new endPostion(), buDaBiao, daBiao);
        mViewHolder.indexLv.setAdapter(dataAdapter);
    }

    /**
     * Both a role and a record are needed, because onRoleDateItem builds the items from the pair.
     */
    public List<Map<String, Object>> getDataMap() {
        if (mCurRoleInfo != null && weightEntity != null) {
            return mDataEngine.onRoleDateItem(weightEntity, mCurRoleInfo);
        }
        return null;
    }

    /**
     * 返回数据刷新
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result for ROLE_ADD_REQUEST is acted on; every other result, including
        // MANUAL_ADD_REQUEST, passes through unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ROLE_ADD_REQUEST) {
                //添加角色返回
                LogUtil.i(TAG, "++ROLE_ADD_REQUEST+++");
                roleChange();
            }
        }
    }

    private void initView() {
        mViewHolder = new ViewHolder();
        mViewHolder.userLogo = mParentView.findViewById(R.id.headImg);
        mViewHolder.userName = mParentView.findViewById(R.id.dateText);
        mViewHolder.titleLl = mParentView.findViewById(R.id.titleLayout);
        mViewHolder.indexLv = mParentView.findViewById(R.id.index_lv);
        mViewHolder.shareIcon = (ImageView) mParentView.findViewById(R.id.shareIcon);
        mViewHolder.addIcon = (ImageView) mParentView.findViewById(R.id.addIcon);
        // isArOrIw picks the _ar variants of the claim banner and its close button; either pair
        // fills the same fields that initTop later uses.
        if (LanguageUIUtil.getInstance(getActivity()).isArOrIw()) {
            claimLayout = mParentView.findViewById(R.id.claimLayout_ar);
            claimClose = mParentView.findViewById(R.id.claimClose_ar);
        } else {
            claimLayout = mParentView.findViewById(R.id.claimLayout);
            claimClose = mParentView.findViewById(R.id.claimClose);
        }
        swipeRefreshLayout = (SwipeRefreshLayout) mParentView.findViewById(R.id.swipe);
        guideViewLl = mParentView.findViewById(R.id.vis_guide_ll);
        // The top padding equals the status bar height, so the title sits below it; the bottom
        // padding is 6 px.
        mViewHolder.titleLl.setPadding(0, ScreenUtils.getStatusBarHeight(getActivity()), 0, 6);
        mViewHolder.shareIcon.setOnClickListener(this);
        mViewHolder.addIcon.setOnClickListener(this);
        mViewHolder.userLogo.setOnClickListener(this);
        mViewHolder.userName.setOnClickListener(this);
        // HttpsBusiness reports back through this fragment's onSuccess and onFailure.
        mApi = new HttpsBusiness(getContext());
        mApi.setApiImplListener(this);
        mDataEngine = DataEngine.getInstance(getContext());
        mRoleDataDBUtil = RoleDataDBUtil.getInstance(getContext());
        initBroadcast();
        initSwipeLayout();
    }

    private void initSwipeLayout() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LogUtil.i(TAG,"++onRefresh()+++");
                // Integer division truncates. Pulls 5999 ms apart give 5, so the indicator stops
                // with no sync. Pulls 7000 ms apart give 7, so a sync starts and currTime moves
                // forward.
                long endTime = System.currentTimeMillis();
                long time = (endTime - currTime) / 1000;
                if (time < 6) {
                    swipeRefreshLayout.setRefreshing(false);
                } else {
                    currTime = endTime;
                    // The indicator keeps spinning until UPDATE_DATA_FNISH arrives and
                    // UpdataReceiver clears it.
                    SyncBusiness.getInstance(getActivity()).syncRefreshRoleDatas();
                }
            }
        });
    }

    private void initBroadcast() {
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UPDATE_DATA_FNISH);
        intentFilter.addAction(CHANGE_VISTOR);
        intentFilter.addAction(DELETE_DATA);
        // A literal action with no constant; it triggers the same refresh as DELETE_DATA.
        intentFilter.addAction("UNIT_CHANGE");
        updataReceiver = new UpdataReceiver();
        localBroadcastManager.registerReceiver(updataReceiver, intentFilter);
    }

    public void initTop() {
        // A visitor's avatar is chosen by whether getSex equals "女", and the name is always the
        // fixed visitor string.
        if (mDataEngine.getVisitor("CUR_IS_VISTOR").equals("visitor")) {
            mCurRoleInfo = mDataEngine.getVisitorCurRole();
            if (mCurRoleInfo.getSex().equals("女")) {
                new ImageBusiness(getActivity()).setIcon(mViewHolder.userLogo, "", R.mipmap.vis_woman);
            } else {
                new ImageBusiness(getActivity()).setIcon(mViewHolder.userLogo, "", R.mipmap.vis_man);
            }
            mViewHolder.userName.setText(getString(R.string.visitor));
        } else {
            mCurRoleInfo = mDataEngine.getCurRole();
            ImageBusiness imageBusiness = new ImageBusiness(getActivity());
            imageBusiness.setIcon(mViewHolder.userLogo, mCurRoleInfo.getIcon_image_path(), R.mipmap.default_head_image);
            mViewHolder.userName.setText(mCurRoleInfo.getNickname());
        }
        // A WeightTmpDB count above zero for the role's account shows the claim banner; zero hides
        // it.
        int count = WeightTmpDB.getInstance(getActivity()).getCount(mCurRoleInfo.getAccount_id());
        if (count > 0) {
            claimLayout.setVisibility(View.VISIBLE);
        } else {
            claimLayout.setVisibility(View.GONE);
        }
        // Both listeners are attached again on each initTop call, replacing the previous ones.
        claimLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WeightMatchingActivity.class);
                // The activity starts the screen here, so the result goes to the activity's
                // onActivityResult, not this fragment's.
                getActivity().startActivityForResult(intent, Constant.REQUEST_CODE_MATCHING_ACTIVITY);
            }
        });
        claimClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The banner is hidden only until the next initTop, which resets it from the
                // count.
                claimLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == mViewHolder.userLogo) { //展示切换角色弹出框
            showRolePop();
        } else if (view == mViewHolder.userName) {
            Intent intent = new Intent(getContext(), NewRoleAddActivity.class);
            // The current role goes under "REQUST_MSG", and the screen is started without waiting
            // for a result.
            intent.putExtra("REQUST_MSG", mCurRoleInfo);
            getContext().startActivity(intent);
        } else if (view == mViewHolder.shareIcon) {
            // Sharing needs a logged-in account; otherwise the register-and-login tip dialog
            // opens.
            if (mDataEngine.isAccountLogined()) {
                ShareDialog shareDialog = new ShareDialog(getContext());
                shareDialog.seOnChangedListener(new OnChangedListener() {
                    @Override
                    public void OnChanged(View v, int position) {
                        // The position picked in the share dialog is passed straight to
                        // mApi.onShare.
                        mApi.onShare(getActivity(), position, null);
                    }
                });
                shareDialog.showAtLocation(swipeRefreshLayout, Gravity.BOTTOM, 0, 0);
            } else {
                RegisterAndLoginTipDialog loginTipDialog = new RegisterAndLoginTipDialog(getActivity(),
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                loginTipDialog.showDialog();
            }
        } else if (view == mViewHolder.addIcon) {
            Intent addIntent = new Intent(getActivity(), HandAddActivity.class);
            // Started from the fragment, so the result comes back to this fragment's
            // onActivityResult.
            startActivityForResult(addIntent, MANUAL_ADD_REQUEST);
        }
    }

    public void showRolePop() {
        List<RoleInfo> roleAllList = mDataEngine.findRoleALL();
        roleListPop = new RoleListPop(getActivity(), roleAllList);
        roleListPop.setRoleCheckImp(new RoleListPop.RoleCheckImp() {
            @Override
            public void checkRoleResult(RoleInfo roleInfo) {
                // The visitor flag is cleared before either branch, so even choosing add leaves
                // visitor mode.
                mDataEngine.setVisitor("CUR_IS_VISTOR", "");
                if (roleInfo == null) { //添加角色标识
                    int count = RoleDBUtil.getInstance(getActivity()).getRoleCount(mCurRoleInfo.getAccount_id());
                    // An account holds at most 8 roles; with a count of 8 or more, a toast is
                    // shown instead of the add screen.
                    if (count >= 8) {
                        CustomToast.showToast(getContext(), getString(R.string.myselfNoAdd), Toast.LENGTH_SHORT);
                    } else {
                        Intent sendIntent = new Intent(getActivity(), NewRoleAddActivity.class);
                        sendIntent.putExtra("REQUST", MAIN_ADD);
                        startActivity(sendIntent);
                    }
                } else { //切换角色
                    mDataEngine.setRole(roleInfo);
                    roleChange();
                    // The broadcast goes out after this fragment has already redrawn through
                    // roleChange.
                    Intent sendBroadIntent = new Intent();
                    sendBroadIntent.setAction(ROLE_CHANGE);
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(sendBroadIntent);
                }
            }

            @Override
            public void visitorRoleResult() { //游客角色切换
                // Visitor mode starts with a fresh role and an empty record, which the following
                // initTop and getCurRoleData then read.
                mDataEngine.setVisitor("CUR_IS_VISTOR", "visitor");
                mDataEngine.setVisitorRole(new RoleInfo());
                mDataEngine.setVisitorWeight(new WeightEntity());
                roleChange();
            }
        });
        roleListPop.showPop(mViewHolder.userLogo);
    }

    /**
     * initTop must come before getCurRoleData so that the data lookup uses the newly chosen role.
     */
    private void roleChange() {
        initTop();
        getCurRoleData();
    }

    @Override
    public void onSuccess(Object obj, Type type) {
        // The response is converted back to JSON with Gson and parsed as a WeightEntity array, and
        // only the first element is used. A local record with the same role id and weight time
        // takes the server id and role id and is saved by time. An empty array or no match changes
        // nothing.
        if (obj == null) {
            return;
        }
        Gson gson = new Gson();
        String jsonString = gson.toJson(obj);

        WeightEntity[] array = gson.fromJson(jsonString, WeightEntity[].class);
        if (array.length > 0) {
            WeightEntity entity = mRoleDataDBUtil.findRoleDataByRoleIdAndTime(array[0].getRole_id(), array[0].getWeight_time());
            if (entity != null) {
                entity.setId(array[0].getId());
                entity.setRole_id(array[0].getRole_id());
                mRoleDataDBUtil.modifyRoleDataByTime(entity);
            }
        }

    }

    /**
     * Failures are ignored, so local records keep their current ids.
     */
    @Override
    public void onFailure(String msg, int type) {

    }

    /**
     * Holds the header views and the list, looked up once in initView.
     */
    private class ViewHolder {
        CircleImageView userLogo;
        CustomTextView userName;
        LinearLayout titleLl;
        RecyclerView indexLv;

        ImageView shareIcon;
        ImageView addIcon;
    }

    private class UpdataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(UPDATE_DATA_FNISH)) {
                // The view is refreshed only when the load is complete and the fragment is
                // attached, but the service stop and the end of the refresh happen either way.
                if (DataEngine.getInstance(getActivity()).isCurrentAccountDataLoaded() && isAdded()) {
                    initTop();
                    getCurRoleData();
                }
                if (getActivity() != null) {
                    try {
                        Intent stopIntent = new Intent(getActivity(), SyncService.class);
                        // Any exception from stopService is caught and printed, so the refresh
                        // indicator below is still cleared.
                        getActivity().stopService(stopIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                swipeRefreshLayout.setRefreshing(false);
            } else if (intent.getAction().equals(CHANGE_VISTOR)) {
                // Only the visitor avatar is updated; the name and the list are left as they are.
                if (mDataEngine.getVisitor("CUR_IS_VISTOR").equals("visitor")) {
                    mCurRoleInfo = mDataEngine.getVisitorCurRole();
                    if (mCurRoleInfo.getSex().equals("女")) {
                        new ImageBusiness(getActivity()).setIcon(mViewHolder.userLogo, "", R.mipmap.vis_woman);
                    } else {
                        new ImageBusiness(getActivity()).setIcon(mViewHolder.userLogo, "", R.mipmap.vis_man);
                    }
                }
            } else if (intent.getAction().equals(DELETE_DATA)) {
                initTop();
                getCurRoleData();
            } else if (intent.getAction().equals("UNIT_CHANGE")) {
                initTop();
                getCurRoleData();
            }
        }
    }

    /**
     * On an item click, the list scrolls to that position and every item is redrawn.
     */
    public class endPostion implements ReportDataAdapter.OnItemClickListener {
        @Override
        public void onItemClick(int position) {
            mViewHolder.indexLv.smoothScrollToPosition(position);
            dataAdapter.notifyDataSetChanged();
        }
    }
}
