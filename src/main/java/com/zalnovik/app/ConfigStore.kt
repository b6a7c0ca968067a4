/*
 * Keeps each tunnel config as a .conf file in a tunnels folder under the app's files directory.
 * save derives a short unique file stem from the display name and writes a one-line header with
 * that name before the raw config. list scans the folder and reads each name back from that
 * header, falling back to the stem. read and delete work through the file held by a StoredTunnel
 * from list or save.
 */
package com.zalnovik.app

import android.content.Context
import java.io.File

/**
 * Profiles are kept inside the app's private storage as .conf files.
 * The filename (without .conf) is a sanitized tunnel name.
 *
 * The original display name is preserved in a comment header on the first line,
 * since the sanitized filename may lose characters.
 */
class ConfigStore(context: Context) {

    private val dir: File = File(context.filesDir, "tunnels").apply { mkdirs() }

    fun list(): List<StoredTunnel> {
        // Returns an empty list when listFiles gives null, and sorts by lowercased filename so
        // letter case does not change the order.
        return dir.listFiles { f -> f.isFile && f.name.endsWith(NAME_SUFFIX) }
            ?.sortedBy { it.name.lowercase() }
            ?.map { file ->
                val tunnelName = file.name.removeSuffix(NAME_SUFFIX)
                StoredTunnel(readDisplayName(file, tunnelName), tunnelName, file)
            }
            ?: emptyList()
    }

    /**
     * Write [raw] to a new uniquely-named file, preceded by the display-name
     * header, and return its handle.
     */
    fun save(displayName: String, raw: String): StoredTunnel {
        val tunnelName = uniqueTunnelName(displayName)
        val file = File(dir, tunnelName + NAME_SUFFIX)
        // Newlines become spaces so the header stays on the first line, the only line
        // readDisplayName reads; read later returns this header along with the config.
        file.writeText(HEADER_PREFIX + displayName.replace('\n', ' ') + "\n" + raw)
        return StoredTunnel(displayName, tunnelName, file)
    }

    fun read(tunnel: StoredTunnel): String = tunnel.file.readText()

    fun delete(tunnel: StoredTunnel): Boolean = tunnel.file.delete()

    private fun readDisplayName(file: File, fallback: String): String {
        return try {
            val first = file.bufferedReader().use { it.readLine() } ?: ""
            if (first.startsWith(HEADER_PREFIX)) {
                val name = first.removePrefix(HEADER_PREFIX).trim()
                if (name.isNotBlank()) name else fallback
            } else fallback
        } catch (e: Exception) {
            fallback
        }
    }

    private fun uniqueTunnelName(displayName: String): String {
        // Example: "My Home VPN!" keeps only the allowed characters, giving "MyHomeVPN"; anything
        // longer than 15 characters is cut to 15.
        val sanitized = displayName
            .filter { it in 'a'..'z' || it in 'A'..'Z' || it in '0'..'9' || it in "_=+.-" }
            .take(MAX_NAME)
            .ifBlank { "tunnel" }
        var name = sanitized
        var n = 2
        while (File(dir, name + NAME_SUFFIX).exists()) {
            val suffix = "-$n"
            // The stem is shortened so stem plus suffix stays within 15 characters: a 15-character
            // stem with "-2" keeps 13.
            name = sanitized.take(MAX_NAME - suffix.length) + suffix
            n++
            if (n > 999) break // give up on exhaustion; caller sees overwrite
        }
        return name
    }

    companion object {
        private const val NAME_SUFFIX = ".conf"
        private const val HEADER_PREFIX = "# AC TUNNEL: "
        private const val MAX_NAME = 15
    }
}
