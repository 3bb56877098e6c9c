/*
 * Turns each review intent into a state result for the reducer or into one-shot labels for the
 * screen. It reads the current state only when an action intent arrives. Star edits, text edits
 * and resets only dispatch results. Submit, cancel and the negative-review actions publish labels,
 * and most of them also log analytics.
 */
package review.app.impl.presentation

import com.arkivanov.mvikotlin.extensions.coroutines.SuspendExecutor
import review.app.api.analytics.IReviewAppAnalyticsLogger
import utils.exhaustive

class ReviewAppExecutor(
    private val analyticsLogger: IReviewAppAnalyticsLogger
) : SuspendExecutor<ReviewAppIntent, Nothing, ReviewAppState, ReviewAppResult, ReviewAppLabel>() {

    /**
     * The other four intents each read getState() once and pass that state to a handler.
     */
    override suspend fun executeIntent(intent: ReviewAppIntent, getState: () -> ReviewAppState) {
        super.executeIntent(intent, getState)
        when (intent) {
            is ReviewAppIntent.ChangeSelectedStarsCount -> {
                dispatch(ReviewAppResult.ChangeSelectedStarsCount(intent.count))
            }
            is ReviewAppIntent.ChangeReviewText -> {
                dispatch(ReviewAppResult.ChangeReviewText(intent.text))
            }
            ReviewAppIntent.Submit -> {
                handlePositiveAction(getState())
            }
            ReviewAppIntent.Cancel -> {
                handleDismissReviewAppDialog(getState())
            }
            ReviewAppIntent.SendNegativeReview -> {
                sendNegativeReview(getState())
            }
            ReviewAppIntent.CloseNegativeReviewFragment -> {
                closeNegativeReviewFragment(getState())
            }
            ReviewAppIntent.InvalidateState -> dispatch(ReviewAppResult.InvalidateState)
        }.exhaustive
    }

    /**
     * Submit branches on the rating that ReviewAppState derives from the stars. 4 or 5 stars
     * publishes OpenPlayMarket and logs analytics. 1 to 3 stars opens the negative-review form
     * without logging. 0 or any out-of-range count is NEUTRAL and emits nothing.
     */
    private fun handlePositiveAction(state: ReviewAppState) {
        when (state.ratingState) {
            ReviewAppState.RatingState.POSITIVE -> {
                publish(ReviewAppLabel.OpenPlayMarket)
                sendAnalytics(state)
            }
            ReviewAppState.RatingState.NEGATIVE -> {
                publish(ReviewAppLabel.OpenNegativeReviewAppFragment)
            }
            ReviewAppState.RatingState.NEUTRAL -> {

            }
        }.exhaustive
    }

    /**
     * Cancel still logs analytics, so a star choice made before cancelling is recorded.
     */
    private fun handleDismissReviewAppDialog(state: ReviewAppState) {
        publish(ReviewAppLabel.Dismiss)
        sendAnalytics(state)
    }

    /**
     * Emits the toast label first, then the close label, then logs analytics; reviewText is not
     * passed to the logger.
     */
    private fun sendNegativeReview(state: ReviewAppState) {
        publish(ReviewAppLabel.ShowToast)
        publish(ReviewAppLabel.CloseNegativeReviewAppFragment)
        sendAnalytics(state)
    }

    private fun closeNegativeReviewFragment(state: ReviewAppState) {
        publish(ReviewAppLabel.CloseNegativeReviewAppFragment)
        sendAnalytics(state)
    }

    /**
     * Logs the current star count and how many star edits were made since the last reset. For
     * example, tapping 2 and then 5 stars logs 5 and 2.
     */
    private fun sendAnalytics(state: ReviewAppState) {
        analyticsLogger.sendReviewEvent(state.selectedStarsCount)
        analyticsLogger.sendChangeSelectedStarsEvent(state.selectedStarsCountChanges)
    }
}
