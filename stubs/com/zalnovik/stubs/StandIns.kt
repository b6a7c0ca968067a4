/*
 * Stand-ins under Robolectric for what the served WireGuard library takes from a phone: wg-go
 * (WgGo, Loader) and the VPN interface (Interface, a temp file); no packets move.
 */
package com.zalnovik.stubs

import android.content.Context
import android.net.VpnService
import android.os.ParcelFileDescriptor
import com.wireguard.android.backend.GoBackend
import com.wireguard.android.util.SharedLibraryLoader
import java.io.File
import java.net.InetAddress
import org.robolectric.annotation.*

/** wg-go: keeps each tunnel's interface descriptor under its handle until it is turned off. */
@Implements(GoBackend::class)
class WgGo {
    companion object {
        const val VERSION = "0.0.0-standin"
        private val tunFds = mutableListOf<Int?>()

        @JvmStatic @Implementation @Synchronized
        fun wgTurnOn(ifName: String, tunFd: Int, settings: String) = tunFds.size.also { tunFds += tunFd }

        @JvmStatic @Implementation @Synchronized
        fun wgTurnOff(handle: Int) = tunFds.set(handle, null)

        @JvmStatic @Implementation @Synchronized
        fun wgGetSocketV4(handle: Int) = tunFds[handle] ?: -1

        @JvmStatic @Implementation
        fun wgGetSocketV6(handle: Int) = wgGetSocketV4(handle)

        @JvmStatic @Implementation
        fun wgVersion() = VERSION
    }
}

@Implements(SharedLibraryLoader::class)
class Loader {
    companion object {
        @JvmStatic @Implementation
        fun loadSharedLibrary(context: Context, libName: String) = Unit
    }
}

@Implements(VpnService.Builder::class)
class Interface {
    @RealObject private lateinit var builder: VpnService.Builder

    @Implementation // Android's own address parser is missing here
    fun addDnsServer(address: String): VpnService.Builder = builder.addDnsServer(InetAddress.getByName(address))

    @Implementation
    fun establish() = object : ParcelFileDescriptor(open(File.createTempFile("tun", null), MODE_READ_WRITE)) {
        override fun detachFd() = fd // Android's own needs libcore internals
    }
}
