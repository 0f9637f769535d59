// Stand-in for the GroMore ad SDK (com.bytedance.msdk) TTRewardAd: not the real SDK. The "video" is a
// plain full-screen dialog that shows, has its reward checked by the app server and closes.
package com.bytedance.msdk.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class TTRewardAd {
    private AdSlot slot;

    public void loadRewardAd(AdSlot slot, TTRewardedAdLoadCallback callback) {
        this.slot = slot;
        TTMediationAdSdk.MAIN.post(() -> {
            if (TTMediationAdSdk.failLoads) {
                callback.onRewardVideoLoadFail(new AdError(20001, "no fill"));
            } else {
                callback.onRewardVideoAdLoad();
            }
        });
    }

    /** Shows the loaded video; the reward is verified on a background thread, then delivered on the main thread. */
    public void showRewardAd(Activity activity, TTRewardedAdListener listener) {
        TextView view = new TextView(activity);
        view.setText("AD");
        view.setGravity(Gravity.CENTER);
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
        listener.onRewardedAdShow();
        String mediaExtra = slot.mediaExtra;
        Context app = activity.getApplicationContext();
        TTMediationAdSdk.IO.execute(() -> {
            boolean verified = TTMediationAdSdk.verifyReward(app, mediaExtra);
            TTMediationAdSdk.MAIN.post(() -> {
                listener.onRewardVerify(() -> verified);
                dialog.dismiss();
                listener.onRewardedAdClosed();
            });
        });
    }
}
