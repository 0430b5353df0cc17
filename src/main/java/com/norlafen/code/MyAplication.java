package com.norlafen.code;

import android.app.Application;
import android.content.Context;

/**
 * The application: keeps the application context for the classes that read it statically.
 */
public class MyAplication extends Application {
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }
}
