/*
 * Runs an encrypted cloud sync and reports the outcome to the user as a short toast.
 */
package com.example.ui.dialogs

import android.content.Context
import android.widget.Toast

import com.example.sync.CloudflareSyncManager

suspend fun runCloudSync(
    syncManager: CloudflareSyncManager,
    context: Context
) {
    val res = syncManager.performEncryptedCloudSync()
    // The toast text is the success value if there is one, else the failure's localized message,
    // else the fixed fallback.
    val message = res.getOrNull() ?: res.exceptionOrNull()?.localizedMessage ?: "Sync error"
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}
