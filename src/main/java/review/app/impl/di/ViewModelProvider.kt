/*
 * Supplies the fragment's view model through a factory wrapping the shared ReviewAppDiCompanion
 * store, so the fragment gets a retained instance.
 */
package review.app.impl.di

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

import review.app.impl.ui.NegativeReviewAppFragment
import review.app.impl.ui.NegativeReviewAppViewModel

internal fun NegativeReviewAppFragment.getNegativeReviewAppViewModel(): NegativeReviewAppViewModel {
    return ViewModelProviders.of(
        this,
        object : ViewModelProvider.Factory {
            // Ignores modelClass; the cast holds only because this provider requests
            // NegativeReviewAppViewModel.
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return NegativeReviewAppViewModel(ReviewAppDiCompanion.store) as T
            }
        }
    )[NegativeReviewAppViewModel::class.java]
}
