package com.norlafen.code.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Two-level cache of downloaded images under a key (for example the boot image
 * "cbootimg-3xhdpi"): a memory LruCache holding at most an eighth of the heap, and PNG files in
 * the app's cache folder "images", which survive restarts and go with "clear cache".
 * Keys are used as file names, so they must not contain '/'.
 */
public class CacheUtil {

    private static final String TAG = "CacheUtil";
    private static final String CACHE_DIR_NAME = "images";

    private static CacheUtil instance;

    private final LruCache<String, Bitmap> mMemoryCache;
    private final Context context;

    private CacheUtil(Context context) {
        this.context = context.getApplicationContext();
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
        mMemoryCache = new LruCache<String, Bitmap>(maxKb / 8) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    public static synchronized CacheUtil getInstance(Context context) {
        if (instance == null) {
            instance = new CacheUtil(context);
        }
        return instance;
    }

    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    /**
     * The bitmap kept in memory under key, or null.
     */
    public Bitmap getBitmapFromMemCache(String key) {
        if (key == null) {
            return null;
        }
        return mMemoryCache.get(key);
    }

    /**
     * Writes the bitmap as PNG to the file cache under key and keeps it in memory too. Returns
     * false if the file could not be written.
     */
    public boolean saveImageToFile(String key, Bitmap bitmap) {
        if (key == null || key.length() == 0 || bitmap == null) {
            return false;
        }
        addBitmapToMemoryCache(key, bitmap);
        File dir = getCacheDir();
        if (!dir.exists() && !dir.mkdirs()) {
            LogUtil.e(TAG, "cannot create " + dir);
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, key));
            boolean ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return ok;
        } catch (IOException e) {
            LogUtil.e(TAG, "saveImageToFile: " + e.getMessage());
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The bitmap stored in the file cache under key, or null. A hit is also put in the memory
     * cache, so the next lookup is served from memory.
     */
    public Bitmap getImageFromFile(String key) {
        if (key == null || key.length() == 0) {
            return null;
        }
        File file = new File(getCacheDir(), key);
        if (!file.isFile()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        addBitmapToMemoryCache(key, bitmap);
        return bitmap;
    }

    private File getCacheDir() {
        return new File(context.getCacheDir(), CACHE_DIR_NAME);
    }
}
