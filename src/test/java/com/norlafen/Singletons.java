package com.norlafen;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Robolectric gives each test a fresh Application but keeps static fields, so the app's
 * singletons would still hold the previous test's context, preferences and database. Tests that
 * touch app state call reset() first. The broadcast manager is one of them: its receivers belong
 * to the screens of earlier tests.
 */
public final class Singletons {
    private static final String[] CLASSES = {
            "com.norlafen.btcontrol.logic.DataLogic", "com.norlafen.code.business.ActivityBusiness",
            "com.norlafen.code.business.JsonBusiness", "com.norlafen.code.business.SyncBusiness",
            "com.norlafen.code.db.DBUtil", "com.norlafen.code.db.PushDataDBUtil",
            "com.norlafen.code.db.RemindWeightDBUtil", "com.norlafen.code.db.RoleDBUtil",
            "com.norlafen.code.db.RoleDataDBUtil", "com.norlafen.code.db.RoleDataDayDBUtil",
            "com.norlafen.code.db.RoleDataMonthDBUtil", "com.norlafen.code.db.RoleDataWeekDBUtil",
            "com.norlafen.code.db.SyncDataDBUtil", "com.norlafen.code.db.WeightTmpDB",
            "com.norlafen.code.engine.CsBtEngine", "com.norlafen.code.engine.DataEngine",
            "com.norlafen.code.engine.HttpsEngine", "com.norlafen.code.util.ActivityUtil",
            "com.norlafen.code.util.CacheUtil", "com.norlafen.code.util.DataLogic",
            "com.norlafen.code.util.LanguageUIUtil", "com.norlafen.code.util.PrefsUtil",
            "com.norlafen.code.util.StandardUtil", "com.norlafen.code.util.TTSUtils",
            "com.norlafen.code.voice.Speech",
            // receivers registered by an earlier test's screens
            "androidx.localbroadcastmanager.content.LocalBroadcastManager",
    };

    private Singletons() {
    }

    public static void reset() throws Exception {
        for (String name : CLASSES) {
            Class<?> cls = Class.forName(name);
            for (Field field : cls.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() == cls) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }
}
