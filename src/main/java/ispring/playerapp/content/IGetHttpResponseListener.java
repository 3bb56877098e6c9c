/*
 * Single callback that delivers an HTTP response status code.
 */
package ispring.playerapp.content;

public interface IGetHttpResponseListener {
    void onResult(int responseCode);
}
