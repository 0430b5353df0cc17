/*
 * Turns each API operation into a request path and a parameter map, then hands them to one of
 * three paths that run the call through the shared HttpsEngine on an AsyncTask: syncGet for
 * requests without a body, syncPost for requests with a parameter body, and an inline form upload
 * for the role icon. Request headers are prepared on the calling thread just before each task
 * starts. When the task ends, onPostExecute runs on the main thread; a response code of 200 passes
 * the data and the caller's chosen Type to the single listener. Any other code, or a missing
 * response, is turned by resolveCode into a localized message for onFailure. One listener serves
 * every request, so the Type is what lets it tell responses apart.
 */
package com.norlafen.code.business;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.norlafen.code.R;
import com.norlafen.code.engine.HttpsEngine;
import com.norlafen.code.listener.ApiImplListener;
import com.norlafen.code.util.StandardUtil;
import com.norlafen.mode.RemindeWeightTimeInfo;
import com.norlafen.mode.WeightEntity;
import com.norlafen.mode.json.JsonAccountProfileInfo;
import com.norlafen.mode.json.JsonAppUpdateInfo;
import com.norlafen.mode.json.JsonCategoryInfo;
import com.norlafen.mode.json.JsonCommonInfo;
import com.norlafen.mode.json.JsonLoginInfo;
import com.norlafen.mode.json.JsonProductInfo;
import com.norlafen.mode.json.JsonPushInfo;
import com.norlafen.mode.json.JsonRoleDataDayInfo;
import com.norlafen.mode.json.JsonRoleDataIdInfo;
import com.norlafen.mode.json.JsonRoleDataInfo;
import com.norlafen.mode.json.JsonRoleDataWeekInfo;
import com.norlafen.mode.json.JsonRoleInfo;
import com.norlafen.mode.json.JsonRolesInfo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @描述 网络请求接口实现
 */
public class ApiImpl implements Api {

	/**
	 * Process-wide singleton from HttpsEngine.getInstance, shared with any other user of the
	 * engine.
	 */
	private HttpsEngine httpsEngine;

	/**
	 * Passed to iniHead before each request and used to look up the localized error strings.
	 */
	private Context context;

	/**
	 * Read only when a response arrives, so it can be set after a request starts; if it is still
	 * null then, the result is dropped.
	 */
	private ApiImplListener listener;

	public ApiImpl(Context context) {
		this.context = context;
		httpsEngine = HttpsEngine.getInstance();
	}

	public void setApiImplListener(ApiImplListener l) {
		listener = l;
	}

	@Override
	public void login(String mail, String qq, String weibo, String wechat, String wechatunionid, String token,  String pw, String wdata) {
		Map<String, Object> params = new HashMap<String, Object>();
		if (!TextUtils.isEmpty(mail)) {		// for account login
			params.put("uid", mail);
		}
		if (!TextUtils.isEmpty(qq)) {		// for qq login
			params.put("qq", qq);
		}
		if (!TextUtils.isEmpty(weibo)) {	// for weibo login
			params.put("sina_blog", weibo);
		}
		if (!TextUtils.isEmpty(wechat)) { 	// for wechat login
			params.put("weixin", wechat);
			// The unionid is added only together with a non-empty wechat id and is not checked
			// itself, so it may go in as null.
			params.put("unionid", wechatunionid);
		}

		if (!TextUtils.isEmpty(token)) { 	// for wechat accessToken login
			params.put("access_token", token);
		}
		
		// Checked against null only, so an empty password is still sent, and it is sent as given,
		// without the md5 hashing used by regist.
		if (pw != null){					// for account login
			params.put("password", pw);
		}
		// The company id is always 1.
		params.put("company_id", 1);		// 公司id
		
		if (!TextUtils.isEmpty(wdata)) {
			params.put("wdata", wdata);
		}
		
		syncPost(Api.ACTION_LOGIN, params, JsonLoginInfo.getType(),
				Api.METHOD_POST);
	}

	@Override
	public void getVericode(String mail, int flag) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", mail);
		params.put("flag", flag);
		params.put("company_id", 1);		// 公司id
		// A null Type means the listener gets the raw data with a null type on success.
		syncPost(Api.ACTION_VERICODE, params, null, Api.METHOD_POST);
	}

	@Override
	public void regist(String mail, String pw, String vericode) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", mail);
		if (vericode != null)
		params.put("vericode", vericode);
		// The password is md5-hashed through StandardUtil before sending; the verification code is
		// left out when it is null.
		params.put("password", StandardUtil.md5(pw));
		params.put("company_id", 1);		// 公司id
		syncPost(Api.ACTION_REGIST, params, JsonLoginInfo.getType(),
				Api.METHOD_POST);
	}

	@Override
	public void changeEmail(String mail, String vericode) {
		Map params = new HashMap();
		params.put("email", mail);
		params.put("vericode", vericode);
		// Both values go in the query string and the body map is null.
		syncPost(Api.ACTION_CHANGE_EMAIL + "?" + joinParams(params), null, JsonLoginInfo.getType(),
				Api.METHOD_POST);
	}

	@Override
	public void deleteAccount() {
		// DELETE goes through syncGet because the request carries no body.
		syncGet(Api.ACTION_ACCOUNT_DELETE, null, Api.METHOD_DELETE);
	}

	@Override
	public void accountBound(String platform, String vericode, String password, String openid,   String accessToken) {
		Map params = new HashMap();
		params.put("vericode", vericode);
		if (password != null)
		params.put("password", StandardUtil.md5(password));
		params.put("access_token", accessToken);
		// The platform and open id form the path; for example p and 7 give "/third/p/7", sent as
		// PUT with the code, the hashed password if one was given, and the token.
		syncPost(Api.ACTION_THIRD + platform + "/" + openid, params, JsonLoginInfo.getType(),
				Api.METHOD_PUT);
	}

	@Override
	public void accountUnbound(String platform) {
		syncGet(Api.ACTION_THIRD + platform,null, Api.METHOD_DELETE);
	}

	@Override
	public void passwordReset(String mail, String pw, String vericode) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", mail);
		params.put("vericode", vericode);
		params.put("password", StandardUtil.md5(pw));
		params.put("company_id", 1);		// 公司id
		syncPost(Api.ACTION_PWD_RESET, params, JsonLoginInfo.getType(),
				Api.METHOD_POST);
	}

	@Override
	public void passwordChange(String oldpassword, String newpassword) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("oldpwd", StandardUtil.md5(oldpassword));
		params.put("newpwd", StandardUtil.md5(newpassword));
		syncPost(Api.ACTION_PWD_UPDATE, params, JsonLoginInfo.getType(),
				Api.METHOD_POST);
	}

	
	@Override
	public void updateRole(String method, String optval, int id) {
		Map params = new HashMap( );
		// The method argument becomes the map key; for example ("nickname", "x", 5) posts
		// {nickname=x} to "/role/5".
		params.put(method, optval);
		syncPost(Api.ACTION_ROLE + id, params, JsonRoleInfo.getType(), Api.METHOD_POST);
	}

	@Override
	public void updateIcon(final int id, final String iconPath) {
		// Headers are prepared before the task starts, as in syncGet and syncPost.
		httpsEngine.iniHead(context);
		final File file = new File(iconPath);
		// The MIME type comes from the path's file extension; if the extension is unknown the
		// lookup yields null and that null is passed on.
		final String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(iconPath));
		new AsyncTask<Void, Void, JsonCommonInfo>() {

			@Override
			protected JsonCommonInfo doInBackground(Void... params) {
				JsonCommonInfo result = null;
				result = httpsEngine.formHandle(Api.ACTION_ROLE + id, "icon",
						file, type);
				return result;
			}

			@Override
			protected void onPostExecute(JsonCommonInfo result) {
				// Result handling is the same as in syncGet and syncPost, with success data always
				// tagged as a role.
				if (result != null && result.getCode() == 200) {
					if (listener != null)
						listener.onSuccess(result.getData(), JsonRoleInfo.getType());
				} else {
					if (result == null) {
						result = new JsonCommonInfo();
						result.setCode(ERROR);
						result.setMsg(context.getString(R.string.err404));
					}
					if (listener != null) {
						String msg = resolveCode(result.getCode());
						listener.onFailure(msg, result.getCode());
					}
				}
			}
		}.execute();
	}
	
	
	@Override
	public void createRole(String nick, String sex, String birth , int height ) {
		Map params = new HashMap( ) ;
		params.put("nickname", nick);
		// Height is sent as a string, not a number.
		params.put("height", height + "");
		params.put("birthday", birth);
		params.put("sex", sex);
		// urlencodec
		try {
			// The nickname is URL-encoded into the path; URLEncoder turns "a b" into "a+b", so the
			// path becomes "/role/a+b". If encoding throws, the stack trace is printed and no
			// request or listener callback happens.
			syncPost(Api.ACTION_ROLE + URLEncoder.encode(nick ,"utf-8") , params, JsonRoleInfo.getType(), Api.METHOD_PUT) ;
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	@Override
	public void deleteRole(int id) {
		syncGet(Api.ACTION_ROLE + id, JsonRoleInfo.getType(), Api.METHOD_DELETE) ;
	}
	
	@Override
	public void getRoles() {
		syncGet(Api.ACTION_ROLES, JsonRolesInfo.getType(), Api.METHOD_GET) ;
	}

	@Override
	public void getRoleData(final int roleId,final int count, final long lastSync, final long lastLogin) {
		Map params = new HashMap( ) ;
		// A zero roleId, count or lastSync is left out of the query, but end is always sent;
		// getRoleData(0, 0, 0, 99) requests "/mdata_ex?end=99".
		if (roleId !=0)
		params.put("role_id", roleId) ;
		if (count != 0)
		params.put("cnt", count) ;
		if (lastSync != 0){
			params.put("start", lastSync) ;
		}
		params.put("end", lastLogin) ; 
		syncGet(Api.ACTION_ROLEDATA_Ex + "?" + joinParams( params) , JsonAccountProfileInfo.getType(), Api.METHOD_GET) ;
	}
	
	@Override
	public void getAllData(final long roleId,final  long lastSync, final long lastLogin) {
		Map params = new HashMap( ) ;
		// Always sends both role_id and start, even when they are zero.
		params.put("role_id", roleId) ;
		params.put("start", lastSync) ;
		syncGet(Api.ACTION_ROLEDATA_Ex + "?" + joinParams( params) , JsonAccountProfileInfo.getType(), Api.METHOD_GET) ;
	}

	@Override
	public void deleteRoleData(long[] mids) {
		StringBuilder sb = new StringBuilder() ;
		sb.append( "/") ;
		// The ids are joined with "-"; {3, 8, 12} becomes "/mdata_ex/weight/3-8-12", and an empty
		// array leaves just "/mdata_ex/weight/".
		for (int i = 0; i < mids.length; i++) {
			sb.append( mids[i])  ;
			if (i != mids.length -1)
			sb.append("-") ;
		}
		syncGet(Api.ACTION_ROLEDATA_Ex + "/weight" + sb.toString(), null, Api.METHOD_DELETE) ;
	}

	@Override
	public void updateRole(String nick, String sex, String birth, int height, int roleId) {
		// 完整更新 /role/{role_id}
		Map params = new HashMap( ) ;
		params.put("nickname", nick);
		params.put("height", height + "");
		params.put("birthday", birth);
		params.put("sex", sex);
		syncPost(Api.ACTION_ROLE + roleId, params, JsonRoleInfo.getType(), Api.METHOD_POST) ;
	}
	
	@Override
	public void updateRoleData(ArrayList<WeightEntity> list) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The entity list is put into the map as an object; turning it into the request body is
		// left to HttpsEngine.postHandle.
		params.put("mdata", list);
		syncPost(Api.ACTION_ROLEDATA_Ex , params, JsonRoleInfo.getType(), Api.METHOD_PUT) ;
	}
	
	@Override
	public void downloadRoleData(List<Long> idList) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "download");
		// The id list is sent under "mids" with the action "download".
		params.put("mids", idList);
		syncPost(Api.ACTION_ROLEDATA , params, JsonRoleDataInfo.getType(), Api.METHOD_POST) ;
	}
	
	@Override
	public void getProfile(long roleId, String period, String start, String end,
			int offset) {
		Map params = new HashMap( ) ;
		params.put("offset", offset) ;
		params.put("start", start) ;
		params.put("end", end) ;
		params.put("role_id", roleId) ;
		params.put("period", period);
		// The response Type follows the period: "day" gives JsonRoleDataDayInfo, "week" gives
		// JsonRoleDataWeekInfo, and any other value gives null. A null period throws a
		// NullPointerException here, before any request is made.
		Type type = null;
		if (period.equals("day")) {
			type = JsonRoleDataDayInfo.getType();
		} else if (period.equals("week")) {
			type = JsonRoleDataWeekInfo.getType();
		}
		syncGet(Api.ACTION_ROLE_DATA_STATS + "?" + joinParams(params), type, Api.METHOD_GET) ;
	}
	
	@Override
	public void syncRoleData(long roleId, long incSync, long clientmaxId, long clientdelId) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The arguments are renamed on the way out: incSync goes as start, clientmaxId as end and
		// clientdelId as lastsync.
		params.put("action", "sync");
		params.put("role_id", roleId);
		params.put("start", incSync);
		params.put("end", clientmaxId);
		params.put("lastsync", clientdelId);
		syncPost(Api.ACTION_ROLEDATA_Ex + "/update", params, JsonRoleDataIdInfo.getType(), Api.METHOD_POST) ;
	}
	
	@Override
	public void softUpdateCheck(String platform, String version, String region,  String sdk) {
		Map params = new HashMap( ) ;
		params.put("platform", platform) ;
		params.put("version", version) ;
		// The region key is always sent as "global".
		params.put("region", "global") ; 
		params.put("sdk", sdk) ;
		// The fixed "1" follows the path's trailing slash, giving "/latestapp/1?platform=...".
		syncGet(Api.ACTION_LATEESTAPP + "1?" + joinParams( params), JsonAppUpdateInfo.getType(), Api.METHOD_GET) ;
	}
	
	@Override
	public void getProductInfo(int productId, String updateTime) {
		// Only the product id goes into the path.
		syncGet(Api.ACTION_PRODUCT + productId, JsonProductInfo.getType(), Api.METHOD_GET) ;
	}
	
	@Override
	public void updateUnit(int length, int weight) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("length", length);
		params.put("weight", weight);
		syncPost(Api.ACTION_UNIT, params, null, Api.METHOD_POST);
	}
	
	@Override
	public void bindDevice(String mac, int type, int product_id) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mac", mac);
		params.put("type", type);
		params.put("product_id", product_id);
		// Binding is a PUT with a body, while unbinding below is a DELETE with the mac in the
		// query.
		syncPost(Api.ACTION_BIND_DEVICE, params, null, Api.METHOD_PUT);
	}
	
	@Override
	public void unbindDevice(String mac) {
		Map params = new HashMap( ) ;
		params.put("mac", mac) ;
		// DELETE with the mac as the only, encoded, query value, for example
		// "/binding/device?mac=a%3Ab" for "a:b".
		syncGet(Api.ACTION_BIND_DEVICE + "?" + joinParams(params), null, Api.METHOD_DELETE);
	}

	@Override
	public void getSyncState(long roleId) {
		// The response is tagged with JsonProductInfo's Type.
		syncGet(Api.SYNCH_STATE_PATH + "/" + roleId, JsonProductInfo.getType(), Api.METHOD_GET) ;
	}
	
	@Override
	public void setSyncState(int state) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("incsync", state);
		syncPost(Api.SYNCH_SETTING_PATH, params, null, Api.METHOD_POST);
	}
	
	@Override
	public void feedback(String content, String contact) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("content", content);
		params.put("contact", contact);
		syncPost(Api.ACTION_FEEDBACK, params, null, Api.METHOD_POST);
		
	}
	
	@Override
	public void getBdcategories() {
		syncGet(Api.ACTION_DBCATEGORIES, JsonCategoryInfo.getType(), Api.METHOD_GET);
	}
	
	@Override
	public void getBroadcastlist(long end, ArrayList<String> categoies, int rid , String sex, int cnt) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("end", end);
		params.put("sex", sex);
		params.put("cnt", cnt);
		
		// Each category is appended as "&categories%5B%5D=value" without encoding the value;
		// ["a","b"] adds "&categories%5B%5D=a&categories%5B%5D=b".
		StringBuilder sb = new StringBuilder();
		if (categoies.size() > 0) {
			for (int i = 0; i < categoies.size(); i++) {
				try {
					sb.append("&categories" + URLEncoder.encode("[]", "utf-8") + "=");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				sb.append("" + categoies.get(i));
			}
		}
		// A role id of 0 is sent as 1; a null sex is dropped by joinParams.
		syncGet(Api.ACTION_BROADCAST_LIST + ( rid == 0 ? 1 : rid) + "?" + joinParams(params) + sb.toString(), JsonPushInfo.getType(), Api.METHOD_GET) ;
	}

	@Override
	public void updateRemind(ArrayList<RemindeWeightTimeInfo> remindList) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The reminder list is put in as an object, like the weight entries in updateRoleData.
		params.put("reminders", remindList);
		syncPost(Api.ACTION_CONFIG_REMINDER, params, null, Api.METHOD_POST);
	}
	
	@Override
	public void checkDeviceIsVerity(String mac) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mac", mac);
		syncPost(Api.CHECK_DEVICE_IS_VERROTY, params, null, Api.METHOD_POST);
		
	}
	
	
	
	/**
	 * The action already holds the full path and any query string; no body is sent, which is why
	 * the DELETE calls also use this method.
	 */
	private void syncGet(final String action,final  Type type,final String method) {
		// Headers are set on the calling thread before the task starts, so each request is sent
		// with the context's current values.
		httpsEngine.iniHead(context);
		new AsyncTask<Void, Void, JsonCommonInfo>() {

			@Override
			protected JsonCommonInfo doInBackground(Void... params) {
				JsonCommonInfo result = null;
				// Runs on the background thread; the engine returns a parsed result, or null when
				// nothing usable came back.
				result = httpsEngine.getHandle(action, method);
				return result;
			}

			@Override
			protected void onPostExecute(JsonCommonInfo result) {
				// Runs on the main thread, so the listener may update the UI directly.
				if (result != null && result.getCode() == 200) {
					if (listener != null)
						listener.onSuccess(result.getData(), type);
				} else {
					if (result == null) {
						// A null result is replaced by one with code 404; resolveCode has no case
						// for 404, so it maps to the default err404 string.
						result = new JsonCommonInfo();
						result.setCode(ERROR);
						result.setMsg(context.getString(R.string.err404));
					}
					if (listener != null) {
						// The listener gets the locally resolved string, not the message in the
						// result.
						String msg = resolveCode(result.getCode());
						listener.onFailure(msg, result.getCode());
					}
				}
			}
		}.execute();
	}

	/**
	 * The paraMap may be null, as changeEmail passes when its values are already in the query
	 * string.
	 */
	private void syncPost(final String action, final Map<String, Object> paraMap, final Type type, final String method) {
		httpsEngine.iniHead(context);
		new AsyncTask<Void, Void, JsonCommonInfo>() {

			@Override
			protected JsonCommonInfo doInBackground(Void... params) {
				JsonCommonInfo result = null;
				result = httpsEngine.postHandle(action, paraMap, method);
				return result;
			}

			// There is no @Override annotation, but the signature matches, so this still replaces
			// AsyncTask.onPostExecute and behaves like the one in syncGet.
			protected void onPostExecute(JsonCommonInfo result) {
				if (result != null && result.getCode() == 200) {
					if (listener != null)
						listener.onSuccess(result.getData(), type);
				} else {
					if (result == null) {
						result = new JsonCommonInfo();
						result.setCode(ERROR);
						result.setMsg(context.getString(R.string.err404));
					}
					if (listener != null) {
						String msg = resolveCode(result.getCode());
						listener.onFailure(msg, result.getCode());
					}
				}
			};
		}.execute();
	}

	private String resolveCode(int code) {
		// Any code without a case, including 404 and unknown server codes, falls back to the
		// err404 message.
		int strId = R.string.err404;
		switch (code) {
		case 2:
			// Code 2 calls the onTokenOver hook and returns an empty message; onFailure is still
			// called afterwards with "" and code 2.
			onTokenOver();
			return "";
		case 101:
			strId = R.string.handler101;
			break;
		case 102:
			strId = R.string.handler102;
			break;
		case 103:
			strId = R.string.handler103;
			break;
		case 104:
			strId = R.string.handler104;
			break;
		case 105:
			strId = R.string.handler105;
			break;
		case 106:
			strId = R.string.handler106;
			break;
		case 107:
			strId = R.string.handler107;
			break;
		case 108:
			strId = R.string.handler108;
			break;
		case 109:
			strId = R.string.handler109;
			break;
		case 110:
			strId = R.string.handler110;
			break;
		case 111:
			strId = R.string.handler111;
			break;
		case 112:
			strId = R.string.handler112;
			break;
		case 117:
			strId = R.string.handler117;
			break;
		case 118:
			strId = R.string.handler118;
			break;
		case 119:
			strId = R.string.handler119;
			break;
		case 120:
			strId = R.string.handler120;
			break;
		case 121:
			strId = R.string.handler121;
			break;
		case 122:
			strId = R.string.handler122;
			break;
		case 123:
			strId = R.string.handler123;
			break;
		case 131:
			strId = R.string.handler131;
			break;
		case 132:
			strId = R.string.handler132;
			break;
		case 133:
			strId = R.string.handler133;
			break;
		case 134:
			strId = R.string.handler134;
			break;
		case 135:
			strId = R.string.handler135;
			break;
		case 302:
			strId = R.string.handler302;
			break;
		case 303:
		case 304:
		case 305:
		case 310:
		case 314:
			// These five codes share a single message.
			strId = R.string.handler303_304_305_310_314;
			break;
		case 306:
			strId = R.string.handler306;
			break;
		case 307:
			strId = R.string.handler307;
			break;
		case 308:
			strId = R.string.handler308;
			break;
		case 309:
			strId = R.string.handler309;
			break;
		case 311:
			strId = R.string.handler311;
			break;
		case 312:
			strId = R.string.handler312;
			break;
		case 313:
			strId = R.string.handler313;
			break;
		case 315:
			strId = R.string.handler315;
			break;
		}
		return context.getString(strId);
	}

	/**
	 * Builds "key=value&key=value", skipping null values and URL-encoding values but not keys;
	 * {mac="a:b"} gives "mac=a%3Ab". The pairs follow HashMap iteration order, not the order they
	 * were put in.
	 */
	private String joinParams(Map<String, Object> paraMap) {
		StringBuilder sb = new StringBuilder();
		for (String key : paraMap.keySet()) {
			if (paraMap.get(key) == null) {
				continue;
			}
			sb.append(key);
			sb.append("=");
			try {
				sb.append(URLEncoder.encode(paraMap.get(key).toString(), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			sb.append("&");
		}
		// Cuts off the trailing "&"; the map must hold at least one non-null value, or
		// substring(0, -1) throws StringIndexOutOfBoundsException.
		return sb.substring(0, sb.length() - 1);
	}

	/**
	 * An empty hook, called on the main thread from resolveCode when code 2 comes back; a subclass
	 * overrides it to react.
	 */
	protected void onTokenOver() {
		
	}
}
