/*
 * STAND-IN for the sign-in service of the event server, which cannot be had. It checks nothing
 * against a server: a non-empty login and password get a made-up token pair, empty ones are
 * refused. startSignIn stores the signed-in profile account of the event, as a sign-in does.
 */
package com.alsadex.services;

import android.content.Context;
import android.text.TextUtils;

import com.alsadex.auth.ProfileAccounts;

import java.util.UUID;

import debug.log.Logger;

public class SignInUpService {

    /** Returns {accessToken, refreshToken}, or null when the login or the password is empty. */
    public static String[] signIn(String login, String password) {
        if (TextUtils.isEmpty(login) || TextUtils.isEmpty(password)) {
            return null;
        }
        return new String[] {"access-" + UUID.randomUUID(), "refresh-" + UUID.randomUUID()};
    }

    /** accessToken and userId (a social sign-in) are not checked either. */
    public static void startSignIn(Context context, long eventId, String accessToken, String userId, String login, String password) {
        String[] tokens = signIn(login, password);
        if (tokens == null) {
            Logger.e("Sign-in refused for event %s: empty login or password", eventId);
            return;
        }
        ProfileAccounts.addAccount(context, login, password, tokens[0], tokens[1], eventId);
    }
}
