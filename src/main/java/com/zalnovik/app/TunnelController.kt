/*
 * Keeps one lazily built GoBackend and the tunnel it last brought up, shared across threads
 * through volatile fields. connect asks the backend for UP and records the tunnel only when UP
 * comes back; disconnect brings the recorded tunnel down. isUp and currentName read that record
 * without creating the backend.
 */
package com.zalnovik.app

import android.content.Context
import com.wireguard.android.backend.Backend
import com.wireguard.android.backend.GoBackend
import com.wireguard.android.backend.Tunnel
import com.wireguard.config.Config
import java.io.BufferedReader
import java.io.StringReader

/**
 * Owns the single GoBackend instance and the one tunnel the app manages.
 */
object TunnelController {

    @Volatile private var backend: Backend? = null
    @Volatile private var tunnel: ZalnovikTunnel? = null

    /**
     * Double-checked locking: the unlocked read is the fast path, and the second read inside the
     * lock keeps two threads from each building a GoBackend.
     */
    private fun ensureBackend(context: Context): Backend {
        backend?.let { return it }
        synchronized(this) {
            backend?.let { return it }
            val b = GoBackend(context.applicationContext)
            backend = b
            return b
        }
    }

    /** Parse a full quick-config string. Throws on invalid config. */
    fun parse(raw: String): Config = Config.parse(BufferedReader(StringReader(raw)))

    fun isUp(): Boolean {
        val t = tunnel ?: return false
        val b = backend ?: return false
        return try {
            b.getState(t) == Tunnel.State.UP
        } catch (e: Exception) {
            false
        }
    }

    fun currentName(): String? = tunnel?.name

    /** Version string of the backend, or null if it cannot be obtained. */
    fun backendVersion(context: Context): String? = try {
        ensureBackend(context).getVersion()
    } catch (e: Exception) {
        null
    }

    @Synchronized
    fun connect(context: Context, tunnelName: String, config: Config) {
        val b = ensureBackend(context)
        val t = ZalnovikTunnel(tunnelName)
        val state = b.setState(t, Tunnel.State.UP, config)
        // If the backend reports any other state, check throws and the previously recorded tunnel
        // stays in place.
        check(state == Tunnel.State.UP) { "backend returned $state" }
        tunnel = t
    }

    @Synchronized
    fun disconnect(context: Context) {
        val t = tunnel ?: return
        val b = ensureBackend(context)
        try {
            b.setState(t, Tunnel.State.DOWN, null)
        } finally {
            tunnel = null
        }
    }
}
