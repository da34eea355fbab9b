package com.ixnonor.crafts;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** Test support: does for the app what the platform does at process start and Robolectric leaves out. */
public final class AppHost {

    private AppHost() {
    }

    /** Creates the manifest's content providers (WorkManager's, Picasso's and Firebase's initialisers among them). */
    public static void startProviders(Context ctx) throws PackageManager.NameNotFoundException {
        ProviderInfo[] providers = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            ctx.getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
    }

    /**
     * Lets real time pass (network calls to the stand-in server, worker threads) and runs the main
     * looper until the condition holds; fails after the given seconds.
     */
    public static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in " + seconds + " s");
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * FileProvider keeps its roots per process, as on a device; Robolectric gives each test new
     * storage folders, so a test that shares a file forgets the roots an earlier test left.
     */
    public static void forgetFileProviderRoots() {
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
    }
}
