/*
 * Saves a login session keyed by the verification hash, or by the e-mail when that hash is empty
 * or whitespace.
 */
package com.example.ui

import com.example.data.SessionManager
import com.example.security.UserProfile

suspend fun saveProfileLoginSession(userProfile: UserProfile, sessionManager: SessionManager) {
    val identHash = userProfile.verificationIdentifierHash
    val profileId = if (identHash.isBlank()) userProfile.email else identHash
    sessionManager.saveLoginSession(profileId, userProfile.name)
}
