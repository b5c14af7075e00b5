/*
 * Creates one GEAuthenticator when the service starts and returns its binder on every bind, which
 * is how AccountManager reaches the authenticator.
 */
package com.alsadex.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Binds the system's AccountManager to GEAuthenticator. */
public class GEAuthenticatorService extends Service {

    private GEAuthenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        authenticator = new GEAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
