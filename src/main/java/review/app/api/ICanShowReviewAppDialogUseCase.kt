package review.app.api

/**
 * Use case run through invoke(); takes no input and returns nothing.
 */
interface ICanShowReviewAppDialogUseCase {
    
    // region Public methods
    
    fun invoke()
    
    // endregion
    
}
