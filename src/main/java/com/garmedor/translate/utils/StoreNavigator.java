package com.garmedor.translate.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.garmedor.translate.feature.webview.KotlinWebViewActivity;
import com.ly.ad.manage.Logger;
import com.ly.ad.manage.PrefUtil;

public class StoreNavigator {

    public static void openUrl(Context context, String url) {
        try {
            Intent intentWeb = new Intent("android.intent.action.VIEW");
            // A null or empty url falls back to a fixed default address.
            intentWeb.setData(Uri.parse(TextUtils.isEmpty(url) ? "https://short.example/default" : url));
            intentWeb.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intentWeb);
        } catch (android.content.ActivityNotFoundException ex) {
            Logger.e("goGpScore exception1:" + ex);
        } catch (Exception e) {
            Logger.e("goGpScore exception2:" + e);
        }
    }

    public static void openGooglePlay(Context context, String packageName) {
        try {
            Intent goStore = new Intent("android.intent.action.VIEW");
            goStore.setData(Uri.parse("market://details?id=" + packageName));
            // Limited to the Play Store app's package. If that app is missing, the exception is
            // only logged and no browser fallback follows.
            goStore.setPackage("com.android.vending");
            goStore.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(goStore);
        } catch (android.content.ActivityNotFoundException ex) {
            Logger.e("goGpScore exception1:" + ex.getMessage());
        } catch (Exception e) {
            Logger.e("goGpScore exception2:" + e.getMessage());
        }
    }

    public static void openStore(Context context, String url, String impressionStore) {

        // Example: "01" contains "0", which is checked first, so the web view opens. "2", an empty
        // string or null keeps the store path.
        int storeType = 2;//默认跳应用商店，0:内置网页;1:外部打开链接

        if (!TextUtils.isEmpty(impressionStore)) {
            if (impressionStore.contains("0")) {
                storeType = 0;
            } else if (impressionStore.contains("1")) {
                storeType = 1;
            } else {
                storeType = 2;
            }
        }
        if (storeType == 1) {
            openUrl(context, url);
        } else if (storeType == 0) {
            try {
                KotlinWebViewActivity.Companion.startUrl(context, url);
            } catch (Exception e) {
                Logger.e("SnapTrans", "yyy===" + e.getMessage());
                e.printStackTrace();
            }

        } else {
            // The target package comes from a saved preference, not from the url.
            openHuaweiStore(context, url, PrefUtil.getString(context, PrefUtil.KEY_ad_daoliu_pkg));
        }
    }

    public static void openHuaweiStore(Context context, String url, String dltargetPackage) {

        if (TextUtils.isEmpty(dltargetPackage)) {
            openUrl(context, url);
            return;
        }

        try {

            Uri uri = Uri.parse("market://details?id=" + dltargetPackage);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Limited to one store app's package. If that app is absent, the failure hands off to
            // openGenericStore.
            intent.setPackage("com.huawei.appmarket");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        } catch (android.content.ActivityNotFoundException ex) {
            Logger.e("goHuaweiAppStore exception1:" + ex);
            openGenericStore(context, url, dltargetPackage);
        } catch (Exception e) {
            Logger.e("goHuaweiAppStore exception2:" + e);
            openGenericStore(context, url, dltargetPackage);
        }
    }

    public static void openGenericStore(Context context, String url, String dltargetPackage) {
        try {

            Uri uri = Uri.parse("market://details?id=" + dltargetPackage);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        } catch (android.content.ActivityNotFoundException ex) {
            Logger.e("goAppStore exception1:" + ex);
            openUrl(context, url);
        } catch (Exception e) {
            Logger.e("goAppStore exception2:" + e);
            openUrl(context, url);
        }
    }

}
