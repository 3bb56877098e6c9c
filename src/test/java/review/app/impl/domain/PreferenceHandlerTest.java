/*
 * Robolectric tests of PreferenceHandler over a real Preferences DataStore file in a temporary
 * folder, next to a LegacyPreferencesStore over the app's SharedPreferences. CanShowDialogUseCase
 * sets the allow flag in the store, and the handler reacts by calling the callback given to init,
 * which m_asked counts. Collection runs asynchronously, so the tests wait fixed times before
 * checking. The analytics logger ignores events but turns any reported exception into a test
 * failure.
 */
package review.app.impl.domain;

import static org.junit.Assert.*;

import android.content.Context;

import androidx.datastore.preferences.core.PreferenceDataStoreFactory;

import ispring.playerapp.Host;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.flow.FlowKt;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import review.app.api.analytics.IReviewAppAnalyticsLogger;
import review.app.impl.domain.preferences.LegacyPreferencesStore;
import review.app.impl.domain.preferences.PreferenceHandler;
import review.app.impl.domain.preferences.ReviewAppPreferences;
import review.app.impl.infrastructure.ReviewAppPreferenceStore;

/** When the review prompt is asked for: after a viewer allowed it, once, and never after the old rater ran. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceHandlerTest {
    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    private final Context m_context = RuntimeEnvironment.getApplication();
    /**
     * Atomic because the init callback may run on a thread other than the test's.
     */
    private final AtomicInteger m_asked = new AtomicInteger();

    @Test
    public void askedOnceAfterAViewerAllowsIt() {
        ReviewAppPreferenceStore store = store("review.preferences_pb");
        PreferenceHandler handler = handler(store);
        assertEquals(0, m_asked.get());

        new CanShowDialogUseCase(store).invoke();
        assertTrue(Host.settle(() -> m_asked.get() == 1));
        // After the prompt is asked for, the allow flag is cleared again and the shown flag is
        // set.
        assertEquals(new ReviewAppPreferences(false, true), read(store));

        // A second allow is stored, but the shown flag keeps the count at one even after the
        // pause.
        new CanShowDialogUseCase(store).invoke();
        assertTrue(Host.settle(() -> read(store).getCanShowDialog()));
        pause();
        assertEquals(1, m_asked.get());
        // Stops the handler so that it does not keep reacting after the test.
        handler.dismiss();
    }

    @Test
    public void neverAskedWhereTheOldRaterAlreadyAsked() {
        // A stored days_to_ask stands for the old rater having run. commit() writes it
        // synchronously, before the handler reads legacy preferences.
        m_context.getSharedPreferences("app_rater", Context.MODE_PRIVATE).edit().putInt("days_to_ask", 60).commit();
        ReviewAppPreferenceStore store = store("review.preferences_pb");
        PreferenceHandler handler = handler(store);

        new CanShowDialogUseCase(store).invoke();
        assertTrue(Host.settle(() -> read(store).getCanShowDialog()));
        pause();
        assertEquals(0, m_asked.get());
        // Because the handler never asked, the shown flag stays unset.
        assertFalse(read(store).isDialogAlreadyShown());
        handler.dismiss();
    }

    private ReviewAppPreferenceStore store(String name) {
        File file = new File(m_folder.getRoot(), name);
        // DataStore takes a supplier of the file it owns; each test gets its own file under the
        // temporary folder.
        return new ReviewAppPreferenceStore(PreferenceDataStoreFactory.INSTANCE.create(() -> file), new IReviewAppAnalyticsLogger() {
            @Override
            public void sendReviewEvent(int selectedStarsCount) {
            }

            @Override
            public void sendChangeSelectedStarsEvent(int changeSelectedStarsCount) {
            }

            @Override
            public void sendException(Throwable throwable) {
                // Any exception the store reports fails the test, on whichever thread reports it.
                throw new AssertionError(throwable);
            }
        });
    }

    /** A handler asked for the prompt, once what it read first was handled. */
    private PreferenceHandler handler(ReviewAppPreferenceStore store) {
        PreferenceHandler handler = new PreferenceHandler(store, new LegacyPreferencesStore(m_context));
        handler.init(() -> {
            m_asked.incrementAndGet();
            return Unit.INSTANCE;
        });
        pause();
        return handler;
    }

    /** Lets the handler's collection catch up with what was saved. */
    private static void pause() {
        // A fixed half-second wait; the settle result is ignored because the condition only tracks
        // time.
        long end = System.currentTimeMillis() + 500;
        Host.settle(() -> System.currentTimeMillis() > end);
    }

    private static ReviewAppPreferences read(ReviewAppPreferenceStore store) {
        try {
            // Reads the store's current value by taking the first emission of its flow;
            // runBlocking declares InterruptedException, which is rethrown unchecked.
            return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, continuation) -> FlowKt.first(store.getPreferencesFlow(), continuation));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
