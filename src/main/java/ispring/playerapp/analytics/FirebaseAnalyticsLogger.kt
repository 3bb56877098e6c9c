/*
 * Sends throwables to Firebase Crashlytics as non-fatal reports. Sends events to Firebase
 * Analytics under their name, with their Bundle as the parameters.
 */
package ispring.playerapp.analytics

import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase

class FirebaseAnalyticsLogger : IAnalyticsLogger {
    private val mCrashlytics = Firebase.crashlytics
    private val mAnalytics = Firebase.analytics

    override fun log(throwable: Throwable) {
        mCrashlytics.recordException(throwable)
    }

    override fun log(event: AnalyticsEvent) {
        mAnalytics.logEvent(event.getName(), event.getData())
    }
}
