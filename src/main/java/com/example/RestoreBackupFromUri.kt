package com.example

import android.net.Uri
import com.example.backup.AndroidBackupManager
import com.example.security.UserProfile
import com.example.security.UserProfileManager
import com.example.ui.MainViewModel

private suspend fun restoreBackupFromUri(
    backupManager: AndroidBackupManager,
    uri: Uri,
    viewModel: MainViewModel,
    userProfile: UserProfile,
    userProfileManager: UserProfileManager
) {
    // The user is notified before the offline account is set up, and an existing profile is left
    // unchanged.
    val success = backupManager.restoreBackupFromUri(uri)
    if (success) {
        viewModel.notifyUser("Restored all dues and notes successfully from backup!")
        // Set up an offline profile automatically if not set up yet
        if (!userProfile.isProfileSetupCompleted) {
            userProfileManager.setupOfflineAccount("Restored Vault", "", false, false)
        }
    } else {
        // A failed restore leaves the profile untouched.
        viewModel.notifyUser("Could not restore backup file. Please verify content.")
    }
}
