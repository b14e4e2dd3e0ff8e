/*
 * Completes a Google verification after a fixed wait. It builds a result whose token comes from a
 * random UUID and writes it into the shared states, clearing the busy flag and setting the success
 * message.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState
import java.util.UUID
import kotlinx.coroutines.delay

suspend fun googleVerification(
    onVerificationSuccess: (GlobalVerificationResult) -> Unit,
    completedResult: MutableState<GlobalVerificationResult?>,
    isVerifyingGoogle: MutableState<Boolean>,
    statusMessage: MutableState<String>
) {
    
    delay(800)

    // Keeps the first 12 characters, dash included: 3f2a9c1e-7b4d… becomes 3F2A9C1E-7B4.
    val pseudoId = UUID.randomUUID().toString().take(12).uppercase()
    val token = "GOOGLE-OAUTH2-ID-$pseudoId"

    val result = GlobalVerificationResult(
        channel = "GOOGLE",
        identifier = "",
        verificationToken = token
    )

    // The states are set before the second pause, so the success message shows for 400 ms before
    // the callback runs.
    completedResult.value = result
    isVerifyingGoogle.value = false
    statusMessage.value = "Google Identity verified successfully!"
    
    // Short delay before finalizing
    delay(400)
    onVerificationSuccess(result)
}
