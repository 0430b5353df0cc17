/*
 * Static helpers that check runtime permission state. verifyPermissions reads the grant codes
 * delivered to a permission-result callback, and hasSelfPermissions asks PermissionChecker about
 * the given Context. The two rationale overloads ask an Activity or a Fragment whether an
 * explanation should be shown before requesting.
 */
package com.norlafen.code.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;

/**
 * 权限申请工具类
 *
 */
public class PermissionUtils {

    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private PermissionUtils() {

    }

    /**
     * 检查权限是否已经申请
     *
     * @param grantResults 结果
     * @return boolean
     */
    public static boolean verifyPermissions(int... grantResults) {
        // Stops at the first code that is not PERMISSION_GRANTED. An empty argument list returns
        // true.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 返回是否已经在配置中定义了该权限，并且应用程序目前获得了对它的访问权限
     *
     * @param context     内容
     * @param permissions 权限
     * @return boolean
     */
    public static boolean hasSelfPermissions(Context context, String... permissions) {
        // Every listed permission must be granted; one that is not returns false at once. No
        // permissions returns true.
        for (String permission : permissions) {
            if (PermissionChecker.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 如果调用方应该显示一个解释来请求该权限，则返回true
     *
     * @param activity    Activity
     * @param permissions 权限
     * @return boolean
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
        // Returns true as soon as any one permission needs a rationale. It returns false when none
        // do or the list is empty.
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 如果调用方应该显示一个解释来请求该权限，则返回true
     *
     * @param fragment    页面
     * @param permissions 权限
     * @return boolean
     */
    public static boolean shouldShowRequestPermissionRationale(Fragment fragment, String... permissions) {
        // Same rule as the Activity overload, asked through the Fragment.
        for (String permission : permissions) {
            if (fragment.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }
}
