/*
 * Ties each event id to one Android account of type "com.alsadex.miptvshow.auth" through the
 * preference key "preferences_profile_account_name_<eventId>", using token type "full". addAccount
 * stores the refresh token in account user data, sets the access token and copies both into
 * per-event fields on Application. getAuthToken reads the token back and, on an authenticator
 * failure, removes both the account and the stored profile state. signInOrCreateAccount reports a
 * matching account through ProfileAccountCallback, or starts a SignInUpService sign-in and the
 * add-account prompt. signOut and clearAccount invalidate the token and reset profile data without
 * removing the account.
 */
package com.alsadex.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.alsadex.Application;
import com.alsadex.data.dao.AppConfigHelper;
import com.alsadex.services.SignInUpService;
import com.alsadex.utils.CollectionUtils;
import com.alsadex.utils.Preconditions;

import java.io.IOException;
import debug.log.Logger;

public class ProfileAccounts {

    /**
     * Returns the account named by the resolved preference for this event, or null when no name is
     * stored or no account matches.
     */
    public static Account findAccount(final Context context, final long eventId) {
        Account res = null;

        String accountName = resolveAccountName(context, eventId);
        if (!TextUtils.isEmpty(accountName)) {

            AccountManager am = AccountManager.get(context);
            Account[] accounts = am.getAccountsByType("com.alsadex.miptvshow.auth");

            if (!CollectionUtils.isEmpty(accounts)) {
                for (Account a : accounts) {
                    if (accountName.equals(a.name)) {
                        res = a;
                        break;
                    }
                }
            } else {
                // Runs when a name is stored but no account of this type exists, so the mapping is
                // cleared; a null string acts as a removal.
                Application.getInstance().getPreferences().edit().putString(String.format("preferences_profile_account_name_%s", eventId), null).apply();
            }

        }

        return res;
    }

    /**
     * Activity overload forwarding to signInOrCreateAccount with the activity as both launcher and
     * Context.
     */
    public static void getOrCreateAccount(final Activity fragment, final AuthOptions options, final ProfileAccountCallback callback,
                                          final String accessToken, final String userId, final String login, final String password) {
        signInOrCreateAccount(fragment, (Context) fragment, options, callback, accessToken, userId, login, password);
    }

    /**
     * The tokens, user id, login and password are used only for the SignInUpService call, never
     * for the AccountManager lookup.
     */
    public static void signInOrCreateAccount(final Object fragment, final Context context, final AuthOptions options, final ProfileAccountCallback callback,
                                             final String accessToken, final String userId, final String login, final String password) {
        Preconditions.checkNotNull(callback);

        boolean hasAccount = false;

        String accountName = resolveAccountName(context, options.getEventId());
        AccountManager am = AccountManager.get(context);

        Account[] accounts = am.getAccountsByType("com.alsadex.miptvshow.auth");
        if (!TextUtils.isEmpty(accountName) && !CollectionUtils.isEmpty(accounts)) {
            // The loop does not stop at a match; hasAccount only records that one was found so
            // that sign-in is skipped.
            for (Account a : accounts) {
                if (accountName.equals(a.name)) {
                    callback.onGetOrCreateAccountSuccess(a);
                    hasAccount = true;
                }
            }
        }

        if (!hasAccount) {
            // Sign-in uses the application's current event id, not options.getEventId(), and is
            // started before the add-account prompt; nothing here orders their completion.
            SignInUpService.startSignIn(Application.getInstance().getApplicationContext(), Application.getInstance().getEventId(), accessToken, userId, login, password);
            promptAddAccount(fragment, context, options, callback);
        }
    }

    /**
     * Returns null when no account is found or the token request fails. blockingGetAuthToken waits
     * for the authenticator, so this must not run on the main thread.
     */
    public static String getAuthToken(final Context context, final long eventId) {
        Account account = findAccount(context, eventId);

        String token = null;
        if (account != null) {
            try {
                // Passing true makes AccountManager post a notification when the authenticator
                // needs user input instead of returning a token.
                token = AccountManager.get(context).blockingGetAuthToken(account, "full", true);
            } catch (OperationCanceledException e) {
                Logger.e(e, "lel");
            } catch (IOException e) {
                Logger.e(e, "lel");
            } catch (AuthenticatorException e) {
                // Only an authenticator failure drops the account: stored profile data and mapping
                // are cleared first, then the AccountManager account is removed; cancellation and
                // I/O errors just log and keep the account.
                removeStoredAccount(eventId);
                AccountManager.get(context).removeAccount(account, null, null);
                Logger.e(e, "lel");
            }
        }
        return token;
    }

    /**
     * Applies to the application's current event, so the token is always invalidated.
     */
    public static void signOut(Context context, String accessToken) {
        clearAccount(context, Application.getInstance().getEventId(), accessToken);
    }

    /**
     * The token is invalidated only when eventId is the current event; for other events only the
     * profile and tokens held by Application are reset. The account and its preference mapping
     * stay, so findAccount still finds it afterwards.
     */
    public static void clearAccount(final Context context, final long eventId, final String accessToken) {
        if (eventId == Application.getInstance().getEventId()) {
            AccountManager accountManager = AccountManager.get(context);
            accountManager.invalidateAuthToken("com.alsadex.miptvshow.auth", accessToken);
        }

        AppConfigHelper.getInstance(eventId).clearProfile();
        Application.getInstance().setProfileToken(eventId, null);
        Application.getInstance().setProfileRefreshToken(eventId, null);
    }

    /**
     * Same add-account flow as the leads variant but with token type "full"; the
     * Fragment-or-Activity check still runs though fragment is otherwise unused here.
     */
    private static void promptAddAccount(final Object fragment, final Context context, final AuthOptions options, final ProfileAccountCallback callback) {
        Preconditions.checkArgument(fragment instanceof Fragment|| fragment instanceof Activity);

        final Bundle bundle = new Bundle();
        bundle.putLong("key_event_id", options.getEventId());
        bundle.putString("extra_auth_hintlogin", options.getHintLogin());
        bundle.putString("extra_auth_hintpassword", options.getHintPassword());

        AccountManager accountManager = AccountManager.get(context);
        assert accountManager != null;
        accountManager.addAccount("com.alsadex.miptvshow.auth",
                "full",
                null, bundle, null, new AccountManagerCallback<Bundle>() {
                    @Override
                    public void run(AccountManagerFuture<Bundle> future) {

                        if (future.isCancelled()) {
                            callback.onGetOrCreateAccountCancelled();
                        } else {
                            try {
                                // When an intent comes back, no callback method fires either.
                                Bundle res = future.getResult();
                                Intent intent = res.getParcelable(AccountManager.KEY_INTENT);

                                // when the authenticator returns an intent, nothing is started here
                                if (intent == null) {
                                    String username = res.getString(AccountManager.KEY_ACCOUNT_NAME);
                                    String accountType = res.getString(AccountManager.KEY_ACCOUNT_TYPE);
                                    callback.onGetOrCreateAccountSuccess(new Account(username, accountType));
                                }
                            } catch (OperationCanceledException | IOException | AuthenticatorException e) {
                                callback.onGetOrCreateAccountError();
                            }
                        }
                    }
                }, null);
    }

    public static void addAccount(final Context context, final String email, final String password, final String accessToken, final String refreshToken, final long eventId) {
        String accountName = String.format("preferences_profile_account_name_%s", eventId + "_" + email);
        Bundle userdata = new Bundle();
        // The refresh token is kept in account user data under "key_profile_refresh_token",
        // separate from the "full" auth token.
        userdata.putString("key_profile_refresh_token", refreshToken);
        Account newAccount = new Account(accountName, "com.alsadex.miptvshow.auth");

        AccountManager.get(context).addAccountExplicitly(newAccount, password, userdata);
        AccountManager.get(context).setAuthToken(newAccount, "full", accessToken);

        Application.getInstance().getPreferences().edit().putString(String.format("preferences_profile_account_name_%s", eventId), accountName).apply();

        // Copies of both tokens are also kept per event on Application; clearAccount and
        // removeStoredAccount reset them.
        Application.getInstance().setProfileToken(eventId, accessToken);
        Application.getInstance().setProfileRefreshToken(eventId, refreshToken);

    }

    /**
     * Clears profile data, both tokens and the account-name mapping and marks the event
     * disconnected; the AccountManager account itself is not removed here, which getAuthToken does
     * after calling this.
     */
    public static void removeStoredAccount(long eventId) {

        AppConfigHelper.getInstance(eventId).clearProfile();
        Application.getInstance().setProfileToken(eventId, null);
        Application.getInstance().setProfileRefreshToken(eventId, null);
        Application.getInstance().setProfileDisconnected(eventId, true);

        Application.getInstance().getPreferences().edit().remove(String.format("preferences_profile_account_name_%s", eventId)).apply();
    }

    /**
     * Returns the stored name for the event, or null when none is stored.
     */
    private static String resolveAccountName(Context context, long eventId) {

        String accountName = Application.getInstance().getPreferences().getString(String.format("preferences_profile_account_name_%s", eventId), null);

        String res;
        // older entries stored the bare account name; rename those accounts to the prefixed form
        if (!TextUtils.isEmpty(accountName) && !accountName.startsWith("preferences_profile_account_name"))
        {
            AccountManager am = AccountManager.get(context);
            Account[] accounts = am.getAccountsByType("com.alsadex.miptvshow.auth");

            if (!CollectionUtils.isEmpty(accounts)) {
                for (Account a : accounts) {
                    if (accountName.equals(a.name)) {

                        // Example: event 7 storing "bob" with an account named "bob" becomes
                        // "preferences_profile_account_name_7_bob"; the rename is not awaited
                        // while the new name is stored and returned at once.
                        res = String.format("preferences_profile_account_name_%s", eventId + "_" + a.name);
                        am.renameAccount(a, res, null, null);
                        Application.getInstance().getPreferences().edit().putString(String.format("preferences_profile_account_name_%s", eventId), res).apply();

                        return res;
                    }
                }
            }
        }

        // Re-reads the key, so a bare name with no matching account is returned as is.
        res = Application.getInstance().getPreferences().getString(String.format("preferences_profile_account_name_%s", eventId), null);
        return res;
    }

    /**
     * Success receives an existing or newly added account, error reports a failed getResult, and
     * cancelled reports a cancelled future.
     */
    public interface ProfileAccountCallback {
        void onGetOrCreateAccountSuccess(Account account);
        void onGetOrCreateAccountError();
        void onGetOrCreateAccountCancelled();
    }
}
