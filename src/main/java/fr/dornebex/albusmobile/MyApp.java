/*
 * Saves the application context in a static field when the app is created. getContext gives null
 * until onCreate has run.
 */
package fr.dornebex.albusmobile;

import android.app.Application;
import android.content.Context;

/**
 * The application. It keeps its context for code that has none at hand.
 */
public class MyApp extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
