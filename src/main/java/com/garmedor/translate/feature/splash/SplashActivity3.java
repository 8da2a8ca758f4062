/*
 * Runs the launch screen: creating it starts a background fetch of remote ad settings, and each
 * resume either shows a consent dialog or, once consent is stored, requests one splash ad. The
 * remote settings arrive as query parameters in the Location header of a 302 response.
 * parseQueryParams turns them into a map, whose values are written to PrefUtil and to the static
 * fields of AdConfig. A second fetch then stores link settings the same way. Ad errors, timeouts,
 * skips, countdown ends and an unusable ad view all lead to goToMain, which opens MMainActivity
 * and finishes this screen.
 */
package com.garmedor.translate.feature.splash;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.garmedor.translate.R;
import com.garmedor.translate.TranslateApp;
import com.garmedor.translate.feature.main.MMainActivity;
import com.garmedor.translate.ttad.AdConfig;
import com.garmedor.translate.utils.PrivacyDialog;
import com.garmedor.translate.utils.UpdateChecker;
import com.ly.ad.manage.Logger;
import com.ly.ad.manage.PrefUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class SplashActivity3 extends AppCompatActivity {
    /**
     * Kept so that a second showPrivacyDialog call can dismiss a dialog that is still open before
     * replacing it.
     */
    PrivacyDialog privacyDialog;
    private TTAdNative adNative;
    private FrameLayout splashContainer;
    /**
     * Copied from AdConfig.splashId when this activity object is constructed, so later writes to
     * AdConfig.splashId do not change this field.
     */
    private String adCodeId = AdConfig.splashId;
    /**
     * Set in loadSplashAd and never cleared here, so it stays true for the life of this activity
     * instance; a new instance starts at false.
     */
    private boolean splashAdRequested;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.d("SnapTrans", "yyy=== onCreate ");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash3);
        splashContainer = findViewById(R.id.splash_container);
        // The ad loader is bound to this activity and used only by loadSplashAd; the config fetch
        // below starts once per onCreate, before the first onResume.
        adNative = AdConfig.getManager().createAdNative(this);

        // 在欢迎页面获取广告配置
        fetchAdConfig();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate and again each time the screen returns to the foreground,
        // so this check repeats. loadSplashAd ignores repeats, and showPrivacyDialog replaces any
        // dialog that is still open.
        boolean isXieyi = PrefUtil.getBoolean(getApplicationContext(), PrefUtil.KEY_tongyi_yinsi);
        if (isXieyi) {
            loadSplashAd();
        } else {
            showPrivacyDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 加载开屏广告
     */
    private void loadSplashAd() {
        // Asked once per screen: a resume while the ad loads or shows must not open main twice.
        if (splashAdRequested) {
            return;
        }
        splashAdRequested = true;
        // AdConfig.enabled is read at this moment and nothing here waits for the fetchAdConfig
        // thread. With ads off, the main screen opens at once.
        if (!AdConfig.enabled) {
            goToMain();
            return;
        }

        // 创建开屏广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adCodeId) // 开屏广告位Id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();

        // 请求开屏广告
        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @MainThread
            @Override
            public void onError(int code, String message) {
                Logger.d("SplashActivity", String.valueOf("开屏广告出错onError():" + message));
                // Errors and timeouts give up on the ad and go straight on to the main screen.
                goToMain();
            }

            @MainThread
            @Override
            public void onTimeout() {
                Logger.d("SplashActivity", "onTimeout()开屏广告请求成功");
                goToMain();
            }

            @MainThread
            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Logger.d("SplashActivity", "开屏广告请求成功");
                // Nothing further is done for a null ad.
                if (ad == null) {
                    return;
                }

                View view = ad.getSplashView();
                // The ad view is shown only when there is one, the container exists and the
                // activity is not finishing; otherwise the main screen opens right away.
                if (view != null && splashContainer != null && !isFinishing()) {
                    // Clearing first leaves the ad view as the container's only child.
                    splashContainer.removeAllViews();

                    // 把开屏广告View添加到容器中
                    splashContainer.addView(view);
                } else {
                    // 容器不可用或广告View为空，直接进入主界面
                    goToMain();
                }

                // 设置开屏广告交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    // Of these callbacks, only a skip and the end of the countdown hand over to
                    // the main screen; a click or a show only logs.
                    @Override
                    public void onAdClicked(View view, int type) {
                        Logger.d("SplashActivity", "onAdClicked 开屏广告点击");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Logger.d("SplashActivity", "onAdShow 开屏广告展示");
                    }

                    @Override
                    public void onAdSkip() {
                        Logger.d("SplashActivity", "onAdSkip 开屏广告跳过");
                        goToMain();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Logger.d("SplashActivity", "onAdTimeOver 开屏广告倒计时结束");
                        goToMain();
                    }
                });

                // 设置下载监听（可选）
                if (ad.getInteractionType() == 4) {
                    // A download listener is attached only when getInteractionType() returns 4.
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        // Makes the "downloading" log appear once per listener, although progress
                        // callbacks can repeat.
                        boolean hasShow = false;

                        @Override
                        public void onIdle() {
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!hasShow) {
                                Logger.d("SplashActivity", "下载中...");
                                hasShow = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            Logger.d("SplashActivity", "下载暂停...");
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            Logger.d("SplashActivity", "下载失败...");
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            Logger.d("SplashActivity", "下载完成...");
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            Logger.d("SplashActivity", "安装完成...");
                        }
                    });
                }
            }
        }, 3000); // 设置超时时间为3秒

    }

    /**
     * The main activity is started before this one finishes. Clearing the container drops the ad
     * view, and this relies on splashContainer having been set in onCreate.
     */
    private void goToMain() {
        Intent intent = new Intent(this, MMainActivity.class);
        startActivity(intent);
        splashContainer.removeAllViews();
        finish();
    }

    private void showPrivacyDialog() {
        Logger.d("SnapTrans-yyy-", "yyy---showDialogYinsi");
        // An open dialog is closed so that only the newest one is shown.
        if (privacyDialog != null && privacyDialog.isShowing()) {
            privacyDialog.dismiss();
        }
        privacyDialog = new PrivacyDialog(this);
        // Title and message come from string resources; the listener decides between loading the
        // ad and closing.
        privacyDialog.setMessage(getResources().getString(R.string.text_txt_yinsi)).setTitle(getResources().getString(R.string.text_yinsi_tishi)).setListener(new PrivacyDialog.ActionListener() {
            @Override
            public void onPositive() {
                privacyDialog.dismiss();
                // Consent is stored before the ad loads, so later resumes and launches go straight
                // to loadSplashAd.
                PrefUtil.saveBoolean(getApplicationContext(), PrefUtil.KEY_tongyi_yinsi, true);
                loadSplashAd();
            }

            @Override
            public void onNegative() {
                privacyDialog.dismiss();
                // Refusing closes the screen without opening the main screen and without storing
                // anything, so the dialog appears again on the next launch.
                finish();
            }
        }).show();
    }

    /**
     * fetch ad config
     */
    private void fetchAdConfig() {
        // The request runs on its own thread because Android rejects network calls on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL("https://short-link.example/adconfig");
                    connection = (HttpURLConnection) url.openConnection();
                    // Redirects are not followed, so the 302 and its Location header can be read
                    // here.
                    connection.setInstanceFollowRedirects(false);
                    // Only a 302 response is handled; any other status leaves PrefUtil and
                    // AdConfig as they were.
                    if (302 == connection.getResponseCode()) {
                        String getRedirectUrl = connection.getHeaderField("Location");
                        Logger.d("SnapTrans", "yyy=== getRedirectUrl:" + getRedirectUrl);

                        if (!TextUtils.isEmpty(getRedirectUrl)) {
                            final Map<String, String> param = parseQueryParams(getRedirectUrl);
                            int ad_on_off;
                            try {
                                // A missing "ad" parameter gives parseInt(null), which throws
                                // NumberFormatException just as non-numeric text does, so either
                                // case becomes 0.
                                ad_on_off = Integer.parseInt(param.get("ad"));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                ad_on_off = 0;
                            }
                            String ad_app_id = param.get("app_id");
                            String ad_splash_id = param.get("splash_id");
                            String ad_native_id = param.get("native_id");
                            String ad_reward_video_id = param.get("reward_video_id");

                            int version;
                            try {
                                // A missing or non-numeric version falls back to 1.
                                version = Integer.parseInt(param.get("version"));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                version = 1;
                            }

                            // IDs missing from the redirect are saved as null.
                            PrefUtil.saveInt(TranslateApp.instance, PrefUtil.KEY_ad_on_off, ad_on_off);
                            PrefUtil.saveInt(getApplicationContext(), PrefUtil.KEY_ad_version, version);
                            PrefUtil.saveString(TranslateApp.instance, PrefUtil.KEY_ad_app_id, ad_app_id);
                            PrefUtil.saveString(TranslateApp.instance, PrefUtil.KEY_ad_splash_id, ad_splash_id);
                            PrefUtil.saveString(TranslateApp.instance, PrefUtil.KEY_ad_native_id, ad_native_id);
                            PrefUtil.saveString(TranslateApp.instance, PrefUtil.KEY_ad_reward_video_id, ad_reward_video_id);

                            // Ads are on only for ad exactly 1 and version at least 7. For
                            // example, ad=1&version=7 turns them on, while ad=1&version=6 or
                            // ad=2&version=9 turns them off.
                            if (ad_on_off == 1 && 7 <= version) {
                                AdConfig.enabled = true;
                            } else {
                                AdConfig.enabled = false;
                            }
                            // The IDs are copied into AdConfig whether or not ads were turned on.
                            AdConfig.appId = ad_app_id;
                            AdConfig.splashId = ad_splash_id;
                            AdConfig.nativeId = ad_native_id;
                            AdConfig.rewardVideoId = ad_reward_video_id;

                            Logger.d("SnapTrans", String.format("yyy=== getRedirectUrl ad_on_off:%s, ad_app_id:%s, ad_splash_id:%s, ad_native_id:%s, ad_reward_video_id:%s, version:%s",
                                    ad_on_off, ad_app_id, ad_splash_id, ad_native_id, ad_reward_video_id, version));
                            Log.d("SnapTrans", String.format("yyy=== getRedirectUrl ad_on_off:%s, ad_app_id:%s, ad_splash_id:%s, ad_native_id:%s, ad_reward_video_id:%s, version:%s",
                                    ad_on_off, ad_app_id, ad_splash_id, ad_native_id, ad_reward_video_id, version));
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Once the connection is closed, the link fetch below still starts, even after
                    // a caught exception or a response other than 302.
                    if (connection != null) connection.disconnect();
                }

                // 获取外链配置信息
                fetchDaoliuConfig();
            }
        }).start();
    }

    /**
     * fetch 外链 配置
     */
    private void fetchDaoliuConfig() {
        // Started only from the fetchAdConfig thread, so this request begins after the ad settings
        // request has finished.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    // The address comes from UpdateChecker.primaryUrl and is handled like the ad
                    // settings request: redirects are not followed, and only a 302 is used.
                    String config = UpdateChecker.primaryUrl;
                    URL url = new URL(config);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setInstanceFollowRedirects(false);
                    if (302 == connection.getResponseCode()) {
                        String getRedirectUrl2 = connection.getHeaderField("Location");
                        Logger.d("SnapTrans", "yyy=== getRedirectUrl2:" + getRedirectUrl2);
                        if (TextUtils.isEmpty(getRedirectUrl2)) {
                            // The finally below closes the connection.
                            return;
                        }

                        // The whole redirect URL is saved under KEY_ad_daoliu_icon_url. The parsed
                        // parameters follow under their own keys, and a missing parameter is saved
                        // as null.
                        PrefUtil.saveString(TranslateApp.instance, PrefUtil.KEY_ad_daoliu_icon_url, getRedirectUrl2);
                        final Map<String, String> param = parseQueryParams(getRedirectUrl2);
                        // The utm_source value is stored under KEY_ad_daoliu_title.
                        String ad_daoliu_icon_url = param.get("utm_source");
                        PrefUtil.saveString(TranslateApp.instance, PrefUtil.KEY_ad_daoliu_title, ad_daoliu_icon_url);
                        String webview = param.get("webview");
                        PrefUtil.saveString(TranslateApp.instance, PrefUtil.KEY_ad_daoliu_type, webview);
                        String appPkg = param.get("app_pkg");
                        PrefUtil.saveString(TranslateApp.instance, PrefUtil.KEY_ad_daoliu_pkg, appPkg);

                        Logger.d("SnapTrans", "yyy=== getRedirectUrl2 ad_daoliu_icon_url:" + getRedirectUrl2 + ", utm_source:" + ad_daoliu_icon_url + ", webview:" + webview + ", appPkg:" + appPkg);
                        Log.d("SnapTrans", "yyy=== getRedirectUrl2 ad_daoliu_icon_url:" + getRedirectUrl2 + ", utm_source:" + ad_daoliu_icon_url + ", webview:" + webview + ", appPkg:" + appPkg);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) connection.disconnect();
                }
            }
        }).start();
    }

    /**
     * 解析URL中的参数
     *
     * @param urlStr URL字符串
     * @return 包含所有参数的Map对象
     */
    private Map<String, String> parseQueryParams(String urlStr) {
        // 使用LinkedHashMap保持参数的顺序与URL中的顺序一致
        Map<String, String> paramsMap = new LinkedHashMap<>();
        // Every return path hands back the same map, empty when the URL cannot be parsed, so
        // callers can call get on it without a null check.
        URL url = null;
        try {
            url = new URL(urlStr);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        if (null == url) {
            return paramsMap;
        }
        // For a query of ad=1&url=p%3Dq&x=2, the prefixed string finds &url= at 5.
        // query.substring(9) is p%3Dq&x=2, which is decoded to p=q&x=2 and stored under "url".
        // query.substring(0, 5) leaves ad=1& for the pair loop, so everything after url=, later
        // pairs included, becomes the url value.
        try {
            // 获取URL中的查询字符串部分
            String query = url.getQuery();
            // 如果查询字符串为空则返回空Map
            if (query == null) {
                return paramsMap;
            }
            // 处理特殊情况，分离URL参数和回调URL参数; a name that only ends in "url" is an ordinary pair
            if (("&" + query).contains("&url=")) { // 检查是否包含回调URL参数
                // 找到回调URL参数的起始位置
                int callbackUrlStart = ("&" + query).indexOf("&url=");
                // 提取回调URL参数
                String callbackUrlParam = query.substring(callbackUrlStart + 4);
                // 解码回调URL
                String decodedCallbackUrl = URLDecoder.decode(callbackUrlParam, "UTF-8");
                // 将回调URL参数添加到Map中
                paramsMap.put("url", decodedCallbackUrl);
                // 更新查询字符串，去除回调URL参数
                query = query.substring(0, callbackUrlStart);
            }
            // 处理普通参数
            if (query.length() > 0) {
                // 按&符号分割参数
                String[] pairs = query.split("&");
                // 遍历每个参数
                for (String pair : pairs) {
                    // 找到参数名和参数值的分隔符=
                    int idx = pair.indexOf("=");
                    // 如果=不存在或者在字符串的开头或结尾，则忽略该参数
                    if (idx <= 0 || idx >= pair.length() - 1) {
                        // Pairs with no "=", an empty name such as "=v", or an empty value such as
                        // "k=" are dropped. For a repeated name, the later value overwrites the
                        // earlier one.
                        continue;
                    }
                    // 解码参数名
                    String key = URLDecoder.decode(pair.substring(0, idx), "UTF-8");
                    // 解码参数值
                    String val = URLDecoder.decode(pair.substring(idx + 1), "UTF-8");
                    // 将解码后的参数名和值添加到Map中
                    paramsMap.put(key, val);
                }
            }
        } catch (Exception e) {
            // A decoding failure stops parsing, and the pairs stored before it stay in the map.
            e.printStackTrace();
        }
        return paramsMap;
    }
}
