/*
 * Shows an About screen with a toolbar whose back arrow closes it, two rows that open the user
 * agreement and privacy policy pages in KotlinWebViewActivity with a title from string resources,
 * and a version label. The version is read from the package info of
 * "language.translate.text.stylish.artfont" and shown with a "V" prefix.
 */
package com.garmedor.translate.ttad;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmedor.translate.R;
import com.garmedor.translate.feature.webview.KotlinWebViewActivity;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private RelativeLayout userAgreementItem,privacyPolicyItem;  //用户协议,用户隐私。
    private TextView versionText;
    private String tag = AboutActivity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        com.jaeger.library.StatusBarUtil.a(this, ContextCompat.getColor(this, R.color.colorPrimary), 0);
        initViews();
    }

    private void initViews() {
        // This id comes from the R class of language.translate.text.stylish.artfont, not from
        // com.garmedor.translate.R.
        toolbar = findViewById(language.translate.text.stylish.artfont.R.id.toolbar);
        // Clearing the title before setSupportActionBar keeps the action bar from showing a
        // default label.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        userAgreementItem = findViewById( R.id.rl_user_xieyi);
        privacyPolicyItem = findViewById(R.id.rl_user_yinsi);
        versionText = findViewById( R.id.tv_version);

        userAgreementItem.setOnClickListener(this);
        privacyPolicyItem.setOnClickListener(this);
        versionText.setText(getVersionName(getApplicationContext()));

    }

    @Override
    public void onClick(View v) {
        // Only the two rows register this listener; a click from any other view with a different
        // id does nothing.
        if (v.getId() == userAgreementItem.getId()) {
            KotlinWebViewActivity.Companion.startWithTitle(AboutActivity.this,"https://legal.example/agreement",getString(R.string.text_txt_xieyi));
        } else if (v.getId() == privacyPolicyItem.getId()) {
            KotlinWebViewActivity.Companion.startWithTitle(AboutActivity.this,"https://legal.example/privacy",getString(R.string.text_menu_yinsi));
        }
    }

    private String getVersionName(Context context) {
        String versionName = "";
        try {
            String packageName = "language.translate.text.stylish.artfont";
            // Any lookup failure, such as the package not being installed, is caught below and the
            // label stays empty.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 16384);
            versionName = "V" + packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
