/*
 * Builds the next immutable state from each executor result. Star results also increment the
 * counter that analytics reports, and InvalidateState replaces everything with defaults.
 */
package review.app.impl.presentation

import com.arkivanov.mvikotlin.core.store.Reducer

class ReviewAppReducer : Reducer<ReviewAppState, ReviewAppResult> {

    override fun ReviewAppState.reduce(result: ReviewAppResult): ReviewAppState {
        return when (result) {
            is ReviewAppResult.ChangeSelectedStarsCount -> {
                // The counter grows on every star result, even when the count does not change, so
                // tapping 3 twice gives 2.
                copy(
                    selectedStarsCount = result.count,
                    selectedStarsCountChanges = selectedStarsCountChanges.inc()
                )
            }
            is ReviewAppResult.ChangeReviewText -> {
                copy(reviewText = result.text)
            }
            ReviewAppResult.InvalidateState -> {
                ReviewAppState()
            }
        }
    }
}
