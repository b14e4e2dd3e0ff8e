/*
 * Builds the sign-in screen whose state (mode, typed secret, error, recovery flag) lives in
 * MandatoryLoginOverlay and survives recompositions through remember. Each path to success
 * (password or PIN, biometrics, security-question reset) ends in the same unlocked lambda, so both
 * callbacks always fire and always in the same order. While showRecovery is true the form is
 * swapped for SecurityQuestionReset, which gets that lambda as onReset and a cancel that sets the
 * flag back. The reset keeps its own two-step state: answers are verified first, then a new
 * password is submitted together with the same answers.
 */
package com.example.ui.dialogs

import android.os.Build
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.example.security.BiometricLockManager
import com.example.security.UserProfileManager
import com.example.ui.localization.LocalLocaleManager

/**
 * Full-screen sign-in over the app: the password (or the quick PIN) through profileManager's
 * checks, biometrics when enabled (API 28+, once the device's prompt succeeds), a password reset
 * through the three security questions and, when onLogout is given, a log-out. A successful
 * sign-in calls onUnlocked and onLoginSuccess; each caller passes the one it listens to.
 */
@Composable
fun MandatoryLoginOverlay(
    profileManager: UserProfileManager,
    onUnlocked: () -> Unit = {},
    onLoginSuccess: () -> Unit = {},
    onLogout: (() -> Unit)? = null
) {
    val localeManager = LocalLocaleManager.current
    // Read on every recomposition, so the greeting and the biometric button follow whatever
    // userProfile returns at that moment.
    val profile = profileManager.userProfile
    val context = LocalContext.current
    // Picks which check Unlock runs, the field label and the keyboard type; false means password
    // mode.
    var usePin by remember { mutableStateOf(false) }
    var secret by remember { mutableStateOf("") }
    // An empty string means no message; the Text below is shown only when this is not blank.
    var error by remember { mutableStateOf("") }
    // Leaving recovery removes SecurityQuestionReset from composition, so its remembered answers
    // are discarded and start empty next time.
    var showRecovery by remember { mutableStateOf(false) }
    // Shared by all three success paths, so onUnlocked always runs before onLoginSuccess whichever
    // route signed in.
    val unlocked = {
        onUnlocked()
        onLoginSuccess()
    }

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Icon(Icons.Default.Lock, contentDescription = null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(56.dp))
            // A blank name, including one of only spaces, gives the plain greeting with no
            // trailing comma.
            Text(
                if (profile.name.isBlank()) "Welcome back" else "Welcome back, ${profile.name}",
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold
            )
            if (showRecovery) {
                SecurityQuestionReset(profileManager, onReset = unlocked, onCancel = { showRecovery = false })
            } else {
                OutlinedTextField(
                    value = secret,
                    onValueChange = { secret = it },
                    label = { Text(if (usePin) "Quick PIN" else localeManager.string("master_password")) },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = if (usePin) KeyboardType.NumberPassword else KeyboardType.Password),
                    modifier = Modifier.fillMaxWidth()
                )
                if (error.isNotBlank()) {
                    Text(error, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
                }
                Button(
                    onClick = {
                        val ok = if (usePin) profileManager.verifyQuickPin(secret) else profileManager.verifyPasswordOrPin(secret)
                        if (ok) {
                            error = ""
                            unlocked()
                        } else {
                            error = if (usePin) "Incorrect PIN." else "Incorrect password or PIN."
                            // The field is emptied after a miss, so the next attempt starts blank
                            // rather than editing the rejected text.
                            secret = ""
                        }
                    },
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Unlock") }
                // Clearing the secret on a switch keeps text typed in one mode from being checked
                // in the other.
                TextButton(onClick = { usePin = !usePin; secret = ""; error = "" }) {
                    Text(if (usePin) "Use password instead" else "Use quick PIN instead")
                }
                // Shown only when both hold: biometrics are enabled in the profile and the device
                // runs API 28 (P) or later.
                if (profile.isBiometricEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    OutlinedButton(
                        onClick = {
                            BiometricLockManager.showBiometricPrompt(context) {
                                // Runs inside the callback given to showBiometricPrompt:
                                // unlockWithBiometrics first, then the shared success callbacks.
                                profileManager.unlockWithBiometrics()
                                unlocked()
                            }
                        },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Icon(Icons.Default.Fingerprint, contentDescription = null)
                        Text("  Unlock with Biometrics")
                    }
                }
                // Opening recovery clears the login error but keeps the typed secret for when the
                // user comes back.
                TextButton(onClick = { showRecovery = true; error = "" }) { Text("Forgot password?") }
                // With no onLogout the log-out button is not drawn at all.
                if (onLogout != null) {
                    TextButton(onClick = onLogout) { Text("Log out", color = MaterialTheme.colorScheme.error) }
                }
            }
        }
    }
}

/**
 * The three recovery questions: matching answers open a new-password field, and the reset signs in.
 */
@Composable
private fun SecurityQuestionReset(profileManager: UserProfileManager, onReset: () -> Unit, onCancel: () -> Unit) {
    val localeManager = LocalLocaleManager.current
    val profile = profileManager.userProfile
    // One state holder per question; index 0 to 2 matches question1 to question3 in the list
    // below.
    val answers = remember { List(3) { mutableStateOf("") } }
    // Splits the flow in two: false means the button verifies answers, true locks the answers and
    // shows the new-password field.
    var answersVerified by remember { mutableStateOf(false) }
    var newPassword by remember { mutableStateOf("") }
    var error by remember { mutableStateOf("") }

    Text(localeManager.string("security_questions"), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
    listOf(profile.question1, profile.question2, profile.question3).forEachIndexed { index, question ->
        OutlinedTextField(
            value = answers[index].value,
            onValueChange = { answers[index].value = it },
            label = { Text(question) },
            singleLine = true,
            enabled = !answersVerified,
            modifier = Modifier.fillMaxWidth()
        )
    }
    if (answersVerified) {
        OutlinedTextField(
            value = newPassword,
            onValueChange = { newPassword = it },
            label = { Text("New Password") },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth()
        )
    }
    if (error.isNotBlank()) {
        Text(error, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
    }
    Button(
        onClick = {
            val (a1, a2, a3) = answers.map { it.value }
            when {
                answers.any { it.value.isBlank() } -> error = "Please answer all three questions."
                !answersVerified -> {
                    // The answers are checked again by resetPasswordViaSecurityQuestions; this
                    // call only decides whether the new-password step opens.
                    answersVerified = profileManager.verifySecurityAnswers(a1, a2, a3)
                    error = if (answersVerified) "" else "Security answers do not match."
                }
                newPassword.isBlank() -> error = "Please enter a new password."
                // onReset is the overlay's unlocked lambda, so a successful reset also signs the
                // user in; a false result shows the mismatch message.
                profileManager.resetPasswordViaSecurityQuestions(a1, a2, a3, newPassword) -> onReset()
                else -> error = "Security answers do not match."
            }
        },
        modifier = Modifier.fillMaxWidth()
    ) { Text(if (answersVerified) "Reset Password" else "Verify Answers") }
    TextButton(onClick = onCancel) { Text("Back to login") }
}
