// Stand-in for the ad network's ad type, handed to every listener callback.
package com.facebook.ads;

public interface Ad {
}
