// Stand-in for the ad SDK's InterstitialAd. No ad service is reached and no ad ever fills:
// loadAd reports onError to the listener on the main thread, as on a phone that gets no ad.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    /**
     * Both arguments are ignored, whereas the SDK keeps the placement ID for loading.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public LoadAdConfig buildLoadAdConfig() {
        return new LoadAdConfig();
    }

    public void loadAd(final LoadAdConfig config) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                config.listener.onError(InterstitialAd.this, new AdError("No fill"));
            }
        });
    }

    public boolean show() {
        return false;
    }

    public static class LoadAdConfig {
        InterstitialAdListener listener;

        public LoadAdConfig withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadAdConfig build() {
            return this;
        }
    }
}
