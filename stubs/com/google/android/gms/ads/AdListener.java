// Stand-in for Google Mobile Ads' ad listener (an ad service, not rebuilt here), with the
// callbacks a(), b() and onAdClosed() as the app overrides them; the stand-in never calls them.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void a() {
    }

    public void b() {
    }

    public void onAdClosed() {
    }
}
