package ispring.playerapp.js;

import ispring.playerapp.tincan.TincanRequest;

/**
 * Carries out the commands that CommandUrlHandler reads from command URLs.
 */
public interface ICommandProcessor {

    void openUrl(String url);

    void sendTincanRequest(String requestId, TincanRequest request);
}
