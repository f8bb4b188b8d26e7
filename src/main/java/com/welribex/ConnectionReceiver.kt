/*
 * Passes connectivity broadcasts on to a single listener kept in a companion field, reporting
 * whether the active network is connected. Nothing is reported while no listener is set, and
 * assigning a new listener replaces the old one.
 */
package com.welribex

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

class ConnectionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener!!.onNetworkConnectionChanged(isConnectedOrConnecting(context!!))
        }
    }

    private fun isConnectedOrConnecting(context: Context): Boolean {
        val connMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connMgr.activeNetworkInfo
        // A missing active network counts as disconnected.
        return activeNetwork != null && activeNetwork.isConnected
    }

    interface ConnectivityReceiverListener {
        fun onNetworkConnectionChanged(isConnected: Boolean)
    }
    companion object {
        var connectivityReceiverListener: ConnectivityReceiverListener? = null
    }
}
