// Stand-in for Firebase Dynamic Links' ShortDynamicLink: with no link service to shorten it, the
// "short" link is the long one.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {
    Uri getShortLink();
}
