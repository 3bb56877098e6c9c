/*
 * Connectivity state: ONLINE when a network is available, otherwise OFFLINE.
 */
package ispring.playerapp.networkstate

enum class ConnectionType {
    ONLINE,
    OFFLINE
}
