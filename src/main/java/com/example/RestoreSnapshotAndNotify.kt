package com.example

import com.example.backup.AndroidBackupManager
import com.example.backup.LocalBackupSnapshot
import com.example.security.UserProfileManager
import com.example.ui.MainViewModel

private suspend fun restoreSnapshotAndNotify(
    backupManager: AndroidBackupManager,
    snapshot: LocalBackupSnapshot,
    userProfileManager: UserProfileManager,
    viewModel: MainViewModel
) {
    // Unlike the URI restore, this sets up the offline account after every successful restore,
    // even when a profile already exists.
    val result = backupManager.restoreFromSnapshot(snapshot)
    if (result) {
        userProfileManager.setupOfflineAccount("Restored Vault")
        viewModel.notifyUser("Restored all dues and notes from device backup!")
    } else {
        viewModel.notifyUser("Failed to restore backup snapshot.")
    }
}
