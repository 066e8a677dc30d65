// Stand-in for the ad network's error; m is its message.
package com.facebook.ads;

public class AdError {
    public String m;
}
