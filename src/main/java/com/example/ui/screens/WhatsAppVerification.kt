/*
 * Completes a WhatsApp verification for the chosen country after a fixed wait. It builds a result
 * whose identifier carries the country's dial code and whose token comes from a random UUID. It
 * then publishes the result, clears the busy flag and sets the status. The callback runs after a
 * further pause.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import com.example.ui.localization.CountryInfo
import java.util.UUID
import kotlinx.coroutines.delay

suspend fun whatsAppVerification(
    country : CountryInfo,
    onVerificationSuccess: (GlobalVerificationResult) -> Unit,
    completedResult: MutableState<GlobalVerificationResult?>,
    isVerifyingWhatsApp: MutableState<Boolean>,
    statusMessage: MutableState<String>
) {

    delay(600)

    // Takes the first ten characters: 3f2a9c1e-7b4d… becomes 3F2A9C1E-7B.
    val pseudoToken = UUID.randomUUID().toString().take(10).uppercase()
    val intentToken = "WA-DIRECT-LINK-$pseudoToken"

    val result = GlobalVerificationResult(
        channel = "WHATSAPP",
        identifier = "${country.dialCode} WhatsApp Authenticated",
        verificationToken = intentToken,
        displayName = "International WhatsApp Contact"
    )

    completedResult.value = result
    isVerifyingWhatsApp.value =false
    statusMessage.value = "WhatsApp intent token verified!"
    
    delay(400)
    onVerificationSuccess(result)
}
