/*
 * Runs a splash screen that shows a seconds countdown and a game button, then opens MainActivity
 * about five seconds after creation unless the game button was tapped first. A launch whose extras
 * carry an "fm_title" value is instead saved as a push message and sent straight to
 * PushMessageActivity. The main-thread countdownHandler holds the repeating countdown message and
 * the delayed jump runnables, and onDestroy clears them all. Two background requests run in
 * sequence, each reading a 302 redirect without following it and saving the Location (plus some
 * query values) into PrefUtil for later launches.
 */
package com.garmedor.translate.feature.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.barlibrary.e;
import com.garmedor.translate.R;
import com.garmedor.translate.TranslateApp;
import com.garmedor.translate.feature.main.MainActivity;
import com.garmedor.translate.feature.push.PushMessageActivity;
import com.garmedor.translate.feature.push.PushMessageEntity;
import com.garmedor.translate.utils.UpdateChecker;
import com.garmedor.translate.utils.AppPrefs;
import com.garmedor.translate.utils.FileCache;
import com.garmedor.translate.utils.ImageLoader;
import com.garmedor.translate.utils.JsonUtils;
import com.garmedor.translate.utils.StoreNavigator;
import com.ly.ad.manage.Logger;
import com.ly.ad.manage.PrefUtil;
import com.ly.ad.manage.bean.AdConfigInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class SplashActivity2 extends AppCompatActivity {

    private LinearLayout adsContentLayout;
    private LinearLayout gameContainer;
    private ImageView h5GameImage;
    private Button gameButton;
    /**
     * Set only by the game button; the delayed jump checks it so MainActivity is not opened after
     * the button has already sent the user elsewhere.
     */
    private boolean gameClicked;

    private TextView skipAdText;

    private String gameUrl = "https://game.example/play";
    private String iconRedirectUrl = "https://game.example/icon";


    private boolean adTimedOut;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.d("SnapTrans", "yyy=== onCreate ");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash2);

        e.a(this).a().a(true).b();
        initViews();

        // Runs after initViews, so the icon lookup thread and countdown are already started even
        // when this path finishes the activity.
        handlePushIntent();

        // Called even after the push path has called finish(); the runnables it posts are dropped
        // by onDestroy's removeCallbacksAndMessages(null).
        startAdTimeout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every message and runnable stops the endlessly re-posted countdown and any
        // pending jump to MainActivity.
        if (countdownHandler != null) {
            countdownHandler.removeCallbacksAndMessages(null);
        }
        e.a(this).c();
    }

    private void handlePushIntent() {
        Intent intent = getIntent();
        if (intent == null || intent.getExtras() == null) {
            return;
        }

        String title = null, body = null;
        // Keys match case-insensitively, so if both "fm_title" and "FM_TITLE" exist, whichever the
        // key set yields last wins.
        for (String key : intent.getExtras().keySet()) {
            if ("fm_title".equalsIgnoreCase(key)) {
                title = getIntent().getExtras().getString(key);
                Logger.d("SnapTrans", "getMessage Key: " + key + " , " + "Value: " + title);
            } else if ("fm_body".equalsIgnoreCase(key)) {
                body = getIntent().getExtras().getString(key);
                Logger.d("SnapTrans", "getMessage Key: " + key + " , " + "Value: " + body);
            }
        }

        // Without a title this is an ordinary launch and the normal splash flow continues; a body
        // alone is ignored.
        if (TextUtils.isEmpty(title)) {
            return;
        }

        // The id and timestamp come from two separate clock reads, so they may differ by a
        // millisecond.
        PushMessageEntity pushMessageEntity = new PushMessageEntity(System.currentTimeMillis() + "",title,
                body,System.currentTimeMillis(),false);
        AppPrefs.INSTANCE.savePushMessage(pushMessageEntity);

        // MainActivity is started first so it sits under PushMessageActivity and Back from the
        // message lands on the main screen.
        startActivity(new Intent(this, MainActivity.class));
        startActivity(new Intent(this, PushMessageActivity.class));
        finish();

    }

    private CardView adsCardView;
    private void initViews() {

        resolveH5GameIcon();
        adsCardView = findViewById(R.id.cardview_ads);

        adsContentLayout = findViewById(R.id.ads_content_native);
        gameClicked = false;
        gameContainer = findViewById(R.id.ll_game_view);
        h5GameImage = findViewById(R.id.iv_h5game_img);
        skipAdText = findViewById(R.id.tv_skip_ad);
        gameButton = findViewById(R.id.button_game);

        gameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d("SnapTrans", "yyy button_game onClick");
                gameClicked = true;
                // finish() follows so the splash does not stay in the back stack; the pending jump
                // still fires but returns early on gameClicked.
                StoreNavigator.openUrl(SplashActivity2.this, gameUrl);
                finish();
            }
        });


        // The background lookup started just above is usually still running here, so this reads
        // the URL saved by an earlier launch, or falls back to iconRedirectUrl on the first run.
        String iconUrl = PrefUtil.getString(TranslateApp.appContext, PrefUtil.KEY_h5game_icon_url);
        if (TextUtils.isEmpty(iconUrl)){
            iconUrl = iconRedirectUrl;
        }
        ImageLoader.loadImage(h5GameImage, iconUrl, R.drawable.h5_game);

        // Starts the countdown; countdownHandler is already built because field initializers run
        // before onCreate.
        countdownHandler.sendEmptyMessageDelayed(7, 1000);
    }

    private int countdownSeconds = 5;
    /**
     * Created on the thread that constructs the activity, so messages and runnables run on the
     * main looper and may touch views.
     */
    private Handler countdownHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 7:
                    // Starting at 5, the first tick after one second shows "4s", the fifth shows
                    // "0s", and later ticks keep showing "0s" because of the clamp.
                    countdownSeconds--;
                    if (countdownSeconds < 0) {
                        countdownSeconds = 0;
                    }
                    // Skips the view update once the activity is finishing, though the tick is
                    // still re-posted below.
                    if (!isFinishing()) {
                        skipAdText.setText(countdownSeconds+"s");
                    }
                    // Re-posts itself every second with no stop condition; only onDestroy ends it.
                    countdownHandler.sendEmptyMessageDelayed(7, 1000);
                    break;
            }
            // Returning false lets Handler also call its own handleMessage, which does nothing as
            // it is not overridden.
            return false;
        }
    });

    private void scheduleMainJump(long delay) {
        countdownHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Any return here leaves the splash as is; after a game tap it has already been
                // finished.
                if (gameClicked) {
                    return;
                }

                goToMain();
            }
        }, delay);
    }

    private void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void startAdTimeout() {
        adTimedOut = false;
        loadCachedAd();

        // 3000 ms here plus the 2000 ms in scheduleMainJump opens MainActivity 5000 ms after
        // onCreate, matching the 5-second countdown.
        countdownHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adTimedOut = true;
                Logger.d("SnapTrans", "yyy==== adStartAppFull2 3s adTimeOut");
                scheduleMainJump(2000);
            }
        }, 3000);

    }

    private void loadCachedAd() {
        Object cachedAdInfo = FileCache.get(this).getAsObject("mainCarouselAdInfo");
        if (cachedAdInfo != null) {
            String adConfigInfoJStr = JsonUtils.gson.toJson(cachedAdInfo);
            AdConfigInfo adConfigInfo = JsonUtils.gson.fromJson(adConfigInfoJStr, AdConfigInfo.class);
        }
    }



    private void resolveH5GameIcon() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(iconRedirectUrl);
                    conn = (HttpURLConnection)url.openConnection();
                    // Redirects are not followed so a 302 reaches this code and its Location
                    // header can be read; 301, 303 and 307 responses save nothing.
                    conn.setInstanceFollowRedirects(false);
                    int responseCode = conn.getResponseCode();
                    //当返回的responseCode为302(请求被重定向)，获取
                    // Location
                    if( HttpURLConnection.HTTP_MOVED_TEMP == responseCode ) {
                        String location = conn.getHeaderField("Location");
                        Logger.d("SnapTrans", "yyy=== getRedirectUrl:" + location);
                        if (!TextUtils.isEmpty(location)) {
                            PrefUtil.saveString(TranslateApp.appContext, PrefUtil.KEY_h5game_icon_url, location);
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) conn.disconnect();
                }

                // Called after the first request finishes or fails, so the two lookups run one
                // after the other even though each uses its own thread.
                resolveDaoliuRedirect();
            }
        }).start();

    }

    private void resolveDaoliuRedirect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn2 = null;
                try {
                    String daoliuUrl = UpdateChecker.primaryUrl;
                    URL url2 = new URL(daoliuUrl);
                    conn2 = (HttpURLConnection)url2.openConnection();
                    // As above, only a 302 is acted on; its Location is saved as the icon URL and
                    // its query is parsed for two values.
                    conn2.setInstanceFollowRedirects(false);
                    int responseCode = conn2.getResponseCode();
                    if( HttpURLConnection.HTTP_MOVED_TEMP == responseCode ) {
                        String location = conn2.getHeaderField("Location");
                        if (!TextUtils.isEmpty(location)) {
                            PrefUtil.saveString(TranslateApp.appContext, PrefUtil.KEY_ad_daoliu_icon_url, location);

                            // A Location without utm_source or webview yields null from get, and
                            // that null is what is passed to saveString.
                            Map<String, String> params = parseRedirectParams(location);
                            String icon_title = params.get("utm_source");
                            PrefUtil.saveString(TranslateApp.appContext, PrefUtil.KEY_ad_daoliu_title, icon_title);
                            String daoliu_type = params.get("webview");
                            PrefUtil.saveString(TranslateApp.appContext, PrefUtil.KEY_ad_daoliu_type, daoliu_type);

                            Logger.d("SnapTrans", "yyy=== getRedirectUrl2 ad_daoliu_icon_url:" + location + ", utm_source:" + icon_title + ", webview:" + daoliu_type);
                            Log.d("SnapTrans", "yyy=== getRedirectUrl2 ad_daoliu_icon_url:" + location + ", utm_source:" + icon_title + ", webview:" + daoliu_type);
                        }

                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (conn2 != null) conn2.disconnect();
                }
            }
        }).start();
    }

    /**
     * 解析 URL 参数到 Map
     *
     * @param urlString 待解析的 URL
     * @return Map 集合
     */
    private Map<String, String> parseRedirectParams(String urlString) {
        // LinkedHashMap keeps keys in first-seen order; a repeated key keeps its first position
        // but takes the later value.
        Map<String, String> map = new LinkedHashMap<String, String>();

        int idx = 0;
        // A null or malformed URL, or one without a query, returns the empty map.
        if (urlString != null ) {
            URL url = null;
            try {
                url = new URL(urlString);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            if (url != null) {
                String pstr = url.getQuery();
                try {

                    if (pstr != null) {
                        // Everything after the first "url" parameter is kept as one value, even if
                        // it holds '&'. Example: "a=1&b=2&url=x%26y" gives a=1, b=2, url="x&y"; a
                        // name that only ends in "url", such as "icon_url=", is an ordinary pair.
                        if ((idx = ("&" + pstr).indexOf("&url=")) >= 0) {
                            String url_stub = pstr.substring(idx + "url=".length());
                            map.put("url", URLDecoder.decode(url_stub, "UTF-8"));
                            pstr = pstr.substring(0, idx);
                        }

                        // After cutting off the "url" part, pstr ends with the '&' that preceded
                        // it; split drops that trailing empty piece.
                        if (pstr.length() > 0) {
                            String pars[] = pstr.split("&");

                            for (String p : pars) {
                                int keyvalueIndex = p.indexOf("=");
                                // Pairs with no '=' or an empty name, such as "=x" or "flag", are
                                // dropped.
                                if (keyvalueIndex > 0) {
                                    // A pair with an empty value such as "x=" is dropped too;
                                    // "utm_source=abc&webview=1&x=" yields utm_source=abc and
                                    // webview=1.
                                    if (keyvalueIndex < (p.length() - 1)) {
                                        String key = URLDecoder.decode(p.substring(0, keyvalueIndex), "UTF-8");
                                        String value = URLDecoder.decode(p.substring(keyvalueIndex + 1), "UTF-8");
                                        map.put(key, value);
                                    }
                                }
                            }
                        }
                    }

                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return map;
    }
}
