package ispring.playerapp;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;

/**
 * PlayerApp as Android starts it: Android installs the manifest's content providers (Firebase's
 * and Picasso's init providers) before Application.onCreate, Robolectric only after it. Named in
 * robolectric.properties.
 */
public class HostedPlayerApp extends PlayerApp {
    @Override
    public void onCreate() {
        try {
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo info : providers) {
                ContentProvider provider = (ContentProvider) Class.forName(info.name).newInstance();
                provider.attachInfo(this, info);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    /**
     * Robolectric ends each test's app here. The next test's app opens its own database and event
     * bus, as a new process would; else the screens of earlier tests still get its events.
     */
    @Override
    public void onTerminate() {
        OpenHelperManager.releaseHelper();
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onTerminate();
    }
}
