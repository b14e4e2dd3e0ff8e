/*
 * Restores a backup from the given URI and, only when that restore reports success, sets up an
 * offline account.
 */
package com.example.ui

import android.net.Uri

import com.example.backup.AndroidBackupManager
import com.example.security.UserProfileManager

suspend fun restoreBackupFromLauncherUri(backupManager: AndroidBackupManager, uri: Uri, profileManager: UserProfileManager) {
    if (backupManager.restoreBackupFromUri(uri)) {
        profileManager.setupOfflineAccount("Restored Vault")
    }
}
