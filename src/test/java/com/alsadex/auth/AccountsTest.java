/*
 * Tests how accounts are created, found, migrated and failed through the app's authenticator, the
 * sign-in screen and Robolectric's account manager shadow. Each event has its own accounts, and
 * their names are stored in shared preferences keyed by event id. Two shadows replace account
 * manager behaviour: one renames an account in place, the other fails every token request.
 */
package com.alsadex.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.alsadex.Application;
import com.alsadex.miptvshow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * This is the account type that all the tests create and look up, and ProfileScreenTest uses
     * it as well.
     */
    static final String TYPE = "com.alsadex.miptvshow.auth";

    /** The sign-in screen as the authenticator asks for it. */
    static GEAuthentActivity signInScreen(long eventId, String tokenType, String login, String password) {
        Bundle options = new Bundle();
        // The event id and the login and password hints travel in the options bundle, and the
        // sign-in screen uses the hints to fill its fields in advance.
        options.putLong("key_event_id", eventId);
        options.putString("extra_auth_hintlogin", login);
        options.putString("extra_auth_hintpassword", password);
        // The authenticator is called directly, not through AccountManager. Its answer carries the
        // intent that opens the sign-in screen, and that intent is then started by hand.
        Bundle answer = new GEAuthenticator(RuntimeEnvironment.getApplication()).addAccount(null, TYPE, tokenType, null, options);
        Intent intent = answer.getParcelable(AccountManager.KEY_INTENT);
        return Robolectric.buildActivity(GEAuthentActivity.class, intent).setup().get();
    }

    private Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    private SharedPreferences prefs() {
        return Application.getInstance().getPreferences();
    }

    @Test
    public void leadsAccountSignedInIsFoundAndAnsweredWithoutPrompt() {
        // The token type "leads_full" makes the sign-in create a leads account, not a profile
        // account.
        GEAuthentActivity screen = signInScreen(7, "leads_full", "ann@x.org", "pw");
        assertEquals("ann@x.org", ((EditText) screen.findViewById(R.id.edittext_auth_login)).getText().toString());
        screen.findViewById(R.id.button_auth_submit).performClick();
        // A successful submit finishes the screen with RESULT_OK.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        Account account = LeadsAccounts.findAccount(ctx(), 7);
        // The account name is the preference prefix, then the event id, then the login, each
        // joined by an underscore.
        assertEquals("preferences_leads_account_name_7_ann@x.org", account.name);
        assertNotNull(AccountManager.get(ctx()).peekAuthToken(account, "leads_full"));
        // Accounts are kept per event, so event 8 finds nothing even though an account exists for
        // event 7.
        assertNull(LeadsAccounts.findAccount(ctx(), 8));

        // The one-slot array lets the anonymous callback hand its result back to the test.
        final Account[] answered = new Account[1];
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Because an account for event 7 already exists, the success callback must run before this
        // call returns. Otherwise the assertion below would see null.
        LeadsAccounts.getOrCreateAccount(host, new AuthOptions(7, null, null), new LeadsAccounts.LeadsAccountCallback() {
            @Override
            public void onGetOrCreateAccountSuccess(Account a) {
                answered[0] = a;
            }

            @Override
            public void onGetOrCreateAccountError() {
                fail();
            }

            @Override
            public void onGetOrCreateAccountCancelled() {
                fail();
            }
        });
        assertEquals(account, answered[0]);
        // No activity was started, so the user was never asked to sign in.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void emptyPasswordIsRefusedAndNothingAdded() {
        // A null password hint leaves the password field empty.
        GEAuthentActivity screen = signInScreen(7, "full", "ann@x.org", null);
        screen.findViewById(R.id.button_auth_submit).performClick();

        // The screen stays open and shows the empty-fields toast.
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.auth_empty_fields), ShadowToast.getTextOfLatestToast());
        assertEquals(0, AccountManager.get(ctx()).getAccountsByType(TYPE).length);
    }

    /** ShadowAccountManager leaves renameAccount to the system service; this does it in place. */
    @Implements(AccountManager.class)
    public static class RenamingAccountManager extends ShadowAccountManager {
        @Implementation
        protected AccountManagerFuture<Account> renameAccount(Account account, String newName, AccountManagerCallback<Account> callback, Handler handler) {
            // The password is read before the account is removed, because the account is then
            // added again under the new name. User data is not carried over.
            String password = getPassword(account);
            removeAccountExplicitly(account);
            addAccountExplicitly(new Account(newName, account.type), password, null);
            // No future is returned; the rename is already done by the time the call returns.
            return null;
        }
    }

    @Test
    @Config(shadows = RenamingAccountManager.class)
    public void storedBareNameIsMigratedToPrefixedForm() {
        // The account and its stored preference both use the bare login, without the prefixed
        // form.
        AccountManager.get(ctx()).addAccountExplicitly(new Account("bob", TYPE), "pw", null);
        prefs().edit().putString("preferences_leads_account_name_3", "bob").commit();

        // The lookup itself renames the account to the prefixed form, which relies on the renaming
        // shadow above, and rewrites the preference to match.
        Account account = LeadsAccounts.findAccount(ctx(), 3);

        assertEquals("preferences_leads_account_name_3_bob", account.name);
        assertEquals(account.name, prefs().getString("preferences_leads_account_name_3", null));
    }

    @Test
    public void getAuthTokenAnswersStoredTokenOffMainThread() throws Exception {
        // This creates a profile account for event 5 with the given login, password, access token
        // and refresh token.
        ProfileAccounts.addAccount(ctx(), "cy@x.org", "pw", "tok", "ref", 5);
        final String[] token = new String[1];
        // The token is fetched on a worker thread, since AccountManager's blocking token calls are
        // not allowed on the main thread.
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                token[0] = ProfileAccounts.getAuthToken(ctx(), 5);
            }
        });
        worker.start();
        // join waits for the worker to end, so its write to the array can be seen here.
        worker.join();
        assertEquals("tok", token[0]);

        Account account = ProfileAccounts.findAccount(ctx(), 5);
        // The authenticator answers a "full" token request with the stored token, without
        // prompting.
        Bundle answer = new GEAuthenticator(ctx()).getAuthToken(null, account, "full", null);
        assertEquals("tok", answer.getString(AccountManager.KEY_AUTHTOKEN));
    }

    /** AccountManager whose authenticator fails on every token request. */
    @Implements(AccountManager.class)
    public static class FailingAccountManager extends ShadowAccountManager {
        @Implementation
        @Override
        protected String blockingGetAuthToken(Account account, String authTokenType, boolean notifyAuthFailure) {
            // sneakyThrow lets the checked AuthenticatorException escape a method that does not
            // declare it. Its type parameter is set to RuntimeException so the compiler accepts
            // the call.
            return FailingAccountManager.<RuntimeException>sneakyThrow(new AuthenticatorException("down"));
        }

        @SuppressWarnings("unchecked")
        private static <E extends Throwable> String sneakyThrow(Throwable t) throws E {
            // The cast is erased at run time, so the original exception is thrown unchanged.
            throw (E) t;
        }
    }

    @Test
    @Config(shadows = FailingAccountManager.class)
    public void authenticatorFailureRemovesAccountAndMarksEventDisconnected() {
        ProfileAccounts.addAccount(ctx(), "dee@x.org", "pw", "tok", "ref", 6);

        // The failure shows up as a null token, not as an exception.
        assertNull(ProfileAccounts.getAuthToken(ctx(), 6));
        // The cleanup checked below is done only once the main looper has run its pending work.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, AccountManager.get(ctx()).getAccountsByType(TYPE).length);
        // After the failure the account is gone, event 6 is marked disconnected, and its token and
        // stored account name are cleared.
        assertTrue(prefs().getBoolean("profile_disconnected_6", false));
        assertNull(prefs().getString("profile_token_6", null));
        assertNull(prefs().getString("preferences_profile_account_name_6", null));
        assertNull(ProfileAccounts.findAccount(ctx(), 6));
    }
}
