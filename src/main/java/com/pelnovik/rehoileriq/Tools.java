package com.pelnovik.rehoileriq;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class Tools {
    // PICK THE RIGHT ORIENTATION
    public static boolean fixOrientation(Activity act) {
        // Locks the activity to its current orientation. Returns true for landscape and false for
        // portrait. Undefined maps to landscape. The two reverse cases match the values of
        // ActivityInfo's reverse orientations. Any other value falls to portrait.
        switch (act.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return false;
            case Configuration.ORIENTATION_LANDSCAPE:
                act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                return true;
            case Configuration.ORIENTATION_UNDEFINED:
                act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                return true;
            case Configuration.ORIENTATION_SQUARE:
                act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return false;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                return true;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return false;
            default:
                act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return false;
        }


    }

    /*
     * Displays actual px in device independent pixels units (variable dp)
     * @param Context context
     * @param px float
     * @return float device independet pixels unit (variable dp)
     */
    public static float dpFromPx(Context context, float px) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: density 2.0 turns 48 px into 24 dp.
        return px / metrics.density;
    }

    /*
     * Displays actual dp in pixels
     * @param Context context
     * @param dp float
     * @return float pixels
     */
    public static float pxFromDp(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Example: density 3.0 turns 12 dp into 36 px. This is how the gauge text size is set.
        return dp * metrics.density;
    }
}
