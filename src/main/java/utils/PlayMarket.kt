package utils

import android.content.Intent
import android.net.Uri
import com.ispringsolutions.mplayer.R

/**
 * The application id is the package of the app's R class.
 */
private val APP_ID = R::class.java.name.substringBeforeLast('.')

/**
 * The app's store listing: in the store app first, then on the web.
 */
val APP_GOOGLE_PLAY_MARKET_INTENTS: List<Intent>
    get() = listOf(
        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$APP_ID")),
        Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$APP_ID"))
    )
