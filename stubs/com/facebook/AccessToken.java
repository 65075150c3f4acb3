// Stand-in for the Facebook SDK: the token of the signed-in account (kept by FacebookSdk's prefs).
package com.facebook;

public class AccessToken {
    static AccessToken current;
    private final String token;
    private final String userId;

    /**
     * The real constructor also takes an application id, permissions and dates.
     */
    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
        if (FacebookSdk.prefs != null) {
            FacebookSdk.prefs.edit().putString("token", token == null ? null : token.token)
                    .putString("userId", token == null ? null : token.userId).apply();
        }
    }
}
