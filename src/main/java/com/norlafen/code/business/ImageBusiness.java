package com.norlafen.code.business;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.norlafen.code.R;
import com.norlafen.code.engine.HttpsEngine;
import com.norlafen.code.util.CacheUtil;
import com.norlafen.code.util.LogUtil;
import com.norlafen.code.util.PrefsUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * @描述 服务器图片：角色头像、产品图标、启动图
 *
 * Images come from the cloud server and are kept in CacheUtil (memory, then file) under a key
 * made from their path. A path the server returns as a full URL (icon_image_path) is loaded as
 * it is; a relative one (a boot image key such as "cbootimg-1/xhdpi") is resolved against the
 * server base URL that HttpsEngine uses (prefs "cur_server_base_url", default
 * R.string.server_base_url). Downloads run on background threads; the image is set on the main
 * thread, and only if the view still shows the same path (list rows are reused).
 */
public class ImageBusiness {

	private static final String TAG = "ImageBusiness";

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static OkHttpClient client;

	private final Context context;

	public ImageBusiness(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Shows the role icon at path, or defaultRes while it loads and when there is none.
	 */
	public void setIcon(ImageView view, String path, int defaultRes) {
		setImage(view, path, defaultRes);
	}

	/**
	 * Shows the product logo at path, or defaultRes while it loads and when there is none.
	 */
	public void setProduct(ImageView view, String path, int defaultRes) {
		setImage(view, path, defaultRes);
	}

	/**
	 * Downloads the image at key (e.g. the boot image "cbootimg-<company>/<screen mode>") into
	 * the cache under the key without its '/', where the caller looks it up next time.
	 */
	public void getImage(final String key) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		final String url = toUrl(key);
		final String cacheKey = key.replace("/", "");
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = download(url);
				if (bitmap != null) {
					CacheUtil.getInstance(context).saveImageToFile(cacheKey, bitmap);
				}
			}
		});
	}

	private void setImage(final ImageView view, final String path, final int defaultRes) {
		if (TextUtils.isEmpty(path) || "null".equals(path)) {
			view.setTag(R.id.image_business_path, null);
			view.setImageResource(defaultRes);
			return;
		}
		final String cacheKey = toCacheKey(path);
		final CacheUtil cache = CacheUtil.getInstance(context);
		view.setTag(R.id.image_business_path, path);
		Bitmap bitmap = cache.getBitmapFromMemCache(cacheKey);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
			return;
		}
		view.setImageResource(defaultRes);
		final String url = toUrl(path);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap loaded = cache.getImageFromFile(cacheKey);
				if (loaded == null) {
					loaded = download(url);
					if (loaded != null) {
						cache.saveImageToFile(cacheKey, loaded);
					}
				}
				if (loaded == null) {
					return;
				}
				final Bitmap result = loaded;
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						if (path.equals(view.getTag(R.id.image_business_path))) {
							view.setImageBitmap(result);
						}
					}
				});
			}
		});
	}

	/** A full URL as it is; anything else relative to the server base URL. */
	private String toUrl(String path) {
		if (path.startsWith("http://") || path.startsWith("https://")) {
			return path;
		}
		String base = PrefsUtil.getInstance(context).getValue(HttpsEngine.KEY_SERVER_BASE_URL,
				context.getString(R.string.server_base_url));
		base = base == null ? "" : base.trim();
		while (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		return base + (path.startsWith("/") ? "" : "/") + path;
	}

	/** Cache keys are file names: everything but letters, digits, '.', '-' and '_' becomes '_'. */
	private static String toCacheKey(String path) {
		String key = path.replaceFirst("^https?://", "").replaceAll("[^A-Za-z0-9._-]", "_");
		return key.length() > 120 ? key.substring(key.length() - 120) : key;
	}

	private static synchronized OkHttpClient client() {
		if (client == null) {
			client = new OkHttpClient.Builder()
					.connectTimeout(15, TimeUnit.SECONDS)
					.readTimeout(30, TimeUnit.SECONDS)
					.build();
		}
		return client;
	}

	/** The decoded image, or null when it cannot be fetched or is no image. */
	private static Bitmap download(String url) {
		Response response = null;
		try {
			response = client().newCall(new Request.Builder().url(url).build()).execute();
			ResponseBody body = response.body();
			if (!response.isSuccessful() || body == null) {
				LogUtil.e(TAG, url + " -> HTTP " + response.code());
				return null;
			}
			byte[] bytes = body.bytes();
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
			LogUtil.e(TAG, "download " + url + " failed: " + e);
			return null;
		} finally {
			if (response != null) {
				response.close();
			}
		}
	}
}
