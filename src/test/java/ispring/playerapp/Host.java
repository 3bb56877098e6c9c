package ispring.playerapp;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** What the tests share: running the app's background work and main-thread messages. */
public final class Host {
    private Host() {
    }

    /** Idles the main looper, letting background threads run, until the condition holds (10 s at most). */
    public static boolean settle(BooleanSupplier until) {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (until.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return false;
    }
}
