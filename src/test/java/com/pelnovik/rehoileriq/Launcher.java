package com.pelnovik.rehoileriq;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app as a user does: from the launcher, then a tap on a device entry of the list. */
final class Launcher {
    private Launcher() {
    }

    // The list screen from the launcher intent, with the location permission granted
    static ActivityController<MainActivity> start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        idle();
        return main;
    }

    // Taps the entry with this device id and opens the device screen it starts
    static ActivityController<PagerActivity> tap(MainActivity main, String id) {
        idle();
        RecyclerView list = main.findViewById(R.id.devices);
        for (int i = 0; i < list.getChildCount(); i++) {
            View card = list.getChildAt(i);
            if (id.equals(((TextView) card.findViewById(R.id.deviceAddress)).getText().toString())) {
                card.performClick();
            }
        }
        ActivityController<PagerActivity> pager =
                Robolectric.buildActivity(PagerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        idle();
        return pager;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
