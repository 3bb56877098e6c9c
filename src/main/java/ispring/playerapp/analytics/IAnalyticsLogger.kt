/*
 * Keeps the reporting of errors separate from the reporting of named analytics events.
 */
package ispring.playerapp.analytics

interface IAnalyticsLogger {
    fun log(throwable: Throwable)
    fun log(event: AnalyticsEvent)
}
