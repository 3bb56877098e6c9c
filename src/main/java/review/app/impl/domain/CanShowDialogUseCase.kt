/*
 * Saves true as the allow flag in a GlobalScope coroutine, so invoke returns before the write
 * finishes and any failure goes unseen here.
 */
package review.app.impl.domain

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import review.app.api.ICanShowReviewAppDialogUseCase
import review.app.impl.domain.preferences.IPreferenceStore

internal class CanShowDialogUseCase(private val preferenceStore: IPreferenceStore) : ICanShowReviewAppDialogUseCase {
    override operator fun invoke() {
        GlobalScope.launch {
            preferenceStore.save(true)
        }
    }

}
