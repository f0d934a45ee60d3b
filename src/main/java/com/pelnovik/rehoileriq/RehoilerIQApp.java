/*
 * Stores the application context, this package's PackageInfo and the debuggable flag in static
 * fields during onCreate. It also applies the "de" locale through LocaleHelper when the base
 * context is attached. The static getters return these fields, so they hold values only after
 * onCreate has run.
 */
package com.pelnovik.rehoileriq;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import timber.log.Timber;

public class RehoilerIQApp extends Application {
    private static Context context;

    private static PackageInfo info;
    private static boolean isDebuggable;
    // Drops verbose and debug logs, forwards the rest to the system log
    private static class ReleaseTree extends Timber.Tree {
        @Override protected void log(int priority, String tag, String message, Throwable t) {
            if (priority == Log.VERBOSE || priority == Log.DEBUG) {
                return;
            }
            Log.println(priority, tag, message);
        }
    }

    @Override
    public void onCreate() {

        super.onCreate();

        context = getApplicationContext();
        // Test if debuggable or not
        isDebuggable = ((this.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        // Set Timber
        Timber.plant(new ReleaseTree());
        // Only ReleaseTree is planted, so the debug and verbose test lines are dropped and only
        // the error and info lines reach the system log.
        Timber.d("Test Debug");
        Timber.e("Test Error");
        Timber.i("Test Info");
        Timber.v("Test.Verbose");
        PackageManager manager = this.getPackageManager();

        try {
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Fill with some dummy value
            info = new PackageInfo();
            // With this fallback, getVersionCode returns 0 and getVersionName an empty string
            // instead of failing on a null info.
            info.versionCode = 0;
            info.versionName = "";
        }

    }

    // change default language to german
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base, "de"));
    }

    public static Context getAppContext() {
        return RehoilerIQApp.context;
    }
    public static int getVersionCode() { return info.versionCode; }
    public static String getVersionName() { return info.versionName; }
    public static boolean isDebuggable() { return isDebuggable; }
}
