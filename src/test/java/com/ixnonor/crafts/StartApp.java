/*
 * Runs the app under Robolectric with native graphics and walks up to four activities by hand,
 * starting from whatever the package manager resolves for a launcher intent in this package. Each
 * pass builds the activity from the current intent and advances the main looper second by second.
 * It then prints the texts through printTexts and writes a screenshot through save. The next pass
 * takes the activity the current one started, read from Robolectric's started-activity queue, so
 * the walk stops at the first activity that starts nothing. An optional start.link system property
 * becomes the launch intent's link extra.
 */
package com.ixnonor.crafts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (README: ./start [link]), not a test: launches the manifest's launcher activity
 * as the home screen would, lets the clock run, and for each activity reached prints its class,
 * title and visible texts (and those of a dialog it shows) and saves a PNG under target/screens/.
 * Kept out of the normal test run by the pom.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        AppHost.startProviders(ctx);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
        // Takes the first resolved activity; if the package declares no launcher activity, get(0)
        // throws IndexOutOfBoundsException.
        ResolveInfo launcher = ctx.getPackageManager().queryIntentActivities(intent, 0).get(0);
        intent.setClassName(ctx, launcher.activityInfo.name);
        // An unset or empty property adds no extra, so the launch then carries no link at all.
        String link = System.getProperty("start.link", "");
        if (!link.isEmpty()) intent.putExtra("link", link);
        File screens = new File("target/screens");
        screens.mkdirs();
        // Caps the walk at steps 0 to 3 even when each activity keeps starting another one.
        for (int step = 0; intent != null && step < 4; step++) {
            // Only intents with a component can be followed; the named class must be on the test
            // classpath and extend Activity, or asSubclass throws ClassCastException.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            // Taken after setup, so only a dialog that becomes the latest during the wait below is
            // printed for this activity.
            Dialog before = ShadowDialog.getLatestDialog();
            // Eight rounds of half a second of real sleep plus one second of looper time each give
            // about four seconds of wall time and eight seconds of scheduled main-thread work.
            for (int i = 0; i < 8; i++) {
                Thread.sleep(500);
                ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            }
            System.out.println("== Activity: " + cls.getName() + "  title: " + activity.getTitle());
            View root = activity.getWindow().getDecorView();
            printTexts(root, "  ");
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != before && dialog.isShowing()) {
                System.out.println("  -- dialog:");
                printTexts(dialog.getWindow().getDecorView(), "    ");
            }
            File png = new File(screens, step + "-" + cls.getSimpleName() + ".png");
            save(root, png);
            System.out.println("  screen: " + png.getPath());
            // Null when the activity started nothing, which ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void printTexts(View view, String indent) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i), indent);
        }
    }

    private static void save(View root, File png) throws Exception {
        // A view not yet laid out has zero size, and the bitmap then falls back to 480 by 800.
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
