/*
 * Sends an email one-time code and reports back through caller-owned Compose state: progress text
 * while sending, then either the returned code with the input field shown, or an error message.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.security.EmailVerificationManager

internal suspend fun sendEmailOtp(
    cleanEmail: String,
    context: Context,
    emailProgressMsg: MutableState<String>,
    isSendingEmailOtp: MutableState<Boolean>,
    sandboxEmailOtpCode: MutableState<String>,
    showEmailOtpInput: MutableState<Boolean>,
    errorMessage: MutableState<String>
) {
    val res = EmailVerificationManager.dispatchEmailOtp(cleanEmail, context) { msg ->
        emailProgressMsg.value = msg
    }
    // Cleared before branching so the sending flag drops on success and failure alike.
    isSendingEmailOtp.value = false
    if (res.isSuccess) {
        // The returned code is kept for the sandbox OTP field.
        sandboxEmailOtpCode.value = res.getOrNull() ?: ""
        showEmailOtpInput.value = true
    } else {
        // Uses fixed text when the failure carries no message.
        errorMessage.value = res.exceptionOrNull()?.message ?: "Failed to dispatch email OTP"
    }
}
