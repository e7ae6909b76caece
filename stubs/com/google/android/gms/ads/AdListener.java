// Stand-in for Google Mobile Ads' AdListener: overridable no-op callbacks; written from this app's callers.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void a() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
