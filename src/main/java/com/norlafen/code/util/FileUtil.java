package com.norlafen.code.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.norlafen.code.MyAplication;

import java.io.File;

/**
 * File locations and file helpers.
 * <ul>
 * <li>isFileExist / createSDDir take a path relative to the shared storage root (the SD card),
 * the same root the app update download uses ("/norlafen/download/").</li>
 * <li>PATH_PICTURE is the folder of the head photo being edited (tmp_image.jpg). It lives in the
 * app's own external pictures folder, which needs no storage permission, and falls back to
 * "norlafen/picture/" on the SD card when no application context is known yet.</li>
 * </ul>
 */
public class FileUtil {

    private static final String TAG = "FileUtil";

    /**
     * Folder of the head photo, always ending with "/", so PATH_PICTURE + "tmp_image.jpg" is a
     * file path.
     */
    public static String PATH_PICTURE = initPicturePath();

    /**
     * The head photo file shared by the capture, album, crop and upload steps.
     */
    public static String PICTURE_TMP_IMAGE_PATH = PATH_PICTURE + "tmp_image.jpg";

    private static String initPicturePath() {
        File dir = null;
        Context context = MyAplication.context;
        if (context != null) {
            dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dir == null) {
                dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
            }
        }
        if (dir == null) {
            dir = new File(Environment.getExternalStorageDirectory(), "norlafen/picture");
        }
        return dir.getAbsolutePath() + "/";
    }

    /**
     * True when the file or folder at fileName, relative to the shared storage root, exists.
     */
    public static boolean isFileExist(String fileName) {
        return new File(Environment.getExternalStorageDirectory(), fileName).exists();
    }

    /**
     * Creates the folder dirName (with its parents) under the shared storage root and returns it.
     * Whether it could be created shows in the returned file's exists().
     */
    public static File createSDDir(String dirName) {
        File dir = new File(Environment.getExternalStorageDirectory(), dirName);
        if (!dir.exists() && !dir.mkdirs()) {
            LogUtil.e(TAG, "cannot create " + dir);
        }
        return dir;
    }

    /**
     * Opens the camera to take a photo into file; the result comes back to the activity's
     * onActivityResult with requestCode. The folder of file is created first. From Android 7 the
     * file is handed to the camera through the app's FileProvider
     * (authority: package name + ".fileprovider").
     */
    public static void startActionCapture(Activity activity, File file, int requestCode) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            LogUtil.e(TAG, "cannot create " + parent);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, requestCode);
    }
}
