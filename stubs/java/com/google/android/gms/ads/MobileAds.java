// Stand-in for Google Mobile Ads' MobileAds (the ads SDK is not served): keeps the configuration, serves no ads.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    private MobileAds() {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    /** Nothing to start: no ad network is reached. */
    public static void initialize(Context context) {
    }
}
