package com.pelnovik.rehoileriq;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Keeps the chosen language in the shared preferences "RehoilerIQLanguage" under the key
 * "Language" and hands out contexts whose configuration carries it.
 */
public class LocaleHelper {
    private static final String LANGUAGE_PREFS = "RehoilerIQLanguage";

    /**
     * Wrap the context with the kept language, or the system's when none is kept.
     */
    public static Context onAttach(Context context) {
        return onAttach(context, Locale.getDefault().getLanguage());
    }

    /**
     * Wrap the context with the kept language, or defaultLanguage when none is kept.
     */
    public static Context onAttach(Context context, String defaultLanguage) {
        String language = context.getSharedPreferences(LANGUAGE_PREFS, 0).getString("Language", defaultLanguage);
        return setLocale(context, language);
    }

    /**
     * Keep the language and return the context with it. The application's resources follow too,
     * so texts built from the application context use the same language.
     */
    public static Context setLocale(Context context, String language) {
        SharedPreferences.Editor editor = context.getSharedPreferences(LANGUAGE_PREFS, 0).edit();
        editor.putString("Language", language);
        editor.commit();

        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);

        Context app = context.getApplicationContext();
        if (app != null) {
            Resources res = app.getResources();
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return context.createConfigurationContext(config);
    }
}
