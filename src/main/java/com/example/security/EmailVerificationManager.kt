/*
 * Issues six-digit one-time codes by email and checks them against one pending email, code and
 * issue time held in this object. dispatchEmailOtp must run first: it normalizes the address,
 * generates a code, overwrites the pending state, then sends the code through a manager built from
 * the context, or only reports progress when no context is given. verifyOtp then compares a
 * normalized entry against that state in a fixed order: email, then age, then code.
 */
package com.example.security

import android.content.Context
import android.util.Patterns
import kotlinx.coroutines.delay

object EmailVerificationManager {
    /**
     * These values are shared by every caller, and each dispatch replaces them, so only the latest
     * code can verify.
     */
    private var pendingOtp: String = ""
    private var pendingEmail: String = ""
    private var otpGeneratedAt: Long = 0

    /**
     * Generates a secure 6-digit OTP code.
     */
    fun generateOtpCode(): String {
        val random = java.security.SecureRandom()
        val code = random.nextInt(900000) + 100000 // Between 100000 and 999999
        return code.toString()
    }

    /**
     * Sends a verification email with an OTP code.
     * If a Context is provided, the code is sent through ZohoCpaasManager.
     */
    suspend fun dispatchEmailOtp(
        email: String,
        context: Context? = null,
        onProgress: (String) -> Unit
    ): Result<String> {
        val cleanEmail = email.trim().lowercase()
        if (!Patterns.EMAIL_ADDRESS.matcher(cleanEmail).matches()) {
            return Result.failure(IllegalArgumentException("Please enter a valid email address."))
        }

        onProgress("Sending verification code...")
        delay(300)

        val code = generateOtpCode()
        // The pending state is recorded before sending, so it changes even when the send below
        // fails.
        pendingEmail = cleanEmail
        pendingOtp = code
        otpGeneratedAt = System.currentTimeMillis()

        return if (context != null) {
            val zohoManager = ZohoCpaasManager(context)
            val result = zohoManager.sendEmailOtp(cleanEmail, code)
            // onSuccess forwards the sender's message to onProgress, then map swaps the success
            // value for the code; a failure passes through unchanged.
            result.onSuccess { onProgress(it) }.map { code }
        } else {
            onProgress("Verification code sent to $cleanEmail")
            Result.success(code)
        }
    }

    /**
     * Verifies if the user-entered email and OTP code match the pending session.
     */
    fun verifyOtp(enteredEmail: String, enteredOtp: String): EmailVerificationResult {
        val cleanEmail = enteredEmail.trim().lowercase()
        val cleanOtp = enteredOtp.trim()

        if (cleanEmail != pendingEmail) {
            return EmailVerificationResult(
                isSuccess = false,
                email = cleanEmail,
                verificationToken = "",
                message = "Email does not match the address OTP was sent to."
            )
        }

        val elapsedMs = System.currentTimeMillis() - otpGeneratedAt
        // The check is strictly greater-than, so a code checked at exactly 300000 ms is accepted
        // and one checked at 300001 ms is rejected.
        if (elapsedMs > 300000) { // 5 minutes expiration
            return EmailVerificationResult(
                isSuccess = false,
                email = cleanEmail,
                verificationToken = "",
                message = "Verification code expired. Please request a new code."
            )
        }

        if (pendingOtp.isNotEmpty() && cleanOtp == pendingOtp) {
            // The token is the fixed prefix plus the first 12 hex characters of the email's
            // SHA-256, uppercased.
            val hash = AesGcmEncryption.sha256Hex(cleanEmail).take(12).uppercase()
            return EmailVerificationResult(
                isSuccess = true,
                email = cleanEmail,
                verificationToken = "EMAIL-VERIFIED-$hash",
                message = "Email verified successfully"
            )
        }

        return EmailVerificationResult(
            isSuccess = false,
            email = cleanEmail,
            verificationToken = "",
            message = "Incorrect verification code. Please check your inbox or spam folder."
        )
    }

    /**
     * Reveals the pending OTP for sandbox testing.
     */
    fun getPendingOtpForSandbox(): String = pendingOtp
}
