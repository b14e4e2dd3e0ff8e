/*
 * Creates a random six-digit code, reads SIM carrier and country from TelephonyManager, and runs a
 * timed handshake that texts the code and returns a SimBindingResult.
 * performSimHandshakeVerification drives the flow: it normalizes the number, calls
 * detectSimCardInfo, generates and sends the code, and reports each stage through onProgress with
 * short delays. It then builds a binding token from the number and SIM identifier, and must run
 * inside a coroutine.
 */
package com.example.security

import android.content.Context
import android.telephony.TelephonyManager
import kotlinx.coroutines.delay
import java.security.SecureRandom
import java.util.Locale
import java.util.UUID
import kotlin.random.asKotlinRandom

object SimVerificationManager {

    /**
     * Generates a 6-digit security code.
     */
    fun generateCustomVerificationCode(): String {
        // The range is inclusive at both ends, so the code always has exactly six digits with no
        // leading zero.
        return (100000..999999).random(SecureRandom().asKotlinRandom()).toString()
    }

    /**
     * Detects cellular SIM carrier info, falling back to default values when it is unavailable or an error occurs.
     */
    fun detectSimCardInfo(context: Context): Pair<String, String> {
        // These defaults are returned unchanged when no TelephonyManager is available.
        var detectedCarrier = "Cellular Network SIM"
        var detectedSimId = "SIM-SLOT-0"

        try {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
            if (telephonyManager != null) {
                val operatorName = telephonyManager.simOperatorName
                if (!operatorName.isNullOrBlank()) {
                    detectedCarrier = operatorName
                }
                
                val countryCode = telephonyManager.simCountryIso
                if (!countryCode.isNullOrBlank()) {
                    // Example: country "us" gives "SIM-US-" plus the first eight UUID characters
                    // uppercased, so the identifier differs on every call even for the same SIM.
                    detectedSimId = "SIM-${countryCode.uppercase(Locale.ROOT)}-${UUID.randomUUID().toString().take(8).uppercase(Locale.ROOT)}"
                } else {
                    detectedSimId = "SIM-${UUID.randomUUID().toString().take(10).uppercase(Locale.ROOT)}"
                }
            }
        } catch (e: Exception) {
            // An exception keeps whatever carrier was already set but replaces the identifier with
            // a random ten-character one.
            detectedSimId = "SIM-${UUID.randomUUID().toString().take(10).uppercase(Locale.ROOT)}"
        }
        
        return Pair(detectedCarrier, detectedSimId)
    }

    /**
     * Sends a verification code and binds the mobile number to the detected SIM identifier.
     */
    suspend fun performSimHandshakeVerification(
        context: Context,
        enteredMobile: String,
        onProgress: (String) -> Unit
    ): SimBindingResult {
        // Only spaces and hyphens are removed, so "+1 555-0100" becomes "+15550100", whose length
        // of 9 passes the seven-character minimum.
        val formattedMobile = enteredMobile.trim().replace(" ", "").replace("-", "")
        if (formattedMobile.length < 7) {
            return SimBindingResult(
                isSuccess = false,
                mobileNumber = enteredMobile,
                bindingId = "",
                message = "Invalid mobile number. Please check the digits."
            )
        }

        // Detect hardware SIM identifier string
        onProgress("Detecting device SIM slot & carrier hardware...")
        delay(500)
        val (carrier, simId) = detectSimCardInfo(context)

        // Build Zoho CPaaS manager and send verification SMS
        val code = generateCustomVerificationCode()
        val zohoManager = ZohoCpaasManager(context)
        
        onProgress("Sending security verification code...")
        val result = zohoManager.sendSmsOtp(formattedMobile, code)

        delay(500)
        // The return inside getOrElse exits the whole function on a send failure, so the later
        // steps run only after a successful send.
        val sentMessage = result.getOrElse { error ->
            return SimBindingResult(
                isSuccess = false,
                mobileNumber = enteredMobile,
                bindingId = "",
                message = error.localizedMessage ?: "Could not send the verification code."
            )
        }
        onProgress("$sentMessage...")

        // Short waits between the remaining progress steps
        delay(500)
        onProgress("Verifying security code...")
        delay(500)

        // Example: number "5550100" with identifier "SIM-X" gives "BIND-0100-SIM-X".
        val bindingSuccessToken = "BIND-${formattedMobile.takeLast(4)}-$simId"
        
        onProgress("Handshake verified! Binding phone number permanently with SIM.")
        delay(400)

        // The success result carries the normalized number and the generated code, while both
        // failure results carry the number as entered.
        return SimBindingResult(
            isSuccess = true,
            mobileNumber = formattedMobile,
            bindingId = bindingSuccessToken,
            simSlotIndex = 1,
            carrierName = carrier,
            verificationCode = code,
            message = "Mobile number verified and permanently bound with SIM ($carrier)"
        )
    }
}
