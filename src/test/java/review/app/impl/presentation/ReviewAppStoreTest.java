/*
 * Tests the review store as built with MVIKotlin's DefaultStoreFactory, using ReviewAppExecutor
 * and ReviewAppReducer. The logger records each call as a string in m_analytics, and a label
 * observer collects labels in m_labels. accept feeds intents one at a time and idles the main
 * looper after each one, so state, labels and analytics can be checked in order.
 */
package review.app.impl.presentation;

import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import com.arkivanov.mvikotlin.core.store.Store;
import com.arkivanov.mvikotlin.main.store.DefaultStoreFactory;
import com.arkivanov.mvikotlin.rx.Observer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.jvm.functions.Function0;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import review.app.api.analytics.IReviewAppAnalyticsLogger;

/** The review store as the DI builds it: what each intent does to the state, labels and analytics. */
@RunWith(RobolectricTestRunner.class)
public class ReviewAppStoreTest {
    private final List<Object> m_labels = new ArrayList<>();
    private final List<String> m_analytics = new ArrayList<>();
    private Store<ReviewAppIntent, ReviewAppState, ReviewAppLabel> m_store;

    @Before
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void setUp() {
        IReviewAppAnalyticsLogger logger = new IReviewAppAnalyticsLogger() {
            @Override
            public void sendReviewEvent(int selectedStarsCount) {
                m_analytics.add("stars " + selectedStarsCount);
            }

            @Override
            public void sendChangeSelectedStarsEvent(int changeSelectedStarsCount) {
                m_analytics.add("changes " + changeSelectedStarsCount);
            }

            @Override
            public void sendException(Throwable throwable) {
                m_analytics.add(throwable.toString());
            }
        };
        Function0<Object> executor = () -> new ReviewAppExecutor(logger);
        // Arguments are the name, auto-init, the initial state, no bootstrapper, the executor
        // factory and the reducer. The raw Function0 cast gets past the factory's generic
        // parameters, which is why unchecked warnings are suppressed.
        m_store = new DefaultStoreFactory().create("ReviewAppStore", true, new ReviewAppState(), null, (Function0) executor, new ReviewAppReducer());
        m_store.labels(new Observer<ReviewAppLabel>() {
            @Override
            public void onNext(ReviewAppLabel label) {
                m_labels.add(label);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    @Test
    public void submitFollowsTheLatestStarsAndCountsEveryChange() {
        // Submitting before any stars are chosen gives neither a label nor analytics.
        accept(ReviewAppIntent.Submit.INSTANCE);
        assertEquals(Arrays.asList(), m_labels);
        assertEquals(Arrays.asList(), m_analytics);

        accept(new ReviewAppIntent.ChangeSelectedStarsCount(2), new ReviewAppIntent.ChangeSelectedStarsCount(5),
                new ReviewAppIntent.ChangeSelectedStarsCount(5));
        // The first field counts every ChangeSelectedStarsCount, including the repeated 5, so it
        // reaches 3; the second holds the latest stars.
        assertEquals(new ReviewAppState(3, 5, ""), m_store.getState());
        accept(ReviewAppIntent.Submit.INSTANCE);
        assertEquals(Arrays.asList(ReviewAppLabel.OpenPlayMarket.INSTANCE), m_labels);
        // Submit reports the latest stars first and then the change count.
        assertEquals(Arrays.asList("stars 5", "changes 3"), m_analytics);

        // InvalidateState resets the counters, so one change afterwards gives (1, 4, "").
        accept(ReviewAppIntent.InvalidateState.INSTANCE, new ReviewAppIntent.ChangeSelectedStarsCount(4));
        assertEquals(new ReviewAppState(1, 4, ""), m_store.getState());
    }

    @Test
    public void lowStarsLeadToTheWrittenReviewWhoseEndsSendAnalytics() {
        accept(new ReviewAppIntent.ChangeSelectedStarsCount(3), ReviewAppIntent.Submit.INSTANCE);
        assertEquals(Arrays.asList(ReviewAppLabel.OpenNegativeReviewAppFragment.INSTANCE), m_labels);
        // Three stars lead to the written review, but no analytics are sent until that review
        // ends.
        assertEquals(Arrays.asList(), m_analytics);

        accept(new ReviewAppIntent.ChangeReviewText("Slow"), ReviewAppIntent.SendNegativeReview.INSTANCE);
        assertEquals("Slow", m_store.getState().getReviewText());
        assertEquals(Arrays.asList(ReviewAppLabel.OpenNegativeReviewAppFragment.INSTANCE, ReviewAppLabel.ShowToast.INSTANCE,
                ReviewAppLabel.CloseNegativeReviewAppFragment.INSTANCE), m_labels);
        // The toast label comes before the close label, and sending reports the stars and change
        // count kept from before.
        assertEquals(Arrays.asList("stars 3", "changes 1"), m_analytics);

        m_labels.clear();
        m_analytics.clear();
        accept(ReviewAppIntent.CloseNegativeReviewFragment.INSTANCE, ReviewAppIntent.Cancel.INSTANCE);
        assertEquals(Arrays.asList(ReviewAppLabel.CloseNegativeReviewAppFragment.INSTANCE, ReviewAppLabel.Dismiss.INSTANCE), m_labels);
        // The state is not reset by sending, so closing and cancelling each report the same stars
        // and change count again.
        assertEquals(Arrays.asList("stars 3", "changes 1", "stars 3", "changes 1"), m_analytics);
    }

    @Test
    public void starsAndTextDecideRatingAndSendButton() {
        // Each pair is {stars, RatingState ordinal}: 0 gives ordinal 2, 1 and 3 give 1, 4 and 5
        // give 0, and the out-of-range 6 and -1 give 2. For example, 3 stars maps to values()[1].
        // These checks depend on the enum's declaration order.
        int[][] ratings = {{0, 2}, {1, 1}, {3, 1}, {4, 0}, {5, 0}, {6, 2}, {-1, 2}};
        for (int[] rating : ratings) {
            assertEquals(String.valueOf(rating[0]), ReviewAppState.RatingState.values()[rating[1]],
                    new ReviewAppState(0, rating[0], "").getRatingState());
        }
        assertEquals(ReviewAppState.SendButtonState.DISABLE, new ReviewAppState().getSendButtonState());
        // Text that is only whitespace keeps send disabled, while text with any visible character,
        // such as " a ", enables it.
        assertEquals(ReviewAppState.SendButtonState.DISABLE, new ReviewAppState(0, 0, " \n\t").getSendButtonState());
        assertEquals(ReviewAppState.SendButtonState.ENABLE, new ReviewAppState(0, 0, " a ").getSendButtonState());
    }

    private void accept(ReviewAppIntent... intents) {
        for (ReviewAppIntent intent : intents) {
            m_store.accept(intent);
            // Idling after each intent lets work posted to the main looper finish before the next
            // intent.
            shadowMainLooper().idle();
        }
    }
}
