/*
 * Declares the relative REST paths, HTTP method names, fallback error code and request operations
 * that a client of the account, role, weight-data and device service calls. Every operation
 * returns void, so a caller gets its result through a separate channel; ApiImpl reports it through
 * a listener. Several paths end in "/" so that an id, name or platform can be appended directly.
 * Some paths serve more than one operation and are told apart only by the HTTP method sent with
 * them.
 */
package com.norlafen.code.business;

import com.norlafen.mode.RemindeWeightTimeInfo;
import com.norlafen.mode.WeightEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述 网络请求接口
 */
public interface Api {

	public static final String ACTION_LOGIN = "/account/login";

	/**
	 * Trailing slash lets the implementation append a platform and, for binding, an open id, as in
	 * "/third/" + p + "/" + id.
	 */
	public static final String ACTION_THIRD = "/third/";

	public static final String ACTION_VERICODE = "/vericode";

	public static final String ACTION_REGIST = "/account/regist";

	public static final String ACTION_CHANGE_EMAIL = "/account/changemail";

	/**
	 * Bare account path; deleting the account pairs it with METHOD_DELETE rather than using a
	 * dedicated path.
	 */
	public static final String ACTION_ACCOUNT_DELETE = "/account";

	public static final String ACTION_PWD_UPDATE = "/account/pwd/update";

	public static final String ACTION_PWD_RESET = "/pwdreset";

	public static final String ACTION_DBCATEGORIES = "/public/bdcategories";
	
	public static final String ACTION_CONFIG_REMINDER = "/config/reminder";
	

	/**
	 * Most weight-data calls, both reads and writes, go through this path, sometimes with
	 * "/weight" or "/update" added.
	 */
	public static final String ACTION_ROLEDATA_Ex = "/mdata_ex";

	/**
	 * Used only for the bulk download of entries by id.
	 */
	public static final String ACTION_ROLEDATA = "/mdata";

	public static final String ACTION_ROLE_DATA_STATS = "/mdata/stats";
	
	public static final String ACTION_PRODUCT = "/product/";
	
	public static final String ACTION_LATEESTAPP = "/latestapp/" ;		//获取软件升级信息
	  
	public static final String ACTION_UNIT = "/config/unit";
	
	public static final String ACTION_BIND_DEVICE = "/binding/device";
	
	public static final String ACTION_ROLE = "/role/";
	
	public static final String ACTION_ROLES = "/roles";
	
	/**
	 * Ends in "/" so a role id can follow.
	 */
	public static final String SYNCH_STATE_PATH = "/account/" ;
	
	public static final String  SYNCH_SETTING_PATH = "/account/setting" ;
	
	public static final String ACTION_FEEDBACK = "/feedback";
	
	public static final String ACTION_BROADCAST_LIST = "/broadcastlist/";
	
	public static final String CHECK_DEVICE_IS_VERROTY = "/product/check";

	/**
	 * Method names are plain strings handed to the HTTP engine together with a path, not an enum.
	 */
	public static final String METHOD_GET = "GET";

	public static final String METHOD_POST = "POST";

	public static final String METHOD_PUT = "PUT";

	public static final String METHOD_DELETE = "DELETE";

	/**
	 * Code put on a locally built failure result when no response object came back, so the failure
	 * path can treat it like a server error.
	 */
	public static final int ERROR = 404;

	/**
	 * Callers pass only the credentials for one login route and leave the others null or empty;
	 * the implementation sends only the non-empty ones.
	 */
	void login(String mail, String qq, String weibo, String wechat, String wechatunionid,  String token,  String pw, String wdata);

	/**
	 * The flag value is sent to the server unchanged.
	 */
	void getVericode(String mail, int flag);

	void regist(String mail, String pw, String vericode);

	void changeEmail(String deviceToken, String vericode);

	void deleteAccount();

	void passwordReset(String mail, String pw, String vericode);

	void passwordChange(String oldpassword, String newpassword);

	void updateRole(String nick, String sex, String birth, int height, int id);
	
	void updateIcon(int id, String iconpath);
	
	/**
	 * Overload that changes a single role field; method names the request field to set, not an
	 * HTTP verb.
	 */
	void updateRole(String method, String optval, int id);
	
	void createRole(String nick, String sex, String birth, int height );
	
	void deleteRole(int id ) ;
	
	void getRoles( ) ;
	
	/**
	 * Zero for roleId, count or start means that value is left out of the query.
	 */
	void getRoleData(int roleId, int count, long start, long end );
	
	void getAllData(long roleId, long lastSync, long lastLogin);
	
	void deleteRoleData(long [] midIds  );
	
	void updateRoleData(ArrayList<WeightEntity> list) ;
	
	void downloadRoleData(List<Long> idList);

	void getProfile(long roleId, String period, String start, String end,
			int offset);
	
	void syncRoleData(long roleId, long incSync, long clientmaxId, long clientdelId) ;
	
	void softUpdateCheck( String platform,  String version,  String region,  String sdk);

	void accountBound(String platform, String vericode, String password, String uid, String accessToken);

	void accountUnbound(String platform);
	
	void updateUnit(int length, int weight);
	
	void bindDevice(String mac, int type, int product_id );
	
	void unbindDevice(String mac);

	void feedback(String content, String contac);
	
	void getProductInfo(int productId,String updateTime);
	
	void getSyncState(long roleId);
	
	void setSyncState(int state);
	 
	void getBdcategories();

	/**
	 * The caller must pass a non-null category list, which may be empty.
	 */
	void getBroadcastlist(long end, ArrayList<String> categoies, int rid ,  String sex, int cnt);
	
	void updateRemind(ArrayList<RemindeWeightTimeInfo> remindList);
	
	void checkDeviceIsVerity(String mac);
}
