package ispring.playerapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;

/**
 * PlayerApp as Android starts it: the permissions the manifest asks for are granted at install, and
 * the manifest's content providers (Firebase's and Picasso's init providers) are installed before
 * Application.onCreate, where Robolectric installs them only after it. Named in
 * robolectric.properties.
 */
public class HostedPlayerApp extends PlayerApp {
    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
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
        // ORMLite keeps its helper in a static field, which outlives each test's app; the old one
        // stays open for the background work of the test before.
        OpenHelperManager.setHelper(null);
        super.onCreate();
    }

    /**
     * Robolectric ends each test's app here. The next test's app has its own event bus, as a new
     * process would; else the screens of earlier tests still get its events.
     */
    @Override
    public void onTerminate() {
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
