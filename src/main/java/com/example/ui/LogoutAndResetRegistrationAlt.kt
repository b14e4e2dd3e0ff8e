package com.example.ui

import androidx.compose.runtime.MutableState

import com.example.data.SessionManager
import com.example.security.UserProfileManager

suspend fun logoutAndResetRegistrationAlt(sessionManager: SessionManager, profileManager: UserProfileManager, registrationStep: MutableState<Int>) {
    sessionManager.logout()
    profileManager.logout()
    // Same order as the other variant: both logouts first, then step 0.
    registrationStep.value = 0
}
