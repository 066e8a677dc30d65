// Stand-in for the ad network's native ad: no server; a load answers with one placeholder ad.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

public class NativeAd {
    public final Content a = new Content();
    private NativeAdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void a(NativeAdListener listener) {
        this.listener = listener;
    }

    public void b() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a();
            }
        });
    }

    public String d() {
        return "Sample App";
    }

    public String e() {
        return "Install";
    }

    public String f() {
        return "Free";
    }

    public String g() {
        return "Sponsored";
    }

    public void a(View adView, MediaView media, AdIconView icon, List<View> clickables) {
        for (View view : clickables) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.b();
                }
            });
        }
    }

    public static class Content {
        public String f() {
            return "A placeholder ad.";
        }

        public boolean c() {
            return true;
        }
    }
}
