/*
 * Holds one user's profile as an immutable value, with credentials, security questions, lock and
 * biometric flags, verification state and locale settings, defaulting to India, rupees and offline
 * mode, plus two flags derived from its fields.
 */
package com.example.security

/**
 * Every field has a default, so UserProfile() builds an empty profile and copy() replaces single
 * fields.
 */
data class UserProfile(
    val name: String = "",
    val username: String = "",
    val email: String = "",
    val mobile: String = "",
    val password: String = "",
    val quickPin: String = "",
    val passwordOrPin: String = "",
    val question1: String = "What was the name of your first pet?",
    val answer1: String = "",
    val question2: String = "What city were you born in?",
    val answer2: String = "",
    val question3: String = "What was the make of your first car?",
    val answer3: String = "",
    val isProfileSetupCompleted: Boolean = false,
    val isLoggedIn: Boolean = false,
    val isAppLockEnabled: Boolean = false,
    val isBiometricEnabled: Boolean = false,
    
    // Identity verification
    val isMobileVerified: Boolean = false,
    val simBindingId: String = "",
    val isEmailVerified: Boolean = false,
    val emailVerificationToken: String = "",
    val verificationIdentifierHash: String = "",
    val verificationChannel: String = "SIM",

    // Global Localization & Currency Settings
    val countryCode: String = "IN",
    val countryName: String = "India",
    val currencySymbol: String = "₹",
    val currencyCode: String = "INR",
    val deviceModel: String = "",
    val telemetryHardwareId: String = "",
    val accountMode: String = "OFFLINE"
) {
    /**
     * True only after setup while not logged in, e.g. setup true and logged in false gives true.
     */
    val isOfflineUser: Boolean
        get() = isProfileSetupCompleted && !isLoggedIn

    /**
     * Needs both mobile and email verified; verificationChannel is not consulted.
     */
    val isDualVerified: Boolean
        get() = isMobileVerified && isEmailVerified
}
