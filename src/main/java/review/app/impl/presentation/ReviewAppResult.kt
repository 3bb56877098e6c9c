/*
 * State changes the executor dispatches to the reducer; labels and analytics never pass through
 * here.
 */
package review.app.impl.presentation

sealed class ReviewAppResult {

    class ChangeSelectedStarsCount(val count: Int) : ReviewAppResult()

    class ChangeReviewText(val text: String) : ReviewAppResult()

    object InvalidateState : ReviewAppResult()
}
