/*
 * Shows a screen for writing a negative review and keeps it in step with the review store.
 * onCreateView inflates the layout, wires the toolbar's back and send actions, forwards each edit
 * of the text field to the store, and then starts collecting store states and labels. A state sets
 * only the send item's enabled flag and icon. A close label hides the keyboard and runs the
 * activity's back handling. All intents and collectors go through the one store held by the lazily
 * created view model.
 */
package review.app.impl.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.arkivanov.mvikotlin.extensions.coroutines.labels
import com.arkivanov.mvikotlin.extensions.coroutines.states
import com.ispringsolutions.mplayer.R
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import review.app.impl.di.getNegativeReviewAppViewModel
import review.app.impl.presentation.ReviewAppIntent
import review.app.impl.presentation.ReviewAppLabel
import review.app.impl.presentation.ReviewAppState
import utils.ui.hideKeyboard

class NegativeReviewAppFragment : Fragment() {

    /**
     * Created on first access and then reused, so every intent and every collector reaches the
     * same store.
     */
    private val mViewModel: NegativeReviewAppViewModel by lazy { getNegativeReviewAppViewModel() }

    /**
     * The getter reads the store from the view model on each use; nothing is cached in the
     * fragment.
     */
    private val mStore get() = mViewModel.store

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_review_app, container, false)
        initToolbar(view)
        // This runs before subscribeToStore, so the text field already reports edits when states
        // start arriving.
        subscribeToTextChanges(view)
        // Collectors run in the view's lifecycleScope, so they stop when the view is destroyed and
        // a recreated view gets the only ones.
        subscribeToStore()

        return view
    }

    private fun initToolbar(view: View) {
        view.findViewById<Toolbar>(R.id.reviewAppToolbar).apply {
            setNavigationIcon(R.drawable.ic_toolbar_back_dark)
            setNavigationOnClickListener { close() }
            contentInsetStartWithNavigation = 0
            inflateMenu(R.menu.menu_send_review)
            // Only the send item's id sends an intent, and any other menu item is ignored;
            // returning false reports the click as not consumed.
            setOnMenuItemClickListener { item ->
                if (item.itemId == R.id.action_send) {
                    mStore.accept(ReviewAppIntent.SendNegativeReview)
                }
                false
            }
        }
    }

    private fun close() {
        // The keyboard is hidden before navigating back, while the fragment and its window are
        // still available.
        hideKeyboard()
        // When the fragment is detached, activity is null and nothing happens.
        activity?.onBackPressed()
    }

    private fun subscribeToStore() {
        mStore.states
                .onEach(this::render)
                .launchIn(viewLifecycleOwner.lifecycleScope)

        mStore.labels
                .onEach(this::handleLabels)
                .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    private fun render(state: ReviewAppState) {
        // These early returns skip any state that arrives while the fragment has no context or
        // view, including one delivered before onCreateView has returned.
        val context = context ?: return
        val view = view ?: return
        val toolbar = view.findViewById<Toolbar>(R.id.reviewAppToolbar) ?: return
        val sendMenuItem = toolbar.menu.findItem(R.id.action_send)

        // The enabled flag and the icon change together, so a disabled item always shows the
        // disabled drawable.
        when (state.sendButtonState) {
            ReviewAppState.SendButtonState.DISABLE -> {
                sendMenuItem.isEnabled = false
                sendMenuItem.icon = ContextCompat.getDrawable(context, R.drawable.ic_send_review_disable)
            }
            ReviewAppState.SendButtonState.ENABLE -> {
                sendMenuItem.isEnabled = true
                sendMenuItem.icon = ContextCompat.getDrawable(context, R.drawable.ic_send_review_enable)
            }
        }
    }

    private fun handleLabels(label: ReviewAppLabel) {
        when (label) {
            // Any other label is ignored by this screen.
            ReviewAppLabel.CloseNegativeReviewAppFragment -> close()
            else -> {}
        }
    }

    private fun subscribeToTextChanges(view: View) {
        view.findViewById<EditText>(R.id.reviewEditor).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // The whole current text is sent after every edit rather than a delta, so the
                // store always holds the latest full text.
                mStore.accept(ReviewAppIntent.ChangeReviewText(editable.toString()))
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
    }

    companion object {
        fun newInstance(): NegativeReviewAppFragment {
            return NegativeReviewAppFragment()
        }
    }
}
