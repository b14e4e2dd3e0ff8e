/*
 * Signs out through the profile manager alone, without touching any session manager.
 */
package com.example.ui

import com.example.security.UserProfileManager

fun logoutProfile(profileManager: UserProfileManager) {
    profileManager.logout()
}
