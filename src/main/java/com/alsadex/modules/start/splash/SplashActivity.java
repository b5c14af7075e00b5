/*
 * First screen of the app: it shows the app name and, when an NDEF intent is handled by
 * NdefReader, finishes at once. Otherwise it sets the event from the intent, makes sure that event
 * is loaded on a background thread, and then opens a dispatched NFC target or the main screen.
 * Once loading has run, onPostExecute finishes the activity whether it worked or not, showing a
 * toast on failure.
 */
package com.alsadex.modules.start.splash;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.alsadex.Application;
import com.alsadex.data.EventSettings;
import com.alsadex.dispatch.NdefReader;
import com.alsadex.dispatch.NfcDispatcher;
import com.alsadex.miptvshow.R;
import com.alsadex.modules.basic.GEMainActivity;

/**
 * Launcher: takes key_event_id when given, loads the event when it is not loaded yet, then opens
 * GEMainActivity. NDEF tags go to NfcDispatcher; with key_nfc it dispatches them again once the event is loaded.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.app_name);
        setContentView(text);
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction()) && NdefReader.dispatch(this, getIntent())) {
            finish();
            return;
        }

        if (getIntent().hasExtra("key_event_id")) {
            // The event id is stored before it is read on the next line, so a key_event_id extra
            // decides which event is loaded.
            Application.getInstance().setEventId(getIntent().getLongExtra("key_event_id", 0));
        }
        final long eventId = Application.getInstance().getEventId();

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                EventSettings settings = EventSettings.getInstance();
                if (!settings.isEventLoaded(eventId)) {
                    settings.loadEvent(eventId);
                }
                // The check is repeated after loading, so a load that did not complete returns
                // false and the user gets a toast instead of the main screen.
                return settings.isEventLoaded(eventId);
            }

            @Override
            protected void onPostExecute(Boolean loaded) {
                if (loaded) {
                    onEventLoaded();
                } else {
                    Toast.makeText(SplashActivity.this, R.string.event_not_loaded, Toast.LENGTH_LONG).show();
                }
                finish();
            }
        }.execute();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // NfcDispatcher restarts the splash single-top while this one finishes: start it anew.
        startActivity(new Intent(intent).setFlags(0));
    }

    private void onEventLoaded() {
        Intent intent = getIntent();
        // When key_nfc is set and the dispatcher handles the stored data and type, the main screen
        // is not opened; if dispatching fails, the main screen opens as usual.
        if (intent.getBooleanExtra("key_nfc", false) && new NfcDispatcher(this).dispatch(intent.getStringExtra("key_nfc_data"),
                (NfcDispatcher.NfcDataType) intent.getSerializableExtra("key_nfc_type"))) {
            return;
        }
        startActivity(new Intent(this, GEMainActivity.class));
    }
}
