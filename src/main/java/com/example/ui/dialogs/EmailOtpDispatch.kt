/*
 * Sends an email verification code to the address held in a Compose state. Progress text, the
 * sending flag and any error are written back into the caller's states.
 */
package com.example.ui.dialogs

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.example.security.EmailVerificationManager

suspend fun dispatchEmailOtpCode(
    context: Context,
    emailAddress: MutableState<String>,
    statusMessage: MutableState<String>,
    isSendingEmailOtp: MutableState<Boolean>,
    errorMessage: MutableState<String>
) {
    // Each status string the manager reports goes straight into statusMessage.
    val res = EmailVerificationManager.dispatchEmailOtp(
        emailAddress.value,
        context
    ) { statusMsg -> statusMessage.value = statusMsg }
    // The sending flag is cleared on both outcomes. On success errorMessage is left as it was.
    isSendingEmailOtp.value = false
    if (res.isSuccess) {
        Toast.makeText(
            context,
            "Verification code sent to ${emailAddress.value}",
            Toast.LENGTH_SHORT
        ).show()
    } else {
        errorMessage.value = res.exceptionOrNull()?.localizedMessage ?: "Failed to send code"
    }
}
