/*
 * Shows short or long toasts through the application context in TranslateApp.instance, catching
 * and printing any exception so that callers never see a failure.
 */
package com.garmedor.translate.utils;

import android.widget.Toast;

import com.garmedor.translate.TranslateApp;

public class ToastUtils {

    public static void showShort(String text) {
        try {
            Toast.makeText(TranslateApp.instance, text,Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showLong(String text) {
        try {
            Toast.makeText(TranslateApp.instance, text,Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
