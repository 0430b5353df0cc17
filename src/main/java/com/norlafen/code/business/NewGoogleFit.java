/*
 * Writes weight readings to the Google Fit history through the Google Sign-In and Fitness APIs,
 * and keeps a local on/off flag for the feature in preferences. FitnessOptions built in the
 * constructor ask only for write access to weight data. buildFitnessBody checks whether the last
 * signed-in account holds that access and either starts the permission request or inserts the
 * reading; a reading passed while access is missing is not kept. The permission result goes back
 * to the hosting FragmentActivity under GOOGLE_FIT_PERMISSIONS_REQUEST_CODE, whose value is masked
 * to 16 bits to fit the request-code range that FragmentActivity accepts.
 */
package com.norlafen.code.business;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.tasks.Task;
import com.norlafen.code.util.PrefsUtil;
import com.norlafen.mode.WeightEntity;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class NewGoogleFit {

    private final static String LOG_TAG = "NewGoogleFit";
    private FragmentActivity context;
    
    private PrefsUtil mPrefsUtil;
    /** 谷歌账户验证 */
    public final int GOOGLE_FIT_PERMISSIONS_REQUEST_CODE = System.identityHashCode(this) & 0xffff;

    /** Google Fit配置*/
    private FitnessOptions fitnessOptions;

    /**
     * Only TYPE_WEIGHT with ACCESS_WRITE is declared, so the permission check and request below
     * cover exactly that scope.
     */
    public NewGoogleFit(FragmentActivity context) {
    	this.context = context;
    	mPrefsUtil = PrefsUtil.getInstance(context);
        // 注册使用权限
        fitnessOptions = FitnessOptions.builder()
                .addDataType(com.google.android.gms.fitness.data.DataType.TYPE_WEIGHT, FitnessOptions.ACCESS_WRITE)
                .build();
        
        
    }


    /**
     * 判断用户是否已登录Google账号并授予体重数据权限
     *
     * @return true: 已授权; false: 未登录或未授权
     */
    public boolean isGooglePlayOK() {
        //在通过此应用程序进行的最后一次登录时，将返回用户的GoogleSignInAccount，否则为null。
        // 注意：即使GoogleSignInAccount不为null，也应始终验证getGrantedScopes是否满足此应用程序的资源访问要求，
        // 因为用户可能已授予OAuth 2.0范围的子集。
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        // True only when the granted scopes cover everything fitnessOptions declares.
        return GoogleSignIn.hasPermissions(account, fitnessOptions);
    }


    /**
     * 判断用户是否安装Google fit
     *
     * @return 返回true表示用户安装了此应用 false:没有
     */
    public boolean isGoogleFitInstall() {
        final PackageManager packageManager = context.getPackageManager();
        // Flags 0 asks for no extra package details; the list is scanned linearly for the Fit
        // package name.
        List<PackageInfo> apps = packageManager.getInstalledPackages(0);
        if (apps != null) {
            for (int i = 0; i < apps.size(); i++) {
                if (apps.get(i).packageName.equals("com.google.android.apps.fitness")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 谷歌账户开启
     */
    public boolean isGoogleFitEnable(){
    	// Stored as the text "true" or "false" under cur_google_fit; a missing entry defaults to
    	// "false", and parseBoolean reads anything but "true" (any case) as false.
    	return Boolean.parseBoolean(mPrefsUtil.getValue("cur_google_fit", "false"));
    }
    
    public void setGoogleFitEnable(boolean bol){
    	// bol+"" gives "true" or "false", the form isGoogleFitEnable parses.
    	mPrefsUtil.setValue("cur_google_fit", bol+"");
    }
    
    /**
     * 上传数据，未授权时先请求权限
     */
    public void buildFitnessBody(WeightEntity body) {
        
          // Without access the reading is dropped and only the permission request starts; the
          // caller has to pass the reading again once access is granted.
          if (!isGooglePlayOK()){
              connect();
          }else {
              insertBodyData(body);
          }
        
    }
    public void connect() {
        // The outcome reaches the activity's onActivityResult with
        // GOOGLE_FIT_PERMISSIONS_REQUEST_CODE.
        GoogleSignIn.requestPermissions(context,
                GOOGLE_FIT_PERMISSIONS_REQUEST_CODE,
                GoogleSignIn.getLastSignedInAccount(context),
                fitnessOptions);
    }

    /**
     * 断开连接
     */
    public void disConnect() {
        // disableFit revokes this app's Fit access for the last signed-in account; the local
        // enable flag is left as it is.
        Fitness.getConfigClient(context, GoogleSignIn.getLastSignedInAccount(context)).disableFit();
    }


    private void insertBodyData(final WeightEntity body) {
        Calendar cal = Calendar.getInstance();
        Date now = new Date();
        cal.setTime(now);

        // 创建一个指定测量数据类型和数据源的 DataSet 实例
        long endTime = cal.getTimeInMillis();
        // The data point spans the hour ending now: called at 10:30, it covers 9:30 to 10:30.
        cal.add(Calendar.HOUR_OF_DAY, -1);
        long startTime = cal.getTimeInMillis();
        // A raw data source identified by this app's package and a fixed stream name, so every
        // reading is attributed to one stream.
        DataSource body_data =
                new DataSource.Builder()
                        .setAppPackageName(context)
                        .setDataType(com.google.android.gms.fitness.data.DataType.TYPE_WEIGHT)
                        .setStreamName("NewGoogleFit - weight")
                        .setType(DataSource.TYPE_RAW)
                        .build();
        DataSet body_dataSet = DataSet.create(body_data);
        DataPoint body_period = body_dataSet.createDataPoint().setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);

        // getWeight is written unchanged into FIELD_WEIGHT.
        body_period.getValue(Field.FIELD_WEIGHT).setFloat(body.getWeight());
        body_dataSet.add(body_period);
        
        // insertData returns a Task that has not finished yet; the next line logs it with no
        // listener reading its outcome.
        Task<Void> task = Fitness.getHistoryClient(context, GoogleSignIn.getLastSignedInAccount(context)).insertData(body_dataSet);
        Log.i(LOG_TAG, "+++上传成功！+++"+task.toString());
        
        
    }


}
