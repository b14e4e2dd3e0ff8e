/*
 * Keeps one user's profile, credentials and app-lock state in a SharedPreferences store and
 * exposes them to Compose as observable state. The store is chosen once, at construction. It is
 * either an encrypted file, with plain legacy entries moved into it, or a standard file if opening
 * the encrypted one fails. Each write method edits the store and then calls loadProfile, which
 * rebuilds userProfile from it, so the in-memory profile is always a fresh snapshot of what was
 * stored. The two lock flags are never stored: init derives them from the app-lock setting, and
 * the verify, unlock, lock and account methods always set them to opposite values.
 */
package com.example.security

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings
import com.example.data.Profile
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.util.Locale

class UserProfileManager(private val context: Context) {
    /**
     * Initialized before userProfile because loadProfile reads it, and Kotlin runs property
     * initializers in declaration order. If this moved below userProfile, the first load would
     * find prefs unset and fail.
     */
    private val prefs: SharedPreferences = getEncryptedOrStandardPreferences(context)

    /**
     * Compose state, so UI that reads it recomposes on each reassignment. Reloading right after
     * apply() sees the new values, because SharedPreferences updates its in-memory map before
     * apply() returns.
     */
    var userProfile by mutableStateOf(loadProfile())
        private set

    /**
     * Lives only for this instance and is never persisted, so a new instance starts again from
     * init's rule.
     */
    var isUnlockedThisSession by mutableStateOf(false)
        private set

    /**
     * Every method that changes isUnlockedThisSession sets this one to the opposite value in the
     * same call.
     */
    var isBackgroundLocked by mutableStateOf(false)
        private set

    init {
        // With app lock off, the session starts unlocked. With it on, a fresh instance starts
        // locked until a verify or unlock call succeeds.
        if (!userProfile.isAppLockEnabled) {
            isUnlockedThisSession = true
            isBackgroundLocked = false
        } else {
            isUnlockedThisSession = false
            isBackgroundLocked = true
        }
    }

    fun isLoggedIn(): Boolean = userProfile.isLoggedIn

    /**
     * Returns the platform's ANDROID_ID, or the fixed fallback string when the lookup throws or
     * yields null. The result is stored as the telemetry id and mixed into verification hashes.
     */
    fun getHardwareId(): String {
        val androidId = try {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (_: Exception) {
            null
        }
        return androidId ?: "DEVICE_HW_0"
    }

    /**
     * Capitalizes the manufacturer's first letter and prefixes it unless the model already starts
     * with it, ignoring case. For example, manufacturer acme with model X1 gives "Acme X1", while
     * model "ACME X1" is returned unchanged.
     */
    fun getDeviceModelName(): String {
        val manufacturer = Build.MANUFACTURER
            .replaceFirstChar { it.uppercase(Locale.ROOT) }
        val model = Build.MODEL
        return if (model.startsWith(manufacturer, ignoreCase = true)) {
            model
        } else {
            "$manufacturer $model"
        }
    }

    /**
     * Supplies a default for every missing key. After resetProfile it therefore yields a profile
     * with setup unfinished, logged out, OFFLINE mode, and lock and biometrics off.
     */
    private fun loadProfile(): UserProfile {
        val setupComplete = prefs.getBoolean(KEY_SETUP_COMPLETED, false)
        // Falls back to the older password key when the account password is blank
        val accountPassword = prefs.getString(KEY_ACCOUNT_PASSWORD, "")
            ?.ifBlank { prefs.getString(KEY_PASSWORD, "") ?: "" }
            ?: ""
        val quickPin = prefs.getString(KEY_QUICK_PIN, "") ?: ""
        // When no login flag is stored, a finished setup counts as logged in.
        val loggedIn = prefs.getBoolean(KEY_IS_LOGGED_IN, setupComplete)
        // passwordOrPin is the password, or the quick PIN when no password is stored, as in an
        // offline vault. The device model and hardware id defaults are computed on every load,
        // because Kotlin evaluates default arguments before getString runs. A null account mode
        // becomes OFFLINE.
        return UserProfile(
            name = prefs.getString(KEY_NAME, "") ?: "",
            username = prefs.getString(KEY_USERNAME, "") ?: "",
            email = prefs.getString(KEY_EMAIL, "") ?: "",
            mobile = prefs.getString(KEY_MOBILE_NUMBER, "") ?: "",
            password = accountPassword,
            quickPin = quickPin,
            passwordOrPin = accountPassword.ifBlank { quickPin },
            question1 = prefs.getString(KEY_Q1, "What was the name of your first childhood pet?") ?: "What was the name of your first childhood pet?",
            answer1 = prefs.getString(KEY_A1, "") ?: "",
            question2 = prefs.getString(KEY_Q2, "In what city were you born?") ?: "In what city were you born?",
            answer2 = prefs.getString(KEY_A2, "") ?: "",
            question3 = prefs.getString(KEY_Q3, "What is your favorite book or film?") ?: "What is your favorite book or film?",
            answer3 = prefs.getString(KEY_A3, "") ?: "",
            isProfileSetupCompleted = setupComplete,
            isLoggedIn = loggedIn,
            isAppLockEnabled = prefs.getBoolean(KEY_APP_LOCK_ENABLED, false),
            isBiometricEnabled = prefs.getBoolean(KEY_BIOMETRIC_ENABLED, false),
            isMobileVerified = prefs.getBoolean(KEY_MOBILE_VERIFIED, false),
            simBindingId = prefs.getString(KEY_SIM_BINDING_ID, "") ?: "",
            isEmailVerified = prefs.getBoolean(KEY_EMAIL_VERIFIED, false),
            emailVerificationToken = prefs.getString(KEY_EMAIL_VERIFICATION_TOKEN, "") ?: "",
            verificationIdentifierHash = prefs.getString(KEY_VERIFICATION_HASH, "") ?: "",
            verificationChannel = prefs.getString(KEY_VERIFICATION_CHANNEL, "SIM") ?: "SIM",
            countryCode = prefs.getString(KEY_COUNTRY_CODE, "IN") ?: "IN",
            countryName = prefs.getString(KEY_COUNTRY_NAME, "India") ?: "India",
            currencySymbol = prefs.getString(KEY_CURRENCY_SYMBOL, "₹") ?: "₹",
            currencyCode = prefs.getString(KEY_CURRENCY_CODE, "INR") ?: "INR",
            deviceModel = prefs.getString(KEY_DEVICE_MODEL, getDeviceModelName()) ?: getDeviceModelName(),
            telemetryHardwareId = prefs.getString(KEY_TELEMETRY_HW_ID, getHardwareId()) ?: getHardwareId(),
            accountMode = prefs.getString(KEY_ACCOUNT_MODE, if (loggedIn) "CLOUD" else "OFFLINE") ?: "OFFLINE"
        )
    }

    /**
     * Writes a fresh offline vault: blank credentials, a fixed username, logged out, OFFLINE mode
     * and both verification flags cleared. The security question and answer keys are not written,
     * so whatever was stored there stays.
     */
    fun setupOfflineAccount(
        vaultName: String = "My Device Vault",
        vaultPin: String = "",
        isPinEnabled: Boolean = false,
        isBiometricEnabled: Boolean = false,
        countryCode: String = "IN",
        countryName: String = "India",
        currencySymbol: String = "₹",
        currencyCode: String = "INR"
    ) {
        val devModel = getDeviceModelName()
        val hwId = getHardwareId()
        // App lock is stored as on only when a PIN was requested and actually given. For example,
        // isPinEnabled true with a blank vaultPin stores false, so the vault will not start
        // locked.
        prefs.edit()
            .putString(KEY_NAME, vaultName.trim().ifBlank { "My Device Vault" })
            .putString(KEY_USERNAME, "offline_user")
            .putString(KEY_EMAIL, "")
            .putString(KEY_MOBILE_NUMBER, "")
            .putString(KEY_ACCOUNT_PASSWORD, "")
            .putString(KEY_PASSWORD, "")
            .putString(KEY_QUICK_PIN, vaultPin.trim())
            .putBoolean(KEY_SETUP_COMPLETED, true)
            .putBoolean(KEY_IS_LOGGED_IN, false)
            .putString(KEY_ACCOUNT_MODE, "OFFLINE")
            .putBoolean(KEY_APP_LOCK_ENABLED, isPinEnabled && vaultPin.isNotBlank())
            .putBoolean(KEY_BIOMETRIC_ENABLED, isBiometricEnabled)
            .putBoolean(KEY_MOBILE_VERIFIED, false)
            .putBoolean(KEY_EMAIL_VERIFIED, false)
            .putString(KEY_COUNTRY_CODE, countryCode)
            .putString(KEY_COUNTRY_NAME, countryName)
            .putString(KEY_CURRENCY_SYMBOL, currencySymbol)
            .putString(KEY_CURRENCY_CODE, currencyCode)
            .putString(KEY_DEVICE_MODEL, devModel)
            .putString(KEY_TELEMETRY_HW_ID, hwId)
            .apply()
        userProfile = loadProfile()
        // The vault has just been created by the caller, so the session opens without asking for
        // the new PIN.
        isUnlockedThisSession = true
        isBackgroundLocked = false
    }

    /**
     * Turns the current profile into a logged-in CLOUD one. Setup-completed, username, PIN,
     * questions and the lock flags are left as they were.
     */
    fun linkCloudAccount(
        name: String,
        email: String,
        mobile: String,
        password: String,
        isMobileVerified: Boolean,
        isEmailVerified: Boolean,
        verificationChannel: String = "SIM",
        simBindingId: String = ""
    ) {
        val finalPass = password.trim()
        val hwId = getHardwareId()
        val finalHash = AesGcmEncryption.sha256Hex("$mobile:$email:$hwId")
        prefs.edit()
            .putString(KEY_NAME, name.trim().ifBlank { userProfile.name })
            .putString(KEY_EMAIL, email.trim())
            .putString(KEY_MOBILE_NUMBER, mobile.trim())
            .putString(KEY_ACCOUNT_PASSWORD, finalPass)
            .putString(KEY_PASSWORD, finalPass)
            .putBoolean(KEY_IS_LOGGED_IN, true)
            .putString(KEY_ACCOUNT_MODE, "CLOUD")
            .putBoolean(KEY_MOBILE_VERIFIED, isMobileVerified)
            .putBoolean(KEY_EMAIL_VERIFIED, isEmailVerified)
            .putString(KEY_VERIFICATION_CHANNEL, verificationChannel)
            .putString(KEY_SIM_BINDING_ID, simBindingId)
            .putString(KEY_VERIFICATION_HASH, finalHash)
            .apply()
        userProfile = loadProfile()
    }

    /**
     * Stores a complete CLOUD account: credentials, a lowercased username, three questions and
     * answers, verification data, locale, and device identifiers. It then opens the session, since
     * app lock and biometrics are written as off.
     */
    fun completeInitialSetup(
        name: String,
        username: String,
        email: String,
        mobile: String,
        passwordOrPin: String,
        q1: String,
        a1: String,
        q2: String,
        a2: String,
        q3: String,
        a3: String,
        isMobileVerified: Boolean = false,
        simBindingId: String = "",
        isEmailVerified: Boolean = false,
        emailVerificationToken: String = "",
        verificationIdentifierHash: String = "",
        verificationChannel: String = "SIM",
        countryCode: String = "IN",
        countryName: String = "India",
        currencySymbol: String = "₹",
        currencyCode: String = "INR",
        quickPin: String = ""
    ) {
        val devModel = getDeviceModelName()
        val hwId = getHardwareId()
        // Calculate identifier hash dynamically if blank
        val computedHash = if (verificationIdentifierHash.isBlank()) {
            // Uses the same mobile:binding:hardware-id shape as setSimVerified, so both methods
            // give the same hash for the same values.
            AesGcmEncryption.sha256Hex("$mobile:$simBindingId:$hwId")
        } else verificationIdentifierHash

        val finalPass = passwordOrPin.trim()
        // A given quick PIN wins. Otherwise the first four digits of the password become the PIN:
        // ab12c345 gives 1234, and a password without digits leaves the PIN blank.
        val finalPin = if (quickPin.isNotBlank()) quickPin.trim() else finalPass.filter { it.isDigit() }.take(4)
        // Questions are stored as given and answers are trimmed. verifySecurityAnswers trims its
        // input too and compares without regard to case.
        prefs.edit()
            .putString(KEY_NAME, name.trim())
            .putString(KEY_USERNAME, username.trim().lowercase(Locale.ROOT))
            .putString(KEY_EMAIL, email.trim())
            .putString(KEY_MOBILE_NUMBER, mobile.trim())
            .putString(KEY_ACCOUNT_PASSWORD, finalPass)
            .putString(KEY_PASSWORD, finalPass)
            .putString(KEY_QUICK_PIN, finalPin)
            .putString(KEY_Q1, q1)
            .putString(KEY_A1, a1.trim())
            .putString(KEY_Q2, q2)
            .putString(KEY_A2, a2.trim())
            .putString(KEY_Q3, q3)
            .putString(KEY_A3, a3.trim())
            .putBoolean(KEY_SETUP_COMPLETED, true)
            .putBoolean(KEY_IS_LOGGED_IN, true)
            .putString(KEY_ACCOUNT_MODE, "CLOUD")
            .putBoolean(KEY_APP_LOCK_ENABLED, false) // Default false for local lock on setup
            .putBoolean(KEY_BIOMETRIC_ENABLED, false)
            .putBoolean(KEY_MOBILE_VERIFIED, isMobileVerified)
            .putString(KEY_SIM_BINDING_ID, simBindingId)
            .putBoolean(KEY_EMAIL_VERIFIED, isEmailVerified)
            .putString(KEY_EMAIL_VERIFICATION_TOKEN, emailVerificationToken)
            .putString(KEY_VERIFICATION_HASH, computedHash)
            .putString(KEY_VERIFICATION_CHANNEL, verificationChannel)
            .putString(KEY_COUNTRY_CODE, countryCode)
            .putString(KEY_COUNTRY_NAME, countryName)
            .putString(KEY_CURRENCY_SYMBOL, currencySymbol)
            .putString(KEY_CURRENCY_CODE, currencyCode)
            .putString(KEY_DEVICE_MODEL, devModel)
            .putString(KEY_TELEMETRY_HW_ID, hwId)
            .apply()
        userProfile = loadProfile()
        isUnlockedThisSession = true
        isBackgroundLocked = false
    }

    /**
     * Only the email, its verified flag and its token change; the verification hash is not
     * recomputed.
     */
    fun setEmailVerified(email: String, token: String) {
        prefs.edit()
            .putString(KEY_EMAIL, email.trim())
            .putBoolean(KEY_EMAIL_VERIFIED, true)
            .putString(KEY_EMAIL_VERIFICATION_TOKEN, token)
            .apply()
        userProfile = loadProfile()
    }

    /**
     * The block-taking apply is Kotlin's scope function, which returns the editor it ran on. The
     * trailing apply() is the editor call that actually writes.
     */
    fun updateBasicDetails(name: String, username: String, email: String, mobile: String) {
        prefs.edit()
            .putString(KEY_NAME, name.trim())
            .putString(KEY_USERNAME, username.trim().lowercase(Locale.ROOT))
            .putString(KEY_EMAIL, email.trim())
            .apply {
                // Only update mobile if it isn't verified
                if (!userProfile.isMobileVerified) {
                    // Checks the profile already in memory, so a verified mobile stays as stored
                    // and the given number is ignored.
                    putString(KEY_MOBILE_NUMBER, mobile.trim())
                }
            }
            .apply()
        userProfile = loadProfile()
    }

    /**
     * Writes both password keys, because loadProfile prefers the account key and reads the older
     * one only when the account key is blank. Keeping both equal means either path yields the new
     * password.
     */
    fun changePassword(newPassword: String) {
        prefs.edit()
            .putString(KEY_ACCOUNT_PASSWORD, newPassword.trim())
            .putString(KEY_PASSWORD, newPassword.trim())
            .apply()
        userProfile = loadProfile()
    }

    /**
     * Stores the trimmed value as given. A blank value makes verifyQuickPin fall back to the
     * password's digits and makes verifyPasswordOrPin ignore the PIN.
     */
    fun changeQuickPin(newPin: String) {
        prefs.edit()
            .putString(KEY_QUICK_PIN, newPin.trim())
            .apply()
        userProfile = loadProfile()
    }

    /**
     * Only the stored preference changes; the current lock state stays as it is.
     */
    fun setBiometricEnabled(enabled: Boolean) {
        prefs.edit()
            .putBoolean(KEY_BIOMETRIC_ENABLED, enabled)
            .apply()
        userProfile = loadProfile()
    }

    /**
     * Compares the trimmed input with the stored password or, when none is stored, with
     * passwordOrPin, which then holds the quick PIN. On a mismatch the lock state is left
     * untouched.
     */
    fun verifyPassword(input: String): Boolean {
        val targetPassword = userProfile.password.ifBlank { userProfile.passwordOrPin }
        val matchesAccountPassword = input.trim() == targetPassword
        if (matchesAccountPassword) {
            isUnlockedThisSession = true
            isBackgroundLocked = false
        }
        return matchesAccountPassword
    }

    /**
     * When no quick PIN is stored, the first four digits of the password serve as the target. For
     * example, password pass9876x gives 9876.
     */
    fun verifyQuickPin(inputPin: String): Boolean {
        val targetPin = userProfile.quickPin.ifBlank { userProfile.password.filter { it.isDigit() }.take(4) }
        // With nothing to compare against, no input can unlock.
        if (targetPin.isBlank()) return false
        val matchesPin = inputPin.trim() == targetPin
        if (matchesPin) {
            isUnlockedThisSession = true
            isBackgroundLocked = false
        }
        return matchesPin
    }

    /**
     * Accepts either credential; the password side uses the same target as verifyPassword.
     */
    fun verifyPasswordOrPin(input: String): Boolean {
        val targetPassword = userProfile.password.ifBlank { userProfile.passwordOrPin }
        val matchesAccountPassword = input.trim() == targetPassword
        // A blank quick PIN never matches
        val matchesQuickPin = userProfile.quickPin.isNotBlank() && input.trim() == userProfile.quickPin
        val isValid = matchesAccountPassword || matchesQuickPin
        if (isValid) {
            isUnlockedThisSession = true
            isBackgroundLocked = false
        }
        return isValid
    }

    /**
     * Makes no check of its own, so the biometric check must already have passed before this is
     * called.
     */
    fun unlockWithBiometrics() {
        isUnlockedThisSession = true
        isBackgroundLocked = false
    }

    /**
     * Turning the lock on does not lock immediately; the next lockApp call or a new instance does.
     * Turning it off opens the session at once.
     */
    fun setAppLockEnabled(enabled: Boolean) {
        prefs.edit()
            .putBoolean(KEY_APP_LOCK_ENABLED, enabled)
            .apply()
        userProfile = loadProfile()
        if (!enabled) {
            isUnlockedThisSession = true
            isBackgroundLocked = false
        }
    }

    /**
     * Each answer is trimmed and compared without regard to case against the stored, already
     * trimmed answer, so "Paris" matches a stored "paris". All three answers must match.
     */
    fun verifySecurityAnswers(ans1: String, ans2: String, ans3: String): Boolean {
        // An account whose answers were never set (an offline vault) can't be reset this way
        return listOf(userProfile.answer1, userProfile.answer2, userProfile.answer3).none { it.isBlank() } &&
               ans1.trim().equals(userProfile.answer1, ignoreCase = true) &&
               ans2.trim().equals(userProfile.answer2, ignoreCase = true) &&
               ans3.trim().equals(userProfile.answer3, ignoreCase = true)
    }

    /**
     * The session is unlocked only after changePassword has stored and reloaded the new password.
     */
    fun resetPasswordViaSecurityQuestions(ans1: String, ans2: String, ans3: String, newPassword: String): Boolean {
        if (verifySecurityAnswers(ans1, ans2, ans3)) {
            changePassword(newPassword)
            isUnlockedThisSession = true
            isBackgroundLocked = false
            return true
        }
        return false
    }

    /**
     * With app lock off this does nothing and the session stays open. In contrast, logout locks
     * regardless of the setting.
     */
    fun lockApp() {
        if (userProfile.isAppLockEnabled) {
            isUnlockedThisSession = false
            isBackgroundLocked = true
        }
    }

    /**
     * A hash supplied by the caller is stored as given; otherwise it is computed as in
     * completeInitialSetup. The trim applies only to the stored number, not to the hash input.
     */
    fun setSimVerified(mobileNumber: String, bindingId: String, channel: String = "SIM", hash: String = "") {
        val hwId = getHardwareId()
        val finalHash = if (hash.isNotBlank()) hash else AesGcmEncryption.sha256Hex("$mobileNumber:$bindingId:$hwId")
        prefs.edit()
            .putBoolean(KEY_MOBILE_VERIFIED, true)
            .putString(KEY_SIM_BINDING_ID, bindingId)
            .putString(KEY_VERIFICATION_CHANNEL, channel)
            .putString(KEY_VERIFICATION_HASH, finalHash)
            .putString(KEY_MOBILE_NUMBER, mobileNumber.trim())
            .apply()
        userProfile = loadProfile()
    }

    /**
     * Brings back the offline vault a backup carried: the same account setupOfflineAccount makes.
     */
    fun restoreProfileState(profile: Profile) {
        // The session ends up unlocked. App lock is on only if the backup's PIN flag is set and
        // its PIN is non-blank.
        setupOfflineAccount(
            vaultName = profile.vaultName,
            vaultPin = profile.vaultPin,
            isPinEnabled = profile.isPinEnabled,
            isBiometricEnabled = profile.isBiometricEnabled,
            countryCode = profile.countryCode,
            countryName = profile.countryName,
            currencySymbol = profile.currencySymbol,
            currencyCode = profile.currencyCode
        )
    }

    /**
     * Forgets the whole profile, so the app starts again at onboarding.
     */
    fun resetProfile() {
        // clear() drops every key, including any migrated entries, so the reload sees only
        // defaults. The session is unlocked because the reloaded profile has app lock off, which
        // matches what init would do.
        prefs.edit().clear().apply()
        userProfile = loadProfile()
        isUnlockedThisSession = true
        isBackgroundLocked = false
    }

    /**
     * Only the login flag changes; account mode and credentials stay as stored.
     */
    fun login() {
        prefs.edit()
            .putBoolean(KEY_IS_LOGGED_IN, true)
            .apply()
        userProfile = loadProfile()
        isUnlockedThisSession = true
        isBackgroundLocked = false
    }

    /**
     * Clears the login flag, mobile verification and the SIM binding id, but keeps the
     * verification hash and credentials. The session locks even when app lock is off, so a verify
     * or unlock call is needed to open it again.
     */
    fun logout() {
        prefs.edit()
            .putBoolean(KEY_IS_LOGGED_IN, false)
            .putBoolean(KEY_MOBILE_VERIFIED, false)
            .putString(KEY_SIM_BINDING_ID, "")
            .apply()
        userProfile = loadProfile()
        isUnlockedThisSession = false
        isBackgroundLocked = true
    }

    companion object {
        /**
         * The standard file is separate from the encrypted one, so the two never share entries.
         */
        private const val PREF_NAME = "due_track_user_profile"
        private const val ENCRYPTED_PREF_NAME = "due_track_user_profile_secure"

        /**
         * Every key starts with key_, and the migration below relies on that prefix to find plain
         * entries.
         */
        private const val KEY_NAME = "key_name"
        private const val KEY_USERNAME = "key_username"
        private const val KEY_EMAIL = "key_email"
        private const val KEY_MOBILE_NUMBER = "key_mobile"
        private const val KEY_PASSWORD = "key_password"
        private const val KEY_ACCOUNT_PASSWORD = "key_account_password"
        private const val KEY_QUICK_PIN = "key_quick_pin"
        private const val KEY_Q1 = "key_q1"
        private const val KEY_A1 = "key_a1"
        private const val KEY_Q2 = "key_q2"
        private const val KEY_A2 = "key_a2"
        private const val KEY_Q3 = "key_q3"
        private const val KEY_A3 = "key_a3"
        private const val KEY_SETUP_COMPLETED = "key_setup_completed"
        private const val KEY_IS_LOGGED_IN = "key_is_logged_in"
        private const val KEY_APP_LOCK_ENABLED = "key_app_lock_enabled"
        private const val KEY_BIOMETRIC_ENABLED = "key_biometric_enabled"
        private const val KEY_MOBILE_VERIFIED = "key_mobile_verified"
        private const val KEY_SIM_BINDING_ID = "key_sim_binding_id"
        private const val KEY_EMAIL_VERIFIED = "key_email_verified"
        private const val KEY_EMAIL_VERIFICATION_TOKEN = "key_email_verification_token"
        private const val KEY_VERIFICATION_HASH = "key_verification_hash"
        private const val KEY_VERIFICATION_CHANNEL = "key_verification_channel"
        private const val KEY_COUNTRY_CODE = "key_country_code"
        private const val KEY_COUNTRY_NAME = "key_country_name"
        private const val KEY_CURRENCY_SYMBOL = "key_currency_symbol"
        private const val KEY_CURRENCY_CODE = "key_currency_code"
        private const val KEY_DEVICE_MODEL = "key_device_model"
        private const val KEY_TELEMETRY_HW_ID = "key_telemetry_hw_id"
        private const val KEY_ACCOUNT_MODE = "key_account_mode"

        /**
         * Any exception during creation or migration lands in the catch. The caller then gets the
         * standard file, and none of the encrypted file's entries are seen on that run.
         */
        private fun getEncryptedOrStandardPreferences(context: Context): SharedPreferences {
            return try {
                val secure = EncryptedSharedPreferences.create(
                    context,
                    ENCRYPTED_PREF_NAME,
                    MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                )
                // A profile stored before encryption sits in the same file as plain "key_" entries:
                // it moves into the encrypted entries once.
                val plain = context.getSharedPreferences(ENCRYPTED_PREF_NAME, Context.MODE_PRIVATE)
                // The encrypted store writes its own entries under encrypted names in this same
                // file, so only the readable key_ names are taken as plain legacy entries.
                val legacy = plain.all.filterKeys { it.startsWith("key_") }
                if (legacy.isNotEmpty()) {
                    val editor = secure.edit()
                    // Booleans keep their type. Any other value, such as an Int or a string set,
                    // is turned into its string form, which loadProfile's getString calls can
                    // read.
                    legacy.forEach { (key, value) -> if (value is Boolean) editor.putBoolean(key, value) else editor.putString(key, value.toString()) }
                    // commit() writes synchronously, unlike apply(), so the encrypted copy has
                    // been written before the plain entries are removed on the next line.
                    editor.commit()
                    plain.edit().apply { legacy.keys.forEach { remove(it) } }.commit()
                }
                secure
            } catch (_: Exception) {
                // Falls back to the standard preferences file if the secure one can't be opened
                context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            }
        }
    }
}
