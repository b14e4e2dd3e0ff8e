/*
 * Fills in ProfileSetupScreen step by step with a real UserProfileManager and checks both what the
 * screen shows and what the manager stores. The email must be verified with a code before saving.
 * Saving is then refused when security answers are missing and again when the confirmation
 * differs. It succeeds only once both passwords match, and then the completion lambda runs exactly
 * once.
 */
package com.example.ui.screens

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.security.EmailVerificationManager
import com.example.security.UserProfileManager
import com.example.ui.localization.LocalizationData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ProfileSetupScreenTest {
    @get:Rule val rule = createComposeRule()

    @Test fun profileIsCompletedWithVerifiedEmailAndMatchingPassword() {
        val manager = UserProfileManager(ApplicationProvider.getApplicationContext())
        var completed = 0
        rule.setContent {
            // The mobile number and binding id passed in here are checked on the saved profile at
            // the end.
            ProfileSetupScreen(manager, LocalizationData.countries[0], "+919876543210", "BIND-3210-SIM-X", "SIM") { completed++ }
        }
        // Both helpers scroll first, because the form is taller than the screen.
        fun type(label: String, text: String) = rule.onNodeWithText(label).performScrollTo().performTextInput(text)
        fun save() = rule.onNodeWithText("Save Profile & Enter Remindesk").performScrollTo().performClick()

        type("Full Name", "Asha Rao")
        type("Email Address", "asha@example.org")
        rule.onNodeWithText("Send Verification Code").performScrollTo().performClick()
        // The test waits up to ten seconds for the Email Code field to appear after the send, and
        // only then types a code.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Email Code")).fetchSemanticsNodes().isNotEmpty() }
        // a wrong code is refused; the sandbox code (blank mail keys) verifies the address
        type("Email Code", "000000")
        rule.onNodeWithText("Verify").performScrollTo().performClick()
        rule.onNodeWithText("Incorrect verification code. Please check your inbox or spam folder.").assertExists()
        rule.onNodeWithText("Email Code").performScrollTo().performTextClearance()
        type("Email Code", EmailVerificationManager.getPendingOtpForSandbox())
        rule.onNodeWithText("Verify").performScrollTo().performClick()
        rule.onNodeWithText("Email verified").assertExists()

        // empty answers, then a mismatched confirmation, are refused
        type("Master Password or PIN", "Sun4567!")
        type("Confirm Password or PIN", "Sun4567?")
        save()
        rule.onNodeWithText("Please fill in all required fields.").assertExists()
        val profile = manager.userProfile
        // The answer fields are found by the question texts stored in the manager's profile, so
        // the test follows whatever questions it holds.
        type(profile.question1, "Tommy")
        type(profile.question2, "Pune")
        type(profile.question3, "Dune")
        save()
        rule.onNodeWithText("Passwords do not match.").assertExists()
        // A refused save must also leave the stored profile marked as not completed.
        assertFalse(manager.userProfile.isProfileSetupCompleted)

        rule.onNodeWithText("Confirm Password or PIN").performScrollTo().performTextClearance()
        type("Confirm Password or PIN", "Sun4567!")
        save()
        // The counter shows the completion lambda ran once across the three save attempts, so the
        // two refused saves did not call it.
        assertEquals(1, completed)
        val saved = manager.userProfile
        assertTrue(saved.isProfileSetupCompleted && saved.isLoggedIn && saved.isDualVerified)
        assertEquals("asha@example.org", saved.email)
        assertEquals("+919876543210", saved.mobile)
        assertEquals("BIND-3210-SIM-X", saved.simBindingId)
        assertTrue(manager.verifyPassword("Sun4567!"))
        // The first answer was typed with a capital letter but is checked in lower case, so this
        // assertion expects the answer check to ignore letter case.
        assertTrue(manager.verifySecurityAnswers("tommy", "Pune", "Dune"))
    }
}
