package com.example.security

import android.content.Context
import android.hardware.biometrics.BiometricPrompt
import android.os.Build
import android.os.CancellationSignal
import androidx.annotation.RequiresApi

/**
 * The app lock: the lock overlay and settings reach the profile's PIN, password and biometric
 * checks through it.
 */
class BiometricLockManager(context: Context) {
    val profileManager = UserProfileManager(context)

    companion object {
        /** Shows the device's biometric prompt; onSuccess runs only when it accepts ("Use PIN", cancel and errors do nothing). */
        @RequiresApi(Build.VERSION_CODES.P)
        fun showBiometricPrompt(context: Context, onSuccess: () -> Unit) {
            BiometricPrompt.Builder(context)
                .setTitle("Unlock with Biometrics")
                .setNegativeButton("Use PIN", context.mainExecutor) { _, _ -> }
                .build()
                .authenticate(CancellationSignal(), context.mainExecutor, object : BiometricPrompt.AuthenticationCallback() {
                    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) = onSuccess()
                })
        }
    }
}
