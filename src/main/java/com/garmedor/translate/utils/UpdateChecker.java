/*
 * Holds three fixed url strings and the dialog that this package's click listeners dismiss.
 * checkUpdate only writes a log line.
 */
package com.garmedor.translate.utils;

import android.app.Dialog;
import android.content.Context;

import com.ly.ad.manage.Logger;

public class UpdateChecker {
    public static String primaryUrl = "https://short.example/link1";
    public static String secondaryUrl = "https://short.example/link2";

    public static String tertiaryUrl = "https://short.example/link3";

    /**
     * DismissClickListener and OpenUrlClickListener call dismiss on this, so it must be set before
     * either one fires.
     */
    static Dialog dialog;

    public static void checkUpdate(final Context context) {
        Logger.d("checkUpdate adsConfigEntity == null, return");
    }
}
