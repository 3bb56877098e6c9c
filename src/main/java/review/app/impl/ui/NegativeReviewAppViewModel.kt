/*
 * Holds the review store for the negative review screen's view model.
 */
package review.app.impl.ui

import androidx.lifecycle.ViewModel
import review.app.impl.presentation.IReviewAppStore

class NegativeReviewAppViewModel(val store: IReviewAppStore) : ViewModel()
