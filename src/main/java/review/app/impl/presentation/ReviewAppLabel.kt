/*
 * One-shot events the executor publishes for the screen to act on; they are never kept in state.
 */
package review.app.impl.presentation

sealed class ReviewAppLabel {

    object OpenNegativeReviewAppFragment : ReviewAppLabel()

    object ShowToast : ReviewAppLabel()

    object CloseNegativeReviewAppFragment : ReviewAppLabel()

    object OpenPlayMarket : ReviewAppLabel()

    object Dismiss : ReviewAppLabel()
}
