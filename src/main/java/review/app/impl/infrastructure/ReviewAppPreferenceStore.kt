/*
 * Persists two boolean flags about the review dialog in a DataStore of Preferences and exposes
 * them as a stream of ReviewAppPreferences. Reads pass through an IOException guard and then a
 * mapper that fills in missing keys. Writes go through edit, and any exception there is printed
 * and sent to the analytics logger rather than rethrown.
 */
package review.app.impl.infrastructure

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import review.app.api.analytics.IReviewAppAnalyticsLogger
import review.app.impl.domain.preferences.IPreferenceStore
import review.app.impl.domain.preferences.ReviewAppPreferences

class ReviewAppPreferenceStore(
    private val dataStore: DataStore<Preferences>,
    private val analyticsLogger: IReviewAppAnalyticsLogger,
) : IPreferenceStore {

    /**
     * Emits a new ReviewAppPreferences each time the stored data changes. A read IOException
     * yields one all-false value, and then the flow completes.
     */
    override val preferencesFlow: Flow<ReviewAppPreferences> = dataStore.data
        .catchIOException()
        .map(::map)

    override suspend fun save(reviewAppPrefs: ReviewAppPreferences) {
        try {
            dataStore.edit { preferences ->
                preferences[CAN_SHOW_DIALOG] = reviewAppPrefs.canShowDialog
                preferences[IS_DIALOG_ALREADY_SHOWN] = reviewAppPrefs.isDialogAlreadyShown
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
            analyticsLogger.sendException(exception)
        }
    }

    override suspend fun save(canShowDialog: Boolean) {
        try {
            // Writes only CAN_SHOW_DIALOG and leaves IS_DIALOG_ALREADY_SHOWN as it is stored.
            dataStore.edit { preferences ->
                preferences[CAN_SHOW_DIALOG] = canShowDialog
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
            analyticsLogger.sendException(exception)
        }
    }

    private fun Flow<Preferences>.catchIOException(): Flow<Preferences> {
        return catch { exception ->
            if (exception is IOException) {
                emit(emptyPreferences())
            } else {
                // Non-IO failures are rethrown to the collector.
                throw exception
            }
        }
    }

    private fun map(preferences: Preferences) = ReviewAppPreferences(
        canShowDialog = preferences[CAN_SHOW_DIALOG] ?: false,
        isDialogAlreadyShown = preferences[IS_DIALOG_ALREADY_SHOWN] ?: false,
    )

    private companion object {
        val CAN_SHOW_DIALOG = booleanPreferencesKey("can_show_dialog")
        val IS_DIALOG_ALREADY_SHOWN = booleanPreferencesKey("is_dialog_already_shown")
    }
}
