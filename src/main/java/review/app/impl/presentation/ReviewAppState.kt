/*
 * Immutable review-form state. Its rating category and send-button state are computed from the
 * stars and the text on every read.
 */
package review.app.impl.presentation

data class ReviewAppState(
    val selectedStarsCountChanges: Int = 0,
    val selectedStarsCount: Int = 0,
    val reviewText: String = ""
) {

    val ratingState: RatingState
        get() {
            // For example, 3 stars gives NEGATIVE, 5 gives POSITIVE, and the default 0 gives
            // NEUTRAL.
            return when (selectedStarsCount) {
                in 1..3 -> RatingState.NEGATIVE
                in 4..5 -> RatingState.POSITIVE
                else -> RatingState.NEUTRAL
            }
        }

    val sendButtonState: SendButtonState
        get() {
            // Text made only of whitespace counts as blank, so sending stays disabled.
            return if (reviewText.isBlank()) {
                SendButtonState.DISABLE
            } else {
                SendButtonState.ENABLE
            }
        }

    enum class RatingState {

        POSITIVE,
        NEGATIVE,
        NEUTRAL
    }

    enum class SendButtonState {
        DISABLE,
        ENABLE
    }
}
