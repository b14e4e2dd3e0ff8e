/*
 * Signs out of both the session and the profile, then sends registration back to its first step,
 * zero.
 */
package com.example.ui

import androidx.compose.runtime.MutableState

import com.example.data.SessionManager
import com.example.security.UserProfileManager

suspend fun logoutAndResetRegistration(sessionManager: SessionManager, profileManager: UserProfileManager, registrationStep: MutableState<Int>) {
    sessionManager.logout()
    profileManager.logout()
    registrationStep.value = 0
}
