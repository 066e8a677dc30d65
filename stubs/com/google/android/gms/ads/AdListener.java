// Stand-in for the second ad network's listener.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdClosed() {
    }
}
