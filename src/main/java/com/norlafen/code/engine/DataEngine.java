/*
 * Acts as a process-wide facade over preference storage and the role, measurement, daily, weekly,
 * reminder, push and sync tables of a body-scale app, and turns measurements into report rows. Raw
 * measurements are upserted into the role data table. parseLocalRoleData then recomputes per-day
 * averages and, from those, per-week averages, and broadcasts UPDATE_DATA_FNISH so listeners can
 * reload. Report rows are maps built by the forResistanceData or forWeightDate path, with keys
 * such as name, value, unit, icon, standardName, standardImage and isDabiao. Many lookups read the
 * account and main role held in preferences, and getScale returns null until setScale has been
 * called.
 */
package com.norlafen.code.engine;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norlafen.code.MyAplication;
import com.norlafen.code.R;
import com.norlafen.code.algorithm.CsAlgoBuilderNew;
import com.norlafen.code.db.DBUtil;
import com.norlafen.code.db.PushDataDBUtil;
import com.norlafen.code.db.RemindWeightDBUtil;
import com.norlafen.code.db.RoleDBUtil;
import com.norlafen.code.db.RoleDataDBUtil;
import com.norlafen.code.db.RoleDataDayDBUtil;
import com.norlafen.code.db.RoleDataWeekDBUtil;
import com.norlafen.code.db.SyncDataDBUtil;
import com.norlafen.code.util.CacheUtil;
import com.norlafen.code.util.DecimalFormatUtils;
import com.norlafen.code.util.LanguageUIUtil;
import com.norlafen.code.util.LogUtil;
import com.norlafen.code.util.PrefsUtil;
import com.norlafen.code.util.StandardUtil;
import com.norlafen.code.util.TimeUtil;
import com.norlafen.mode.AccountInfo;
import com.norlafen.mode.CategoryInfo;
import com.norlafen.mode.HeadInfo;
import com.norlafen.mode.PushInfo;
import com.norlafen.mode.RemindeWeightTimeInfo;
import com.norlafen.mode.RoleInfo;
import com.norlafen.mode.ScaleInfo;
import com.norlafen.mode.SyncDataInfo;
import com.norlafen.mode.WeightEntity;
import com.norlafen.mode.json.JsonCategoryInfo;
import com.norlafen.mode.json.JsonProductInfo;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DataEngine {
    /**
     * Preference key whose value is a comma-separated list of ids, appended by
     * setLoadFinishedAccounts and scanned by isCurrentAccountDataLoaded; after calls with "12" and
     * then "15" it holds "12,15".
     */
    public static final String KEY_ACCOUNT_LOAD_DATA_FINISHED = "KEY_ACCOUNT_LOAD_DATA_FINISHED";
    /**
     * Intent action sent through LocalBroadcastManager by parseLocalRoleData and notifyDateChange
     * once measurement data or its aggregates have been rewritten.
     */
    public static final String UPDATE_DATA_FNISH = "UPDATE_DATA_FNISH";
    //肉眼可见型肥胖
    private final static String CORPULENTNAME = "CORPULENTNAME";
    //蛋白质
    private final static String PROTEINNAME = "PROTEINNAME";
    //身体年龄
    private final static String BODYAGENAME = "BODYAGENAME";
    //瘦体重
    private final static String THINWEIGHTNAME = "THINWEIGHTNAME";
    /**
     * Static, so it is shared by every instance and replaced by each constructor call; all string,
     * resource, package and broadcast lookups in this class go through it.
     */
    private static Context context;
    /**
     * Created lazily by getInstance and then kept; later getInstance calls return it and ignore
     * their Context argument.
     */
    private static DataEngine instance;
    private RoleDBUtil mRoleDBUtil;
    private PrefsUtil mPrefsUtil;
    private StandardUtil mStandardUtil;
    private RoleDataDBUtil mRoleDataDBUtil;
    private RoleDataDayDBUtil mRoledataDayDBUtil;
    private RoleDataWeekDBUtil mRoleDataWeekDBUtil;
    private CacheUtil mCacheUtil;

    private RemindWeightDBUtil mRemindWeightDBUtil;
    /**
     * Held only in memory and never persisted here; it stays null until setScale is called, so
     * isFatScale, isDeviceBounded and the five-argument csWeightRoleDataInfo all need a prior
     * setScale.
     */
    private ScaleInfo scaleInfo;
    private PushDataDBUtil mPushDataDBUtil;
    private SyncDataDBUtil mSyncDataDBUtil;
    /**
     * Role list and position read by parseRoleData when its flag is false: the broadcast fires
     * only when roloeIndex equals the last index of this list, and then both fields are reset to 0
     * and null.
     */
    private List<RoleInfo> roloes;
    private int roloeIndex;

    public int getRoloeIndex() {
        return roloeIndex;
    }

    public void setRoloeIndex(int roloeIndex) {
        this.roloeIndex = roloeIndex;
    }

    public List<RoleInfo> getRoloes() {
        return roloes;
    }

    public void setRoloes(List<RoleInfo> roloes) {
        this.roloes = roloes;
    }

    private static final String TAG = "DataEngine";

    /**
     * Fetches every helper singleton from the given context up front; later methods use these
     * helpers without null checks, so construction has to happen before any other call.
     */
    public DataEngine(Context contexts) {
        context = contexts;
        mPrefsUtil = PrefsUtil.getInstance(context);
        mRoleDataDBUtil = RoleDataDBUtil.getInstance(context);
        mRoledataDayDBUtil = RoleDataDayDBUtil.getInstance(context);
        mRoleDataWeekDBUtil = RoleDataWeekDBUtil.getInstance(context);
        mRoleDBUtil = RoleDBUtil.getInstance(context);
        mStandardUtil = StandardUtil.getInstance(context);
        mCacheUtil = CacheUtil.getInstance(context);
        mRemindWeightDBUtil = RemindWeightDBUtil.getInstance(context);
        mPushDataDBUtil = PushDataDBUtil.getInstance(context);
        mSyncDataDBUtil = SyncDataDBUtil.getInstance(context);
    }

    /**
     * The first call builds the instance with its Context, which also becomes the static context;
     * every later call returns that same object.
     */
    public static DataEngine getInstance(Context context) {
        if (null == instance) {
            instance = new DataEngine(context);
        }
        return instance;
    }

    /**
     * Both sides of the comparison are display names rendered in the default locale, so any locale
     * whose language is Chinese gives true, whatever its region.
     */
    public boolean isChinese() {
        Locale locale = context.getResources().getConfiguration().locale;
        //通过Locale的DISPLAY_LANGUAGE属性来判断是否是for example: "zh-CN"   "zh-TW"
        String language = locale.getDisplayLanguage();
        //大陆和台湾
        if (language.equals(Locale.CHINESE.getDisplayLanguage())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sync lookups are scoped to the id of the account currently stored in preferences, so their
     * results change after setAccount or loginOut.
     */
    public long getSyncStartMin() {
        return mSyncDataDBUtil.findSyncStartMinByAccountId(getAccount().getId());
    }

    public long getSyncLastSyncMin() {
        return mSyncDataDBUtil.findSyncLastSyncMinByAccountId(getAccount().getId());
    }

    public void storeSyncDataInfo(SyncDataInfo syncDataInfo) {
        mSyncDataDBUtil.createSyncDataInfo(syncDataInfo);
    }

    /**
     * Looks up a sync record by the current account id together with the given time.
     */
    public SyncDataInfo getSyncDataInfo(long time) {
        return mSyncDataDBUtil.findSyncDataInfoById(getAccount().getId(), time);
    }

    public void moditySyncDataInfo(SyncDataInfo syncDataInfo) {
        mSyncDataDBUtil.modifySyncDataInfoById(syncDataInfo);
    }

    public void storePushInfo(PushInfo info) {
        mPushDataDBUtil.createPushInfo(info);
    }

    /**
     * The page and page-size arguments go straight through to
     * PushDataDBUtil.findPushInfoWithCount.
     */
    public ArrayList<PushInfo> getPushInfo(int page, int pageNum) {
        return mPushDataDBUtil.findPushInfoWithCount(page, pageNum);
    }

    /**
     * 设置MAINCATEGORY
     */
    public void setJsonCategoryInfo(JsonCategoryInfo category) {
        mPrefsUtil.setCategoryInfo(category);
    }

    /**
     * 获取MAINCATEGORY
     */
    public JsonCategoryInfo getJsonCategoryInfo() {
        return mPrefsUtil.getCategoryInfo();
    }

    /**
     * 获取分类id列表
     */
    public ArrayList<String> getCategories() {
        // Builds the id list in category order. It returns an empty list, never null, when either
        // the stored category info or its cate list is missing.
        JsonCategoryInfo categories = getJsonCategoryInfo();
        ArrayList<String> cs = new ArrayList<String>();
        if (categories == null) {
            return cs;
        }
        ArrayList<CategoryInfo> cates = categories.getCate();
        if (cates == null) {
            return cs;
        }
        int i = 0;
        for (; i < cates.size(); i++) {
            // Ids are turned into strings by concatenation, matching the keys onCategoryInfo uses.
            cs.add(i, cates.get(i).getId() + "");
        }
        return cs;
    }

    /**
     * Maps each category id string to a row with its background color, an unchecked flag and a
     * title. It returns null when no category info is stored, and a later category with the same
     * id replaces an earlier one.
     */
    public Map<String, Map<String, Object>> onCategoryInfo() {
        JsonCategoryInfo categories = getJsonCategoryInfo();
        if (categories == null) {
            return null;
        }
        ArrayList<CategoryInfo> cates = categories.getCate();
        Map<String, Map<String, Object>> maps = new HashMap<String, Map<String, Object>>();
        int i = 0;
        for (; i < cates.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            CategoryInfo category = cates.get(i);
            map.put("color", category.getBgcolor());
            map.put("checked", false);
            // The title language is chosen per category from the system locale at call time.
            if (isChinese()) {
                map.put("title", category.getTitle());
            } else {
                map.put("title", category.getTitle_en());
            }
            maps.put(category.getId() + "", map);
        }
        return maps;
    }

    public void setNetworkState(int n) {
        mPrefsUtil.setNetworkState(n);
    }

    public int getNetworkState() {
        return mPrefsUtil.getNetworkState();
    }

    public void setProductMap(Map<String, JsonProductInfo> productInfos) {
        mPrefsUtil.setProductMap(productInfos);
    }

    public Map<String, JsonProductInfo> getProductMap() {
        return mPrefsUtil.getProductMap();
    }

    /**
     * 保存称重提醒时间，列表为空时写入三条默认提醒
     */
    public void storeRemindWeightTime(ArrayList<RemindeWeightTimeInfo> remindTime, int accountId) {
        // Null and empty lists are treated alike: both are replaced by three closed reminders
        // (is_open 0) for the given account, with ids 1, 2 and 3. A non-empty list is written
        // unchanged.
        if (remindTime == null || remindTime.size() == 0) {
            remindTime = new ArrayList<>();
            RemindeWeightTimeInfo remindeWeightTimeInfo = new RemindeWeightTimeInfo();
            remindeWeightTimeInfo.setIs_open(0);
            remindeWeightTimeInfo.setAccount_id(accountId);
            remindeWeightTimeInfo.setId(1);
            remindeWeightTimeInfo.setRemind_time("08:00");
            remindTime.add(remindeWeightTimeInfo);
            remindeWeightTimeInfo = new RemindeWeightTimeInfo();
            remindeWeightTimeInfo.setIs_open(0);
            remindeWeightTimeInfo.setAccount_id(accountId);
            remindeWeightTimeInfo.setId(2);
            remindeWeightTimeInfo.setRemind_time("12:00");
            remindTime.add(remindeWeightTimeInfo);
            remindeWeightTimeInfo = new RemindeWeightTimeInfo();
            remindeWeightTimeInfo.setIs_open(0);
            remindeWeightTimeInfo.setAccount_id(accountId);
            remindeWeightTimeInfo.setId(3);
            remindeWeightTimeInfo.setRemind_time("18:00");
            remindTime.add(remindeWeightTimeInfo);

        }
        // Each reminder is written with its own createWeightRemind call, in list order.
        for (int i = 0; i < remindTime.size(); i++) {
            mRemindWeightDBUtil.createWeightRemind(remindTime.get(i));
        }
    }

    public void setWeightUnit(int weightUnit) {
        mPrefsUtil.setIntWeightUnit(weightUnit);
    }

    public int getWeightUnit() {
        return mPrefsUtil.getIntWeightUnit();
    }

    /**
     * 设置是身高的单位 cm and us
     *
     */
    public void setLengthUnit(int lengthUnit) {
        mPrefsUtil.setIntLengthUnit(lengthUnit);
    }

    /**
     * 获取身高的单位 cm and us
     */
    public int getLengthUnit() {
        return mPrefsUtil.getIntLengthUnit();
    }

    /**
     * 设置蓝牙的连接状态 0 or 1
     *
     */
    public void setBluetoothState(int isBluetoothState) {
        mPrefsUtil.setBluetoothState(isBluetoothState);
    }

    /**
     * 获取蓝牙的连接状态
     */
    public boolean isBluetoothBounded() {
        // Only a stored state of exactly 1 counts as connected; every other value yields false.
        int state = mPrefsUtil.getBluetoothState();
        boolean isBounded = false;
        if (state == 1) {
            isBounded = true;
        }
        return isBounded;
    }

    /**
     * 查询是否第一次打开app
     */
    public boolean isOpenAppFirst() {
        // One app-state preference encodes three stages: 0 means never opened, 1 is set by
        // setAppOpened and 2 by setAppLogined. This method returns true only at 0.
        int state = mPrefsUtil.getAppstate();
        boolean isOpen = false;
        if (state == 0) {
            isOpen = true;
        }
        return isOpen;
    }

    /**
     * 设置app已经打开
     */
    public void setAppOpened() {
        mPrefsUtil.setAppstate(1);
    }
    /**
     * 查询是否第一次登陆app
     */
    public boolean isLoginFirst() {
        // True for every app state except 2, so an app that was opened but never logged in (state
        // 1) still reports a first login.
        int state = mPrefsUtil.getAppstate();
        boolean isLogin = true;
        if (state == 2) {//已登录
            isLogin = false;
        }
        return isLogin;
    }

    public void setLoadFinishedAccounts(String accountId) {
        // Appends without removing duplicates, so marking account 12 twice yields "12,12". The
        // trimmed empty default starts the list without a leading comma.
        String s1 = mPrefsUtil.getValue(KEY_ACCOUNT_LOAD_DATA_FINISHED, "").trim();
        if (TextUtils.isEmpty(s1)) {
            mPrefsUtil.setValue(KEY_ACCOUNT_LOAD_DATA_FINISHED, accountId);
        } else {
            s1 = s1 + "," + accountId;
            mPrefsUtil.setValue(KEY_ACCOUNT_LOAD_DATA_FINISHED, s1);
        }
    }

    public String getLoadFinishedAccounts() {
        return mPrefsUtil.getValue(KEY_ACCOUNT_LOAD_DATA_FINISHED, "").trim();
    }

    public boolean isCurrentAccountDataLoaded() {
        boolean isLoaded = false;
        // The id matched against the stored list is the main role's id, not the account id.
        int accountId = getMainRole().getId();
        String accounts = getLoadFinishedAccounts();
        // An empty stored string splits into one empty element whose parseInt throws, and the
        // catch then leaves the result false. A malformed entry stops the scan at that point,
        // keeping any match found before it.
        try {
            String[] ids = accounts.split(",");
            for (String id : ids) {
                if (accountId == Integer.parseInt(id)) {
                    isLoaded = true;
                    break;
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return isLoaded;
    }
    /**
     * 设置app已经登陆
     */
    public void setAppLogined() {
        mPrefsUtil.setAppstate(2);
    }

    /**
     * 保存用户的当前角色
     *
     */
    public void setRole(RoleInfo entity) {
        // Stores the current role in preferences; clearRoleAndRoleData and csWeightRoleDataInfo
        // read it back through PrefsUtil.
        mPrefsUtil.setRoleInfo(entity);
    }

    /**
     * 保存角色的选择结果
     */
    public void setIndex(String key, int index) {
        mPrefsUtil.setIndex(key, index);
    }

    /**
     * 获取角色的选择结果
     */
    public int getIndex(String key) {
        return mPrefsUtil.getIndex(key);
    }

    /**
     * 获取用户上次登录的当前角色
     */
    public RoleInfo getCurRole() {
        return mPrefsUtil.getRoleInfo();
    }

    /**
     * 保存临时会话的当前角色
     */
    public void setVisitorRole(RoleInfo roleInfo) {
        mPrefsUtil.setVisitorRoleInfo(roleInfo);
    }

    public void setVisitorWeight(WeightEntity weight) {
        mPrefsUtil.setVisitorWeight(weight);
    }

    public WeightEntity getVisitorWeight() {
        // A stored weight of exactly 0 is returned as null; otherwise the stored entity is read a
        // second time and returned.
        if (mPrefsUtil.getVisitorWeight().getWeight() == 0) {
            return null;
        }
        return mPrefsUtil.getVisitorWeight();
    }

    /**
     * 获取临时会话的当前角色
     */
    public RoleInfo getVisitorCurRole() {
        return mPrefsUtil.getVisitorRoleInfo();
    }

    public void setMainRole(RoleInfo roleInfo)
    {
        mPrefsUtil.setMainRoleInfo(roleInfo);
    }

    /**
     * hasMainRole, isVisitor, isMainRole and isCurrentAccountDataLoaded each read this stored role
     * again on every call.
     */
    public RoleInfo getMainRole() {
        return mPrefsUtil.getMainRoleInfo();
    }

    public String getVisitor(String key) {
        return mPrefsUtil.getValue(key, "");
    }

    public void setVisitor(String key, String value) {
        mPrefsUtil.setValue(key, value);
    }

    public boolean hasMainRole() {
        // A main role id of 0 means none is set; the visitor uses -1, so a visitor counts as
        // having a main role.
        if (getMainRole().getId() == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 判断是否 会话
     */
    public boolean isVisitor() {
        // -1 is the id creatVisitorAccount assigns to its role.
        if (getMainRole().getId() == -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Compares ids only, and roleInfo must not be null.
     */
    public boolean isMainRole(RoleInfo roleInfo) {
        if (getMainRole().getId() == roleInfo.getId()) {
            return true;
        }
        return false;
    }

    public RoleInfo findRole(int id) {
        return mRoleDBUtil.findRoleById(id);
    }

    public void storeRole(RoleInfo entity) {
        mRoleDBUtil.createRole(entity);
    }

    public void updateRole(RoleInfo entity) {
        mRoleDBUtil.modifyRole(entity);
    }

    /**
     * Makes the local role table mirror the given list. A null or empty list returns at once, so
     * this method never clears all local roles.
     */
    public void updateRoles(List<RoleInfo> entities) {
        if (null == entities || entities.size() == 0) {
            return;
        }
        ArrayList<RoleInfo> caches = findRoleALL();
        ArrayList<RoleInfo> targets = new ArrayList<>();
        // Refreshes the stored main role when the incoming list holds a role with the same id, so
        // edited fields reach preferences.
        for (int i = 0; i < entities.size(); i++) {
            if (entities.get(i).getId() == getMainRole().getId()) {
                setMainRole(entities.get(i));
            }
        }
        // Collects the cached roles whose id is absent from the incoming list; each one is then
        // removed together with its raw, daily and weekly data.
        for (int j = 0; j < caches.size(); j++) {
            RoleInfo cache = caches.get(j);
            boolean isFind = false;
            for (int i = 0; i < entities.size(); i++) {
                if (cache.getId() == entities.get(i).getId()) {
                    isFind = true;
                    continue;
                }
            }
            if (!isFind) {
                targets.add(cache);
            }
        }
        if (targets.size() > 0) {
            for (RoleInfo roleEntity : targets) {
                clearRoleAndRoleData(roleEntity);
            }
        }
        // Upserts each incoming role: it is created when findRole returns null and modified
        // otherwise.
        for (RoleInfo roleEntity : entities) {
            if (findRole(roleEntity.getId()) == null) {
                storeRole(roleEntity);
            } else {
                updateRole(roleEntity);
            }
        }


    }


    /**
     * Drops the first role returned for the account and returns the rest. It returns null, not an
     * empty list, when the account has no roles, and an empty list when it has exactly one.
     */
    public ArrayList<RoleInfo> findRoles() {
        ArrayList<RoleInfo> roles = findRoleALL();
        if (null != roles && roles.size() > 0) {
            roles.remove(0);
            return roles;
        }
        return null;
    }

    /**
     * Voice state is stored per role id in preferences.
     */
    public boolean getVoiceState(long roleId) {
        return mPrefsUtil.getVoiceState(roleId);
    }

    public void setVoiceState(long roleId, boolean voiceState) {
        mPrefsUtil.setVoiceState(roleId, voiceState);
    }

    /**
     * Scoped to the account stored in preferences.
     */
    public ArrayList<RoleInfo> findRoleALL() {
        return mRoleDBUtil.findRoleAllByAccountId(getAccount().getId());
    }

    public ArrayList<RoleInfo> findRoleByListId(ArrayList<Integer> ids) {
        return mRoleDBUtil.findRoleByIdList(ids);
    }

    public void clearRole()
    {
        mRoleDBUtil.clearRole();
    }


    /**
     * The order matters. The role row goes first; if it was the current role, the current role
     * falls back to the main role; then the raw, daily and weekly data for its id are removed.
     */
    public void clearRoleAndRoleData(RoleInfo role)
    {
        mRoleDBUtil.removeRole(role);
        if (role.getId() == mPrefsUtil.getRoleInfo().getId()) {
            mPrefsUtil.setRoleInfo(mPrefsUtil.getMainRoleInfo());
        }
        mRoleDataDBUtil.removeRoleDataByRoleId(role.getId());
        mRoledataDayDBUtil.removeRoleDataDay(role.getId());
        mRoleDataWeekDBUtil.removeRoleDataWeekByRoleId(role.getId());
    }

    /**
     * 为指定角色生成一条体重数据
     *
     */
    public WeightEntity onAddWeight(float weight, String weightUnit, byte weightProperty, RoleInfo role) {
        // Builds an entity for the role without saving it; nothing is written until storeRoleData
        // or parseRoleData is called.
        WeightEntity entity = new WeightEntity();
        entity.setAccount_id(getAccount().getId());
        entity.setWeight(weight);
        entity.setScaleWeight(weightUnit);
        entity.setScaleProperty(weightProperty);
        // The product id is fixed at 101 here, while the five-argument csWeightRoleDataInfo reads
        // it from the scale.
        entity.setProductid(101L);
        entity.setWeight_time(TimeUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        entity.setRole_id(role.getId());
        // BMI comes from the role's height and is capped at 40: a computed 42.3 is stored as 40,
        // while 25.1 stays 25.1.
        float bmi = mStandardUtil.getBMI(role.getHeight(), entity.getWeight());
        entity.setBmi(bmi > 40 ? 40 : bmi);
        return entity;
    }

    /**
     * 筛选角色未同步的体重数据
     */
    public ArrayList<WeightEntity> findUnSyncRoleDatasByRoleId(int role_id) {
        return mRoleDataDBUtil.findUnSyncRoleDatasByRoleId(role_id);
    }

    /**
     * 返回角色待删除数据的时间
     */
    public ArrayList<Long> findDeleteRoleDatasByRoleId(int role_id) {
        return mRoleDataDBUtil.findDeleteRoleDatasByRoleId(role_id);
    }

    public WeightEntity getRoleData()
    {
        return mPrefsUtil.getRoleData();
    }

    public void setRoleData(WeightEntity entity)
    {
        mPrefsUtil.setRoleData(entity);
    }


    /**
     * 趋势分析：分页获取当前账户的体重数据
     */
    public List<WeightEntity> findRoleDataWithArgs(int pageIndex, int pageNum) {
        // Pages through raw measurements for every role of the current account.
        return mRoleDataDBUtil.findRoleDataAllByAccountId(getAccount().getId(), pageIndex, pageNum);
    }

    /**
     * Fills dates for one chart period starting at firstTime and returns the rows it read. State 0
     * reads daily rows into 7 slots, state 1 reads daily rows into the slot count
     * TimeUtil.getDaysWithDate gives for firstTime, and state 2 reads weekly rows into 13 slots.
     * An empty result stores null under firstTime; any other state leaves dates untouched and
     * returns null.
     */
    public List<WeightEntity> findRoleDataWithArgs(Map<String, List<float[]>> dates, int state, int roleId,
                                                   String firstTime, String endTime) {
        List<WeightEntity> roleDatas = null;
        if (state == 0) {
            roleDatas = mRoledataDayDBUtil.findRoleDataDayBetweenTime(roleId, firstTime, endTime);
            if (roleDatas.size() > 0) {
                dates.put(firstTime, onTrendRoleDataItem(roleDatas, 7, state));
            } else {
                dates.put(firstTime, null);
            }

        } else if (state == 1) {
            roleDatas = mRoledataDayDBUtil.findRoleDataDayBetweenTime(roleId, firstTime, endTime);
            if (roleDatas.size() > 0) {
                dates.put(firstTime, onTrendRoleDataItem(roleDatas, TimeUtil.getDaysWithDate(firstTime), state));
            } else {
                dates.put(firstTime, null);
            }
        } else if (state == 2) {
            roleDatas = mRoleDataWeekDBUtil.findRoleDataWeekBetweenTime(roleId, firstTime, endTime);
            if (roleDatas.size() > 0) {
                dates.put(firstTime, onTrendRoleDataItem(roleDatas, 13, state));
            } else {
                dates.put(firstTime, null);
            }
        }
        return roleDatas;
    }

    /**
     * Same slotting as the five-argument overload, but for entities already in hand. The map key
     * comes from the first entity's time: the week start for state 0 and the month start for
     * states 1 and 2. An empty list adds nothing.
     */
    public void findRoleDataWithArgs(Map<String, List<float[]>> dates, int state, ArrayList<WeightEntity> entities) {
        if (state == 0) {
            if (entities.size() > 0) {
                dates.put(TimeUtil.getWeekDateRange(entities.get(0).getWeight_time())[0],
                        onTrendRoleDataItem(entities, 7, state));
            }
        } else if (state == 1) {
            if (entities.size() > 0) {
                String[] beginAndfinish = TimeUtil.getMonthDateRange(entities.get(0).getWeight_time());
                // The slot count comes from TimeUtil.getDaysWithDate applied to the month start.
                int days = TimeUtil.getDaysWithDate(beginAndfinish[0]);
                dates.put(beginAndfinish[0], onTrendRoleDataItem(entities, days, state));
            }
        } else if (state == 2) {
            if (entities.size() > 0) {
                String[] beginAndfinish = TimeUtil.getMonthDateRange(entities.get(0).getWeight_time());
                dates.put(beginAndfinish[0], onTrendRoleDataItem(entities, 13, state));
            }
        }
    }

    /**
     * 修改输出到折线图的数据
     *
     */
    private List<float[]> onTrendRoleDataItem(List<WeightEntity> entities, final int days, int state) {
        // Returns eight parallel arrays of length days, one slot per chart position, with 0
        // wherever no entry landed.
        float[] weight = new float[days];
        float[] bmi = new float[days];
        float[] axunge = new float[days];
        float[] muscle = new float[days];//肌肉
        float[] bone = new float[days];
        float[] viscera = new float[days];
        float[] water = new float[days];
        float[] metabolism = new float[days];
        int i = 0;
        for (; i < entities.size(); i++) {
            WeightEntity entity = entities.get(i);
            int x = 0;

            // State 0 uses Timestamp.getDay, which is 0 for Sunday through 6 for Saturday, so a
            // Wednesday lands in slot 3 of 7. State 1 uses the day of month minus one, so the 15th
            // lands in slot 14. State 2 asks TimeUtil for a week index within the quarter.
            if (state == 0) {
                // The stored time is reformatted through TimeUtil so that Timestamp.valueOf, which
                // needs a date and a time part, can parse it.
                x = Timestamp.valueOf(TimeUtil.dateFormatChange(entity.getWeight_time(), "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss")).getDay(); // 星期几
            } else if (state == 1) {
                x = Timestamp.valueOf(TimeUtil.dateFormatChange(entity.getWeight_time(), "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss")).getDate() - 1;
            } else if (state == 2) {
                x = TimeUtil.getQuarterWeekIndex(entity.getWeight_time());
            }
            // Negative indexes are skipped, and indexes at or past days are clamped to the last
            // slot, so index 14 with 13 slots writes slot 12. A later entry at the same slot
            // overwrites an earlier one.
            if (x < 0) {
                continue;
            }
            if (x >= days) {
                x = days - 1;
            }
            weight[x] = entity.getWeight();
            axunge[x] = entity.getAxunge();
            muscle[x] = entity.getMuscle();
            bone[x] = entity.getBone();
            viscera[x] = entity.getViscera();
            water[x] = entity.getWater();
            metabolism[x] = entity.getMetabolism();
            bmi[x] = entity.getBmi();
        }
        // The output order is weight, bmi, axunge, viscera, muscle, bone, water, metabolism. This
        // differs from the declaration order above, and consumers index by this position.
        List<float[]> dates = new ArrayList<float[]>();
        dates.add(weight);
        dates.add(bmi);
        dates.add(axunge);
        dates.add(viscera);
        dates.add(muscle);
        dates.add(bone);
        dates.add(water);
        dates.add(metabolism);
        return dates;
    }

    /**
     * 存体重变化数据柱
     *
     */
    public void storeRoleData(WeightEntity entity) {
        // Inserts without checking for an existing row at the same time; parseRoleData is the path
        // that updates instead.
        mRoleDataDBUtil.createRoleData(entity);
    }

    public ArrayList<Map<String, Object>> onRoleDateItem(WeightEntity roleDataInfo, RoleInfo curRole) {
        ArrayList<Map<String, Object>> DateItem = null;
        // A positive fat rate selects the full body-composition rows. Zero or a negative value,
        // such as the -1 or 0 set by csWeightRoleDataInfo, gives only the weight and BMI rows.
        if (roleDataInfo.getAxunge() <=
                0) {
            DateItem = forWeightDate(roleDataInfo);
        } else {
            DateItem = forResistanceData(roleDataInfo, curRole);
        }
        return DateItem;
    }

    //测量了阻抗返回true，否则false
    public static boolean judgeRlAndBw(WeightEntity weightEntity) {
        // Any r1 of 0 or below counts as no impedance.
        if (weightEntity.getR1() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 返回体重信息模块的数据常规对象
     *
     */
    private ArrayList<Map<String, Object>> forResistanceData(WeightEntity roleDataInfo, RoleInfo dataInfo) {
        // Builds the report rows in a fixed order: weight, BMI, fat rate, fat mass, muscle rate,
        // muscle mass, skeletal muscle rate and mass, water rate and mass, visceral fat, bone,
        // metabolism, protein, the three control values, body type, body age, lean weight and
        // standard weight. The level variable is reassigned for each graded metric.
        int level = 0;
        ArrayList<Map<String, Object>> DateItem = new ArrayList<Map<String, Object>>();

        // Row titles come from string resources, and several helpers later compare against these
        // exact strings to pick icon, unit and label.
        String weightName = context.getString(R.string.weight);
        String BMIName = context.getString(R.string.detailBmi);
        String fatRateName = context.getString(R.string.trendFatRateRecord);
        String waterName = context.getString(R.string.detailWater);
        String VisceralFatLevelName = context.getString(R.string.detailViscera);
        String boneName = context.getString(R.string.detailBone);
        String metabolismName = context.getString(R.string.detailMetabolism);
        //体重
        DateItem.add(onStandard4forWeight(weightName, mStandardUtil.getWeightExchangeValue(roleDataInfo.getWeight(), roleDataInfo.getScaleWeight(), roleDataInfo.getScaleProperty()), StandardUtil.getBmiLevel(roleDataInfo)));
        //BMI
        DateItem.add(onStandard4(BMIName, roleDataInfo.getBmi(), StandardUtil.getBmiLevel(roleDataInfo)));
        // The weight row above is graded by the BMI level rather than a weight-specific one; the
        // fat-rate level is taken here.
        level = StandardUtil.getAxungeLevel(dataInfo, roleDataInfo);
        //体脂率
        DateItem.add(onStandard4(fatRateName, roleDataInfo.getAxunge(), level));
        //脂肪量
        Map<String, Object> fatWeight = getFatWeightMap(roleDataInfo, dataInfo);
        DateItem.add(fatWeight);
        //肌肉率
        String muscleName = context.getString(R.string.detailMuscle);
        // getMuscleWeightLevel returns 0 to 2, and adding one shifts it into the 1 to 3 range that
        // onStandardMuscleRate switches on.
        level = getMuscleWeightLevel(dataInfo, roleDataInfo);
        DateItem.add(onStandardMuscleRate(muscleName, roleDataInfo.getDbMuscle(), level + 1));
        //肌肉量
        DateItem.add(getMuscleWeightMap(roleDataInfo, dataInfo));
        //骨骼肌率
        String skeletalMuscleRateName = context.getString(R.string.skeletalMuscleRate);
        // The same skeletal-muscle level serves both the rate row and the mass row below.
        level = StandardUtil.getGuMuscleLevel(dataInfo, roleDataInfo);
        DateItem.add(onStandardSkeletalMuscleRate(skeletalMuscleRateName, roleDataInfo.getDataEngineMuscle(), level));
        //骨骼肌量
        String skeletalMuscleWeightName = context.getString(R.string.skeletalMuscleWeight);
        level = StandardUtil.getGuMuscleLevel(dataInfo, roleDataInfo);
        float musclePerwent = roleDataInfo.getDataEngineMuscle();
        // Skeletal muscle mass is the percent times weight over 100: 40 percent of 70 kg gives 28
        // kg before unit conversion.
        float musecleWeight = musclePerwent * roleDataInfo.getWeight() / 100;
        DateItem.add(onStandardSkeletalMuscleWeight(skeletalMuscleWeightName, mStandardUtil.getWeightExchangeValue(musecleWeight, "", (byte) 1), level));

        //水分率
        level = StandardUtil.getWaterLevel(dataInfo, roleDataInfo, roleDataInfo.getWater(), false);
        DateItem.add(onStandard5(waterName, roleDataInfo.getWater(), level));
        // 水分量
        Map<String, Object> watermap = getWaterHanMap(roleDataInfo, dataInfo);
        DateItem.add(watermap);
        //内脏脂肪等级
        level = StandardUtil.getVisceraLevel(roleDataInfo);
        DateItem.add(onStandard4(VisceralFatLevelName, roleDataInfo.getViscera(), level));
        //骨量
        level = StandardUtil.getBoneLevel(dataInfo, roleDataInfo);
        DateItem.add(onStandard3forWeight(boneName, mStandardUtil.getWeightExchangeValue(roleDataInfo.getBone(), "", (byte) 5), level, roleDataInfo.getBone()));
        //基础代谢
        level = StandardUtil.getMetabolismLevel(dataInfo, roleDataInfo);
        DateItem.add(onStandard3(metabolismName, roleDataInfo.getMetabolism(), level));
        //蛋白质
        String proteinName = context.getString(R.string.detailProtein);
        float protein = getProtein(roleDataInfo, dataInfo);
        level = StandardUtil.getProteinLevel(protein);
        DateItem.add(onStandard3(proteinName, protein, level));
        //体重控制
        int heightInt = StandardUtil.getCalHeight(dataInfo, roleDataInfo);
        float weight = roleDataInfo.getWeight();
        float height = heightInt;
        // Sex maps to 1 only for the value 男, and to 0 otherwise. The control formulas get their
        // age from the birthday and their height from StandardUtil.getCalHeight.
        int gender = dataInfo.getSex().equals("男") ? 1 : 0;
        //体重控制
        float weightControl = CsAlgoBuilderNew.getWeightConrtol(weight, height, gender);
        float fatControl = CsAlgoBuilderNew.getFatConrtol(roleDataInfo.getWeight(),
                height, TimeUtil.getAgeThroughBirthday(dataInfo.getBirthday()), gender,
                roleDataInfo.getR1());
        //理想肌肉含量
        float idealMusle = CsAlgoBuilderNew.getMusleConrtol(roleDataInfo.getWeight(),
                height, TimeUtil.getAgeThroughBirthday(dataInfo.getBirthday()), gender,
                roleDataInfo.getR1());
        DateItem.add(onStandardforContorl(context.getString(R.string.new_tips19), weightControl));
        DateItem.add(onStandardforContorl(context.getString(R.string.new_tips20), fatControl));
        DateItem.add(onStandardforContorl(context.getString(R.string.new_tips21), idealMusle));//肌肉控制
        //体型
        String bodilyName = context.getString(R.string.bodyType);
        // The body-type level comes from the current role stored in preferences, not from
        // dataInfo, and it also indexes the BODILY standards array for the displayed text.
        level = StandardUtil.getBodilyLevel(context, DataEngine.getInstance(context).getCurRole(), roleDataInfo);
        DateItem.add(onStandardBodyType(bodilyName, context.getString(StandardUtil.StandardSet.BODILY.getStandards()[level]), level));
        //身体年龄
        String bodyAgeName = context.getString(R.string.reportBodyAge);
        // Body age is shown without grading; level 0 gives the first thin-state label and the
        // corState_1 color.
        level = 0;
        DateItem.add(onStandardThin4(bodyAgeName, getBodyAge(roleDataInfo, dataInfo) + "", level));
        //瘦体重
        String thinWeightName = context.getString(R.string.detailThinWeight);
        // getThinLevel is shifted down by one to fit onStandardThin4's 0 to 3 cases. Lean weight
        // is computed twice, once for the level and once for the value.
        level = StandardUtil.getThinLevel(getThinWeight(roleDataInfo, dataInfo), dataInfo, roleDataInfo) - 1;
        LogUtil.i(TAG, "+thinWeightFlage+" + "+thinLevel+++" + level);
        DateItem.add(onStandardThin4(thinWeightName, mStandardUtil.getWeightExchangeValue(getThinWeight(roleDataInfo, dataInfo), "", (byte) 5), level));//level
        //标准体重
        float standWeight = StandardUtil.getBW((byte) roleDataInfo.getSex(), height);
        DateItem.add(onStandardStandardWeight(context.getString(R.string.reportStandardWeight), mStandardUtil.getWeightExchangeValue(standWeight, "", (byte) 1)));

        return DateItem;
    }

    /**
     * Weight-only rows: weight and BMI, both graded by the BMI level.
     */
    private ArrayList<Map<String, Object>> forWeightDate(WeightEntity roleDataInfo) {
        ArrayList<Map<String, Object>> DateItem = new ArrayList<Map<String, Object>>();
        int bmiLevel = StandardUtil.getBmiLevel(roleDataInfo);
        //体重
        DateItem.add(onStandard4forWeight(context.getString(R.string.weight), mStandardUtil.getWeightExchangeValue(roleDataInfo.getWeight(), roleDataInfo.getScaleWeight(), roleDataInfo.getScaleProperty()),
                bmiLevel));
        //BMI
        DateItem.add(onStandard4(context.getString(R.string.detailBmi), roleDataInfo.getBmi(), bmiLevel));
        return DateItem;
    }

    /**
     * 内脏脂肪等级
     *
     */
    public static float getOd(WeightEntity entity, RoleInfo roleInfo) {
        // Sex, height and age come from StandardUtil's getCal helpers, which take both the role
        // and the measurement; getThinWeight and getProtein instead read height and birthday
        // straight from the role.
        int sex = StandardUtil.getCalSex(roleInfo, entity).equals("男") ? 1 : 0;
        float height = StandardUtil.getCalHeight(roleInfo, entity);
        int age = StandardUtil.getCalAge(roleInfo, entity);
        float od = CsAlgoBuilderNew.getFatOp(entity.getWeight(), height, age, sex);
        return od;
    }

    /**
     * 瘦体重
     *
     */
    public static float getThinWeight(WeightEntity entity, RoleInfo roleInfo) {
        // The algorithm result is formatted to two decimals by DecimalFormatUtils.getTwo and then
        // parsed back to a float.
        return Float.valueOf(DecimalFormatUtils.getTwo(CsAlgoBuilderNew.getThinWeight(entity.getWeight(),
                roleInfo.getHeight(), TimeUtil.getAgeThroughBirthday(roleInfo.getBirthday()), roleInfo.getSex().equals("男") ? 1 : 0, entity.getR1())));
    }

    /**
     * 水分量
     *
     */
    public static float getWaterWeight(WeightEntity entity) {
        // Water mass is weight times water percent over 100: 70 kg at 55 percent gives 38.5.
        Float waterWeight = entity.getWeight() * entity.getWater() / 100;
        return waterWeight;
    }

    /**
     * 身体年龄
     *
     */
    public static int getBodyAge(WeightEntity entity, RoleInfo info) {
        // Returns an int from CsAlgoBuilderNew; forResistanceData turns it into text by string
        // concatenation.
        int sex = StandardUtil.getCalSex(info, entity).equals("男") ? 1 : 0;
        float height = StandardUtil.getCalHeight(info, entity);
        int age = StandardUtil.getCalAge(info, entity);
        return CsAlgoBuilderNew.getBodyAge(entity.getWeight(), height, age, sex);
    }

    /**
     * 蛋白质
     *
     */
    public static float getProtein(WeightEntity entity, RoleInfo info) {
        // Protein uses the measured water percent plus the role's raw height and birthday-based
        // age; forResistanceData grades the result with StandardUtil.getProteinLevel.
        return CsAlgoBuilderNew.getProten(entity.getWater(), entity.getWeight(), info.getHeight(), TimeUtil.getAgeThroughBirthday(info.getBirthday()),
                info.getSex().equals("男") ? 1 : 0, entity.getR1());
    }

    /**
     * 水分的组成成份标准范围
     */
    public static float[] getWaterContainStandardRange(WeightEntity entity, String sex, int age) {
        // Returns four kg thresholds, each the weight times a percentage, rounded to one decimal.
        // The outer two, 37.8 and 66 percent, are shared; the inner two depend on sex and on
        // whether age is at most 30. For a 70 kg man aged 25 the result is 26.5, 37.5, 39.9 and
        // 46.2.
        float[] standardRange = null;
        // Any sex value other than 男 takes the second branch.
        if (sex.equals("男")) {
            if (age <= 30) {
                standardRange = new float[4];
                standardRange[0] = Float.parseFloat(DecimalFormatUtils.getOne(entity.getWeight() * 37.8F / 100.0));
                standardRange[1] = Float.parseFloat(DecimalFormatUtils.getOne(entity.getWeight() * 53.6 / 100.0));
                standardRange[2] = Float.parseFloat(DecimalFormatUtils.getOne(entity.getWeight() * 57.0F / 100.0));
                standardRange[3] = Float.parseFloat(DecimalFormatUtils.getOne(entity.getWeight() * 66.0F / 100.0));
            } else {
                standardRange = new float[4];
                standardRange[0] = Float.parseFloat(DecimalFormatUtils.getOne(entity.getWeight() * 37.8F / 100.0));
                standardRange[1] = Float.parseFloat(DecimalFormatUtils.getOne(entity.getWeight() * 52.3F / 100.0));
                standardRange[2] = Float.parseFloat(DecimalFormatUtils.getOne(entity.getWeight() * 55.6F / 100.0));
                standardRange[3] = Float.parseFloat(DecimalFormatUtils.getOne(entity.getWeight() * 66.0F / 100.0));
            }
        } else {
            if (age <= 30) {
                standardRange = new float[4];
                standardRange[0] = Float.parseFloat(DecimalFormatUtils.getOne(entity.getWeight() * 37.8F / 100.0));
                standardRange[1] = Float.parseFloat(DecimalFormatUtils.getOne(entity.getWeight() * 49.5F / 100.0));
                standardRange[2] = Float.parseFloat(DecimalFormatUtils.getOne(entity.getWeight() * 52.9F / 100.0));
                standardRange[3] = Float.parseFloat(DecimalFormatUtils.getOne(entity.getWeight() * 66.0F / 100.0));
            } else {
                standardRange = new float[4];
                standardRange[0] = Float.parseFloat(DecimalFormatUtils.getOne(entity.getWeight() * 37.8F / 100.0));
                standardRange[1] = Float.parseFloat(DecimalFormatUtils.getOne(entity.getWeight() * 48.1F / 100.0));
                standardRange[2] = Float.parseFloat(DecimalFormatUtils.getOne(entity.getWeight() * 51.5F / 100.0));
                standardRange[3] = Float.parseFloat(DecimalFormatUtils.getOne(entity.getWeight() * 66.0F / 100.0));
            }
        }
        return standardRange;
    }

    /**
     * Row for a metric graded on four levels: 1 to 4 map to the slim, standard, extra-baggage and
     * obesity labels with matching colors. Any other level leaves the label null and the color 0,
     * and only level 2 sets isDabiao to 1.
     */
    private Map<String, Object> onStandard4(String title, float entity, int level) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", title);
        // Icon, tip and unit are chosen by comparing the title with localized strings; a title
        // matching none of the three leaves those keys out.
        if (title.equals(context.getString(R.string.detailBmi))) {
            map.put("icon", R.mipmap.report_bmi_dy);
            map.put("index_interpretation", R.string.reportBMITip);
            map.put("unit", "");
        } else if (title.equals(context.getString(R.string.trendFatRateRecord))) {
            map.put("icon", R.mipmap.fat_icon_icon);
            map.put("index_interpretation", R.string.reportAxungeTip);
            map.put("unit", "%");

        } else if (title.equals(context.getString(R.string.detailViscera))) {
            map.put("icon", R.mipmap.report_viscera_icon_dy);
            map.put("index_interpretation", R.string.reportVisceraTip);
            map.put("unit", "");
        }
        // Zero or a negative value shows the no-data string; otherwise the number from getOneFloat
        // is stored, so the value is either a string or a number.
        map.put("value", entity <= 0 ? context.getString(R.string.reportNoData) : DecimalFormatUtils.getOneFloat(entity));
        String standardName = null;
        int standardImage = 0;
        switch (level) {
            case 1:
                standardName = context.getString(R.string.reportSlim);
                standardImage = R.color.corState_1;
                break;
            case 2:
                standardName = context.getString(R.string.reportStandard);
                standardImage = R.color.corState_2;
                break;
            case 3:
                standardName = context.getString(R.string.reportExtraBaggage);
                standardImage = R.color.corState_3;
                break;
            case 4:
                standardName = context.getString(R.string.reportObesity);
                standardImage = R.color.corState_4;
                break;
            default:
                break;
        }
        map.put("standardName", standardName);
        map.put("standardImage", standardImage);
        if (level == 2) {
            map.put("isDabiao", 1);
        } else {
            map.put("isDabiao", 0);
        }
        return map;
    }

    /**
     * Five-level variant with its own corState labels. Levels 1 and 2 use corState_2 and
     * corState_1, the reverse of the other graders, and no isDabiao key is added.
     */
    private Map<String, Object> onStandardCorpulent5(String title, float entity, int level) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", title);
        map.put("icon", R.mipmap.report_axunge_weight_icon);
        map.put("value", DecimalFormatUtils.getOneFloat(entity));
        String standardName = null;
        int standardImage = 0;
        switch (level) {
            case 1:
                standardName = context.getString(R.string.corState1);
                standardImage = R.color.corState_2;
                break;
            case 2:
                standardName = context.getString(R.string.corState2);
                standardImage = R.color.corState_1;
                break;
            case 3:
                standardName = context.getString(R.string.corState3);
                standardImage = R.color.corState_3;
                break;
            case 4:
                standardName = context.getString(R.string.corState4);
                standardImage = R.color.corState_4;
                break;
            case 5:
                standardName = context.getString(R.string.corState5);
                standardImage = R.color.corState7;
                break;
            default:
                break;
        }
        map.put("standardName", standardName);
        map.put("standardImage", standardImage);
        map.put("index_interpretation", R.string.reportCorpulentTip);
        map.put("unit", "%");
        return map;
    }

    /**
     * Grades on levels 0 to 3. A level outside that range keeps the first thin-state label but
     * gets color 0. isDabiao is set to -1, a third value beside the 0 and 1 used by graded rows.
     */
    private Map<String, Object> onStandardThin4(String title, String entity, int level) {
        String standardName = context.getString(R.string.thinState1);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", title);
        // Only the body-age and lean-weight titles get an icon, tip, value and unit; any other
        // title yields a row without a value key.
        if (title.equals(context.getString(R.string.reportBodyAge))) {
            map.put("icon", R.mipmap.report_gu_muscle_body_icon);
            map.put("index_interpretation", R.string.ReportIndexExplanation_body_age);
            map.put("value", !TextUtils.isEmpty(entity) ? entity : MyAplication.context.getString(R.string.reportNoData));
            map.put("unit", "");
        } else if (title.equals(context.getString(R.string.detailThinWeight))) {
            map.put("icon", R.mipmap.report_axunge_icon_dy);
            map.put("index_interpretation", R.string.reportThinWeightTip);
            map.put("value", !TextUtils.isEmpty(entity) ? entity : MyAplication.context.getString(R.string.reportNoData));
            map.put("unit", context.getString(mStandardUtil.getWeightExchangeUnit()));
        }
        int standardImage = 0;
        switch (level) {
            case 0:
                standardName = context.getString(R.string.thinState1);
                standardImage = R.color.corState_1;
                break;
            case 1:
                standardName = context.getString(R.string.thinState2);
                standardImage = R.color.corState_2;
                break;
            case 2:
                standardName = context.getString(R.string.thinState3);
                standardImage = R.color.corState_3;
                break;
            case 3:
                standardName = context.getString(R.string.thinState4);
                standardImage = R.color.corState_4;
                break;
            default:
                break;
        }
        map.put("standardName", standardName);
        map.put("standardImage", standardImage);
        map.put("isDabiao", -1);
        return map;
    }

    /**
     * The value is a weight string already formatted by the caller, and an empty one shows the
     * no-data text. The unit follows getWeightExchangeUnit.
     */
    private Map<String, Object> onStandard4forWeight(String title, String entity, int level) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("icon", R.mipmap.report_corpulent_icon_icon_dy);
        map.put("name", title);
        map.put("value", !TextUtils.isEmpty(entity) ? entity : MyAplication.context.getString(R.string.reportNoData));
        String standardName = null;
        int standardImage = 0;
        switch (level) {
            case 1:
                standardName = context.getString(R.string.reportSlim);
                standardImage = R.color.corState_1;
                break;
            case 2:
                standardName = context.getString(R.string.reportStandard);
                standardImage = R.color.corState_2;
                break;
            case 3:
                standardName = context.getString(R.string.reportExtraBaggage);
                standardImage = R.color.corState_3;
                break;
            case 4:
                standardName = context.getString(R.string.reportObesity);
                standardImage = R.color.corState_4;
                break;
            default:
                break;
        }
        map.put("standardName", standardName);
        LogUtil.i(TAG, "++设置时++" + standardImage);
        map.put("standardImage", standardImage);
        map.put("index_interpretation", R.string.reportIndex_explanation_weight);
        map.put("unit", context.getString(mStandardUtil.getWeightExchangeUnit()));
        if (level == 2) {
            map.put("isDabiao", 1);
        } else {
            map.put("isDabiao", 0);
        }
        return map;
    }

    /**
     * Row for a signed control amount. A positive value gets one of the new_tips18 labels in
     * mainColor; a negative one gets a new_tips17 label in corState_3, with the absolute value
     * converted to the user's unit. Zero keeps the no-data text, a null label and color 0. For
     * -2.5 kg the value shows 2.5 with the negative label.
     */
    private Map<String, Object> onStandardforContorl(String title, float entity) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", title);
        map.put("value", entity <= 0 ? MyAplication.context.getString(R.string.reportNoData) : DecimalFormatUtils.getOneFloat(entity));
        String standardName = null;
        int standardImage = 0;
        if (entity > 0) {
            // The title picks the label variant: new_tips19, new_tips20, or anything else as the
            // third variant.
            if (title.equals(context.getString(R.string.new_tips19))) {
                standardName = context.getString(R.string.new_tips18);
            } else if (title.equals(context.getString(R.string.new_tips20))) {
                standardName = context.getString(R.string.new_tips18_1);
            } else {
                standardName = context.getString(R.string.new_tips18_2);
            }
            standardImage = R.color.mainColor;
            map.put("value", mStandardUtil.getWeightExchangeValue(entity, "", (byte) 1));
        } else if (entity < 0) {
            if (title.equals(context.getString(R.string.new_tips19))) {
                standardName = context.getString(R.string.new_tips17);
            } else if (title.equals(context.getString(R.string.new_tips20))) {
                standardName = context.getString(R.string.new_tips17_1);
            } else {
                standardName = context.getString(R.string.new_tips17_2);
            }
            standardImage = R.color.corState_3;
            map.put("value", mStandardUtil.getWeightExchangeValue(Math.abs(entity), "", (byte) 1));
        }
        map.put("standardName", standardName);
        map.put("standardImage", standardImage);
        if (title.equals(context.getString(R.string.new_tips19))) {
            map.put("icon", R.mipmap.control_icon);
            map.put("index_interpretation", R.string.new_tips22);
        } else if (title.equals(context.getString(R.string.new_tips20))) {
            map.put("icon", R.mipmap.report_axunge_weight_icon);
            map.put("index_interpretation", R.string.new_tips23);
        } else {
            map.put("icon", R.mipmap.report_muscle_weight_icon);
            map.put("index_interpretation", R.string.new_tips24);
        }
        map.put("unit", context.getString(mStandardUtil.getWeightExchangeUnit()));
        map.put("isDabiao", -1);
        return map;
    }

    /**
     * The value arrives preformatted, so the raw bone float decides the no-data case. Levels 0 to
     * 2 map to low, standard and excellent, and any level above 0 counts as on target.
     */
    private Map<String, Object> onStandard3forWeight(String title, String entity, int level, float bone) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", title);
        map.put("icon", R.mipmap.report_bone_icon_dy);
        map.put("index_interpretation", R.string.reportBoneTip);
        map.put("value", bone <= 0 ? context.getString(R.string.reportNoData) : entity);
        LogUtil.i(TAG, "++level++" + level);
        String standardName = null;
        int standardImage = 0;
        switch (level) {
            case 0:
                standardName = context.getString(R.string.reportLow);
                standardImage = R.color.corState_4;
                break;
            case 1:
                standardName = context.getString(R.string.reportStandard);
                standardImage = R.color.corState_1;
                break;
            case 2:
                standardName = context.getString(R.string.reportExcellent_1);
                standardImage = R.color.corState_2;
                break;
            default:
                break;
        }
        map.put("standardName", standardName);
        map.put("standardImage", standardImage);
        map.put("unit", context.getString(mStandardUtil.getWeightExchangeUnit()));
        if (level > 0) {
            map.put("isDabiao", 1);
        } else {
            map.put("isDabiao", 0);
        }
        return map;
    }

    /**
     * Three-level grader for percentage rows: 1 is low, 2 standard and 3 excellent, and both
     * levels 2 and 3 set isDabiao to 1.
     */
    private Map<String, Object> onStandard5(String title, float entity, int level) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", title);
        if (title.equals(context.getString(R.string.detailMuscle))) {
            map.put("icon", R.mipmap.report_gu_muscle_icon_dy);
            map.put("index_interpretation", R.string.reportMuscleTip);
        } else if (title.equals(context.getString(R.string.detailWater))) {
            map.put("icon", R.mipmap.report_water_icon_dy);
            map.put("index_interpretation", R.string.reportWaterTip);
        }
        map.put("value", entity <= 0 ? context.getString(R.string.reportNoData) : DecimalFormatUtils.getOneFloat(entity));
        String standardName = null;
        int standardImage = 0;
        switch (level) {
            case 1:
                standardName = context.getString(R.string.reportLow);
                standardImage = R.color.corState_4;
                break;
            case 2:
                standardName = context.getString(R.string.reportStandard);
                standardImage = R.color.corState_1;
                break;
            case 3:
                standardName = context.getString(R.string.reportExcellent_1);
                standardImage = R.color.corState_2;
                break;
            default:
                break;
        }
        map.put("standardName", standardName);
        map.put("standardImage", standardImage);
        map.put("unit", "%");
        if (level > 1) {
            map.put("isDabiao", 1);
        } else {
            map.put("isDabiao", 0);
        }
        return map;
    }

    /**
     * Same three-level layout as onStandard5, except that level 2 uses the corState1 label and the
     * tip is fixed.
     */
    private Map<String, Object> onStandardSkeletalMuscleRate(String title, float entity, int level) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", title);
        map.put("icon", R.mipmap.report_gu_muscle_icon_dy);
        map.put("index_interpretation", R.string.SkeletalMuscleRateStr);
        map.put("value", entity <= 0 ? MyAplication.context.getString(R.string.reportNoData) : DecimalFormatUtils.getOneFloat(entity));
        String standardName = null;
        int standardImage = 0;
        switch (level) {
            case 1:
                standardName = context.getString(R.string.reportInsufficient);
                standardImage = R.color.corState_4;
                break;
            case 2:
                standardName = context.getString(R.string.corState1);
                standardImage = R.color.corState_1;
                break;
            case 3:
                standardName = context.getString(R.string.reportExcellent_1);
                standardImage = R.color.corState_2;
                break;
            default:
                break;
        }
        map.put("standardName", standardName);
        map.put("standardImage", standardImage);
        map.put("unit", "%");
        if (level > 1) {
            map.put("isDabiao", 1);
        } else {
            map.put("isDabiao", 0);
        }
        return map;
    }

    /**
     * Mass variant of the skeletal-muscle row; the value arrives preformatted in the user's unit,
     * and only an empty string shows no data.
     */
    private Map<String, Object> onStandardSkeletalMuscleWeight(String title, String entity, int level) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", title);
        map.put("icon", R.mipmap.report_muscle_weight_icon);
        map.put("index_interpretation", R.string.SkeletalMuscleRateStr);
        map.put("value", !TextUtils.isEmpty(entity) ? entity : MyAplication.context.getString(R.string.reportNoData));
        String standardName = null;
        int standardImage = 0;
        switch (level) {
            case 1:
                standardName = context.getString(R.string.reportInsufficient);
                standardImage = R.color.corState_4;
                break;
            case 2:
                standardName = context.getString(R.string.corState1);
                standardImage = R.color.corState_1;
                break;
            case 3:
                standardName = context.getString(R.string.reportExcellent_1);
                standardImage = R.color.corState_2;
                break;
            default:
                break;
        }
        map.put("standardName", standardName);
        map.put("standardImage", standardImage);
        map.put("unit", context.getString(mStandardUtil.getWeightExchangeUnit()));
        if (level > 1) {
            map.put("isDabiao", 1);
        } else {
            map.put("isDabiao", 0);
        }
        return map;
    }

    /**
     * Receives levels 1 to 3, from getMuscleWeightLevel plus one; levels 2 and 3 count as on
     * target.
     */
    private Map<String, Object> onStandardMuscleRate(String title, float entity, int level) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", title);
        map.put("icon", R.mipmap.report_gu_muscle_icon_dy);
        map.put("index_interpretation", R.string.reportMuscleTip);
        map.put("value", entity <= 0 ? MyAplication.context.getString(R.string.reportNoData) : DecimalFormatUtils.getOneFloat(entity));
        String standardName = null;
        int standardImage = 0;
        switch (level) {
            case 1:
                standardName = context.getString(R.string.reportLow);
                standardImage = R.color.corState_4;
                break;
            case 2:
                standardName = context.getString(R.string.reportStandard);
                standardImage = R.color.corState_1;
                break;
            case 3:
                standardName = context.getString(R.string.reportExcellent_1);
                standardImage = R.color.corState_2;
                break;
            default:
                break;
        }
        map.put("standardName", standardName);
        map.put("standardImage", standardImage);
        map.put("unit", "%");
        if (level > 1) {
            map.put("isDabiao", 1);
        } else {
            map.put("isDabiao", 0);
        }
        return map;
    }

    /**
     * Body type always gets the first thin-state label and corState_2, whatever the level; the
     * level only chose the value text upstream.
     */
    private Map<String, Object> onStandardBodyType(String title, String entity, int level) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", title);
        map.put("icon", R.mipmap.shape_icon);
        map.put("index_interpretation", R.string.bodyTypeMessage);
        map.put("value", !TextUtils.isEmpty(entity) ? entity : MyAplication.context.getString(R.string.reportNoData));
        String standardName = null;
        int standardImage = 0;
        standardName = context.getString(R.string.thinState1);
        standardImage = R.color.corState_2;
        map.put("standardName", standardName);
        map.put("standardImage", standardImage);
        map.put("unit", "");
        map.put("isDabiao", -1);
        return map;
    }

    /**
     * 报告中的标准体重 字段 standardWeight
     *
     */
    private Map<String, Object> onStandardStandardWeight(String title, String entity) {
        // Standard weight is not graded: it has a fixed label and color, and isDabiao is -1.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", title);
        map.put("icon", R.mipmap.obesity_icon);
        map.put("index_interpretation", R.string.aboutGoaltitle1);
        map.put("value", !TextUtils.isEmpty(entity) ? entity : MyAplication.context.getString(R.string.reportNoData));
        String standardName = null;
        int standardImage = 0;
        standardName = context.getString(R.string.thinState1);
        standardImage = R.color.corState_2;
        map.put("standardName", standardName);
        map.put("standardImage", standardImage);
        map.put("unit", context.getString(mStandardUtil.getWeightExchangeUnit()));
        map.put("isDabiao", -1);
        return map;
    }

    /**
     * Three-level grader whose icon, tip and unit depend on the title: level 1 is low, 2 standard,
     * and 3 high or extra baggage. Only level 2 counts as on target.
     */
    private Map<String, Object> onStandard3(String title, float entity, int level) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("name", title);
        if (title.equals(context.getString(R.string.detailMuscle))) {
            map.put("icon", R.mipmap.report_gu_muscle_icon_dy);
            map.put("index_interpretation", R.string.reportMuscleTip);
            map.put("unit", "%");
        } else if (title.equals(context.getString(R.string.detailWater))) {
            map.put("icon", R.mipmap.report_water_icon_dy);
            map.put("index_interpretation", R.string.reportWaterTip);
            map.put("unit", "%");
        } else if (title.equals(context.getString(R.string.detailMetabolism))) {
            map.put("icon", R.mipmap.report_metabolism_icon_dy);
            map.put("index_interpretation", R.string.reportMetabolismTip);
            map.put("unit", "");
        } else if (title.equals(context.getString(R.string.detailProtein))) {
            map.put("icon", R.mipmap.report_protein_icon);
            map.put("index_interpretation", R.string.reportProteinTip);
            map.put("unit", "%");
        }
        map.put("value", entity <= 0 ? context.getString(R.string.reportNoData) : DecimalFormatUtils.getOneFloat(entity));
        String standardName = null;
        int standardImage = 0;
        switch (level) {
            case 1:
                standardName = context.getString(R.string.reportLow);
                standardImage = R.color.corState_1;
                break;
            case 2:
                standardName = context.getString(R.string.reportStandard);
                standardImage = R.color.corState_2;
                break;
            case 3:
                // For metabolism and protein, level 3 reads as high when LanguageUIUtil reports
                // Chinese; every other title or language uses the extra-baggage label.
                if (title.equals(context.getString(R.string.detailMetabolism)) && LanguageUIUtil.getInstance(context).isChinese()) {
                    standardName = context.getString(R.string.reportHigh);
                } else if (title.equals(context.getString(R.string.detailProtein)) && LanguageUIUtil.getInstance(context).isChinese()) {
                    standardName = context.getString(R.string.reportHigh);
                } else {
                    standardName = context.getString(R.string.reportExtraBaggage);
                }
                standardImage = R.color.corState_3;
                break;
            default:
                break;
        }
        map.put("standardName", standardName);
        map.put("standardImage", standardImage);
        if (level == 2) {
            map.put("isDabiao", 1);
        } else {
            map.put("isDabiao", 0);
        }
        return map;
    }

    /**
     * 获取肌肉量及体型描述
     *
     */
    public Map<String, Object> getMuscleWeightMap(WeightEntity roleDataInfo, RoleInfo roleInfo) {
        // The muscle-mass value comes from CsAlgoBuilderNew, while its grade comes from
        // getMuscleWeightLevel, which uses weight times dbMuscle instead; the two are computed
        // independently.
        Map<String, Object> map = new HashMap<String, Object>();
        float muscleWeight = CsAlgoBuilderNew.getMusleWeight(roleDataInfo.getWeight(),
                roleInfo.getHeight(), TimeUtil.getAgeThroughBirthday(roleInfo.getBirthday()),
                roleInfo.getSex().equals("男") ? 1 : 0, roleDataInfo.getR1());
        int level = getMuscleWeightLevel(roleInfo, roleDataInfo);//肌肉量
        map.put("value", muscleWeight <= 0 ? context.getString(R.string.reportNoData) : mStandardUtil.getWeightExchangeValue(muscleWeight, "", (byte) 1));
        map.put("name", context.getString(R.string.detailMuscleWeight));
        map.put("icon", R.mipmap.report_muscle_weight_icon);
        map.put("index_interpretation", R.string.reportMuscleWeightTip);
        // level is 0, 1 or 2 and indexes the NEWMUSCLEWEIGHT standards for the label.
        map.put("standardName", context.getString(StandardUtil.StandardSet.NEWMUSCLEWEIGHT.getStandards()[level]));
        int standardImageIndex = 0;
        switch (level) {
            case 0:
                standardImageIndex = R.color.corState_4;
                break;
            case 1:
                standardImageIndex = R.color.corState_1;
                break;
            case 2:
                standardImageIndex = R.color.corState_2;
                break;

        }
        map.put("standardImage", standardImageIndex);
        map.put("unit", context.getString(mStandardUtil.getWeightExchangeUnit()));//原生单位
        if (level > 0) {//肌肉量up
            map.put("isDabiao", 1);
        } else {
            map.put("isDabiao", 0);
        }
        return map;
    }

    /**
     * 获取脂肪量描述
     *
     */
    public Map<String, Object> getFatWeightMap(WeightEntity roleDataInfo, RoleInfo roleInfo) {
        Map<String, Object> map = new HashMap<String, Object>();
        // Fat mass is weight times fat percent over 100: 70 kg at 25 percent gives 17.5.
        float fatWeight = roleDataInfo.getWeight() * roleDataInfo.getAxunge() / 100;
        // Shifted down by one so it indexes the BMI standards array from 0. The color switch
        // covers 0 to 3, and only 1 counts as on target.
        int level = StandardUtil.getAxungeLevel(roleInfo, roleDataInfo) - 1;//脂肪率应该和脂肪量的标准统一
        map.put("value", fatWeight <= 0 ? context.getString(R.string.reportNoData) : mStandardUtil.getWeightExchangeValue(fatWeight, "", (byte) 1));
        map.put("name", context.getString(R.string.detailFatWeight));
        map.put("icon", R.mipmap.report_axunge_weight_icon);
        map.put("index_interpretation", R.string.reportAxungeWeightTip);
        map.put("standardName", context.getString(StandardUtil.StandardSet.BMI.getStandards()[level]));
        int standardImageIndex = 0;
        switch (level) {
            case 0:
                standardImageIndex = R.color.corState_1;
                break;
            case 1:
                standardImageIndex = R.color.corState_2;
                break;
            case 2:
                standardImageIndex = R.color.corState_3;
                break;
            case 3:
                standardImageIndex = R.color.corState_4;
                break;
        }
        map.put("standardImage", standardImageIndex);
        map.put("unit", context.getString(mStandardUtil.getWeightExchangeUnit()));
        if (level == 1) {
            map.put("isDabiao", 1);
        } else {
            map.put("isDabiao", 0);
        }
        return map;
    }

    /**
     * 获取水分量及体型描述
     *
     */
    public Map<String, Object> getWaterHanMap(WeightEntity roleDataInfo, RoleInfo roleInfo) {
        Map<String, Object> map = new HashMap<String, Object>();
        // Water mass comes from CsAlgoBuilderNew rather than getWaterWeight. Its level is computed
        // with the mass flag set to true, then shifted to a 0-based index into the GUMUSCLE1
        // standards.
        float waterWeight = CsAlgoBuilderNew.getWaterWeight(roleDataInfo.getWater(),
                roleDataInfo.getWeight(), roleInfo.getHeight(), TimeUtil.getAgeThroughBirthday(roleInfo.getBirthday()),
                roleInfo.getSex().equals("男") ? 1 : 0, roleDataInfo.getR1());
        int level = StandardUtil.getWaterLevel(roleInfo, roleDataInfo, waterWeight, true) - 1;
        map.put("value", waterWeight <= 0 ? context.getString(R.string.reportNoData) : mStandardUtil.getWeightExchangeValue(waterWeight, "", (byte) 1));
        map.put("name", context.getString(R.string.detailWaterPercent));
        map.put("icon", R.mipmap.report_water_han_icon);
        map.put("index_interpretation", R.string.reportWaterWeightTip);
        map.put("standardName", context.getString(StandardUtil.StandardSet.GUMUSCLE1.getStandards()[level]));
        int standardImageIndex = 0;
        switch (level) {
            case 0:
                standardImageIndex = R.color.corState_4;
                break;
            case 1:
                standardImageIndex = R.color.corState_1;
                break;
            case 2:
                standardImageIndex = R.color.corState_2;
                break;
        }
        map.put("standardImage", standardImageIndex);
        map.put("unit", context.getString(mStandardUtil.getWeightExchangeUnit()));
        if (level > 0) {
            map.put("isDabiao", 1);
        } else {
            map.put("isDabiao", 0);
        }
        return map;
    }

    /**
     * 计算肌肉量标准范围
     * 参数为当前账户、所有人全局参数
     *
     */
    public static int getMuscleWeightLevel(RoleInfo curRole, WeightEntity curWeightEntity) {
        // Grades muscle mass against the sex and height thresholds from getNewMuscleStandardRange:
        // below the second threshold gives 0, above the third gives 2, and anything else 1. For a
        // man with a calculated height of 175 the range is 39, 49.4, 59.4, 69, so 70 kg at 75
        // percent dbMuscle is 52.5 kg and gets level 1.
        int level = 0;
        float[] muscleStandard = getNewMuscleStandardRange(StandardUtil.getCalSex(curRole, curWeightEntity),
                StandardUtil.getCalHeight(curRole, curWeightEntity));//标准值

        float curMusleValue = curWeightEntity.getWeight() * curWeightEntity.getDbMuscle() / 100;//实际值

        if (curMusleValue < muscleStandard[1]) {
            level = 0;
        } else if (curMusleValue > muscleStandard[2]) {
            level = 2;
        } else {
            level = 1;
        }
        return level;
    }

    /**
     * Turns the kg thresholds into percentages of the measured weight, one decimal each; 49.4 kg
     * against a 70 kg weight becomes 70.6 percent.
     */
    public static float[] getMuscleStandardRange(WeightEntity entity, String sex, int height) {
        float[] muscleWeight = getNewMuscleStandardRange(sex, height);
        float[] percentMuscle = new float[muscleWeight.length];
        for (int i = 0; i < muscleWeight.length; i++) {
            percentMuscle[i] = DecimalFormatUtils.getOneFloat(muscleWeight[i] / entity.getWeight() * 100);
        }
        return percentMuscle;
    }

    /**
     * For 男 the bands are under 160 cm, 160 to 170 inclusive, and above 170. Any other sex value
     * uses the second set: under 150, 150 to 160 inclusive, and above 160. Each band gives four
     * ascending kg thresholds.
     */
    public static float[] getNewMuscleStandardRange(String sex, int height) {
        float[] range = sex.equals("男")
                ? height < 160
                ? new float[]{30.0f, 38.5f, 46.5f, 54.0f}
                : height >= 160 && height <= 170 ? new float[]{36.0f, 44.0f, 52.4f, 60.0f} : new float[]{39.0f, 49.4f, 59.4f, 69.0f}
                : height < 150
                ? new float[]{10.0f, 21.9f, 34.7f, 47.0f}
                : height >= 150 && height <= 160 ? new float[]{27.0f, 32.9f, 37.5f, 42.0f} : new float[]{30.0f, 36.5f, 42.5f, 48.0f};
        return range;
    }

    public static float[] getGuMuscleStandardRange(String sex) {
        // Four percentage thresholds: one set for 男 and another for every other value.
        float[] range = sex.equals("男") ? new float[]{26, 31, 39, 45} : new float[]{21, 25, 30, 35};
        return range;
    }

    /**
     * Scales the first four percentages by weight over 100, so the input must have at least four
     * entries. For the 男 range and 70 kg the result is 18.2, 21.7, 27.3 and 31.5 kg.
     */
    public static float[] getSkeletalMuscleWeight(float[] guMuscleStandardRange, WeightEntity entity) {
        float[] guMuscleWeightStandardRange = new float[guMuscleStandardRange.length];
        guMuscleWeightStandardRange[0] = entity.getWeight() * guMuscleStandardRange[0] / 100;
        guMuscleWeightStandardRange[1] = entity.getWeight() * guMuscleStandardRange[1] / 100;
        guMuscleWeightStandardRange[2] = entity.getWeight() * guMuscleStandardRange[2] / 100;
        guMuscleWeightStandardRange[3] = entity.getWeight() * guMuscleStandardRange[3] / 100;
        return guMuscleWeightStandardRange;
    }

    /**
     * Builds an unsaved measurement for role 0 from a bare weight. BMI comes from the current
     * role's height and is capped at 40, and the sync time is set to 0000-00-00 00:00:00.
     */
    public WeightEntity csWeightRoleDataInfo(float weight) {
        WeightEntity entity = new WeightEntity();
        entity.setAccount_id(mPrefsUtil.getAccountInfo().getId());
        entity.setRole_id(0);
        entity.setWeight(weight);
        float bmi = mStandardUtil.getBMI(mPrefsUtil.getRoleInfo().getHeight(), weight);
        entity.setBmi(bmi > 40 ? 40 : bmi);
        entity.setWeight_time(TimeUtil.getCurDateAndTime());
        entity.setSync_time("0000-00-00 00:00:00");
        return entity;
    }

    /**
     * Needs setScale to have been called, since the product id comes from getScale.
     */
    public WeightEntity csWeightRoleDataInfo(float weight, String weightUnit, byte weightProperty, float r1, int fatScaleTypeId) {
        WeightEntity entity = new WeightEntity();
        entity.setAccount_id(mPrefsUtil.getAccountInfo().getId());
        entity.setRole_id(0);
        entity.setWeight(weight);
        entity.setScaleWeight(weightUnit);
        entity.setScaleProperty(weightProperty);
        entity.setProductid(getScale().getProduct_id());
        float bmi = mStandardUtil.getBMI(mPrefsUtil.getRoleInfo().getHeight(), weight);
        entity.setBmi(bmi > 40 ? 40 : bmi);
        entity.setWeight_time(TimeUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
        entity.setSync_time("0000-00-00 00:00:00");
        // With no impedance (r1 of 0) on fat scale type 2 the fat rate is set to -1, otherwise to
        // 0. Either way, onRoleDateItem shows only weight and BMI until a positive fat rate is
        // filled in.
        if (r1 == 0 && fatScaleTypeId == 2) {
            entity.setAxunge(-1);
        } else {
            entity.setAxunge(0);
        }
        entity.setR1(r1);
        return entity;
    }


    /**
     * Thin pass-throughs to StandardUtil, so callers need only DataEngine for unit conversion.
     */
    public float getWeightExchangeValue(float kg) {
        return mStandardUtil.getWeightExchangeValue(kg);
    }

    public String getWeightExchangeValue(float kg, String weightUnit, byte weightProperty) {
        return mStandardUtil.getWeightExchangeValue(kg, weightUnit, weightProperty);
    }

    public int getWeightExchangeUnit() {
        return mStandardUtil.getWeightExchangeUnit();
    }

    /**
     * The three login checks share one rule: the stored field must be non-null and, after
     * trimming, neither empty nor "0".
     */
    public boolean isUIDLogin() {
        String uid = getAccount().getPhone();
        if (null != uid && !uid.trim().equals("0") && !uid.trim().equals("")) {
            return true;
        }
        return false;
    }

    public boolean isQQLogin() {
        String qq = getAccount().getQq();
        if (null != qq && !qq.trim().equals("0") && !qq.trim().equals("")) {
            return true;
        }
        return false;
    }

    public boolean isSinaLogin() {
        String sina = getAccount().getSina_blog();
        if (null != sina && !sina.trim().equals("0") && !sina.trim().equals("")) {
            return true;
        }
        return false;
    }

    public void setAccount(AccountInfo accountEntity) {
        mPrefsUtil.setAccountInfo(accountEntity);
    }

    public AccountInfo getAccount() {
        return mPrefsUtil.getAccountInfo();
    }

    public boolean isAccountLogined() {

        // An account id of 0 means no account is stored.
        if (mPrefsUtil.getAccountInfo().getId() == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The order matters. hasMainRole is checked before the visitor role becomes the main role, so
     * the visitor row is inserted only when no main role existed yet. Afterwards isVisitor returns
     * true, because the main role id is -1.
     */
    public void creatVisitorAccount() {
        setAccount(new AccountInfo());
        setRoleData(new WeightEntity());
        RoleInfo roleEntity = new RoleInfo();
        roleEntity.setId(-1);
        roleEntity.setNickname(context.getString(R.string.visitor));
        roleEntity.setSex("男");
        roleEntity.setHeight(160);
        roleEntity.setBirthday("1990-01-01");
        roleEntity.setCreate_time(TimeUtil.getCurDateAndTime());
        if (!hasMainRole()) {
            mRoleDBUtil.createRole(roleEntity);
        }
        setRole(roleEntity);
        setMainRole(roleEntity);
    }

    /**
     * 退出登录，重置账户、角色和单位
     */
    public void loginOut() {
        // Resets the main role, current role, account and head info in preferences, sets both
        // units to METRIC and empties the role table; measurement tables are not touched here.
        mPrefsUtil.setMainRoleInfo(new RoleInfo());
        mPrefsUtil.setRoleInfo(new RoleInfo());
        mPrefsUtil.setAccountInfo(new AccountInfo());
        mPrefsUtil.setHeadInfo(new HeadInfo());
        mPrefsUtil.setIntWeightUnit(PrefsUtil.METRIC);
        mPrefsUtil.setIntLengthUnit(PrefsUtil.METRIC);
        mRoleDBUtil.clearRole();
    }

    /**
     * Needs setScale first, and only type id 1 counts.
     */
    public boolean isFatScale() {
        if (getScale().getType_id() == 1) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isDeviceBounded() {
        boolean isBounded = true;
        ScaleInfo scale = getScale();
        // A MAC of "0" means no scale is bound; this also needs setScale first.
        if (scale.getMac().equals("0")) {
            isBounded = false;
        }
        return isBounded;
    }

    public ScaleInfo getScale() {
        return scaleInfo;
    }

    public void setScale(ScaleInfo scale) {
        scaleInfo = scale;
    }

    /**
     * 清除当前账户的表数据
     */
    public void clearTables() {
        // Uses the account id stored at call time, so whether this runs before or after setAccount
        // or loginOut decides which account's rows are cleared.
        DBUtil.getInstance(context).clearTables(getAccount().getId());
    }

    /**
     * 获取与目标体重的差值
     *
     */
    public String getGoalCompare(WeightEntity curRoleData) {
        // Returns "- -" when the measurement is null, no account is logged in, the role is missing
        // or its goal is 0.
        if (curRoleData == null) {
            return "- -";
        }
        RoleInfo role = findRole(curRoleData.getRole_id());
        if (isAccountLogined() && role != null && role.getWeight_goal() != 0) {
            float compareValue = curRoleData.getWeight() - role.getWeight_goal();
            // The difference is rounded half-up to one decimal before the sign is added. 65.36 kg
            // against a 63 kg goal gives 2.4, returned with a plus sign before the converted
            // value; a result of exactly 0 gets no sign.
            compareValue = new BigDecimal(compareValue).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            if (compareValue < 0) {
                compareValue = Math.abs(compareValue);
                return "-" + mStandardUtil.getWeightExchangeValue(compareValue, "", curRoleData.getScaleProperty());
            } else if (compareValue == 0) {
                return "" + mStandardUtil.getWeightExchangeValue(compareValue, "", curRoleData.getScaleProperty());
            } else {
                return "+" + mStandardUtil.getWeightExchangeValue(compareValue, "", curRoleData.getScaleProperty());
            }
        }
        return "- -";
    }

    public String getUser_agent() {
        // Builds a string of the form package/version (Android;model;release); if the version
        // lookup fails, version is null and appears as the text null.
        String appName = context.getPackageName() + "/";
        String appVersion = getVersionName();
        String phoneModel = " (Android;" + Build.MODEL;
        String appReleaseVersion = ";" + Build.VERSION.RELEASE + ")";
        return appName + appVersion + phoneModel + appReleaseVersion;
    }

    /**
     * Returns null when the package manager cannot find this app's own package.
     */
    public String getVersionName() {
        String version = null;
        try {

            version = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();

        }
        return version;
    }

    /**
     * 遍历一遍之前存储的role，返回多个符合条件的role
     *
     */
    public ArrayList<RoleInfo> matchRole(float value) {
        // Collects every role of the current account whose latest measurement is within 3 of
        // value, inclusive. With value 60.5, a last weight of 62.0 (difference 1.5) matches and
        // 64.0 (difference 3.5) does not. Roles without a measurement are skipped, and if none
        // match the full role list is returned instead.
        ArrayList<RoleInfo> result = new ArrayList<>();
        ArrayList<RoleInfo> roles = mRoleDBUtil.findRoleAllByAccountId(mPrefsUtil.getAccountInfo().getId());
        for (int i = 0; i < roles.size(); i++) {
            WeightEntity entity =
                    mRoleDataDBUtil.findLastRoleDataByRoleId(roles.get(i).getId());
            if (entity != null) {
                float temp = entity.getWeight() - value;
                if (temp >= -3 && temp <= 3) {
                    result.add(roles.get(i));
                }
            }
        }
        if (result.size() == 0) {
            //如果没有符合条件的role，返回之前所有的role
            result = roles;
        }
        return result;
    }

    /**
     * 遍历一遍之前存储的role，寻找最匹配的role
     *
     */
    public RoleInfo matchPreciseRole(float value) {
        // Picks the role whose latest weight is closest to value, within 3 inclusive. Because the
        // comparison uses <=, a later role at an equal distance wins. Returns null when no role is
        // within range.
        ArrayList<RoleInfo> roles = mRoleDBUtil.findRoleAllByAccountId(mPrefsUtil.getAccountInfo().getId());
        int tempPostion = -1;
        float min = 3.000f;
        for (int i = 0; i < roles.size(); i++) {
            WeightEntity entity =
                    mRoleDataDBUtil.findLastRoleDataByRoleId(roles.get(i).getId());
            if (entity != null) {
                float temp = Math.abs(entity.getWeight() - value);
                if (temp <= min) {
                    min = temp;
                    tempPostion = i;
                }
            }
        }
        if (tempPostion != -1) {
            return roles.get(tempPostion);
        }
        return null;
    }


    /**
     * Searches only the given role ids and returns the best role's id, not its position. The
     * strict < 3 keeps the earlier role on ties and excludes a distance of exactly 3, and 0 is
     * returned when nothing qualifies.
     */
    public int matchRole(float value, ArrayList<Integer> position) {
        ArrayList<RoleInfo> roles = mRoleDBUtil.findRoleByIdList(position);
        int tempPostion = 0;
        float min = 3f;
        for (int i = 0; i < roles.size(); i++) {
            WeightEntity entity =
                    mRoleDataDBUtil.findLastRoleDataByRoleId(roles.get(i).getId());
            if (entity != null) {
                float temp = Math.abs(entity.getWeight() - value);
                if (temp < min) {
                    min = temp;
                    tempPostion = roles.get(i).getId();
                }
            }
        }
        return tempPostion;
    }

    /**
     * 本地推送需要解析相应角色对应的role_data_day和role_data_week的数据
     */
    public void parseDeleteRoleData(WeightEntity entity) {
        // Reduces the measurement to its date, then recomputes that day and its week.
        String date = TimeUtil.dateFormatChange(entity.getWeight_time(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        ArrayList<String> dates = new ArrayList<String>();
        dates.add(date);
        parseLocalRoleData(entity.getRole_id(), dates);
    }

    /**
     * The list must be non-empty. Collects the distinct dates in first-seen order and recomputes
     * them all under the first entity's role id.
     */
    public void parseDeleteRoleData(List<WeightEntity> entities) {
        ArrayList<String> dates = new ArrayList<String>();
        String date = TimeUtil.dateFormatChange(entities.get(0).getWeight_time(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
        dates.add(date);
        for (int i = 0; i < entities.size(); i++) {
            String temp = TimeUtil.dateFormatChange(entities.get(i).getWeight_time(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
            if (!dates.contains(temp)) {
                dates.add(temp);
            }
        }
        parseLocalRoleData(entities.get(0).getRole_id(), dates);
    }

    /**
     * 保存角色体重数据并通知更新
     */
    public void parseRoleData(List<WeightEntity> entities, boolean flage) {
        // Upserts each measurement keyed by role id and weight time; existing rows are updated by
        // time.
        for (int i = 0; i < entities.size(); i++) {//直接缓存到role_data
            if (mRoleDataDBUtil.findRoleDataByRoleIdAndTime(entities.get(i).getRole_id(), entities.get(i).getWeight_time()) == null) {
                mRoleDataDBUtil.createRoleData(entities.get(i));//不存在创建
            } else {
                mRoleDataDBUtil.modifyRoleDataByTime(entities.get(i));//已经存在更新
            }
        }

        // With flage true the update broadcast fires at once. Otherwise it fires only when a role
        // list has been set and roloeIndex is its last index, after which index and list are
        // reset, so a caller stepping through roles gets one broadcast after the last.
        if (flage) {
            notifyDateChange();
        } else {
            if (entities.size() > 0) {
                if (getRoloes() == null) {
                    return;
                }
                if (getRoloeIndex() == getRoloes().size() - 1) {
                    notifyDateChange();
                    setRoloeIndex(0);
                    setRoloes(null);
                }
            }
        }

    }

    /**
     * 本地推送需要解析相应角色对应的role_data_day和role_data_week的数据
     */
    public void parseLocalRoleData(int roleId, ArrayList<String> dates) {//逆序
        // Reverses the caller's list in place, recomputes every day, then recomputes one date per
        // run of same-week dates.
        if (dates.isEmpty()) {
            return;
        }
        Collections.reverse(dates);//反转
        ArrayList<String> weeks = new ArrayList<String>();
        weeks.add(dates.get(0));
        // A new week is recorded whenever a date is not in the same week as the date before it;
        // for Monday, Tuesday and the following Monday, weeks holds the first Monday and the next
        // Monday. The first date is always included.
        String preString = dates.get(0);
        for (int i = 0; i < dates.size(); i++) {
            parseLocalRoleDataDay(roleId, dates.get(i));
            if (!TimeUtil.isSameWeek(preString, dates.get(i))) {
                weeks.add(dates.get(i));
            }
            preString = dates.get(i);
        }
        // Weeks are recomputed after all days, because parseLocalRoleDataWeek reads the daily rows
        // just written.
        for (int i = 0; i < weeks.size(); i++) {
            parseLocalRoleDataWeek(roleId, weeks.get(i));
        }
        // Listeners are told once, after all day and week rows for this call have been rewritten.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(UPDATE_DATA_FNISH));//广播通知
    }

    /**
     * 通知主页面更新数据
     */
    public void notifyDateChange() {
        // Sends the same action that parseLocalRoleData sends when it finishes.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(UPDATE_DATA_FNISH));//广播通知
    }

    /**
     * 解析role_date_week 数据
     */
    public void parseLocalRoleDataWeek(int role_id, String time) {
        // getWeekDateRange gives the start and end dates; the weekly row is keyed by and stamped
        // with the end date. A week without daily rows has its weekly row removed.
        String[] beginAndfinish = TimeUtil.getWeekDateRange(time);
        ArrayList<WeightEntity> datas =
                mRoledataDayDBUtil.findRoleDataDayBetweenTime(role_id, beginAndfinish[0], beginAndfinish[1]);
        if (!datas.isEmpty()) {
            WeightEntity data = compute(new ArrayList<WeightEntity>(), datas, time, role_id);
            data.setWeight_time(beginAndfinish[1]);
            if (data != null) {
                // Weekly rows are matched by end date and role id.
                if (mRoleDataWeekDBUtil.findRoleDataWeekByTimeAndRoleId(beginAndfinish[1],
                        role_id) == null) {
                    mRoleDataWeekDBUtil.createRoleDataWeek(data);
                } else {
                    mRoleDataWeekDBUtil.modifyRoleDataWeek(data);
                }
            }
        } else {
            // 该周没有日数据，删除对应的周数据
            mRoleDataWeekDBUtil.removeRoleDataWeekByTimeAndRoleId(beginAndfinish[1], role_id);
        }
    }

    /**
     * 解析role_date_day 数据
     */
    public void parseLocalRoleDataDay(int role_id, String time) {
        // Averages all raw measurements of the role on that date into one daily row, created or
        // updated by date and role. A date with no raw rows has its daily row removed, which is
        // how deletions reach the aggregates.
        ArrayList<WeightEntity> datas = mRoleDataDBUtil.findDayRoleDataAllByRoleIdAndTime(role_id,
                time);
        if (!datas.isEmpty()) {
            WeightEntity data = compute(new ArrayList<WeightEntity>(), datas, time, role_id);
            if (data != null) {
                if (mRoledataDayDBUtil.findRoleDataDay(time, role_id) == null) {
                    mRoledataDayDBUtil.createRoleDataDay(data);
                } else {
                    mRoledataDayDBUtil.modifyRoleDataDay(data);
                }
            }
        } else {
            mRoledataDayDBUtil.removeRoleDataDayByTimeAndRoleId(time, role_id);
        }
    }

    // 供本地推送获取角色的对应日数据或者对应的周数据计算
    private WeightEntity compute(ArrayList<WeightEntity> historyDatas, ArrayList<WeightEntity> cacheDatas,
                                 String role_time, int role_id) {
        // Averages each metric on its own, skipping zero values so a missing reading does not pull
        // the mean down: weights 60.0, 0 and 61.5 average to 60.75. A metric with no non-zero
        // values becomes 0.
        ArrayList<Float> weight = new ArrayList<Float>();
        ArrayList<Float> bmi = new ArrayList<Float>();
        ArrayList<Float> axunge = new ArrayList<Float>();
        ArrayList<Float> bone = new ArrayList<Float>();
        ArrayList<Float> muscle = new ArrayList<Float>();
        ArrayList<Float> water = new ArrayList<Float>();
        ArrayList<Float> metabolism = new ArrayList<Float>();
        ArrayList<Float> body_age = new ArrayList<Float>();
        ArrayList<Float> viscera = new ArrayList<Float>();
        // historyDatas is read only when its first entry has a non-zero id. Both callers in this
        // class pass a new empty list, so only cacheDatas contributes and the null return is never
        // reached for them.
        if (!historyDatas.isEmpty() && historyDatas.get(0).getId() != 0) {
            for (int i = 0, size = historyDatas.size(); i < size; i++) {
                if (Float.compare(historyDatas.get(i).getWeight(), 0) != 0) {
                    weight.add(historyDatas.get(i).getWeight());
                }
                if (Float.compare(historyDatas.get(i).getBmi(), 0) != 0) {
                    bmi.add(historyDatas.get(i).getBmi());
                }
                if (Float.compare(historyDatas.get(i).getAxunge(), 0) != 0) {
                    axunge.add(historyDatas.get(i).getAxunge());
                }
                if (Float.compare(historyDatas.get(i).getBone(), 0) != 0) {
                    bone.add(historyDatas.get(i).getBone());
                }
                if (Float.compare(historyDatas.get(i).getMuscle(), 0) != 0) {
                    muscle.add(historyDatas.get(i).getMuscle());
                }
                if (Float.compare(historyDatas.get(i).getWater(), 0) != 0) {
                    water.add(historyDatas.get(i).getWater());
                }
                if (Float.compare(historyDatas.get(i).getMetabolism(), 0) != 0) {
                    metabolism.add(historyDatas.get(i).getMetabolism());
                }
                if (Float.compare(historyDatas.get(i).getBody_age(), 0) != 0) {
                    body_age.add(historyDatas.get(i).getBody_age());
                }
                if (Float.compare(historyDatas.get(i).getViscera(), 0) != 0) {
                    viscera.add(historyDatas.get(i).getViscera());
                }
            }
        } else if (historyDatas.isEmpty()) {
            // nothing to do
        } else if (historyDatas.get(0).getId() == 0 && cacheDatas.size() == 0) {
            return null;
        }

        // Cache rows are appended after any history rows into the same per-metric lists.
        if (!cacheDatas.isEmpty()) {
            for (int i = 0, size = cacheDatas.size(); i < size; i++) {
                if (Float.compare(cacheDatas.get(i).getWeight(), 0) != 0) {
                    weight.add(cacheDatas.get(i).getWeight());
                }
                if (Float.compare(cacheDatas.get(i).getBmi(), 0) != 0) {
                    bmi.add(cacheDatas.get(i).getBmi());
                }
                if (Float.compare(cacheDatas.get(i).getAxunge(), 0) != 0) {
                    axunge.add(cacheDatas.get(i).getAxunge());
                }
                if (Float.compare(cacheDatas.get(i).getBone(), 0) != 0) {
                    bone.add(cacheDatas.get(i).getBone());
                }
                if (Float.compare(cacheDatas.get(i).getMuscle(), 0) != 0) {
                    muscle.add(cacheDatas.get(i).getMuscle());
                }
                if (Float.compare(cacheDatas.get(i).getWater(), 0) != 0) {
                    water.add(cacheDatas.get(i).getWater());
                }
                if (Float.compare(cacheDatas.get(i).getMetabolism(), 0) != 0) {
                    metabolism.add(cacheDatas.get(i).getMetabolism());
                }
                if (Float.compare(cacheDatas.get(i).getBody_age(), 0) != 0) {
                    body_age.add(cacheDatas.get(i).getBody_age());
                }
                if (Float.compare(cacheDatas.get(i).getViscera(), 0) != 0) {
                    viscera.add(cacheDatas.get(i).getViscera());
                }
            }
        }
        WeightEntity roleData = new WeightEntity();
        // sum is shared across all metrics and reset to 0 after each non-empty one.
        float sum = 0;
        // The pattern rounds to at most two decimals, and the separator is forced to '.' so
        // Float.parseFloat can read the text back whatever the default locale's decimal separator
        // is.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        DecimalFormat decimalFormat = new DecimalFormat("##0.00", symbols);
        if (!weight.isEmpty()) {
            for (int i = 0; i < weight.size(); i++) {
                sum += weight.get(i);
            }
            // When LanguageUIUtil.isArOrIw() is true, the mean is rounded with
            // DecimalFormatUtils.getTwoFloat instead of the DecimalFormat round trip.
            if (LanguageUIUtil.getInstance(context).isArOrIw()) {
                roleData.setWeight(DecimalFormatUtils.getTwoFloat(sum / weight.size()));
            } else {
                roleData.setWeight(Float.parseFloat(decimalFormat.format(sum / weight.size())));
            }
            sum = 0.0f;
        } else {
            roleData.setWeight(0.0f);
        }
        if (!bmi.isEmpty()) {
            for (int i = 0; i < bmi.size(); i++) {
                sum += bmi.get(i);
            }
            if (LanguageUIUtil.getInstance(context).isArOrIw()) {
                roleData.setBmi(DecimalFormatUtils.getTwoFloat(sum / bmi.size()));
            } else {
                roleData.setBmi(Float.parseFloat(decimalFormat.format(sum / bmi.size())));
            }
            sum = 0.0f;
        } else {
            roleData.setBmi(0.0f);
        }

        if (!axunge.isEmpty()) {
            for (int i = 0; i < axunge.size(); i++) {
                sum += axunge.get(i);
            }
            if (LanguageUIUtil.getInstance(context).isArOrIw()) {
                roleData.setAxunge(DecimalFormatUtils.getTwoFloat(sum / axunge.size()));
            } else {
                roleData.setAxunge(Float.parseFloat(decimalFormat.format(sum / axunge.size())));
            }
            sum = 0.0f;
        } else {
            roleData.setAxunge(0.0f);
        }

        if (!bone.isEmpty()) {
            for (int i = 0; i < bone.size(); i++) {
                sum += bone.get(i);
            }
            if (LanguageUIUtil.getInstance(context).isArOrIw()) {
                roleData.setBone(DecimalFormatUtils.getTwoFloat(sum / bone.size()));
            } else {
                roleData.setBone(Float.parseFloat(decimalFormat.format(sum / bone.size())));
            }
            sum = 0.0f;
        } else {
            roleData.setBone(0.0f);
        }
        if (!muscle.isEmpty()) {
            for (int i = 0; i < muscle.size(); i++) {
                sum += muscle.get(i);
            }
            if (LanguageUIUtil.getInstance(context).isArOrIw()) {
                roleData.setMuscle(DecimalFormatUtils.getTwoFloat(sum / muscle.size()));
            } else {
                roleData.setMuscle(Float.parseFloat(decimalFormat.format(sum / muscle.size())));
            }
            sum = 0.0f;
        } else {
            roleData.setMuscle(0.0f);
        }
        if (!water.isEmpty()) {
            for (int i = 0; i < water.size(); i++) {
                sum += water.get(i);
            }
            if (LanguageUIUtil.getInstance(context).isArOrIw()) {
                roleData.setWater(DecimalFormatUtils.getTwoFloat(sum / water.size()));
            } else {
                roleData.setWater(Float.parseFloat(decimalFormat.format(sum / water.size())));
            }
            sum = 0.0f;
        } else {
            roleData.setWater(0.0f);
        }
        if (!metabolism.isEmpty()) {
            for (int i = 0; i < metabolism.size(); i++) {
                sum += metabolism.get(i);
            }
            if (LanguageUIUtil.getInstance(context).isArOrIw()) {
                roleData.setMetabolism(DecimalFormatUtils.getTwoFloat(sum / metabolism.size()));
            } else {
                roleData.setMetabolism(Float.parseFloat(decimalFormat.format(sum / metabolism.size())));
            }
            sum = 0.0f;
        } else {
            roleData.setMetabolism(0.0f);
        }
        if (!body_age.isEmpty()) {
            for (int i = 0; i < body_age.size(); i++) {
                sum += body_age.get(i);
            }
            if (LanguageUIUtil.getInstance(context).isArOrIw()) {
                roleData.setBody_age(DecimalFormatUtils.getTwoFloat(sum / body_age.size()));
            } else {
                roleData.setBody_age(Float.parseFloat(decimalFormat.format(sum / body_age.size())));
            }
            sum = 0.0f;
        } else {
            roleData.setBody_age(0.0f);
        }
        if (!viscera.isEmpty()) {
            for (int i = 0; i < viscera.size(); i++) {
                sum += viscera.get(i);
            }
            if (LanguageUIUtil.getInstance(context).isArOrIw()) {
                roleData.setViscera(DecimalFormatUtils.getTwoFloat(sum / viscera.size()));
            } else {
                roleData.setViscera(Float.parseFloat(decimalFormat.format(sum / viscera.size())));
            }

            sum = 0.0f;
        } else {
            roleData.setViscera(0.0f);
        }
        // The aggregate carries the given date, the current account, the role and a sync time of
        // 0000-00-00 00:00:00; parseLocalRoleDataWeek then overwrites the time with the week end
        // date.
        roleData.setWeight_time(role_time);
        roleData.setAccount_id(mPrefsUtil.getAccountInfo().getId());
        roleData.setRole_id(role_id);
        roleData.setSync_time("0000-00-00 00:00:00");
        return roleData;
    }

}
