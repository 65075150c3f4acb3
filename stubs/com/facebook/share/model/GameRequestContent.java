// Stand-in for the Facebook SDK: game request content.
package com.facebook.share.model;

public class GameRequestContent {
    private String message, to;

    public static class Builder {
        private final GameRequestContent c = new GameRequestContent();

        public Builder setMessage(String message) { c.message = message; return this; }
        public Builder setTo(String to) { c.to = to; return this; }
        /**
         * Gives back the same instance every call, unlike the SDK.
         */
        public GameRequestContent build() { return c; }
    }
}
