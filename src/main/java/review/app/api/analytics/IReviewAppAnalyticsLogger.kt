/*
 * Reports review analytics: the selected star count, changes to the star selection, and
 * exceptions.
 */
package review.app.api.analytics

interface IReviewAppAnalyticsLogger {
    
    // region Public methods
    
    fun sendReviewEvent(selectedStarsCount: Int)
    
    fun sendChangeSelectedStarsEvent(changeSelectedStarsCount: Int)
    
    fun sendException(throwable: Throwable)
    
    // endregion
    
}
