/*
 * Sends stored offline requests whenever the network becomes available. start subscribes to
 * connectivity changes and filters out repeated values. On each switch to ONLINE it launches one
 * background send loop, unless an earlier loop is still active.
 */
package ispring.playerapp.tincan

import ispring.playerapp.networkstate.ConnectionType
import ispring.playerapp.networkstate.NetworkStateProvider

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import rx.Subscription

class OfflineTinkanRequestAutoSender(private val networkStateProvider: NetworkStateProvider, private val tincanSender: ITincanSender, private val tincanStorage: ITincanStorage) {
    
    
    // region Public methods
    
    fun start() {
        mSubscription = networkStateProvider.getConnectionTypeObservable()
            .distinctUntilChanged()
            .subscribe { connectionType ->
                if (connectionType == ConnectionType.ONLINE) {
                    if (mSendRequestJob?.isActive != true) {
                        sendRequests()
                    }
                }
            }
    }
    
    // endregion
    
    
    // region Private fields
    
    private var mSendRequestJob: Job? = null
    private var mSubscription: Subscription? = null
    
    // endregion
    
    
    // region Private methods
    
    private fun sendRequests() {
        mSendRequestJob = GlobalScope.launch {
            var request: TincanRequest? = null
            var sendResult: ITincanSender.SendRequestResult? = null
            // Takes and sends stored requests one at a time. The loop ends when storage returns
            // null or a send reports that the request was postponed again, which leaves the rest
            // for the next ONLINE transition.
            do {
                request = tincanStorage.getNextStoredRequest()
                if (request != null) {
                    sendResult = tincanSender.sendPostponedRequest(request)
                }
            }
            while (request != null && sendResult?.status() != ITincanSender.SendRequestResult.SendRequestStatus.REQUEST_WAS_POSTPONED)
            // Clearing the job lets the next ONLINE event start a new loop.
            mSendRequestJob = null
        }
    }
    
    // endregion
    
}
