package review.app.impl.domain.preferences

import android.content.Context
import timber.log.Timber

/**
 * Reads the "days_to_ask" value kept in the "app_rater" preferences and
 * treats [DAY_TO_RE_ASK_LEGACY_VALUE] there as an already shown dialog.
 */
internal class LegacyPreferencesStore(private val context: Context) {
    fun isAlreadyShown(): Boolean {
        val sharedPrefs = context.getSharedPreferences("app_rater", Context.MODE_PRIVATE)
        val daysToAsk = sharedPrefs.getInt("days_to_ask", DEFAULT_VALUE)

        Timber.tag("checkNeedToOpenDialog").d("days_to_ask = $daysToAsk")

        // A missing key reads as 0, so only a stored 60 counts as already shown.
        return daysToAsk == DAY_TO_RE_ASK_LEGACY_VALUE
    }

    companion object {
        private const val DEFAULT_VALUE = 0
        private const val DAY_TO_RE_ASK_LEGACY_VALUE = 60
    }
}
