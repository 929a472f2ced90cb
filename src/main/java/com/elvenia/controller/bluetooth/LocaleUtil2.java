/*
 * Derives language-country tags from the resource Configuration locale, each method with its own
 * fallback for locales outside its rules.
 */
package com.elvenia.controller.bluetooth;

import android.content.Context;
import android.content.res.Configuration;

public abstract class LocaleUtil2 {

    /**
     * 获取当前语言代码，仅支持中文简体、中文繁体，其他返回 en
     */
    public static String getLocaleCode(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        String countryCode = configuration.locale.getCountry();  //配置中获取到的国家
        String language = configuration.locale.getLanguage();  //配置中获取到的语言
        String countryAndLanguage = language+"_"+countryCode;
        // Only exact zh_CN and zh_TW pass, so zh_HK or a Chinese locale with no country falls to
        // "en".
        switch (countryAndLanguage){
            case "zh_CN"://中文简体
                return countryAndLanguage;
            case "zh_TW"://中文繁体
                return countryAndLanguage;
            default://其他
                return "en";
        }
    }

    public static String getLanguageCountry(Context context){
        Configuration configuration = context.getResources().getConfiguration();
        String countryCode = configuration.locale.getCountry();  //配置中获取到的国家
        String language = configuration.locale.getLanguage();  //配置中获取到的语言
        String countryAndLanguage = "";
        // Any Chinese locale keeps its own country (zh_HK stays zh_HK, an empty country gives
        // "zh_"); every other language is paired with US, so fr_FR becomes fr_US.
        if (language.equals("zh")){
            countryAndLanguage = language+"_"+countryCode;
        }else {
            countryAndLanguage = language+"_US";
        }
        return countryAndLanguage;
    }
}
