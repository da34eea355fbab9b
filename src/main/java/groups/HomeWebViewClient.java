package groups;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnonor.crafts.activity.MainActivity;

/**
 * Keeps the bundled home page's own loads in the WebView. A link the page opens goes to
 * MainActivity's deep-link router when the host is MainActivity and the link is an app link;
 * anything else is opened externally.
 */
public class HomeWebViewClient extends WebViewClient {
    Context context;
    Activity activity;

    public HomeWebViewClient(Context context, Activity activity, SharedPreferences prefs) {
        this(context, activity, prefs, null);
    }

    public HomeWebViewClient(Context context, Activity activity, SharedPreferences prefs, String currentApp) {
        this.context = context;
        this.activity = activity;
    }

    // From API 24 the WebResourceRequest form calls this one by default.
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("file:///android_asset/")) {
            return false;
        }
        if (activity instanceof MainActivity && (url.contains("deeplink.example") || url.contains("exampleapp://app"))) {
            ((MainActivity) activity).handleDeeplink(url, null, activity);
        } else {
            MainActivity.openUrlExternally(url, context);
        }
        return true;
    }
}
