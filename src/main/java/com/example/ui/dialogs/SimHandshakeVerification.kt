/*
 * Runs a SIM handshake check for the number held in a Compose state and streams status text into
 * another state. On success it marks the number verified and stores the binding id. On failure it
 * records the error.
 */
package com.example.ui.dialogs

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

import com.example.security.SimVerificationManager

suspend fun verifySimHandshake(
    context: Context,
    mobileNumber: MutableState<String>,
    statusMessage: MutableState<String>,
    isSendingMobileOtp: MutableState<Boolean>,
    isMobileVerified: MutableState<Boolean>,
    mobileBindingToken: MutableState<String>,
    errorMessage: MutableState<String>
) {
    val result = SimVerificationManager.performSimHandshakeVerification(
        context,
        mobileNumber.value
    ) { statusMsg -> statusMessage.value = statusMsg }
    // Cleared before the branch, so the sending flag resets whether the check passed or failed.
    isSendingMobileOtp.value = false

    if (result.isSuccess) {
        isMobileVerified.value = true
        // bindingId is read straight off the handshake result, not through a Kotlin Result
        // wrapper.
        mobileBindingToken.value = result.bindingId
        Toast.makeText(context, "Mobile number verified successfully", Toast.LENGTH_SHORT).show()
    } else {
        // The result's own message is copied as-is. No fallback text is applied here.
        errorMessage.value = result.message
    }
}
