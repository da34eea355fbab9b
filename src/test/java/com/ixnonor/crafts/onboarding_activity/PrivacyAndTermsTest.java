/*
 * Launches PrivacyAndTerms with the privacy or the termsofuse extra and compares the address its
 * WebView was asked to load with the expected page plus the app's query parameters.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import helpers.AppDataManager;
import violin.learning.lessons.beginners.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrivacyAndTermsTest {

    private String loadedUrl(String extra) {
        // The extra's value equals its key, the form the settings cards send.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacyAndTerms.class).putExtra(extra, extra);
        PrivacyAndTerms activity = Robolectric.buildActivity(PrivacyAndTerms.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.privacyandtermsWebview);
        // Robolectric's WebView only records the requested address; nothing is fetched.
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void loadsThePrivacyOrTermsPageWithTheAppParameters() {
        PrivacyAndTerms ctx = Robolectric.buildActivity(PrivacyAndTerms.class).get();
        // The expected suffix comes from the same getAppParams call plus apptitle, so the test
        // fixes the page and the order of the parts, not each parameter's value.
        String params = new AppDataManager(ctx, null, null).getAppParams(ctx) + "&apptitle=" + ctx.getString(R.string.app_name2);
        assertEquals("https://apps.example/wellness/privacy.php" + params, loadedUrl("privacy"));
        assertEquals("https://apps.example/wellness/terms.php" + params, loadedUrl("termsofuse"));
    }
}
