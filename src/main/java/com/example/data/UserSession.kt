/*
 * Immutable snapshot of launch and login state, defaulting to a first-launch, logged-out user.
 */
package com.example.data

data class UserSession(
    val isFirstLaunch: Boolean = true,
    val isLoggedIn: Boolean = false,
    val userId: String = "",
    val username: String = ""
)
