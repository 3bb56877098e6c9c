/*
 * Shows the rating dialog for the review flow and updates it from the store's states. show
 * inflates the layout and turns star changes, the two buttons and cancelling into store intents.
 * It then builds and displays the AlertDialog, sets its width and starts collecting states. For
 * POSITIVE, NEGATIVE and NEUTRAL ratings, render rewrites the subtitle, the text and the positive
 * button. The holder keeps only the last dialog and render job that show created, and dismiss
 * cancels that job and closes that dialog.
 */
package review.app.impl.ui

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.arkivanov.mvikotlin.extensions.coroutines.states
import com.ispringsolutions.mplayer.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import review.app.impl.presentation.IReviewAppStore
import review.app.impl.presentation.ReviewAppIntent
import review.app.impl.presentation.ReviewAppState

class ReviewAppDialogHolder(private val store: IReviewAppStore) {
    private var mDialog: AlertDialog? = null
    /**
     * This is the collection started in setupDialog. It runs in its own MainScope, which no
     * lifecycle owns, so only dismiss stops it.
     */
    private var mRenderJob: Job? = null

    fun show(context: Context) {
        val dialogView = View.inflate(context, R.layout.lay_review_app_dialog, null)

        setRatingBarDialogChangeListener(dialogView)

        // show() returns a dialog that is already displayed, and AlertDialog creates its buttons
        // only then, so the getButton calls in setupDialog and render can find them.
        mDialog = AlertDialog.Builder(context)
                .setView(dialogView)
                .setPositiveButton(R.string.review_app_positive_action1) { _, _ ->
                    accept(ReviewAppIntent.Submit)
                }
                .setNegativeButton(R.string.review_app_negative_action) { _, _ ->
                    accept(ReviewAppIntent.Cancel)
                }
                .setOnCancelListener {
                    // Back press or cancelling by touch sends the same Cancel as the negative
                    // button. Button clicks dismiss rather than cancel, so one action sends one
                    // intent.
                    accept(ReviewAppIntent.Cancel)
                }
                .show()

        // Fixed width from resources, current height kept
        val width = context.resources.getDimensionPixelSize(R.dimen.review_app_dialog_width)
        // When the dialog has no window, height is null and the window keeps its default size.
        val height = mDialog?.window?.attributes?.height
        if (height != null) {
            mDialog?.window?.setLayout(width, height)
        }

        setupDialog(context, dialogView)
    }

    fun dismiss() {
        // A job that has finished or was never started is left as it is.
        if (mRenderJob?.isActive == true) {
            mRenderJob?.cancel()
        }
        mDialog?.dismiss()
    }

    private fun setupDialog(context: Context, view: View) {
        // Only the colour changes; the negative button stays enabled.
        mDialog?.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(
                ContextCompat.getColor(context, R.color.review_app_button_disable)
        )
        // A new MainScope is created on each call, so the job kept here is the only handle to this
        // collection.
        mRenderJob = store.states
                .onEach { state ->
                    render(view, state)
                }
                .launchIn(MainScope())
    }

    private fun setRatingBarDialogChangeListener(view: View) {
        view.findViewById<RatingBar>(R.id.reviewAppRatingBar)
                .setOnRatingBarChangeListener { _, rating, _ ->
                    accept(ReviewAppIntent.ChangeSelectedStarsCount(rating.toInt()))
                }
    }

    private fun render(view: View, state: ReviewAppState) {
        val subtitleTextView = view.findViewById<TextView>(R.id.reviewAppSubtitle)
        val reviewTextView = view.findViewById<TextView>(R.id.reviewAppText)
        // This is null if the dialog is not shown, and then the enable, disable and label updates
        // below do nothing.
        val buttonPositive = mDialog?.getButton(AlertDialog.BUTTON_POSITIVE)

        when (state.ratingState) {
            ReviewAppState.RatingState.POSITIVE -> {
                subtitleTextView.visibility = View.VISIBLE
                subtitleTextView.text = view.context.resources.getText(R.string.review_app_subtitle1)
                reviewTextView.text = view.context.resources.getText(R.string.review_app_text2)
                enablePositiveButton(buttonPositive)
                buttonPositive?.text = view.context.resources.getText(R.string.review_app_positive_action2)
            }
            ReviewAppState.RatingState.NEGATIVE -> {
                subtitleTextView.visibility = View.VISIBLE
                subtitleTextView.text = view.context.resources.getText(R.string.review_app_subtitle2)
                reviewTextView.text = view.context.resources.getText(R.string.review_app_text3)
                enablePositiveButton(buttonPositive)
                buttonPositive?.text = view.context.resources.getText(R.string.review_app_positive_action3)
            }
            // In the neutral state the subtitle is hidden, and the positive button returns to the
            // disabled look and the label it had when built.
            ReviewAppState.RatingState.NEUTRAL -> {
                subtitleTextView.visibility = View.GONE
                reviewTextView.text = view.context.resources.getText(R.string.review_app_text1)
                disablePositiveButton(buttonPositive)
                buttonPositive?.text = view.context.resources.getText(R.string.review_app_positive_action1)
            }
        }
    }

    private fun enablePositiveButton(buttonPositive: Button?) {
        // The arguments are evaluated only when the button is non-null, so a missing button turns
        // both calls into no-ops.
        buttonPositive?.setTextColor(ContextCompat.getColor(buttonPositive.context, R.color.review_app_button_enable))
        buttonPositive?.isEnabled = true
    }

    private fun disablePositiveButton(buttonPositive: Button?) {
        buttonPositive?.setTextColor(ContextCompat.getColor(buttonPositive.context, R.color.review_app_button_disable))
        buttonPositive?.isEnabled = false
    }

    /**
     * Every dialog callback sends its intent through this single point.
     */
    private fun accept(intent: ReviewAppIntent) {
        store.accept(intent)
    }
}
