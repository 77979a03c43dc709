package com.fenrino.tipspinzowner;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;

/**
 * The application object Robolectric starts the app with (robolectric.properties). The app has no
 * Application class of its own; this one only does what Android does when the app's process
 * starts and Robolectric does not: it creates the manifest's content providers, among them
 * Firebase's init provider.
 */
public class AndroidHost extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo provider : providers) {
                Robolectric.setupContentProvider(
                        Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
