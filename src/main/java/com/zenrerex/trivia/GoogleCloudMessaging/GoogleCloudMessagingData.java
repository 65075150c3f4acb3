/*
 * Holds fixed string constants that other code reads statically, without creating an instance.
 */
package com.zenrerex.trivia.GoogleCloudMessaging;

public class GoogleCloudMessagingData {

    public static final String  GCM_DEFAULT_SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String  SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String  REGISTRATION_COMPLETE = "registrationComplete";

}
