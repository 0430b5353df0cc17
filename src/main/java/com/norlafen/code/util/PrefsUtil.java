/*
 * Persists the app's account, role, scale, visitor, weight-record and request-header data, plus
 * assorted flags and unit settings, in one private SharedPreferences file named by SP_NAME.
 * Records are flattened field by field into string entries under fixed prefixed keys, and rebuilt
 * on read by parsing those strings back with Integer.parseInt or Float.parseFloat; category and
 * product data are stored as Gson JSON instead. Every string entry goes through setValue and
 * getValue, while flags and units use typed putInt and putBoolean calls on the same file. Callers
 * reach it through getInstance, and the static preferences handle and editor set up by the
 * constructor are shared by every instance.
 */
package com.norlafen.code.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norlafen.mode.AccountInfo;
import com.norlafen.mode.HeadInfo;
import com.norlafen.mode.RoleInfo;
import com.norlafen.mode.ScaleInfo;
import com.norlafen.mode.WeightEntity;
import com.norlafen.mode.json.JsonCategoryInfo;
import com.norlafen.mode.json.JsonProductInfo;

import java.util.Map;

/**
 * Holds one lazily created instance, but the preferences handle and editor are static fields, so
 * they belong to the class rather than to the instance that assigned them.
 */
public class PrefsUtil {
    /**
     * SharedPreferences的key定义
     */
    private static final String KEY_NETWORK_STATE = "cur_network_state"; // 网络模式
    private static final String KEY_BLUETOOTH_STATE = "cur_bluetooth_state"; // 蓝牙状态
    private static final String KEY_APP_STATE = "cur_app_state"; // App状态
    private static final String KEY_GUIDE_ACTIVITY = "cur_guide_view"; // 是否显示引导页
    private static final String KEY_TOKEN_STATE = "cur_token_state"; // 是否在使用同一账号登入
    private static final String KEY_PUSH_STATE = "cur_push_state"; // 推送状态
    private static final String KEY_LENGTH_UNIT = "cur_length_int_set_unit"; // 记录中 单位(长度)
    private static final String KEY_WEIGHT_UNIT = "cur_weight_int_set_unit"; // 记录中 单位(体重)
    private static final String KEY_FITBIT_CONNECT_STATE = "cur_fitbit_state";// fitbit定义的状态
    private static final String KEY_VOICE_STATE = "cur_voice_state"; // 声音设置
    /**
     * These two keys hold strings written by setFitBitAccessToken and setFitBitRefreshToken, and
     * unlike most other keys they carry no cur_ prefix.
     */
    private static final String KEY_FITBIT_ACCESS_TOKEN = "token";
    private static final String KEY_FITBIT_REFRESH_TOKEN = "refresh_token";
    /**
     * STATE_DEFAULT is also what getAppstate returns when the key was never written.
     */
    public static final int STATE_DEFAULT = 0; // 表示第一次使用App
    public static final int STATE_OPEN_APP_FIRST = 1; // 表示打开App
    public static final int STATE_LOGIN_APP_FIRST = 2; // 表示登入App
    public static final int STATE_BLUETOOTH_UNBOUND = 0; // 蓝牙未绑定
    public static final int STATE_BLUETOOTH_BOUND = 1; // 蓝牙已绑定
    public static final int STATE_NETWORK_DEFAULT = 0; // 无网络连接
    public static final int STATE_NETWORK_WIFI = 1; // 网络连接方式为Wi-Fi
    public static final int STATE_PUSH_NEW = 0; // 最新推送（默认）
    public static final int STATE_PUSH_OPENED = 1; // 已浏览过推送

    public static final int METRIC = 1400;// 记录中默认单位
    /**
     * The unit getters return whatever int was stored, or METRIC when nothing was; no check limits
     * a stored value to these four codes, so setIntLengthUnit(7) reads back as 7.
     */
    public static final int INCH = 1401;
    public static final int JIN = 1402;
    public static final int ST = 1403;

    /**
     * Kept from construction and used only by getUser_agent and getVersionName to reach the
     * package name and the PackageManager.
     */
    private Context context;
    private static PrefsUtil instance;
    /**
     * Static, so a later call to the public constructor replaces the handle and editor that every
     * existing instance uses.
     */
    private static SharedPreferences sprefer;
    /**
     * One shared editor serves every write; each setter puts its value and commits straight away,
     * so nothing is left pending between calls.
     */
    private static SharedPreferences.Editor sp_edit;
    public static final String SP_NAME = "norlafen";
    public static final String TAG = "PrefsUtil";

    /**
     * Mode 0 is Context.MODE_PRIVATE. Calling this constructor directly reassigns the static
     * fields without changing the cached instance.
     */
    public PrefsUtil(Context context) {
        this.context = context;
        sprefer = context.getSharedPreferences(SP_NAME, 0);
        sp_edit = sprefer.edit();
    }

    /**
     * The first caller's context is kept for the life of the instance; contexts passed on later
     * calls are ignored.
     */
    public static PrefsUtil getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsUtil(context);
        }
        return instance;
    }

    /**
     * 存储用户信息和判断用户登录或者退出
     */
    public void setAccountInfo(AccountInfo accountinfo) {
        // Each field is committed on its own, so the record is written as ten separate commits in
        // this order, not as one unit. Numeric ids become text through + ""; a null String field
        // is handed to putString as null, which removes its key, so getAccountInfo later reads it
        // back as "0".
        setValue("cur_account_id", accountinfo.getId() + "");
        setValue("cur_account_company_id", accountinfo.getCompany_id() + "");
        setValue("cur_account_email", accountinfo.getEmail());
        setValue("cur_account_password", accountinfo.getPassword());
        setValue("cur_account_qq", accountinfo.getQq());
        setValue("cur_account_sina_blog", accountinfo.getSina_blog());
        setValue("cur_account_phone", accountinfo.getPhone());
        setValue("cur_account_grade_id", accountinfo.getGrade_id() + "");
        setValue("cur_account_day", accountinfo.getDays() + "");
        setValue("cur_account_last_login", accountinfo.getLast_login());
    }

    /**
     * 获取存储用户信息
     */
    public AccountInfo getAccountInfo() {
        AccountInfo accountInfo = new AccountInfo();
        // Absent numeric entries fall back to "0" and parse to 0, but an entry holding non-numeric
        // text makes Integer.parseInt throw NumberFormatException. Text fields also default to the
        // string "0" rather than null or empty, so a never-saved account reads as id 0 with email
        // "0".
        accountInfo.setId(Integer.parseInt(getValue("cur_account_id", "0")));
        accountInfo.setCompany_id(Integer.parseInt(getValue(
                "cur_account_company_id", "0")));
        accountInfo
                .setEmail(getValue("cur_account_email", "0"));
        accountInfo.setPassword(getValue(
                "cur_account_password", "0"));
        accountInfo.setPhone(getValue("cur_account_phone", "0"));
        accountInfo.setQq(getValue("cur_account_qq", "0"));
        accountInfo.setSina_blog(getValue("cur_account_sina_blog", "0"));
        accountInfo.setGrade_id(Integer.parseInt(getValue(
                "cur_account_grade_id", "0")));
        accountInfo.setLast_login(getValue("cur_account_last_login",
                "0"));
        accountInfo.setDays(Integer.parseInt(getValue("cur_account_day", "0")));
        return accountInfo;
    }

    /**
     * 设置称INFO
     */
    public void setScale(ScaleInfo scaleinfo) {

        // Where a getter returns an object rather than a primitive, + "" turns null into the text
        // "null", which is then stored and read back literally; getName is passed as is, so a null
        // name removes its key instead.
        setValue("cur_scale_id", scaleinfo.getId() + "");
        setValue("cur_scale_account_id", scaleinfo.getAccount_id() + "");
        setValue("cur_scale_name", scaleinfo.getName());
        setValue("cur_scale_mac", scaleinfo.getMac() + "");
        setValue("cur_scale_type_id", scaleinfo.getType_id() + "");
        setValue("cur_scale_last_time", scaleinfo.getLast_time() + "");
        setValue("cur_scale_product_id", scaleinfo.getProduct_id() + "");
        setValue("cur_scale_version", scaleinfo.getVersion() + "");
        setValue("cur_scale_procotalType", scaleinfo.getProcotalType() + "");

    }

    /**
     * 获取SCALEINFO
     */
    public ScaleInfo getScale() {

        ScaleInfo scaleInfo = new ScaleInfo();

        // Fields are read in a different order from the one setScale writes them in, which has no
        // effect because each has its own key. The ids and version must hold integer text, while
        // procotalType is kept as a string.
        scaleInfo.setId(Integer.parseInt(getValue("cur_scale_id", "0")));
        scaleInfo.setName(getValue("cur_scale_name", "0"));
        scaleInfo.setMac(getValue("cur_scale_mac", "0"));
        scaleInfo.setType_id(Integer.parseInt(getValue("cur_scale_type_id",
                "0")));
        scaleInfo.setProduct_id(Integer.parseInt(getValue(
                "cur_scale_product_id", "0")));
        scaleInfo.setLast_time(getValue("cur_scale_last_time", "0"));
        scaleInfo.setAccount_id(Integer.parseInt(getValue(
                "cur_scale_account_id", "0")));
        scaleInfo.setVersion(Integer
                .parseInt(getValue("cur_scale_version", "0")));
        scaleInfo.setProcotalType(getValue("cur_scale_procotalType", "0"));

        return scaleInfo;
    }

    /**
     * 设置索引值
     */
    public void setIndex(String key, int value) {
        // The caller supplies the whole key, so an index shares the namespace of every other entry
        // in this file; reusing a key that another record writes overwrites that entry.
        setValue(key, value + "");
    }

    /**
     * 获取索引值
     */
    public int getIndex(String key) {
        // Returns 0 when the key was never written. The key must have been written as a string: if
        // it was stored with putInt, as the state keys are, SharedPreferences.getString throws
        // ClassCastException.
        return Integer.parseInt(getValue(key, "0"));
    }

    /**
     * 设置当前账号所用户
     */
    public void setRoleInfo(RoleInfo roleinfo) {
        // Writes the currently selected role under the cur_role_ prefix; setMainRoleInfo and
        // setVisitorRoleInfo keep separate copies under their own prefixes, so updating one leaves
        // the others unchanged.
        setValue("cur_role_id", roleinfo.getId() + "");
        setValue("cur_role_account_id", roleinfo.getAccount_id() + "");
        setValue("cur_role_nickname", roleinfo.getNickname());
        setValue("cur_role_height", roleinfo.getHeight() + "");
        setValue("cur_role_sex", roleinfo.getSex() + "");
        setValue("cur_role_birthday", roleinfo.getBirthday() + "");
        setValue("cur_role_create_time", roleinfo.getCreate_time() + "");
        setValue("cur_role_modify_time", roleinfo.getModify_time());
        setValue("cur_role_current_state", roleinfo.getCurrent_state() + "");
        setValue("cur_role_period_time", roleinfo.getPeriod_time() + "");
        setValue("cur_role_icon_image_path",
                roleinfo.getIcon_image_path() + "");
        setValue("cur_role_icon_image_create_time",
                roleinfo.getIcon_image_create_time() + "");
        setValue("cur_role_sync_time", roleinfo.getSync_time() + "");
        // The float goal is stored in Java's float text form, for example 62.5f as "62.5", which
        // Float.parseFloat in getRoleInfo turns back into the same value.
        setValue("cur_role_weight_goal", roleinfo.getWeight_goal() + "");
    }

    /**
     * 获取当前用户
     */

    public RoleInfo getRoleInfo() {
        RoleInfo roleInfo = new RoleInfo();
        roleInfo.setId(Integer.parseInt(getValue("cur_role_id", "0")));
        roleInfo.setAccount_id(Integer
                .parseInt(getValue("cur_role_account_id", "0")));
        roleInfo.setNickname(getValue("cur_role_nickname", "0"));

        // Height is read with Integer.parseInt, so the stored text must be a whole number; text
        // such as "170.5" would throw NumberFormatException.
        roleInfo.setHeight(Integer.parseInt(getValue("cur_role_height", "0")));
        roleInfo.setSex(getValue("cur_role_sex", "0"));
        roleInfo.setBirthday(getValue("cur_role_birthday", "0"));
        roleInfo.setCreate_time(getValue("cur_role_create_time", "0"));
        roleInfo.setModify_time(getValue("cur_role_modify_time", "0"));
        roleInfo.setCurrent_state(Integer.parseInt(getValue(
                "cur_role_current_state", "0")));
        roleInfo.setPeriod_time(getValue("cur_role_period_time", "0"));
        roleInfo.setIcon_image_path(getValue("cur_role_icon_image_path", "0"));
        roleInfo.setIcon_image_create_time(getValue(
                "cur_role_icon_image_create_time", "0"));
        roleInfo.setSync_time(getValue("cur_role_sync_time", "0"));
        roleInfo.setWeight_goal(Float.parseFloat(getValue(
                "cur_role_weight_goal", "0")));

        return roleInfo;
    }

    /**
     * 获取当前游客信息
     */
    public RoleInfo getVisitorRoleInfo() {
        // Mirrors getRoleInfo over the vis_role_ keys with two differences: a missing nickname
        // reads as an empty string rather than "0", and isSkip is restored from vis_role_isskip.
        RoleInfo info = new RoleInfo();

        info.setId(Integer.parseInt(getValue("vis_role_id", "0")));
        info.setAccount_id(Integer.parseInt(getValue("vis_role_account_id",
                "0")));
        info.setNickname(getValue("vis_role_nickname", ""));
        info.setHeight(Integer.parseInt(getValue("vis_role_height", "0")));
        info.setSex(getValue("vis_role_sex", "0"));
        info.setBirthday(getValue("vis_role_birthday", "0"));
        info.setCreate_time(getValue("vis_role_create_time", "0"));
        info.setModify_time(getValue("vis_role_modify_time", "0"));
        info.setCurrent_state(Integer.parseInt(getValue("vis_role_current_state",
                "0")));
        info.setPeriod_time(getValue("vis_role_period_time", "0"));
        info.setIcon_image_path(getValue("vis_role_icon_image_path", "0"));
        info.setIcon_image_create_time(getValue("vis_role_icon_image_create_time",
                "0"));
        info.setSync_time(getValue("vis_role_sync_time", "0"));
        info.setWeight_goal(Float.parseFloat(getValue("vis_role_weight_goal", "0")));
        info.setIsSkip(Integer.parseInt(getValue("vis_role_isskip", "0")));
        return info;
    }

    /**
     * 设置当前游客信息
     */
    public void setVisitorRoleInfo(RoleInfo info) {

        // Also writes vis_role_isskip, which has no counterpart in setRoleInfo or setMainRoleInfo.
        setValue("vis_role_id", info.getId() + "");
        setValue("vis_role_account_id", info.getAccount_id() + "");
        setValue("vis_role_nickname", info.getNickname());
        setValue("vis_role_height", info.getHeight() + "");
        setValue("vis_role_sex", info.getSex() + "");
        setValue("vis_role_birthday", info.getBirthday() + "");
        setValue("vis_role_create_time", info.getCreate_time() + "");
        setValue("vis_role_modify_time", info.getModify_time());
        setValue("vis_role_current_state", info.getCurrent_state() + "");
        setValue("vis_role_period_time", info.getPeriod_time() + "");
        setValue("vis_role_icon_image_path", info.getIcon_image_path() + "");
        setValue(
                "vis_role_icon_image_create_time",
                info.getIcon_image_create_time() + "");
        setValue("vis_role_sync_time", info.getSync_time() + "");
        setValue("vis_role_weight_goal", info.getWeight_goal() + "");
        setValue("vis_role_isskip", info.getIsSkip() + "");
    }

    /**
     * 设置当前游客数据
     */
    public void setVisitorWeight(WeightEntity itemInfo) {
        // Stores nineteen measurement fields under the cur_visitor_data_ and cur_visitor_
        // prefixes, including age, r1, height and sex, which setRoleData does not keep.
        setValue("cur_visitor_data_id", itemInfo.getId() + "");
        setValue("cur_visitor_data_weight", itemInfo.getWeight() + "");
        setValue("cur_visitor_data_data_time", itemInfo.getWeight_time() + "");
        setValue("cur_visitor_data_bmi", itemInfo.getBmi() + "");
        setValue("cur_visitor_data_axunge", itemInfo.getAxunge() + "");
        setValue("cur_visitor_data_bone", itemInfo.getBone() + "");
        setValue("cur_visitor_data_muscle", itemInfo.getMuscle() + "");
        setValue("cur_visitor_data_water", itemInfo.getWater() + "");
        setValue("cur_visitor_data_metabolism", itemInfo.getMetabolism() + "");
        setValue("cur_visitor_data_body_age", itemInfo.getBody_age() + "");
        setValue("cur_visitor_data_viscera", itemInfo.getViscera() + "");
        setValue("cur_visitor_data_account_id", itemInfo.getAccount_id() + "");
        setValue("cur_visitor_data_role_id", itemInfo.getRole_id() + "");
        setValue("cur_visitor_data_sync_time", itemInfo.getSync_time() + "");
        setValue("cur_visitor_data_age", itemInfo.getAge() + "");
        setValue("cur_visitor_isYUNKANGV15", itemInfo.getIsYUNKANGV15() + "");
        setValue("cur_visitor_data_r1", itemInfo.getR1() + "");
        setValue("cur_visitor_data_height", itemInfo.getHeight() + "");
        setValue("cur_visitor_data_sex", itemInfo.getSex() + "");
    }

    /**
     * 获取当前游客数据
     */
    public WeightEntity getVisitorWeight() {
        WeightEntity infoItem = new WeightEntity();

        infoItem.setSync_time(getValue("cur_visitor_data_sync_time", "0"));
        // Each numeric field must survive its parser: the float fields accept any text that + ""
        // produced from a float, while id, account id, role id, age, height and sex need integer
        // text.
        infoItem.setId(Integer.parseInt(getValue("cur_visitor_data_id", "0")));
        infoItem.setAccount_id(Integer
                .parseInt(getValue("cur_visitor_data_account_id", "0")));
        infoItem.setRole_id(Integer.parseInt(getValue("cur_visitor_data_role_id",
                "0")));
        infoItem.setWeight(Float.parseFloat(getValue("cur_visitor_data_weight",
                "0")));
        infoItem.setBmi(Float.parseFloat(getValue("cur_visitor_data_bmi", "0")));
        infoItem.setAxunge(Float.parseFloat(getValue(
                "cur_visitor_data_axunge", "0")));
        infoItem.setBone(Float
                .parseFloat(getValue("cur_visitor_data_bone", "0")));
        infoItem.setMuscle(Float.parseFloat(getValue("cur_visitor_data_muscle",
                "0")));
        infoItem.setWater(Float
                .parseFloat(getValue("cur_visitor_data_water", "0")));
        infoItem.setMetabolism(Float.parseFloat(getValue(
                "cur_visitor_data_metabolism", "0")));
        infoItem.setBody_age(Float.parseFloat(getValue(
                "cur_visitor_data_body_age", "0")));
        infoItem.setViscera(Float.parseFloat(getValue(
                "cur_visitor_data_viscera", "0")));
        infoItem.setWeight_time(getValue("cur_visitor_data_data_time", "0"));
        infoItem.setAge(Integer.parseInt(getValue("cur_visitor_data_age", "0")));
        infoItem.setIsYUNKANGV15(Integer
                .parseInt(getValue("cur_visitor_isYUNKANGV15", "0"))); // 判断是否是v15设备
        infoItem.setR1(Float.parseFloat(getValue("cur_visitor_data_r1", "0")));
        infoItem.setHeight(Integer.parseInt(getValue("cur_visitor_data_height", "0")));
        infoItem.setSex(Integer.parseInt(getValue("cur_visitor_data_sex", "0")));
        return infoItem;
    }

    /**
     * 设置当前主角色
     */
    public void setMainRoleInfo(RoleInfo roleinfo) {
        // Same fields as setRoleInfo under the cur_main_role_ prefix, so the main role's copy is
        // unaffected when the current role is changed.
        setValue("cur_main_role_id", roleinfo.getId() + "");
        setValue("cur_main_role_account_id", roleinfo.getAccount_id() + "");
        setValue("cur_main_role_nickname", roleinfo.getNickname());
        setValue("cur_main_role_height", roleinfo.getHeight() + "");
        setValue("cur_main_role_sex", roleinfo.getSex() + "");
        setValue("cur_main_role_birthday", roleinfo.getBirthday() + "");
        setValue("cur_main_role_create_time", roleinfo.getCreate_time() + "");
        setValue("cur_main_role_modify_time", roleinfo.getModify_time());
        setValue("cur_main_role_current_state", roleinfo.getCurrent_state()
                + "");
        setValue("cur_main_role_period_time",
                roleinfo.getPeriod_time() + "");
        setValue("cur_main_role_icon_image_path",
                roleinfo.getIcon_image_path() + "");
        setValue("cur_main_role_icon_image_create_time",
                roleinfo.getIcon_image_create_time() + "");
        setValue("cur_main_role_sync_time", roleinfo.getSync_time() + "");
        setValue("cur_main_role_weight_goal", roleinfo.getWeight_goal() + "");
    }

    /**
     * 获取当前主角色
     */
    public RoleInfo getMainRoleInfo() {

        RoleInfo roleInfo = new RoleInfo();

        // Defaults follow getRoleInfo: missing text reads as "0" and missing numbers as 0.
        roleInfo.setId(Integer.parseInt(getValue("cur_main_role_id", "0")));
        roleInfo.setAccount_id(Integer.parseInt(getValue(
                "cur_main_role_account_id", "0")));
        roleInfo.setNickname(getValue("cur_main_role_nickname", "0"));
        roleInfo.setHeight(Integer.parseInt(getValue("cur_main_role_height",
                "0")));
        roleInfo.setSex(getValue("cur_main_role_sex", "0"));
        roleInfo.setBirthday(getValue("cur_main_role_birthday", "0"));
        roleInfo.setCreate_time(getValue("cur_main_role_create_time", "0"));
        roleInfo.setModify_time(getValue("cur_main_role_modify_time", "0"));
        roleInfo.setCurrent_state(Integer.parseInt(getValue(
                "cur_main_role_current_state", "0")));
        roleInfo.setPeriod_time(getValue("cur_main_role_period_time", "0"));
        roleInfo.setIcon_image_path(getValue("cur_main_role_icon_image_path",
                "0"));
        roleInfo.setIcon_image_create_time(getValue(
                "cur_main_role_icon_image_create_time", "0"));
        roleInfo.setSync_time(getValue("cur_main_role_sync_time", "0"));
        roleInfo.setWeight_goal(Float.parseFloat(getValue(
                "cur_main_role_weight_goal", "0")));

        return roleInfo;
    }

    /**
     * 设置当前用户数据
     */
    public void setRoleData(WeightEntity itemInfo) {
        // Keeps fourteen fields of the current role's record; age, r1, height, sex and the device
        // flag saved for visitors are not stored here, so getRoleData leaves them at whatever
        // WeightEntity's constructor sets.
        setValue("cur_role_data_id", itemInfo.getId() + "");
        setValue("cur_role_data_weight", itemInfo.getWeight() + "");
        setValue("cur_role_data_data_time", itemInfo.getWeight_time() + "");
        setValue("cur_role_data_bmi", itemInfo.getBmi() + "");
        setValue("cur_role_data_axunge", itemInfo.getAxunge() + "");
        setValue("cur_role_data_bone", itemInfo.getBone() + "");
        setValue("cur_role_data_muscle", itemInfo.getMuscle() + "");
        setValue("cur_role_data_water", itemInfo.getWater() + "");
        setValue("cur_role_data_metabolism", itemInfo.getMetabolism() + "");
        setValue("cur_role_data_body_age", itemInfo.getBody_age() + "");
        setValue("cur_role_data_viscera", itemInfo.getViscera() + "");
        setValue("cur_role_data_account_id", itemInfo.getAccount_id() + "");
        setValue("cur_role_data_role_id", itemInfo.getRole_id() + "");
        setValue("cur_role_data_sync_time", itemInfo.getSync_time() + "");

    }

    /**
     * 获取当前用户数据
     */
    public WeightEntity getRoleData() {
        WeightEntity infoItem = new WeightEntity();

        // Restores exactly the fourteen keys setRoleData writes; the order of reads has no effect
        // since each field has its own key.
        infoItem.setSync_time(getValue("cur_role_data_sync_time", "0"));
        infoItem.setId(Integer.parseInt(getValue("cur_role_data_id", "0")));
        infoItem.setAccount_id(Integer.parseInt(getValue(
                "cur_role_data_account_id", "0")));
        infoItem.setRole_id(Integer.parseInt(getValue("cur_role_data_role_id",
                "0")));
        infoItem.setWeight(Float.parseFloat(getValue("cur_role_data_weight",
                "0")));
        infoItem.setBmi(Float.parseFloat(getValue("cur_role_data_bmi", "0")));
        infoItem.setAxunge(Float.parseFloat(getValue("cur_role_data_axunge", "0")));
        infoItem.setBone(Float.parseFloat(getValue("cur_role_data_bone", "0")));
        infoItem.setMuscle(Float.parseFloat(getValue("cur_role_data_muscle", "0")));
        infoItem.setWater(Float.parseFloat(getValue("cur_role_data_water", "0")));
        infoItem.setMetabolism(Float.parseFloat(getValue("cur_role_data_metabolism", "0")));
        infoItem.setBody_age(Float.parseFloat(getValue("cur_role_data_body_age", "0")));
        infoItem.setViscera(Float.parseFloat(getValue("cur_role_data_viscera", "0")));
        infoItem.setWeight_time(getValue("cur_role_data_data_time", "0"));

        return infoItem;
    }

    /**
     * 保存头部信息
     */
    public void setHeadInfo(HeadInfo itemInfo) {
        // The token is joined with + "" while the other three are passed as is, so a null token is
        // kept as the text "null" but a null device id removes its key and reads back as an empty
        // string.
        setValue("cur_head_token", itemInfo.getToken() + "");
        setValue("cur_head_token_expirytime", itemInfo.getToken_expirytime());
        setValue("cur_head_device_id", itemInfo.getDevice_id());
        setValue("cur_head_user_agent", itemInfo.getUser_agent());
    }

    /**
     * 获取头部信息
     */
    public HeadInfo getHeadInfo() {
        HeadInfo infoItem = new HeadInfo();
        // Defaults here are empty strings, so a missing header field reads as "" rather than the
        // "0" used by the other record getters.
        infoItem.setToken(getValue("cur_head_token", ""));
        infoItem.setToken_expirytime(getValue(
                "cur_head_token_expirytime", ""));
        infoItem.setDevice_id(getValue("cur_head_device_id", ""));
        infoItem.setUser_agent(getValue("cur_head_user_agent", ""));
        return infoItem;
    }

    /**
     * 保存产品类型信息 使用gson进行解析
     */
    public void setCategoryInfo(JsonCategoryInfo info) {
        // A new Gson is built per call, and the whole object is stored as one JSON string, so each
        // save replaces the previous one instead of merging with it.
        Gson gson = new Gson();
        String str = gson.toJson(info);
        setValue("cur_categoryInfo", str);
    }

    /**
     * 获取产品类型信息 使用gson进行解析
     */
    public JsonCategoryInfo getCategoryInfo() {
        Gson gson = new Gson();
        // The default is null and Gson.fromJson returns null for null input, so this returns null
        // until setCategoryInfo has run.
        JsonCategoryInfo httpResultInfo = gson.fromJson(
                getValue("cur_categoryInfo", null),
                JsonCategoryInfo.class);
        return httpResultInfo;
    }

    /**
     * 保存产品信息 使用Gson进行解析
     */
    public void setProductMap(Map<String, JsonProductInfo> map) {
        Gson gson = new Gson();
        // The TypeToken gives Gson the full Map<String, JsonProductInfo> type so the values are
        // written as product objects; getProductMap uses the same token to read them back.
        String str = gson.toJson(map, new TypeToken<Map<String, JsonProductInfo>>() {
        }.getType());
        setValue("cur_fproduct_info_map", str);
    }

    /**
     * 获取产品信息，未保存时默认为空MAP
     */
    public Map<String, JsonProductInfo> getProductMap() {
        Gson gson = new Gson();
        // The "{}" default makes a never-saved map come back as an empty map instead of null; a
        // map saved as null was written as JSON null and comes back as null.
        Map<String, JsonProductInfo> map = gson.fromJson(
                getValue("cur_fproduct_info_map", "{}"),
                new TypeToken<Map<String, JsonProductInfo>>() {
                }.getType());
        return map;
    }

    /**
     * 获取User_agent信息
     */
    public String getUser_agent() throws Exception {
        // Builds a string of the form package/versionName (Android;model;release) from this
        // instance's context and the Build fields, and passes on whatever getVersionName throws.
        StringBuffer sb = new StringBuffer();
        sb.append(context.getPackageName() + "/");
        sb.append(getVersionName());
        sb.append(" (Android;" + Build.MODEL);
        sb.append(";" + Build.VERSION.RELEASE + ")");
        return sb.toString();
    }

    /**
     * 获取versionname
     */
    public String getVersionName() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        // 按当前包名获取包信息，0表示不附加标志
        PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        // If the package declares no versionName this is null, and StringBuffer.append then writes
        // "null" into the user agent.
        String version = packInfo.versionName;
        return version;
    }

    /**
     * 获取推送状态 先进行判空,防止空指针错误
     */
    public int getPushstate() {
        // The state keys are stored with putInt, so they must be read with getInt, never through
        // getValue or getIndex.
        if (sprefer != null) {
            return sprefer.getInt(KEY_PUSH_STATE, STATE_PUSH_NEW);
        } else
            return STATE_PUSH_NEW;
    }

    /**
     * 设置新消息推送情况
     *
     * @param pushstate
     * 0表示最新推送；1表示已浏览过
     */
    public void setPushstate(int pushstate) {
        if (sp_edit != null) {
            // No check limits the value to STATE_PUSH_NEW or STATE_PUSH_OPENED; any int is stored
            // and returned as is.
            sp_edit.putInt(KEY_PUSH_STATE, pushstate);
            sp_edit.commit();
        }
    }

    /**
     * 存储记录中单位(长度)
     */

    public void setIntLengthUnit(int type) {
        // The length and weight units are independent ints, so setting one leaves the other
        // unchanged.
        if (sp_edit != null) {
            sp_edit.putInt(KEY_LENGTH_UNIT, type);
            sp_edit.commit();
        }
    }

    /**
     * 获取记录中单位
     */
    public int getIntLengthUnit() {
        if (sprefer != null) {
            return sprefer.getInt(KEY_LENGTH_UNIT, METRIC);
        } else
            return METRIC;
    }

    /**
     * 存储记录中单位
     */

    public void setIntWeightUnit(int type) {
        if (sp_edit != null) {
            sp_edit.putInt(KEY_WEIGHT_UNIT, type);
            sp_edit.commit();
        }
    }

    /**
     * 获取记录中单位
     */
    public int getIntWeightUnit() {
        if (sprefer != null) {
            return sprefer.getInt(KEY_WEIGHT_UNIT, METRIC);
        } else
            return METRIC;
    }

    /**
     * 获取App使用状态 先进行判空,防止空指针错误
     */
    public int getAppstate() {
        // Returns STATE_DEFAULT until setAppstate stores another value, and the stored value
        // persists across restarts.
        if (sprefer != null) {
            return sprefer.getInt(KEY_APP_STATE, STATE_DEFAULT);
        } else
            return STATE_DEFAULT;
    }

    /**
     * 设置App使用状态
     *
     * @param appstate
     * 0表示App初次使用；1表示打开App；2表示登入App
     */
    public void setAppstate(int appstate) {
        if (sp_edit != null) {
            sp_edit.putInt(KEY_APP_STATE, appstate);
            sp_edit.commit();
        }
    }

    /**
     * 获取是否有其它设备登入
     */
    public boolean isTokenOver() {
        // False until setTokenOver(true) is stored; the flag then stays set across restarts until
        // it is written false again.
        if (sprefer != null) {
            return sprefer.getBoolean(KEY_TOKEN_STATE, false);
        } else
            return false;
    }

    /**
     * 设置在其它设备登入状态
     *
     * @param tokenstate
     * 是否有其他设备登入
     */
    public void setTokenOver(boolean tokenstate) {
        if (sp_edit != null) {
            sp_edit.putBoolean(KEY_TOKEN_STATE, tokenstate);
            sp_edit.commit();
        }
    }

    /**
     * The guide key holds view names joined by colons, for example ":home:scale" after
     * setIsGuided("home") then setIsGuided("scale"). Matching ignores case, so isGuided("HOME") is
     * true. Rejecting a null or empty name first also keeps it from matching the empty segment
     * that split produces before the leading colon.
     */
    public boolean isGuided(String view) {

        if (null == view || "".equalsIgnoreCase(view))
            return false;

        String viewList = getValue(
                KEY_GUIDE_ACTIVITY, "");
        String[] views = viewList.split(":");

        for (String s : views) {
            if (view.equalsIgnoreCase(s))
                return true;
        }

        return false;
    }

    /**
     * Appends without checking for an existing entry, so calling it twice for one view stores the
     * name twice, though isGuided still answers correctly. A name containing a colon is split on
     * read: after setIsGuided("a:b"), isGuided("a") is true and isGuided("a:b") is false.
     */
    public void setIsGuided(String view) {
        if (null == view || "".equalsIgnoreCase(view))
            return;

        String viewList = getValue(
                KEY_GUIDE_ACTIVITY, "");
        viewList += (":" + view);

        setValue(KEY_GUIDE_ACTIVITY, viewList);
    }

    /**
     * 获取蓝牙绑定情况State
     */
    public int getBluetoothState() {
        if (sprefer != null) {
            return sprefer.getInt(KEY_BLUETOOTH_STATE, STATE_BLUETOOTH_UNBOUND);
        } else
            return STATE_BLUETOOTH_UNBOUND;
    }

    /**
     * 设置蓝牙绑定情况
     *
     * @param bluetoothstate
     * 0表示蓝牙未绑定；1表示蓝牙已绑定
     */
    public void setBluetoothState(int bluetoothstate) {
        if (sp_edit != null) {
            // Only the two STATE_BLUETOOTH_ values are named, but any int passed in is stored and
            // returned unchanged.
            sp_edit.putInt(KEY_BLUETOOTH_STATE, bluetoothstate);
            sp_edit.commit();
        }
    }

    /**
     * 获取网络连接情况State 先进行判空,防止空指针错误
     */
    public int getNetworkState() {
        if (sprefer != null) {
            return sprefer.getInt(KEY_NETWORK_STATE, STATE_NETWORK_DEFAULT);
        } else
            return STATE_NETWORK_DEFAULT;
    }

    /**
     * 设置网络连接方式
     *
     * @param networkstate
     * 0表示无网络连接；1表示Wi-Fi连接
     */
    public void setNetworkState(int networkstate) {
        if (sp_edit != null) {
            sp_edit.putInt(KEY_NETWORK_STATE, networkstate);
            sp_edit.commit();
        }
    }

    /**
     * fitbit state
     */
    public void setFitBitState(int state) {
        // The state is a bare int with no named constants here; getFitBitState returns 0 when it
        // was never set.
        if (sp_edit != null) {
            sp_edit.putInt(KEY_FITBIT_CONNECT_STATE, state);
            sp_edit.commit();
        }
    }

    /**
     * 获取fitbit state
     */
    public int getFitBitState() {
        if (sprefer != null) {
            return sprefer.getInt(KEY_FITBIT_CONNECT_STATE, 0);
        } else
            return 0;
    }

    public void setFitBitAccessToken(String token) {
        if (sp_edit != null) {
            // Passing null removes the key, after which getFitBitAccessToken returns null again.
            sp_edit.putString(KEY_FITBIT_ACCESS_TOKEN, token);
            sp_edit.commit();
        }
    }

    public String getFitBitAccessToken() {
        if (sprefer != null) {
            return sprefer.getString(KEY_FITBIT_ACCESS_TOKEN, null);
        } else
            return null;
    }

    public void setFitBitRefreshToken(String refreshToken) {
        if (sp_edit != null) {
            sp_edit.putString(KEY_FITBIT_REFRESH_TOKEN, refreshToken);
            sp_edit.commit();
        }
    }

    public String getFitBitRefreshToken() {
        if (sprefer != null) {
            return sprefer.getString(KEY_FITBIT_REFRESH_TOKEN, null);
        } else
            return null;
    }

    /**
     * 设置语音开关，按用户分别保存
     */
    public void setVoiceState(long userid, boolean state) {
        if (sp_edit != null) {
            // The user id is appended to the key, so user 42 is stored under "cur_voice_state42";
            // each user keeps a separate switch, and one never written reads as true.
            sp_edit.putBoolean(KEY_VOICE_STATE + userid, state);
            sp_edit.commit();
        }
    }

    /**
     * 获取声音开关情况
     */
    public boolean getVoiceState(long userid) {
        if (sprefer != null) {
            return sprefer.getBoolean(KEY_VOICE_STATE + userid, true);
        } else
            return true;
    }

    // 审核状态开关
    public void setVertyState(boolean isverified) {
        if (sp_edit != null) {
            // Stored under a literal key that is not among the KEY_ constants; when the key is
            // absent, getVertyState reads false from the preferences.
            sp_edit.putBoolean("IS_VERSTY", isverified);
            sp_edit.commit();
        }
    }

    public boolean getVertyState() {
        if (sprefer != null) {
            return sprefer.getBoolean("IS_VERSTY", false);
        } else
            return true;
    }

    /**
     * 根据key值获取到value
     */
    public String getValue(String key, String defValue) {
        // Central string reader behind every record getter; with a null default it can return
        // null, which getCategoryInfo relies on.
        if (sprefer != null) {
            return sprefer.getString(key, defValue);
        } else
            return defValue;
    }

    /**
     * 设置key值对应的value
     */
    public void setValue(String key, String value) {
        // Central string writer: each call puts one entry and commits synchronously on the calling
        // thread, waiting for the disk write, so a record setter with many fields performs that
        // many commits. A null value removes the key rather than storing null.
        if (sp_edit != null) {
            sp_edit.putString(key, value);
            sp_edit.commit();
        }
    }
}
