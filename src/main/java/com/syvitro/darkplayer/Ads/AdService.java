/*
 * Offers one banner call with an empty body, so the activity and layouts a caller passes are never
 * read or changed.
 */
package com.syvitro.darkplayer.Ads;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.facebook.ads.NativeAdLayout;

/**
 * Stand-in for the app's ad glue: no ad service is reached, so the banner containers stay empty.
 */
public class AdService {
    public void nativeBannerAds(Activity activity, NativeAdLayout nativeAdLayout, RelativeLayout googleLayout) {
    }
}
