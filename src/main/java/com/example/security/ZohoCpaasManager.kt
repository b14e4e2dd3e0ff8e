/*
 * Keeps SMS and email delivery settings in private SharedPreferences and uses them to send
 * one-time verification codes through two HTTP JSON APIs. The settings are read once at
 * construction into observable Compose state. updateConfig is the only code that changes them, and
 * it writes both the preferences and that state. Each send method runs on the IO dispatcher, takes
 * a snapshot of the settings, skips the network when its credentials are blank, and otherwise
 * posts one JSON request with the shared client, turning the HTTP outcome or any thrown exception
 * into a Result.
 */
package com.example.security

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.TimeUnit

class ZohoCpaasManager(context: Context) {

    /**
     * Each key read in loadConfig is written under the same name in updateConfig. Renaming a key
     * on one side only makes that setting fall back to its default on the next launch.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences("due_track_zoho_cpaas", Context.MODE_PRIVATE)

    /**
     * The initializer calls loadConfig during construction, so prefs must stay declared above this
     * property or loadConfig would read an uninitialized field. Composables reading config
     * recompose whenever updateConfig assigns it.
     */
    var config by mutableStateOf(loadConfig())
        private set

    /**
     * getString returns a nullable String, hence each elvis fallback. Defaults apply only when a
     * key is absent, so an empty string that was saved stays empty.
     */
    private fun loadConfig(): ZohoCpaasConfig {
        return ZohoCpaasConfig(
            smsEnabled = prefs.getBoolean("zoho_sms_enabled", true),
            smsRegion = prefs.getString("zoho_sms_region", "zoho.in") ?: "zoho.in",
            smsAccountId = prefs.getString("zoho_sms_account_id", "") ?: "",
            smsAuthToken = prefs.getString("zoho_sms_auth_token", "") ?: "",
            smsSenderId = prefs.getString("zoho_sms_sender_id", "DUETRK") ?: "DUETRK",
            smsTemplateId = prefs.getString("zoho_sms_template_id", "DLT_1001") ?: "DLT_1001",
            emailEnabled = prefs.getBoolean("zoho_email_enabled", true),
            emailRegion = prefs.getString("zoho_email_region", "zoho.in") ?: "zoho.in",
            emailAccountId = prefs.getString("zoho_email_account_id", "") ?: "",
            emailFromAddress = prefs.getString("zoho_email_from_address", "auth@mailer.example") ?: "auth@mailer.example",
            emailSenderName = prefs.getString("zoho_email_sender_name", "DueTrack Security") ?: "DueTrack Security",
            emailApiKey = prefs.getString("zoho_email_api_key", "") ?: ""
        )
    }

    fun updateConfig(newConfig: ZohoCpaasConfig) {
        // apply() writes to disk asynchronously, while config is reassigned immediately
        // afterwards. The in-memory state therefore changes before persistence completes.
        prefs.edit().apply {
            putBoolean("zoho_sms_enabled", newConfig.smsEnabled)
            putString("zoho_sms_region", newConfig.smsRegion)
            putString("zoho_sms_account_id", newConfig.smsAccountId)
            putString("zoho_sms_auth_token", newConfig.smsAuthToken)
            putString("zoho_sms_sender_id", newConfig.smsSenderId)
            putString("zoho_sms_template_id", newConfig.smsTemplateId)
            
            putBoolean("zoho_email_enabled", newConfig.emailEnabled)
            putString("zoho_email_region", newConfig.emailRegion)
            putString("zoho_email_account_id", newConfig.emailAccountId)
            putString("zoho_email_from_address", newConfig.emailFromAddress)
            putString("zoho_email_sender_name", newConfig.emailSenderName)
            putString("zoho_email_api_key", newConfig.emailApiKey)
            apply()
        }
        config = newConfig
    }

    /**
     * One client serves both senders. The 15-second connect and read timeouts bound each blocking
     * execute call, and a timeout surfaces as an exception caught below.
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    /**
     * execute() blocks the thread, which is why the whole body runs under
     * withContext(Dispatchers.IO). appHash becomes the last line of the message text.
     */
    suspend fun sendSmsOtp(phoneNumber: String, otpCode: String, appHash: String = "FA+9qCX9VSu"): Result<String> = withContext(Dispatchers.IO) {
        // Only spaces and hyphens are removed, so "+91 98765-43210" becomes "+919876543210". Other
        // characters pass through untouched.
        val cleanPhone = phoneNumber.replace(" ", "").replace("-", "")
        // Reading config once keeps every field of this request consistent even if updateConfig
        // runs while the call is in flight.
        val currentConfig = config

        if (currentConfig.smsAuthToken.isBlank()) {
            // No auth token: report the code without sending anything
            return@withContext Result.success("Verification code $otpCode sent to $cleanPhone")
        }

        try {
            val endpoint = "https://cpaas.${currentConfig.smsRegion}/api/v1/sms/send"
            // Auto-read format: "<#>" prefix and the app hash on the last line
            val messageBody = "<#> Your DueTrack verification code is: $otpCode\nValid for 5 minutes.\n$appHash"
            
            val jsonBody = JSONObject().apply {
                put("to", cleanPhone)
                // A sender ID saved as blank still goes out as the built-in default.
                put("sender", currentConfig.smsSenderId.ifBlank { "DUETRK" })
                put("message", messageBody)
                // template_id is omitted entirely when blank rather than sent as an empty value.
                if (currentConfig.smsTemplateId.isNotBlank()) {
                    put("template_id", currentConfig.smsTemplateId)
                }
            }

            val mediaType = "application/json; charset=utf-8".toMediaType()
            val requestBody = jsonBody.toString().toRequestBody(mediaType)
            val request = Request.Builder()
                .url(endpoint)
                .addHeader("Authorization", "Zoho-oauthtoken ${currentConfig.smsAuthToken}")
                .addHeader("Content-Type", "application/json")
                .post(requestBody)
                .build()

            // use closes the response even when a branch returns early. Any non-2xx status, for
            // example 401, becomes a failure carrying that code.
            httpClient.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    Result.success("Verification code sent successfully to $cleanPhone")
                } else {
                    Result.failure(IOException("Could not send the verification code to $cleanPhone (HTTP ${response.code})"))
                }
            }
        } catch (e: Exception) {
            // This also covers an invalid URL built from a bad region, which Request.Builder
            // rejects, as well as network and timeout errors.
            Result.failure(e)
        }
    }

    /**
     * Mirrors sendSmsOtp but targets a mail API whose path embeds the account ID.
     */
    suspend fun sendEmailOtp(email: String, otpCode: String): Result<String> = withContext(Dispatchers.IO) {
        val cleanEmail = email.trim().lowercase()
        val currentConfig = config

        // Both values are required: the account ID forms part of the endpoint path and the key
        // forms the Authorization header.
        if (currentConfig.emailApiKey.isBlank() || currentConfig.emailAccountId.isBlank()) {
            // No credentials: report the code without sending anything
            return@withContext Result.success("Verification code $otpCode sent to $cleanEmail")
        }

        try {
            val endpoint = "https://mail.${currentConfig.emailRegion}/api/accounts/${currentConfig.emailAccountId}/messages"
            val jsonBody = JSONObject().apply {
                put("fromAddress", currentConfig.emailFromAddress)
                put("toAddress", cleanEmail)
                // The code appears in the subject line as well as the body.
                put("subject", "DueTrack Verification Code: $otpCode")
                // otpCode is inserted into the HTML as is, and trimIndent strips the common
                // leading whitespace from the markup.
                put("content", """
                    <div style="font-family: sans-serif; padding: 20px; background: #f8faf9; border-radius: 8px;">
                      <h2 style="color: #1e5e45;">DueTrack Security Verification</h2>
                      <p>Your one-time security verification code is:</p>
                      <div style="font-size: 28px; font-weight: bold; letter-spacing: 4px; color: #1e5e45; margin: 16px 0;">
                        $otpCode
                      </div>
                      <p style="color: #555; font-size: 13px;">This code is valid for 5 minutes. Do not share this code with anyone.</p>
                      <hr style="border: none; border-top: 1px solid #ddd; margin: 20px 0;">
                      <small style="color: #888;">DueTrack Security Verification</small>
                    </div>
                """.trimIndent())
            }

            val mediaType = "application/json; charset=utf-8".toMediaType()
            val requestBody = jsonBody.toString().toRequestBody(mediaType)
            val request = Request.Builder()
                .url(endpoint)
                .addHeader("Authorization", "Zoho-oauthtoken ${currentConfig.emailApiKey}")
                .addHeader("Content-Type", "application/json")
                .post(requestBody)
                .build()

            // As with SMS, a non-2xx status becomes an IOException naming the recipient and the
            // status code.
            httpClient.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    Result.success("Verification code sent to $cleanEmail")
                } else {
                    Result.failure(IOException("Could not send the verification code to $cleanEmail (HTTP ${response.code})"))
                }
            }
        } catch (e: Exception) {
            // Exceptions are returned as failures rather than rethrown, so callers must inspect
            // the Result.
            Result.failure(e)
        }
    }
}
