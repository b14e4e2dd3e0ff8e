/*
 * Puts BiometricLockOverlay over a locked offline account and checks how it unlocks. The first
 * test uses a PIN only: a wrong PIN keeps the app locked, the right one calls onUnlockSuccess and
 * clears the lock flags, and the forgot link calls onFallback. The second test enables biometrics
 * and uses Robolectric's ShadowBiometricPrompt, so the app unlocks only once the device prompt
 * reports success.
 */
package com.example.ui.dialogs

import android.hardware.biometrics.BiometricPrompt
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.security.BiometricLockManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowLooper

@RunWith(AndroidJUnit4::class)
class BiometricLockOverlayTest {
    @get:Rule val rule = createComposeRule()

    @Test fun vaultPinUnlocksTheLockedApp() {
        val lockManager = BiometricLockManager(ApplicationProvider.getApplicationContext())
        val profiles = lockManager.profileManager
        // Biometrics are left off, so only the PIN path should be shown.
        profiles.setupOfflineAccount(vaultName = "Home", vaultPin = "2468", isPinEnabled = true)
        // Locking first sets the state the overlay is there to clear.
        profiles.lockApp()
        var unlocked = 0
        var fallbacks = 0
        rule.setContent { BiometricLockOverlay(lockManager, onUnlockSuccess = { unlocked++ }, onFallback = { fallbacks++ }) }

        // biometrics were not enabled, so only the PIN is offered
        rule.onNodeWithText("Unlock with Biometrics", substring = true).assertDoesNotExist()
        rule.onNodeWithText("Enter PIN").performTextInput("1357")
        rule.onNodeWithText("Unlock").performClick()
        rule.onNodeWithText("Incorrect PIN.").assertExists()
        // A wrong PIN leaves the session locked.
        assertFalse(profiles.isUnlockedThisSession)
        rule.onNodeWithText("Enter PIN").performTextInput("2468")
        rule.onNodeWithText("Unlock").performClick()
        assertEquals(1, unlocked)
        // The right PIN marks the session unlocked and also clears the background lock.
        assertTrue(profiles.isUnlockedThisSession && !profiles.isBackgroundLocked)

        rule.onNodeWithText("Forgot PIN? Sign in again").performClick()
        // The sign-in-again link calls onFallback once.
        assertEquals(1, fallbacks)
    }

    @Test fun biometricsUnlockOnlyWhenTheDevicePromptSucceeds() {
        val lockManager = BiometricLockManager(ApplicationProvider.getApplicationContext())
        val profiles = lockManager.profileManager
        profiles.setupOfflineAccount(vaultName = "Home", vaultPin = "2468", isPinEnabled = true, isBiometricEnabled = true)
        profiles.lockApp()
        var unlocked = 0
        rule.setContent { BiometricLockOverlay(lockManager, onUnlockSuccess = { unlocked++ }, onFallback = {}) }
        // Matched by substring, since the button text may carry more than these words.
        val biometrics = rule.onNodeWithText("Unlock with Biometrics", substring = true)

        // the tap only asks the device; a cancelled prompt leaves the app locked with the PIN field
        biometrics.performClick()
        assertFalse(profiles.isUnlockedThisSession)
        // The device prompt reports a cancel by the user.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "Cancelled")
        // Idling the main looper delivers the prompt result to the overlay before the checks.
        ShadowLooper.idleMainLooper()
        assertEquals(0, unlocked)
        // A cancel keeps both lock flags as they were.
        assertTrue(!profiles.isUnlockedThisSession && profiles.isBackgroundLocked)
        rule.onNodeWithText("Enter PIN").assertExists()

        biometrics.performClick()
        // This time the prompt succeeds, which unlocks the app and calls onUnlockSuccess once.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        ShadowLooper.idleMainLooper()
        assertEquals(1, unlocked)
        assertTrue(profiles.isUnlockedThisSession && !profiles.isBackgroundLocked)
    }
}
