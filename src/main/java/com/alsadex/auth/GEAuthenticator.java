/*
 * Answers AccountManager for this app's account type. Adding an account does no work here: it
 * returns an intent for GEAuthentActivity that carries the caller's options, the token type and
 * the response, and AccountManager starts it. No token is fetched here; getAuthToken returns
 * whatever token is already stored on the account.
 */
package com.alsadex.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Authenticator of the "com.alsadex.miptvshow.auth" accounts. Adding an account asks for
 * credentials in GEAuthentActivity; a token is the one stored on the account.
 */
public class GEAuthenticator extends AbstractAccountAuthenticator {

    /**
     * GEAuthentActivity reads this extra to choose between a leads account and a profile account.
     */
    public static final String EXTRA_TOKEN_TYPE = "extra_auth_token_type";

    private final Context context;

    public GEAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        Intent intent = new Intent(context, GEAuthentActivity.class);
        // The caller's options pass through unchanged, so keys such as "key_event_id" and the hint
        // login reach the sign-in screen.
        intent.putExtras(options);
        intent.putExtra(EXTRA_TOKEN_TYPE, authTokenType);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);

        Bundle result = new Bundle();
        result.putParcelable(AccountManager.KEY_INTENT, intent);
        return result;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        // peekAuthToken only reads the stored token. An account with no token of this type gets a
        // null token and no sign-in prompt.
        result.putString(AccountManager.KEY_AUTHTOKEN, AccountManager.get(context).peekAuthToken(account, authTokenType));
        return result;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return authTokenType;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        // Every feature check answers false, so a search for these accounts with required features
        // finds none.
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
