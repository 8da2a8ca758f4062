/*
 * Shows a launch screen that, once the privacy prompt has been handled, requests a full-screen
 * splash ad and then moves on to the guide or main screen. initViews creates the ad loader and
 * starts a background fetch of remote ad settings. onResume either shows the privacy dialog or
 * calls loadSplashAd, and both dialog buttons also end in loadSplashAd. Errors, timeout, skip,
 * countdown end, an ad view that cannot be attached and ads being switched off all lead to
 * startNextActivity, which finishes this screen. The remote fetch reads query parameters from a
 * 302 redirect's Location header via parseUrlParams, saves them to preferences and AdConfig, then
 * chains a second fetch for another set of values.
 */
package com.garmedor.translate.feature.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.garmedor.translate.R;
import com.garmedor.translate.TranslateApp;
import com.garmedor.translate.feature.main.MMainActivity;
import com.garmedor.translate.feature.userguide.TransitionActivity;
import com.garmedor.translate.mvp.BaseActivityTemp;
import com.garmedor.translate.mvp.contract.PresenterContract;
import com.garmedor.translate.ttad.AdConfig;
import com.garmedor.translate.utils.PrefsHelper;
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

public class SplashActivity extends BaseActivityTemp implements SplashView {

	private static String TAG = "SplashActivity";
	private FrameLayout splashContainer;
	/**
	 * Read once when the activity object is built, so a splash id that fetchAdConfig writes to
	 * AdConfig only takes effect for a later instance of this screen.
	 */
	private String codeId = AdConfig.splashId;
	private TTAdNative adNative;
	/**
	 * Set on the first call of loadSplashAd and never cleared, so each instance requests at most
	 * one splash ad.
	 */
	private boolean splashAdRequested;

	@Override
	protected PresenterContract createPresenter() {
		return createPresenterInstance();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The title bar is removed above, before this call, because Android accepts window feature
		// requests only before content is added to the window.
		super.onCreate(savedInstanceState);	
	}

	/**
	 * Protected so a subclass can supply its own presenter; createPresenter delegates here.
	 */
	protected SplashPresenter createPresenterInstance() {
		return new SplashPresenter(this); 
	}

	@Override
	protected void initViews() {
		splashContainer = findViewById(R.id.splash_container);
		//创建TTAdNative对象
		adNative = AdConfig.getManager().createAdNative(this);


		// Started only after adNative exists; the fetch runs on its own thread, so initViews
		// returns without waiting for the network.
		fetchAdConfig();
	}

	@Override
	protected void initData() {
	}




	@Override
    protected void onResume() {
        super.onResume();
		// The consent flag is set only by the dialog's positive button; while it is false, each
		// resume shows the dialog again.
		boolean isPassYinsi = PrefUtil.getBoolean(getApplicationContext(), PrefUtil.KEY_tongyi_yinsi);
		if (isPassYinsi) {
			loadSplashAd();
		} else {
			showPrivacyDialog();
		}
				}

	/**
	 * 跳转到引导页或主页
	 */
	private void startNextActivity () {
		Intent intent;
        // The default of false means a first launch with no stored flag goes to
        // TransitionActivity; once the flag is true, the main screen opens instead.
        boolean hasNewUserGuide = PrefsHelper.getBoolean2(this, TransitionActivity.KEY_GUIDE_SHOWN, false);
		if (!hasNewUserGuide) {
			intent = new Intent(this, TransitionActivity.class);
		} else {
			intent = new Intent(this, MMainActivity.class );
		}
		startActivity(intent);
		// Detaches any splash ad view still held by the container before the activity closes.
		splashContainer.removeAllViews();
		finish();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_splash3;
	}



	/**
	 * 加载开屏广告
	 */
	private void loadSplashAd() {
		// Asked once per screen: a resume while the ad loads or shows must not move on twice.
		if (splashAdRequested) {
			return;
		}
		splashAdRequested = true;
		// With ads off, the screen moves on at once; the flag is already set, so later resumes do
		// nothing here.
		if (!AdConfig.enabled) {
			startNextActivity();
			return;
		}
		//创建广告请求参数AdSlot
		AdSlot adSlot = new AdSlot.Builder()
				.setCodeId(codeId)
				.setSupportDeepLink(true)
				.setImageAcceptedSize(1080, 1920)
				.build();

		//请求广告
		adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
			// The 3000 passed after this listener is the SDK's load timeout, which ends in
			// onTimeout below.
			@MainThread
			@Override
			public void onError(int code, String message) {
				Logger.d(TAG, String.valueOf("开屏广告出错" + "onError():" + message));
				startNextActivity();
			}

			@MainThread
			@Override
			public void onTimeout() {
				Logger.d(TAG, "onTimeout()" + "开屏广告请求成功");
				startNextActivity();
			}

			@MainThread
			@Override
			public void onSplashAdLoad(TTSplashAd ad) {
				Logger.d(TAG, "开屏广告请求成功");
				if (ad == null) {
					return;
				}
				//获取SplashView
				View view = ad.getSplashView();
				// The view is attached only while the screen is still alive; otherwise the flow
				// moves on at once, though the interaction listener below is still set.
				if (view != null && splashContainer != null && !isFinishing()) {
					splashContainer.removeAllViews();
					//把SplashView 添加到ViewGroup中
					splashContainer.addView(view);
				} else {
					startNextActivity();
				}

				// Once the ad shows, skip and countdown end are the exits to the next screen;
				// click and show only log.
				ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
					@Override
					public void onAdClicked(View view, int type) {
						Logger.d(TAG, "onAdClicked " + "开屏广告点击");
					}

					@Override
					public void onAdShow(View view, int type) {
						Logger.d(TAG, "onAdShow " + "开屏广告展示");
					}

					@Override
					public void onAdSkip() {
						Logger.d(TAG, "onAdSkip " + "开屏广告跳过");
						startNextActivity();
					}

					@Override
					public void onAdTimeOver() {
						Logger.d(TAG, "onAdTimeOver " + "开屏广告倒计时结束");
						startNextActivity();
					}
				});

				// Download progress is tracked only for ads whose interaction type is an app
				// download.
				if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
					ad.setDownloadListener(new TTAppDownloadListener() {
						// Limits the "downloading" log to the first progress callback for this ad.
						boolean hasShow = false;
						@Override
						public void onIdle() {
						}

						@Override
						public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
							if (!hasShow) {
								Logger.d(TAG, "下载中..." );
								hasShow = true;
							}
						}

						@Override
						public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
							Logger.d(TAG, "下载暂停...");
						}

						@Override
						public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
							Logger.d(TAG, "下载失败..." );
						}

						@Override
						public void onDownloadFinished(long totalBytes, String fileName, String appName) {
							Logger.d(TAG, "下载完成..." );

						}

						@Override
						public void onInstalled(String fileName, String appName) {
							Logger.d(TAG, "安装完成..." );

						}
					});
				}


			}
		}, 3000);
	}


	PrivacyDialog privacyDialog;

	private void showPrivacyDialog() {
		Logger.d("SnapTrans-yyy-", "yyy---showDialogYinsi");

		// Dismisses a dialog left over from an earlier resume so that two never stack.
		if (privacyDialog != null && privacyDialog.isShowing()) {
			privacyDialog.dismiss();
		}
		privacyDialog = new PrivacyDialog(this);
		privacyDialog.setMessage(getResources().getString(R.string.text_txt_yinsi))
				.setTitle(getResources().getString(R.string.text_yinsi_tishi))
				.setListener(new PrivacyDialog.ActionListener() {

					@Override
					public void onNegative() {
						// Declining still goes on to the ad, but consent stays unsaved, so the
						// dialog returns on the next resume.
						privacyDialog.dismiss();
						loadSplashAd();
					}

					@Override
					public void onPositive() {
						privacyDialog.dismiss();
						// Saved before loading, so the next onResume skips the dialog.
						PrefUtil.saveBoolean(getApplicationContext(), PrefUtil.KEY_tongyi_yinsi, true);
						loadSplashAd();
					}
				})
				.show();
	}


	@Override
	protected void releaseResources() {

	}


	/**
	 * This runs on a background thread and writes the AdConfig fields there. Whether the current
	 * splash load sees the new AdConfig.enabled depends on which finishes first.
	 */
	private void fetchAdConfig() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				URL url;
				HttpURLConnection conn = null;
				try {
					url = new URL("https://short.example/config");
					conn = (HttpURLConnection) url .openConnection();
					//<-- false可以获取到第一次返回的url
					conn .setInstanceFollowRedirects(false);
					// Redirects are not followed, so a 302 exposes its Location header here; any
					// other status leaves prefs and AdConfig unchanged.
					if (302 == conn.getResponseCode()) {
						//<-- 获取重定向的新的url，这个url就是浏览器中的重定向到的下一个url
						String redirectUrl = conn.getHeaderField("Location");
						Logger.d("SnapTrans", "yyy=== getRedirectUrl:" + redirectUrl);

						if (!TextUtils.isEmpty(redirectUrl)) {
							Map<String, String> stringStringMap = parseUrlParams(redirectUrl);

							String ad_on_off = stringStringMap.get("ad");
							// Falls back to ad 0 and version 1 when a parameter is missing or not
							// a number, since parseInt throws NumberFormatException on null as
							// well.
							int ad = 0;
							try {
								ad = Integer.parseInt(ad_on_off);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}

							String ad_app_id = stringStringMap.get("app_id");
							String ad_splash_id = stringStringMap.get("splash_id");
							String ad_native_id = stringStringMap.get("native_id");
							String ad_reward_video_id = stringStringMap.get("reward_video_id");

							String version_str = stringStringMap.get("version");
							int version = 1;
							try {
								version = Integer.parseInt(version_str);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}

							// Strings are saved exactly as parsed, so a key absent from the
							// redirect hands null to saveString.
							PrefUtil.saveInt(TranslateApp.instance, PrefUtil.KEY_ad_on_off, ad);
							PrefUtil.saveInt(getApplicationContext(), PrefUtil.KEY_ad_version, version);
							PrefUtil.saveString(TranslateApp.instance, PrefUtil.KEY_ad_app_id, ad_app_id);
							PrefUtil.saveString(TranslateApp.instance, PrefUtil.KEY_ad_splash_id, ad_splash_id);
							PrefUtil.saveString(TranslateApp.instance, PrefUtil.KEY_ad_native_id, ad_native_id);
							PrefUtil.saveString(TranslateApp.instance, PrefUtil.KEY_ad_reward_video_id, ad_reward_video_id);

							// Ads turn on only when ad is 1 and version is at least 7:
							// ad=1&version=6 gives false, and ad=1 with no version falls back to 1
							// and also gives false.
							if (ad == 1 && 7 <= version) {
								AdConfig.enabled = true;
							} else {
								AdConfig.enabled = false;
							}

							AdConfig.appId = ad_app_id;
							AdConfig.splashId = ad_splash_id;
							AdConfig.nativeId = ad_native_id;
							AdConfig.rewardVideoId = ad_reward_video_id;

							Logger.d("SnapTrans", String.format("yyy=== getRedirectUrl ad_on_off:%s, ad_app_id:%s, ad_splash_id:%s, ad_native_id:%s, ad_reward_video_id:%s, version:%s",
									ad, ad_app_id, ad_splash_id, ad_native_id, ad_reward_video_id, version));
							Log.d("SnapTrans", String.format("yyy=== getRedirectUrl ad_on_off:%s, ad_app_id:%s, ad_splash_id:%s, ad_native_id:%s, ad_reward_video_id:%s, version:%s",
									ad, ad_app_id, ad_splash_id, ad_native_id, ad_reward_video_id, version));

						}
					}

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (conn != null) conn.disconnect();
				}

				// Runs after the connection has been closed, whatever happened above, so the two
				// requests are never in flight together.
				fetchDaoliuConfig();
			}

		}).start();
	}

	private void fetchDaoliuConfig() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				URL url;
				HttpURLConnection conn = null;
				try {
					String urlStr = UpdateChecker.primaryUrl;

					url = new URL(urlStr);
					conn = (HttpURLConnection) url .openConnection();
					//<-- false可以获取到第一次返回的url
					conn .setInstanceFollowRedirects(false);
					if (302 == conn.getResponseCode()) {
						//<-- 获取重定向的新的url，这个url就是浏览器中的重定向到的下一个url
						String redirectUrl = conn.getHeaderField("Location");
						Logger.d("SnapTrans", "yyy=== getRedirectUrl2:" + redirectUrl);

						if (!TextUtils.isEmpty(redirectUrl)) {
							// Stores the whole redirect target, not just its parameters.
							PrefUtil.saveString(TranslateApp.instance, PrefUtil.KEY_ad_daoliu_icon_url, redirectUrl);

							Map<String, String> stringStringMap = parseUrlParams(redirectUrl);
							String utm_source = stringStringMap.get("utm_source");
							PrefUtil.saveString(TranslateApp.instance, PrefUtil.KEY_ad_daoliu_title, utm_source);
							String webview = stringStringMap.get("webview");
							PrefUtil.saveString(TranslateApp.instance, PrefUtil.KEY_ad_daoliu_type, webview);
							String appPkg = stringStringMap.get("app_pkg");
							PrefUtil.saveString(TranslateApp.instance, PrefUtil.KEY_ad_daoliu_pkg, appPkg);


							Logger.d("SnapTrans", "yyy=== getRedirectUrl2 ad_daoliu_icon_url:" + redirectUrl
									+ ", utm_source:" + utm_source
									+ ", webview:" + webview
									+ ", appPkg:" + appPkg);

							Log.d("SnapTrans", "yyy=== getRedirectUrl2 ad_daoliu_icon_url:" + redirectUrl
									+ ", utm_source:" + utm_source
									+ ", webview:" + webview
									+ ", appPkg:" + appPkg);

						}
					}

				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (conn != null) conn.disconnect();
				}
			}

		}).start();
	}

	/**
	 * Returns the decoded query parameters of a URL in their original order; an unparsable URL or
	 * one with no query gives an empty map.
	 */
	private Map<String, String> parseUrlParams(String urlAddress) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		URL url = null;
		try {
			url = new URL(urlAddress);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		if (url == null) {
			return params;
		}
		try {
			String query = url.getQuery();
			if (query == null) {
				return params;
			}

			// "url=" 之后的内容整体作为 url 参数 (a name that only ends in "url" is an ordinary pair)
			if (("&" + query).contains("&url=")) {
				// The leading "&" lets a query that starts with url= match too, and an index in
				// the prefixed string equals the position of the "&" before url in the original,
				// so substring(urlIndex + 4) starts at the value. For a=1&url=x&y=2, urlIndex is
				// 4, url gets x&y=2 and query becomes a=1&.
				int urlIndex = ("&" + query).indexOf("&url=");
				params.put("url", URLDecoder.decode(query.substring(urlIndex + 4), "UTF-8"));
				query = query.substring(0, urlIndex);
			}

			if (query.length() > 0) {
				for (String param : query.split("&")) {
					int i = param.indexOf("=");
					// Keeps only pairs with a non-empty name and value: k, =v and k= are dropped,
					// and a repeated name keeps its last value.
					if (i > 0 && i < param.length() - 1) {
						String key = URLDecoder.decode(param.substring(0, i), "UTF-8");
						String value = URLDecoder.decode(param.substring(i + 1), "UTF-8");
						params.put(key, value);
					}
				}
			}
		} catch (Exception e) {
			// A decoding failure stops parsing but keeps the pairs already added.
			e.printStackTrace();
		}
		return params;
	}
}
