package ispring.playerapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.lang.reflect.Field;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * PlayerApp as Android starts it: the permissions the manifest asks for are granted at install, and
 * the manifest's content providers (Firebase's and Picasso's init providers) are installed before
 * Application.onCreate, where Robolectric installs them only after it; the public folders (Download)
 * lie in the external storage folder, where Robolectric keeps them apart. Named in
 * robolectric.properties.
 */
public class HostedPlayerApp extends PlayerApp {
    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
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
     * process would; else the screens of earlier tests still get its events. FileProvider's roots
     * are read anew too, else they stay in the earlier test's folders.
     */
    @Override
    public void onTerminate() {
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onTerminate();
    }
}
