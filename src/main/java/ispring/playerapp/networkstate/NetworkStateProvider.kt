/*
 * Publishes whether a network is available as a stream that replays its latest value, and listens
 * for system connectivity changes only while something is subscribed. Subscribe and unsubscribe
 * hooks keep a subscriber count. The first subscription registers a listener and the last
 * unsubscription removes it. Every system event re-queries availability and pushes the result into
 * the subject, whichever listener delivered it, so the same value can be emitted twice in a row.
 */
package ispring.playerapp.networkstate

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.os.Build

import rx.Observable
import rx.subjects.BehaviorSubject

import utils.NetUtils

class NetworkStateProvider(private val applicationContext: Context) {
    
    /**
     * Seeded with the state at construction, so a subscriber gets a value at once, before any
     * system event arrives.
     */
    private val mConnectionTypeObservable = BehaviorSubject.create(getConnectionType())

    // region Public methods
    
    fun getConnectionTypeObservable(): Observable<ConnectionType> {
        return mConnectionTypeObservable.asObservable()
                .doOnSubscribe {
                    // Tracking the count in these hooks ties listener registration to
                    // subscriptions. For example, subscriptions A and B raise the count to 1 and
                    // then 2, and registration happens only for A. Unsubscribing both brings it
                    // back to 0, which unregisters.
                    if (mSubscribersCount == 0) {
                        startNetworkObserving()
                    }
                    mSubscribersCount++
                }
                .doOnUnsubscribe {
                    mSubscribersCount--
                    if (mSubscribersCount == 0) {
                        stopNetworkObserving()
                    }
                }
    }
    
    // endregion
    
    
    // region Private fields
    
    private val mNetworkReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            updateConnectionType()
        }
    }
    
    private val mNetworkCallback: ConnectivityManager.NetworkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            updateConnectionType()
        }
        
        override fun onLost(network: Network) {
            updateConnectionType()
        }
    }
    
    private var mSubscribersCount = 0
    
    // endregion
    
    
    // region Private methods
    
    private fun updateConnectionType() {
        mConnectionTypeObservable.onNext(getConnectionType())
    }
    
    private fun getConnectionType(): ConnectionType {
        return if (NetUtils.isNetworkAvailable(applicationContext)) ConnectionType.ONLINE else ConnectionType.OFFLINE
    }
    
    private fun startNetworkObserving() {
        // Lollipop and later use a callback with an unrestricted request. Older releases rely on
        // the connectivity-change broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            connectivityManager?.registerNetworkCallback(NetworkRequest.Builder().build(), mNetworkCallback)
        }
        else {
            val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            applicationContext.registerReceiver(mNetworkReceiver, filter)
        }
    }
    
    private fun stopNetworkObserving() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // With no connectivity service, start registered nothing, so there is nothing to
            // remove.
            val connectivityManager = this.connectivityManager ?: return
            connectivityManager.unregisterNetworkCallback(mNetworkCallback)
        }
        else {
            applicationContext.unregisterReceiver(mNetworkReceiver)
        }
    }
    
    private val connectivityManager: ConnectivityManager?
        get() = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    
    // endregion
    
}
