/*
 * Drives MainActivity through Host under Robolectric and checks the logged screens for expected
 * text. conf writes a WireGuard config into the app cache, with a default peer and address that
 * tests override to reach one error each. An assertion only needs every given string somewhere in
 * the log, in any order.
 */
package com.zalnovik.app

import com.zalnovik.stubs.Host
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val key = "yAnz5TF+lXXJte14tji3zlMNq+hd2rYUIgJBgB3fBmk="

    /**
     * An empty peer leaves the file with no [Peer] section, which imports but is refused at
     * connect.
     */
    private fun conf(name: String, peer: String = "[Peer]\nPublicKey = $key", address: String = "10.0.0.2") =
        File(app.cacheDir, name).apply { writeText("[Interface]\nPrivateKey = $key\nAddress = $address\nDNS = 1.1.1.1\n$peer") }

    private fun assertShows(screen: String, vararg texts: String) = texts.forEach { assertTrue(screen, screen.contains(it)) }

    @Test
    fun aUserImportsSelectsConnectsDisconnectsAndDeletes() = assertShows(Host().session(conf("home.conf")),
        "Import: Disconnected | Select a tunnel · backend 0.0.0-standin | Connect | home | Tunnel imported", "Select: Disconnected | Selected: home",
        "Connect: Connected to home | Traffic is protected", "Disconnect: Disconnected", 
        "Delete: Disconnected | Select a tunnel · backend 0.0.0-standin | Connect | No tunnels")

    @Test
    fun badFilesAndFailedConnectsShowWhy() {
        // Connecting with nothing imported must ask for a selection before any import happens.
        assertShows(Host().run { connect() + import(conf("bad.conf", "[Nope]")) }, "Select a tunnel first", "Not a valid WireGuard config")
        assertShows(Host().session(conf("nopeer.conf", "")), "This config has no peer")
        // This address is imported and selected normally and is expected to fail only at connect.
        assertShows(Host().session(conf("any.conf", address = "0.0.0.0")), "Could not connect: Bad address")
    }
}
