/*
 * Adapts review prompt callbacks to IAnalyticsLogger. Star counts become events with one integer
 * parameter, and exceptions are passed through unchanged.
 */
package ispring.playerapp.analytics

import android.os.Bundle
import review.app.api.analytics.IReviewAppAnalyticsLogger

/**
 * Holds no state; every call is forwarded to analyticsLogger at once.
 */
class ReviewAppAnalyticsLogger(private val analyticsLogger: IAnalyticsLogger) : IReviewAppAnalyticsLogger {

    override fun sendReviewEvent(selectedStarsCount: Int) {
        val bundle = Bundle()
        bundle.putInt("count", selectedStarsCount)
        analyticsLogger.log(AnalyticsEvent("isp_review_app_stars", bundle))
    }

    override fun sendChangeSelectedStarsEvent(changeSelectedStarsCount: Int) {
        val bundle = Bundle()
        bundle.putInt("change_selected_stars_count", changeSelectedStarsCount)
        analyticsLogger.log(AnalyticsEvent("isp_change_selected_stars", bundle))
    }

    override fun sendException(throwable: Throwable) {
        analyticsLogger.log(throwable)
    }

}
