/*
 * Collects stored review preferences on GlobalScope and decides for each snapshot whether to ask
 * for a review. It saves the shown flags before calling the callback on the main thread. The job
 * that init keeps is what dismiss and the already-shown check cancel.
 */
package review.app.impl.domain.preferences

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Handle new prefs, and call Ask review dialog.
 * Keeps the collecting job so that [dismiss] can cancel it.
 */
internal class PreferenceHandler(
    private val preferenceStore: IPreferenceStore,
    private val legacyPreferencesStore: LegacyPreferencesStore
) {

    private var mPreferenceJob: Job? = null

    fun init(onAskReviewApp: () -> Unit) {
        mPreferenceJob = preferenceStore.preferencesFlow
            .onEach { preferences -> checkNeedToOpenDialog(preferences, onAskReviewApp) }
            .launchIn(GlobalScope)
    }

    fun dismiss() {
        mPreferenceJob?.cancel()
    }

    private suspend fun checkNeedToOpenDialog(
        preferences: ReviewAppPreferences,
        onAskReviewApp: () -> Unit
    ) {
        Timber.tag("PreferenceHandler").d("checkNeedToOpenDialog $preferences")

        // A false allow flag returns without cancelling, so collection keeps waiting for a later
        // true.
        if (!preferences.canShowDialog || legacyPreferencesStore.isAlreadyShown()) {
            return
        }

        // Allowed again after a show: collection stops for good.
        if (preferences.isDialogAlreadyShown) {
            mPreferenceJob?.cancel()
            return
        }

        savePreferences(canShowDialog = false, isDialogAlreadyShown = true)

        // GlobalScope collects off the main thread, so the UI callback switches to Main.
        withContext(Dispatchers.Main) {
            onAskReviewApp()
        }
    }

    private suspend fun savePreferences(canShowDialog: Boolean, isDialogAlreadyShown: Boolean) {
        preferenceStore.save(ReviewAppPreferences(canShowDialog, isDialogAlreadyShown))
    }
}
