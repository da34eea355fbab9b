package com.ixnonor.crafts;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

/** Test support: does for the app what the platform does at process start and Robolectric leaves out. */
public final class AppHost {

    private AppHost() {
    }

    /** Creates the manifest's content providers (WorkManager's, Picasso's and Firebase's initialisers among them). */
    public static void startProviders(Context ctx) throws PackageManager.NameNotFoundException {
        ProviderInfo[] providers = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            ctx.getContentResolver().acquireContentProviderClient(provider.authority);
        }
    }
}
