// Stand-in for Firebase Dynamic Links' DynamicLink: the link service is gone, so a link is built
// locally as https://<domain>/?link=<deep link>&amv=<minimum app version>, and "shortening" returns
// that long link.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class DynamicLink {
    private final Uri uri;

    private DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static final class Builder {
        private Uri link;
        private String domain;
        private AndroidParameters androidParameters;

        Builder() {
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDynamicLinkDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        public DynamicLink buildDynamicLink() {
            return new DynamicLink(longLink());
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            Uri shortLink = longLink();
            return Tasks.forResult(() -> shortLink);
        }

        /** A link that is already a dynamic link on this domain is kept as it is. */
        private Uri longLink() {
            if (link != null && domain.equalsIgnoreCase(link.getHost()) && link.getQueryParameter("link") != null) return link;
            Uri.Builder uri = new Uri.Builder().scheme("https").authority(domain).path("/")
                    .appendQueryParameter("link", String.valueOf(link));
            // Only the minimum version goes into the link, whereas the library's Android
            // parameters also add the app's package name as apn.
            if (androidParameters != null) uri.appendQueryParameter("amv", String.valueOf(androidParameters.minimumVersion));
            return uri.build();
        }
    }

    public static final class AndroidParameters {
        final int minimumVersion;

        private AndroidParameters(int minimumVersion) {
            this.minimumVersion = minimumVersion;
        }

        public static final class Builder {
            private int minimumVersion;

            public Builder setMinimumVersion(int minimumVersion) {
                this.minimumVersion = minimumVersion;
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(minimumVersion);
            }
        }
    }
}
