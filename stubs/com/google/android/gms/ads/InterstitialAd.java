// Stand-in for the second ad network's interstitial: no server; a load marks it loaded, a show closes at once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public final Ad a = new Ad();
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        a.loaded = true;
    }

    public class Ad {
        private boolean loaded;

        public boolean a() {
            return loaded;
        }

        public void c() {
            if (listener != null) {
                listener.onAdClosed();
            }
        }
    }
}
