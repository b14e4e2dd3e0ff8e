/*
 * Restores encrypted cloud data and shows the outcome as a long toast.
 */
package com.example.ui.dialogs

import android.content.Context
import android.widget.Toast

import com.example.sync.CloudflareSyncManager

suspend fun runCloudRestore(
    syncManager: CloudflareSyncManager,
    context: Context
) {
    val res = syncManager.restoreEncryptedCloudSync()
    // The toast text is the success value if present, else the failure's localized message, else
    // the fixed fallback.
    val message = res.getOrNull() ?: res.exceptionOrNull()?.localizedMessage ?: "Restore error"
    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
}
