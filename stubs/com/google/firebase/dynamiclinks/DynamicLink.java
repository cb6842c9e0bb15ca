/*
 * Stand-in for Firebase Dynamic Links, which no registry here serves: it builds the long link
 * locally, the domain prefix with the link and the Android package as query parameters.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * Nothing is built until buildDynamicLink, which throws NullPointerException unless
 * setDomainUriPrefix and setLink were called first; calling setDomainUriPrefix again starts a new
 * Uri and replaces the earlier prefix.
 */
public class DynamicLink {

    private final Uri uri;

    DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static class AndroidParameters {

        private final String packageName;

        AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        public static class Builder {

            private final String packageName;

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName);
            }
        }
    }

    public static class Builder {

        private Uri link;
        private Uri.Builder uri;
        private String packageName;

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            uri = Uri.parse(domainUriPrefix).buildUpon();
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            packageName = androidParameters.packageName;
            return this;
        }

        public DynamicLink buildDynamicLink() {
            return new DynamicLink(uri.appendQueryParameter("link", link.toString())
                    .appendQueryParameter("apn", packageName).build());
        }
    }
}
