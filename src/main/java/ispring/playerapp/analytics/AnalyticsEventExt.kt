/*
 * Logs a parameterless "isp_meta_is_null" event through any IAnalyticsLogger.
 */
package ispring.playerapp.analytics

fun IAnalyticsLogger.logMetaIsNull() {
    log(AnalyticsEvent("isp_meta_is_null"))
}
