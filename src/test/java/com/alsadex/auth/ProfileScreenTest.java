/*
 * Drives the profile screen in GEMainActivity against the shared preferences and the account
 * manager for event 1. It covers signing in through the authenticator's screen and through the
 * profile form, and signing out. It checks what the account line shows and which preference keys
 * remain afterwards.
 */
package com.alsadex.auth;

import android.accounts.AccountManager;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alsadex.Application;
import com.alsadex.miptvshow.R;
import com.alsadex.modules.basic.GEMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileScreenTest {

    /**
     * These are the same preferences the account code writes, so the tests read the stored tokens
     * and profile from here.
     */
    private final SharedPreferences prefs = Application.getInstance().getPreferences();

    private GEMainActivity openProfileScreen() {
        // The activity is built directly, without the splash step.
        GEMainActivity main = Robolectric.buildActivity(GEMainActivity.class).setup().get();
        main.launchProfileFragment("profile", true, true);
        // Idling the looper lets the fragment transaction run, so the profile views exist before
        // anything is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static String text(GEMainActivity main) {
        return ((TextView) main.findViewById(R.id.textview_profile_account)).getText().toString();
    }

    @Test
    public void profileSignInThroughSignInScreenStoresTokensAndShows() {
        // Event 1 with token type "full" produces a profile account, with its tokens stored under
        // keys ending in "_1".
        GEAuthentActivity screen = AccountsTest.signInScreen(1, "full", "eve@x.org", "pw");
        screen.findViewById(R.id.button_auth_submit).performClick();

        assertNotNull(prefs.getString("profile_token_1", null));
        assertNotNull(prefs.getString("profile_refresh_token_1", null));
        // The screen is opened only after sign-in, so the account line reflects the stored
        // account.
        assertEquals("Signed in as eve@x.org", text(openProfileScreen()));
    }

    @Test
    public void signOutClearsProfileAndTokensButKeepsAccount() {
        // The manifest declares the authenticator; ShadowAccountManager needs to be told.
        shadowOf(AccountManager.get(Application.getInstance())).addAuthenticator(AccountsTest.TYPE);
        GEMainActivity main = openProfileScreen();
        // No account exists for event 1 yet.
        assertEquals("Not signed in", text(main));

        ((EditText) main.findViewById(R.id.edittext_profile_login)).setText("fay@x.org");
        ((EditText) main.findViewById(R.id.edittext_profile_password)).setText("pw");
        main.findViewById(R.id.button_profile_sign_in).performClick();
        // Idling the looper lets the sign-in work finish before the label is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Signed in as fay@x.org", text(main));

        // A stored profile is put in place here so the sign-out can be seen to remove it.
        prefs.edit().putString("profile_1", "{\"name\":\"Fay\"}").commit();
        main.findViewById(R.id.button_profile_sign_out).performClick();

        // After sign-out the label still names the login, marked as signed out, because the
        // account itself stays.
        assertEquals("fay@x.org (signed out)", text(main));
        assertNull(prefs.getString("profile_1", null));
        assertNull(prefs.getString("profile_token_1", null));
        assertNull(prefs.getString("profile_refresh_token_1", null));
        assertNotNull(ProfileAccounts.findAccount(main, 1));
    }
}
