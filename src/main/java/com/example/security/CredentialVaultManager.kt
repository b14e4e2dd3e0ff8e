package com.example.security

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.PersistableBundle
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

class CredentialVaultManager(private val context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    // In-memory active session password (cleared when session locks or process dies)
    private var activePasswordCache: String? = null

    // Reactive session state
    var isSessionUnlocked by mutableStateOf(false)
        private set

    companion object {
        private const val PREFS_NAME = "remindesk_credential_vault"
        private const val KEY_VERIFICATION_TOKEN = "vault_verification_token"
        private const val KEY_PASSWORD_HINT = "vault_password_hint"
        private const val KEY_CREATED_TIMESTAMP = "vault_created_timestamp"

        // Static token used to verify decryption correctness without needing to store encrypted personal items
        private const val VERIFICATION_MAGIC_PAYLOAD = "REMINDESK_VAULT_ENCRYPTION_VERIFIED_V1"
    }

    val isVaultPasswordSet: Boolean
        get() = !prefs.getString(KEY_VERIFICATION_TOKEN, null).isNullOrBlank()

    val passwordHint: String
        get() = prefs.getString(KEY_PASSWORD_HINT, "") ?: ""

    /**
     * Initial setup of vault password. Persists the password-encrypted verification token,
     * saves the optional hint, and starts an active session.
     */
    fun setupVaultPassword(password: String, hint: String = ""): Boolean {
        if (password.length < 4) return false
        return try {
            // Encrypt magic payload using user's password to prove we can verify it later
            val encryptedToken = AesGcmEncryption.encrypt(VERIFICATION_MAGIC_PAYLOAD, password)
            
            prefs.edit()
                .putString(KEY_VERIFICATION_TOKEN, encryptedToken)
                .putString(KEY_PASSWORD_HINT, hint.trim())
                .putLong(KEY_CREATED_TIMESTAMP, System.currentTimeMillis())
                .apply()

            // Automatically unlock session
            activePasswordCache = password
            isSessionUnlocked = true
            true
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Verifies if the provided text matches the saved vault password by attempting to decrypt the verification token.
     */
    fun verifyPassword(password: String): Boolean {
        val encryptedToken = prefs.getString(KEY_VERIFICATION_TOKEN, null) ?: return false
        return try {
            val decryptedPayload = AesGcmEncryption.decrypt(encryptedToken, password)
            decryptedPayload == VERIFICATION_MAGIC_PAYLOAD
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Unlocks the vault session cache if the password matches.
     */
    fun unlockSession(password: String): Boolean {
        if (verifyPassword(password)) {
            activePasswordCache = password
            isSessionUnlocked = true
            return true
        }
        return false
    }

    fun lockSession() {
        activePasswordCache = null
        isSessionUnlocked = false
    }

    /**
     * Gets the active cached password, or null if the session is locked.
     */
    val activeSessionPassword: String? get() = activePasswordCache

    /**
     * Encrypts plain string with password
     */
    fun encryptField(plainText: String, password: String): String {
        if (plainText.isEmpty()) return ""
        return AesGcmEncryption.encrypt(plainText, password)
    }

    /**
     * Decrypts encrypted field string with password
     */
    fun decryptField(cipherText: String, password: String): String {
        if (cipherText.isEmpty()) return ""
        return try {
            AesGcmEncryption.decrypt(cipherText, password)
        } catch (_: Exception) {
            "[Decryption Error]"
        }
    }

    /**
     * Copies a string to the system clipboard, flagging it as sensitive on Android 13+ when requested.
     */
    fun copyToClipboardSecurely(label: String, content: String, isSensitive: Boolean) {
        val clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        val clipData = ClipData.newPlainText(label, content)
        
        // Mark as sensitive on Android 13+ (API 33)
        if (isSensitive && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            clipData.description.extras = PersistableBundle().apply {
                putBoolean(android.content.ClipDescription.EXTRA_IS_SENSITIVE, true)
            }
        }
        clipboardManager.setPrimaryClip(clipData)
    }

    /**
     * Reset vault completely (Clears credentials and lock settings!)
     */
    fun resetVault() {
        lockSession()
        prefs.edit().clear().apply()
    }
}
