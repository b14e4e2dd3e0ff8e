package com.example.data

/**
 * The offline vault profile a local backup carries, restored through
 * UserProfileManager.restoreProfileState.
 */
data class Profile(
    val vaultName: String = "Restored Vault",
    val vaultPin: String = "",
    val isPinEnabled: Boolean = false,
    val isBiometricEnabled: Boolean = false,
    val countryCode: String = "IN",
    val countryName: String = "India",
    val currencySymbol: String = "₹",
    val currencyCode: String = "INR",
    val isProfileSetupCompleted: Boolean = true,
    val isSmsForwardingEnabled: Boolean = false,
    val dailySpendingLimit: Double = 0.0
)
