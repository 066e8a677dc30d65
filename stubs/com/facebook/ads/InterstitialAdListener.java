// Stand-in for the ad network's interstitial listener.
package com.facebook.ads;

public interface InterstitialAdListener {
    void a();

    void a(AdError error);

    void b();

    void c();

    void e();

    void f();
}
