package com.example.ui

import com.example.data.SessionManager
import com.example.security.UserProfileManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

suspend fun CoroutineScope.handleFirstLaunch(sessionManager: SessionManager, profileManager: UserProfileManager, viewModel: MainViewModel) {
    sessionManager.setFirstLaunchCompleted()
    // Save the session under the verification hash, or the e-mail when there is none
    val identHash = profileManager.userProfile.verificationIdentifierHash
    val profileId = if (identHash.isBlank()) profileManager.userProfile.email else identHash
    sessionManager.saveLoginSession(profileId, profileManager.userProfile.name)
    // The sync runs in the receiver scope, so this function returns without waiting; its failures
    // surface in that scope.
    launch {
        runEncryptedCloudSync(viewModel)
    }
}
