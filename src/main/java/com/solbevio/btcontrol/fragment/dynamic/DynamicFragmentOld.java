/*
 * Shows the current role's latest weight record as a scrolling list, under a header with the
 * role's avatar, name, share and manual-add buttons. onCreateView runs initView to wire the views,
 * the API helper, the DataEngine and a local broadcast receiver. Each onResume runs initTop, which
 * picks the current role (visitor or account role) and fills the header and claim banner, and then
 * judgeSynch, which loads the full account data if needed before getCurRoleData reads the newest
 * record and refrshWeightView rebuilds the adapter. mCurRoleInfo and weightEntity are shared
 * state, so initTop must run before getCurRoleData. Pull-to-refresh starts a sync, and the
 * "UPDATE_DATA_FNISH" broadcast repeats the header and data refresh.
 */
package com.solbevio.btcontrol.fragment.dynamic;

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

import com.solbevio.btcontrol.HttpsBusiness;
import com.solbevio.btcontrol.R;
import com.solbevio.btcontrol.RegisterAndLoginTipDialog;
import com.solbevio.btcontrol.activity.MainActivity;
import com.solbevio.btcontrol.activity.family.RoleAddActivity;
import com.solbevio.btcontrol.activity.family.RoleUpdateActivity;
import com.solbevio.btcontrol.activity.report.HandAddActivity;
import com.solbevio.btcontrol.activity.report.WeightMatchingActivity;
import com.solbevio.btcontrol.adapter.ReportDataAdapter;
import com.solbevio.btcontrol.fragment.LazyFragment;
import com.solbevio.btcontrol.logic.DataProcessor;
import com.solbevio.btcontrol.service.SyncService;
import com.solbevio.code.business.ImageBusiness;
import com.solbevio.code.business.SyncBusiness;
import com.solbevio.code.config.Constant;
import com.solbevio.code.db.RoleDBUtil;
import com.solbevio.code.db.RoleDataDBUtil;
import com.solbevio.code.db.WeightTmpDB;
import com.solbevio.code.engine.DataEngine;
import com.solbevio.code.listener.ApiImplListener;
import com.solbevio.code.listener.LoadDataCallback;
import com.solbevio.code.listener.OnChangedListener;
import com.solbevio.code.util.CustomToast;
import com.solbevio.code.util.LanguageUIUtil;
import com.solbevio.code.util.LogUtil;
import com.solbevio.code.util.ScreenUtils;
import com.solbevio.mode.RoleInfo;
import com.solbevio.mode.WeightEntity;
import com.solbevio.view.CircleImageView;
import com.solbevio.view.dialog.RoleListPop;
import com.solbevio.view.dialog.ShareDialog;
import com.solbevio.view.text.CustomTextView;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * Acts as click handler for the header views and as the ApiImplListener of mApi, so server results
 * for that helper arrive in onSuccess and onFailure below.
 */
public class DynamicFragmentOld extends LazyFragment implements View.OnClickListener, ApiImplListener {

    private static final String TAG = DynamicFragmentOld.class.getSimpleName();

    public static final int FLAG_ADD = 1000;

    private HttpsBusiness mApi;
    private RoleDataDBUtil mRoleDataDBUtil;
    /**
     * Set by initTop on every call and read by getCurRoleData, getDataMap, the adapter and the
     * click handlers, so it must be filled before any of them runs.
     */
    private RoleInfo mCurRoleInfo;
    private ViewHolder mViewHolder;
    private DataEngine mDataEngine;
    private static final int MANUAL_ADD_REQUEST = 12;//补录
    private LinearLayout claimLayout ;
    private ImageView claimClose ;
    private SwipeRefreshLayout swipeRefreshLayout ;
    private LocalBroadcastManager localBroadcastManager ;
    private UpdataReceiver updataReceiver ;
    private RoleListPop roleListPop ;
    /**
     * Rows built from weightEntity and mCurRoleInfo; null when either is missing.
     */
    private List<Map<String,Object>> dataMap ;

    /**
     * Latest record of the current account role, or the stored visitor weight in visitor mode; may
     * be null for a role with no records.
     */
    private WeightEntity weightEntity ;

    private static final String MAIN_ADD = "MAIN_ADD" ;
    private static final String ROLE_CHANGE = "ROLE_CHANGE";
    private static final int ROLE_ADD_REQUEST = 14 ;
    /**
     * Made visible whenever there is no usable record or profile, and hidden otherwise.
     */
    private LinearLayout guideViewLl;

    private ReportDataAdapter dataAdapter ;
    public DynamicFragmentOld() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must be hosted by MainActivity, since this cast throws ClassCastException
        // otherwise.
        mParentView = inflater.inflate(R.layout.fragment_dynamic_old, container, false);
        instance = (MainActivity) getActivity();
        // Runs before returning because it needs both mParentView and instance set above.
        initView();
        return mParentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The role is re-read on each resume, so changes made in other screens reach the header;
        // it comes before judgeSynch because the data step reads mCurRoleInfo.
        initTop();
        judgeSynch() ;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in initView, which runs once per view creation.
        if (localBroadcastManager != null && updataReceiver != null) {
            localBroadcastManager.unregisterReceiver(updataReceiver);
        }
        super.onDestroyView();
    }

    /**
     * Starts at 0, so the first pull-to-refresh always passes the six-second check.
     */
    long currTime ;//上次下拉同步的时间，6秒内不重复同步
    /**
     * Reads the role data at once when the account data is loaded or Constant.isnew is 1.
     * Otherwise it first runs the full load, and on failure it only logs, leaving the view
     * unrefreshed until the next trigger.
     */
    private void judgeSynch(){
        //判断账号数据是否加载完
        if (!DataEngine.getInstance(getActivity()).isCurrentAccountDataLoaded()){
            if (Constant.isnew != 1){
                //非新用户以及账号交换后第一次进入首页
                new DataProcessor.InitLoadData(getActivity()).loadData(new LoadDataCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        LogUtil.i(TAG,"++++全量数据同步完成+++") ;
                        getCurRoleData();
                    }

                    @Override
                    public void onFailure(String msg, int code) {
                        LogUtil.i(TAG,"++onFailure++msg+++"+msg) ;
                    }
                }) ;
            }else{
                getCurRoleData();
            }
        }else{
            getCurRoleData();
        }
    }

    /**
     * The visitor path fills the view synchronously. The account path reads the database after a
     * 500 ms delay on a Handler bound to the calling thread, which is the main thread when called
     * from the lifecycle or the receiver.
     */
    private void getCurRoleData() {
        if (mDataEngine.getVisitor("CUR_IS_VISTOR").equals("visitor")){
            weightEntity = DataEngine.getInstance(getActivity()).getVisitorWeight() ;
            // A weight of 0.0 or -1.0 counts as no measurement, so the guide layout is shown.
            if (weightEntity.getWeight() == 0.0f || weightEntity.getWeight() == -1.0f) {
                guideViewLl.setVisibility(View.VISIBLE);
            }else {
                guideViewLl.setVisibility(View.GONE);
            }
            refrshWeightView();
        }else{
            if (isAdded()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //取本地该用户最新的数据刷新界面，没有数据则显示引导布局
                        weightEntity = RoleDataDBUtil.getInstance(getActivity())
                                .findLastRoleDataByRoleId(mCurRoleInfo);
                        if (weightEntity == null) {
                            guideViewLl.setVisibility(View.VISIBLE);
                        } else {
                            if (mCurRoleInfo.getNickname().equals("0")) {//表明没有去引导页面生成资料
                                guideViewLl.setVisibility(View.VISIBLE);
                            } else {
                                guideViewLl.setVisibility(View.GONE);
                            }
                        }
                        // Runs even when weightEntity is null; getDataMap then returns null and
                        // the adapter receives a null list.
                        refrshWeightView();
                    }
                }, 500);
            }
        }
    }

    private void refrshWeightView() {
        // Builds a new layout manager and adapter on every call instead of updating the old ones.
        dataMap = getDataMap() ;
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false) ;
        mViewHolder.indexLv.setLayoutManager(manager);
        // An adapter change re-runs the same header and data refresh as roleChange.
        dataAdapter = new ReportDataAdapter(getActivity(),dataMap,weightEntity,mCurRoleInfo, new OnChangedListener() {
            @Override
            public void OnChanged(View view, int type) {
                initTop();
                getCurRoleData();
            }
        },new endPostion(),0,0);
        mViewHolder.indexLv.setAdapter(dataAdapter);
    }

    public List<Map<String,Object>> getDataMap(){
        // For example, an account role with no saved records gives a null weightEntity, so null is
        // returned instead of calling onRoleDateItem.
        return mCurRoleInfo != null && weightEntity != null ?
                mDataEngine.onRoleDateItem(weightEntity,mCurRoleInfo):null ;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Only a successful return from the role-add request triggers a refresh; other results are
        // ignored here.
        if (resultCode == Activity.RESULT_OK){
            if (requestCode == ROLE_ADD_REQUEST){//新增用户
                LogUtil.i(TAG,"++ROLE_ADD_REQUEST+++") ;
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

        mViewHolder.shareIcon = mParentView.findViewById(R.id.shareIcon);
        mViewHolder.addIcon = mParentView.findViewById(R.id.addIcon);

        // When isArOrIw is true, the claim banner and close button come from the alternate "_ar"
        // views instead.
        if (LanguageUIUtil.getInstance(getActivity()).isArOrIw()){
            claimLayout = mParentView.findViewById(R.id.claimLayout_ar);
            claimClose = mParentView.findViewById(R.id.claimClose_ar);
        }else{
            claimLayout = mParentView.findViewById(R.id.claimLayout);
            claimClose = mParentView.findViewById(R.id.claimClose);
        }
        swipeRefreshLayout = mParentView.findViewById(R.id.swipe);
        //引导界面布局
        guideViewLl = (LinearLayout) mParentView.findViewById(R.id.vis_guide_ll);

        // The top padding equals the status bar height so the header sits below it; setPadding
        // takes pixels, so the bottom is 6 px.
        mViewHolder.titleLl.setPadding(0, ScreenUtils.getStatusBarHeight(getActivity()), 0, 6);

        mViewHolder.shareIcon.setOnClickListener(this);
        mViewHolder.addIcon.setOnClickListener(this);
        mViewHolder.userLogo.setOnClickListener(this);
        mViewHolder.userName.setOnClickListener(this);

        // Registering this fragment as the listener routes the helper's results, such as those
        // from onShare, to onSuccess and onFailure.
        mApi = new HttpsBusiness(instance);
        mApi.setApiImplListener(this);
        mDataEngine = DataEngine.getInstance(instance);
        mRoleDataDBUtil = RoleDataDBUtil.getInstance(instance);

        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity()) ;
        IntentFilter updataIntent = new IntentFilter();
        updataIntent.addAction("UPDATE_DATA_FNISH");
        updataReceiver = new UpdataReceiver();
        // The receiver is local to the app process and hears only the "UPDATE_DATA_FNISH" action.
        localBroadcastManager.registerReceiver(updataReceiver,updataIntent);

        initSwipeLayout();
    }

    private void initSwipeLayout() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LogUtil.i(TAG,"++onRefresh()+++") ;
                long currTime1 = System.currentTimeMillis();
                // Integer division truncates, so a gap of 5999 ms gives 5 and is rejected, while
                // 6000 ms gives 6 and proceeds. A rejected pull stops the spinner at once.
                if ((currTime1-currTime)/1000 < 6){
                    swipeRefreshLayout.setRefreshing(false);
                    return ;
                }
                // The timestamp moves only on an accepted pull. The spinner keeps turning until
                // UpdataReceiver clears it.
                currTime = currTime1 ;
                SyncBusiness.getInstance(getActivity()).syncRefreshRoleDatas();
            }
        });
    }

    private void initTop() {
        // The visitor flag is the string "visitor" under "CUR_IS_VISTOR"; showRolePop sets it to
        // an empty string to leave visitor mode.
        if (mDataEngine.getVisitor("CUR_IS_VISTOR").equals("visitor")){
            mCurRoleInfo = mDataEngine.getVisitorCurRole() ;
            // A sex of "女" selects the female visitor icon; any other value selects the default
            // visitor logo.
            if (mCurRoleInfo.getSex().equals("女"))
                new ImageBusiness(getActivity()).setIcon(mViewHolder.userLogo, "", R.mipmap.vis_woman);
            else
                new ImageBusiness(getActivity()).setIcon(mViewHolder.userLogo, "", R.mipmap.visitor_logo);
            mViewHolder.userName.setText(getString(R.string.visitor));
            mViewHolder.shareIcon.setVisibility(View.VISIBLE);
            mViewHolder.addIcon.setVisibility(View.GONE);
        } else {
            mCurRoleInfo = mDataEngine.getCurRole();
            new ImageBusiness(getActivity()).setIcon(mViewHolder.userLogo, mCurRoleInfo.getIcon_image_path(), R.mipmap.default_head_image);
            mViewHolder.userName.setText(mCurRoleInfo.getNickname());
            mViewHolder.shareIcon.setVisibility(View.VISIBLE);
            mViewHolder.addIcon.setVisibility(View.VISIBLE);
        }
        // The banner shows only when WeightTmpDB holds at least one entry for the role's account.
        // Its listeners are reattached on each call.
        claimLayout.setVisibility(WeightTmpDB.getInstance(getActivity()).getCount(mCurRoleInfo.getAccount_id())>0?View.VISIBLE:View.GONE);
        claimLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started from the activity, so request code 91 returns to the activity's
                // onActivityResult rather than this fragment's.
                getActivity().startActivityForResult(new Intent(getActivity(), WeightMatchingActivity.class),91);
            }
        });
        claimClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the banner only until the next initTop call, which recomputes its
                // visibility.
                claimLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Compares view references, so only the four views wired in initView are handled.
        if (v == mViewHolder.userLogo) {//用户的更换
            showRolePop() ;
        }else if(v == mViewHolder.userName){
            Intent intentUser = new Intent(instance, RoleUpdateActivity.class);
            intentUser.putExtra("REQUST_MSG", mCurRoleInfo);
            instance.startActivity(intentUser);
        }else if (v == mViewHolder.shareIcon) {
            // Sharing needs a logged-in account; otherwise a register-and-login tip dialog is
            // shown instead.
            if (mDataEngine.isAccountLogined()){
                ShareDialog shareDialog = new ShareDialog(instance);
                shareDialog.seOnChangedListener(new OnChangedListener() {
                    @Override
                    public void OnChanged(View view, int type) {
                        // The share type chosen in the dialog is passed to the API helper
                        // unchanged.
                        mApi.onShare(instance,type, null);
                    }
                });
                shareDialog.showAtLocation(swipeRefreshLayout, Gravity.BOTTOM,0 , 0);
            }else {
                new RegisterAndLoginTipDialog(instance , -2, -2).showDialog();
            }
        } else if (v == mViewHolder.addIcon) {
                Intent intent = new Intent(getActivity(), HandAddActivity.class);
                // Started from the fragment, so the result returns to this fragment's
                // onActivityResult.
                startActivityForResult(intent, MANUAL_ADD_REQUEST);
        }
    }

    public void showRolePop(){
        roleListPop = new RoleListPop(getActivity(),mDataEngine.findRoleALL()) ;
        roleListPop.setRoleCheckImp(new RoleListPop.RoleCheckImp() {
            @Override
            public void checkRoleResult(RoleInfo roleInfo) {
                // Cleared before branching, so choosing a role or the add entry both leave visitor
                // mode.
                mDataEngine.setVisitor("CUR_IS_VISTOR", "") ;
                if (roleInfo == null){//表明点击了添加用户
                    if (RoleDBUtil.getInstance(getActivity())
                            .getRoleCount(mCurRoleInfo.getAccount_id())>= 8) {
                        CustomToast.showToast(getContext(), getString(R.string.myselfNoAdd), Toast.LENGTH_SHORT);
                        return;
                    }
                    Intent intentRole = new Intent(getActivity(), RoleAddActivity.class) ;
                    intentRole.putExtra("REQUST",MAIN_ADD);
                    // Started without a result code; the new role appears through the onResume
                    // refresh.
                    startActivity(intentRole);
                }else{
                    mDataEngine.setRole(roleInfo) ;
                    roleChange();
                    Intent intent_change = new Intent();
                    intent_change.setAction(ROLE_CHANGE);
                    // The ROLE_CHANGE broadcast runs after the local refresh, so other local
                    // receivers can follow the new role.
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent_change);
                }
            }

            @Override
            public void visitorRoleResult() {
                mDataEngine.setVisitor("CUR_IS_VISTOR", "visitor");
                // Entering visitor mode resets both the visitor role and weight to new, blank
                // objects before refreshing.
                mDataEngine.setVisitorRole(new RoleInfo()) ;
                mDataEngine.setVisitorWeight(new WeightEntity()) ;
                roleChange();
            }
        }) ;
        roleListPop.showPop(mViewHolder.userLogo);
    }
    /**
     * initTop must precede getCurRoleData so the data lookup uses the newly chosen role.
     */
    private void roleChange(){
        initTop();
        getCurRoleData();
    }

    /**
     * Holds the header and list views found once in initView.
     */
    private class ViewHolder {
        LinearLayout titleLl;
        CircleImageView userLogo;
        CustomTextView userName;
        ImageView shareIcon,addIcon;
        RecyclerView indexLv ;
    }

    @Override
    public void onSuccess(Object obj, Type type) {
        if (obj == null){
            return;
        }
        Gson gson = new Gson() ;
        WeightEntity[] weightEntities = gson.fromJson(gson.toJson(obj),WeightEntity[].class) ;
        if (weightEntities.length > 0){
            WeightEntity weightEntity = mRoleDataDBUtil.findRoleDataByRoleIdAndTime(weightEntities[0].getRole_id(),
                    weightEntities[0].getWeight_time()) ;
            if (weightEntity != null){
                weightEntity.setId(weightEntities[0].getId());
                weightEntity.setRole_id(weightEntities[0].getRole_id());
                mRoleDataDBUtil.modifyRoleDataByTime(weightEntity) ;
            }
        }
    }

    @Override
    public void onFailure(String msg, int requestCode) {

    }

    /**
     * 主线程更新数据
     */
    private class UpdataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The view is refreshed only if the account data is loaded and the fragment is still
            // added. SyncService is stopped whenever an activity is present, and the
            // pull-to-refresh spinner is always cleared.
            if (intent.getAction().equals("UPDATE_DATA_FNISH")) {
                if (DataEngine.getInstance(getActivity()).isCurrentAccountDataLoaded()&&isAdded()){
                    initTop();
                    getCurRoleData() ;
                }
                if (getActivity() != null) {
                    Intent stopIntent = new Intent(getActivity(), SyncService.class);
                    getActivity().stopService(stopIntent);
                }
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Item clicks scroll the list smoothly to the given position, then redraw all rows.
     */
    public class endPostion implements ReportDataAdapter.OnItemClickListener{
        public endPostion(){

        }
        @Override
        public void onItemClick(int arg) {
            mViewHolder.indexLv.smoothScrollToPosition(arg);
            dataAdapter.notifyDataSetChanged();
        }
    }

}
