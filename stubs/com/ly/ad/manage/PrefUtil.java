// Stand-in for the ad-manage library's PrefUtil (com.ly.ad.manage): the keys its callers name, read
// and written over one SharedPreferences file. Nothing here sets KEY_PAY_VIP (no purchase exists),
// so it stays false unless a test saves it.
package com.ly.ad.manage;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtil {
    public static final String KEY_PAY_VIP = "pay_vip";
    public static final String KEY_SEE_REWARD_VIDEO_TRANS = "see_reward_video_trans";
    public static final String KEY_tongyi_yinsi = "tongyi_yinsi";
    public static final String KEY_ad_on_off = "ad_on_off";
    public static final String KEY_ad_version = "ad_version";
    public static final String KEY_ad_app_id = "ad_app_id";
    public static final String KEY_ad_splash_id = "ad_splash_id";
    public static final String KEY_ad_native_id = "ad_native_id";
    public static final String KEY_ad_reward_video_id = "ad_reward_video_id";
    public static final String KEY_ad_daoliu_icon_url = "ad_daoliu_icon_url";
    public static final String KEY_ad_daoliu_title = "ad_daoliu_title";
    public static final String KEY_ad_daoliu_type = "ad_daoliu_type";
    public static final String KEY_ad_daoliu_pkg = "ad_daoliu_pkg";
    public static final String KEY_h5game_icon_url = "h5game_icon_url";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("ad_manage_prefs", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void saveInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void saveString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
