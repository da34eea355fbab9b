/*
 * Tests MainActivity's static share helpers against a bare Activity, whose started intents
 * Robolectric records. installShareTarget registers a fake ACTION_SEND text/plain handler for a
 * package, so the helpers find it when they query the package manager. Each test installs the
 * targets it needs, calls one helper, then inspects the next started intent.
 */
package com.ixnonor.crafts.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's share helpers, with share targets made resolvable in the package manager. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * The shared text; each test checks that it arrives unchanged in EXTRA_TEXT.
     */
    private static final String URL = "https://learn.example/lesson/3";
    private Activity activity;

    @Before
    public void start() {
        // A bare Activity is enough because the helpers are static and take the activity as a
        // parameter.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void installShareTarget(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".ShareActivity";
        // nonLocalizedLabel gives the target a label without any string resource.
        info.nonLocalizedLabel = pkg;
        // Registered for exactly this action and type, so only text/plain ACTION_SEND queries
        // return it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }

    @Test
    public void aPlatformKeySendsTheTextToItsApp() {
        installShareTarget("org.telegram.messenger");
        // The platform key maps to a package; the send intent must be pinned to that installed
        // package, with no chooser.
        MainActivity.shareToPlatform(activity, "telegram", URL);
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("org.telegram.messenger", send.getPackage());
        assertEquals(URL, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareWithShareOpensTheChooser() {
        // Passing share instead of a package name is expected to open the system chooser, which
        // wraps a plain text send.
        MainActivity.shareTextToPackage(activity, "share", URL);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(URL, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anUnknownPlatformListsAllAppsBluetoothFirstThenMessengers() {
        for (String pkg : new String[]{"com.whatsapp", "com.google.android.gm", "com.google.translate", "com.example.notes", "com.android.bluetooth", "org.telegram.messenger"})
            installShareTarget(pkg);
        // An unknown key falls back to a chooser over every installed target: the main intent goes
        // to the bluetooth package and the rest become initial intents.
        MainActivity.shareToPlatform(activity, "carrier-pigeon", URL);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("com.android.bluetooth", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getComponent().getPackageName());
        Parcelable[] rest = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        String[] order = new String[rest.length];
        for (int i = 0; i < rest.length; i++) order[i] = ((Intent) rest[i]).getComponent().getPackageName();
        // Expected order: the two messenger packages, then mail, then notes; the translate package
        // must be left out.
        assertArrayEquals(new String[]{"org.telegram.messenger", "com.whatsapp", "com.google.android.gm", "com.example.notes"}, order);
        // Index 2 is the mail target, whose intent carries the message/rfc822 type and a subject
        // as well as the text.
        Intent mail = (Intent) rest[2];
        assertEquals("message/rfc822", mail.getType());
        assertEquals(URL, mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Check out this app", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
