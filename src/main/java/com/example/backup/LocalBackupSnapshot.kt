/*
 * Describes one backup file with its name, display date and size.
 */
package com.example.backup

import java.io.File

data class LocalBackupSnapshot(
    val fileName: String,
    val file: File,
    val formattedDate: String,
    val sizeBytes: Long
) {
    /**
     * Read from file on each access; not part of equals.
     */
    val filePath: String get() = file.path
}

