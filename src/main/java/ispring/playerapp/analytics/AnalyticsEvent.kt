/*
 * Holds a named analytics event with an optional Bundle of parameters. It also offers factories
 * for an exception event and for filling the Bundle inline.
 */
package ispring.playerapp.analytics

import android.os.Bundle

class AnalyticsEvent(private val name: String, private val data: Bundle? = null) {

    fun getName(): String = name

    fun getData(): Bundle? = data

    companion object {
        const val MAX_EVENT_TYPE_SIZE = 40L
        const val MIN_EVENT_TYPE_SIZE = 1L

        fun from(ex: Exception): AnalyticsEvent {
            val bundle = Bundle()
            // Records ex.toString(), which is the class name plus the message, not the stack
            // trace.
            bundle.putString("exception_type", ex.toString())
            return AnalyticsEvent("unexpected_exception", bundle)
        }

        inline fun withName(name: String, dataBuilder: Bundle.() -> Unit): AnalyticsEvent {
            return AnalyticsEvent(name, Bundle().apply { dataBuilder() })
        }
    }
}
