// Stand-in for AdMob's InitializationStatus: the outcome MobileAds.initialize reports (no adapters here).
package com.google.android.gms.ads.initialization;

public final class InitializationStatus {
}
