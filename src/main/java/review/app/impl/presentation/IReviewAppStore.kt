/*
 * Store type that ties the review intents, state and one-shot labels together.
 */
package review.app.impl.presentation

import com.arkivanov.mvikotlin.core.store.Store

interface IReviewAppStore : Store<ReviewAppIntent, ReviewAppState, ReviewAppLabel>
