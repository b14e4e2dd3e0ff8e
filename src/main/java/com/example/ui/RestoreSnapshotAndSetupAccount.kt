/*
 * Restores a local backup snapshot; when the restore reports success, creates an offline account
 * named Restored Vault, otherwise does nothing.
 */
package com.example.ui

import com.example.backup.AndroidBackupManager
import com.example.backup.LocalBackupSnapshot
import com.example.security.UserProfileManager

suspend fun restoreSnapshotAndSetupAccount(backupManager: AndroidBackupManager, snapshot: LocalBackupSnapshot, profileManager: UserProfileManager) {
    if (backupManager.restoreFromSnapshot(snapshot)) {
        profileManager.setupOfflineAccount("Restored Vault")
    }
}
