/*
 * Collects a login and password, signs them in through SignInUpService and stores the result as an
 * account for an event. Its intent comes from GEAuthenticator and carries the caller's options
 * bundle (the hints and "key_event_id"), the token type and the authenticator response. On success
 * the account's name and type go back through the response and as the activity result, then the
 * screen closes. Empty fields or a refused sign-in only show a toast.
 */
package com.alsadex.auth;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alsadex.Application;
import com.alsadex.miptvshow.R;
import com.alsadex.services.SignInUpService;

/**
 * Sign-in screen started with the authenticator's intent: signs in, then adds the leads account
 * (token type "leads_full") or the profile account (any other) of the given "key_event_id".
 */
public class GEAuthentActivity extends AccountAuthenticatorActivity {

    private EditText loginText;
    private EditText passwordText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ge_authent_activity);

        loginText = (EditText) findViewById(R.id.edittext_auth_login);
        passwordText = (EditText) findViewById(R.id.edittext_auth_password);
        loginText.setText(getIntent().getStringExtra("extra_auth_hintlogin"));
        passwordText.setText(getIntent().getStringExtra("extra_auth_hintpassword"));

        findViewById(R.id.button_auth_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String login = loginText.getText().toString();
        String password = passwordText.getText().toString();
        if (TextUtils.isEmpty(login) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.auth_empty_fields, Toast.LENGTH_SHORT).show();
            return;
        }
        // A null result means the sign-in was refused. Otherwise the two tokens are stored on the
        // new account in this order.
        String[] tokens = SignInUpService.signIn(login, password);
        if (tokens == null) {
            Toast.makeText(this, R.string.auth_refused, Toast.LENGTH_SHORT).show();
            return;
        }

        // Without this extra, the account is bound to the event currently selected in Application.
        long eventId = getIntent().getLongExtra("key_event_id", Application.getInstance().getEventId());
        Account account;
        // Only an exact "leads_full" token type picks the leads account; null or any other type
        // gives a profile account.
        if ("leads_full".equals(getIntent().getStringExtra(GEAuthenticator.EXTRA_TOKEN_TYPE))) {
            LeadsAccounts.addAccount(this, login, password, tokens[0], tokens[1], eventId);
            account = LeadsAccounts.findAccount(this, eventId);
        } else {
            ProfileAccounts.addAccount(this, login, password, tokens[0], tokens[1], eventId);
            account = ProfileAccounts.findAccount(this, eventId);
        }

        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        // AccountAuthenticatorActivity sends this bundle to the waiting response when finish runs.
        // Without it, the request that opened this screen would end as canceled.
        setAccountAuthenticatorResult(result);
        setResult(RESULT_OK, new Intent().putExtras(result));
        finish();
    }
}
