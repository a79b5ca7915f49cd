// Stand-in for the ad service's AdListener (not served by any reachable registry): called members only.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
