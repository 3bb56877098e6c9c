/*
 * Robolectric tests that open and close a content viewer from the main activity against a stub
 * server, then act on the star dialog that comes up. Each outcome is checked through recorded
 * Firebase events, started intents, toasts and attached fragments. setUp starts the server and
 * resets the prompt's saved preferences and in-memory state. Every test builds the main activity
 * through dialogAfterViewerClosed, and tearDown takes that activity down, stops the server and
 * clears the ORMLite helper. Event counts are taken before each action, and the checks only ask
 * that they grew, so records from earlier tests do not matter.
 */
package review.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.appcompat.widget.Toolbar;

import com.ispringsolutions.mplayer.R;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import ispring.playerapp.Host;
import ispring.playerapp.activity.MainActivity_;
import ispring.playerapp.activity.ViewContentActivity_;
import ispring.playerapp.analytics.FirebaseRecords;
import ispring.playerapp.content.KeepOfflineTest;

import java.lang.reflect.Field;

import kotlin.Lazy;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import review.app.impl.di.ReviewAppDiCompanion;
import review.app.impl.domain.preferences.IPreferenceStore;
import review.app.impl.domain.preferences.ReviewAppPreferences;
import review.app.impl.presentation.ReviewAppIntent;
import review.app.impl.ui.NegativeReviewAppFragment;

import stubserver.StubServer;
import utils.ContentItemUtils;

/** The star dialog on the main screen once a content viewer was closed. */
@RunWith(RobolectricTestRunner.class)
public class ReviewPromptTest {
    /**
     * Set only by dialogAfterViewerClosed; tearDown calls pause() on it, so a test that never
     * builds the activity would fail there with a NullPointerException.
     */
    private ActivityController<MainActivity_> m_main;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Without this reset, a dialog already shown or stars already chosen in an earlier test
        // could change or suppress this test's prompt.
        freshInstall();
    }

    @After
    public void tearDown() {
        m_main.pause().stop().destroy();
        StubServer.stop();
        // Drops the statically held ORMLite helper, so the next test's application opens its own
        // helper and does not reuse this one.
        OpenHelperManager.setHelper(null);
    }

    @Test
    public void fiveStarsOpenTheStoreListingOnce() {
        AlertDialog dialog = dialogAfterViewerClosed();
        // Baselines: the five-star event and a one-change event must each grow by the end of the
        // test.
        int stars = stars(5);
        int changes = changes(1);

        ((RatingBar) dialog.findViewById(R.id.reviewAppRatingBar)).setRating(5);
        // Runs the work posted by the rating change, so the store has five stars before the
        // positive button submits.
        shadowMainLooper().idle();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Analytics arrive asynchronously, so the test waits until both counts have grown.
        assertTrue(Host.settle(() -> stars(5) > stars && changes(1) > changes));
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Five stars lead to the app's store listing, addressed by its package id.
        assertEquals("market://details?id=com.ispringsolutions.mplayer", store.getDataString());
        assertFalse(dialog.isShowing());

        // A second viewer close after a one-second wait must not raise a new dialog: the latest
        // dialog is still the first one, so the prompt appears once. The settle result is ignored
        // because it serves only as a timed wait.
        closeViewer();
        long end = System.currentTimeMillis() + 1000;
        Host.settle(() -> System.currentTimeMillis() > end);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void twoStarsOpenTheWrittenReviewWhoseSendShowsAToast() {
        AlertDialog dialog = dialogAfterViewerClosed();
        int stars = stars(2);

        ((RatingBar) dialog.findViewById(R.id.reviewAppRatingBar)).setRating(2);
        shadowMainLooper().idle();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The written-review fragment is added asynchronously and has a view only once it is
        // created, so the test waits for both.
        assertTrue(Host.settle(() -> review() != null && review().getView() != null));

        ((EditText) review().getView().findViewById(R.id.reviewEditor)).setText("More offline options");
        // Lets the text change reach the store, so the send item is enabled by the time the test
        // checks it.
        shadowMainLooper().idle();
        Toolbar toolbar = review().getView().findViewById(R.id.reviewAppToolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_send).isEnabled());
        toolbar.getMenu().performIdentifierAction(R.id.action_send, 0);

        // Sending reports two stars and removes the fragment; the toast text is then compared with
        // the app's string resource.
        assertTrue(Host.settle(() -> stars(2) > stars && review() == null));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.review_app_toast_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notNowClosesTheDialog() {
        AlertDialog dialog = dialogAfterViewerClosed();
        // "Not now" is reported as a zero-star event.
        int stars = stars(0);

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

        assertTrue(Host.settle(() -> stars(0) > stars));
        assertFalse(dialog.isShowing());
        // Dismissing starts no activity, unlike the five-star path.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** How often Firebase heard the stars event with this count. */
    private static int stars(int count) {
        return FirebaseRecords.events("isp_review_app_stars", "count", count);
    }

    private static int changes(int count) {
        // Counts the change event recorded with this number of star changes.
        return FirebaseRecords.events("isp_change_selected_stars", "change_selected_stars_count", count);
    }

    /**
     * Returns the first written-review fragment among the main activity's fragments, or null when
     * none is attached.
     */
    private NegativeReviewAppFragment review() {
        return (NegativeReviewAppFragment) m_main.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof NegativeReviewAppFragment).findFirst().orElse(null);
    }

    /** The main screen opens an item in the viewer, the user closes it and is back on the main screen. */
    private AlertDialog dialogAfterViewerClosed() {
        // Registers offline content at the stub path, so there is an item for the viewer to open.
        KeepOfflineTest.addByLink("/static/");
        m_main = Robolectric.buildActivity(MainActivity_.class).setup();
        // No dialog may exist before any viewer has been closed.
        assertNull(ShadowDialog.getLatestDialog());
        closeViewer();
        assertTrue(Host.settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void closeViewer() {
        // The main activity is paused first, as if the user had left it to open the item.
        m_main.pause();
        ContentItemUtils.showContentItem(m_main.get(), KeepOfflineTest.item());
        // Builds the viewer from the exact intent that showContentItem started.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<ViewContentActivity_> viewer = Robolectric.buildActivity(ViewContentActivity_.class, intent).setup();
        // The order follows a real return: the viewer pauses, the main activity resumes, and only
        // then is the viewer stopped and destroyed.
        viewer.pause();
        m_main.resume();
        viewer.stop().destroy();
    }

    /**
     * The review prompt's state lives in process-wide singletons that outlive a test's
     * application; a test starts from what a fresh install has.
     */
    private static void freshInstall() throws Exception {
        // A Kotlin lazy property is kept in a field named after the property plus "$delegate";
        // renaming the property breaks this lookup. getValue() creates the store if it does not
        // exist yet.
        Field field = ReviewAppDiCompanion.class.getDeclaredField("preferenceStore$delegate");
        field.setAccessible(true);
        IPreferenceStore store = (IPreferenceStore) ((Lazy<?>) field.get(ReviewAppDiCompanion.INSTANCE)).getValue();
        // runBlocking lets Java call the suspending save and wait for it; both flags are written
        // as false.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, continuation) -> store.save(new ReviewAppPreferences(false, false), continuation));
        // Clears the state already held by the store, such as stars chosen in an earlier test.
        ReviewAppDiCompanion.INSTANCE.getStore().accept(ReviewAppIntent.InvalidateState.INSTANCE);
    }
}
