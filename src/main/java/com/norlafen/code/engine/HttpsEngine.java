/*
 * Sends requests to the server whose base URL and header values iniHead loads, and turns each JSON
 * reply into a JsonCommonInfo. One OkHttpClient and one Gson serve every call. The header fields
 * are volatile, so values that iniHead or saveToken write on one thread are seen by request
 * threads. Each handle method builds its request with newRequest and runs it through execute,
 * which parses the envelope, saves any token and maps the reply. iniHead must run first: until
 * then baseUrl is null, the URL "null" + action cannot be built, and the handle method returns
 * null.
 */
package com.norlafen.code.engine;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norlafen.code.R;
import com.norlafen.code.util.LogUtil;
import com.norlafen.code.util.PrefsUtil;
import com.norlafen.mode.HeadInfo;
import com.norlafen.mode.json.JsonCommonInfo;

import java.io.File;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * @描述 网络请求引擎：把 ApiImpl 的相对路径发到云服务器，返回 {code,msg,data} 信封
 *
 * iniHead(Context) runs on the caller's thread before every request and reads the header values
 * and the base URL from the prefs; the handle methods run on a worker thread, block, and return
 * null on any transport failure (ApiImpl then reports 404). Whenever a reply carries "token" and
 * "token_expirytime" (epoch ms), at envelope level or inside data, they are stored in the head info.
 */
public class HttpsEngine {

	private static final String TAG = "HttpsEngine";

	/** Prefs key of the server base URL, e.g. "http://127.0.0.1:8090"; the default is R.string.server_base_url. */
	public static final String KEY_SERVER_BASE_URL = "cur_server_base_url";

	public static final String HEADER_TOKEN = "token";
	public static final String HEADER_DEVICE_ID = "device-id";
	public static final String HEADER_USER_AGENT = "User-Agent";

	private static final String FIELD_TOKEN = "token";
	private static final String FIELD_TOKEN_EXPIRYTIME = "token_expirytime";

	/**
	 * Body type for postHandle.
	 */
	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	/**
	 * Part type for formHandle when no usable MIME type is given.
	 */
	private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

	private static HttpsEngine instance;

	private final OkHttpClient client;
	private final Gson gson;

	/**
	 * Application context set by iniHead; saveToken needs it to persist a token, and while it is
	 * null a new token is kept in memory only.
	 */
	private volatile Context context;
	private volatile String baseUrl;
	/**
	 * Null means no token header is sent.
	 */
	private volatile String token;
	private volatile String deviceId;
	private volatile String userAgent;

	/**
	 * 回调接口
	 */
	public interface HttpsCallback {
		void onSuccess(Object tag);

		void onFailure(String msg, int code);
	}

	/**
	 * Synchronized, so concurrent first calls still create just one engine.
	 */
	public static synchronized HttpsEngine getInstance() {
		if (instance == null) {
			instance = new HttpsEngine();
		}
		return instance;
	}

	private HttpsEngine() {
		client = new OkHttpClient.Builder()
				.connectTimeout(15, TimeUnit.SECONDS)
				.readTimeout(30, TimeUnit.SECONDS)
				.writeTimeout(30, TimeUnit.SECONDS)
				.build();
		gson = new Gson();
	}

	/**
	 * 初始化请求头：令牌、设备id、User-Agent，以及服务器地址
	 */
	public void iniHead(Context context) {
		// The application context is kept so the singleton does not hold on to a screen.
		this.context = context.getApplicationContext();
		PrefsUtil prefs = PrefsUtil.getInstance(context);
		HeadInfo head = prefs.getHeadInfo();
		boolean changed = false;

		String t = head.getToken();
		// isEmptyValue treats "", "null" and "0" as no token.
		token = isEmptyValue(t) ? null : t;

		String id = head.getDevice_id();
		// With no usable stored id, a random UUID becomes the device id, and changed makes sure it
		// is saved for later runs.
		if (isEmptyValue(id)) {
			id = UUID.randomUUID().toString();
			head.setDevice_id(id);
			changed = true;
		}
		deviceId = id;

		String agent = null;
		// A failure to read the user agent is only logged; the value already in the head info is
		// used instead.
		try {
			agent = prefs.getUser_agent();
		} catch (Exception e) {
			LogUtil.e(TAG, "user agent: " + e);
		}
		// A user agent read from the prefs that differs from the head info replaces it; otherwise,
		// including when none was read, the head info's value is used.
		if (agent != null && !agent.equals(head.getUser_agent())) {
			head.setUser_agent(agent);
			changed = true;
		} else {
			agent = head.getUser_agent();
		}
		userAgent = TextUtils.isEmpty(agent) ? null : toHeaderValue(agent);

		if (changed) {
			if (token == null) {
				// keeps "" instead of the text "null" that setHeadInfo would write for a null token
				head.setToken(TextUtils.isEmpty(t) ? "" : t);
			}
			prefs.setHeadInfo(head);
		}

		String url = prefs.getValue(KEY_SERVER_BASE_URL, context.getString(R.string.server_base_url));
		url = url == null ? "" : url.trim();
		while (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		baseUrl = url;
	}

	/**
	 * GET / DELETE 请求，action 为以 / 开头的路径，可带 ?query
	 */
	public JsonCommonInfo getHandle(String action, String method) {
		try {
			// OkHttp rejects a null body for POST or PUT; the exception is caught and null is
			// returned, so this method suits GET and DELETE only.
			Request request = newRequest(action).method(method, null).build();
			return execute(request);
		} catch (Exception e) {
			LogUtil.e(TAG, method + " " + action + " failed: " + e);
			return null;
		}
	}

	/**
	 * POST / PUT 请求，参数以 JSON 发送（params 可为 null）
	 */
	public JsonCommonInfo postHandle(String action, Map<String, Object> params, String method) {
		try {
			// A null params map is sent as the empty object "{}".
			String json = params == null ? "{}" : gson.toJson(params);
			Request request = newRequest(action).method(method, RequestBody.create(JSON, json)).build();
			return execute(request);
		} catch (Exception e) {
			LogUtil.e(TAG, method + " " + action + " failed: " + e);
			return null;
		}
	}

	/**
	 * 上传文件（multipart/form-data，POST）
	 */
	public JsonCommonInfo formHandle(String action, String partName, File file, String mimeType) {
		try {
			// MediaType.parse returns null for text it cannot parse, which also falls back to
			// application/octet-stream.
			MediaType type = mimeType == null ? null : MediaType.parse(mimeType);
			MultipartBody body = new MultipartBody.Builder()
					.setType(MultipartBody.FORM)
					.addFormDataPart(partName, file.getName(),
							RequestBody.create(type == null ? OCTET_STREAM : type, file))
					.build();
			Request request = newRequest(action).post(body).build();
			return execute(request);
		} catch (Exception e) {
			LogUtil.e(TAG, "upload " + action + " failed: " + e);
			return null;
		}
	}

	private Request.Builder newRequest(String action) {
		// Each volatile field is read once into a local, so the null check and the header use see
		// the same value.
		Request.Builder builder = new Request.Builder().url(baseUrl + action);
		String t = token;
		if (t != null) {
			builder.header(HEADER_TOKEN, t);
		}
		String id = deviceId;
		if (id != null) {
			builder.header(HEADER_DEVICE_ID, id);
		}
		String agent = userAgent;
		if (agent != null) {
			builder.header(HEADER_USER_AGENT, agent);
		}
		return builder;
	}

	private JsonCommonInfo execute(Request request) throws Exception {
		Response response = client.newCall(request).execute();
		try {
			// A non-2xx status or a missing body gives null, as a transport failure does.
			if (!response.isSuccessful() || response.body() == null) {
				LogUtil.e(TAG, request.method() + " " + request.url() + " -> HTTP " + response.code());
				return null;
			}
			String body = response.body().string();
			JsonElement root = JsonParser.parseString(body);
			// A reply that is valid JSON but not an object, such as an array, also gives null.
			if (!root.isJsonObject()) {
				return null;
			}
			JsonObject envelope = root.getAsJsonObject();
			// The envelope is checked before data, so a token inside data wins when both carry
			// one.
			saveToken(envelope);
			JsonElement data = envelope.get("data");
			if (data != null && data.isJsonObject()) {
				saveToken(data.getAsJsonObject());
			}
			return gson.fromJson(envelope, JsonCommonInfo.class);
		} finally {
			response.close();
		}
	}

	/**
	 * 保存服务器返回的令牌及其过期时间（毫秒）
	 */
	private void saveToken(JsonObject obj) {
		JsonElement t = obj.get(FIELD_TOKEN);
		JsonElement expiry = obj.get(FIELD_TOKEN_EXPIRYTIME);
		// The token and its expiry are saved only as a pair of primitive values; either one alone
		// is ignored.
		if (t == null || !t.isJsonPrimitive() || expiry == null || !expiry.isJsonPrimitive()) {
			return;
		}
		String newToken = t.getAsString();
		if (isEmptyValue(newToken)) {
			return;
		}
		// A numeric expiry is stored as the text of its long value (12.0 becomes "12"); a string
		// expiry is stored as given.
		String expiryMs = expiry.getAsJsonPrimitive().isNumber()
				? String.valueOf(expiry.getAsLong()) : expiry.getAsString();
		Context ctx = context;
		if (ctx != null) {
			PrefsUtil prefs = PrefsUtil.getInstance(ctx);
			HeadInfo head = prefs.getHeadInfo();
			head.setToken(newToken);
			head.setToken_expirytime(expiryMs);
			prefs.setHeadInfo(head);
		}
		// Later requests send the new token even when it could not be persisted.
		token = newToken;
	}

	private static boolean isEmptyValue(String value) {
		// "0" and the text "null" count as empty as well as "" and null.
		return TextUtils.isEmpty(value) || "null".equals(value) || "0".equals(value);
	}

	/**
	 * OkHttp accepts only printable ASCII in header values (a device model may hold other characters).
	 */
	private static String toHeaderValue(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Only 0x20 to 0x7e pass; a tab or any non-ASCII character becomes '?'.
			sb.append(c >= 0x20 && c < 0x7f ? c : '?');
		}
		return sb.toString();
	}
}
