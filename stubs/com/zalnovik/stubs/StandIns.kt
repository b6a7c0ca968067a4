/*
 * Stand-ins under Robolectric for what the WireGuard library takes from a phone: wg-go (WgGo, Loader)
 * and the VPN interface (Interface). Host plays the launcher, file picker, VPN consent and the system
 * starting GoBackend's VpnService; Launch is the start.
 */
package com.zalnovik.stubs

import android.app.Activity.*
import android.content.*
import android.net.*
import android.os.*
import android.widget.*
import com.wireguard.android.backend.GoBackend
import com.wireguard.android.util.SharedLibraryLoader
import com.zalnovik.app.*
import java.io.File
import java.net.InetAddress
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadows.*

/** wg-go: each handle keeps its tunnel's descriptor until turned off. */
@Implements(GoBackend::class)
class WgGo {
    companion object {
        const val VERSION = "0.0.0-standin"
        private val tunFds = mutableListOf<Int?>()

        /**
         * Ignores the interface name and settings and returns the next list index as the handle,
         * unlike wg-go, which brings up a device from those settings.
         */
        @JvmStatic @Implementation
        fun wgTurnOn(ifName: String, tunFd: Int, settings: String) = tunFds.size.also { tunFds += tunFd }

        @JvmStatic @Implementation
        fun wgTurnOff(handle: Int) = tunFds.set(handle, null)

        /**
         * Returns the stored tun descriptor, where wg-go returns the tunnel's own UDP socket for
         * VpnService.protect.
         */
        @JvmStatic @Implementation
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
        /**
         * Loads nothing, unlike the library, which loads the named native library.
         */
        @JvmStatic @Implementation
        fun loadSharedLibrary(context: Context, libName: String) = Unit
    }
}

@Implements(VpnService.Builder::class)
class Interface {
    @RealObject private lateinit var builder: VpnService.Builder

    @Implementation // Android's own address parser is missing here
    fun addDnsServer(address: String): VpnService.Builder = builder.addDnsServer(InetAddress.getByName(address))

    /**
     * Returns a descriptor over a temporary file, where Android returns the TUN interface it
     * creates.
     */
    @Implementation
    fun establish() = object : ParcelFileDescriptor(open(File.createTempFile("tun", null), MODE_READ_WRITE)) {
        override fun detachFd() = fd // Android's own needs libcore internals
    }
}

class Host {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val list = activity.findViewById<ListView>(R.id.tunnel_list)!!
    private val log = StringBuilder("Start: " + screen())

    fun session(file: File): String {
        import(file)
        if (list.count == 0) return "$log"
        act("Select") { list.performItemClick(null, 0, 0) }
        connect()
        if (TunnelController.isUp()) connect()
        act("Long press") { list.onItemLongClickListener.onItemLongClick(list, null, 0, 0) }
        act("Delete") { ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        return "$log"
    }

    fun import(file: File) = act("Import") { text(R.id.import_button).performClick(); answer(RESULT_OK, Intent().setData(Uri.fromFile(file))) }

    fun connect() = act(text(R.id.connect_button).text) {
        text(R.id.connect_button).performClick()
        ShadowVpnService.setPrepareResult(null)
        answer(RESULT_OK, null)
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id)!!

    private fun answer(result: Int, data: Intent?) =
        shadowOf(activity).nextStartedActivityForResult?.let { shadowOf(activity).receiveResult(it.intent, result, data) }

    /** Does [action], then idles until the screen changes, starting the VpnService when asked. */
    private fun act(step: CharSequence, action: () -> Unit): String {
        ShadowToast.reset()
        val before = screen()
        action()
        for (i in 1..500) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(activity.application).nextStartedService?.let { Robolectric.buildService(GoBackend.VpnService::class.java, it).create() }
            if (screen() != before) break
            Thread.sleep(20)
        }
        return screen().also { log.append("$step: $it") }
    }

    private fun screen() = (listOf(R.id.status_text, R.id.status_detail, R.id.connect_button, R.id.empty_text).map { text(it) }
        .filter { it.isShown }.map { it.text } + (0 until list.count).map { list.adapter.getItem(it) } + ShadowToast.getTextOfLatestToast() +
        ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }?.let { shadowOf(it).message }).filterNotNull().joinToString(" | ", postfix = "\n")
}

@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun run() = print(System.getProperty("conf")?.let { Host().session(File(it)) }.orEmpty())
}
