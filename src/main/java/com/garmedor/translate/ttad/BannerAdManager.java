/*
 * Loads a banner express ad through the ad SDK and shows it in a host FrameLayout. getInstance
 * keeps one shared manager; on later calls it points that manager at the new activity, context and
 * container and makes a fresh TTAdNative from AdConfig's manager. loadAd requests ads for a code
 * id. On success the first ad replaces any held one, gets its interaction, dislike and download
 * listeners from bindAdCallbacks, and is rendered. Only a successful render puts the ad view into
 * the container, clearing what was there before, and a dislike choice also clears the container.
 */
package com.garmedor.translate.ttad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.ly.ad.manage.Logger;

import java.util.List;

public class BannerAdManager {
    /**
     * Shared manager returned by getInstance; the constructor is public as well, so other
     * instances can exist beside this one.
     */
    private static BannerAdManager instance;

    private  Activity activity;
    private  Context context;

    private TTAdNative adNative;
    /**
     * Ad that is currently shown or rendering; each successful load destroys it and replaces it.
     */
    private TTNativeExpressAd nativeAd;

    /**
     * Host view for the rendered ad. All its children are removed before each add and after a
     * dislike choice.
     */
    private FrameLayout adContainer;

    public BannerAdManager(Activity activity, Context context, FrameLayout container) {
        this.activity = activity;
        this.context = context;
        this.adContainer = container;
        //step2:创建TTAdNative对象,用于调用广告请求接口
       adNative = AdConfig.getManager().createAdNative(context);
    }

    /**
     * The first call creates the shared manager. Every later call swaps in the new activity,
     * context and container and makes a new TTAdNative from the new context, so the next loadAd
     * fills the newest container.
     */
    public static BannerAdManager getInstance(Activity activity, Context context, FrameLayout container){
        if( instance == null ){
            instance = new BannerAdManager(activity, context, container);
        }else {
            instance.context = context;
            instance.activity = activity;
            instance.context = context;
            instance.adContainer = container;
            instance.adNative = AdConfig.getManager().createAdNative(context);
        }
        return instance;
    }

    /**
     * Drops the activity, context and ad-native references and destroys the held ad, but keeps
     * adContainer. loadAd needs a non-null adNative, so getInstance must run again before the next
     * load.
     */
    public void destroy(){
        if( activity != null ){
            activity = null;
        }
        if( context != null ){
            context = null;
        }
        if( adNative != null ){
            adNative = null;
        }
        if( nativeAd != null ){
            nativeAd.destroy();
        }
    }

    /**
     * Requests up to three banner express ads of the given accepted size. The result arrives later
     * in the listener, and only the first ad in the list is used.
     */
    public void loadAd(String codeId, int expressViewWidth,int expressViewHeight) {
        //step3:创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(3)//请求广告数量
                .setExpressViewAcceptedSize(expressViewWidth,expressViewHeight) //期望模板广告view的size
                .build();
        //step4:请求banner模板广告，加载成功后渲染第一条
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // A failed load only logs, and any banner already shown stays in the container.
                Logger.d("load error : " + code + ", " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty list leaves the current ad and container untouched.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // The banner held so far is released before the new one takes its place.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                nativeAd = ads.get(0);
                bindAdCallbacks(nativeAd);
                // Records the start time so that both render callbacks can log how many
                // milliseconds rendering took.
                renderStartTime = System.currentTimeMillis();
                nativeAd.render();//调用render开始渲染广告
            }
        });
    }

    /**
     * The parameter shadows the field of the same name. Show and click only log, a successful
     * render swaps the view into the container, dislike uses the SDK callback, and download
     * listeners are attached only to download-type ads.
     */
    private void bindAdCallbacks(TTNativeExpressAd nativeAd) {
        nativeAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {

            @Override
            public void onAdClicked(View view, int type) {
                Logger.d("广告被点击");
            }

            @Override
            public void onAdShow(View view, int type) {
                Logger.d("广告展示");
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                // A render failure only logs the elapsed time; the container keeps its previous
                // content.
                Logger.e("ExpressView","渲染失败"+"render fail:" + (System.currentTimeMillis() - renderStartTime));

            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                Logger.e("ExpressView","渲染成功"+"render suc:" + (System.currentTimeMillis() - renderStartTime));
                // Clearing first keeps at most one ad view in the container, because this runs
                // again for each newly rendered ad.
                adContainer.removeAllViews();
                adContainer.addView(view);
            }
        });
        //dislike设置
        setupDislike(nativeAd,false);
        //下载监听设置，仅下载类广告
        if (nativeAd.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD){
            // Ads of any other interaction type get no download listener.
            return;
        }
        nativeAd.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
                Logger.d("点击开始下载");
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

                // onDownloadActive fires repeatedly with progress, so this flag makes the message
                // log only once. The flag belongs to the manager, not to one ad, and is never
                // reset here, so it logs once for the manager's lifetime.
                if (!downloadStarted) {
                    downloadStarted = true;
                    Logger.d("下载中，点击暂停");
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                Logger.d("下载暂停，点击继续");
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                Logger.d( "下载失败，点击重新下载");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                Logger.d("安装完成，点击图片打开");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                Logger.d("点击安装");

            }
        });
    }
    /**
     * Milliseconds timestamp set just before render() and read only by the render log lines.
     */
    private long renderStartTime = 0;
    /**
     * With useFilterWords, builds a DislikeDialog from the ad's filter words and attaches it,
     * returning early if there are none. Otherwise it registers the SDK dislike callback against
     * the activity. Either path clears the container once the user picks a reason.
     */
    private void setupDislike(TTNativeExpressAd ad, boolean useFilterWords) {
        /**
         * 通过自己的dialog(对话框)展示dislike内容，带入广告的FilterWords
         */
        if (useFilterWords) {
            List<FilterWord> words = ad.getFilterWords();
            if (words == null || words.isEmpty()) {
                return;
            }

            DislikeDialog dialog = new DislikeDialog(this.context, words);
            dialog.setListener(new DislikeDialog.DislikeListener() {
                @Override
                public void onSelected(FilterWord filterWord) {
                    Logger.d("Dislike 点击 " + filterWord.getName());
                    adContainer.removeAllViews();
                }
            });
            ad.setDislikeDialog(dialog);
        } else {
            /**
             * 使用SDK的dislike回调，选择后移除广告View
             */
            ad.setDislikeCallback(this.activity, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onSelected(int position, String value) {
                    Logger.d("Dislike点击 " + value);
                    adContainer.removeAllViews();
                }

                @Override
                public void onCancel() {
                    // Cancelling leaves the ad in place.
                    Logger.d( "Dislike点击取消 ");
                }
            });
        }
    }

    private boolean downloadStarted = false;
}
