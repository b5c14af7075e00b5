/*
 * Shows, for the current event, either the profile account's login with its signed-in or
 * signed-out state and a sign-out button, or a login and password form with a sign-in button. The
 * choice of visible controls is made only in refresh, which reads the account store; onCreateView
 * binds the views before its first call. Sign-in, sign-out and the sign-in success callback each
 * end by calling refresh again. An account counts as signed in only while a "full" auth token is
 * cached for it.
 */
package com.alsadex.modules.profile;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alsadex.Application;
import com.alsadex.auth.AuthOptions;
import com.alsadex.auth.ProfileAccounts;
import com.alsadex.miptvshow.R;

/**
 * The current event's profile account with a sign-out button, or a sign-in form when there is
 * none.
 */
public class ProfileFragment extends Fragment {

    private TextView accountText;
    private EditText loginText;
    private EditText passwordText;
    private View signInButton;
    private View signOutButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_fragment, container, false);
        accountText = (TextView) view.findViewById(R.id.textview_profile_account);
        loginText = (EditText) view.findViewById(R.id.edittext_profile_login);
        passwordText = (EditText) view.findViewById(R.id.edittext_profile_password);
        signInButton = view.findViewById(R.id.button_profile_sign_in);
        signOutButton = view.findViewById(R.id.button_profile_sign_out);

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        signOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account is looked up at click time for the event then current, and its
                // cached "full" token is what signOut receives.
                Account account = ProfileAccounts.findAccount(getContext(), Application.getInstance().getEventId());
                ProfileAccounts.signOut(getContext(), AccountManager.get(getContext()).peekAuthToken(account, "full"));
                refresh();
            }
        });
        refresh();
        return view;
    }

    private void signIn() {
        String login = loginText.getText().toString();
        String password = passwordText.getText().toString();
        // Both fields must be non-empty; otherwise a toast is shown and no sign-in is attempted.
        if (TextUtils.isEmpty(login) || TextUtils.isEmpty(password)) {
            Toast.makeText(getContext(), R.string.auth_empty_fields, Toast.LENGTH_SHORT).show();
            return;
        }
        AuthOptions options = new AuthOptions(Application.getInstance().getEventId(), login, password);
        ProfileAccounts.signInOrCreateAccount(this, getContext(), options, new ProfileAccounts.ProfileAccountCallback() {
            @Override
            public void onGetOrCreateAccountSuccess(Account account) {
                // The callback can arrive after the fragment is detached, when getContext returns
                // null; isAdded keeps refresh and the toast from running then.
                if (isAdded()) {
                    refresh();
                }
            }

            @Override
            public void onGetOrCreateAccountError() {
                if (isAdded()) {
                    Toast.makeText(getContext(), R.string.profile_sign_in_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onGetOrCreateAccountCancelled() {
            }
        }, null, null, login, password);
        refresh();
    }

    private void refresh() {
        long eventId = Application.getInstance().getEventId();
        Account account = ProfileAccounts.findAccount(getContext(), eventId);
        boolean hasAccount = account != null;
        if (hasAccount) {
            // Account names are "preferences_profile_account_name_<eventId>_<login>".
            String login = account.name.substring(String.format("preferences_profile_account_name_%s_", eventId).length());
            boolean signedIn = AccountManager.get(getContext()).peekAuthToken(account, "full") != null;
            accountText.setText(getString(signedIn ? R.string.profile_signed_in : R.string.profile_signed_out, login));
        } else {
            accountText.setText(R.string.profile_none);
        }
        // The form and the sign-out button are exclusive: any account, signed in or not, hides the
        // form and shows sign-out.
        loginText.setVisibility(hasAccount ? View.GONE : View.VISIBLE);
        passwordText.setVisibility(hasAccount ? View.GONE : View.VISIBLE);
        signInButton.setVisibility(hasAccount ? View.GONE : View.VISIBLE);
        signOutButton.setVisibility(hasAccount ? View.VISIBLE : View.GONE);
    }
}
