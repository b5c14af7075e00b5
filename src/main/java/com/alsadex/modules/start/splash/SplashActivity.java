package com.alsadex.modules.start.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.alsadex.Application;
import com.alsadex.data.EventSettings;
import com.alsadex.miptvshow.R;
import com.alsadex.modules.basic.GEMainActivity;

/**
 * Launcher: takes key_event_id when given, loads the event when it is not loaded yet, then opens
 * GEMainActivity.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.app_name);
        setContentView(text);

        if (getIntent().hasExtra("key_event_id")) {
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

    private void onEventLoaded() {
        startActivity(new Intent(this, GEMainActivity.class));
    }
}
