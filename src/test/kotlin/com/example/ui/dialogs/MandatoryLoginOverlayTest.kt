/*
 * Checks MandatoryLoginOverlay against a profile that was set up and then logged out. A password
 * in the wrong case is refused, tapping the biometric button alone signs no one in, and the right
 * password calls onLoginSuccess and unlocks the session. The recovery flow then refuses a wrong
 * security answer, accepts the right ones, and sets a new password that signs in and is stored.
 */
package com.example.ui.dialogs

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.security.UserProfileManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class MandatoryLoginOverlayTest {
    @get:Rule val rule = createComposeRule()

    @Test fun wrongPasswordIsRefusedRightOneLogsInAndQuestionsResetIt() {
        val manager = UserProfileManager(ApplicationProvider.getApplicationContext())
        // Arguments: name, username, email, phone, password, then three question and answer pairs.
        manager.completeInitialSetup("Asha", "asha", "asha@example.org", "+919876543210", "Sun4567!", "Q1", "Tommy", "Q2", "Pune", "Q3", "Dune")
        // Logging out makes the overlay ask for the password again.
        manager.logout()
        // Enabling biometrics makes the biometric button appear.
        manager.setBiometricEnabled(true)
        var logins = 0
        var logouts = 0
        rule.setContent { MandatoryLoginOverlay(profileManager = manager, onLoginSuccess = { logins++ }, onLogout = { logouts++ }) }

        // Only the first letter's case differs, and it is refused, so the password check is
        // case-sensitive.
        rule.onNodeWithText("Master Password or PIN").performTextInput("sun4567!")
        rule.onNodeWithText("Unlock").performClick()
        rule.onNodeWithText("Incorrect password or PIN.").assertExists()
        assertEquals(0, logins)
        // the biometric button only asks the device: the tap alone does not sign in
        rule.onNodeWithText("Unlock with Biometrics", substring = true).performScrollTo().performClick()
        assertEquals(0, logins)
        // Typed without clearing, so this login only succeeds if the failed attempt emptied the
        // field.
        rule.onNodeWithText("Master Password or PIN").performTextInput("Sun4567!")
        rule.onNodeWithText("Unlock").performClick()
        assertEquals(1, logins)
        assertTrue(manager.isUnlockedThisSession)
        rule.onNodeWithText("Log out").performScrollTo().performClick()
        assertEquals(1, logouts)

        // recovery: a wrong answer is refused, the right ones open a new password that then signs in
        rule.onNodeWithText("Forgot password?").performScrollTo().performClick()
        // Each answer field is labelled with its question.
        rule.onNodeWithText("Q1").performTextInput("Tommy")
        // A wrong second answer makes the whole set fail.
        rule.onNodeWithText("Q2").performTextInput("Delhi")
        rule.onNodeWithText("Q3").performTextInput("Dune")
        rule.onNodeWithText("Verify Answers").performScrollTo().performClick()
        rule.onNodeWithText("Security answers do not match.").assertExists()
        rule.onNodeWithText("Q2").performTextClearance()
        // "pune" matches the stored "Pune", so answers are compared without regard to case.
        rule.onNodeWithText("Q2").performTextInput("pune")
        rule.onNodeWithText("Verify Answers").performScrollTo().performClick()
        rule.onNodeWithText("New Password").performScrollTo().performTextInput("Moon8901")
        rule.onNodeWithText("Reset Password").performScrollTo().performClick()
        // Resetting the password also signs in, making the second login.
        assertEquals(2, logins)
        // The new password is the one now stored.
        assertTrue(manager.verifyPassword("Moon8901"))
    }
}
