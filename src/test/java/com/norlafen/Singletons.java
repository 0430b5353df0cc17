package com.norlafen;

import com.norlafen.code.config.Constant;
import com.norlafen.code.db.DBUtil;
import com.norlafen.code.util.FileUtil;
import com.norlafen.code.util.PrefsUtil;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Robolectric gives each test a fresh Application but keeps static fields, so the app's
 * singletons, caches and click timers would still hold the previous test's context, preferences,
 * database and screens. Tests that touch app state call reset() first.
 */
public final class Singletons {
    /** Classes whose static, non-final fields all start out empty. */
    private static final String[] CLASSES = {
            "com.norlafen.btcontrol.HttpsBusiness", "com.norlafen.btcontrol.fragment.account.LoginFragment",
            "com.norlafen.btcontrol.logic.DataLogic", "com.norlafen.btcontrol.utils.DilogUtil",
            "com.norlafen.code.business.ActivityBusiness",
            "com.norlafen.code.business.JsonBusiness", "com.norlafen.code.business.SyncBusiness",
            "com.norlafen.code.db.DBUtil", "com.norlafen.code.db.PushDataDBUtil",
            "com.norlafen.code.db.RemindWeightDBUtil", "com.norlafen.code.db.RoleDBUtil",
            "com.norlafen.code.db.RoleDataDBUtil", "com.norlafen.code.db.RoleDataDayDBUtil",
            "com.norlafen.code.db.RoleDataMonthDBUtil", "com.norlafen.code.db.RoleDataWeekDBUtil",
            "com.norlafen.code.db.SyncDataDBUtil", "com.norlafen.code.db.WeightTmpDB",
            "com.norlafen.code.engine.CsBtEngine", "com.norlafen.code.engine.DataEngine",
            "com.norlafen.code.engine.HttpsEngine", "com.norlafen.code.util.ActivityUtil",
            "com.norlafen.code.util.ButtonUtils", "com.norlafen.code.util.CacheUtil",
            "com.norlafen.code.util.CustomToast", "com.norlafen.code.util.DataLogic",
            "com.norlafen.code.util.LanguageUIUtil", "com.norlafen.code.util.PrefsUtil",
            "com.norlafen.code.util.StandardUtil", "com.norlafen.code.util.TTSUtils",
            "com.norlafen.code.util.ViewUtil", "com.norlafen.code.voice.Speech",
            "com.norlafen.view.utils.Utili",
            // receivers registered by an earlier test's screens
            "androidx.localbroadcastmanager.content.LocalBroadcastManager",
    };

    private Singletons() {
    }

    public static void reset() throws Exception {
        for (String name : CLASSES) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod)) {
                    field.setAccessible(true);
                    Class<?> type = field.getType();
                    field.set(null, !type.isPrimitive() ? null : type == boolean.class ? (Object) false
                            : type == long.class ? (Object) 0L : type == int.class ? (Object) 0 : (Object) 0f);
                }
            }
        }
        // The database and preferences are opened at once for this test's app, so that a thread an
        // earlier test left running cannot open them on its own app in the meantime.
        DBUtil.getInstance(RuntimeEnvironment.getApplication());
        PrefsUtil.getInstance(RuntimeEnvironment.getApplication());
        Constant.showClaimTag = true;
        Constant.visClose = false;
        Constant.upScaleSuccess = false;
        Constant.isnew = 0;
        // the head photo's folder is the app's own, which is another folder in each test
        Method picturePath = FileUtil.class.getDeclaredMethod("initPicturePath");
        picturePath.setAccessible(true);
        FileUtil.PATH_PICTURE = (String) picturePath.invoke(null);
        FileUtil.PICTURE_TMP_IMAGE_PATH = FileUtil.PATH_PICTURE + "tmp_image.jpg";
        // the FileProvider keeps the roots of the first test's folders
        Field roots = Class.forName("androidx.core.content.FileProvider").getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }
}
