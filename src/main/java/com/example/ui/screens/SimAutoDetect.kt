/*
 * Copies an incoming code into the OTP field and announces it, unless the SIM is already verified
 * or the code is blank.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

fun autoFillSimOtp(
    incomingCode: String,
    isSimVerified: MutableState<Boolean>,
    inputOtpCode: MutableState<String>,
    simProgressMessage: MutableState<String>
) {
    if (!isSimVerified.value && incomingCode.isNotBlank()) {
        inputOtpCode.value = incomingCode
        simProgressMessage.value = "Auto-detected verification code: $incomingCode"
    }
}
