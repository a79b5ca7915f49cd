// Stand-in for the ad service's AdRequest (not served by any reachable registry): called members only.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        /**
         * deviceId is ignored, unlike the library.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
