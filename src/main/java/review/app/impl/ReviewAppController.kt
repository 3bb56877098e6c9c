/*
 * Runs the review-app flow by turning store labels into UI actions and showing the review dialog
 * when the preference handler's init callback fires. start collects labels on the main thread and
 * then initializes the preference handler. stop dismisses the dialog, cancels label collection and
 * dismisses the handler. A Dismiss label resets the store state before stopping, so the flow is
 * torn down from inside its own label handling.
 */
package review.app.impl

import android.content.Context
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.arkivanov.mvikotlin.extensions.coroutines.labels

import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import review.app.api.IReviewAppController
import review.app.impl.domain.OpenPlayMarketUseCase
import review.app.impl.domain.preferences.PreferenceHandler
import review.app.impl.presentation.IReviewAppStore
import review.app.impl.presentation.ReviewAppIntent
import review.app.impl.presentation.ReviewAppLabel
import review.app.impl.ui.NegativeReviewAppFragment
import review.app.impl.ui.ReviewAppDialogHolder

import com.ispringsolutions.mplayer.R

internal class ReviewAppController(
        private val dialogHolder: ReviewAppDialogHolder,
        private val store: IReviewAppStore,
        private val openPlayMarket: OpenPlayMarketUseCase,
        private val preferenceHandler: PreferenceHandler
) : IReviewAppController {

    // region IReviewAppController implementation
    
    override fun start(context: Context, onNegativeReviewFragmentOpen: (Fragment) -> Unit) {
        // Collection runs on a new main scope. The returned job is the only handle to it and is
        // cancelled in stop.
        mLabelJob = store.labels.onEach {
            handleLabel(it, onNegativeReviewFragmentOpen, context)
        }.launchIn(MainScope())
        preferenceHandler.init {
            dialogHolder.show(context)
        }
    }
    
    override fun stop() {
        dialogHolder.dismiss()
        mLabelJob?.cancel()
        preferenceHandler.dismiss()
    }
    
    // endregion
    

    // region Private fields

    private var mLabelJob: Job? = null

    // endregion

    
    // region Private methods
    
    private fun handleLabel(label: ReviewAppLabel, onNegativeReviewFragmentOpen: (Fragment) -> Unit, context: Context) {
        // The close-fragment label does nothing here. The open label passes a new fragment
        // instance to the caller's callback.
        when (label) {
            is ReviewAppLabel.OpenNegativeReviewAppFragment -> onNegativeReviewFragmentOpen(NegativeReviewAppFragment.newInstance())
            is ReviewAppLabel.CloseNegativeReviewAppFragment -> {}
            is ReviewAppLabel.ShowToast -> Toast.makeText(context, R.string.review_app_toast_text, Toast.LENGTH_SHORT).show()
            is ReviewAppLabel.OpenPlayMarket -> openPlayMarket(context)
            is ReviewAppLabel.Dismiss -> {
                store.accept(ReviewAppIntent.InvalidateState)
                stop()
            }
        }
    }
    
    // endregion
    
}
