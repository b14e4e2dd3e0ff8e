/*
 * Runs the SIM handshake for the entered number and streams each progress message into shared
 * state. When the handshake returns, it records the success or the failure.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.security.SimBindingResult
import com.example.security.SimVerificationManager

suspend fun performSimBinding(
    context : Context,
    mobileNumber: MutableState<String>,
    simProgressMessage: MutableState<String>,
    isSimVerifying: MutableState<Boolean>,
    isSimVerified: MutableState<Boolean>,
    bindingResult: MutableState<SimBindingResult?>,
    errorMessage: MutableState<String?>
) {

    // Adds the +91 prefix only when it is missing: 12345 becomes +91 12345, and +91 12345 stays
    // unchanged.
    val initialNumber = if (mobileNumber.value.startsWith("+91")) {
        mobileNumber.value
    } else {
        "+91 ${mobileNumber.value}"
    }

    val result = SimVerificationManager.performSimHandshakeVerification(context, initialNumber) { progressMsg ->
        simProgressMessage.value = progressMsg
    }

    // Both outcomes clear the busy flag. Only a success replaces the typed number with the one the
    // result reports. A failure sets only the error message.
    isSimVerifying.value = false
    if (result.isSuccess) {
        isSimVerified.value = true
        bindingResult.value = result
        mobileNumber.value = result.mobileNumber // Auto-fill verified SIM number
    } else {
        errorMessage.value = result.message
    }
}
