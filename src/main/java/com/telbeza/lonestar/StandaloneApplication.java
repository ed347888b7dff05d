/*
 * Application subclass that records its own instance and application context in static fields
 * during onCreate, so other code can reach them without a Context. It then initialises the
 * imported SDK singleton and hands out the billing lifecycle object on request. The static getters
 * return null until onCreate has run.
 */
package com.telbeza.lonestar;

import android.app.Application;
import android.content.Context;

import com.lanmedor.lanmedor.GenuinSDK;
import com.lanmedor.sdk.core.enums.GenuinEnv;
import com.telbeza.lonestar.inapp.BillingClientLifecycle;

public class StandaloneApplication extends Application {
    /**
     * Set only in onCreate, so any read before the Application is created sees null.
     */
    private static Context appContext;
    private static StandaloneApplication appInstance;

    @Override // android.app.Application
    public void onCreate() {
        // The superclass call comes first so the platform finishes its own setup before the
        // statics are published.
        super.onCreate();
        appContext = getApplicationContext();
        appInstance = this;
        // Runs once per process, and after the statics are assigned, so SDK callbacks can already
        // use getAppContext.
        GenuinSDK.INSTANCE.initSDK(this, "YOUR_GENUIN_API_KEY", GenuinEnv.PROD);
    }

    public static Context getAppContext() {
        return appContext;
    }

    @Override // android.content.ContextWrapper
    public Context getApplicationContext() {
        return super.getApplicationContext();
    }

    public static StandaloneApplication getAppInstance() {
        return appInstance;
    }

    /**
     * Delegates to the companion's getInstance with this Application as the context, so the
     * billing object is tied to the application and not to an activity.
     */
    public final BillingClientLifecycle getBillingClientLifecycle() {
        return BillingClientLifecycle.Companion.getInstance(this);
    }
}
