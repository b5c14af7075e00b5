/*
 * Links each event id to one Android account of type "com.alsadex.miptvshow.auth" through a
 * preference entry keyed "preferences_leads_account_name_<eventId>". addAccount creates the
 * account, stores its "leads_full" token and records the account name under that key. findAccount
 * and getOrCreateAccount read the key back through resolveAccountName and compare it against the
 * accounts of that type. When nothing matches, getOrCreateAccount asks AccountManager to add an
 * account and reports the outcome through LeadsAccountCallback, or opens GEAuthentActivity when
 * the authenticator asks for a login screen.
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
import com.alsadex.utils.CollectionUtils;
import com.alsadex.utils.Preconditions;

import java.io.IOException;

public class LeadsAccounts {

    public static String defaultAccountName = "";

    /**
     * Returns the account whose name equals the name resolved for this event, or null when no name
     * is stored or no account has that name.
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
                // Reached only when a name is stored but no account of the type exists at all, so
                // the stale mapping is dropped; SharedPreferences treats a null string as a
                // removal.
                Application.getInstance().getPreferences().edit().putString(String.format("preferences_leads_account_name_%s", eventId), null).apply();
            }
        }

        return res;
    }

    /**
     * Activity overload: the activity both launches the login screen and serves as the Context.
     */
    public static void getOrCreateAccount(final Activity fragment, final AuthOptions options, final LeadsAccountCallback callback) {
        getOrCreateAccount(fragment, (Context) fragment, options, callback);
    }

    /**
     * If a matching account exists, the callback fires synchronously and nothing else happens, so
     * the Fragment-or-Activity check in promptAddAccount only runs when prompting.
     */
    public static void getOrCreateAccount(final Object fragment, final Context context, final AuthOptions options, final LeadsAccountCallback callback) {
        Preconditions.checkNotNull(callback);

        String accountName = resolveAccountName(context, options.getEventId());
        AccountManager am = AccountManager.get(context);

        Account[] accounts = am.getAccountsByType("com.alsadex.miptvshow.auth");
        // A missing stored name or an empty account list both fall through to the add-account
        // prompt.
        if (!TextUtils.isEmpty(accountName) && !CollectionUtils.isEmpty(accounts)) {
            for (Account a : accounts) {
                if (accountName.equals(a.name)) {
                    callback.onGetOrCreateAccountSuccess(a);
                    return;
                }
            }
        }

        promptAddAccount(fragment, context, options, callback);
    }

    /**
     * The event id and login/password hints travel to the authenticator as addAccount options;
     * with a null handler AccountManager runs the callback on the main thread.
     */
    private static void promptAddAccount(final Object fragment, final Context context, final AuthOptions options, final LeadsAccountCallback callback) {
        Preconditions.checkArgument(fragment instanceof Fragment || fragment instanceof Activity);

        final Bundle bundle = new Bundle();
        bundle.putLong("key_event_id", options.getEventId());
        bundle.putString("extra_auth_hintlogin", options.getHintLogin());
        bundle.putString("extra_auth_hintpassword", options.getHintPassword());

        AccountManager accountManager = AccountManager.get(context);
        assert accountManager != null;
        // "leads_full" is the token type that addAccount later sets, so the authenticator and the
        // stored token agree.
        accountManager.addAccount("com.alsadex.miptvshow.auth",
                "leads_full",
                null, bundle, null, new AccountManagerCallback<Bundle>() {
                    @Override
                    public void run(AccountManagerFuture<Bundle> future) {

                        if (future.isCancelled()) {
                            callback.onGetOrCreateAccountCancelled();
                        } else {
                            try {
                                Bundle res = future.getResult();
                                Intent intent = res.getParcelable(AccountManager.KEY_INTENT);

                                // The authenticator's action and extras are copied into an
                                // explicit GEAuthentActivity intent, so the result returns to the
                                // caller's onActivityResult with request code 100; no callback
                                // method fires on this path.
                                if (intent != null) { // need to authentify
                                    Intent authIntent = new Intent(context, GEAuthentActivity.class);
                                    authIntent.setAction(intent.getAction());
                                    authIntent.putExtras(intent.getExtras());

                                    if (fragment instanceof Fragment) {
                                        ((Fragment) fragment).startActivityForResult(authIntent, 100);
                                    } else if (fragment instanceof Activity) {
                                        ((Activity) fragment).startActivityForResult(authIntent, 100);
                                    }
                                } else {
                                    // No intent means the authenticator created the account
                                    // directly, so an Account is rebuilt from the returned name
                                    // and type.
                                    String username = res.getString(AccountManager.KEY_ACCOUNT_NAME);
                                    String accountType = res.getString(AccountManager.KEY_ACCOUNT_TYPE);
                                    callback.onGetOrCreateAccountSuccess(new Account(username, accountType));
                                }
                            } catch (OperationCanceledException | IOException | AuthenticatorException e) {
                                // Failures from getResult map to the error callback; a future
                                // already cancelled was reported above as a cancellation.
                                callback.onGetOrCreateAccountError();
                            }
                        }
                    }
                }, null);
    }

    public static void addAccount(final Context context, final String email, final String password, final String sessionToken, final String refreshToken, final long eventId) {

        Bundle userdata = new Bundle();
        String accountName = String.format("preferences_leads_account_name_%s", eventId + "_" + email);
        Account account = new Account(accountName, "com.alsadex.miptvshow.auth");

        // The user data bundle is empty here; only the password and the "leads_full" session token
        // are stored on the account.
        AccountManager.get(context).addAccountExplicitly(account, password, userdata);
        AccountManager.get(context).setAuthToken(account, "leads_full", sessionToken);

        Application.getInstance().getPreferences().edit().putString(String.format("preferences_leads_account_name_%s", eventId), accountName).apply();

    }

    /**
     * Returns the stored name for the event, or null when none is stored.
     */
    private static String resolveAccountName(Context context, long eventId) {

        String accountName = Application.getInstance().getPreferences().getString(String.format("preferences_leads_account_name_%s", eventId), null);

        String res;
        // older entries stored the bare account name; rename those accounts to the prefixed form
        if (!TextUtils.isEmpty(accountName) && !accountName.startsWith("preferences_leads_account_name_"))
        {
            // Example: event 7 storing "bob" with an account named "bob" renames it to
            // "preferences_leads_account_name_7_bob" and stores that name.
            AccountManager am = AccountManager.get(context);
            Account[] accounts = am.getAccountsByType("com.alsadex.miptvshow.auth");

            if (!CollectionUtils.isEmpty(accounts)) {
                for (Account a : accounts) {
                    if (accountName.equals(a.name)) {

                        res = String.format("preferences_leads_account_name_%s", eventId + "_" + a.name);
                        // The rename is requested without waiting for its result, while the new
                        // name is returned and stored at once.
                        am.renameAccount(a, res, null, null);
                        Application.getInstance().getPreferences().edit().putString(String.format("preferences_leads_account_name_%s", eventId), res).apply();

                        return res;
                    }
                }
            }
        }

        // Re-reads the same key, so a bare name with no matching account is returned as is.
        res = Application.getInstance().getPreferences().getString(String.format("preferences_leads_account_name_%s", eventId), null);
        return res;
    }

    /**
     * Success receives an existing or newly added account, error reports a failed getResult, and
     * cancelled reports a cancelled future.
     */
    public interface LeadsAccountCallback {
        void onGetOrCreateAccountSuccess(Account account);
        void onGetOrCreateAccountError();
        void onGetOrCreateAccountCancelled();
    }
}
