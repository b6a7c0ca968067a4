/*
 * Supplies the WireGuard backend a fixed-name Tunnel and records each state it reports.
 */
package com.zalnovik.app

import com.wireguard.android.backend.Tunnel

/** A [Tunnel] whose name never changes and whose state we track ourselves. */
class ZalnovikTunnel(private val tunnelName: String) : Tunnel {

    /**
     * Volatile so writes from onStateChange are visible to readers on other threads.
     */
    @Volatile
    var state: Tunnel.State = Tunnel.State.DOWN
        private set

    override fun getName(): String = tunnelName

    override fun onStateChange(newState: Tunnel.State) {
        state = newState
    }
}
