package com.fendalor.app;

import android.app.Application;

/**
 * The application object, kept so that code without a Context of its own (ConnectivityReceiver)
 * can reach the system services.
 */
public class AppController extends Application {

    private static AppController instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static AppController getInstance() {
        return instance;
    }
}
