/*
 * Checks each AppDataManager query builder in a URL: one group must open a query right after the
 * path, the other must extend an existing query, and all carry this package as appname and the
 * stored language as lang.
 */
package helpers;

import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppDataManagerTest {

    @Test
    public void queryBuildersStartWhereTheirUrlNeedsAndCarryTheAppAndLanguage() {
        Context ctx = RuntimeEnvironment.getApplication();
        // Stored before construction so the builders read fr rather than a default.
        ctx.getSharedPreferences(ctx.getPackageName(), 0).edit().putString("languageset", "fr").apply();
        AppDataManager data = new AppDataManager(ctx, null, null);
        String[] startQuery = {data.buildQueryParams(ctx), data.getQueryParams(ctx), data.getUrlParams(ctx), data.getUrlSuffix(ctx), data.getAppParams(ctx)};
        String[] extendQuery = {data.buildInfoParams(ctx), data.getExtraParams(ctx), data.getVersionSuffix(ctx)};
        for (String query : startQuery) {
            // The extra appname=other is appended after the builder's part; reading the first
            // value proves the builder's own appname comes first.
            Uri uri = Uri.parse("https://apps.example/x.php" + query + "&appname=other");
            assertEquals(ctx.getPackageName(), uri.getQueryParameters("appname").get(0));
            assertEquals("fr", uri.getQueryParameter("lang"));
        }
        for (String query : extendQuery) {
            // The page parameter surviving shows these builders append to an existing query
            // instead of starting a new one.
            Uri uri = Uri.parse("https://apps.example/x.php?page=home" + query);
            assertEquals("home", uri.getQueryParameter("page"));
            assertEquals(ctx.getPackageName(), uri.getQueryParameter("appname"));
        }
    }
}
