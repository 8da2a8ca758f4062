package com.garmedor.translate.utils;

import android.text.TextUtils;
import android.view.View;

import com.garmedor.translate.TranslateApp;

final class OpenUrlClickListener implements View.OnClickListener {

    OpenUrlClickListener(String url) {
        this.url = url;
    }

    final String url;

    @Override
    public void onClick(View v) {
        UpdateChecker.dialog.dismiss();
        // An empty or null url only dismisses the dialog. Example: "com.example.app" takes the
        // store branch.
        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("http://")
                    && !url.startsWith("https://")
                    && !url.startsWith("www")
            ) {
                StoreNavigator.openGooglePlay(TranslateApp.instance, url);
            } else {
                StoreNavigator.openUrl(TranslateApp.instance, url);
            }
        }

    }
}
