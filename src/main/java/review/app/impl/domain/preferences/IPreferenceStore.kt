/*
 * Saves the review-dialog flags, alone or together, and exposes them as a flow.
 */
package review.app.impl.domain.preferences

import kotlinx.coroutines.flow.Flow

interface IPreferenceStore {
    suspend fun save(canShowDialog: Boolean)
    suspend fun save(reviewAppPrefs: ReviewAppPreferences)
    val preferencesFlow: Flow<ReviewAppPreferences>
}
