/*
 * Keeps the chosen theme number in static sTheme and stores it in the "RehoilerIQTheme"
 * preferences under "ThemeID". DeSerialize loads the stored value, range-checks it and puts it in
 * sTheme; onActivityCreateSetTheme applies it to an activity; changeToTheme saves a new value and
 * restarts the activity. Until DeSerialize runs, sTheme is 0 and the green theme is applied, while
 * a missing stored value defaults to blue.
 */
package com.pelnovik.rehoileriq;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import timber.log.Timber;

public class ThemeUtil {
    public final static int THEME_GREEN = 0;
    public final static int THEME_BLUE = 1;

    private static int sTheme;

    private static final String THEME_PREFS = "RehoilerIQTheme";


    /**
     * Set the theme of the activity, according to the configuration.
     */
    public static void onActivityCreateSetTheme(Activity activity)
    {
        // Any value other than THEME_GREEN selects the steel blue style.
        if(sTheme != THEME_GREEN)
         activity.setTheme(R.style.AppTheme_SteelblueYellow);
        else
            activity.setTheme(R.style.AppTheme_Green);
    }

    public static void changeToTheme(Activity activity, int theme)
    {
        sTheme = theme;
        // Store settings
        Serialize(activity);
        // Reload content
        activity.finish();
        // The running activity is not re-themed; instead a new instance of the same class is
        // started in its place.
        activity.startActivity(new Intent(activity, activity.getClass()));
    }

    public static boolean Serialize(Activity activity)
    {
        Timber.d("++ Serialize Theme: " + sTheme);
        try
        {
            SharedPreferences settings = activity.getSharedPreferences(THEME_PREFS, 0);
            SharedPreferences.Editor editor = settings.edit();
            // Storing a integer
            editor.putInt("ThemeID", sTheme);
            editor.commit();
            return true;
        }
        catch (Exception e)
        {
            Timber.e("++ Serialize theme failed:", e.getMessage());
            // Print the exception stacktrace
            e.printStackTrace();
        }
        return false;
    }
    public static int DeSerialize(Activity activity)
    {
        int res = THEME_BLUE;
        Timber.d("++ DeSerialize Theme");
        try
        {
            SharedPreferences restore_settings = activity.getSharedPreferences(THEME_PREFS, 0);
            // Reading from PrefSave value
            res = restore_settings.getInt("ThemeID", THEME_BLUE);
            // Values outside 0 to 1 fall back to blue; for example, a stored 5 gives THEME_BLUE.
            if (res < THEME_GREEN || res > THEME_BLUE)
                res = THEME_BLUE;
            sTheme = res;
            Timber.d("++ DeSerialize Theme: " + sTheme);
        }
        catch (Exception e)
        {
            Timber.e("++ DeSerialize theme failed:", e.getMessage());
            // Print the exception stacktrace
            e.printStackTrace();
            // On failure sTheme keeps its old value, while blue is returned.
            return THEME_BLUE;
        }

        return res;
    }
}
