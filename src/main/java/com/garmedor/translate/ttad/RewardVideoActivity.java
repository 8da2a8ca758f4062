/*
 * The watch button disables itself and loads one ad for AdConfig.rewardVideoId, which is shown as
 * soon as it loads. A verified reward writes KEY_SEE_REWARD_VIDEO_TRANS through PrefUtil, and
 * closing the ad ends this screen. Load errors and video errors enable the button again so the
 * user can retry.
 */
package com.garmedor.translate.ttad;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.garmedor.translate.R;
import com.ly.ad.manage.Logger;
import com.ly.ad.manage.PrefUtil;

/**
 * Explains the reward rule and plays a reward video on request. Whole-screen translation is
 * unlocked only when the ad reports the reward.
 */
public class RewardVideoActivity extends AppCompatActivity {
    private TTAdNative adNative;
    private Button watchButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_video);
        // One loader per screen, taken from the SDK manager that AdConfig exposes.
        adNative = AdConfig.getManager().createAdNative(this);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        watchButton = findViewById(R.id.btn_watch_video);
        watchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRewardVideo();
            }
        });
    }

    private void loadRewardVideo() {
        // Stays disabled until the load fails or the video errors, so repeated taps start no
        // second load.
        watchButton.setEnabled(false);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.rewardVideoId)
                .setSupportDeepLink(true)
                .build();
        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Logger.d("RewardVideoActivity", "reward video error " + code + ", " + message);
                // The button and the toast change on the UI thread, whichever thread reports the
                // error.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        watchButton.setEnabled(true);
                        Toast.makeText(RewardVideoActivity.this, R.string.reward_video_no_fill, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        // Only a verified reward unlocks; the amount and name are ignored. The
                        // flag goes to application-wide prefs, so it outlives this screen.
                        if (rewardVerify) {
                            PrefUtil.saveBoolean(getApplicationContext(), PrefUtil.KEY_SEE_REWARD_VIDEO_TRANS, true);
                        }
                    }

                    @Override
                    public void onAdShow() {
                    }

                    @Override
                    public void onAdVideoBarClick() {
                    }

                    @Override
                    public void onAdClose() {
                        // Closing the ad ends this screen whether or not the reward was verified;
                        // the saved flag is the only result.
                        finish();
                    }

                    @Override
                    public void onVideoComplete() {
                    }

                    @Override
                    public void onVideoError() {
                        // Lets the user load again while this screen stays open.
                        watchButton.setEnabled(true);
                    }

                    @Override
                    public void onSkippedVideo() {
                    }
                });
                // Shown at once; onRewardVideoCached is not waited for.
                ad.showRewardVideoAd(RewardVideoActivity.this);
            }

            @Override
            public void onRewardVideoCached() {
            }
        });
    }
}
