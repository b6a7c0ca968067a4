/* The app's one screen: status, connect button, stored tunnels and import. */
package com.zalnovik.app

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.VpnService
import android.os.Bundle
import android.provider.OpenableColumns
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

/**
 * Holds one config list and one selection; each tap, import, delete and connect result ends in
 * refresh or refreshList so the status, list and button text match the store and TunnelController.
 */
class MainActivity : Activity() {

    /**
     * Created in onCreate before any listener can fire; every save, read, list and delete goes
     * through it.
     */
    private lateinit var store: ConfigStore
    private lateinit var list: ListView
    /**
     * Snapshot from store.list, replaced only by refreshList; list positions index straight into
     * it, so the adapter must be rebuilt whenever it changes.
     */
    private var tunnels = listOf<StoredTunnel>()
    /**
     * Kept across refreshList by tunnelName, so it becomes null once its tunnel is deleted or no
     * longer listed.
     */
    private var selected: StoredTunnel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        store = ConfigStore(this)
        list = findViewById(R.id.tunnel_list)!!
        list.emptyView = findViewById(R.id.empty_text)
        // A tap only records the choice and redraws the status; connecting waits for the connect
        // button.
        list.setOnItemClickListener { _, _, position, _ -> selected = tunnels[position]; refresh() }
        list.setOnItemLongClickListener { _, _, position, _ ->
            val tunnel = tunnels[position]
            AlertDialog.Builder(this).setTitle(R.string.delete_title)
                .setMessage(getString(R.string.delete_message, tunnel.displayName))
                .setPositiveButton(R.string.delete) { _, _ -> store.delete(tunnel); refreshList() }
                .setNegativeButton(R.string.cancel, null).show()
            // Returning true consumes the long press, so the row is not also handled as a tap.
            true
        }
        view(R.id.import_button).setOnClickListener {
            val pick = Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
            // If no activity can handle the picker intent, the exception is caught and reported as
            // a toast.
            runCatching { startActivityForResult(pick, REQUEST_IMPORT) }.onFailure { toast(R.string.no_file_picker) }
        }
        view(R.id.connect_button).setOnClickListener {
            // prepare gives null once VPN consent is granted, else an intent asking for it; it is
            // called on every press, even when disconnecting.
            val consent = VpnService.prepare(this)
            // Order matters: a running tunnel is always taken down first whatever is selected, and
            // consent is asked for only when there is a selection to connect.
            when {
                TunnelController.isUp() -> inBackground(R.string.error_disconnect) { TunnelController.disconnect(this) }
                selected == null -> toast(R.string.no_tunnel_selected)
                consent != null -> startActivityForResult(consent, REQUEST_VPN)
                else -> connectSelected()
            }
        }
        refreshList()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val uri = data?.data
        // The consent answer carries no data, so it is handled before the uri check; on RESULT_OK
        // connectSelected uses the stored selection.
        if (requestCode == REQUEST_VPN) return if (resultCode == RESULT_OK) connectSelected() else toast(R.string.vpn_permission_denied)
        if (resultCode != RESULT_OK || uri == null) return
        // Reads at most one byte over the limit, enough to tell a 65537-byte file from a
        // 65536-byte one without loading a huge file.
        val bytes = runCatching { contentResolver.openInputStream(uri)!!.use { it.readNBytes(MAX_CONFIG_BYTES + 1) } }
            .getOrElse { return toast(R.string.error_open_file) }
        // Kotlin's String(ByteArray) decodes as UTF-8.
        val raw = String(bytes)
        // Prefers the provider's display name, then the uri's last path segment, then an empty
        // name.
        val name = contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null } ?: uri.lastPathSegment.orEmpty()
        // The checks stop at the first failure, so an oversized file is never parsed and a file is
        // saved only after it parses; a 70000-byte file reads as 65537 bytes and shows
        // error_too_large.
        toast(when {
            bytes.size > MAX_CONFIG_BYTES -> R.string.error_too_large
            runCatching { TunnelController.parse(raw) }.isFailure -> R.string.error_bad_config
            // One trailing .conf is dropped: home.conf is stored as home.
            runCatching { store.save(name.removeSuffix(".conf"), raw) }.isFailure -> R.string.error_import
            else -> R.string.import_ok
        })
        refreshList()
    }

    private fun connectSelected() {
        // The stored file is reread and reparsed on each connect, so a bad or missing file becomes
        // an error dialog.
        val tunnel = selected ?: return
        val config = runCatching { TunnelController.parse(store.read(tunnel)) }
            .getOrElse { return showError(R.string.error_connect, it) }
        // A config without peers is refused before any background work starts.
        if (config.peers.isEmpty()) return toast(R.string.error_no_peer)
        inBackground(R.string.error_connect) { TunnelController.connect(this, tunnel.tunnelName, config) }
    }

    /**
     * Runs work on a new thread, then on the UI thread always redraws the status and turns any
     * exception into a dialog.
     */
    private fun inBackground(errorRes: Int, work: () -> Unit) = Thread {
        val error = runCatching(work).exceptionOrNull()
        runOnUiThread {
            refresh()
            if (error != null) showError(errorRes, error)
        }
    }.start()

    private fun showError(messageRes: Int, error: Throwable) {
        // A Throwable without a message still gets a readable reason.
        val reason = error.message ?: getString(R.string.error_reason_unknown)
        AlertDialog.Builder(this).setTitle(R.string.error_title).setMessage(getString(messageRes, reason))
            .setPositiveButton(R.string.ok, null).show()
    }

    private fun refreshList() {
        tunnels = store.list()
        selected = tunnels.firstOrNull { it.tunnelName == selected?.tunnelName }
        list.adapter = ArrayAdapter(this, R.layout.item_tunnel, R.id.tunnel_name, tunnels.map { it.displayName })
        // With no selection no row is checked.
        selected?.let { list.setItemChecked(tunnels.indexOf(it), true) }
        refresh()
    }

    private fun refresh() {
        // A null backend version shows as ?.
        val version = TunnelController.backendVersion(this) ?: "?"
        val up = TunnelController.isUp()
        val name = selected?.displayName
        // While up, the text names the running tunnel from TunnelController, which may differ from
        // the current selection.
        view(R.id.status_text).text =
            if (up) getString(R.string.status_connected, TunnelController.currentName()) else getString(R.string.status_disconnected)
        view(R.id.status_detail).text = when {
            up -> getString(R.string.status_detail_up, version)
            name != null -> getString(R.string.status_detail_selected, name, version)
            else -> getString(R.string.status_detail_idle, version)
        }
        view(R.id.connect_button).setText(if (up) R.string.btn_disconnect else R.string.btn_connect)
    }

    /**
     * Buttons are TextViews too, so this also serves the import and connect buttons.
     */
    private fun view(id: Int): TextView = findViewById(id)!!

    private fun toast(message: Int) = Toast.makeText(this, message, Toast.LENGTH_LONG).show()

    companion object {
        private const val REQUEST_IMPORT = 1
        private const val REQUEST_VPN = 2
        // Largest accepted config in bytes; see the bounded read in onActivityResult.
        private const val MAX_CONFIG_BYTES = 65536
    }
}
