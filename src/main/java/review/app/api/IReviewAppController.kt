/*
 * Contract for starting the review-app flow with a fragment callback, and for stopping it.
 */
package review.app.api

import android.content.Context

import androidx.fragment.app.Fragment

interface IReviewAppController {
    
    // region Public methods
    
    fun start(context: Context, onNegativeReviewFragmentOpen: (Fragment) -> Unit)
    
    fun stop()
    
    // endregion
    
}
