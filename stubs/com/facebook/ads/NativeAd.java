// Stand-in for the ad network's native ad: no server; a load answers with one placeholder ad.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public class NativeAd implements Ad {
    private NativeAdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdLoaded(NativeAd.this);
            }
        });
    }

    /**
     * Fixed placeholder texts from here on, where the real ad returns what its server sent.
     */
    public String getAdvertiserName() {
        return "Sample App";
    }

    public String getAdBodyText() {
        return "A placeholder ad.";
    }

    public String getAdSocialContext() {
        return "Free";
    }

    public boolean hasCallToAction() {
        return true;
    }

    public String getAdCallToAction() {
        return "Install";
    }

    public String getSponsoredTranslation() {
        return "Sponsored";
    }

    /**
     * Only the clickables get listeners; adView, media and icon are ignored.
     */
    public void registerViewForInteraction(View adView, MediaView media, AdIconView icon, List<View> clickables) {
        for (View view : clickables) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAdClicked(NativeAd.this);
                }
            });
        }
    }
}
