// Stand-in for the ad network's native ad listener.
package com.facebook.ads;

public interface NativeAdListener {
    void a();

    void a(AdError error);

    void b();

    void c();

    void d();
}
