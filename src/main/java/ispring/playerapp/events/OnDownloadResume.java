/*
 * Event type with no fields; only its type carries the signal.
 */
package ispring.playerapp.events;

public class OnDownloadResume {
}
