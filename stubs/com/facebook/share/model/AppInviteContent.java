// Stand-in for the Facebook SDK: app invite content.
package com.facebook.share.model;

public class AppInviteContent {
    private String promotionText, promotionCode, applinkUrl, previewImageUrl;

    public String getPromotionText() { return promotionText; }
    public String getPromotionCode() { return promotionCode; }

    public static class Builder {
        private final AppInviteContent c = new AppInviteContent();

        public Builder setPromotionDetails(String text, String code) {
            c.promotionText = text;
            c.promotionCode = code;
            return this;
        }

        public Builder setApplinkUrl(String url) { c.applinkUrl = url; return this; }
        public Builder setPreviewImageUrl(String url) { c.previewImageUrl = url; return this; }
        /**
         * Returns the builder's single instance, while the SDK makes a new object each build.
         */
        public AppInviteContent build() { return c; }
    }
}
