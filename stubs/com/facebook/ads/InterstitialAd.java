// Stand-in for Facebook Audience Network's interstitial (an ad service whose servers are not
// reached here): every load reports "no ad" to the listener's onError.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        listener.onError(this, new AdError("No fill"));
    }

    public void show() {
    }

    public void destroy() {
        listener = null;
    }
}
