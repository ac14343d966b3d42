/*
 * Stand-in for the Google Mobile Ads AdRequest, which is not served here: a blank request from a
 * builder that accepts test device ids.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
