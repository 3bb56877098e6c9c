/*
 * Inputs the executor accepts: edit intents carry their new value, while the object intents are
 * triggers with no payload.
 */
package review.app.impl.presentation

sealed class ReviewAppIntent {

    class ChangeSelectedStarsCount(val count: Int) : ReviewAppIntent()

    class ChangeReviewText(val text: String) : ReviewAppIntent()

    object Submit : ReviewAppIntent()

    object Cancel : ReviewAppIntent()

    object SendNegativeReview : ReviewAppIntent()

    object CloseNegativeReviewFragment : ReviewAppIntent()

    object InvalidateState : ReviewAppIntent()
}
