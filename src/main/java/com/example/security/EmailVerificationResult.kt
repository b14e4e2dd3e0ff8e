/*
 * Holds one OTP check outcome; verificationToken is empty on failure.
 */
package com.example.security

data class EmailVerificationResult(
    val isSuccess: Boolean,
    val email: String,
    val verificationToken: String,
    val message: String = ""
)
