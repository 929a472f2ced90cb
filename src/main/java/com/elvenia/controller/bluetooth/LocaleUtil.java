/*
 * Resolves a language key to a Locale and applies it both as the JVM default and to the given
 * context's Resources configuration.
 */
package com.elvenia.controller.bluetooth;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;

public abstract class LocaleUtil {

    //value is locale parameter, key is flag
    public static HashMap<String, Locale> supportedLocales = new HashMap<String, Locale>() {{
        put("en", Locale.ENGLISH);
        put("zh_CN", Locale.SIMPLIFIED_CHINESE);
        put("zh_TW", Locale.TRADITIONAL_CHINESE);
    }};

    public static void setLocale(Context context, String locale) {
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();

        // Keys are matched exactly, so "zh_cn" is not supported and goes through the fallback in
        // getLocale.
        Locale targetLocale = getLocale(locale);

        Locale.setDefault(targetLocale);
        config.setLocale(targetLocale);
        config.setLocales(new LocaleList(targetLocale));
        // Only this Resources object is updated; resources fetched through other contexts keep
        // their own configuration.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /**
     * An exact key wins, for example "zh_TW" gives TRADITIONAL_CHINESE. Otherwise the device
     * default is kept if its language matches one of the map's locales: a zh_HK default matches
     * "zh" and returns zh_HK itself, while an fr_FR default matches nothing and gives ENGLISH.
     */
    public static Locale getLocale(String langStr) {
        if (isSupportedLanguage(langStr))
            return supportedLocales.get(langStr);

        Locale def = Locale.getDefault();
        for (String key : supportedLocales.keySet()) {
            Locale l = supportedLocales.get(key);
            if (TextUtils.equals(l.getLanguage(), def.getLanguage()))
                return def;
        }

        return Locale.ENGLISH;
    }

    public static boolean isSupportedLanguage(String lang) {
        return supportedLocales.containsKey(lang);
    }
}
