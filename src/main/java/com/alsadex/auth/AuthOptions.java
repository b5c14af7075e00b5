package com.alsadex.auth;

/**
 * What an account prompt is for: the event whose account is asked for, and the login and password
 * the sign-in screen starts with.
 */
public class AuthOptions {

    private final long eventId;
    private final String hintLogin;
    private final String hintPassword;

    public AuthOptions(long eventId, String hintLogin, String hintPassword) {
        this.eventId = eventId;
        this.hintLogin = hintLogin;
        this.hintPassword = hintPassword;
    }

    public long getEventId() {
        return eventId;
    }

    public String getHintLogin() {
        return hintLogin;
    }

    public String getHintPassword() {
        return hintPassword;
    }
}
