/*
 * Pairs the name shown to the user with the sanitized file stem and its file.
 */
package com.zalnovik.app

import java.io.File

class StoredTunnel(
    val displayName: String,
    val tunnelName: String,
    val file: File
)
