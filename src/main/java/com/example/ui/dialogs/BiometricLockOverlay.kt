/*
 * Draws a full-screen lock surface over the app, holding only the typed PIN and an error message
 * as local state. The Unlock button checks the PIN through profileManager.verifyQuickPin; success
 * calls onUnlockSuccess, and failure shows a message and empties the field. The biometric button
 * runs the system prompt and, on success, unlocks the profile before calling onUnlockSuccess.
 */
package com.example.ui.dialogs

import android.os.Build
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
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

/**
 * The app lock shown after the app was backgrounded: the quick PIN, or biometrics when enabled
 * (API 28+, once the device's prompt succeeds), unlock through lockManager.profileManager and then
 * onUnlockSuccess runs; the forgot-PIN button hands over to onFallback.
 */
@Composable
fun BiometricLockOverlay(
    lockManager: BiometricLockManager,
    onUnlockSuccess: () -> Unit,
    onFallback: () -> Unit
) {
    // Read from the lock manager on each composition; the profile's name titles the screen and its
    // biometric flag decides whether the fingerprint button shows.
    val profileManager = lockManager.profileManager
    val profile = profileManager.userProfile
    val context = LocalContext.current
    var pin by remember { mutableStateOf("") }
    var error by remember { mutableStateOf("") }

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            modifier = Modifier.fillMaxSize().padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically)
        ) {
            Icon(Icons.Default.Lock, contentDescription = null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(56.dp))
            // A blank profile name falls back to "App", giving "App is locked".
            Text("${profile.name.ifBlank { "App" }} is locked", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            // Non-digits are dropped as they are typed or pasted, so "12a4" becomes "124".
            OutlinedTextField(
                value = pin,
                onValueChange = { pin = it.filter { c -> c.isDigit() } },
                label = { Text("Enter PIN") },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                modifier = Modifier.fillMaxWidth()
            )
            if (error.isNotBlank()) {
                Text(error, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
            }
            // Each wrong try shows the message and clears the field; this screen keeps no count of
            // attempts.
            Button(
                onClick = {
                    if (profileManager.verifyQuickPin(pin)) {
                        onUnlockSuccess()
                    } else {
                        error = "Incorrect PIN."
                        pin = ""
                    }
                },
                modifier = Modifier.fillMaxWidth()
            ) { Text("Unlock") }
            // Build.VERSION_CODES.P is API 28; below it, or with biometrics off in the profile,
            // only the PIN and the fallback link are offered.
            if (profile.isBiometricEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                OutlinedButton(
                    onClick = {
                        BiometricLockManager.showBiometricPrompt(context) {
                            // Runs only from the prompt's success callback, and before
                            // onUnlockSuccess, so the profile is already unlocked when the caller
                            // reacts.
                            profileManager.unlockWithBiometrics()
                            onUnlockSuccess()
                        }
                    },
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Icon(Icons.Default.Fingerprint, contentDescription = null)
                    Text("  Unlock with Biometrics")
                }
            }
            // Calls onFallback as it is; the overlay does not clear the PIN or the message first.
            TextButton(onClick = onFallback) { Text("Forgot PIN? Sign in again") }
        }
    }
}
