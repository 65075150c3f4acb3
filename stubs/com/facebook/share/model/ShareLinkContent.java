// Stand-in for the Facebook SDK: link share content.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {
    private String contentTitle, contentDescription;
    private Uri contentUrl, imageUrl;

    public String getContentTitle() { return contentTitle; }
    public String getContentDescription() { return contentDescription; }

    public static class Builder {
        private final ShareLinkContent c = new ShareLinkContent();

        public Builder setContentTitle(String title) { c.contentTitle = title; return this; }
        public Builder setContentDescription(String description) { c.contentDescription = description; return this; }
        public Builder setContentUrl(Uri url) { c.contentUrl = url; return this; }
        public Builder setImageUrl(Uri url) { c.imageUrl = url; return this; }
        /**
         * Hands back the builder's one instance; the SDK builds a new object each time.
         */
        public ShareLinkContent build() { return c; }
    }
}
