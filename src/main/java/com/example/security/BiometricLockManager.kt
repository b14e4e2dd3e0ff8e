package com.example.security

import android.content.Context

/**
 * The app lock: the lock overlay and settings reach the profile's PIN, password and biometric
 * checks through it.
 */
class BiometricLockManager(context: Context) {
    val profileManager = UserProfileManager(context)
}
