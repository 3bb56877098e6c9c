/*
 * Tries each market intent in list order and stops at the first one that starts; if none starts,
 * it does nothing.
 */
package review.app.impl.domain

import android.content.Context
import utils.APP_GOOGLE_PLAY_MARKET_INTENTS
import utils.ui.tryStartActivity

internal class OpenPlayMarketUseCase {
    operator fun invoke(context: Context) {
        APP_GOOGLE_PLAY_MARKET_INTENTS.forEach { intent ->
            if (context.tryStartActivity(intent)) {
                return
            }
        }
    }
}
