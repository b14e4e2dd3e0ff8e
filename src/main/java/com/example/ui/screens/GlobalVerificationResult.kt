/*
 * Carries one completed verification's channel, identifier, token and optional display name.
 */
package com.example.ui.screens

data class GlobalVerificationResult(
    val channel: String,
    val identifier: String,
    val verificationToken: String,
    val displayName: String = ""
)
